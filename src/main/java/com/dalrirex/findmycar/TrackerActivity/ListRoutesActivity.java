/*
 * Shows the routes that one tracker recorded on a single chosen day, starting with today. onCreate
 * reads the tracker from the launching intent, wires a date picker and pull-to-refresh, and starts
 * a download when a connection exists. Both the picker and the refresh go through
 * applyNewDateSelected, which relabels the date, empties the current list and calls
 * initiateDownloadItems. That method turns dateSelected into a whole-day range and asks
 * TrackerManager for routes, with clicks disabled until onObjectsDownloaded re-enables them and
 * fills the list or shows a no-data view. Network changes reported to handleServiceNetwork show a
 * no-internet snackbar or retry the download.
 */
package com.dalrirex.findmycar.TrackerActivity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.dalrirex.findmycar.ParentActivity;
import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.TrackerActivity.adapters.AdapterListRoutes;
import com.dalrirex.findmycar.TrackerActivity.objects.ObjectRoute;
import com.dalrirex.findmycar.TrackerActivity.objects.ObjectTracker;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.interfaces.OnButtonSnackBarClick;
import com.dalrirex.findmycar.interfaces.OnObjectsDownloadedListener;
import com.dalrirex.findmycar.network.NetworkUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ListRoutesActivity extends ParentActivity implements OnObjectsDownloadedListener, AdapterListRoutes.OnItemClickListener, View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    private SwipeRefreshLayout swipeContainer;
    private RecyclerView recyclerView;

    private AdapterListRoutes mAdapter;
    /**
     * The same list object is handed to the adapter, so clearing it in applyNewDateSelected also
     * empties what the adapter shows.
     */
    private ArrayList<ObjectRoute> arrayList;
    private ObjectTracker trackerSelected;
    private TrackerManager trackerManager;

    private View viewNoData;

    /**
     * The flag is static, so every instance of this activity shares the no-internet state; the
     * snackbar belongs to its own screen.
     */
    private static boolean showMessageNoInternet;
    private Snackbar snackBarNoInternet;

    private ViewGroup selectDatePicker;
    private TextView dateTextView;
    private DatePickerDialog datePicker;

    /**
     * The day whose routes are listed; only its year, month and day are used, both for the query
     * range and for the today and yesterday labels.
     */
    private DateTime dateSelected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.activity_list_routes, null, false);
        // The screen's layout goes in at index 0 of contentAllPages from ParentActivity, ahead of
        // any views that container already holds.
        contentAllPages.addView(contentView, 0);

        Intent intent = getIntent();
        trackerSelected = intent.getParcelableExtra("tracker");
        // Without a tracker there is nothing to query, so the activity closes; the return keeps
        // the code below from using a null trackerSelected.
        if (trackerSelected == null) {
            finish();
            return;
        }

        trackerManager = new TrackerManager();

        // The first query uses today's date as seen on the phone, like a date picked later.
        dateSelected = DateTime.now();
        Utils.logE(TAG, "Hora para descargar: " + dateSelected.toString());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(trackerSelected.getName());

        selectDatePicker = (ViewGroup) findViewById(R.id.selectDatePicker);
        dateTextView = (TextView) findViewById(R.id.dateTextView);
        dateTextView.setText(getString(R.string.today));
        selectDatePicker.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(ListRoutesActivity.this,
                DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull re-runs the query for the date already selected rather than going back to
                // today.
                applyNewDateSelected();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months count from 0 and Joda months from 1, so March arrives as 2 and
                // becomes 3 here; the dialog constructor below subtracts one for the same reason.
                int month = monthOfYear + 1;
                Utils.logE(TAG, "Fecha seleccionada: " + dayOfMonth + "/" + month + "/" + year);

                // The fields are set on the current moment, so its time of day carries over. The
                // month is set before the day because Joda rejects a day the month lacks: with
                // today in February and the 31st of March picked, setting the day first would
                // fail, while this order reaches March first and then the 31st.
                dateSelected = new DateTime().withYear(year)
                        .withMonthOfYear(month).withDayOfMonth(dayOfMonth);

                Utils.logE(TAG, "Ha seleccionado: " + dateSelected.toString());

                applyNewDateSelected();
            }

        }, dateSelected.getYear(), dateSelected.getMonthOfYear() - 1, dateSelected.getDayOfMonth());
        // No future dates can be selected
        datePicker.getDatePicker().setMaxDate(new Date().getTime());

        if (NetworkUtil.getConnectivityStatus(this) !=
                NetworkUtil.TYPE_NOT_CONNECTED) {
            initiateDownloadItems();
        } else {
            showSnackbarNoInternet();
        }
    }


    private void showSnackbarNoInternet() {
        snackBarNoInternet = setTextErrorWithButton(contentAllPages,
                getString(R.string.check_internet), getString(R.string.check),
                new OnButtonSnackBarClick() {
                    @Override
                    public void onButtonClick() {
                        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                    }
                });
        // Set after the snackbar is shown, so a later reconnect in handleServiceNetwork knows to
        // dismiss it and retry the download.
        showMessageNoInternet = true;
    }

    @Override
    protected void handleServiceNetwork(Intent intent) {
        if (intent.getStringExtra("type").equals("network_changed")) {
            // A missing network_status reads as -1, which matches neither branch below, so such a
            // broadcast changes nothing.
            int status = intent.getIntExtra("network_status", -1);
            // The download is retried only when the no-internet message was raised; a connection
            // change while already online does not reload the list.
            if (showMessageNoInternet && status != -1 &&
                    status != NetworkUtil.TYPE_NOT_CONNECTED) {
                showMessageNoInternet = false;
                if (snackBarNoInternet != null) {
                    snackBarNoInternet.dismiss();
                    snackBarNoInternet = null;
                }
                initiateDownloadItems();
            }
            if (status == NetworkUtil.TYPE_NOT_CONNECTED) {
                showSnackbarNoInternet();
            }
        }
    }

    private void initiateDownloadItems() {
        int year = dateSelected.getYear();
        int month = dateSelected.getMonthOfYear();
        int day = dateSelected.getDayOfMonth();

        String monthS = month + "";
        if (month < 10) {
            monthS = "0" + month;
        }

        String dayS = day + "";
        if (day < 10) {
            dayS = "0" + day;
        }

        // Both ends are written in UTC form from the day's numbers, each padded to two digits; for
        // day 5 of month 3 the range runs from <year>-03-05T00:00:00Z to <year>-03-05T23:59:59Z.
        String fromDate = year + "-" + monthS + "-" + dayS + "T00:00:00Z";
        String toDate = year + "-" + monthS + "-" + dayS + "T23:59:59Z";

        Utils.logE(TAG, "From date: " + fromDate);

        // Clicks on the page stay disabled until onObjectsDownloaded re-enables them when the
        // reply arrives.
        disableClicks(contentAllPages, null, true, false);
        ArrayList<String> id_devices = new ArrayList<>();
        id_devices.add(trackerSelected.getId());
        trackerManager.getRouteOfDevicesTest(id_devices, fromDate, toDate, this);
    }


    private void setAdapterListView(ArrayList<ObjectRoute> items) {
        this.arrayList = items;
        // With no routes, a no-data view is shown and any earlier adapter is left as it is; it
        // already shows nothing because applyNewDateSelected cleared the shared list.
        if (!checkIfExistsdata()) {
            return;
        }

        mAdapter = new AdapterListRoutes(ListRoutesActivity.this, items);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(this);
    }

    private boolean checkIfExistsdata() {
        if (arrayList == null || arrayList.size() == 0) {
            // No routes for the selected day
            if (viewNoData != null) {
                contentAllPages.removeView(viewNoData);
            }
            viewNoData = addViewNoDataAwesome(contentAllPages,
                    getString(R.string.no_routes_avaibles),
                    getString(R.string.awesome_car), null, null);
            return false;
        }
        if (viewNoData != null) {
            contentAllPages.removeView(viewNoData);
        }
        return true;
    }

    @Override
    public void onObjectsDownloaded(Object object, int error) {
        enabledClicks(contentAllPages, true);
        swipeContainer.setRefreshing(false);
        // An error value of 1 is treated as success; any other value, or a null result, shows only
        // a generic error and leaves the list as applyNewDateSelected left it.
        if (object == null || error != 1) {
            // error
            setTextError(contentAllPages, getString(R.string.error_unknown));
        } else {
            // The result is cast unchecked, so the download must deliver an ArrayList of
            // ObjectRoute.
            setAdapterListView((ArrayList<ObjectRoute>) object);
        }
    }

    @Override
    public void onItemClick(View view, ObjectRoute obj, int position) {
        if (obj != null) {
            Intent intent = new Intent(this, ShowRouteActivity.class);
            intent.putExtra("route",obj);
            intent.putExtra("tracker", trackerSelected);
            startActivity(intent);
        }
    }


    private void showDatePicker(){
        datePicker.show();
    }


    private void applyNewDateSelected() {

        // Today and yesterday are compared at the start of the day, so the time kept in
        // dateSelected does not affect the label; any other day uses the locale's medium date
        // format.
        if (isToday()) {
            dateTextView.setText(getString(R.string.today));
        } else if (isYesterday()) {
            dateTextView.setText(getString(R.string.yesterday));
        } else {
            DateTimeFormatter fmt = DateTimeFormat.mediumDate().withLocale(Locale.getDefault());                
            dateTextView.setText(fmt.print(dateSelected));
        }

        if (arrayList != null) {
            arrayList.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        initiateDownloadItems();
    }

    private boolean isYesterday() {
        DateTime yesterday = new DateTime().withTimeAtStartOfDay().minusDays(1);
        return dateSelected.withTimeAtStartOfDay().isEqual(yesterday);
    }

    private boolean isToday() {
        DateTime today = new DateTime().withTimeAtStartOfDay();
        return dateSelected.withTimeAtStartOfDay().isEqual(today);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectDatePicker:
                showDatePicker();
                break;
        }
    }

}
