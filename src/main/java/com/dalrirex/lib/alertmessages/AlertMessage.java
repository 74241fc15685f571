package com.dalrirex.lib.alertmessages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.dalrirex.lib.alertmessages.objects.ObjectAlertMessage;
import com.dalrirex.lib.alertmessages.realm.modules.AlertMessageModule;
import com.dalrirex.lib.alertmessages.utils.Consts;
import com.dalrirex.lib.alertmessages.utils.PreferenceMessagesManager;
import com.dalrirex.lib.alertmessages.utils.Utils;
import com.dalrirex.libs.backgroundtasks.BackgroundTaskThread;
import com.dalrirex.libs.backgroundtasks.UITaskThread;
import com.dalrirex.showdialog.OnDialogButtonOkListener;
import com.dalrirex.showdialog.ShowDialog;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Class that manage the downloading and showing the alerts message setting by the Admin to the users of the application.
 *
 * Ex. Notify to the user that the app will have updates.
 *
 * You have to call {@link #init(Context)} in your application class before creating an instance.
 *
 *
 */
public class AlertMessage {

    private final String TAG = getClass().getSimpleName();
    
    private Context context;

    //Task to backgorund thread
    static volatile Context applicationContext;
    /**
     * Static and shared by every instance. Created once in init.
     */
    private static BackgroundTaskThread backgroundTaskThreadAlert;
    private static UITaskThread uiTaskThreadAlert;

    //Alert message objects
    private String urlServerRoot;
    private String accessToken;
    private String langCode;
    private AlertMessageManager manager;

    private PreferenceMessagesManager preferenceManager;
    DateTimeFormatter dateFormat;

    /**
     * Realm configuration for ObjectAlertMessage class.
     */
    private final RealmConfiguration realmAlertMessageConfig;

    /**
     * Realm instance for ObjectAlertMessage
     */
    private Realm realmAlertMessage;

    /**
     * Constructor for AlertMessage class
     *
     * @param urlServerRoot         {@link String} with the URL root from your server.
     * @param accessToken           {@link String} with your access token to the server.
     * @param langCode              {@link String} with the lang code to identify your app lang.
     * @param nameApp               {@link String} to identify your app name.
     * @param context               {@link Context} context instance.
     */
    public AlertMessage(Context context, String urlServerRoot, String accessToken, String langCode, String nameApp) {
        // init must have run first; otherwise construction fails here.
        if (applicationContext == null || backgroundTaskThreadAlert == null || uiTaskThreadAlert == null) {
            throw new IllegalArgumentException("Error! First call to init method from MyApplication");
        }

        this.context = context;

        //Save inputs parameters
        this.urlServerRoot = urlServerRoot;
        this.accessToken = accessToken;
        this.langCode = langCode;

        //Start alert messages manager
        this.manager = new AlertMessageManager(context,
                backgroundTaskThreadAlert,
                uiTaskThreadAlert,
                urlServerRoot,
                accessToken,
                langCode);

        //Manager to the last alert messages shown.
        preferenceManager = new PreferenceMessagesManager(context);


        // This same formatter both writes and parses the stored "last opened" date. Changing the
        // pattern makes dates already saved unreadable.
        dateFormat = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");

        //ALERT MESSAGES REALM
        this.realmAlertMessageConfig = new RealmConfiguration.Builder()
                .name(nameApp + ".alertmessage.realm")
                .modules(new AlertMessageModule())
                .build();
        //Realm creation
        realmAlertMessage = Realm.getInstance(realmAlertMessageConfig);
    }

    /**
     * Only the first call with a non-null context has any effect. Later calls are ignored even
     * with another context, and a null context throws only when nothing was set yet.
     */
    public static synchronized void init(Context context) {
        if (applicationContext == null) {
            if (context == null) {
                throw new IllegalArgumentException("Non-null context required.");
            }

            // Keeps the application context when available, so no activity is held statically.
            applicationContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;

            //Creat all thread handlers if they aren't created
            backgroundTaskThreadAlert = new BackgroundTaskThread();
            uiTaskThreadAlert = new UITaskThread();
        }
    }


    /**
     * Util method to check if the String is null or Empty
     * @param param String to check
     * @return
     *      @true The String is null
     *      @false The String is not null
     */
    private boolean isStringNullOrEmpty(String param) {
        // Treats null, blank, "null" and "false" as empty.
        if (param == null || "".equals(param.trim()) || " ".equals(param.trim()) || "null".equals(param.trim()) || param.equals(false) || param.equals("false")) {
            return true;
        }
        return false;
    }

    /**
     * Sets a static flag, so it affects every instance.
     */
    public void setupDebugMode(boolean mode) {
        Consts.SHOW_LOGS = mode;
    }

    /**
     * Show an  {@link Snackbar} into the application layout with the stored {@link com.dalrirex.lib.alertmessages.objects.ObjectAlertMessage}
     *
     * The next time you call to this method won't show anything if the message was opened within the last 2 hours.
     *
     * @param viewGroup         {@link ViewGroup} The last view/layout from the main activity. Ex.(Content page from your template = R.id.main)
     * @param activity          {@link Context} root activity.
     * @param textButtonOk      {@link String} the text for the {@link ShowDialog} (The text shown if the {@link Snackbar} was open and the button click).
     * @param supportFragmentManager            {@link FragmentManager} Fragment manager to open the {@link ShowDialog}
     * @param colorDialog       {@link Integer} with the R from your color.dialog.
     */
    public void showAlertMessageIfExists(ViewGroup viewGroup, final Context activity, final String textButtonOk, final FragmentManager supportFragmentManager, final int colorDialog) {
        // Opened again for this call (Realm counts the opens of a thread), so the close on each
        // return below leaves the instance's realm open for later calls.
        realmAlertMessage = Realm.getInstance(realmAlertMessageConfig);
        // Only the first stored message is ever shown.
        if (realmAlertMessage.where(ObjectAlertMessage.class).findFirst() == null) {
            realmAlertMessage.close();
            return;
        }

        // A detached copy, so its fields stay readable in the click listener after this call's
        // open of the realm is closed below.
        final ObjectAlertMessage finalMessageToShow = realmAlertMessage.copyFromRealm(realmAlertMessage.where(ObjectAlertMessage.class).findFirst());

        //Check if the message was opened within the last 2 hours
        String dateInString = preferenceManager.getConfigByKeyString(finalMessageToShow.getId());
        if (!isStringNullOrEmpty(dateInString)) {
            DateTime dateToCompare = dateFormat.parseDateTime(dateInString);
            Period period = new Period(dateToCompare, new DateTime());
            int hours = Hours.hoursBetween(dateToCompare, new DateTime()).getHours();

            Utils.logE(TAG, "Horas a camporar: " + dateToCompare + " Ahora: " + new DateTime());
            Utils.logE(TAG,"Horas pasadas: "+hours);

            //The message was shown less than 2hrs ago
            if (hours < 2) {
                realmAlertMessage.close();
                return;
            }
        }

        //Create snackbar
        final Snackbar snackbar = Snackbar.make(viewGroup, finalMessageToShow.getShorDescription(), Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.white));
        snackbar.setAction(textButtonOk, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.logE(TAG, "Hora a almacenar: " + dateFormat.print(new DateTime()));
                //Save the last date when the message was showed
                preferenceManager.addConfig(finalMessageToShow.getId(), dateFormat.print(new DateTime()));
                //Open the ShowDialog to read the full message
                ShowDialog showDialogFullMessage = new ShowDialog(activity, supportFragmentManager, finalMessageToShow.getTitle(), finalMessageToShow.getLongDescription(), colorDialog);
                showDialogFullMessage.setTextOk(textButtonOk);
                showDialogFullMessage.setCancelable(false);
                showDialogFullMessage.setHideCancel(true);
                showDialogFullMessage.setOnDialogButtonOkClickListener(new OnDialogButtonOkListener() {
                    @Override
                    public void onDialogOkListener() {

                    }
                });
                showDialogFullMessage.showDialog();
            }
        });

        //Personalize snackbar
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(context, R.color.material_orange_900));
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextSize(13);

        //Show Snackbar
        snackbar.show();

        //Close this call's open of the realm
        realmAlertMessage.close();
    }

    /**
     * Download the available {@link com.dalrirex.lib.alertmessages.objects.ObjectAlertMessage} and save them into realm.
     * <p/>
     * The last {@link com.dalrirex.lib.alertmessages.objects.ObjectAlertMessage} downloaded will be saved. Them older one will be removed!
     */
    public void downloadAndSaveAlertMessages(final OnDownloadedAndSaveAlertMessagesListener listener) {
        //Remove the older messages
        realmAlertMessage.beginTransaction();
        realmAlertMessage.where(ObjectAlertMessage.class).findAll().deleteAllFromRealm();
        realmAlertMessage.commitTransaction();

        if (isStringNullOrEmpty(urlServerRoot) || isStringNullOrEmpty(accessToken) || isStringNullOrEmpty(langCode)) {
            throw new RuntimeException("URL server, accesstoken and langCode can't be null");
        }

        manager.getAlertMessages(new AlertMessageManager.OnAlertMessageDownloadedListener() {
            @Override
            public void onAlertMessageDownloaded(ObjectAlertMessage message) {
                // A null message saves nothing, but the listener is still notified.
                if (message != null) {
                    //Save the downloaded message
                    realmAlertMessage.beginTransaction();
                    //Copy to realm
                    realmAlertMessage.insertOrUpdate(message);
                    realmAlertMessage.commitTransaction();
                }

                if (listener != null) {
                    listener.onDownloadedAndSavedAlertMensagges();
                }
            }
        });
    }


    /**
     * Callback when the AlertMessage was downloaded.
     * <p/>
     * The downloaded {@link com.dalrirex.lib.alertmessages.objects.ObjectAlertMessage} has already been saved when this is called.
     */
    public interface OnDownloadedAndSaveAlertMessagesListener {

        /**
         * Called when the alert messages was downloaded and saved into the realm
         */
        void onDownloadedAndSavedAlertMensagges();
    }
}
