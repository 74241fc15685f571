/*
 * Shows one recorded route of a tracker on a Google map, with a collapsible bottom sheet holding
 * its details. onCreate reads the route and tracker from intent extras, binds the views, requests
 * the map asynchronously and fills the sheet through updateUI. When the map is ready its type is
 * applied from the "type_map_route" preference. When it has loaded, the start and end markers and
 * the decoded path are drawn and the camera is framed. The zoom used to center on a single point
 * lives in zoomActually, which is updated only after user gestures. The map type dialog writes the
 * same preference that updateTypeMap reads.
 */
package com.dalrirex.findmycar.TrackerActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;
import com.dalrirex.customfonts.MaterialIconsTextView;
import com.dalrirex.findmycar.ParentActivity;
import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.TrackerActivity.enums.TypeRoute;
import com.dalrirex.findmycar.TrackerActivity.objects.ObjectRoute;
import com.dalrirex.findmycar.TrackerActivity.objects.ObjectRouteEnd;
import com.dalrirex.findmycar.TrackerActivity.objects.ObjectRouteStart;
import com.dalrirex.findmycar.TrackerActivity.objects.ObjectTracker;
import com.dalrirex.findmycar.Util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ShowRouteActivity extends ParentActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnCameraMoveStartedListener, View.OnClickListener {

    /**
     * Log tag taken from the runtime class name and passed to Utils.logE.
     */
    private final String TAG = getClass().getSimpleName();

    private ObjectRoute routeToShow;
    private TrackerManager trackerManager;
    private ObjectTracker trackerSelected;
    /**
     * Labels for the map type dialog, in the order of the stored preference index: 0 normal, 1
     * satellite, 2 terrain, 3 hybrid. It is filled in onCreate from string resources.
     */
    private static CharSequence MAP_TYPE_ITEMS[];
    private GoogleMap mMap;
    /**
     * Markers placed by createMarkers: the start first, then the end when it has a position.
     * centerCameraInMarkers frames their positions.
     */
    private ArrayList<Marker> arrayMarkers = new ArrayList<Marker>();
    /**
     * The center button restores this value; it is the zoom that the first single-point centering
     * uses.
     */
    private float zoomDefault = 18.0F;
    /**
     * Zoom used by centerCameraInMarkerSelected. It is replaced by the idle listener after a
     * gesture changed the zoom, and reset to zoomDefault by the center button.
     */
    private float zoomActually = 18.0F;
    /**
     * Set by onCameraMoveStarted when a gesture starts at a zoom different from zoomActually, and
     * cleared by the idle listener once it has stored the new zoom.
     */
    private boolean isZooming = false;

    private BottomSheetBehavior bottomSheetBehavior;
    private MaterialIconsTextView btnCenterMap;
    private View buttonExpand;
    private TextView buttonChangeTypeMap;
    private ViewGroup
            contentDates,
            contentToLocation,
            contentAvgSpeed,
            contentMaxSpeed,
            contentDistance;
    private TextView title, duration, dates, fromLocation, toLocation, avgSpeed, maxSpeed, distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here, not in a static initializer, because getString needs the activity's context.
        MAP_TYPE_ITEMS =
                new CharSequence[]{getString(R.string.normal), getString(R.string.satellite),
                        getString(R.string.terrain), getString(R.string.hybrid)};

        trackerManager = new TrackerManager();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and inserted as the first child of contentAllPages, the
        // container from ParentActivity, so the findViewById calls below can find these views.
        View view = inflater.inflate(R.layout.activity_show_route, null, false);
        contentAllPages.addView(view, 0);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.routes));

        // Both extras are required. Without either, the activity finishes before any view is bound
        // or the map is requested, so later methods can use both without null checks.
        routeToShow = getIntent().getParcelableExtra("route");
        trackerSelected = getIntent().getParcelableExtra("tracker");
        if (routeToShow == null || trackerSelected == null) {
            finish();
            return;
        }

        buttonExpand = findViewById(R.id.buttonExpand);
        buttonChangeTypeMap = findViewById(R.id.buttonChangeTypeMap);

        contentDates = findViewById(R.id.contentDates);
        contentToLocation = findViewById(R.id.contentToLocation);
        contentAvgSpeed = findViewById(R.id.contentAvgSpeed);
        contentMaxSpeed = findViewById(R.id.contentMaxSpeed);
        contentDistance = findViewById(R.id.contentDistance);

        title = findViewById(R.id.title);
        duration = findViewById(R.id.duration);
        dates = findViewById(R.id.dates);
        fromLocation = findViewById(R.id.fromLocation);
        toLocation = findViewById(R.id.toLocation);
        avgSpeed = findViewById(R.id.avgSpeed);
        maxSpeed = findViewById(R.id.maxSpeed);
        distance = findViewById(R.id.distance);

        btnCenterMap = findViewById(R.id.btnCenterMap);

        buttonExpand.setOnClickListener(this);
        title.setOnClickListener(this);
        btnCenterMap.setOnClickListener(this);
        buttonChangeTypeMap.setOnClickListener(this);

        //Load Map
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // getMapAsync calls onMapReady later; the markers wait even longer, for the map-loaded
        // callback.
        mapFragment.getMapAsync(this);

        bottomSheetBehavior = BottomSheetBehavior.from((LinearLayout) findViewById(R.id.bottom_sheet));
        // The sheet starts collapsed and cannot be hidden by dragging, so toggleBottomSheet only
        // switches between collapsed and expanded.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });


        // The text rows are filled at once from the route, independent of whether the map is ready
        // yet.
        updateUI();
    }

    private void updateUI() {
        if (routeToShow == null) return;

        // With no tracker name the title keeps its layout text.
        if (!Utils.isStringNullOrEmpty(trackerSelected.getName())) {
            title.setText(trackerSelected.getName());
        }

        // Route timestamps are strings in this pattern with a literal Z. Parsing them in UTC keeps
        // the duration independent of the device zone.
        DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(DateTimeZone.UTC);
        // Start and end hours are shown in the device's zone.
        DateTimeFormatter hourFormatter = DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.getDefault());

        DateTime dateStart = null;
        DateTime dateEnd;

        // A missing start, or an empty start time, leaves dateStart null, and that hides the whole
        // dates row below.
        if (routeToShow.getStart() != null && !Utils.isStringNullOrEmpty(routeToShow.getStart().getDateTime()))
            dateStart = dateFormatter.parseDateTime(routeToShow.getStart().getDateTime());

        // A route without an end is still in progress, so it runs until now
        dateEnd = new DateTime().withZone(DateTimeZone.UTC);
        if (routeToShow.getEnd() != null && !Utils.isStringNullOrEmpty(routeToShow.getEnd().getDateTime()))
            dateEnd = dateFormatter.parseDateTime(routeToShow.getEnd().getDateTime());

        if (dateStart != null) {
            contentDates.setVisibility(View.VISIBLE);
            long millisDuration = dateEnd.getMillis() - dateStart.getMillis();
            // Whole hours, days included, and the minutes left: 90 minutes shows "01h 30min" and
            // a span of 26h 5min "26h 05min".
            String timer = String.format(Locale.US, "%02dh %02dmin", millisDuration / 3600000, millisDuration / 60000 % 60);
            this.duration.setText(timer);

            // Hours are printed in the device zone: a start stored as 08:15Z shows as 10:15 on a
            // device at UTC+2.
            String txtDates = hourFormatter.print(dateStart) + " - " + hourFormatter.print(dateEnd);
            dates.setText(txtDates);
        } else {
            contentDates.setVisibility(View.GONE);
        }

        // Unlike the other rows, the from row is never hidden; it keeps its layout text when the
        // start has no address.
        if (routeToShow.getStart() != null && !Utils.isStringNullOrEmpty(routeToShow.getStart().getAddress())) {
            fromLocation.setText(routeToShow.getStart().getAddress());
        }

        // Each optional row is hidden first and shown only when its value exists, so an absent
        // value never leaves a placeholder visible.
        contentToLocation.setVisibility(View.GONE);
        if (routeToShow.getEnd() != null && !Utils.isStringNullOrEmpty(routeToShow.getEnd().getAddress())) {
            contentToLocation.setVisibility(View.VISIBLE);
            toLocation.setText(routeToShow.getEnd().getAddress());
        }

        contentAvgSpeed.setVisibility(View.GONE);
        // The speed is truncated by the int cast, so 42.9 shows as 42. Zero or a negative value
        // keeps the row hidden.
        if (routeToShow.getAvgSpeed() > 0) {
            contentAvgSpeed.setVisibility(View.VISIBLE);
            avgSpeed.setText(getString(R.string.avg_speed, "" + (int) routeToShow.getAvgSpeed()));
        }

        contentMaxSpeed.setVisibility(View.GONE);
        if (routeToShow.getMaxSpeed() > 0) {
            contentMaxSpeed.setVisibility(View.VISIBLE);
            maxSpeed.setText(getString(R.string.max_speed, "" + (int) routeToShow.getMaxSpeed()));
        }

        contentDistance.setVisibility(View.GONE);
        if (routeToShow.getDistance() > 0) {
            contentDistance.setVisibility(View.VISIBLE);
            // The distance is stored in meters and turned into a kilometre string by
            // Utils.formatKmFromMetter.
            distance.setText(getString(R.string.distance_km, "" + Utils.formatKmFromMetter(routeToShow.getDistance())));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is kept in mMap. updateTypeMap, createMarkers and the type dialog return early
        // while it is still null.
        mMap = googleMap;
        mMap.setIndoorEnabled(false);
        mMap.setOnCameraMoveStartedListener(this);
        // Idle ends every camera movement, but the zoom is saved only when a gesture flagged a
        // change. This way the code's own camera animations never overwrite zoomActually.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (isZooming) {
                    zoomActually = mMap.getCameraPosition().zoom;
                    Utils.logE(TAG, "Zoom Hemos movido ");
                    isZooming = false;
                }
            }
        });
        updateTypeMap();
        // Drawing waits for the map to load because newLatLngBounds, used in
        // centerCameraInMarkers, fails before the map view has been laid out.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                getRoute();
            }
        });
    }

    private void updateTypeMap() {
        if (mMap == null) return;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The stored index matches MAP_TYPE_ITEMS; any unknown value falls back to the normal map.
        int typeMap = sharedPreferences.getInt("type_map_route", 0);
        switch (typeMap) {
            case 0:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case 2:
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case 3:
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            default:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
        }
    }

    @Override
    public void onCameraMoveStarted(int i) {
        // Only user gestures count here; moves started by the API or by animations are ignored.
        if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            Utils.logE(TAG, "Zoom cambiado 0 " + mMap.getCameraPosition().zoom);
            // A user gesture changed the zoom; it is stored once the camera is idle
            if (zoomActually != mMap.getCameraPosition().zoom) {
                isZooming = true;
            }
        }
    }

    private void getRoute() {
        if (routeToShow != null) {
            createMarkers(routeToShow.getStart(), routeToShow.getEnd());
        }
    }

    /**
     * The start bubble is green and labeled start, or primary-colored and labeled stop when the
     * route type equals TypeRoute.STOP's value. The end bubble uses the same generator, so it
     * keeps whichever color was set last.
     */
    private void createMarkers(ObjectRouteStart start, @Nullable ObjectRouteEnd end) {

        if (mMap == null) return;

        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setColor(ContextCompat.getColor(this, R.color.material_green_500));
        iconFactory.setTextAppearance(this, R.style.amu_Bubble_TextAppearance_Light);

        MarkerOptions markerOptions;
        Marker marker;
        if (start.getLatLng() != null) {
            String txt = getString(R.string.start);
            if (routeToShow.getType().equals(TypeRoute.STOP.value())) {
                txt = getString(R.string.stop);
                iconFactory.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            }
            markerOptions = createIconText(iconFactory, txt, start.getLatLng());
            markerOptions.draggable(false);
            marker = mMap.addMarker(markerOptions);
            // The tag carries the start or end object, so a marker click can reach the route point
            // it stands for.
            marker.setTag(start);
            mMap.setOnMarkerClickListener(this);
            arrayMarkers.add(marker);
        }

        if (end != null && end.getLatLng() != null) {
            LatLng position = end.getLatLng();
            markerOptions = createIconText(iconFactory, getString(R.string.end), position);
            markerOptions.draggable(false);
            marker = mMap.addMarker(markerOptions);
            marker.setTag(end);
            mMap.setOnMarkerClickListener(this);
            arrayMarkers.add(marker);
        }

        // The path is an encoded polyline string that PolyUtil decodes into points. It is drawn 20
        // px wide in the accent color.
        if (!Utils.isStringNullOrEmpty(routeToShow.getPolyline())) {
            //Draw Polyline
            List<LatLng> path = PolyUtil.decode(routeToShow.getPolyline());
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(path);
            polylineOptions.width(20);
            polylineOptions.color(ContextCompat.getColor(this, R.color.colorAccent));
            mMap.addPolyline(polylineOptions);
        }

        // Without an end object the camera goes to the start at zoomActually; with one, it frames
        // every placed marker.
        if (end == null) {
            centerCameraInMarkerSelected(start.getLatLng());
        } else {
            centerCameraInMarkers();
        }
    }

    /**
     * Renders the text into a bubble bitmap and anchors it at the generator's anchor point, so the
     * bubble's tip sits on the position.
     */
    private MarkerOptions createIconText(IconGenerator iconFactory, CharSequence text, LatLng position) {
        return new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(text)))
                .position(position)
                .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker click handling, which centers on the
        // marker and opens its info window if it has one.
        return false;
    }

    private void centerCameraInMarkerSelected(LatLng toCenter) {
        if (toCenter == null) return;
        // Uses the saved zoom, not zoomDefault, so a zoom the user chose survives recentering.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(toCenter, zoomActually));
    }

    private void centerCameraInMarkers() {
        // There is nothing to frame before the markers exist, for example when the center button
        // is tapped before the map has loaded.
        if (arrayMarkers.isEmpty()) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : arrayMarkers) {
            builder.include(marker.getPosition());
        }
        // A single marker (a route with no end) is centered at the saved zoom, as on load, since
        // its bounds would shrink to a point.
        if (arrayMarkers.size() == 1) {
            centerCameraInMarkerSelected(arrayMarkers.get(0).getPosition());
            return;
        }
        // The bounds get 100 px of padding so the marker bubbles are not clipped at the edges.
        CameraUpdate zoom = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
        if (mMap != null)
            mMap.animateCamera(zoom);
    }

    private void showMapTypeSelectorDialog() {
        String title = getString(R.string.select_type_map);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        int typeMap = sharedPreferences.getInt("type_map_route", 0);
        // The stored index is preselected. Choosing an item applies the type at once and saves the
        // index, so updateTypeMap restores it on the next visit.
        builder.setSingleChoiceItems(MAP_TYPE_ITEMS, typeMap, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int item) {
                Utils.logE(TAG, "Item: " + item);
                // When the map is not ready, the choice is neither applied nor saved.
                if (mMap == null) {
                    dialog.dismiss();
                    return;
                }
                switch (item) {
                    case 0:
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case 1:
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case 2:
                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                    case 3:
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    default:
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                }
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("type_map_route", item);
                // commit writes synchronously, so the stored index is in place before the dialog
                // closes.
                editor.commit();
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void toggleBottomSheet() {
        // Any state other than collapsed, such as expanded, dragging or settling, leads to
        // collapsed.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The expand button and the title share the same toggle.
            case R.id.buttonExpand:
            case R.id.title:
                toggleBottomSheet();
                break;
            case R.id.buttonChangeTypeMap:
                showMapTypeSelectorDialog();
                break;
            case R.id.btnCenterMap:
                // Resets the zoom to 18 before framing, which matters when only one marker exists
                // and it is centered at zoomActually.
                zoomActually = zoomDefault;
                trackerSelected = null;
                centerCameraInMarkers();
                break;
        }
    }
}
