/*
 * Every LoginView listener builds an ObjectUser, turns clicks off and hands the user to one
 * LoginManager call. LoginManager answers through the OnLoginMangerListener callbacks below, which
 * turn clicks back on and show a message, or call saveUserLogged. Registering takes two requests:
 * checkIfEmailIsRegistered first, then createAccount from onIsEmailRegisteredYet. Facebook results
 * come in through onActivityResult; Google results come in through the launcher registered in
 * onCreate. Each path that logs in ends in saveUserLogged, which replaces the stored users in
 * Realm and returns to beforeActivity.
 */
package com.dalrirex.findmycar.loginManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

import com.dalrirex.findmycar.MainActivity;
import com.dalrirex.findmycar.ParentActivity;
import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.interfaces.OnButtonSnackBarClick;
import com.dalrirex.findmycar.objects.ObjectUser;
import com.dalrirex.login.LoginView;
import com.dalrirex.login.interfaces.OnFacebookLoginListener;
import com.dalrirex.login.interfaces.OnForgotPassListener;
import com.dalrirex.login.interfaces.OnGoogleLoginListener;
import com.dalrirex.login.interfaces.OnLoginInsertListener;
import com.dalrirex.login.interfaces.OnRegisterInsertListener;
import com.dalrirex.login.objects.CustomEditText;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Hosts LoginView and joins it to LoginManager: email login and register, forgot password, resend
 * of the activation, Facebook and Google. A current ghost user's id goes with the login.
 */
public class LoginActivity extends ParentActivity implements LoginManager.OnLoginMangerListener {
    /**
     * The screen to go back to after the login.
     */
    public static Class<?> beforeActivity;

    private LoginView loginView;
    /**
     * Gets the user stored on the device when it is built, so the server can link that user to the
     * login.
     */
    private LoginManager loginManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoginView.setFacebookLogin reaches Facebook's LoginManager, which needs the SDK started
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Inflated without a parent and then placed first inside contentAllPages, the frame shared
        // from ParentActivity.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_login, null, false);
        contentAllPages.addView(view, 0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.init_session));

        loginManager = new LoginManager(this, userLogged);
        loginView = findViewById(R.id.loginView);

        loginView.setEmailRegisterLogin(true, true, null, this);
        loginView.setOnLoginInsertedListener(new OnLoginInsertListener() {
            @Override
            public void onLogedListener(String email, String pass) {
                ObjectUser user = new ObjectUser();
                user.setEmail(email);
                // Both login and register hash with getMD5, so the value checked at login matches
                // the one stored at register.
                user.setPass(getMD5(pass));
                // Clicks stay off until onCheckedLoginUser runs.
                disableClicks(true, false);
                loginManager.checkLoginUser(user);
            }
        });
        loginView.setOnRegisterInsertedListener(new OnRegisterInsertListener() {
            @Override
            public void onRegisterListener(ArrayList<CustomEditText> arrayEditText) {
                // LoginView's default fields: name, last name, email, password, repeated password
                ObjectUser user = new ObjectUser();
                user.setName(arrayEditText.get(0).getValue());
                user.setLastName(arrayEditText.get(1).getValue());
                user.setEmail(arrayEditText.get(2).getValue());
                // Index 3 is the first password; the repeated one at index 4 is not read here.
                user.setPass(getMD5(arrayEditText.get(3).getValue()));
                disableClicks(true, false);
                // Type 0 comes back unchanged in onIsEmailRegisteredYet, which does not read it.
                loginManager.checkIfEmailIsRegistered(user, 0);
            }

            // Business sign-up and checkbox clicks have empty handlers, so these actions do
            // nothing on this screen.
            @Override
            public void onRegisterAsBusinessListener(ArrayList<CustomEditText> arrayEditText) {
            }

            @Override
            public void onCheckBoxClicked(int position) {
            }
        });
        loginView.setOnForgotPassListener(new OnForgotPassListener() {
            @Override
            public void onEmailIntroducedListener(String email) {
                disableClicks(true, false);
                loginManager.sendEmailForgotPass(email);
            }
        });

        loginView.setFacebookLogin(true, this, null, null);
        loginView.setOnFacebookLoginListener(new OnFacebookLoginListener() {
            @Override
            public void onLoginListener(JSONObject me) {
                // A null profile is shown as a login error. For a non-null one, optString gives ""
                // for any missing key rather than failing.
                if (me == null) {
                    setTextError(getString(R.string.error_login));
                    return;
                }
                loginSocial(me.optString("id"), me.optString("email"), me.optString("first_name"), me.optString("last_name"));
            }
        });
        // registerForActivityResult has to run before the activity is started, which is why the
        // Google launcher is created here in onCreate. Its callback turns the returned intent into
        // a sign-in task for LoginView.
        loginView.setGoogleLogin(true, registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                loginView.handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(result.getData()));
            }
        }));
        loginView.setOnGoogleLoginListener(new OnGoogleLoginListener() {
            @Override
            public void onLoginListener(GoogleSignInAccount account) {
                // Names and email can come back null from Google; they are passed on unchanged.
                loginSocial(account.getId(), account.getEmail(), account.getGivenName(), account.getFamilyName());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook's login answer comes back through this method and is passed on to LoginView.
        loginView.onActivityResultFacebook(requestCode, resultCode, data);
    }

    /**
     * The server finds or creates the user of that Facebook or Google account.
     */
    private void loginSocial(String id, String email, String name, String lastName) {
        ObjectUser user = new ObjectUser();
        user.setIdFBOrGoogle(id);
        user.setEmail(email);
        user.setName(name);
        user.setLastName(lastName);
        // Marks the user as a social login, so LoginManager can tell it apart from an email login.
        user.setLoginFacebookGoogle(true);
        disableClicks(true, false);
        loginManager.loginWithFacebookGoogle(user);
    }

    /**
     * Keeps the user as the only one on the device (a ghost user is replaced) and goes back.
     */
    private void saveUserLogged(ObjectUser user) {
        user.setUserLogged(true);
        realm.beginTransaction();
        // Delete and insert run in one transaction, so afterwards exactly one user is stored on
        // the device.
        realm.where(ObjectUser.class).findAll().deleteAllFromRealm();
        realm.insertOrUpdate(user);
        realm.commitTransaction();
        // If beforeActivity was never set, the app goes to MainActivity; finish takes the login
        // screen off the back stack.
        startActivity(new Intent(this, beforeActivity != null ? beforeActivity : MainActivity.class));
        finish();
    }

    @Override
    public void onloginFacebookGoogleCompleted(ObjectUser objectUser) {
        enabledClicks(true);
        if (objectUser == null) {
            setTextError(getString(R.string.error_login));
        } else {
            saveUserLogged(objectUser);
        }
    }

    @Override
    public void onCheckedLoginUser(Boolean accountActivated, Boolean hasErrors, ObjectUser objectUser, final String emailReseendActivation) {
        enabledClicks(true);
        if (objectUser != null) {
            saveUserLogged(objectUser);
        } else if (hasErrors) {
            setTextError(getString(R.string.error_network));
        } else if (!accountActivated) {
            // The snackbar's button resends the activation to the email the callback returned.
            setTextErrorWithButton(contentAllPages, getString(R.string.account_not_activated), getString(R.string.resend_activation), new OnButtonSnackBarClick() {
                @Override
                public void onButtonClick() {
                    loginManager.resendEmailActivation(emailReseendActivation);
                    // The success text shows as soon as the button is tapped, without waiting for
                    // the resend to finish.
                    setTextSuccess(getString(R.string.email_sended_correctly));
                }
            });
        } else {
            setTextError(getString(R.string.error_login_credentials));
        }
    }

    @Override
    public void onIsEmailRegisteredYet(Boolean result, ObjectUser objectUser, int type) {
        // If the email is already taken, clicks come back on here; if not, they stay off until
        // onAccountCreated.
        if (result) {
            enabledClicks(true);
            setTextError(getString(R.string.email_registered_yet));
        } else {
            loginManager.createAccount(objectUser);
        }
    }

    @Override
    public void onAccountCreated(Boolean result, ObjectUser objectUser) {
        enabledClicks(true);
        if (result) {
            // The message asks the user to activate the account, which is needed before email
            // login works.
            setTextSuccess(getString(R.string.account_created_activate));
        } else {
            setTextError(getString(R.string.error_unknown));
        }
    }

    @Override
    public void onSendedEmailForgotPass(Integer success) {
        enabledClicks(true);
        // The Integer is unboxed for the compare; only 1 counts as sent.
        if (success == 1) {
            setTextSuccess(getString(R.string.email_sended_correctly));
        } else {
            setTextError(getString(R.string.error_send_email));
        }
    }
}
