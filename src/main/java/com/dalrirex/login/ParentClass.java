package com.dalrirex.login;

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
import com.dalrirex.customfonts.RobotoTextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clase que hereda de AppCompatActivity que contiene ciertos métodos necesarios.
 */
public class ParentClass extends AppCompatActivity{

    /**
     * Metodo que permite animar el layout o Viewgroup que le sea pasado.
     * La animacion que realiza prmero lleva un lado derecho a izquierdo y luego
     * lo lleva desde abajo hacia arriba.
     * @param layoutAnimado viewgroup o layout que se desea animar.
     */
    public void animateLayoutRightToLeftAndBottomToUp(final ViewGroup layoutAnimado) {
        // The set shares one interpolator. The first move slides in from one own-width to the
        // right over 800 ms. The second starts at 800 ms and rises from one own-height below over
        // 500 ms, so the entry takes 1300 ms in all.
        AnimationSet set = new AnimationSet(true);

        ///ANIMACION DERECHA A IZQUIERDA (DEFAULT POR ACTIVITYS) ///
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.0f,
                Animation.RELATIVE_TO_SELF, -0.0f
        );

        animation.setDuration(800);
        set.addAnimation(animation);

        ///ANIMACION ABAJO HACIA ARRIBA (ANIMATE UP FROM ACTIVITYS) ///
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0.0f
        );

        animation.setDuration(500);
        animation.setStartOffset(800);
        set.addAnimation(animation);


        layoutAnimado.startAnimation(set);
    }

    /**
     * Metodo que permite animar el layout o Viewgroup que le sea pasado.
     * La animacion que realiza es llevada desde el lado derecho hacia la izquierda.
     * @param layoutAnimado viewgroup o layout que se desea animar.
     */
    public void animateLayoutRightToLeft(final ViewGroup layoutAnimado) {
        // Slides in from one own-width to the right with Y fixed at 0. A 300 ms delay plus 400 ms
        // of motion ends at 700 ms.
        AnimationSet set = new AnimationSet(true);

        ///ANIMACION DERECHA A IZQUIERDA (DEFAULT POR ACTIVITYS) ///
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.0f,
                Animation.RELATIVE_TO_SELF, -0.0f
        );

        animation.setStartOffset(300);
        animation.setDuration(400);
        set.addAnimation(animation);

        layoutAnimado.startAnimation(set);
    }

    /**
     * Hashes the text with the named MessageDigest algorithm and returns lowercase hex, two
     * characters per byte.
     */
    private String getCifrado(String textoplano, String tipoCifrado){
        try {
            MessageDigest md = MessageDigest.getInstance(tipoCifrado);
            // getBytes() uses the platform default charset, so the digest depends on that charset
            // for non-ASCII text.
            byte[] textoc = md.digest(textoplano.getBytes());

            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < textoc.length; i++) {
                // & binds before |, so the byte is masked to 0-255 and bit 8 is set, forcing three
                // hex digits. Dropping the first digit keeps any leading zero. Example: 0x0A gives
                // "10a", kept as "0a"; -1 gives "1ff", kept as "ff".
                hexString.append(Integer.toHexString(0xFF & textoc[i] | 0x100).substring(1,3));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Metodo para obtener el MD5 del texto plano que se le pasa como parámetro.
     * @param textoplano texto a modar en MD5.
     * @return el MD5 del texto plano.
     */
    public String getMD5(String textoplano) {
        return getCifrado(textoplano, "MD5");
    }

    /**
     * Metodo para obtener el SHA1 del texto plano que se le pasa como parámetro.
     * @param textoplano texto a modar en SHA1.
     * @return el SHA1 del texto plano.
     */
    public String getSHA1(String textoplano){
        return getCifrado(textoplano, "SHA1");
    }

    /**
     * Cierra el teclado si es que esta abierto.
     */
    public void hideKeyboard(){
        // With no focused view there is no window token to pass, so nothing happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Muestra un Snackbar rojo con un texto de error recibido como parámetro.
     * @param contentLayout ViewGroup que contiene todos los textos y botones que se pueden clickear.
     * @param text texto a mostrar de error
     */
    public void setTextError(ViewGroup contentLayout, String text){
        Snackbar snackbar = Snackbar.make(contentLayout, text, Snackbar.LENGTH_LONG);

        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.material_red_700));
        // snackbar_text is the message view of the material Snackbar. The size is in sp.
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextSize(14);

        snackbar.show();
    }

    /**
     * Deshabilita los click de todos los componentes que lo contienen y muestra una barra de progreso con un texto predeterminado.
     * @param contentLayout ViewGroup que contiene todos los textos y botones que se pueden clickear.
     * @param textLoading String con el texto a mostrar un la barra de carga. Si se usa valor null se mantendrá el texto predeterminado
     * @param showDefaultLoadingPanel valor boolean que indica si se mostrará la barra de carga con el texto a mostrar o no.
     */
    public void disableClicks(final ViewGroup contentLayout, final String textLoading, boolean showDefaultLoadingPanel){
        // Only descendants are disabled. contentLayout itself keeps its enabled state.
        enableDisableViewGroup(contentLayout, false);

        if(showDefaultLoadingPanel) {
            // When the panel is requested, contentLayout must contain contentLoading,
            // progress_view and textLoading, or the calls below throw on null.
            RelativeLayout contentLoading = (RelativeLayout) contentLayout.findViewById(R.id.contentLoading);
            CircularProgressView progressView = (CircularProgressView) contentLayout.findViewById(R.id.progress_view);
            RobotoTextView textView = (RobotoTextView) contentLayout.findViewById(R.id.textLoading);

            // null keeps whatever text the layout already shows.
            if(textLoading != null)
                textView.setText(textLoading);

            contentLoading.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        }
    }

    /**
     * Habilita los click de todos los componentes que lo contienen y esconde una barra de progreso
     * @param contentLayout ViewGroup que contiene todos los textos y botones que se pueden clickear.
     * @param hideDefaultLoadingPanel valor boolean que indica si se ocultará la barra de carga.
     */
    public void enabledClicks(final ViewGroup contentLayout, final boolean hideDefaultLoadingPanel){
        enableDisableViewGroup(contentLayout, true);

        if(hideDefaultLoadingPanel) {

            RelativeLayout contentLoading = (RelativeLayout) contentLayout.findViewById(R.id.contentLoading);
            CircularProgressView progressView = (CircularProgressView) contentLayout.findViewById(R.id.progress_view);

            // The progress view is left visible but disappears with its GONE container.
            progressView.setVisibility(View.VISIBLE);
            contentLoading.setVisibility(View.GONE);
            progressView.stopAnimation();
        }
    }


    /**
     * Metodo recursivo que permite habilitar o deshabilitar todos los componentes que estan contenidos en un ViewGroup
     * @param contentLayout ViewGroup contenedor de los componentes a habilitar/deshabilitar click.
     * @param enabled true para habilitar los componentes, false para deshabilitarlos.
     */
    public static void enableDisableViewGroup(ViewGroup contentLayout, boolean enabled) {
        // Recurses into nested groups, so every descendant gets the same state.
        int childCount = contentLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {

            View view = contentLayout.getChildAt(i);

            view.setEnabled(enabled);

            if(view instanceof ViewGroup)
                enableDisableViewGroup((ViewGroup)view, enabled);
        }
    }

    /**
     * Evalua si un email insertado es válido. Retorna un valor boolean.
     * @param emailInsert dirección de correo a evuluar.
     * @return True si el email a evaluar es válido. Devuelve False en caso contrario.
     */
    public boolean isValidEmail(String emailInsert){
        Pattern pattern;
        Matcher matcher;

        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        // Compiled on every call. emailInsert must not be null, since the matcher would throw.
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(emailInsert);

        return matcher.matches();
    }

    /**
     * Evalua si un stiring es nulo o es a ajecuadamente blanco o vacío.
     * @param stringEvaluate texto a evaluar.
     * @return True si el string es vacío o nulo. Devuelve False en caso contrario.
     */
    public boolean isStringNullOrEmpty(String stringEvaluate){
        // trim strips spaces and control characters, so whitespace-only input counts as empty.
        return (stringEvaluate == null || "".equals(stringEvaluate.trim()) || " ".equals(stringEvaluate.trim()));
    }
}
