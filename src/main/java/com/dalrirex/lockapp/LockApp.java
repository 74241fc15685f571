/*
 * Shows a four-digit PIN lock screen as a view added to a host ViewGroup, and keeps the lock's
 * state in the SharedPreferences file named by Consts.SHARED_PREFERENCES. init builds one shared
 * instance and registers MyLifecycleHandler, which calls the static save and notify methods to
 * record when the app left the foreground and to report a reopen. In CREATE mode the PIN is typed
 * twice and then stored together with the required and unlocked flags. In COMPARE mode the typed
 * PIN is checked against the stored one, and a match sets the unlocked flag. The context, host
 * view, header colour and three of the listeners are static, so every instance shares them.
 */
package com.dalrirex.lockapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.lockapp.enums.ModeLocker;
import com.dalrirex.lockapp.interfaces.OnActivityConfiguredClosedListener;
import com.dalrirex.lockapp.interfaces.OnAppReopenedListener;
import com.dalrirex.lockapp.interfaces.OnDisabledLockAppListener;
import com.dalrirex.lockapp.interfaces.OnPasswordConfiguredListener;
import com.dalrirex.lockapp.interfaces.OnPasswordEnteredListener;
import com.dalrirex.lockapp.util.Consts;
import com.dalrirex.lockapp.util.PasswordView;
import com.dalrirex.lockapp.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Instances are made with new by init and changePass. The class also acts as the key listener of
 * each inflated lock view.
 */
public class LockApp extends AppCompatActivity implements View.OnKeyListener {
    private static final String TAG = "LockApp";
    /**
     * Number of PIN digits. It sets how many dots are inflated, where input is cut off, and the
     * length that triggers the next step or the check.
     */
    private static final int MAX_PASSWORD_LENGTH = 4;

    /**
     * Makes init run at most once, so a second call keeps the first instance and does not register
     * a second lifecycle handler.
     */
    private static boolean isInitCalled = false;
    /**
     * Static and overwritten by every constructor, so a new instance changes the context used by
     * all of them. Most static helpers read it without a null check, so init must run first.
     */
    private static Context context;
    /**
     * Host that the lock view is added to. init passes null, so setContentView must be called
     * before requiredPassword or createOrChangeNewPass on the shared instance.
     */
    private static ViewGroup contentView;
    /**
     * Holds a colour value, not a resource id; init resolves colorPrimary into it before it is
     * used as the header background.
     */
    private static int idColorBackground;

    private View mRootView;
    private RelativeLayout mContainer;
    private ViewGroup mLockView;
    private RelativeLayout contentHead;
    private RobotoTextView mViewTitle;
    private ViewGroup contentDots;
    private PasswordView mLockPasswordView;
    private ViewGroup.LayoutParams mLayoutParams;
    /**
     * CREATE or COMPARE. It is set before showView and read by afterInflate, showPasswordView, the
     * digit listener and the left button.
     */
    private ModeLocker mode;
    private PasswordView.OnNumberListener mPasswordListener;
    /**
     * First entry kept during CREATE so that the confirmation can be compared with it; it is null
     * until setupSecond runs.
     */
    private String mNewPassword;
    /**
     * Together with the right action, this tracks the CREATE step: CANCEL and CONTINUE on the
     * first entry, BACK and CONFIRM on the confirmation.
     */
    private LeftButtonAction mLeftButtonAction;
    private RightButtonAction mRightButtonAction;
    /**
     * Reloaded by every showView, so a COMPARE started after a PIN change sees the new PIN.
     */
    private LockPreferences options;
    /**
     * Any value other than HIDDEN makes the next showView on this instance remove its earlier root
     * view before adding a new one.
     */
    private ViewState mViewState = ViewState.HIDDEN;

    private OnPasswordEnteredListener onPasswordEnteredListener;
    private OnPasswordConfiguredListener onPasswordConfiguredListener;
    /**
     * These listeners are static: one set through any instance is kept for the process and reached
     * by the static notify methods.
     */
    private static OnActivityConfiguredClosedListener onActivityConfiguredClosedListener;
    private static OnDisabledLockAppListener onDisabledLockAppListener;
    private static OnAppReopenedListener onAppReopenedListener;
    /**
     * Shared instance built by init and returned by both getInstance and getLockApp.
     */
    private static LockApp lockApp;
    /**
     * True while a lock view is up; canOnBackPressed reads it and exitToTheLocker clears it.
     */
    private boolean isActivateLocker = false;
    /**
     * One ImageView per PIN digit, filled by showPasswordView; entry i shows whether digit i has
     * been typed.
     */
    private ArrayList<ImageView> arrayImageViewDots= new ArrayList<>();

    /**
     * Writes three static fields, so constructing an instance also changes the context, host and
     * colour for every other instance.
     */
    public LockApp(Context cntxt,ViewGroup contentView, int idColorBackground){
        context = cntxt;
        this.contentView = contentView;
        this.idColorBackground = idColorBackground;
    }

    //Init method (Necessary init)------------------------------------------------------------------
    public static void init(Context cntxt, Application application){
        if(isInitCalled){
            return;
        }

        isInitCalled = true;
        JodaTimeAndroid.init(cntxt);
        // The handler counts started and stopped activities to store the exit time and the
        // app_killed flag.
        application.registerActivityLifecycleCallbacks(new MyLifecycleHandler());
        // The host view is null here and is supplied later through setContentView.
        lockApp = new LockApp(cntxt,null,ContextCompat.getColor(cntxt, R.color.colorPrimary));
    }

    //Methos on LockApp-----------------------------------------------------------------------------
    public static void setContentView(ViewGroup contentView){
        LockApp.contentView = contentView;
    }

    public static LockApp getInstance(){
        return lockApp;
    }

    //Invoke Methods to lock app--------------------------------------------------------------------
    public void setSharedPreferences(String SharedPreferences){
        // Changes the file name for every later read and write, LockPreferences included. Values
        // written under the old name are not seen under the new one.
        Consts.SHARED_PREFERENCES = SharedPreferences;
    }
    /**
     * is_unlock defaults to false. It becomes true after a matching PIN, a completed setup,
     * unlockApp or disableLockApp, and false after lockApp.
     */
    public boolean isAppUnlockWithPassword(){
        return context.getSharedPreferences(Consts.SHARED_PREFERENCES, MODE_PRIVATE).getBoolean("is_unlock",false);
    }
    /**
     * is_required_pass is set true when a PIN is confirmed and false by disableLockApp; it
     * defaults to false.
     */
    public boolean isActivateLockApp(){
        return context.getSharedPreferences(Consts.SHARED_PREFERENCES, MODE_PRIVATE).getBoolean("is_required_pass",false);
    }
    /**
     * Turns off the requirement and marks the app unlocked in one synchronous commit. It always
     * returns true.
     */
    public boolean disableLockApp(){
        SharedPreferences.Editor editor = context.getSharedPreferences(Consts.SHARED_PREFERENCES, MODE_PRIVATE).edit();
        editor.putBoolean("is_required_pass",false);
        editor.putBoolean("is_unlock",true);
        editor.commit();
        return true;
    }

    /**
     * Stored as a string; doConfirmPassword resets it to "0" whenever a new PIN is saved.
     */
    public static void saveTimeToLockApp(String time){
        SharedPreferences.Editor editor = context.getSharedPreferences(Consts.SHARED_PREFERENCES, MODE_PRIVATE).edit();
        editor.putString("time_to_lock_app", time);
        editor.commit();
    }

    public static String getTimeToLockApp(){
        return context.getSharedPreferences(Consts.SHARED_PREFERENCES, MODE_PRIVATE).getString("time_to_lock_app", null);
    }

    /**
     * Stores the current time as epoch milliseconds for getTimeOfExitApp. The write is skipped if
     * init has not yet set the context.
     */
    public static void saveDateNowOfExitApp(){
        Date date = new Date(System.currentTimeMillis());

        Utils.logE(TAG,"Fecha saved: "+date.toString());
        long timeInMilliSeconds = date.getTime();

        if(context!=null){
            try{
                SharedPreferences.Editor editor = context.getSharedPreferences(Consts.SHARED_PREFERENCES, MODE_PRIVATE).edit();
                editor.putLong("date_of_exit", timeInMilliSeconds);
                editor.commit();
            }catch (NullPointerException e){
                Utils.logE(TAG,"Error en shared: "+e);
            }
        }
    }

    /**
     * MyLifecycleHandler sets this to true when the last started activity stops, and to false when
     * an activity starts again.
     */
    public static void saveAppKilled(Context context, boolean isKilled){
        Utils.logE(TAG,"Save Is Killed: "+isKilled);
        SharedPreferences.Editor editor = context.getSharedPreferences(Consts.SHARED_PREFERENCES, MODE_PRIVATE).edit();
        editor.putBoolean("app_killed", isKilled);
        editor.commit();
    }

    /**
     * Returns true when the caller may handle back as usual. While a lock view is up, it sends the
     * user to the home screen and returns false instead, so back cannot dismiss the lock.
     */
    public boolean onBackOrHomePressed(Activity activity){
        if(!canOnBackPressed()){
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // The activity starts the home screen in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return false;

        }else{
            return true;
        }
    }

    public static boolean isAppKilled(Context context){
        return context.getSharedPreferences(Consts.SHARED_PREFERENCES, MODE_PRIVATE).getBoolean("app_killed", false);
    }

    public Date getTimeOfExitApp(){
        SharedPreferences settings = context.getSharedPreferences(Consts.SHARED_PREFERENCES, MODE_PRIVATE);
        // The -1 default marks "never saved". Any stored value of 0 or less also returns null; any
        // other value becomes a Date at that millisecond.
        Long date = Long.valueOf(settings.getLong("date_of_exit", -1));

        if(date<=0){
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(settings.getLong("date_of_exit", 0));

        return calendar.getTime();
    }

    public static LockApp getLockApp(){
        return lockApp;
    }

    /**
     * Builds a new instance on the given host and starts CREATE. Its instance listeners, such as
     * onPasswordConfiguredListener, must be set on the returned object, because those set on the
     * shared instance are not copied.
     */
    public LockApp changePass(ViewGroup contentView){
        LockApp lockApp = new LockApp(context, contentView, idColorBackground);
        lockApp.createOrChangeNewPass();

        return lockApp;
    }
    //Creating or Change Password-------------------------------------------------------------------
    public void createOrChangeNewPass(){
        // Shows the view for typing a new PIN twice; back stays blocked until exitToTheLocker
        // runs.
        mode = ModeLocker.CREATE;
        isActivateLocker = true;
        showView();
    }

    //Password enter--------------------------------------------------------------------------------
    public void requiredPassword(){
        // Shows the view that checks the typed PIN against the stored one.
        mode = ModeLocker.COMPARE;
        isActivateLocker = true;
        showView();
    }

    /**
     * A null activity starts nothing.
     */
    public void configurateActuallyPassword(Activity activity){
        if(activity!=null){
            activity.startActivity(new Intent(context, ConfiguratePasswordActivity.class));
        }
    }

    public boolean canOnBackPressed(){
        return !isActivateLocker;
    }

    /**
     * A null argument is ignored, so a listener cannot be cleared this way; each call replaces the
     * previous listener.
     */
    public void setOnPasswordEnteredListener (OnPasswordEnteredListener listener){
        if(listener!=null){
            onPasswordEnteredListener = listener;
        }
    }

    public void setOnPasswordConfiguredListener (OnPasswordConfiguredListener listener){
        if(listener!=null){
            onPasswordConfiguredListener = listener;
        }
    }

    /**
     * This setter and the next two write static fields, so the listener is shared by every
     * instance.
     */
    public void setOnDisabledLockAppListener(OnDisabledLockAppListener listener){
        if(listener!=null){
            onDisabledLockAppListener = listener;
        }
    }

    public void setOnActivityConfiguredClosedListener(OnActivityConfiguredClosedListener listener){
        if(listener!=null){
            onActivityConfiguredClosedListener = listener;
        }
    }

    public void setOnAppReopenedListener(OnAppReopenedListener listener){
        if(listener!=null){
            onAppReopenedListener = listener;
        }
    }

    public static void notifyToDisableLockAppListener(){
        if(onDisabledLockAppListener!=null){
            onDisabledLockAppListener.onLockAppDisabled();
        }
    }

    public static void notifyToActivityConfigurateClosed(){
        if(onActivityConfiguredClosedListener!=null){
            onActivityConfiguredClosedListener.onActivityClosed();
        }
    }

    /**
     * Called by MyLifecycleHandler when an activity other than SplashScreenActivity starts after
     * app_killed was set.
     */
    public static void notifyToAppReopened(Activity activity){
        if(onAppReopenedListener!=null){
            onAppReopenedListener.onAppReopened(activity);
            Utils.logE(TAG,"Listener distinto de null");
        }else{
            Utils.logE(TAG,"Listener igual de null");
        }
    }

    //Other methods---------------------------------------------------------------------------------
    private void showView(){
        // Removes the view from an earlier showView of this instance so that it is not added
        // twice.
        if (mViewState != ViewState.HIDDEN) {
            contentView.removeView(mRootView);
        }
        // The order matters. beforeInflate builds the layout params and reloads the stored PIN,
        // the root view is added to the host, and then afterInflate fills in the dots and keypad,
        // which need the inflated views and the mode.
        beforeInflate();

        mRootView = inflateRootView();
        contentView.addView(mRootView, mLayoutParams);

        afterInflate();
        mViewState = ViewState.SHOWING;
    }

    private boolean beforeInflate() {
        options = new LockPreferences(context);

        // MATCH_PARENT in both directions makes the lock view cover the whole host.
        mLayoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,            // Width: Full screen
                ViewGroup.LayoutParams.MATCH_PARENT,            // Height: Full screen
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL         |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN              |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM        |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);                       // Format: Translucent

        return true;
    }

    private View inflateRootView(){
        // Inflated without a parent; showView adds it to the host with mLayoutParams.
        View view = LayoutInflater.from(context).inflate(R.layout.lock_view, null);

        mContainer = (RelativeLayout) view.findViewById(R.id.lock_root_view);
        contentHead = (RelativeLayout)view.findViewById(R.id.contentHead);

        // Handle the back button.
        view.setOnKeyListener(this);
        // The root view must be focusable to receive key events, so onKey can swallow back.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        // Setup the title.
        mViewTitle = (RobotoTextView) view.findViewById(R.id.titleLock);
        mLockView = (ViewGroup) view.findViewById(R.id.lock_lockview);

        contentDots = (ViewGroup)view.findViewById(R.id.contentDots);

        // A new listener is made for each inflation and attached to the keypad in
        // showPasswordView.
        mPasswordListener = new MyOnNumberListener();

        return view;
    }

    /**
     * In CREATE, setupFirst resets the step state, so each showView starts from the first entry.
     */
    private void afterInflate(){
        setBackground();
        showPasswordView();

        if (mode.equals(ModeLocker.COMPARE)) {
            mViewTitle.setText(context.getString(R.string.password_head));
        } else if (mode.equals(ModeLocker.CREATE)){
            // Begin by changing / setting up a password.
            setupFirst();
        }
    }

    /**
     * The dot list is an instance field, so clearing it drops dots from an earlier inflation.
     * Otherwise its indexes would point at detached views.
     */
    private boolean showPasswordView() {
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Create the lockview.
        mLockView.removeAllViews();
        contentDots.removeAllViews();

        arrayImageViewDots.clear();

        for(int i=0;i<MAX_PASSWORD_LENGTH;i++){
            View vi = inflater.inflate(R.layout.dot_password_view, null, false);
            ImageView imgDot = (ImageView)vi.findViewById(R.id.imageDot);

            // A dot layout without imageDot adds no entry, so the list can be shorter than
            // MAX_PASSWORD_LENGTH; updatePasswordTextView allows for that.
            if(imgDot!=null){
                arrayImageViewDots.add(imgDot);
            }

            contentDots.addView(vi);
        }




        // Add the password view.
        mLockPasswordView = (PasswordView) inflater.inflate(R.layout.view_lock_number, null);
        mLockView.addView(mLockPasswordView);

        // Listen to key events.
        mLockPasswordView.setListener(mPasswordListener);
        // The OK button appears only when comparing. In CREATE, each step moves on by itself at
        // the fourth digit.
        if (!mode.equals(ModeLocker.CREATE)) {
            mLockPasswordView.setOkButtonVisibility(View.VISIBLE);
        }
        mLockPasswordView.setTactileFeedbackEnabled(true);
        mLockPasswordView.setSwitchButtons(options.passwordSwitchButtons);
        mLockPasswordView.setVisibility(View.VISIBLE);

        return true;
    }

    /**
     * Returns to the first entry: clears the typed digits and dots, forgets the first PIN, and
     * sets CANCEL and CONTINUE so that the fourth digit calls setupSecond.
     */
    private void setupFirst() {
        mLockPasswordView.clearPassword();
        updatePassword();

        mViewTitle.setText(context.getString(R.string.password_change_head));
        mNewPassword = null;
        mLeftButtonAction = LeftButtonAction.CANCEL;
        mRightButtonAction = RightButtonAction.CONTINUE;
    }

    /**
     * Keeps the first entry and clears the field for the confirmation. Empty input shows a toast
     * and stays on the first step. Once the right action is CONFIRM, the fourth digit leads to
     * doConfirmPassword.
     */
    private void setupSecond() {
        mNewPassword = mLockPasswordView.getPassword();
        if (mNewPassword.length() == 0) {
            Toast.makeText(context, R.string.password_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        mLockPasswordView.setPassword("");
        updatePassword();

        mViewTitle.setText(R.string.password_change_confirm);
        mLeftButtonAction = LeftButtonAction.BACK;
        mRightButtonAction = RightButtonAction.CONFIRM;
    }

    //Options methods-------------------------------------------------------------------------------
    private void setBackground(){
        contentHead.setBackgroundColor(idColorBackground);
    }

    /**
     * Removes this instance's root view from the shared host and lifts the block on back.
     */
    public void exitToTheLocker(){
        isActivateLocker = false;
        contentView.removeView(mRootView);
    }

    /**
     * Clears only is_unlock; the stored PIN and is_required_pass stay as they are.
     */
    public void lockApp() {
        SharedPreferences.Editor editor = context.getSharedPreferences(Consts.SHARED_PREFERENCES, MODE_PRIVATE).edit();
        editor.putBoolean("is_unlock",false);
        editor.commit();
    }

    public void unlockApp(){
        SharedPreferences.Editor editor = context.getSharedPreferences(Consts.SHARED_PREFERENCES, MODE_PRIVATE).edit();
        editor.putBoolean("is_unlock",true);
        editor.commit();
    }

    /**
     * A confirmation that differs from the first entry goes back to setupFirst. For example, 1234
     * then 1243 shows a toast and restarts, while 1234 then 1234 saves the PIN, marks it required
     * and already unlocked, resets time_to_lock_app to "0", notifies the listener and closes the
     * view.
     */
    private void doConfirmPassword(){
        String confirm = mLockPasswordView.getPassword();
        if (!confirm.equals(mNewPassword)) {
            Toast.makeText(context, R.string.password_change_not_match, Toast.LENGTH_SHORT).show();
            setupFirst();
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(Consts.SHARED_PREFERENCES, MODE_PRIVATE).edit();
        editor.putString("passwd",confirm);
        editor.putBoolean("is_required_pass",true);
        editor.putBoolean("is_unlock",true);
        editor.putString("time_to_lock_app","0");
        editor.commit();


        Toast.makeText(context, R.string.password_change_saved,Toast.LENGTH_SHORT).show();

        if (onPasswordConfiguredListener != null) {
            onPasswordConfiguredListener.onPasswordConfigured();
        }

        exitToTheLocker();
    }

    /**
     * Compares with the PIN read in beforeInflate, and a null stored PIN never equals the typed
     * text. With showErrorOnMismatch set, the field and dots are cleared so that the user can try
     * again.
     */
    private void doComparePassword(final boolean showErrorOnMismatch) {
        final String currentPassword = mLockPasswordView.getPassword();
        if (currentPassword.equals(options.password)) {
            exitSuccessCompare();
        } else {
            if (showErrorOnMismatch) {
                mLockPasswordView.clearPassword();
                updatePassword();
                Toast.makeText(context, R.string.locker_invalid_password, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Cuts the text to MAX_PASSWORD_LENGTH before redrawing the dots; for example, 12345 becomes
     * 1234 and all four dots fill.
     */
    private void updatePassword() {
        final String password = mLockPasswordView.getPassword();

        if(password.length()>=MAX_PASSWORD_LENGTH){
            mLockPasswordView.setPassword(password.substring(0, MAX_PASSWORD_LENGTH));
        }

        updatePasswordTextView(mLockPasswordView.getPassword());
    }

    /**
     * Greys every dot, then turns one dot green per typed character. For example, "12" with four
     * dots gives dots 0 and 1 green and dots 2 and 3 grey. Characters beyond the dot count are not
     * drawn.
     */
    private void updatePasswordTextView(String password){
        clearDots();

        if(password!=null){
            for(int i=0;i<password.length();i++){
                if(i<arrayImageViewDots.size()){
                    ImageView dotImage = arrayImageViewDots.get(i);
                    if(dotImage!=null){
                        dotImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.bg_circle_green));
                    }
                }
            }
        }
    }

    private void clearDots(){
        for(ImageView dotImage : arrayImageViewDots){
            if(dotImage!=null){
                dotImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.bg_circle_grey));
            }
        }
    }

    /**
     * Sets is_unlock before closing the view. The listener is called only here, so it only ever
     * receives true.
     */
    private void exitSuccessCompare(){
        SharedPreferences.Editor editor = context.getSharedPreferences(Consts.SHARED_PREFERENCES, MODE_PRIVATE).edit();
        editor.putBoolean("is_unlock",true);
        editor.commit();

        exitToTheLocker();

        if(onPasswordEnteredListener!=null){
            onPasswordEnteredListener.onPasswordEntered(true);
        }
    }

    //Other singleton methods-----------------------------------------------------------------------
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Swallows back while the lock view has focus and passes every other key on.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    //Listener on LockApp---------------------------------------------------------------------------
    private class MyOnNumberListener implements PasswordView.OnNumberListener{

        /**
         * numberText is taken as the whole entered text. Text longer than four digits is cut and
         * written back to the keypad. At exactly four digits, CREATE goes to setupSecond or
         * doConfirmPassword depending on the right action, and COMPARE checks the PIN. For
         * example, typing 1,2,3,4 as the first entry reaches 1234 with CONTINUE, so setupSecond
         * runs.
         */
        @Override
        public void onNumberButton(String numberText) {
            String actualPassword = numberText;
            if(numberText.length()>MAX_PASSWORD_LENGTH){
                actualPassword = numberText.substring(0,MAX_PASSWORD_LENGTH);
                mLockPasswordView.setPassword(actualPassword);
            }

            updatePasswordTextView(actualPassword);

            if(actualPassword.length()==MAX_PASSWORD_LENGTH){
                if (mode.equals(ModeLocker.CREATE)) {
                    if (mRightButtonAction == RightButtonAction.CONTINUE) {
                        setupSecond();
                    } else {
                        doConfirmPassword();
                    }

                } else if (mode.equals(ModeLocker.COMPARE)) {
                    doComparePassword(true);
                }
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onButtonRightClicked() {
            // The text returned by clearLastCharacter becomes the new basis for the dots.
            updatePasswordTextView(mLockPasswordView.clearLastCharacter());
        }

        @Override
        public void onButtonRightClickedLong() {

        }

        /**
         * In CREATE, BACK returns to the first entry and CANCEL closes the view. In COMPARE only
         * the dots are greyed, and the keypad text is left as is.
         */
        @Override
        public void onButtonLeftClicked() {
            // Left button action changes depending on state.
            if (mode.equals(ModeLocker.CREATE)) {
                if (mLeftButtonAction == LeftButtonAction.BACK) {
                    setupFirst();
                } else{
                    exitToTheLocker();
                }

            }else if (mode.equals(ModeLocker.COMPARE)) {
                clearDots();
            }
        }

        @Override
        public void onButtonLeftClickedLong() {

        }
    }

    //ENUMS LOCK APP--------------------------------------------------------------------------------
    private enum LeftButtonAction {BACK, CANCEL}
    private enum RightButtonAction {CONFIRM, CONTINUE}
    private enum ViewState {
        SHOWING,
        SHOWN,
        HIDING,
        HIDDEN
    }
}
