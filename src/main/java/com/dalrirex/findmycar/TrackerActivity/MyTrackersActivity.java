/*
 * Starts in onResume, which asks for the user's devices; onTrackersDownloaded keeps their ids and
 * runs reload; each reload asks for positions; onObjectsDownloaded fills the list and posts the
 * next reload. idsTrackers, trackers and timeToRefresh carry state between these callbacks. Adding
 * a tracker runs onClick, then the two screens handled in onActivityResult, then addTracker.
 * imeiToAdd carries the IMEI through those steps. A successful add calls getMeDevices again, so
 * the refresh loop restarts with the new set of ids.
 */
package com.dalrirex.findmycar.TrackerActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.lifecycle.Lifecycle;

import com.dalrirex.findmycar.ParentMenuActivity;
import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.TrackerActivity.interfaces.OnTrackersDownloadedListener;
import com.dalrirex.findmycar.TrackerActivity.objects.ObjectDeviceTracker;
import com.dalrirex.findmycar.TrackerActivity.objects.ObjectTracker;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.interfaces.OnObjectsDownloadedListener;

import java.util.ArrayList;

/**
 * The user's trackers with their state and battery, read again every TimeToRefresh seconds while
 * the screen is shown; a tapped one opens its routes. A tracker is added by its IMEI: payment
 * check, validation code, name of the car, link to the user and a check of that link.
 */
public class MyTrackersActivity extends ParentMenuActivity implements OnTrackersDownloadedListener,
        OnObjectsDownloadedListener, View.OnClickListener {

    /**
     * Tells onActivityResult which screen answered. The code check must succeed before the naming
     * screen is opened.
     */
    private static final int REQUEST_VALIDATE_CODE = 1;
    private static final int REQUEST_NAME_CAR = 2;

    /**
     * Created only when a user is logged in; every use sits behind the same userLogged check.
     */
    private TrackerManager trackerManager;
    private ListView listView;
    private EditText editTextImei;
    /**
     * Rebuilt from scratch on each device list; every reload sends this same set until the next
     * device list arrives.
     */
    private ArrayList<String> idsTrackers = new ArrayList<>();
    /**
     * Replaced by each positions reply; list row i is built from trackers.get(i), so a tapped
     * position indexes straight into it.
     */
    private ArrayList<ObjectTracker> trackers = new ArrayList<>();
    /**
     * Seconds between position reads, taken from the device list reply; with 30 the next reload is
     * posted 30000 ms later.
     */
    private int timeToRefresh;
    /**
     * Read from the text box at the click and kept there, because the payment check, both result
     * screens and both add requests all finish later and need the same value.
     */
    private String imeiToAdd;

    private final Handler handler = new Handler();
    /**
     * A single Runnable instance, so removeCallbacks(reload) cancels exactly the pending refresh.
     */
    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            trackerManager.getLocationsOfDevices(idsTrackers, MyTrackersActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_my_trackers, contentPage, false);
        contentPage.addView(contentView, 0);
        getSupportActionBar().setTitle(getString(R.string.nav_my_trackers));

        // Returns before trackerManager and the views are set up; onResume checks userLogged
        // again, so a guest never reaches them.
        if (userLogged == null) {
            showViewNotRegistered(getString(R.string.init_session_to_save_data), getString(R.string.flaticon_user_3), contentPage, this);
            return;
        }

        trackerManager = new TrackerManager();
        editTextImei = findViewById(R.id.imeiTracker);
        findViewById(R.id.buttonAddTracker).setOnClickListener(this);
        listView = findViewById(R.id.listTrackers);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyTrackersActivity.this, ListRoutesActivity.class);
                // The extra holds the tracker object drawn in that row.
                intent.putExtra("tracker", trackers.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        setItemSelected(4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (userLogged != null) {
            // Clicks stay off until a tracker callback turns them on again, on either success or
            // error.
            disableClicks(contentPage, null, true, false);
            // Each resume restarts the chain from the device list, so trackers linked while the
            // screen was hidden show up.
            trackerManager.getMeDevices(userLogged.getIduser(), this);
        }
    }

    @Override
    protected void onPause() {
        // Drops any pending refresh so nothing is requested while the screen is hidden.
        handler.removeCallbacks(reload);
        super.onPause();
    }

    @Override
    public void onTrackersDownloaded(Object result, int status, int timeToRefresh) {
        // On failure no reload is posted, so refreshing stops until the next resume.
        if (result == null || status != 1) {
            enabledClicks(contentPage, true);
            setTextError(contentPage, getString(R.string.error_unknown));
            return;
        }
        this.timeToRefresh = timeToRefresh;
        idsTrackers.clear();
        // The listener contract delivers a list of ObjectDeviceTracker here; only each device's
        // server id is kept.
        for (ObjectDeviceTracker device : (ArrayList<ObjectDeviceTracker>) result) {
            idsTrackers.add(device.getIdBusinessTracker());
        }
        // Runs at once instead of posting, so the first positions request goes out without waiting
        // one interval.
        reload.run();
    }

    /**
     * The positions of the trackers: shown, and asked again after timeToRefresh seconds while the
     * screen is shown.
     */
    @Override
    public void onObjectsDownloaded(Object result, int status) {
        // Done before the branch, so clicks come back whether the reply worked or failed.
        enabledClicks(contentPage, true);
        if (result == null || status != 1) {
            setTextError(contentPage, getString(R.string.error_unknown));
        } else {
            trackers = (ArrayList<ObjectTracker>) result;
            ArrayList<String> rows = new ArrayList<>();
            for (ObjectTracker tracker : trackers) {
                // No battery gives "-"; a level of 87.6 is cut to "87%".
                String battery = tracker.getBattery() == null ? "-" : (int) tracker.getBattery().getLevel() + "%";
                rows.add(getString(R.string.tracker_row, tracker.getName(), tracker.getStatus().getName(), battery));
            }
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        }
        // Clears any refresh already queued, for example when a new device list arrives while one
        // is pending, so only one refresh is ever waiting.
        handler.removeCallbacks(reload);
        // A reply can arrive after onPause; without this check it would post the loop again while
        // the screen is hidden.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            // The long literal keeps the millisecond product in long arithmetic.
            handler.postDelayed(reload, timeToRefresh * 1000L);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.buttonAddTracker) return;
        imeiToAdd = editTextImei.getText().toString();
        // Empty text, spaces only and the literal "null" are all rejected.
        if (Utils.isStringNullOrEmpty(imeiToAdd)) {
            editTextImei.setError(getString(R.string.required_field));
            return;
        }
        disableClicks(contentPage, null, true, false);
        trackerManager.checkPaymentOfDevice(imeiToAdd, new OnObjectsDownloadedListener() {
            @Override
            public void onObjectsDownloaded(Object result, int status) {
                enabledClicks(contentPage, true);
                // A null result means the request failed; status 1 means the device is paid; any
                // other status is shown as not paid.
                if (result == null) {
                    setTextError(contentPage, getString(R.string.error_unknown));
                } else if (status == 1) {
                    Intent intent = new Intent(MyTrackersActivity.this, ValidateCodeTrackerActivity.class);
                    intent.putExtra("imei", imeiToAdd);
                    startActivityForResult(intent, REQUEST_VALIDATE_CODE);
                } else {
                    setTextError(contentPage, getString(R.string.tracker_not_paid));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled code screen or naming screen ends the add silently; imeiToAdd keeps its old
        // value until the next click.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_VALIDATE_CODE) {
            startActivityForResult(new Intent(this, SelectNameCarForNewDeviceActivity.class), REQUEST_NAME_CAR);
        } else if (requestCode == REQUEST_NAME_CAR) {
            // The naming screen returns the car name in the "name_car" extra.
            addTracker(data.getStringExtra("name_car"));
        }
    }

    private void addTracker(String nameCar) {
        disableClicks(contentPage, null, true, false);
        // Uses the IMEI saved at the click, not whatever the text box holds now.
        trackerManager.addTrackerToUser(imeiToAdd, nameCar, userLogged.getIduser(), new OnObjectsDownloadedListener() {
            @Override
            public void onObjectsDownloaded(Object result, int status) {
                // On success clicks stay disabled, because the check request below is still
                // running.
                if (status != 1) {
                    enabledClicks(contentPage, true);
                    setTextError(contentPage, getString(R.string.error_unknown));
                    return;
                }
                // The tracker counts as added only after this second request confirms the link
                // between user and tracker.
                trackerManager.checkIfUserAndTrackerIsEnabledCorrectly(imeiToAdd, userLogged.getIduser(), new OnObjectsDownloadedListener() {
                    @Override
                    public void onObjectsDownloaded(Object result, int status) {
                        enabledClicks(contentPage, true);
                        if (status != 1) {
                            setTextError(contentPage, getString(R.string.error_unknown));
                            return;
                        }
                        setTextSuccess(contentPage, getString(R.string.tracker_added), -1);
                        editTextImei.setText(null);
                        // Reloading the device list shows the new tracker and restarts the refresh
                        // loop with the new id included.
                        trackerManager.getMeDevices(userLogged.getIduser(), MyTrackersActivity.this);
                    }
                });
            }
        });
    }
}
