package com.dalrirex.findmycar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.dalrirex.findmycar.views.LinearLayoutDrag;

import java.util.ArrayList;

import callbacks.ResultCallback;
import callbacks.TokenCallback;
import ne.ParkingSpot;
import utils.AppLog;
import utils.PermissionUtils;

/**
 * Screen that shows nearby parking spots as map markers. It reloads them as the user moves, and
 * shows details for the tapped marker in a draggable panel.
 */
public class ParkingSpotsActivity extends FindMyCarBaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraMoveStartedListener, View.OnClickListener, GoogleMap.OnMyLocationButtonClickListener {

    private final String tag = this.getClass().getSimpleName();

    private LinearLayoutDrag parkingInfoLayout;
    private TextView closeLayoutButton, parkingTitle, parkingAddress, openNowText;

    private ViewGroup openNowContainer,openGpsButton;

    private static CharSequence[] mapTypeNames;
    private TextView changeTypeMapButton, centerMapButton;

    private ArrayList<Marker> markers = new ArrayList<>();
    private ArrayList<ParkingSpot> parkingSpots = new ArrayList<>();

    // Options Map
    private float defaultZoom = 18.0f;
    /**
     * lastZoom holds the zoom after the last user gesture and is compared in onCameraMoveStarted
     * to detect a change.
     */
    private float lastZoom = defaultZoom;

    // Bandera para zoom
    boolean zoomChanged = false;

    // Permisos necesarios para la app
    private String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    // Location
    private Location currentLocation, downloadLocation; // Ubicación   actual
    private FusedLocationProviderClient fusedLocationClient; // Proveedor de ubicaciones
    private LocationRequest locationRequest; // Parámetros de control
    private LocationCallback locationCallback; // Respuesta de actualización
    private boolean requestingLocationUpdates;

    /**
     * The map.
     */
    private GoogleMap map=null;


    /**
     * Función que mueve la cámara tomando como referencia el zoom y el total de marcadores
     */
    private void zoomToMarkers () {
        if (markers == null || markers.size ()==0) return;

        // One marker gives bounds with no size, so the camera is moved to that point at the
        // default zoom instead of fitting bounds.
        if (markers.size()==1){
            lastZoom = defaultZoom;
            map.c(CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), lastZoom));

        }else {
            // Every marker ever added is included, so the view spans all markers currently held in
            // the list.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markers) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();

            int padding = 100;


            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

            if (map != null)
                map.c(cu);
        }

    }

    /**
     * Muestra la información del parking seleccionado o cierra el panel si no hay ninguno.
     * @param spot parking a mostrar
     * @param show si se despliega el panel
     */
    private void showParkingInfo(final ParkingSpot spot, boolean show) {

        // Close layout
        if (spot == null) {
            parkingInfoLayout.setVisibility(View.GONE);
            return;
        }


        // Reset.
        parkingTitle.setText("");


        if (!AppLog.isEmpty(spot.getName()))
            parkingTitle.setText(spot.getName());


        // Open-now is a nullable Boolean. Null means unknown and keeps the row hidden, while true
        // or false picks both the text and the colour.
        openNowContainer.setVisibility(View.GONE);
        if (spot.getOpenNow() != null) {
            openNowContainer.setVisibility(View.VISIBLE);
            openNowText.setText(spot.getOpenNow() ? getString(R.string.open_now) : getString(R.string.closed_now));
            openNowText.setTextColor(ContextCompat.getColor(this, spot.getOpenNow() ? R.color.material_green_500 : R.color.material_red_700));
        }


        parkingAddress.setText("");

        if (!AppLog.isEmpty(spot.getAddress()))
            parkingAddress.setText(spot.getAddress());


        parkingInfoLayout.setVisibility(View.VISIBLE);

        // With show false the panel becomes visible but keeps its current slide position.
        if (show) {
            parkingInfoLayout.slideToFraction(0f);
            closeLayoutButton.setText(getString(R.string.icon_keyboard_arrow_down));
        }

        // The previous listener is cleared first so that a spot without a location never opens
        // navigation to the spot shown before it.
        openGpsButton.setOnClickListener(null);
        if (spot.getLocation() != null) {
           openGpsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openNavigation(spot);
                }
            });
        }


    }

    /**
     * Configura la petición de ubicaciones.
     */
    private void createLocationRequest() {
        // This sets up the request that both startLocationUpdates and checkLocationSettings use.
        // Each creates it lazily if it is still null.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.u(60000);
        locationRequest.t(30000);
    }

    /**
     * Añade un marcador al mapa por cada parking.
     * @param parkings parkings descargados
     */
    private void addParkingMarkers (ArrayList<ParkingSpot> parkings) {
        if (map == null || parkings == null || parkings.size()<=0) return;

        for (ParkingSpot spot : parkings) {

            // Spots without a location get no marker and stay out of the bounds built by
            // zoomToMarkers.
            LatLng initLocation = spot.getLocation();
            if (initLocation == null)
                continue;

            MarkerOptions markerOptions = new MarkerOptions().position(initLocation).d(false);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_parking));

            Marker marker = map.addMarker(markerOptions);
            AppLog.log(this.tag, "Marcador creado");

            // onMarkerClick reads a String back from the marker and looks it up with findParkingById,
            // so the value given here must be the spot id.
            marker.d(spot.getId());
            map.q(this);

            markers.add(marker);

        }

        zoomToMarkers();
    }

    /**
     * The first fix always triggers a download because downloadLocation is still null. After that
     * a download happens only once the user is at least "download_parkings_every" meters from the
     * last download point. With a value of 500, a move of 320 m does nothing and a move of 500 m
     * downloads again.
     */
    private void refreshParkingsIfMoved () {
        // Hay que calcular si se ha movido lo suficiente y entonces llamar a downloadParkings
        if (currentLocation == null) return;

        // Si no tenemos ubicación para descargar
        boolean isValidMoved = true;
        if (downloadLocation != null) {
            float distance = currentLocation.distanceTo(downloadLocation);
            AppLog.log(this.tag,"Distancia entre ubicaciones: "+distance);
            // The config value must parse as a whole number or Integer.parseInt throws
            // NumberFormatException here, inside the location callback.
            int config = Integer.parseInt(this.config.getValue("download_parkings_every"));
            AppLog.log(this.tag,"Cargamos cada " + config + " metros");
            if (distance < config) {
                isValidMoved = false;
            }
        }

        if (isValidMoved) {
            // Almacenamos la nueva ubicación
            downloadLocation = currentLocation;
            AppLog.log(this.tag,"Descargamos los parkings");
            // Descargar parkings
            downloadParkings();
        }
    }

    /**
     * Descarga los parkings cercanos a la ubicación de descarga.
     */
    private void downloadParkings () {

        showLoading(true, false);
        api.getParkings(downloadLocation, new ResultCallback() {
            @Override
            public void onResult(Object o, int res) {
                hideLoading(true);

                // When the token callback reports success and a session exists, the whole download
                // restarts, including the loading indicator.
                TokenCallback callback = new TokenCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        if (success && ParkingSpotsActivity.this.session != null) {
                            AppLog.log(ParkingSpotsActivity.this.tag,"Hemos generado un nuevo AccessToken y volvemos a descargar los parkings");
                            downloadParkings();
                        } else {
                            AppLog.log(ParkingSpotsActivity.this.tag,"ACCESSTOKEN Resultado: "+success);
                        }
                    }
                };

                if (checkResponse(res, true, contentFrame, callback)) {
                    ArrayList<ParkingSpot> data = new ArrayList<>();

                    // A null result is treated as an empty list, so the user sees the no-parkings
                    // message rather than an error.
                    if (o != null)
                        data = (ArrayList)o;

                    // The list is replaced even when empty, and findParkingById searches only this
                    // latest list. Markers are appended in addParkingMarkers, so a marker from an
                    // earlier download may find no spot here.
                    parkingSpots = data;
                    if (data.size()>0) {
                        addParkingMarkers(data);
                    } else {
                        showMessage(getString(R.string.no_parkings_spots));
                    }
                } else {
                    AppLog.log(ParkingSpotsActivity.this.tag,"EL access token ha caducado o hay un problema con la cuenta");
                }
            }
        });
    }


    protected void startLocationUpdates() {

        if (BaseActivity.hasPermissions(this, locationPermissions)) {

            int fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

            // Either grant is enough to start updates.
            if (fineLocation == PackageManager.PERMISSION_GRANTED || coarseLocation == PackageManager.PERMISSION_GRANTED) {

                if(fusedLocationClient==null) {
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                }

                if(locationRequest==null) {
                    // Create the location request
                    createLocationRequest();
                }

                // Results are delivered on the main looper, so the callback can update
                // currentLocation and the UI directly.
                fusedLocationClient.requestLocationUpdates(locationRequest,locationCallback, Looper.getMainLooper());
                // onResume restarts the updates that onPause stops.
                requestingLocationUpdates = true;

                enableMyLocation();
            } else {
                AppLog.log(this.tag,"No tienes permisos startLocationUpdates");
                showMessage(getString(R.string.permission_required_toast));
            }
        }
        else {
            // Request code 1 is handled in onRequestPermissionsResult, which checks only the fine
            // location grant.
            ActivityCompat.requestPermissions(this, locationPermissions, 1);
        }


    }


    /**
     * Política de Loction.
     */
    private void checkLocationSettings() {
        if(locationRequest==null)
            createLocationRequest();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.c(true);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // All location settings are satisfied. The client can initialize
                // location requests here.
                AppLog.log(ParkingSpotsActivity.this.tag,"On Success enableLocationGPS");
                startLocationUpdates();
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                AppLog.log(ParkingSpotsActivity.this.tag," Task on Failure");
                if (e instanceof ResolvableApiException) {
                    try {
                        // Cast to a resolvable exception.
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        resolvable.startResolutionForResult(ParkingSpotsActivity.this,
                                1000);
                        AppLog.log(ParkingSpotsActivity.this.tag," Mostramos dialogo");
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                        sendEx.printStackTrace();
                        AppLog.log(ParkingSpotsActivity.this.tag,"Error Catch ");
                    }

                }
            }
        });
    }

    private void enableMyLocation() {
        if (map != null) {
            AppLog.log(this.tag, "Enable My Location");
            // Check if we were successful in obtaining the map.
            // 1. Check if permissions are granted, if so, enable the my location layer
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showMessage(getString(R.string.permission_required_toast));
                return;
            }
            AppLog.log(this.tag, "My Location Enabled true");
            map.k(true);
        }
        else {
            AppLog.log(this.tag,"Mmap es null");
        }
    }

    /**
     * Abre la aplicación de navegación con la ubicación del parking.
     * @param spot parking de destino
     */
    private void openNavigation (ParkingSpot spot) {

        int msgError = 0;
        if (spot == null || spot.getLocation()==null) {
            msgError = R.string.errorOpenGPS;
        }else {

            String title = "";
            if (!AppLog.isEmpty(spot.getName()))
                title = spot.getName();


            LatLng position = spot.getLocation();

            double zoom = map.getCameraPosition().zoom;

            // This builds a geo URI. A spot named Centro at 40.4,-3.7 with camera zoom 15 gives
            // "geo:40.4,-3.7?z=15.0&q=40.4,-3.7(Centro)". The zoom prints with a decimal because
            // it is a double, and the name, encoded, goes in the parentheses as the label.
            Uri gmmIntentUri = Uri.parse("geo:"+position.latitude+","+position.longitude+"?z="+zoom+"&q="+position.latitude+","+position.longitude+"("+Uri.encode(title)+")");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // If no installed app handles the URI, an error message is shown instead of starting
            // an activity.
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                AppLog.log(this.tag,"No funciona");
                msgError = R.string.error_unknown;
            }
        }



        // Zero means no error, because resource ids are always positive.
        if (msgError > 0) {
            showMessage(getString(msgError));
        }
    }



    /**
     * EnableLocationGPS.
     */
    private void showEnableGpsDialog() {

        sf.InfoDialog dialog = new sf.InfoDialog(this, x0(), getString(R.string.enable_gps_parking_spots), getString(R.string.enable_gps_parking_spots_desc), R.color.colorPrimaryDark);
        dialog.setAcceptText(getString(R.string.activate));
        dialog.setOnAcceptListener(new sf.OnAcceptListener() {
            @Override
            public void onAccept() {
                checkLocationSettings();
            }
        });
        // The dialog cannot be dismissed by touching outside it. The only ways out are accepting,
        // or the cancel listener, which leaves the screen.
        dialog.setCancelable(false);
        dialog.setOnCancelListener(new sf.OnCancelListener() {
            @Override
            public void onCancel() {
                ParkingSpotsActivity.this.onBackPressed();
            }
        });
        dialog.show();


    }

    /**
     * Elegir tipo de mapa.
     */
    private void showMapTypeDialog() {
        String title = getString(R.string.select_type_map);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);

        // The stored value is the dialog index 0 to 3, not the map type itself. It shares the key
        // with applyMapType.
        int storedType = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("type_map_tracker",0);

        // Init.
        builder.setSingleChoiceItems(mapTypeNames, storedType,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        AppLog.log(ParkingSpotsActivity.this.tag,"Item: "+item);
                        if (ParkingSpotsActivity.this.map == null) {
                            dialog.dismiss();
                            return;
                        }

                        // 1 normal, 2 satélite, 3 terreno, 4 híbrido
                        switch (item) {
                            case 0:
                                ParkingSpotsActivity.this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                break;
                            case 1:
                                ParkingSpotsActivity.this.map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                break;
                            case 2:
                                ParkingSpotsActivity.this.map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                break;
                            case 3:
                                ParkingSpotsActivity.this.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                break;
                            default:
                                ParkingSpotsActivity.this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                        editor.putInt("type_map_tracker", item);
                        // commit writes synchronously, so applyMapType sees the new value right
                        // away.
                        editor.commit();

                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();

        alert.setCanceledOnTouchOutside(true);

        alert.show();
    }

    /** Para el seguimiento de la ubicación */
    private void stopLocationUpdates() {
        if (fusedLocationClient != null && locationCallback != null)
            fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Función que aplica el tipo de mapa elegido por el usuario.
     */
    private void applyMapType () {
        if (map == null)
            return;

        int storedType = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("type_map_tracker",0);

        // 1 normal, 2 satélite, 3 terreno, 4 híbrido
        switch (storedType) {
            // The stored dialog index maps to a map type the same way as in showMapTypeDialog, and
            // an out-of-range value falls back to 1.
            case 0:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case 2:
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case 3:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            default:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Restauramos la información guardada como los servicios de ubicación activos
     * @param b estado guardado
     */
    private void restoreState (Bundle b) {
        if (b == null) return;

        // The key exists only if onSaveInstanceState stored it. Otherwise the field keeps its
        // default of false.
        if (b.keySet().contains("requesting_locations_key_spots")) {
            requestingLocationUpdates = b.getBoolean("requesting_locations_key_spots");
        }
    }

    /**
     * Al crear la actividad generamos la interfaz.
     * Y el fragmento del mapa para luego obtener la variable map e interactuar con él.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The array is static but rebuilt on every creation, so the labels follow the current
        // locale.
        mapTypeNames = new CharSequence[] {getString(R.string.normal),getString(R.string.satellite),getString(R.string.terrain),getString(R.string.hybrid)};

        H0().y(getString(R.string.nav_parking_spots));

        // Returning here skips inflating the layout, so the view fields and the map stay null on
        // this path.
        if (!requireLogin(contentFrame, getString(R.string.init_session_tracker), ParkingSpotsActivity.class))
            return;

        if (!hasAccess("parkings")) {
            AppLog.log(tag, "NO tienes permiso para ver parkings cercanos");
            finish();
            return;
        }

        /**
         * Now we are going to create a content view and add it to the parent view contentFrame.
         */

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_parking_spots, null,
                false);
        contentFrame.addView(contentView, 0); //Pasamos el contenido de la actividad al Content Framelayout
        // y lo mostramos en la parte superior (0)

        parkingInfoLayout = (LinearLayoutDrag) findViewById(R.id.contentInfoParking);
        closeLayoutButton = (TextView) findViewById(R.id.btnCloseLayout);
        parkingTitle = (TextView) findViewById(R.id.titleParking);
        parkingAddress = (TextView) findViewById(R.id.addressParking);

        openNowContainer = (ViewGroup) findViewById(R.id.contentOpenNow);
        openNowText = (TextView) findViewById(R.id.openNow);

        openGpsButton = (ViewGroup) findViewById(R.id.btnOpenGPS);
        changeTypeMapButton = (TextView) findViewById(R.id.buttonChangeTypeMap);
        centerMapButton = (TextView) findViewById(R.id.btnCenterMap);

        changeTypeMapButton.setOnClickListener(this);

        MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        fm.getMapAsync(this);
        // Restore saved values
        restoreState(savedInstanceState);
    }

    /**
     * Busca un parking por su identificador.
     * @param idParking identificador del parking
     * @return el parking o null si no se encuentra
     */
    public ParkingSpot findParkingById (String idParking) {

        // An empty or null list returns null. A null idParking also returns null, because
        // equalsIgnoreCase(null) is false. Ids match regardless of case.
        if (parkingSpots == null || parkingSpots.size () == 0 )
            return null;

        for (ParkingSpot spot : parkingSpots) {
            if (spot.getId().equalsIgnoreCase(idParking)) {
                return spot;
            }
        }


        return null;
    }


    /**
     * Hemos modificado el mapa.
     * @param reason
     */
    @Override
    public void onCameraMoveStarted(int reason) {

        // 1: movimiento por gesto del usuario
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            AppLog.log(this.tag,"Zoom cambiado 0 "+map.getCameraPosition().zoom);
            if (lastZoom != map.getCameraPosition().zoom) {
                zoomChanged = true;
            }
        }


    }

    /**
     * Centra el mapa en la ubicación actual al pulsar el botón de mi ubicación.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        if (currentLocation != null && map != null) {
            LatLng position = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            map.c(CameraUpdateFactory.newLatLngZoom(position, defaultZoom));
        }
        return true;
    }


    /**
     * Al pulsar clickOnMarker.
     * @param marker
     * @return
     */
    @Override
    public boolean onMarkerClick (Marker marker) {

        ParkingSpot parking = findParkingById((String)marker.getTag());

        showParkingInfo(parking,true);

        return false;
    }

    /**
     * Cuando el mapa se ha generado correctamente.
     * @param googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        if (AppLog.isNightMode(this)){
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_in_night));
        }

        // Deshabilitamos los controles que trae ldefecto Google Maps.
        map.h(false);

        map.m(this);

        map.l(new z7.c_2.b_2() {
            @Override
            public void a() {
                if (zoomChanged) {
                    lastZoom = map.getCameraPosition().zoom;
                    AppLog.log(tag, "Zoom Hemos movido ");
                    zoomChanged = false;
                }
            }
        });

        // Ocultamos la información de los marcadores.
        map.n(new z7.c_2.d_2() {
            @Override
            public void a(LatLng latLng) {

                // The panel is slid closed before hiding, so the next showParkingInfo with show
                // true slides it open from the closed position.
                parkingInfoLayout.slideToFraction(1f);
                parkingInfoLayout.setVisibility(View.GONE);

            }
        });

        applyMapType();

        // The callback has to exist before checkLocationSettings runs below, because a successful
        // settings check goes straight to startLocationUpdates, which hands this callback to the
        // location client.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                // Only the last location of the batch is kept, so currentLocation ends as the
                // newest fix in the result.
                for (Location location : result.getLocations()) {
                    currentLocation = location;
                }
                AppLog.log(ParkingSpotsActivity.this.tag,"Mi ubicación: "+currentLocation.toString());

                // si es necesario actualizamos la ubicación
                refreshParkingsIfMoved();
            }
        };

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        checkLocationSettings();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            AppLog.log(this.tag,"Resultado del dialogo "+resultCode);

            // A refused settings dialog leads to the explanation dialog, whose accept button runs
            // checkLocationSettings again. The user either enables location or leaves the screen.
            if (resultCode == Activity.RESULT_OK) {
                startLocationUpdates();
            } else {
                showEnableGpsDialog();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.buttonChangeTypeMap:
                showMapTypeDialog();
                break;
            default:

                break;
        }
    }

    @Override
    public void onPause() {
        // Updates stop on every pause and restart in onResume only when requestingLocationUpdates
        // is true.
        stopLocationUpdates();
        super.onPause();
    }

    /**
     * Resultado de la petición de permisos.
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:

                // Only the fine permission decides here, so granting just coarse location shows
                // the permission message.
                if (PermissionUtils.isGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    AppLog.log(this.tag,"Permisos: Acceso concedido");
                    startLocationUpdates();
                } else {
                    AppLog.log(this.tag,"Permisos: Acceso denegado");
                    showMessage(getString(R.string.permission_required_toast));
                }
                break;
        }
        // other 'case' lines to check for other
        // permissions this app might request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        if (requestingLocationUpdates) {
            startLocationUpdates();
        }

        super.onResume();
    }

    /**
     * Hemos rotado el terminal por ejemplo y necesitamos guardar el seguimiento.
     * @param outState
     * @param outPersistentState
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putBoolean("requesting_locations_key_spots", requestingLocationUpdates);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        selectNavigationItem(2);
    }


}
