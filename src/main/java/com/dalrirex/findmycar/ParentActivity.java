package com.dalrirex.findmycar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrirex.customfonts.FlatIconTextView;
import com.dalrirex.customfonts.FontAwesomeTextView;
import com.dalrirex.customfonts.MaterialIconsTextView;
import com.dalrirex.login.ParentClass;
import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.interfaces.OnButtonClick;
import com.dalrirex.findmycar.interfaces.OnButtonSnackBarClick;
import com.dalrirex.findmycar.loginManager.LoginActivity;
import com.dalrirex.findmycar.network.NetworkCallback;
import com.dalrirex.findmycar.objects.ObjectCars;
import com.dalrirex.findmycar.objects.ObjectUser;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.realm.Realm;

/**
 * Base of the app's screens: a toolbar over contentAllPages, the stored user, Realm and a
 * DownloadManager. Helpers such as Stats or ApiOauth extend it and are created with new, so no field
 * here needs a live activity.
 */
public class ParentActivity extends ParentClass {

    protected Realm realm = Realm.getDefaultInstance();
    protected ObjectUser userLogged;
    protected DownloadManager downloadManager;
    protected ViewGroup contentAllPages;

    private NetworkCallback networkCallback;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleServiceNetwork(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        contentAllPages = findViewById(R.id.contentAllPages);
        userLogged = getUserLogged();
        reloadDownloadManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver, new IntentFilter("service_network"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkCallback = new NetworkCallback(this);
            networkCallback.enable();
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
        if (networkCallback != null) {
            networkCallback.disable();
            networkCallback = null;
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Network changes ("service_network" broadcasts) while the screen is shown.
     */
    protected void handleServiceNetwork(Intent intent) {
    }

    /**
     * The DownloadManager reads the user's access token when it is built: build it again after the
     * token changes.
     */
    public void reloadDownloadManager() {
        MyApplication application = MyApplication.getInstance();
        downloadManager = new DownloadManager(this, application.getBackgroundTaskThread(), application.getUiTaskThread());
    }

    /**
     * An unmanaged copy of the logged-in user, or null.
     */
    public ObjectUser getUserLogged() {
        ObjectUser user = realm.where(ObjectUser.class).equalTo("userLogged", true).findFirst();
        return user == null ? null : realm.copyFromRealm(user);
    }

    /**
     * An unmanaged copy of the stored car with that id, or null.
     */
    public ObjectCars getCarById(String idCar) {
        ObjectCars car = realm.where(ObjectCars.class).equalTo("idCar", idCar).findFirst();
        return car == null ? null : realm.copyFromRealm(car);
    }

    /**
     * Forgets the user and their cars on this device and goes back to the home screen.
     */
    public void closeSession() {
        realm.beginTransaction();
        realm.where(ObjectUser.class).findAll().deleteAllFromRealm();
        realm.where(ObjectCars.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        Consts.ACCESS_TOKEN_USER = null;
        SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("car_selected", null);
        editor.apply();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    //------------------------------ Topics ------------------------------

    public void subscribeToLanguageTopic(String language) {
        FirebaseMessaging.getInstance().subscribeToTopic(language);
    }

    public void unSubscribeToAllLanguagesTopic(ArrayList<String> languages) {
        for (String language : languages) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(language);
        }
    }

    public void subscribeToGlobalTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic("global");
    }

    //------------------------------ Device and app ------------------------------

    public String getInfoOfDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }

    public Map<String, String> getInfoOfApp() {
        Map<String, String> info = new HashMap<>();
        info.put("VersionNumber", "" + BuildConfig.VERSION_CODE);
        info.put("VersionName", BuildConfig.VERSION_NAME);
        return info;
    }

    //------------------------------ Helpers ------------------------------

    /**
     * Also treats the text "null" (a JSON null read as a string) as empty.
     */
    @Override
    public boolean isStringNullOrEmpty(String value) {
        return Utils.isStringNullOrEmpty(value);
    }

    public int randomInt(int min, int max) {
        return Utils.randomInt(min, max);
    }

    //------------------------------ Messages ------------------------------

    public void setTextError(String text) {
        setTextError(contentAllPages, text);
    }

    public void setTextSuccess(String text) {
        setTextSuccess(contentAllPages, text, -1);
    }

    /**
     * @param colorBackground a colour resource, or -1 for the default green
     */
    public void setTextSuccess(ViewGroup contentLayout, String text, int colorBackground) {
        Snackbar snackbar = Snackbar.make(contentLayout, text, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this,
                colorBackground != -1 ? colorBackground : R.color.material_green_500));
        snackbar.show();
    }

    /**
     * A red snackbar that stays until its button is pressed or it is dismissed.
     */
    public Snackbar setTextErrorWithButton(ViewGroup contentLayout, String text, String textButton,
                                           final OnButtonSnackBarClick listener) {
        Snackbar snackbar = Snackbar.make(contentLayout, text, Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.material_red_700));
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white));
        snackbar.setAction(textButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onButtonClick();
            }
        });
        snackbar.show();
        return snackbar;
    }

    //------------------------------ Empty states ------------------------------

    /**
     * Adds over the content a view with a Material icon, a text and, when textButton is given, a button.
     * With a button it covers the content; without one it is see-through, so the screen's add button and
     * banner stay in sight.
     */
    public View addViewNoData(ViewGroup contentLayout, String text, String icon, String textButton,
                              OnButtonClick listener) {
        return addViewNoData(contentLayout, new MaterialIconsTextView(this), text, icon, textButton, listener);
    }

    /**
     * addViewNoData with a Font Awesome icon.
     */
    public View addViewNoDataAwesome(ViewGroup contentLayout, String text, String icon, String textButton,
                                     OnButtonClick listener) {
        return addViewNoData(contentLayout, new FontAwesomeTextView(this), text, icon, textButton, listener);
    }

    /**
     * The screen needs a user: offers the login (a Flaticon icon), which comes back to the screen
     * afterwards.
     */
    public void showViewNotRegistered(String text, String icon, ViewGroup contentLayout, final Activity from) {
        addViewNoData(contentLayout, new FlatIconTextView(this), text, icon, getString(R.string.init_session),
                new OnButtonClick() {
                    @Override
                    public void onButtonClick() {
                        LoginActivity.beforeActivity = from.getClass();
                        startActivity(new Intent(from, LoginActivity.class));
                        finish();
                    }
                });
    }

    private View addViewNoData(ViewGroup contentLayout, TextView iconView, String text, String icon,
                               String textButton, final OnButtonClick listener) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_no_data, contentLayout, false);
        iconView.setText(icon);
        iconView.setTextSize(48);
        iconView.setTextColor(ContextCompat.getColor(this, R.color.material_grey_500));
        view.addView(iconView, 0);
        ((TextView) view.findViewById(R.id.textNoData)).setText(text);
        Button button = view.findViewById(R.id.buttonNoData);
        if (textButton != null) {
            button.setText(textButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onButtonClick();
                }
            });
        } else {
            button.setVisibility(View.GONE);
            view.setBackground(null);
        }
        contentLayout.addView(view);
        return view;
    }

    //------------------------------ Loading ------------------------------

    public void disableClicks(boolean showLoadingPanel, boolean showTextLoading) {
        disableClicks(contentAllPages, null, showLoadingPanel, showTextLoading);
    }

    /**
     * ParentClass.disableClicks, with textLoading shown only when showTextLoading is set.
     */
    public void disableClicks(ViewGroup contentLayout, String textLoading, boolean showLoadingPanel,
                              boolean showTextLoading) {
        disableClicks(contentLayout, textLoading, showLoadingPanel);
        if (showLoadingPanel) {
            contentLayout.findViewById(R.id.textLoading).setVisibility(showTextLoading ? View.VISIBLE : View.GONE);
        }
    }

    public void enabledClicks(boolean hideLoadingPanel) {
        enabledClicks(contentAllPages, hideLoadingPanel);
    }
}
