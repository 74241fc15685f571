/*
 * Robolectric tests of account flows: registering, activation, email, Facebook and Google login,
 * editing the account, ghost users, form checks and address fields. Each test runs against the
 * in-process server that the Backend rule starts and resets. Robolectric does not launch started
 * activities, so the next helper takes each intent a screen starts and builds the matching
 * activity, letting a test walk screen by screen. Server answers arrive asynchronously, so tests
 * poll with Backend.waitUntil until a string is visible or backend data changes. The static
 * LoginActivity.beforeActivity and the Realm database are shared state, and the rule resets part
 * of it before each test.
 */
package com.dalrirex.findmycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrirex.findmycar.loginManager.LoginActivity;
import com.dalrirex.findmycar.objects.ObjectUser;
import com.dalrirex.login.ChangeAddressActivity;
import com.dalrirex.login.ChangePassActivity;
import com.dalrirex.login.LoginEmailActivity;
import com.dalrirex.login.LoginView;
import com.dalrirex.login.RegisterActivity;
import com.dalrirex.login.interfaces.OnFacebookLoginListener;
import com.dalrirex.login.objects.CustomEditText;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;

import backend.BackOffice;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    /**
     * Starts a fresh server for each test and resets the app's static login state before it.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void newUserRegistersIsActivatedAndLogsInFromTheAccountScreen() {
        // An existing account with this email, so the first registration attempt is refused as a
        // duplicate.
        backend.data.addUser("used@example.com", "used@example.com", md5("other1"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, settings.getString(R.string.my_account));
        MyAccountActivity noUser = next(settings, MyAccountActivity.class);
        click(noUser, noUser.getString(R.string.init_session));
        LoginActivity login = next(noUser, LoginActivity.class);

        // register only checks that the form closed; the server's verdict then appears on the
        // login screen, which is where waitShown looks.
        register(login, "Eva", "Diaz", "used@example.com", "secret1", "secret1");
        waitShown(login, R.string.email_registered_yet);
        register(login, "Eva", "Diaz", "eva@example.com", "secret1", "secret1");
        waitShown(login, R.string.account_created_activate);
        BackOffice.User eva = backend.data.userByEmail("eva@example.com");
        // Newly registered accounts start inactive on the server.
        assertFalse(backend.data.isActivated(eva));

        logIn(login, "eva@example.com", "wrong11");
        waitShown(login, R.string.error_login_credentials);
        logIn(login, "eva@example.com", "secret1");
        waitShown(login, R.string.account_not_activated);
        click(login, login.getString(R.string.resend_activation));
        waitShown(login, R.string.email_sended_correctly);
        // The on-screen confirmation alone does not prove the mail was recorded, so the test also
        // waits on the backend's list of sent mails.
        Backend.waitUntil(() -> backend.data.mailsSent().lastIndexOf("activation eva@example.com") == 1);
        logIn(login, "eva@example.com", "secret1");
        waitShown(login, R.string.account_not_activated);
        assertFalse(backend.data.isActivated(eva));
        // Activation is set directly in the backend data; the same credentials that were refused
        // before now succeed.
        backend.data.setActivated(eva, true);
        logIn(login, "eva@example.com", "secret1");

        MyAccountActivity account = next(login, MyAccountActivity.class);
        // A successful login opens the account screen and closes the login screen.
        assertTrue(login.isFinishing());
        assertEquals(eva.id, account.getUserLogged().getIduser());
        assertTrue(shows(account, "Eva") && shows(account, "Diaz") && shows(account, "eva@example.com"));
    }

    @Test
    public void userChangesNameAndPasswordOnTheServerAndClosesTheSession() {
        BackOffice.User ana = backend.data.addUser("ana", "ana@example.com", md5("secret1"));
        ana.name = "Ana";
        ana.lastName = "Lopez";
        // Static field that picks the screen opened after login; Backend.before resets it to null
        // for each test.
        LoginActivity.beforeActivity = MyAccountActivity.class;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "ana@example.com", "secret1");
        MyAccountActivity account = next(login, MyAccountActivity.class);

        rename(account, "Anabel");
        Backend.waitUntil(() -> shows(account, "Anabel"));
        // The rename reached the server's own user object, not just the screen.
        assertEquals("Anabel", ana.name);

        changePass(account, "wrong11", "newpass2");
        // A wrong current password only shows the generic error, and the old password still works
        // on the server.
        waitShown(account, R.string.error_unknown);
        assertNotNull(backend.data.findByLogin("ana@example.com", md5("secret1")));
        changePass(account, "secret1", "newpass2");
        // The phone's stored password becomes the MD5 of the new one; the next rename depends on
        // it.
        Backend.waitUntil(() -> md5("newpass2").equals(account.getUserLogged().getPass()));
        assertNull(backend.data.findByLogin("ana@example.com", md5("secret1")));
        assertNotNull(backend.data.findByLogin("ana@example.com", md5("newpass2")));
        // the same screen goes on editing with the new password
        rename(account, "Anabela");
        Backend.waitUntil(() -> "Anabela".equals(ana.name));

        account.findViewById(R.id.buttonCloseSession).performClick();
        // Closing the session opens the main screen and clears the logged user.
        assertEquals(MainActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertNull(account.getUserLogged());
    }

    @Test
    public void unreadableServerAnswersAreShownAsFailures() throws Exception {
        // Both endpoints answer with an empty JSON object, which the app has to treat as a
        // failure.
        backend.server.route("POST", "user/createaccount/*", r -> new JSONObject());
        backend.server.route("POST", "user/socialaccount", r -> new JSONObject());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        register(login, "Eva", "Diaz", "eva@example.com", "secret1", "secret1");
        waitShown(login, R.string.error_unknown);
        JSONObject me = new JSONObject().put("id", "fb-77").put("email", "marta@example.com");
        LoginView loginView = login.findViewById(R.id.loginView);
        // Calls LoginView's private Facebook callback through reflection, giving it a profile
        // object as if the Facebook SDK had returned one.
        ReflectionHelpers.<OnFacebookLoginListener>getField(loginView, "listenerFacebookLogin").onLoginListener(me);
        waitShown(login, R.string.error_login);
        // After a failed social login no user is stored on the phone.
        assertNull(login.getUserLogged());
    }

    @Test
    public void facebookAndGoogleAccountsLogInThroughTheServer() throws Exception {
        BackOffice.User luis = backend.data.addUser("luis", "luis@gmail.com", md5("secret1"));
        LoginActivity.beforeActivity = MyAccountActivity.class;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginView loginView = login.findViewById(R.id.loginView);

        JSONObject me = new JSONObject().put("id", "fb-77").put("email", "marta@example.com")
                .put("first_name", "Marta").put("last_name", "Ruiz");
        // Marta has no account on the server yet, so this social login creates one linked to the
        // id fb-77.
        ReflectionHelpers.<OnFacebookLoginListener>getField(loginView, "listenerFacebookLogin").onLoginListener(me);
        next(login, MyAccountActivity.class);
        BackOffice.User marta = backend.data.userOfSocialId("fb-77");
        assertEquals("Marta", marta.name);
        assertEquals(marta.id, login.getUserLogged().getIduser());
        // The phone keeps the server's password hash for the social account.
        assertEquals(marta.passW, login.getUserLogged().getPass());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loginView = login.findViewById(R.id.loginView);
        // The SDK's own factory of a signed-in account, as Google's screen hands it back.
        GoogleSignInAccount google = GoogleSignInAccount.zaa("g-5", null, "luis@gmail.com", "Luis Gil",
                "Luis", "Gil", null, 0L, "g-5", Collections.emptySet());
        // The Google account's email matches Luis's existing account, so the server links g-5 to
        // him instead of creating a new user.
        loginView.handleSignInResult(Tasks.forResult(google));
        next(login, MyAccountActivity.class);
        assertEquals(luis, backend.data.userOfSocialId("g-5"));
        assertEquals(luis.id, login.getUserLogged().getIduser());
    }

    @Test
    public void ghostUserGetsTheLoginButtonAndItsIdGoesWithTheLogin() {
        backend.data.addUser("ana", "ana@example.com", md5("secret1"));
        BackOffice.User ghost = backend.data.addGhostUser("hash");
        ObjectUser ghostOnPhone = Backend.storeLoggedUser(ghost);
        // The flag is set after storeLoggedUser has saved the user, so the record is written again
        // below with the ghost flag on.
        ghostOnPhone.setUserGhost(true);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(ghostOnPhone);
        realm.commitTransaction();

        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        click(account, account.getString(R.string.init_session));
        LoginActivity login = next(account, LoginActivity.class);
        logIn(login, "ana@example.com", "secret1");

        next(login, MyAccountActivity.class);
        // The server links the ghost's id to the account that logged in.
        assertEquals(backend.data.userByEmail("ana@example.com"), backend.data.accountOfGhost(ghost.id));
        // After the login the phone holds a single user record.
        assertEquals(1, realm.where(ObjectUser.class).findAll().size());
    }

    @Test
    public void formsCheckEmailAndPasswordSendOnlyTheMd5AndMailAForgottenPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.btn_to_login).performClick();
        LoginEmailActivity loginForm = next(login, LoginEmailActivity.class);
        ((EditText) loginForm.findViewById(R.id.email_login)).setText("not-an-email");
        // A malformed email and an empty password both get field errors, and the form stays open.
        loginForm.findViewById(R.id.btn_login_email).performClick();
        assertNotNull(((EditText) loginForm.findViewById(R.id.email_login)).getError());
        assertNotNull(((EditText) loginForm.findViewById(R.id.pass_login)).getError());
        assertFalse(loginForm.isFinishing());

        RegisterActivity form = fillRegister(login, "Eva", "Diaz", "eva@", "secret1", "secret1");
        // Register fields by position: 0 name, 1 last name, 2 email, 3 password, 4 repeated
        // password; "short" (5 characters) is refused and so is a mismatched repeat.
        assertNotNull(registerField(form, 2).getError());
        form = fillRegister(login, "Eva", "Diaz", "eva@example.com", "short", "short");
        assertNotNull(registerField(form, 3).getError());
        form = fillRegister(login, "Eva", "Diaz", "eva@example.com", "secret1", "secret2");
        assertNotNull(registerField(form, 4).getError());
        assertFalse(form.isFinishing());

        register(login, "Eva", "Diaz", "eva@example.com", "secret1", "secret1");
        waitShown(login, R.string.account_created_activate);
        // The server receives and stores only the password's MD5 hex digest, never the plain text.
        assertEquals(md5("secret1"), backend.data.userByEmail("eva@example.com").passW);

        login.findViewById(R.id.btn_to_login).performClick();
        next(login, LoginEmailActivity.class).findViewById(R.id.btn_forgot_pass).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        EditText forgotEmail = forgot.findViewById(R.id.email_forgot);
        forgotEmail.setText("eva");
        forgot.findViewById(R.id.ok_dialog).performClick();
        // "eva" is refused in the dialog itself, before anything is sent.
        assertNotNull(forgotEmail.getError());
        forgotEmail.setText("eva@example.com");
        forgot.findViewById(R.id.ok_dialog).performClick();
        waitShown(login, R.string.email_sended_correctly);
        assertTrue(backend.data.mailsSent().contains("password eva@example.com"));
    }

    @Test
    public void loginViewRendersItsBottomTextTakesNewCheckBoxesAndSignsInWithGoogleAlone() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginView loginView = login.findViewById(R.id.loginView);
        loginView.setTextBottom("I accept the <b>terms</b>");
        // The bottom text is read as HTML, so the <b> tags are dropped from the shown text.
        assertEquals("I accept the terms", ((TextView) loginView.findViewById(R.id.textBottom)).getText().toString());
        loginView.setCheckBoxToAccept(null);
        loginView.setCheckBoxToAccept(null);
        ViewGroup boxes = loginView.findViewById(R.id.contentCheckBox);
        // Two calls leave one checkbox in the container, so the second replaces the first.
        assertEquals(1, boxes.getChildCount());
        ((CheckBox) boxes.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.btn_to_login).performClick();
        next(login, LoginEmailActivity.class);

        // A LoginView built in code with only Google login: the signed-in account goes straight to
        // its listener instead of through the server.
        LoginView googleOnly = new LoginView(login);
        googleOnly.setGoogleLogin(true, null);
        GoogleSignInAccount[] signedIn = {null};
        googleOnly.setOnGoogleLoginListener(account -> signedIn[0] = account);
        GoogleSignInAccount google = GoogleSignInAccount.zaa("g-5", null, "luis@gmail.com", "Luis Gil",
                "Luis", "Gil", null, 0L, "g-5", Collections.emptySet());
        googleOnly.handleSignInResult(Tasks.forResult(google));
        assertEquals(google, signedIn[0]);
    }

    @Test
    public void addressFieldsKeepTheirOwnTextsWhenTheScreenIsRecreated() {
        ArrayList<CustomEditText> address = new ArrayList<>();
        // Two address fields passed to the screen as parcelables under the extra
        // "array_text_views".
        address.add(new CustomEditText("Address", InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false, false, true));
        address.add(new CustomEditText("Locality", InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false, false, true));
        ActivityController<ChangeAddressActivity> screen = Robolectric.buildActivity(ChangeAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangeAddressActivity.class)
                        .putParcelableArrayListExtra("array_text_views", address)).setup();
        addressField(screen, 0).setText("Gran Via 1");
        addressField(screen, 1).setText("Madrid");
        // After recreation each field must still hold its own text, not an empty or swapped one.
        screen.recreate();
        assertEquals("Gran Via 1", addressField(screen, 0).getText().toString());
        assertEquals("Madrid", addressField(screen, 1).getText().toString());
    }

    // ---- helpers

    private static EditText addressField(ActivityController<ChangeAddressActivity> screen, int i) {
        return (EditText) ((ViewGroup) screen.get().findViewById(R.id.contentItemsAddress)).getChildAt(i);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // %032x pads with zeros to 32 lowercase hex digits, so a digest whose first byte is
            // 0x0a keeps its leading 0; BigInteger(1, ...) makes the value non-negative.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // MD5 and UTF-8 exist on every JVM, so a failure here counts as a broken test.
            throw new AssertionError(e);
        }
    }

    /** The activity the screen started, built with the intent it put. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-element array, so the lambda can store the intent it polls for.
        Intent[] intent = new Intent[1];
        // Each read takes the started intent from the queue, so every call consumes one started
        // screen.
        Backend.waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        // Robolectric does not start the screen itself, so it is built and brought up here with
        // the intent the app put.
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    private static RegisterActivity fillRegister(LoginActivity login, String... values) {
        login.findViewById(R.id.btn_to_register).performClick();
        RegisterActivity form = next(login, RegisterActivity.class);
        // Values go into fields by position; fewer values leave the later fields empty.
        for (int i = 0; i < values.length; i++) registerField(form, i).setText(values[i]);
        form.findViewById(R.id.btnRegister).performClick();
        return form;
    }

    private static EditText registerField(RegisterActivity form, int i) {
        return (EditText) ((ViewGroup) form.findViewById(R.id.contentFields)).getChildAt(i);
    }

    private static void register(LoginActivity login, String... values) {
        // The form finishing means local validation passed and the request was sent.
        assertTrue(fillRegister(login, values).isFinishing());
    }

    private static void logIn(LoginActivity login, String email, String pass) {
        login.findViewById(R.id.btn_to_login).performClick();
        LoginEmailActivity form = next(login, LoginEmailActivity.class);
        ((EditText) form.findViewById(R.id.email_login)).setText(email);
        ((EditText) form.findViewById(R.id.pass_login)).setText(pass);
        form.findViewById(R.id.btn_login_email).performClick();
    }

    private static void rename(MyAccountActivity account, String name) {
        ((LinearLayout) account.findViewById(R.id.contentFields)).getChildAt(1)
                .findViewById(R.id.contentItemAccount).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.value_change)).setText(name);
        dialog.findViewById(R.id.ok_dialog).performClick();
    }

    private static void changePass(MyAccountActivity account, String current, String pass) {
        account.findViewById(R.id.buttonChangePass).performClick();
        // The change-password screen opens from the account screen; the new password is typed
        // twice.
        ChangePassActivity change = next(account, ChangePassActivity.class);
        ((EditText) change.findViewById(R.id.pass_actually)).setText(current);
        ((EditText) change.findViewById(R.id.pass_new)).setText(pass);
        ((EditText) change.findViewById(R.id.r_pass_new)).setText(pass);
        change.findViewById(R.id.changePass).performClick();
    }

    private static void waitShown(Activity activity, int text) {
        // Polls until the resource string is visible anywhere in the activity's window.
        Backend.waitUntil(() -> shows(activity, activity.getString(text)));
    }

    private static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    private static void click(Activity activity, String text) {
        // Runs pending main-thread work first, so the view to click exists; otherwise find returns
        // null and the click throws.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        find(activity.getWindow().getDecorView(), text).performClick();
    }

    private static View find(View view, String text) {
        // Hidden or gone views are skipped together with everything inside them, so only visible
        // text matches.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The whole text must match exactly, so "Eva" does not match a view showing "Eva Diaz".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first search that returns the first match in child order.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
