package com.dalrirex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.dalrirex.login.interfaces.OnFacebookLoginListener;
import com.dalrirex.login.interfaces.OnForgotPassListener;
import com.dalrirex.login.interfaces.OnGoogleLoginListener;
import com.dalrirex.login.interfaces.OnLoginInsertListener;
import com.dalrirex.login.interfaces.OnRegisterInsertListener;
import com.dalrirex.login.interfaces.OnTextBottomClickListener;
import com.dalrirex.login.objects.CustomCheckBox;
import com.dalrirex.login.objects.CustomEditText;
import com.dalrirex.login.util.Consts;
import com.dalrirex.login.util.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The Main object of the library.
 * Used to customize all the login
 * and register objects.
 *
 */

public class LoginView extends RelativeLayout implements View.OnClickListener {

    private int layoutId = -1;
    private LinearLayout contentCheckBox;
    private LinearLayout contentButtonsEmail;
    private LinearLayout contentLogo;
    private ViewGroup btnLogin;
    private ViewGroup btnRegister;
    private LinearLayout loginButtonGoogle, loginButtonFacebook;
    private RelativeLayout contentLoginBottom;
    private ImageView logoBusiness;
    private TextView textBottom;
    private TextView btnRegisterBusiness;
    private VideoView videoBackground;
    private RelativeLayout contentPageLogin;
    private Context mContext;

    private GoogleSignInClient mGoogleSigInClient;
    private CallbackManager callbackManagerFacebook;

    private ArrayList<CheckBox> arrayCheckBoxAdded;
    private ArrayList<CustomEditText> arrayTextView;
    private ArrayList<CustomEditText> arrayTextViewBusiness;
    private OnTextBottomClickListener listenerTextBottom;
    private OnFacebookLoginListener listenerFacebookLogin;
    private OnGoogleLoginListener listenerGoogleLogin;

    // Google Register
    private ActivityResultLauncher<Intent> googleLogInResult;

    // Email Register
    private ActivityResultLauncher<Intent> emailLoginRegisterResult;

    private static final String TAG = "LoginView";
    private FragmentActivity fragmentActivity;
    private String emailDefault;
    private String passDefault;
    private Activity activity;
    private ArrayList<CustomCheckBox> arrayCheckBox;
    private ArrayList<String> aditionalPermissionsFacebook;
    private CircularProgressView circularProgressView;
    private RelativeLayout contentLoading;

    // Variables for default login
    private boolean useDefaultLogin = false;

    // Useful variables
    private boolean activateFullScreen = true;
    private boolean showAnimations = true;
    private int layoutLoginWithEmail = -1;
    private int layoutRegister = -1;
    private int layoutItemFieldIdRegister = -1;
    private int layoutItemFieldIdCheckBox = -1;
    private int colorContentToolbar = -1;
    /**
     * Static, so it is shared by every LoginView in the process. init reads it, so a view built
     * while it is false starts with the logo and bottom area hidden.
     */
    public static boolean isShownContents = true;

    // A static object which can be accessed from other classes
    private static OnForgotPassListener listenerForgotPass;
    /**
     * The listeners are static so the login and register activities can reach them through the
     * static alertTo methods without holding this view. The last LoginView to set one replaces it
     * for all views.
     */
    private static OnLoginInsertListener listenerLogin;
    private static OnRegisterInsertListener listenerRegister;

    // Settings, not used if not defined
    public static int DEFAULT_LENGTH_PASS = 6;


    /**
     * layoutId and the check box row layout must be set before init, because init inflates
     * layoutId straight away.
     */
    public LoginView(Context context) {
        super(context);
        this.arrayCheckBoxAdded = new ArrayList<>();
        layoutId = R.layout.login_view;
        layoutItemFieldIdCheckBox = R.layout.list_item_check_box;
        init(context);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.arrayCheckBoxAdded = new ArrayList<>();
        layoutId = R.layout.login_view;
        layoutItemFieldIdCheckBox = R.layout.list_item_check_box;
        init(context);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.arrayCheckBoxAdded = new ArrayList<>();
        layoutId = R.layout.login_view;
        layoutItemFieldIdCheckBox = R.layout.list_item_check_box;
        init(context);
    }

    protected void init(Context context) {
        mContext = context;
        // Attaches the layout to this view; every findViewById below depends on the inflated
        // layout having these ids and view types.
        inflate(getContext(), layoutId, this);
        contentPageLogin = (RelativeLayout) findViewById(R.id.contentPageLogin);
        videoBackground = (VideoView) findViewById(R.id.initVideo);
        logoBusiness = (ImageView) findViewById(R.id.logo);
        textBottom = (TextView) findViewById(R.id.textBottom);
        contentCheckBox = (LinearLayout) findViewById(R.id.contentCheckBox);
        contentLogo = (LinearLayout) findViewById(R.id.contentLogo);
        contentLoginBottom = (RelativeLayout) findViewById(R.id.contentLoginBottom);
        loginButtonFacebook = (LinearLayout) findViewById(R.id.login_button_facebook);
        loginButtonGoogle = (LinearLayout) findViewById(R.id.login_button_google);
        contentButtonsEmail = (LinearLayout) findViewById(R.id.button_facebook_google);
        btnLogin = (ViewGroup) findViewById(R.id.btn_to_login);
        btnRegister = (ViewGroup) findViewById(R.id.btn_to_register);
        btnRegisterBusiness = (TextView) findViewById(R.id.registerBusiness);
        if(!isShownContents){
            showContents(false);
        }
    }

    /**
     * Use your own layout to inflate.
     *
     * @param viewToInflate The layout to inflate.
     */
    public void setContentViewInflate(Context context, int viewToInflate) {
        // A custom layout must contain the same ids and view types that init and onClick look up.
        // Views are rebuilt, so visibility, listeners and check boxes set earlier on the old views
        // are lost; call this before the other setters.
        layoutId = viewToInflate;
        // Remove all views
        removeAllViews();
        init(context);
    }

    /**
     * The color of the background for the content of the Toolbar,
     * passed to the login and register screens.
     *
     * @param colorContentToolbar The color to apply.
     */
    public void setColorContentToolbar(int colorContentToolbar) {
        this.colorContentToolbar = colorContentToolbar;
    }

    /**
     * @param activate debug logs or not
     *                 Leave it deactivated in production.
     */
    public void setDebugMode(boolean activate) {
        // Consts.SHOW_LOGS is global, so this switches logging for the whole library, not just
        // this view.
        Consts.SHOW_LOGS = activate;
    }

    public void setImageBackground(int idBackground) {
        // setBackground exists only from API 16; older versions need the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) // Jelly Bean
            contentPageLogin.setBackground(ContextCompat.getDrawable(getContext(), idBackground));
        else
            contentPageLogin.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), idBackground));
    }

    /**
     * This method is used to put a muted video as the background
     * of the main view. If it fails to play, the video view is hidden.
     *
     * @param pathVideo   The Uri of the video.
     * @param isLoopVideo If the video is played in a loop.
     */
    public void setVideoBackground(Uri pathVideo, final boolean isLoopVideo) {
        // A null Uri leaves the video view as it was.
        if (pathVideo == null)
            return;

        // Show the video
        videoBackground.setVisibility(VISIBLE);
        // No media controls appear over the background.
        videoBackground.setMediaController(null);
        videoBackground.setVideoURI(pathVideo);
        videoBackground.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Volume is zero on both channels, so the background is silent. Looping can only
                // be set here, once the MediaPlayer exists.
                mediaPlayer.setVolume(0f, 0f);
                if (isLoopVideo)
                    mediaPlayer.setLooping(true);
                videoBackground.start();
            }
        });
        videoBackground.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Utils.logE("Video View", "Error " + i);
                videoBackground.setVisibility(GONE);
                // Returning true marks the error handled, so VideoView shows no error dialog; the
                // video is just hidden.
                return true;
            }
        });
        videoBackground.requestFocus();
    }

    /**
     * All view has a default logo where the logotype of
     * your company appears.
     * <p>
     * The logo is resized to fit the size of the screen.
     *
     * @param idLogo The resource id of the brand logo.
     */
    public void setImageLogoBusiness(int idLogo) {
        // decodeResource returns null for a resource that cannot be decoded; the logo then keeps
        // its previous image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), idLogo);
        if (bitmap != null) {
            // Get the size of the device
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // Example: a portrait 1080x1920 screen keeps width 1080, so the logo becomes 540 wide.
            // A landscape 1920x1080 screen uses 1080, halved to 540, so the logo becomes 270 wide.
            if (width > height) { // Landscape
                width = height;
                width = Double.valueOf(width * 0.5).intValue();
            }

            Bitmap bitmapCrop = resizedBitmap(bitmap, width / 2);
            if (bitmapCrop != null)
                logoBusiness.setImageBitmap(bitmapCrop);
        }
    }

    /**
     * The text that is shown in the lower side of this
     * login view.
     * <p>
     * When this sentence is pressed, the callback of the listener is
     * launched {@link #setOnTextBottomClickedListener(OnTextBottomClickListener)}
     * of this object, being very useful to launch popups or pages
     * with information such as the privacy policy or terms and conditions.
     *
     * @param textInHTML The text to be displayed in the lower
     *                   side of the page.
     */
    public void setTextBottom(String textInHTML) {
        // A null text leaves the current text and click handling unchanged.
        if (textInHTML == null)
            return;

        // Parsed through fromHtml, so the markup shows as formatted text.
        textBottom.setText(fromHtml(textInHTML));

        // The click calls listenerTextBottom directly, so setOnTextBottomClickedListener must be
        // called first.
        textBottom.setClickable(true);
        textBottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click
                listenerTextBottom.onTextBottomClicked();
            }
        });

    }

    /**
     * The arrayCheckBox to show.
     */
    public void setCheckBoxToAccept(ArrayList<CustomCheckBox> arrayCheckBoxsToAdd) {
        // A null or empty list falls back to one default privacy policy box. The rows of an
        // earlier call are replaced.
        if (arrayCheckBoxsToAdd == null || arrayCheckBoxsToAdd.size() <= 0) {
            // Use default arrayCheckBox
            this.arrayCheckBox = defaultCheckBox();
        } else {
            // Change it because the user to want to customize it
            this.arrayCheckBox = arrayCheckBoxsToAdd;
        }

        // And put it to View
        setContentCheckBox();
    }

    /**
     * Checks that all required arrayCheckBox are in checked state,
     * if not all are checked, a toast appears indicating that
     * not all checkbox are checked.
     *
     * @return If all checkbox required are checked.
     */
    private boolean isCheckBoxChecked() {
        // With no boxes configured, every login and register action is allowed.
        if(arrayCheckBox == null || arrayCheckBox.size() == 0)
            return true;
        // Pairs arrayCheckBoxAdded[i] with arrayCheckBox[i]. Both must keep the same order, which
        // holds because setContentCheckBox adds one row per entry in list order.
        for (int i = 0; i < arrayCheckBoxAdded.size(); i++) {
            final CustomCheckBox customCheckbox = arrayCheckBox.get(i);
            CheckBox checkBox = arrayCheckBoxAdded.get(i);
            // Stops at the first required box left unchecked, so only one toast appears, naming
            // that box.
            if(customCheckbox.isRequired() && !checkBox.isChecked()){
                // Obligatory to accept
                String textToToast = getContext().getString(R.string.error_checkbox_register, customCheckbox.getTitleToShowInError());
                Toast.makeText(getContext(), textToToast, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * In this method each variable arrayCheckBox are iterated and added to
     * the view. Clicks on the text of a clickable checkbox are sent to
     * the register listener with its position.
     *
     * You must call to the method {@link #setCheckBoxToAccept(ArrayList)} previously.
     */
    private void setContentCheckBox() {

        if (arrayCheckBox == null || arrayCheckBox.size() == 0)
            return;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Rows of an earlier list go, so each added box pairs with the entry at its index.
        contentCheckBox.removeAllViews();
        arrayCheckBoxAdded.clear();

        int position = 0;
        for (final CustomCheckBox cB : arrayCheckBox) {
            // Inflated without a parent and then added, so the row layout's own root layout params
            // are not applied.
            final View view = inflater.inflate(layoutItemFieldIdCheckBox, null, false);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            TextView text = (TextView) view.findViewById(R.id.text);
            // An empty text keeps whatever text the row layout defines.
            if (!Utils.isStringNullOrEmpty(cB.getTextToShow()))
                text.setText(fromHtml(cB.getTextToShow()));

            if (cB.isClickable()) {
                // The 0-based position of the box in the list is what the register listener
                // receives on a click of its text.
                final int finalPosition = position;
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Call to alert action
                        LoginView.alertToRegisterCheckboxClicked(finalPosition);
                    }
                });
            }

            // One tag to each view
            checkBox.setTag(position);

            contentCheckBox.addView(view);
            // Add to each to array
            arrayCheckBoxAdded.add(checkBox);
            position++;
        }
    }


    /**
     * When using this method the text in the lower side of the view
     * is replaced by the default terms and conditions of the library.
     *
     * @param nameBusiness    Name of the Company.
     * @param colorDefault    Color to use in the writing of the first part.
     * @param colorTermsLinks Color to use in the writing of the second part.
     */
    public void setTermsAndConditionsDefault(String nameBusiness, String colorDefault, String colorTermsLinks) {
        // A null name leaves the bottom text unchanged.
        if (nameBusiness == null)
            return;

        // The colors go into font color attributes, for example "#FFFFFF". The two parts are
        // separated by two spaces.
        String htmlText = "<font color='" + colorDefault + "'>" +
                getContext().getString(R.string.termsAndConditions_0, nameBusiness) +
                "</font>  <font color='" + colorTermsLinks + "'>" +
                getContext().getString(R.string.termsAndConditions_1) +
                "</font>";

        textBottom.setText(fromHtml(htmlText));
        textBottom.setClickable(true);
        textBottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click
                listenerTextBottom.onTextBottomClicked();
            }
        });

    }

    public void setHideTermsAndConditions() {
        textBottom.setVisibility(GONE);
    }

    /**
     * This part is used only for debugging when you have an account
     * ready and need put the email and password in each log you do,
     * so that the login screen is filled with this account.
     *
     * @param emailUserDefault The default account.
     * @param passUserDefault  The password of the account.
     */
    public void setUserDebug(String emailUserDefault, String passUserDefault) {
        // Takes effect the next time the email login screen is opened.
        this.emailDefault = emailUserDefault;
        this.passDefault = passUserDefault;
        this.useDefaultLogin = true;
    }

    public void setActivateFullScreen(boolean fullScreen) {
        this.activateFullScreen = fullScreen;
    }

    public void setShowAnimations(boolean showAnimations) {
        this.showAnimations = showAnimations;
    }

    public void setLayoutLoginWithEmail(int layoutLogin) {
        this.layoutLoginWithEmail = layoutLogin;
    }

    public void setLayoutRegister(int layoutRegister) {
        this.layoutRegister = layoutRegister;
    }

    public void setLayoutItemFieldIdRegister(int layoutItemFieldIdRegister) {
        this.layoutItemFieldIdRegister = layoutItemFieldIdRegister;
    }

    /**
     * Only rows built afterwards use this layout, so set it before setCheckBoxToAccept.
     */
    public void setLayoutItemFieldIdCheckBox(int layoutItemFieldIdCheckBox) {
        this.layoutItemFieldIdCheckBox = layoutItemFieldIdCheckBox;
    }

    /***************************************************************************
     * LISTENERS
     **************************************************************************/

    /**
     * Method that communicates was pressed the text that is in
     * the lower side of the view.
     * <p>
     * Useful if you want to open a window of terms and conditions, the
     * privacy policies, a popup, etc.
     *
     * @param listener The listener of the text bottom.
     */
    public void setOnTextBottomClickedListener(OnTextBottomClickListener listener) {
        listenerTextBottom = listener;
    }

    /**
     * The callback that will return the information of the User when it is
     * logged with its Facebook account.
     *
     * @param listener Callback of login with Facebook.
     */
    public void setOnFacebookLoginListener(OnFacebookLoginListener listener) {
        listenerFacebookLogin = listener;
    }

    /**
     * The callback that will return the information of the User when it is
     * logged with its Google account.
     *
     * @param listener Callback of login with Google.
     */
    public void setOnGoogleLoginListener(OnGoogleLoginListener listener) {
        listenerGoogleLogin = listener;
    }

    /**
     * When the login is performed, the email and the password are sent
     * to this listener to authenticate the user's entry.
     *
     * @param listener Return the callback to execute to return the
     *                 values
     */
    public void setOnLoginInsertedListener(OnLoginInsertListener listener) {
        listenerLogin = listener;
    }

    /**
     * Receives the fields written in the register screens and the clicks
     * on the text of the clickable checkbox.
     *
     * @param listener Return the callback to execute to return the
     *                 values
     */
    public void setOnRegisterInsertedListener(OnRegisterInsertListener listener) {
        listenerRegister = listener;
    }

    /**
     * Receives the email written to recover the password.
     *
     * @param listener Return the callback to execute to return the information written.
     */
    public void setOnForgotPassListener(OnForgotPassListener listener) {
        listenerForgotPass = listener;
    }

    /**
     * Each alertTo method calls its listener directly, so the matching setter must have run before
     * another screen calls it.
     */
    public static void alertToLoginInsertedListener(String user, String pass) {
        listenerLogin.onLogedListener(user, pass);
    }

    public static void alertToRegisterInsertedListener(ArrayList<CustomEditText> arrayTextViewsRegister) {
        listenerRegister.onRegisterListener(arrayTextViewsRegister);
    }

    public static void alertToRegisterAsBusinessInsertedListener(ArrayList<CustomEditText> arrayTextViewsRegisterBusiness) {
        listenerRegister.onRegisterAsBusinessListener(arrayTextViewsRegisterBusiness);
    }

    public static void alertToRegisterCheckboxClicked(int checkboxClicked) {
        listenerRegister.onCheckBoxClicked(checkboxClicked);
    }

    public static void alertToForgotPassListener(String user) {
        listenerForgotPass.onEmailIntroducedListener(user);
    }

    /***************************************************************************
     * HANDLE LOGIN - REGISTER
     **************************************************************************/

    /**
     * Method that manages whether you can access
     * Facebook or not. When a click is performed, a callback is sent
     * to obtain the Facebook data of the user.
     *
     * @param activated                  If you are enabled to login with
     *                                   Facebook
     * @param activity                   Activity required by the Facebook SDK.
     * @param aditionalFieldsFacebook    String, each field required except their permits basic. For more
     *                                   this information go to <a href=https://developers.facebook.com/docs/android/graph>Facebook Info</a>
     * @param aditionalPermissionsFacebook The permissions needed by
     *                                   the additional fields.
     */
    public void setFacebookLogin(boolean activated, final Activity activity, final String aditionalFieldsFacebook, ArrayList<String> aditionalPermissionsFacebook) {

        // Set aditional fields
        this.aditionalPermissionsFacebook = aditionalPermissionsFacebook;
        // Created before the activated check, so onActivityResultFacebook has a manager even when
        // Facebook login is off.
        this.callbackManagerFacebook = CallbackManager.Factory.create();

        if (!activated) {
            loginButtonFacebook.setVisibility(GONE);
            return;
        }

        this.activity = activity;
        // Click event
        loginButtonFacebook.setOnClickListener(this);

        // Registered on the LoginManager singleton; each call to this method registers another
        // callback.
        LoginManager.getInstance().registerCallback(callbackManagerFacebook,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    // Clicks are re-enabled here and in onCancel and onError,
                                    // because loginWithFacebook disabled them before starting.
                                    // Logging out afterwards makes the next click show the
                                    // Facebook login again.
                                    @Override
                                    public void onCompleted(JSONObject me, GraphResponse response) {
                                        // Log
                                        Utils.logE(TAG, "Facebook response: " + response.toString());
                                        // Enabled content page
                                        enabledClicks(contentPageLogin, true);
                                        // Callback
                                        listenerFacebookLogin.onLoginListener(me);
                                        // Logout so you can click to login with Facebook the next time
                                        LoginManager.getInstance().logOut();
                                    }
                                });

                        // Additional fields are appended after a comma. For example, "birthday"
                        // gives "id,first_name,last_name,email,birthday".
                        String fields = "id,first_name,last_name,email";
                        if (aditionalFieldsFacebook != null)
                            fields += "," + aditionalFieldsFacebook;

                        // Print all fields
                        Utils.logE(TAG, "Campos: " + fields);

                        Bundle parameters = new Bundle();
                        parameters.putString("fields", fields);
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Utils.logE("Facebook Cancel", "Cancel");
                        enabledClicks(contentPageLogin, true);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Utils.logE("Facebook Error", "" + error);
                        enabledClicks(contentPageLogin, true);
                        setTextError(contentPageLogin, getContext().getString(R.string.error_network));
                    }
                });
    }

    /**
     * Forwards the result of the Facebook login to its callback manager.
     * It must be called from the method <i>onActivityResult</i> of the activity.
     *
     * @param requestCode Request code
     * @param resultCode  The result code sent by the
     *                    Facebook activity to the <i>onActivityResult (int, int, Intent)</i> method.
     * @param data        The intent of the request.
     */
    public void onActivityResultFacebook(int requestCode, int resultCode, Intent data) {
        if (callbackManagerFacebook != null)
            callbackManagerFacebook.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Method that invokes Facebook for its authentication
     * to be able to use the Facebook Graph, and return the necessary fields.
     */
    private void loginWithFacebook(ArrayList<String> aditionalPermissionsFacebook) {
        // The loading overlay stays until one of the Facebook callbacks runs.
        disableClicks(contentPageLogin, getContext().getString(R.string.loading), true);
        // Permissions
        ArrayList<String> permissions = new ArrayList<>();
        // Add default "email" permission
        permissions.add("email");
        // Check aditionalFieldsFacebook permissions to add
        if (aditionalPermissionsFacebook != null) {
            // "email" is always requested first and the extra permissions follow in the given
            // order; duplicates are not removed.
            for (String permission : aditionalPermissionsFacebook)
                permissions.add(permission);
        }

        // Uses the activity saved by setFacebookLogin.
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    /**
     * If the login you will do is with Google, it is necessary with this
     * method initialize.
     *
     * @param activated         If it is enabled to login with
     *                          a Google account.
     * @param googleLogInResult The launcher used to start the Google
     *                          sign in activity.
     */
    public void setGoogleLogin(boolean activated, ActivityResultLauncher<Intent> googleLogInResult) {
        if (!activated) {
            loginButtonGoogle.setVisibility(GONE);
            return;
        }

        // The caller owns the launcher and must pass the returned task to handleSignInResult; that
        // is where the clicks disabled by loginWithGoogle are enabled again.
        loginButtonGoogle.setOnClickListener(this);
        this.googleLogInResult = googleLogInResult;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSigInClient = GoogleSignIn.getClient(mContext, gso);
    }

    /**
     * Method that launches the Google sign in intent.
     */
    private void loginWithGoogle() {
        disableClicks(contentPageLogin, getContext().getString(R.string.loading), true);
        // Obtain the intent
        final Intent signInIntent = mGoogleSigInClient.getSignInIntent();

        if(googleLogInResult != null){
            googleLogInResult.launch(signInIntent);
        }else{
            throw new RuntimeException("ActivityResultLauncher of Google can't be null");
        }
    }

    /**
     * Call to method of Google to check if the log
     * was successful or not. If it was, callback with the information
     * of the user, otherwise an error is shown.
     *
     * @param completedTask Parameter with the login success information.
     */
    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        // Enabled before reading the result, so the screen is usable after both success and
        // failure.
        enabledClicks(contentPageLogin, true);
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully, show authenticated UI.
            listenerGoogleLogin.onLoginListener(account);

            // Log Out the user
            logOutGoogle();

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            setTextError(contentPageLogin, getContext().getString(R.string.error_login));
            Utils.logE(TAG, "Error Google. Failed Code: " + e.getStatusCode());
            e.printStackTrace();
        }
    }

    /**
     * The listener is not tied to an activity, since this.activity is only assigned by
     * setFacebookLogin, setEmailRegisterLogin and setRegisterAsBusiness.
     */
    private void logOutGoogle() {
        // Logout so you can click to login with Google the next time
        mGoogleSigInClient.signOut().addOnCompleteListener(
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Utils.logE(TAG, "Log Out Google " + task.isSuccessful());
                    }
                });
    }

    /**
     * Enables the login and the register with the email.
     *
     * @param loginActivated
     * @param registerActivated
     * @param arrayTextViewsRegister
     * @param activity
     */
    public void setEmailRegisterLogin(boolean loginActivated, boolean registerActivated, ArrayList<CustomEditText> arrayTextViewsRegister, AppCompatActivity activity) {
        // The launcher is registered here, so this must run while the activity is still being
        // created (for example from onCreate); AndroidX refuses registrations once the activity
        // has started. It is the only place emailLoginRegisterResult is created, and login with
        // email, register and register as business all launch through it. If both flags are false
        // it returns before registering, and those three screens then have no launcher.
        if (!loginActivated && !registerActivated) {
            contentButtonsEmail.setVisibility(GONE);
            return;
        }

        // Init the result
        emailLoginRegisterResult = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            // Runs for every result code, including back or cancel, so the logo and bottom area
            // hidden before launching always come back.
            @Override
            public void onActivityResult(ActivityResult result) {
                // Show contents again
                isShownContents = true;
                showContents(true);
            }
        });

        // Set the visibility of buttons
        if (!loginActivated) btnLogin.setVisibility(GONE);
        if (!registerActivated) btnRegister.setVisibility(GONE);

        // Save activity
        this.activity = activity;

        if (arrayTextViewsRegister == null || arrayTextViewsRegister.size() <= 0) {
            // Use default and detailed configuration
            this.arrayTextView = defaultEditText();
        } else {
            // Change it because the user decided a personalized field
            this.arrayTextView = arrayTextViewsRegister;
        }

        if (loginActivated)
            btnLogin.setOnClickListener(this);
        if (registerActivated)
            btnRegister.setOnClickListener(this);
    }

    /**
     * The default register fields: name, last name, email,
     * password and repeated password.
     *
     * @return The default edit text.
     */
    private ArrayList<CustomEditText> defaultEditText() {
        ArrayList<CustomEditText> arrayTextViewReturn = new ArrayList<>();

        // Fields in order: name, last name, email, password, repeated password.
        CustomEditText editTextName = new CustomEditText(getContext().getString(R.string.field_name), InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false, false, true);
        CustomEditText editTextLastName = new CustomEditText(getContext().getString(R.string.field_lastname), InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false, false, true);
        CustomEditText editTextEmail = new CustomEditText(getContext().getString(R.string.field_email), InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true, false, false, true);
        CustomEditText editTextPassword = new CustomEditText(getContext().getString(R.string.field_pass), InputType.TYPE_TEXT_VARIATION_PASSWORD, true, true, false, true);
        CustomEditText editTextPasswordRepeat = new CustomEditText(getContext().getString(R.string.field_r_pass), InputType.TYPE_TEXT_VARIATION_PASSWORD, true, false, true, true);

        arrayTextViewReturn.add(editTextName);
        arrayTextViewReturn.add(editTextLastName);
        arrayTextViewReturn.add(editTextEmail);
        arrayTextViewReturn.add(editTextPassword);
        arrayTextViewReturn.add(editTextPasswordRepeat);

        return arrayTextViewReturn;
    }

    /**
     * The default arrayCheckBox is of the privacy policy,
     * required.
     *
     * @return The default boxChecked. {@link CustomCheckBox}
     */
    private ArrayList<CustomCheckBox> defaultCheckBox() {
        ArrayList<CustomCheckBox> arrayCheckBoxReturn = new ArrayList<>();

        CustomCheckBox customCheckBox = new CustomCheckBox(
                getContext().getString(R.string.desc_checkbox_register),
                getContext().getString(R.string.privacy_policy),
                true, true);

        arrayCheckBoxReturn.add(customCheckBox);
        return arrayCheckBoxReturn;
    }

    /**
     * Method used to invoke the screen that displays the
     * login with email.
     */
    private void loginWithEmail() {
        // Hide contents while the other screen is shown
        Utils.logE(TAG, "Abrimos el intent");
        // Only the logo and bottom area are hidden; the result callback shows them again.
        showContents(false);
        Intent registerIntent = new Intent(activity, LoginEmailActivity.class);
        // The debug account only reaches the email login screen, never registration.
        if (useDefaultLogin) {
            // This is used when you specify a user by default
            // for testing
            registerIntent.putExtra("email_default", emailDefault);
            registerIntent.putExtra("pass_default", passDefault);
        }

        // values
        registerIntent.putExtra("show_animations", showAnimations);
        // These extra keys must match the ones LoginEmailActivity reads. Unset layout and color
        // values are passed as -1.
        registerIntent.putExtra("layout_id_email", layoutLoginWithEmail);
        registerIntent.putExtra("full_screen", activateFullScreen);
        registerIntent.putExtra("color_toolbar", colorContentToolbar);

        if(emailLoginRegisterResult != null){
            emailLoginRegisterResult.launch(registerIntent);
        }else{
            throw new RuntimeException("ActivityResultLauncher can't be null");
        }
    }

    public void setRegisterAsBusiness(boolean registerActivated, ArrayList<CustomEditText> arrayTextViewsRegister, Activity activity) {
        if (!registerActivated) {
            btnRegisterBusiness.setVisibility(GONE);
            return;
        }

        btnRegisterBusiness.setVisibility(VISIBLE);

        // Save activity
        this.activity = activity;

        if (arrayTextViewsRegister == null || arrayTextViewsRegister.size() <= 0) {
            // Use default and detailed configuration
            this.arrayTextViewBusiness = defaultEditText();
        } else {
            // Change it because the user decided a personalized field
            this.arrayTextViewBusiness = arrayTextViewsRegister;
        }

        btnRegisterBusiness.setOnClickListener(this);
    }

    /**
     * It is the method used to register as a business,
     * opening the register activity with the business fields.
     */
    private void registerWithEmailAsBusiness() {
        showContents(false);
        Intent registerIntent = new Intent(activity, RegisterActivity.class);
        // ArrayList goes in as a Serializable extra, so every CustomEditText in it must be
        // serializable when the intent is sent.
        registerIntent.putExtra("array_text_views", arrayTextViewBusiness);
        // values
        registerIntent.putExtra("show_animations", showAnimations);
        registerIntent.putExtra("layout_id_register", layoutRegister);
        registerIntent.putExtra("color_toolbar", colorContentToolbar);
        // Only sent when set, so the register screen keeps its own row layout otherwise. The other
        // layout ids are sent as -1 when unset.
        if (layoutItemFieldIdRegister != -1)
            registerIntent.putExtra("layout_id_edit_text", layoutItemFieldIdRegister);
        registerIntent.putExtra("full_screen", activateFullScreen);
        // This flag is the only extra that separates business registration from normal
        // registration; both use the same activity.
        registerIntent.putExtra("from_register_business", true);

        if(emailLoginRegisterResult != null){
            emailLoginRegisterResult.launch(registerIntent);
        }else{
            throw new RuntimeException("ActivityResultLauncher can't be null");
        }
    }

    /**
     * Does not change isShownContents.
     */
    public void showContents(boolean showContents) {
        if(showContents) {
            contentLoginBottom.setVisibility(VISIBLE);
            contentLogo.setVisibility(VISIBLE);
        }else{
            contentLoginBottom.setVisibility(GONE);
            contentLogo.setVisibility(GONE);
        }
    }

    /**
     * It is the method used to register as a user,
     * opening the register activity with the register fields.
     */
    private void registerWithEmail() {
        showContents(false);
        Intent registerIntent = new Intent(activity, RegisterActivity.class);
        registerIntent.putExtra("array_text_views", arrayTextView);
        // values
        registerIntent.putExtra("show_animations", showAnimations);
        registerIntent.putExtra("layout_id_register", layoutRegister);
        registerIntent.putExtra("color_toolbar", colorContentToolbar);
        if (layoutItemFieldIdRegister != -1)
            registerIntent.putExtra("layout_id_edit_text", layoutItemFieldIdRegister);
        registerIntent.putExtra("full_screen", activateFullScreen);

        if(emailLoginRegisterResult != null){
            emailLoginRegisterResult.launch(registerIntent);
        }else{
            throw new RuntimeException("ActivityResultLauncher can't be null");
        }
    }

    /***************************************************************************
     * UTILS
     **************************************************************************/

    /**
     * Shows an error in a red Snackbar.
     *
     * @param textError
     */
    public void setTextError(ViewGroup viewReference, String textError) {
        Snackbar snackbar = Snackbar.make(viewReference,
                textError,
                Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        // change the background color
        snackbarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.material_red_700));
        // change the text size
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        // Size is in sp.
        textView.setTextSize(14);

        snackbar.show();
    }

    /**
     * Disable all views and in this case start the loading.
     *
     * @param viewReference
     * @param textToShow
     * @param showProgressLoading
     */
    public void disableClicks(ViewGroup viewReference, String textToShow, boolean showProgressLoading) {
        // Only descendants of viewReference change state; viewReference itself is not touched.
        enableDisableViewGroup(viewReference, false);
        if (showProgressLoading) {
            // viewReference must contain contentLoading, progress_view and textLoading. A null
            // text keeps the previous label.
            RelativeLayout contentLoading = (RelativeLayout) viewReference.findViewById(R.id.contentLoading);
            CircularProgressView progressView = (CircularProgressView) viewReference.findViewById(R.id.progress_view);
            TextView textLoading = (TextView) viewReference.findViewById(R.id.textLoading);
            if (textToShow != null)
                textLoading.setText(textToShow);
            contentLoading.setVisibility(VISIBLE);
            progressView.startAnimation();
        }
    }

    /**
     * Enable all view and hide the loading
     *
     * @param viewReference
     * @param hideLoadingContent
     */
    public void enabledClicks(ViewGroup viewReference, boolean hideLoadingContent) {
        enableDisableViewGroup(viewReference, true);
        if (hideLoadingContent) {
            RelativeLayout contentLoading = (RelativeLayout) viewReference.findViewById(R.id.contentLoading);
            CircularProgressView progressView = (CircularProgressView) viewReference.findViewById(R.id.progress_view);
            // Left visible so the spinner shows the next time the overlay appears.
            progressView.setVisibility(VISIBLE);
            contentLoading.setVisibility(GONE);
            progressView.stopAnimation();
        }
    }

    /**
     * Enables or disables all the children of the view, recursively.
     *
     * @param enabled
     * @param viewReference
     */
    public static void enableDisableViewGroup(ViewGroup viewReference, boolean enabled) {
        int childCount = viewReference.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewReference.getChildAt(i);
            view.setEnabled(enabled);
            // Recurses so that views nested at any depth are disabled too.
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        // Every route checks the required boxes first. A refused click returns before anything is
        // disabled, so the screen stays usable.
        if (viewId == R.id.login_button_facebook) {
            // Check if all chechbox is checked
            if (!isCheckBoxChecked())
                return;
            // Invoke to method
            loginWithFacebook(aditionalPermissionsFacebook);
        } else if (viewId == R.id.login_button_google) {
            if (!isCheckBoxChecked())
                return;
            loginWithGoogle();
        } else if (viewId == R.id.btn_to_login) {
            if (!isCheckBoxChecked())
                return;
            loginWithEmail();
        } else if (viewId == R.id.btn_to_register) {
            if (!isCheckBoxChecked())
                return;
            registerWithEmail();
        } else if (viewId == R.id.registerBusiness){
            if (!isCheckBoxChecked())
                return;

            // Register
            registerWithEmailAsBusiness();
        }
    }

    /**
     * Scales the image to the given width, keeping its aspect ratio.
     *
     * @param bitmap The logo to resize.
     * @param newWidth The width of the logo in the view.
     * @return The logo of the business resized.
     */
    private Bitmap resizedBitmap(Bitmap bitmap, int newWidth) {
        // Check the image exists
        if (bitmap == null)
            return null;

        // Aspect ratio is kept. Example: an 800x400 bitmap with newWidth 540 gives scale 0.675 and
        // a 540x270 result; the casts truncate fractions.
        float scale = (float) newWidth / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
    }

    public static Spanned fromHtml(String html) {
        Spanned result;
        // Check for Android 7.0 or higher.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY keeps the same block spacing as the old single-argument call
            // used below API 24.
            result = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
}
