/*
 * Runs the startup sequence and then leaves for the next screen. It first resets the Firebase
 * messaging topics and records an access stat, then chains asynchronous steps: status check, then
 * ad list download, then continueDownload, then nextActivity. For a logged-in user,
 * continueDownload fetches the messaging token, exchanges it for a user access token and refreshes
 * the user and their cars in Realm. Each step starts the next one only from its callback, so the
 * splash stays up until the chain ends; a null user or an empty access token skips straight to
 * nextActivity. nextActivity loads the current config, then opens either the notifications screen
 * or MainActivity. userLogged, realm and downloadManager are inherited from ParentActivity.
 */
package com.dalrirex.findmycar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalrirex.adswappsstudio.AdViewWapps;
import com.dalrirex.adswappsstudio.interfaces.OnAdsDownloadedListener;
import com.dalrirex.adswappsstudio.objects.ObjectAds;
import com.dalrirex.checkstatusapp.CheckStatusApp;
import com.dalrirex.checkstatusapp.OnStatusDownloadedListener;
import com.dalrirex.checkstatusapp.StatusApp;
import com.dalrirex.findmycar.ApiOAuth.ApiOauth;
import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.configApp.ConfigManager;
import com.dalrirex.findmycar.interfaces.OnDataUserUpdatedListener;
import com.dalrirex.findmycar.interfaces.OnMyCarsDownloadedListener;
import com.dalrirex.findmycar.interfaces.OnObjectsDownloadedListener;
import com.dalrirex.findmycar.notificationsmanager.MyNotificationsActivity;
import com.dalrirex.findmycar.objects.ObjectCars;
import com.dalrirex.findmycar.objects.ObjectUser;
import com.dalrirex.findmycar.stats.Stats;
import com.dalrirex.findmycar.stats.TypeStats;

import java.util.ArrayList;
import java.util.Locale;

public class SplashScreenActivity extends ParentActivity {
    private final String TAG = getClass().getSimpleName();
    /**
     * Duration of wait
     **/
    private static final long SPLASH_SCREEN_DELAY = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Hides the status bar and navigation bar while the splash is shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        //Obtener todos los idiomas que se pueden dar por Firebase
        ArrayList<String> languages = Utils.getLanguagesAvailablesInProject();
        //Desuscribirnos a todos los posibles idiomas, por si hubiera alguna nueva notificación
        unSubscribeToAllLanguagesTopic(languages);
        //Establecer el nuevo grupo al que nos vamos a suscribir
        String languageToSubscribe = Locale.getDefault().getLanguage();
        // Both Norwegian language codes are folded into "no" so they can match a "no" entry in the
        // project's language list.
        if (languageToSubscribe.equalsIgnoreCase("nb") || languageToSubscribe.equalsIgnoreCase("nn")) {
            languageToSubscribe = "no";
        }
        // A language not in the list falls back to the "en" topic, so the device is always
        // subscribed to one language topic as well as the global one.
        if (languages.contains(languageToSubscribe)) {
            subscribeToLanguageTopic(languageToSubscribe);
        } else {
            subscribeToLanguageTopic("en");
        }
        //Subscribe to global topic
        subscribeToGlobalTopic();
        //Añadir la estadística de entrada a la app
        Stats stats = new Stats();
        stats.addNewStat(TypeStats.NEW_ACCESS);
        // This value is used only when the package lookup below throws NameNotFoundException.
        int versionCode = 48;
        try {
            versionCode = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //Mirar en el controlador de estados lo que ocurre y donde se salta a otra activity, si toca
        CheckStatusApp checkStatusApp = new CheckStatusApp(this, this, getSupportFragmentManager(), "1", versionCode);
        checkStatusApp.setOnStatusDownloadedListener(new OnStatusDownloadedListener() {
            @Override
            public void onStatusDownloaded(StatusApp statusApp) {
                    //Continue the download
                    String urlAds = DownloadManager.URL_SERVER_ROOT + "banners/list/1?access_token=" + Consts.ACCESS_TOKEN_PUBLIC;
                    AdViewWapps adsView = new AdViewWapps(SplashScreenActivity.this);
                    adsView.setDebugMode(false);
                    adsView.downloadAdsDalriRex(urlAds);
                    // continueDownload runs once this callback fires, whatever the downloaded ad
                    // list contains.
                    adsView.setOnAdsDownloadedListener(new OnAdsDownloadedListener() {
                        @Override
                        public void onAdsDownloaded(final ArrayList<ObjectAds> arrayAds) {
                            continueDownload();
                        }
                    });
            }
        });
        checkStatusApp.getStatusApp();
    }

    private void continueDownload() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        //Si hay usuario recuperar los datos de nuevo
        if (userLogged != null) {
            Utils.logE(TAG, "Usuario no null");
            // The stored device id is the value sent if the token request fails. A one-element
            // array holds it because the anonymous listener can only capture effectively final
            // variables but needs to replace the value.
            String idDevice = prefs.getString("KDKLCASDFLNXSJDFSDYHFSDF", null);
            final String[] newIds = {idDevice};
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            //Comprobar si se ha obtenido el token correctamente
                            if (task.isSuccessful()) {
                                // A successful token replaces the stored id; on failure the stored
                                // value, which may be null, is sent.
                                newIds[0] = task.getResult();
                            }
                            //Identify the user to get the new accessToken
                            new ApiOauth().getAccessToken(userLogged, newIds[0],
                                    getInfoOfDevice(), getInfoOfApp(), new ApiOauth.OnAccessToken() {
                                        @Override
                                        public void onAccessTokenDownloaded(final String accessToken) {
                                            // A null or empty token skips the user and car refresh
                                            // and goes straight to nextActivity, leaving Realm as
                                            // it was.
                                            if (!Utils.isStringNullOrEmpty(accessToken)) {
                                                // The new token goes into the shared constant, and
                                                // the download manager is rebuilt before the user
                                                // request is made.
                                                Consts.ACCESS_TOKEN_USER = accessToken;
                                                reloadDownloadManager();
                                                downloadManager.getDataMeUser(userLogged, accessToken, new OnDataUserUpdatedListener() {
                                                    @Override
                                                    public void onUserUpdated(ObjectUser userUpdated, int statusCode) {
                                                        //Set the data that we get from the user
                                                        if (userUpdated != null) {
                                                            realm.beginTransaction();
                                                            realm.insertOrUpdate(userUpdated);
                                                            realm.commitTransaction();
                                                        }
                                                        //Download the data that is necessary first and the other data will comming from the new Activity
                                                        downloadManager.getMyCars(userUpdated, new OnMyCarsDownloadedListener() {
                                                            @Override
                                                            public void onMyCarsDownloaded(final ArrayList<ObjectCars> arrayCars, int statusCode) {
                                                                Utils.logE(TAG, "hay errores " + statusCode);
                                                                // A status code of -1 skips the car sync completely
                                                                // and keeps the stored cars as they were.
                                                                if (statusCode != -1) {
                                                                    //Get preference car selected widget
                                                                    ObjectCars carSelectedWidget = getCarById("0");
                                                                    // copyFromRealm gives detached copies, which stay
                                                                    // readable after the stored objects are deleted in
                                                                    // the next lines.
                                                                    ArrayList<ObjectCars> carsStored = new ArrayList<>(realm.copyFromRealm(realm.where(ObjectCars.class).findAll()));
                                                                    realm.beginTransaction();
                                                                    // The delete and the reinsert share one transaction
                                                                    // that is committed only after the new set is
                                                                    // written.
                                                                    realm.where(ObjectCars.class).findAll().deleteAllFromRealm();
                                                                    if (arrayCars != null && arrayCars.size() > 0) {
                                                                        //Mirar donde estan las imagenes que ya se han descargado de los coches guardados
                                                                        if (carsStored.size() > 0) {
                                                                            // Image paths saved locally are moved onto the new
                                                                            // cars whose id matches, compared ignoring case, so
                                                                            // images already downloaded are kept. For example, a
                                                                            // stored car "A1" with path p passes p to a new car
                                                                            // "a1".
                                                                            for (int i = 0; i < carsStored.size(); i++) {
                                                                                ObjectCars currentCar = carsStored.get(i);
                                                                                if (!Utils.isStringNullOrEmpty(currentCar.getImagePath())) {
                                                                                    //Buscar donde pertenece y colocarla
                                                                                    for (int j = 0; j < arrayCars.size(); j++) {
                                                                                        ObjectCars newCurrentCar = arrayCars.get(j);
                                                                                        if (currentCar.getIdCar().equalsIgnoreCase(newCurrentCar.getIdCar())) {
                                                                                            arrayCars.get(j).setImagePath(currentCar.getImagePath());
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                        realm.insertOrUpdate(arrayCars);
                                                                    } else {
                                                                        // When the server returns no cars, the
                                                                        // "car_selected" preference is cleared and only the
                                                                        // car read before the delete, if any, is put back.
                                                                        SharedPreferences.Editor editor = prefs.edit();
                                                                        editor.putString("car_selected", null);
                                                                        editor.apply();
                                                                        //Conservar el coche del widget
                                                                        if (carSelectedWidget != null) {
                                                                            realm.insertOrUpdate(carSelectedWidget);
                                                                        }
                                                                    }
                                                                    realm.commitTransaction();
                                                                }
                                                                //Launch the next activity
                                                                nextActivity();
                                                            }
                                                        });
                                                    }
                                                });
                                            } else {
                                                nextActivity();
                                            }
                                        }
                                    }
                            );
                        }
                    });
        } else {
            Utils.logE(TAG, "Usuario null");
            nextActivity();
        }
    }

    /**
     * Reached at the end of every path through the chain. The config request finishes first, and
     * the choice of screen ignores its result and status code.
     */
    private void nextActivity() {
        //Obtener la configuración actual antes de continuar
        ConfigManager configManager = new ConfigManager(this);
        configManager.getCurrentConfig(userLogged, new OnObjectsDownloadedListener() {
            @Override
            public void onObjectsDownloaded(Object object, int statusCode) {
                // A launch intent carrying the notifications action opens the notifications list
                // instead of the main screen; finish removes the splash from the back stack in
                // both branches.
                if (getIntent() != null && "com.dalrirex.findmycar.OPEN_NOTIFICATIONS_ACTIVITY".equalsIgnoreCase(getIntent().getAction())) {
                    Intent intent = new Intent(SplashScreenActivity.this, MyNotificationsActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    //Start the app launcher activity
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    // The extra is set so MainActivity can tell it was opened from the splash.
                    intent.putExtra("fromSplash", true);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
