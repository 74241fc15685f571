/*
 * Records where the car was left when its paired Bluetooth device disconnects. Each start reads
 * the device name, MAC and broadcast action from the intent. loadCarByMac then checks the stored
 * bluetooth permission and a logged-in user, finds the BluetoothConfig for that MAC and its Car,
 * and starts the location flow. Only the ACL_DISCONNECTED action leads to a location request. The
 * callback takes the newest fix, sends it through TokenSender, and on a non-empty reply stores the
 * position and JSON on the car, uploads it for a logged-in user and shows a notification. The
 * fields bluetoothConfig, car and command carry state from the start into that callback, and the
 * finishing paths call stopService.
 */
package com.dalrirex.findmycar.bluetooth;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.dalrirex.findmycar.MainActivity;
import com.dalrirex.findmycar.MyApplication;
import com.dalrirex.findmycar.R;

import ee.BluetoothConfig;

import io.realm.Realm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import callbacks.OnResponseListener;

import notifications.NotificationHelper;

import ne.Car;
import ne.Permission;
import ne.User;

import org.json.JSONException;
import org.json.JSONObject;

import yd.TokenSender;

import utils.AppLog;
import utils.CarJsonParser;

import cf.AppRepository;
import cf.AppSettings;

public class LocationService extends Service {
    /**
     * Log prefix built from the runtime simple class name plus " Bluetooth:", shared by every log
     * call here.
     */
    private final String logTag = this.getClass().getSimpleName() + " Bluetooth:";

    /**
     * hasPermission hashes this name with MD5 before querying, so stored Permission rows are
     * matched by its hex digest, not by the plain word.
     */
    private final String permissionName = "bluetooth";
    /**
     * Set by loadCarByMac and read by the location callback, which writes to the database only
     * when both this and car are non-null. Both are fields, so a value from an earlier start stays
     * until a later start reassigns it.
     */
    private BluetoothConfig bluetoothConfig;
    private Intent lastIntent;
    /**
     * Used only for the foreground notification; alerts from showNotification get random ids
     * instead.
     */
    private final int notificationId = 1;

    private Car car;

    /**
     * Broadcast action taken from the start intent. startLocationUpdates calls equals on it, so
     * onStartCommand must set it before that method runs.
     */
    private String command = null;

    protected AppRepository appRepository;
    protected AppSettings appSettings;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;


    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appRepository = ((MyApplication)(this).getApplication()).getAppRepository();
        appSettings = ((MyApplication)(this).getApplication()).getAppSettings();

        // The channel and the foreground notification are created only on API 26 and later; on
        // older versions the service runs without calling startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "findmycar_channel_03";
            String description = "Bluetooth";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, description, importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            // Crear la notificación inicial que será usada para iniciar el servicio en primer plano
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .l("")
                    .k("")
                    .c();
            startForeground(notificationId, notification);
        }

        // Inicializamos el fused location client
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        // Inicializamos el locationCallback
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // The loop logs every location in the batch and keeps only the last one. With an
                // empty batch, location stays null and the service stops at the else branch below.
                Location location = null;
                for (Location location1 : locationResult.getLocations()) {
                    location = location1;
                    AppLog.log(logTag, "Ubicación obtenida: " + location.toString());
                }
                if(location != null){
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                    // The same "lat,lng" string, for example 40.4168,-3.7038, is passed as both of
                    // the first two arguments of requestLocationData.
                    String locationString = latLng.latitude + "," + latLng.longitude;
                    // One TokenSender per result, reused below for sendCarLocation after the save.
                    TokenSender tokenSender = new TokenSender(LocationService.this, appRepository, appSettings);

                    tokenSender.requestLocationData(locationString, locationString, false, new OnResponseListener() {
                        @Override
                        public void onResponse(String json, boolean is_error, int statusResponse) {
                            AppLog.log(logTag, "Status recibido: " + statusResponse);

                            // An empty reply stores nothing. Only status -9999 raises a
                            // notification, and the flow still reaches stopService at the end of
                            // onResponse.
                            if (AppLog.isEmpty(json)){
                                AppLog.log(logTag, "EL json descargado es Null");
                                // -9999: sin conexión
                                if(statusResponse == -9999) {
                                    showNotification(getString(R.string.autodetection_bluetooth), getString(R.string.check_internet_location_bluetooth));
                                }
                            } else if (bluetoothConfig != null && car != null) { // Si tenemos la configuración del coche
                                Realm realm = null;
                                try {
                                    realm = Realm.getDefaultInstance();
                                    if(car.getLocation() !=  null) {
                                        AppLog.log(logTag, "Había una ubicación previa almacenada: " + car.getLocation().latitude + ", " + car.getLocation().longitude);
                                    } else {
                                        AppLog.log(logTag, "No había ninguna ubicación previa almacenada");
                                    }

                                    // Location and JSON are both set after beginTransaction, so
                                    // the two changes fall inside the same transaction.
                                    realm.beginTransaction();
                                    car.setLocation(latLng); // Guardamos la nueva ubicación
                                    car.setLastJson(json); // Guardamos el json más reciente
                                    realm.V0(car); //Actualizamos el último coche cargado
                                    realm.q();
                                    AppLog.log(logTag, "JSON Guardado "+ car.getServerId());

                                    User user = findUser(realm);
                                    // The upload needs a user with a usable token and a car whose
                                    // server id is not "0". When the upload is skipped, the
                                    // position is still saved and the notification below is still
                                    // shown.
                                    if (user != null && !car.getServerId().equals("0")){
                                        tokenSender.sendCarLocation(user.getToken(), car, null);
                                    }
                                    showNotification(getString(R.string.location_saved), getString(R.string.desc_location_saved));
                                } catch (Exception e){
                                    // On any exception during the save, the service stops at once,
                                    // and the return skips the stopService call at the end of
                                    // onResponse.
                                    if (realm != null){
                                        realm.close();
                                    }
                                    AppLog.log(logTag, "Algo ha ido mal en Realm. " + e.getMessage());
                                    stopService();
                                    return;
                                }finally {
                                    if (realm != null){
                                        realm.close();
                                    }
                                }
                            } else {
                                AppLog.log(logTag, "ConfigBluetooth no");
                            }
                            // Reached after an empty reply, after a missing config or car, or
                            // after a successful save.
                            stopService();
                        }
                    });
                } else {
                    stopService();
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.lastIntent = intent;
        // The three extras are read straight from the intent. The action extra becomes command,
        // which startLocationUpdates later compares with the two ACL actions.
        String deviceName = intent.getStringExtra("bluetooth_name");
        String deviceMac = intent.getStringExtra("bluetooth_mac_address");
        String actionCommand = intent.getStringExtra("bluetooth_command");
        AppLog.log(logTag, "DeviceName "+deviceName);
        AppLog.log(logTag, "deviceMac "+deviceMac);
        AppLog.log(logTag, "actionCommand "+actionCommand);

        command = actionCommand;
        // Cargar en BBDD la configuración del vehículo en función de la MAC
        loadCarByMac(deviceMac);

        // Not sticky: each start handles the one event its intent carries, so a restart after the
        // process is killed, with a null intent, would have nothing to do.
        return START_NOT_STICKY;
    }

    /**
     * Checks run in order: permission, logged-in user, a config for the MAC, then its car. Each
     * failed check logs and stops the service, so no location is requested.
     */
    private void loadCarByMac(String macToLoad){
        Realm realm = null;

        try{
            realm = Realm.getDefaultInstance();

            if (!hasPermission(realm, permissionName)){
                stopService();
                return;
            }

            User user = findUser(realm);

            if(user == null){
                AppLog.log(logTag, "No hay ningún usuario logueado");
                stopService();
                return;
            }

            // Buscamos la configuración que tenga la MAC
            BluetoothConfig tmpConfig = realm.where(BluetoothConfig.class).f("macAddressBluetooth", macToLoad).i();

            // No stored BluetoothConfig matched the MAC, so this device is not linked to any car.
            if(tmpConfig == null){
                AppLog.log(logTag, "No hay ninguna MAC asociada a una configuración");
                stopService();
                return;
            }

            // Kept in the field so the location callback can test it after this method has
            // returned.
            bluetoothConfig = realm.C0(tmpConfig);

            AppLog.log(logTag, "ID Car: " + bluetoothConfig.getIdCar());
            // The car is looked up through the config's idCar, not through the MAC.
            Car tempCar = realm.where(Car.class).f("idCar", bluetoothConfig.getIdCar()).i();

            if (tempCar != null) {
                // Si lo hemos encontrado lo guardamos temporalmente
                car = realm.C0(tempCar);

                // With no stored location, the car falls back to its last saved JSON. A parse
                // error is only printed, and the car then keeps no location.
                if (car != null && car.getLocation() == null) {
                    if (!AppLog.isEmpty(car.getLastJson())) {
                        // Realizamos un parsing del último JSON guardado.
                        try {
                            JSONObject jsonObject = new JSONObject(car.getLastJson());
                            updateCarFromJson(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // After this log the settings check runs and startLocationUpdates is also called
                // directly. The check's success listener calls startLocationUpdates a second time.
                AppLog.log(logTag, "Ubiación coche " + car.getName() + " -> "+ car.getLocation());

                // Chequeo de ubicación encendida
                requestLocationSettings();

                // Obtención de ubicación
                startLocationUpdates();

            }
            else{
                AppLog.log(logTag, "No hemos encontrado ningún vehículo asociado a la MAC");
                stopService();
            }
        }catch (Exception e){
            if (realm != null){
                realm.close();
            }

            AppLog.log(logTag, "Algo ha ido mal en Realm. " + e.getMessage());
            stopService();
        }finally {
            if (realm != null){
                realm.close();
            }
        }
    }

    /**
     * Requires car to be non-null. Address, city, date and location are all replaced with what
     * CarJsonParser reads from the object.
     */
    private void updateCarFromJson(JSONObject jsonObject) {
        CarJsonParser carParser = new CarJsonParser();
        car.setAddress(carParser.parseAddress(jsonObject));
        car.setCity(carParser.parseCity(jsonObject));
        car.setDate(carParser.parseDate(jsonObject));
        car.setLocation(carParser.parseLocation(jsonObject));
    }

    /**
     * Built lazily by whichever of requestLocationSettings or startLocationUpdates needs it first.
     * Besides high accuracy, it gets the values 1*60*1000 = 60000 and 30*1000 = 30000.
     */
    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.u(1 * 60 * 1000);
        locationRequest.t(30 * 1000);
    }

    /**
     * Checks the device location settings against locationRequest. On success it starts updates.
     * On a ResolvableApiException it notifies the user to enable location and stops. Any other
     * failure is only logged, and the service keeps running.
     */
    private void requestLocationSettings() {
        if (locationRequest == null)
            createLocationRequest();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.c(true);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // GPS Habilitado
                AppLog.log(logTag, "GPS habilitado");
                startLocationUpdates();
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                AppLog.log(logTag, " Task on Failure");
                if (e instanceof ResolvableApiException) {
                    showNotification(getString(R.string.autodetection_bluetooth), getString(R.string.enable_location_bluetooth_service));
                    stopService();
                }
            }
        });
    }

    /**
     * Returns the digest as lowercase hex, two characters per byte, so an MD5 result is always 32
     * characters long.
     */
    private String hashString(String input, String HASH_ALGORITHM) {
        try {
            MessageDigest md = MessageDigest.getInstance(HASH_ALGORITHM);
            // getBytes uses the platform default charset. For an ASCII name such as "bluetooth",
            // the bytes are the same under any common charset.
            byte[] messageDigest = md.digest(input.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Se añade 0x100 para conservar el cero inicial de cada byte
                String h = Integer.toHexString((0xFF & aMessageDigest) | 0x100);
                // For example, byte 0x0A gives 0x10A, "10a", and substring(1,3) keeps "0a". Byte
                // -1 masks to 0xFF, gives "1ff", and keeps "ff".
                hexString.append(h.substring(1, 3));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wrapped in an unchecked exception so callers such as md5 need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes the first stored User and accepts it only when its token is non-null, non-empty and
     * not the literal text "null"; otherwise it returns null.
     */
    private User findUser(Realm realm){
        User user = realm.where(User.class).i();
        if (user != null && user.getToken() != null && !user.getToken().equals("") && !user.getToken().equals("null")){
            return realm.C0(user);
        } else {
            return null;
        }
    }

    private void showNotification(String title, String text) {
        // A random id in 0..9999999 keeps each alert from replacing an earlier one, unless two ids
        // happen to match.
        int tmpNotificationId = AppLog.randomInt(0, 9999999);
        // Timestamp passed to the helper, formatted in local time as yyyy-MM-dd HH:mm:ss.
        String notifDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        NotificationHelper notificationManager = new NotificationHelper(getApplicationContext());
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK is required to launch an activity from a service context. CLEAR_TASK makes
        // MainActivity start in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationManager.show(tmpNotificationId, title, text, notifDatetime, intent, true);
    }

    /**
     * Removes the location callback first, so no further fixes reach it once the service is
     * ending. Then stopSelf and stopForeground(true) end the service and drop its notification,
     * and any exception from these calls is only logged.
     */
    private void stopService(){
        // Detenemos las requests de ubicación
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }

        try {
            stopSelf();
            stopForeground(true);
            AppLog.log(logTag, "Servicio cancelado");
        } catch (Exception e) {
            AppLog.log(logTag, "Imposible cancelar servicio: " + e.toString());
        }
    }

    /**
     * Grants only when the realm is open, the name is non-empty and the query on the "function"
     * field with the MD5 hex of the name returns a non-null row. Every other case returns false.
     */
    protected boolean hasPermission(Realm realm, String permission){
        boolean hasPermission = false;
        if (realm != null && !realm.isClosed()) {
            if (!AppLog.isEmpty(permission)) {
                AppLog.log(logTag,"Permiso - COmprobando permiso " + permission);
                Permission permiso = realm.where(Permission.class).f("function", md5(permission)).i();
                AppLog.log(logTag,"Permiso - Acceso concedido " + ((permiso != null) ? "Sí" : "No") );
                if (permiso != null){
                    hasPermission = true;
                }
            }
        }
        return hasPermission;
    }

    /**
     * MD5 hex of s through hashString. It is also used to build the key for Permission lookups.
     */
    public String md5(String s) {
        return hashString(s, "MD5");
    }

    /**
     * Requires command to be set and locationRequest either present or creatable. With neither
     * location permission granted, it stops before checking the command.
     */
    protected void startLocationUpdates() {

        // Either fine or coarse location is enough. If neither is granted, the service stops.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AppLog.log(logTag, "No tienes permisos startLocationUpdates service");
            stopService();
            return;
        }

        // Only the disconnected action requests a fix. The connected action, or any other
        // command, stops the service.
        if (command.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
            AppLog.log(logTag, "Bluetooth conectado, NO obtenemos la ubicación");
            stopService();
        } else if (command.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
            AppLog.log(logTag, "Él bluetooth se ha desconectado por lo que obtenemos la ubicación");
            // The client is normally created in onCreate and is recreated here only if it is
            // missing.
            if (fusedLocationClient == null) {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            }

            // Asegurarnos de que locationRequest esté inicializado
            if (locationRequest == null) {
                // Updates are delivered to locationCallback on the main looper. The first result
                // leads to the server request and, through it, to stopService, which removes these
                // updates.
                createLocationRequest();
            }

            // Solicitar la ubicación
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        } else {
            stopService();
        }
    }

}
