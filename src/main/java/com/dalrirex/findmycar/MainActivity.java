/*
 * Home screen for the selected car: it lists the stored cars in a spinner and shows where the
 * chosen one was left. It saves the phone's current position as that car's place, first in Realm
 * and then on the server, and asks the server for the distance and travel time to the car. Both
 * buttons read the car that selectCar last set. The prefs key "car_selected" keeps the chosen car
 * across launches and is shared with ParentActivity.closeSession, which clears it. Each server
 * request turns clicks off, and locationAdded or jsonGoogleDownloaded turns them back on.
 */
package com.dalrirex.findmycar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.interfaces.OnObjectsDownloadedListener;
import com.dalrirex.findmycar.notifications.RegistrationIntentService;
import com.dalrirex.findmycar.objects.ObjectCars;
import com.dalrirex.findmycar.objects.ObjectMyUbications;
import com.dalrirex.findmycar.stats.Stats;
import com.dalrirex.findmycar.stats.TypeStats;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Home: the selected car and where it was left; saves the car's place where the phone is now, and
 * tells how far the car is. A user with no cars keeps the place in the temporary car "0".
 */
public class MainActivity extends ParentMenuActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 10;

    private SharedPreferences prefs;
    private ArrayList<ObjectCars> cars;
    private ObjectCars carSelected;
    private TextView textLastLocation;
    private ViewGroup infoCarPanel;
    private TextView textDistance;
    private TextView textDuration;
    private TextView textAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is inflated without attaching it and then added at index 0, so views in
        // contentPage that come after it, such as loading or empty-state overlays, draw on top of
        // it.
        View contentView = getLayoutInflater().inflate(R.layout.activity_main, contentPage, false);
        contentPage.addView(contentView, 0);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        textLastLocation = findViewById(R.id.textLastLocation);
        infoCarPanel = findViewById(R.id.infoCarPanel);
        textDistance = findViewById(R.id.textDistance);
        textDuration = findViewById(R.id.textDuration);
        textAddress = findViewById(R.id.textAddress);
        findViewById(R.id.btnSaveLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLocation();
            }
        });
        findViewById(R.id.btnDistanceToCar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDistanceToCar();
            }
        });
        // This must run after the views and prefs above are set, because selectCar writes prefs
        // and updates the label and the panel.
        loadCars();

        // Notification registration starts only on a launch from the splash screen with a
        // logged-in user, so later returns to this screen do not register again.
        if (userLogged != null && getIntent().getBooleanExtra("fromSplash", false)) {
            Intent registerIntent = new Intent(this, RegistrationIntentService.class);
            registerIntent.putExtra("IDUser", userLogged.getIduser());
            registerIntent.putExtra(RegistrationIntentService.KEY, "register");
            RegistrationIntentService.startService(getApplicationContext(), registerIntent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs in onStart rather than onCreate, so the Home entry is checked again each time
        // the user comes back to this screen.
        setItemSelected(0);
    }

    /**
     * The stored cars in the spinner; the one in "car_selected" is chosen, else the first. With no
     * cars, the temporary car "0".
     */
    private void loadCars() {
        // copyFromRealm returns unmanaged copies, so saveLocation can change a car outside a
        // transaction; the change reaches Realm only through insertOrUpdate.
        cars = new ArrayList<>(realm.copyFromRealm(realm.where(ObjectCars.class).findAll()));
        if (cars.isEmpty()) {
            ObjectCars temporaryCar = new ObjectCars();
            temporaryCar.setIdCar("0");
            temporaryCar.setBrand(getString(R.string.my_car));
            cars.add(temporaryCar);
        }
        ArrayList<String> names = new ArrayList<>();
        int selected = 0;
        String idSelected = prefs.getString("car_selected", null);
        for (int i = 0; i < cars.size(); i++) {
            ObjectCars car = cars.get(i);
            // The label is the brand, plus the model after a space when it has one. A car with
            // brand "Seat" and an empty model shows as "Seat".
            names.add(car.getBrand() + (Utils.isStringNullOrEmpty(car.getModel()) ? "" : " " + car.getModel()));
            // If the stored id is null or matches no car, selected stays 0. For example, with ids
            // "3" and "7" and a stored "7", selected becomes 1.
            if (car.getIdCar().equals(idSelected)) selected = i;
        }
        Spinner spinnerCars = findViewById(R.id.spinnerCars);
        spinnerCars.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        spinnerCars.setSelection(selected);
        spinnerCars.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectCar(cars.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The car is selected directly so that carSelected is set before either button can be
        // pressed, because saveLocation dereferences it.
        selectCar(cars.get(selected));
    }

    private void selectCar(ObjectCars car) {
        carSelected = car;
        // Each selection is saved at once, so the next loadCars picks the same car again.
        prefs.edit().putString("car_selected", car.getIdCar()).apply();
        // The panel is hidden because any distance it shows was measured to the previously
        // selected car.
        infoCarPanel.setVisibility(View.GONE);
        JSONObject place = getPlace(car);
        if (place == null) {
            textLastLocation.setText(getString(R.string.no_location_yet));
        } else {
            textLastLocation.setText(getString(R.string.car_left_at, place.optString("lat"),
                    place.optString("lng"), place.optString("date")));
        }
    }

    /**
     * The car's last place ("lat", "lng", "date"), or null when it has none.
     */
    private JSONObject getPlace(ObjectCars car) {
        // An empty stored string, or one that is not valid JSON, counts the same as having no
        // place.
        if (car == null || Utils.isStringNullOrEmpty(car.getJsonWithLocation())) return null;
        try {
            return new JSONObject(car.getJsonWithLocation());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Where the phone is now, or null (no permission yet, asked for here, or no fix).
     */
    @SuppressLint("MissingPermission")
    private Location getDeviceLocation() {
        // Without permission this asks for it and returns null, so the button press that triggered
        // it does nothing and the user presses again after granting.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // No new fix is requested. The last GPS fix is used first, and the last network fix only
        // when GPS has none.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // This error appears only when permission is granted but neither provider has a fix. The
        // permission path returns null silently.
        if (location == null) setTextError(contentPage, getString(R.string.no_device_location));
        return location;
    }

    private void saveLocation() {
        Location location = getDeviceLocation();
        if (location == null) return;
        ObjectMyUbications ubication = new ObjectMyUbications();
        // "" + double gives Double's string form, for example "40.4168", which is also what goes
        // into the place JSON.
        ubication.setLat("" + location.getLatitude());
        ubication.setLng("" + location.getLongitude());
        ubication.setDescription(carSelected.getBrand());

        JSONObject place = new JSONObject();
        try {
            place.put("lat", ubication.getLat());
            place.put("lng", ubication.getLng());
            // Locale.US keeps the digits in the stored date independent of the phone's language.
            place.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        } catch (JSONException e) {
            // A failure is only logged, and whatever was put so far is still stored below.
            Utils.logE(TAG, e.toString());
        }
        carSelected.setJsonWithLocation(place.toString());
        realm.beginTransaction();
        // The temporary car "0" is written as well, so the next loadCars finds it as a stored car
        // and shows its place.
        realm.insertOrUpdate(carSelected);
        realm.commitTransaction();
        // Selecting the car again refreshes the "left at" text with the place just saved.
        selectCar(carSelected);

        // Clicks stay off until locationAdded turns them back on.
        disableClicks(contentPage, null, true, false);
        // A device id saved under this preference key is used when present; otherwise the phone's
        // ANDROID_ID is used.
        String idDevice = prefs.getString("KDKLCASDFLNXSJDFSDYHFSDF", null);
        if (idDevice == null) {
            idDevice = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (userLogged != null) {
            downloadManager.addNewUbication(userLogged, idDevice, ubication, carSelected, this);
            // For a real car, the place is also attached to the car on the server; the temporary
            // car "0" is skipped. The answer to that request is only logged.
            if (!"0".equals(carSelected.getIdCar())) {
                downloadManager.addLocationToCar(userLogged.getIduser(), carSelected, new OnObjectsDownloadedListener() {
                    @Override
                    public void onObjectsDownloaded(Object object, int statusCode) {
                        Utils.logE(TAG, "Location of the car sent: " + statusCode);
                    }
                });
            }
        } else {
            // Without a user, the place is sent under the device id only.
            downloadManager.addNewUbicationDevice(idDevice, ubication, carSelected, this);
        }
        // The statistic is counted once the requests are sent, whatever the server later answers.
        new Stats().addNewStat(TypeStats.NEW_UBICATION);
    }

    /**
     * Called with true when the server kept the place, null when it did not.
     */
    public void locationAdded(Boolean result) {
        enabledClicks(contentPage, true);
        if (result == null) {
            setTextError(contentPage, getString(R.string.location_not_saved));
        } else {
            setTextSuccess(contentPage, getString(R.string.location_saved), -1);
        }
    }

    private void showDistanceToCar() {
        // The stored place is checked before the device location, so no permission prompt appears
        // when there is nothing to measure to.
        JSONObject place = getPlace(carSelected);
        if (place == null) {
            setTextError(contentPage, getString(R.string.no_location_yet));
            return;
        }
        Location location = getDeviceLocation();
        if (location == null) return;
        disableClicks(contentPage, null, true, false);
        // Both ends are sent as "lat,lng" text. The destination uses the strings exactly as they
        // were stored.
        downloadManager.getJsonGoogleDistance(location.getLatitude() + "," + location.getLongitude(),
                place.optString("lat") + "," + place.optString("lng"), true, this);
    }

    /**
     * The distance answer (rows[0].elements[0] with "distance" and "duration", and
     * "destination_addresses"), shown in the panel; null when the server could not be reached.
     */
    public void jsonGoogleDownloaded(String json, boolean animateLayout) {
        // Clicks are turned back on before parsing, so the screen stays usable on the error path
        // too.
        enabledClicks(contentPage, true);
        try {
            JSONObject answer = new JSONObject(json);
            JSONObject element = answer.getJSONArray("rows").getJSONObject(0)
                    .getJSONArray("elements").getJSONObject(0);
            textDistance.setText(element.getJSONObject("distance").getString("text"));
            textDuration.setText(element.getJSONObject("duration").getString("text"));
            textAddress.setText(answer.getJSONArray("destination_addresses").getString(0));
        } catch (JSONException | NullPointerException e) {
            setTextError(contentPage, getString(R.string.error_unknown));
            return;
        }
        // The panel is shown only after all three fields have been filled.
        infoCarPanel.setVisibility(View.VISIBLE);
        if (animateLayout) animateLayoutRightToLeftAndBottomToUp(infoCarPanel);
    }
}
