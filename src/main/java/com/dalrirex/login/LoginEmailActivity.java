/*
 * Runs the email-and-password login screen. onCreate reads display options and optional default
 * credentials from the launching Intent, inflates a given or default layout and wires the toolbar
 * and two buttons. The login button and the forgot-password dialog check their input with
 * ParentClass helpers, pass valid values to static LoginView callbacks, and close the activity.
 * EMAIL_USER and PASS_USER are public statics, so their values outlive this instance and prefill
 * the email field on the next launch.
 */
package com.dalrirex.login;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dalrirex.customfonts.RobotoTextView;

/**
 * Clase para Animar la pantalla de Login con la aparición del email desde la derecha
 */
public class LoginEmailActivity extends ParentClass implements View.OnClickListener {

    private static final String TAG = "LoginEmailActivity";

    private RelativeLayout contentPage;
    private LinearLayout layoutAnimated, contentFields;

    private LinearLayout btnForgotPass;

    private EditText editTextEmail,editTextPass;
    private Button btnLogin;

    /**
     * Holds the last default or typed credentials; the email is written back into the field in
     * onCreate.
     */
    public static String EMAIL_USER, PASS_USER;

    private boolean showAnimations = true;
    private int colorContentToolbar = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isFullScreen = getIntent().getBooleanExtra("full_screen", true);
        showAnimations = getIntent().getBooleanExtra("show_animations", true);
        // A color resource id, not a color value; -1 means keep the layout's own toolbar colors.
        colorContentToolbar = getIntent().getIntExtra("color_toolbar", -1);

        if(isFullScreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // -1 selects activity_login_email; any other value is used as the layout resource
        // directly.
        int layout = getIntent().getIntExtra("layout_id_email", -1);

        String emailGet = getIntent().getStringExtra("email_default");
        String passGet = getIntent().getStringExtra("pass_default");

        // Both defaults must be non-blank to replace the stored pair, so an email passed without a
        // password leaves both statics unchanged.
        if(!isStringNullOrEmpty(emailGet) && !isStringNullOrEmpty(passGet)){
            EMAIL_USER = emailGet;
            PASS_USER = passGet;
        }

        LoginView.isShownContents = false;

        // Must come before any findViewById, since every lookup below depends on the inflated
        // layout.
        if(layout != -1)
            setContentView(layout);
        else
            setContentView(R.layout.activity_login_email);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.enter_email));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(colorContentToolbar != -1) {
            toolbar.setTitleTextColor(ContextCompat.getColor(this, colorContentToolbar));
            // Runs after setDisplayHomeAsUpEnabled, so the up icon is already set when it is
            // tinted with the same color as the title.
            toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, colorContentToolbar), PorterDuff.Mode.SRC_ATOP);
        }

        contentPage = (RelativeLayout) findViewById(R.id.activity_login_email);
        contentFields = (LinearLayout) findViewById(R.id.contentFields);
        layoutAnimated = (LinearLayout) findViewById(R.id.layoutAnimated);

        btnForgotPass = (LinearLayout) findViewById(R.id.btn_forgot_pass);
        btnForgotPass.setOnClickListener(this);

        editTextEmail = (EditText) findViewById(R.id.email_login);
        editTextPass = (EditText) findViewById(R.id.pass_login);

        btnLogin = (Button) findViewById(R.id.btn_login_email);
        btnLogin.setOnClickListener(this);

        // Prefills from the static value, which may come from the Intent or from an earlier
        // attempt.
        if(!isStringNullOrEmpty(EMAIL_USER))
             editTextEmail.setText(EMAIL_USER);
    }

    private void onButtonLoginClick(){
        hideKeyboard();

        // Both fields are checked before returning, so an invalid email and an empty password each
        // show their error at once.
        boolean check = true;

        String emailInsert = editTextEmail.getText().toString();
        if (!isValidEmail(emailInsert)) {
            editTextEmail.setError(getString(R.string.error_email));
            check = false;
        }

        // Stored even when invalid, so a rejected email is still shown if the screen opens again.
        EMAIL_USER = emailInsert;

        String passInsert = editTextPass.getText().toString();
        // isStringNullOrEmpty trims first, so a password of only spaces counts as empty.
        if (isStringNullOrEmpty(passInsert)) {
            editTextPass.setError(getString(R.string.error_required_field));
            check = false;
        }

        PASS_USER = passInsert;

        if(check) {
            LoginView.alertToLoginInsertedListener(emailInsert, passInsert);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs again when the activity returns to the foreground, so the slide-in replays
        // then too.
        if(showAnimations)
            animateLayoutRightToLeft(layoutAnimated);
    }

    private void showAlertForgotPass(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_forgot_pass);

        RobotoTextView okDialog = (RobotoTextView) dialog.findViewById(R.id.ok_dialog);
        final EditText editText = (EditText) dialog.findViewById(R.id.email_forgot);

        okDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String emailForgot = editText.getText().toString();
                // An invalid email keeps the dialog open with the error; a valid one fires the
                // callback and closes both the dialog and the activity.
                if(!isValidEmail(emailForgot))
                    editText.setError(getString(R.string.error_email));
                else{
                    LoginView.alertToForgotPassListener(emailForgot);
                    dialog.dismiss();
                    finish();
                }
            }
        });

        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow only finishes the activity; the superclass result is still returned.
        if(id == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_forgot_pass) {
            showAlertForgotPass();
        } else if (id == R.id.btn_login_email) {
            onButtonLoginClick();
        }
    }
}
