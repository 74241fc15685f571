/*
 * Shows one saved location on a map as a car marker and lets the user open it in an external maps
 * app. Latitude, longitude and title arrive as string extras, and if any of them is missing or
 * empty, onCreate finishes before building anything. Otherwise it creates a GoogleApiClient that
 * onStart connects and onStop disconnects, and requests the map asynchronously. It also hides the
 * ad banner for premium users, or configures and loads the banner for everyone else. When the map
 * is ready, the strings are parsed into a Location, a marker is added and the camera moves to it.
 * Tapping the marker's info window builds a geo URI with the current zoom and starts an activity
 * that can view it.
 */
package com.dalrirex.findmycar;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalrirex.adswappsstudio.AdViewWapps;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.objects.ObjectUser;

public class ShowMyUbicationActivity extends ParentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {
    private static final String TAG = "ShowMyUbicationActivity";
    //View
    private AdViewWapps adViewWapps;
    //Objects
    private GoogleApiClient googleApiClient;
    private GoogleMap mMap;
    private ObjectUser userLogged;
    //Strings
    private String latitudeReceived, longitudeReceived, addressReceived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_show_my_ubication, null, false);
        // contentAllPages is the parent's container; index 0 puts this layout before anything the
        // parent already added.
        contentAllPages.addView(contentView, 0);
        latitudeReceived = getIntent().getStringExtra("latitude");
        longitudeReceived = getIntent().getStringExtra("longitude");
        addressReceived = getIntent().getStringExtra("titleMyUbication");
        // The title is set before the check below, so it may briefly be null just before the
        // activity finishes.
        getSupportActionBar().setTitle(addressReceived);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Any missing extra ends the activity here, so the code that follows and onMapReady work
        // with three non-empty strings.
        if (isStringNullOrEmpty(latitudeReceived) || isStringNullOrEmpty(longitudeReceived) || isStringNullOrEmpty(addressReceived)) {
            Utils.logE(TAG, "Location incorrect");
            finish();
            return;
        }

        userLogged = getUserLogged();
        //Client google api
        buildGoogleApiClient();
        //Crear el mapa
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_my_ubication);
        // The map arrives later through onMapReady, and mMap stays null until then. Marker and
        // info-window code therefore runs only after that callback.
        mapFragment.getMapAsync(this);
        adViewWapps = findViewById(R.id.adViewWapps);
        // A null user is treated like a non-premium one and gets ads.
        if (userLogged != null && userLogged.isPremium()) {
            adViewWapps.setVisibility(View.GONE);
        } else {
            adViewWapps.configActivity(this);
            adViewWapps.configGoogleAd(getString(R.string.banner_ad_unit_id_show_my_ubication), null, true);
            adViewWapps.loadAds(false, false);
        }
    }

    public void onPause() {
        // adViewWapps stays null when onCreate returned early, hence the null checks in onPause,
        // onResume and onDestroy.
        if (adViewWapps != null) {
            adViewWapps.pause();
        }
        super.onPause();
    }

    public void onDestroy() {
        if (adViewWapps != null) {
            adViewWapps.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adViewWapps != null) {
            adViewWapps.resume();
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Here a marker is added at the received location and the camera is moved to it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        Location location = new Location("");
        // The extras are parsed as decimal degrees; for example, "40.4168" becomes 40.4168.
        location.setLatitude(Double.parseDouble(latitudeReceived));
        location.setLongitude(Double.parseDouble(longitudeReceived));
        //Crear los marcadores de la ubicación y realizar cambios en el mapa
        createMarkersParkings(location, addressReceived);
    }

    @Override
    protected void onStart() {
        // The client is tied to the visible lifetime: connected in onStart and disconnected in
        // onStop.
        googleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    /**
     * The client registers this activity for both success and failure callbacks and adds the
     * Places geo data, Places detection and LocationServices APIs.
     */
    synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Nothing is done on connect or suspend; the marker and camera depend only on the map
     * callback.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Utils.logE(TAG, "On connection failed " + connectionResult.toString());
        // After a failure, a fresh client replaces the old one but is not connected here; the next
        // onStart connects it.
        buildGoogleApiClient();
    }

    /**
     * Crear los marcadores que queremos en el mapa
     */
    private void createMarkersParkings(Location myLocation, String titleMyUbication) {
        //Crear los marcadores que queremos
        String instructions = getString(R.string.instructions_info_window);
        // createMarker returns null only for a null location, and onMapReady always passes a
        // Location it has just built.
        Marker markerFinish = createMarker(myLocation, titleMyUbication, instructions);
        //Obtenemos el centro de los nuevos puntos a mostrar y nos movemos a ella
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(markerFinish.getPosition(), 15); //0 - 21
        mMap.animateCamera(center);
        //Al pulsar la info window del marcador se abre una app de mapas
        mMap.setOnInfoWindowClickListener(this);
    }

    /**
     * Crea el marker con sus datos
     *
     * @param location -> información de la localización
     * @param title    -> Titulo del marcador
     * @param snippet  -> Datos extras
     */
    protected Marker createMarker(Location location, String title, String snippet) {
        // With no location, no marker is added and the caller receives null.
        if (location == null) {
            return null;
        } else {
            // Anchor 0.5, 0.5 centres the car icon on the point instead of placing the icon's
            // bottom edge there.
            return mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(location.getLatitude(), location.getLongitude()))
                            .anchor(0.5f, 0.5f)
                            .title(title)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_car))
                    .snippet(snippet)
            );
        }
    }

    /**
     * Al pulsar sobre la info window abrir una app de mapas con la ubicación
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        //Initialize geo intent
        LatLng latLng = marker.getPosition();
        // The zoom is a float, so it is written with a decimal part, such as "15.0".
        double currentZoomLevel = mMap.getCameraPosition().zoom;
        // With latitude 40.5, longitude -3.7 and zoom 15, this gives
        // geo:40.5,-3.7?z=15.0&q=40.5,-3.7(label), where the label is the my_car string shown on
        // the pin in the maps app.
        Uri gmmIntentUri = Uri.parse("geo:" + latLng.latitude + "," + latLng.longitude
                + "?z=" + currentZoomLevel + "&q=" + latLng.latitude + "," + latLng.longitude +
                "(" + getString(R.string.my_car) + ")");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // A null result means no installed app handles the geo URI, so an error text is shown
        // instead of letting startActivity throw ActivityNotFoundException.
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            //Start Activity Intent
            startActivity(mapIntent);
        } else {
            setTextError(contentAllPages, getString(R.string.error_unknown));
        }
    }
}
