/*
 * Lets the user name the car for a new tracking device and returns that name to the caller. It
 * downloads the user's cars through the inherited downloadManager and shows them as a grid.
 * Tapping a car fills the name field with its brand, model and color, and the user can also type a
 * name. Continue returns a non-empty name as the "name_car" extra with RESULT_OK. Connectivity
 * handling matches the route list: a snackbar while offline and a retried download once a
 * connection returns.
 */
package com.dalrirex.findmycar.TrackerActivity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dalrirex.findmycar.ParentActivity;
import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.TrackerActivity.adapters.AdapterListNameCar;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.Util.VerticalSpaceItemDecoration;
import com.dalrirex.findmycar.interfaces.OnButtonSnackBarClick;
import com.dalrirex.findmycar.interfaces.OnMyCarsDownloadedListener;
import com.dalrirex.findmycar.network.NetworkUtil;
import com.dalrirex.findmycar.objects.ObjectCars;

import java.util.ArrayList;

public class SelectNameCarForNewDeviceActivity extends ParentActivity implements OnMyCarsDownloadedListener,
                                                                    AdapterListNameCar.OnItemClickListener,
                                                                    View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    private EditText editTextNameCar;
    private Button buttonContinue;
    private RecyclerView recyclerView;
    private AdapterListNameCar mAdapter;
    private ArrayList<ObjectCars> arrayList;
    private ViewGroup contentPage;


    /**
     * The flag is static, so every instance of this activity shares the no-internet state; the
     * snackbar belongs to its own screen.
     */
    private static boolean showMessageNoInternet;
    private Snackbar snackBarNoInternet;

    /**
     * Estimated column width passed to Utils.calculateNoOfColumns, which sets how many grid
     * columns fit on the screen.
     */
    private final int ESTIMATED_WIDTH_COLUM = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_name_car_for_new_device);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(null);

        editTextNameCar = (EditText) findViewById(R.id.nameCar);
        contentPage = (ViewGroup) findViewById(R.id.contentPage);
        buttonContinue = (Button) findViewById(R.id.buttonContinue);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        buttonContinue.setOnClickListener(this);

        // The column count depends on the screen, so it is computed here and again in
        // onConfigurationChanged.
        int mNoOfColumns = Utils.calculateNoOfColumns(getApplicationContext(),
                ESTIMATED_WIDTH_COLUM);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, mNoOfColumns);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(Utils.dpToPx(8)));

        recyclerView.setHasFixedSize(true);

        // The soft keyboard stays hidden when the screen opens, even though the screen holds a
        // text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (NetworkUtil.getConnectivityStatus(this) !=
                NetworkUtil.TYPE_NOT_CONNECTED) {
            initiateDownloadItems();
        } else {
            showSnackbarNoInternet();
        }
    }

    private void showSnackbarNoInternet() {
        snackBarNoInternet = setTextErrorWithButton(contentPage,
                getString(R.string.check_internet), getString(R.string.check),
                new OnButtonSnackBarClick() {
                    @Override
                    public void onButtonClick() {
                        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                    }
                });
        showMessageNoInternet = true;
    }

    @Override
    protected void handleServiceNetwork(Intent intent) {
        if (intent.getStringExtra("type").equals("network_changed")) {
            // As in the route list, a missing network_status gives -1 and changes nothing, and the
            // download is retried only after the no-internet message was raised.
            int status = intent.getIntExtra("network_status", -1);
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int mNoOfColumns = Utils.calculateNoOfColumns(getApplicationContext(),
                ESTIMATED_WIDTH_COLUM);
        // A fresh GridLayoutManager with the recomputed column count replaces the old one; the
        // adapter and its data stay in place.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, mNoOfColumns);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void initiateDownloadItems() {
        disableClicks(contentPage, null, true, false);
        // Clicks stay disabled until onMyCarsDownloaded re-enables them.
        downloadManager.getMyCars(userLogged, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so this screen contributes no menu entries.
        return true;
    }

    private void setAdapterListView() {
        if (!checkIfExistsdata()) {
            return;
        }

        mAdapter = new AdapterListNameCar(SelectNameCarForNewDeviceActivity.this, arrayList);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    private boolean checkIfExistsdata() {
        // With no cars the grid is hidden, and the user can still type a name by hand.
        if (arrayList == null || arrayList.size() == 0) {
            // No cars to suggest a name from
            recyclerView.setVisibility(View.GONE);
            return false;
        }
        recyclerView.setVisibility(View.VISIBLE);
        return true;
    }


    @Override
    public void onMyCarsDownloaded(ArrayList<ObjectCars> arrayCars, int error) {
        enabledClicks(contentPage, true);
        arrayList = arrayCars;
        setAdapterListView();
    }

    @Override
    public void onItemSelected(View view, ObjectCars obj, int position) {
        if (obj != null) {
            // For brand A, model B and color C the field reads "A B - C", which the user can still
            // edit before continuing.
            String nameCar = obj.getBrand() + " " + obj.getModel() +
                    " - " + obj.getColor();
            editTextNameCar.setText(nameCar);
        }
    }

    private void onButtonContinueClick() {
        String nameCar = editTextNameCar.getText().toString();
        // An empty name marks the field with an error and keeps the screen open.
        if (Utils.isStringNullOrEmpty(nameCar)) {
            editTextNameCar.setError(getString(R.string.required_field));
        } else {
            Intent intent = new Intent();
            intent.putExtra("name_car", nameCar);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonContinue) {
            onButtonContinueClick();
        }
    }

    /**
     * The empty body replaces the default back handling; in the shown code, onButtonContinueClick
     * is the only place this screen calls finish.
     */
    @Override
    public void onBackPressed() {

    }



}
