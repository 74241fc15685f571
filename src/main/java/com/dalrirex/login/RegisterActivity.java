package com.dalrirex.login;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dalrirex.login.objects.CustomEditText;
import com.dalrirex.login.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Clase para animar la pantalla de registro con la aparición del campo de texto desde la derecha.
 * Permite agregar campos de texto para completar por el usuario.
 */
public class RegisterActivity extends ParentClass implements View.OnClickListener {

    private static final String TAG = "RegisterActivity";

    private boolean fromRegisterAsBusiness = false;

    /**
     * The field definitions from the intent and the EditTexts built for them. Validation pairs the
     * two lists by index.
     */
    private ArrayList<CustomEditText> arrayTextView;
    private ArrayList<EditText> arrayTextViewAdded = new ArrayList<>();

    private RelativeLayout contentPage;
    private LinearLayout contentFields;
    private LinearLayout layoutAnimated;

    private Button btnRegister;

    private boolean showAnimations = true;

    private int layoutItemEditText, colorContentToolbar = -1;

    /**
     * Este método recibe del activity que lo llama, el layout del item donde se incluyen los campos de texto a completar,
     * si viene de la pantalla de registro de empresa o desde la de registro de usuario,
     * y si se desea o no mostrar las animaciones en la aparición y desaparición.
     * @param savedInstanceState objeto Bundle que contiene el estado guardado de la Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Whatever item layout is used must contain an EditText with id editTextCustom.
        layoutItemEditText = getIntent().getIntExtra("layout_id_edit_text", R.layout.list_item_field_register);

        fromRegisterAsBusiness = getIntent().getBooleanExtra("from_register_business", false);

        boolean isFullScreen = getIntent().getBooleanExtra("full_screen", true);
        showAnimations = getIntent().getBooleanExtra("show_animations", true);
        colorContentToolbar = getIntent().getIntExtra("color_toolbar", -1);

        if(isFullScreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        LoginView.isShownContents = false;

        int layout = getIntent().getIntExtra("layout_id_register", -1);

        if(layout != -1)
            setContentView(layout);
        else
            setContentView(R.layout.activity_register);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.sign_in_text));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(colorContentToolbar != -1) {
            toolbar.setTitleTextColor(ContextCompat.getColor(this, colorContentToolbar));
            toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, colorContentToolbar), PorterDuff.Mode.SRC_ATOP);
        }

        contentPage = (RelativeLayout) findViewById(R.id.activity_register);
        layoutAnimated = (LinearLayout) findViewById(R.id.layoutAnimated);

        contentFields = (LinearLayout) findViewById(R.id.contentFields);

        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);

        // An absent or empty list closes the screen. The return stops field building from running
        // after finish.
        arrayTextView = getIntent().getParcelableArrayListExtra("array_text_views");

        if(arrayTextView == null || arrayTextView.size() == 0){
            Utils.logE(TAG, "Array Vacío");
            finish();
            return;
        }

        setEditTextAdapterView();
    }

    /**
     * Este método recibe del activity que lo llama, el array de EditText y los agrega a la vista
     * con el layout recibido.
     */
    private void setEditTextAdapterView(){
        if(arrayTextView != null && arrayTextView.size() != 0){

            LayoutInflater inflater = LayoutInflater.from(this);
            int pos = 0;
            for(final CustomEditText customEditText : arrayTextView) {

                // Inflated without a parent, so the item root's layout params are not applied when
                // it is added to contentFields.
                View convertView = inflater.inflate(layoutItemEditText, null, false);

                EditText editText = (EditText) convertView.findViewById(R.id.editTextCustom);

                editText.setHint(customEditText.getHintEditText());
                // The tag records the field's index in arrayTextView.
                editText.setTag(pos);
                // Its own id, the same on recreation, so its saved text comes back to it alone.
                editText.setId(pos + 1);

                // The declared type is expected to be a text variation without a class. Example:
                // TYPE_TEXT_VARIATION_PASSWORD 0x80 becomes 0x81.
                int inputType = customEditText.getTypeEditText() | InputType.TYPE_CLASS_TEXT;

                editText.setInputType(inputType);

                contentFields.addView(convertView);
                arrayTextViewAdded.add(editText);

                pos++;
            }
        }
    }

    /**
     * Cada vez que se hace click en el boton se recorre el array con los EditText y se le realiza
     * una comprobación a cada uno de ellos.
     */
    private void onClickButtonRegister(){
        hideKeyboard();

        if(arrayTextViewAdded != null && arrayTextViewAdded.size() != 0 && arrayTextView != null && arrayTextView.size() != 0) {

            boolean checkAll = true;
            int position = 0;

            ArrayList<CustomEditText> arrayTextViewSended = new ArrayList<>();

            // Fields are checked in order, and checking stops at the first failure, so only that
            // field shows an error. Fields before it have already stored their values.
            for (EditText editText : arrayTextViewAdded){

                CustomEditText customActual = arrayTextView.get(position);

                if(customActual != null){
                    String textEditText = editText.getText().toString();
                    if(customActual.isRequired()){
                        // The comparison uses the raw declared type, so email and password fields
                        // must be declared with just that variation and no other flags.
                        if(customActual.getTypeEditText() == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS){
                            if (!isValidEmail(textEditText)) {
                                editText.setError(getString(R.string.error_email));
                                checkAll = false;
                                break;
                            }
                        }
                        else if(customActual.getTypeEditText() == InputType.TYPE_TEXT_VARIATION_PASSWORD){

                            // The length rule also applies to a blank password.
                            if(textEditText.length() < LoginView.DEFAULT_LENGTH_PASS){
                                editText.setError(getString(R.string.min_characters_0) + " " + LoginView.DEFAULT_LENGTH_PASS + " " + getString(R.string.min_characters_1));
                                checkAll = false;
                                break;
                            }

                            // The repeat is compared with the value stored for the first isPass
                            // field. That value is set at the end of its own iteration, so the
                            // password field must come before the repeat field.
                            if(customActual.isRpass()){

                                String pass = "";
                                for (CustomEditText customEditText : arrayTextView){
                                    if(customEditText.isPass()){
                                        pass = customEditText.getValue();
                                        break;
                                    }
                                }

                                if(!textEditText.equals(pass)){
                                    editText.setError(getString(R.string.error_rpass));
                                    checkAll = false;
                                    break;
                                }
                            }
                        }
                        else if(isStringNullOrEmpty(textEditText)) {
                            editText.setError(getString(R.string.error_required_field));
                            checkAll = false;
                            break;
                        }
                    }

                    // The same CustomEditText objects carry the typed values to the listener.
                    customActual.setValue(textEditText);
                    arrayTextViewSended.add(customActual);

                    position++;
                }
            }

            if(checkAll){

                // The intent flag chooses which listener receives the list.
                if(!fromRegisterAsBusiness)
                    LoginView.alertToRegisterInsertedListener(arrayTextViewSended);
                else
                    LoginView.alertToRegisterAsBusinessInsertedListener(arrayTextViewSended);

                finish();
            }
        }
    }

    /**
     * Cada vez que se inicie la clase se ejecuta la animación si fue seleccionada.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Replays each time the activity comes back to the foreground.
        if(showAnimations)
            animateLayoutRightToLeft(layoutAnimated);
    }

    /**
     * Método listener que determina que al clickear el botón de atrás se cierre lo activity.
     * @param item Item del menu clickeado
     * @return Resultado de la acción
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Se evalúa cada vez que se clickea un view de la vista.
     * @param v view el cual se clickeó
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnRegister)
            onClickButtonRegister();
    }
}
