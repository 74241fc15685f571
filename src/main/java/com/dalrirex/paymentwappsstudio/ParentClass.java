package com.dalrirex.paymentwappsstudio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base activity with shared helpers for slide animations, hashing, hiding the keyboard, error
 * Snackbars, click locking and text checks.
 */
public class ParentClass extends AppCompatActivity {

    /**
     * Empieza una animación de desplazamiento de derecha a izquierda y de abajo hacia arriba del layout cargado por paramétro
     * @param layout
     */
    public void animateLayoutRightToLeftAndBottomToUp(ViewGroup layout) {
        // Both moves share one set. The horizontal move runs from 0 to 800 ms, then the vertical
        // move runs from 800 to 1300 ms.
        AnimationSet set = new AnimationSet(true);

        // Starts one full own width to the right and ends in place. The -0.0f values leave Y
        // unchanged.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -0.0f, Animation.RELATIVE_TO_SELF, -0.0f);
        animation.setDuration(800);
        set.addAnimation(animation);

        // Starts one full own height below and rises into place.
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        animation.setStartOffset(800);
        set.addAnimation(animation);

        layout.startAnimation(set);
    }

    /**
     * Empieza una animación de desplazamiento de derecha a izquierda del layout cargado por paramétro
     * @param layout
     */
    public void animateLayoutRightToLeft(ViewGroup layout) {
        AnimationSet set = new AnimationSet(true);

        // The same one-width slide as above, delayed 300 ms and lasting 400 ms, so it ends at 700
        // ms.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -0.0f, Animation.RELATIVE_TO_SELF, -0.0f);
        animation.setStartOffset(300);
        animation.setDuration(400);
        set.addAnimation(animation);

        layout.startAnimation(set);
    }

    /**
     * WRAPPER para llamadas a MD5 o SHA1,
     * llamado por los métodos getMD5 y getSHA1
     */
    private String getCifrado(String cadena, String algoritmo) {
        // A null cadena fails with NullPointerException at getBytes. An unknown algorithm name
        // surfaces as an unchecked RuntimeException.
        final MessageDigest md;
        try {
            md = MessageDigest.getInstance(algoritmo);
            // The bytes come from the platform default charset, so the hash matches another system
            // only if it encodes the text the same way.
            byte[] datos = cadena.getBytes();
            byte[] digest = md.digest(datos);
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // & binds before |, so each byte becomes 0x100 plus its unsigned value and always
                // prints three hex digits. Dropping the leading 1 keeps the zero padding: byte
                // 0x0A gives "10a" then "0a", and byte -1 gives "1ff" then "ff". The result has
                // two characters per digest byte, so 32 for MD5 and 40 for SHA1.
                String hex = Integer.toHexString(0x100 | digest[i] & 0xFF);
                hexString.append(hex.substring(1, 3));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * cifrar una cadena en MD5, la cadena no puede ser nula
     * si funciona, devuelve el valor, y en caso de pasarle una cadena null, el valor es RuntimeException
     */
    public String getMD5(String cadena) {
        return getCifrado(cadena, "MD5");
    }

    /**
     * cifrar una cadena en SHA1, la cadena no puede ser nula
     * si funciona, devuelve el valor, y en caso de pasarle una cadena null, el valor es RuntimeException
     */
    public String getSHA1(String cadena) {
        return getCifrado(cadena, "SHA1");
    }

    /**
     * Oculta el teclado de la pantalla del usuario
     */
    public void hideKeyboard() {
        // With nothing focused there is no window token, so the keyboard is left as it is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Muestra un mensaje de error en pantalla cuando sea llamada
     * @param layout
     * @param texto
     */
    public void setTextError(ViewGroup layout, String texto){
        final Snackbar snackbar =  Snackbar.make(layout, texto, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.material_red_700));
        // Finds the Snackbar's own message view. setTextSize(14) is measured in sp.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextSize(14);
        snackbar.show();
    }

    /**
     * Llamada para realizar comprobaciones en el servidor.
     * Se bloquean todos los clicks en la vista cargada que se reciba por parámetro
     * Empieza una animación para dar a entender al usuario que algo va a comunicarse con un ws
     */
    public void disableClicks(ViewGroup layout, String texto, boolean isAnimated){
        // Only the descendants of layout are disabled, not layout itself. With isAnimated, layout
        // must contain contentLoading, progress_view and loading_text. A null texto keeps the
        // previous loading text.
        enableDisableViewGroup(layout, false);
        if(isAnimated){
            RelativeLayout contentLoading = layout.findViewById(R.id.contentLoading);
            CircularProgressView progressView = layout.findViewById(R.id.progress_view);
            TextView textLoading = layout.findViewById(R.id.loading_text);
            if(texto != null){
                textLoading.setText(texto);
            }
            contentLoading.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        }
    }

    /**
     * Con esta llamada liberamos todos los clicks bloqueados por la función disableClicks
     * @param layout
     */
    public void enabledClicks(ViewGroup layout, boolean isAnimated){
        enableDisableViewGroup(layout, true);
        if(isAnimated){
            RelativeLayout contentLoading = layout.findViewById(R.id.contentLoading);
            CircularProgressView progressView = layout.findViewById(R.id.progress_view);
            // The spinner is set visible while its container is hidden, so it shows again the next
            // time the overlay appears.
            progressView.setVisibility(View.VISIBLE);
            contentLoading.setVisibility(View.GONE);
            progressView.stopAnimation();
        }
    }

    /** Función a la que se llama desde enabledClicks y disableClicks.
     * Para bloquear/liberar los elementos de la vista indicada
     */
    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        // Recurses through every nested group. The root's own enabled state is never changed.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }

    /**
     * Para validar si el correo proporcionado es correcto
     */
    public boolean isValidEmail(String email) {
        String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * True for null and for any text that trims to empty, such as "   ".
     */
    public boolean isStringNullOrEmpty(String cadena){
        return cadena == null || "".equals(cadena.trim()) || " ".equals(cadena.trim());
    }
}
