/*
 * Shows the logged-in user's notifications in a pull-to-refresh list, and opens an activity or a
 * web page when an item or its button is tapped. onCreate sets up the list and ads and starts a
 * download only when a user is logged in and the network is up. Otherwise it shows a login prompt
 * or a no-internet snackbar. Each non-null download result replaces the list's adapter and is
 * followed by a call to markReadNotifications. Network-change messages arrive through
 * handleServiceNetwork, which restarts the download once connectivity returns after the snackbar
 * was shown.
 */
package com.dalrirex.findmycar.notificationsmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.dalrirex.adswappsstudio.AdViewWapps;
import com.dalrirex.findmycar.Adapters.AdapterMyNotifications;
import com.dalrirex.findmycar.ParentMenuActivity;
import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.interfaces.OnButtonSnackBarClick;
import com.dalrirex.findmycar.interfaces.OnObjectsDownloadedListener;
import com.dalrirex.findmycar.network.NetworkUtil;
import com.dalrirex.findmycar.objects.ObjectMyNotifications;
import com.dalrirex.findmycar.objects.ObjectUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class MyNotificationsActivity extends ParentMenuActivity implements AdapterMyNotifications.OnItemClickListener{

    private final String TAG = MyNotificationsActivity.class.getSimpleName();

    /**
     * The "waiting for network" flag is static, so it is shared by every instance and outlives a
     * recreated activity; the snackbar belongs to this instance's views.
     */
    private Snackbar snackBarNoInternet;
    private static boolean showMessageNoInternet = false;

    private RecyclerView mRecyclerView;
    private AdapterMyNotifications cardAdapter;
    /**
     * Current list; set by setAdapterListView and checked by checkIfExistData to choose between
     * the list and the empty-state view.
     */
    private ArrayList<ObjectMyNotifications> arrayList;

    private SwipeRefreshLayout swipeContainer;

    private ObjectUser userLogged;

    /**
     * Empty-state view placed in contentPage; kept so it can be removed before a new one is added
     * or when data arrives.
     */
    private View viewNoData;

    private NotificationDownloadManager notificationDownloadManager;
    private AdViewWapps adViewWapps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Inflate the layout
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then inserted at index 0 of the parent activity's
        // contentPage, so it sits ahead of views the parent already added there.
        View contentView = inflater.inflate(R.layout.activity_my_notifications, null, false);

        // Adding content to contentPage which is created from parent activity
        contentPage.addView(contentView,0);

        getSupportActionBar().setTitle(getString(R.string.nav_notifications));

        userLogged = getUserLogged();
        // Without a user nothing below runs: no list, swipe listener, ads or download, and
        // notificationDownloadManager stays null.
        if(userLogged == null){
            showViewNotRegistered(getString(R.string.init_session_to_save_data), getString(R.string.flaticon_user_3), contentPage, this);
            return;
        }

        notificationDownloadManager = new NotificationDownloadManager();

        //Get and load the info
        mRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Lookup the swipe container view
        swipeContainer = findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh empties the list and downloads directly, without the click
                // blocking that initiateDownloadItems adds; the spinner is stopped in the download
                // callback.
                clearAllItems();
                downloadItems();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        //Initialize Ads.
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID").build();
        MoPub.initializeSdk(this, sdkConfiguration, null);

        adViewWapps = findViewById(R.id.adViewWapps);
        adViewWapps.addTestDeviceToGoogleAds("YOUR_TEST_DEVICE_ID");
        adViewWapps.setDebugMode(true);
        // userLogged is non-null at this point, so only the premium flag decides whether the
        // banner is hidden or loaded.
        if(userLogged != null && userLogged.isPremium()){
            adViewWapps.setVisibility(View.GONE);
        }else {
            adViewWapps.configActivity(this);
            adViewWapps.configGoogleAd(getString(R.string.banner_ad_unit_id_my_notifications),null,true);
            boolean premiumBanners = false;
            adViewWapps.loadAds(premiumBanners,false);
        }

        //Check if we have access to network
        if (NetworkUtil.getConnectivityStatus(this) != NetworkUtil.TYPE_NOT_CONNECTED) {
            initiateDownloadItems();
        } else {
            showSnackbarNoInternet();
        }
    }

    private void showSnackbarNoInternet(){
        snackBarNoInternet = setTextErrorWithButton(contentPage, getString(R.string.check_internet), getString(R.string.check),
                new OnButtonSnackBarClick() {
                    @Override
                    public void onButtonClick() {
                        // Opens the system Wi-Fi settings so the user can connect.
                        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                    }
                });
        showMessageNoInternet = true;
    }


    @Override
    protected void handleServiceNetwork(Intent intent) {
        String messageContent = intent.getStringExtra("type");
        // Only messages of type "network_changed" are handled; a status of -1 means the
        // "network_status" extra was missing.
        if (messageContent.equals("network_changed")) {
            int networkStatus = intent.getIntExtra("network_status", -1);

            // Reloads only when a no-internet snackbar was shown earlier and the new status is a
            // real connection. Example: being offline at start sets the flag; a later connected
            // status dismisses the snackbar, clears the list and downloads again. The flag is
            // reset, so a second connected status does nothing.
            if(showMessageNoInternet && networkStatus != -1 && networkStatus != NetworkUtil.TYPE_NOT_CONNECTED){
                showMessageNoInternet = false;
                if(snackBarNoInternet != null){
                    snackBarNoInternet.dismiss();
                    snackBarNoInternet = null;
                }

                //Delete the previously downloaded items before downloading again
                clearAllItems();
                // No list to download for a user who is not logged in (onCreate returned early).
                if (notificationDownloadManager != null)
                    initiateDownloadItems();
            }

            // Each disconnect creates a new snackbar and replaces the reference to the old one.
            if (networkStatus == NetworkUtil.TYPE_NOT_CONNECTED) {
                showSnackbarNoInternet();
            }
        }
    }

    /**
     * Empties and replaces the list and notifies the current adapter before dropping the
     * reference; a new adapter is created on the next non-empty download.
     */
    private void clearAllItems(){
        if(arrayList!= null) {
            arrayList.clear();
            arrayList = new ArrayList<>();
        }
        if(cardAdapter!= null)
            cardAdapter.notifyDataSetChanged();
        cardAdapter = null;
    }

    private void initiateDownloadItems(){
        // Clicks on the content are blocked for this download and unblocked again in the download
        // callback.
        disableClicks(contentPage, null, true, false);
        downloadItems();
    }

    private void downloadItems(){
        notificationDownloadManager.getNotificationsList(userLogged, new OnObjectsDownloadedListener() {
            @Override
            public void onObjectsDownloaded(Object objects, int statusCode) {
                // Runs for every result, including null, so the screen is unblocked and the
                // refresh spinner stops before any error is shown.
                enabledClicks(contentPage, true);
                swipeContainer.setRefreshing(false);
                if(objects == null){
                    setTextError(contentPage, getString(R.string.error_unknown));
                    return;
                }

                // The listener delivers an untyped Object, so the manager must hand back a list of
                // ObjectMyNotifications or this cast fails.
                ArrayList<ObjectMyNotifications> param = (ArrayList<ObjectMyNotifications>) objects;
                setAdapterListView(param);

                //Una vez bajadas mis notificaciones, las marcamos como vistas.
                markReadNotifications();
            }
        });
    }

    private void markReadNotifications(){
        notificationDownloadManager.markReadNotifications(userLogged, new OnObjectsDownloadedListener() {
            @Override
            public void onObjectsDownloaded(Object objects, int statusCode) {
                Utils.logE(TAG, "Marcadas como leídas "+statusCode);
            }
        });
    }

    private void setAdapterListView(ArrayList<ObjectMyNotifications> arrayList) {
        this.arrayList = arrayList;
        Utils.logE(TAG, "Check if exist data: " +checkIfExistData());

        // An empty or null list gets no new adapter; checkIfExistData has already put the
        // empty-state view in place.
        if (!checkIfExistData())
            return;

        cardAdapter = new AdapterMyNotifications(this, arrayList);

        mRecyclerView.setAdapter(cardAdapter);
        cardAdapter.setOnItemClickListener(this);
    }

    /**
     * Always removes the current empty-state view first and adds a fresh one only for a null or
     * empty list, so contentPage holds at most one at a time.
     */
    private boolean checkIfExistData(){
        if(arrayList == null || arrayList.size() == 0){
            if(viewNoData != null) {
                contentPage.removeView(viewNoData);
            }

            viewNoData = addViewNoDataAwesome(contentPage, getString(R.string.no_notifications), getString(R.string.awesome_bell_o), null, null);
            return false;
        }

        if(viewNoData != null) {
            contentPage.removeView(viewNoData);
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        setItemSelected(6,0);
    }

    @Override
    public void onItemClick(View view, ObjectMyNotifications object, int position) {
        if(object == null)
            return;

        // The activity name is resolved relative to the application package. Example: a package
        // name of a.b and an activity of Main load a.b.Main. A name that matches no class only
        // prints the stack trace and keeps this screen open.
        if(!Utils.isStringNullOrEmpty(object.getActivity())) {
            Intent cls;
            try {
                cls = new Intent(this, Class.forName(getApplicationContext().getPackageName() +"."+object.getActivity()));
                cls.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Each param becomes a string extra before the target starts and this screen
                // finishes.
                for (Map.Entry<String, String> entry : object.getParams().entrySet()) {
                    cls.putExtra(entry.getKey(), entry.getValue());
                }
                startActivity(cls);
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onButtonItemClick(View view, ObjectMyNotifications object, int position) {
        if(object == null)
            return;

        if(!Utils.isStringNullOrEmpty(object.getUrlButtonOpen())){
            // Any value starting with "http", including https, opens in a browser without
            // finishing this screen; anything else is treated as an activity name, as in
            // onItemClick.
            if(object.getUrlButtonOpen().startsWith("http")){
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(object.getUrlButtonOpen()));
                startActivity(browserIntent);
            }else{
                Intent cls;
                try {
                    cls = new Intent(this, Class.forName(getApplicationContext().getPackageName() +"."+object.getUrlButtonOpen()));
                    cls.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(!object.getParams().isEmpty()){
                        Iterator<Map.Entry<String, String>> iter = object.getParams().entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, String> entry = iter.next();
                            // Concatenating with "" turns a null key or value into the text
                            // "null".
                            cls.putExtra(""+entry.getKey(),""+entry.getValue() );
                            iter.remove();
                        }
                    }
                    startActivity(cls);
                    finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // adViewWapps stays null when onCreate returned early for a logged-out user, so onPause,
        // onResume and onDestroy each check it.
        if (adViewWapps != null) {
            adViewWapps.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adViewWapps != null) {
            adViewWapps.resume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (adViewWapps != null) {
            adViewWapps.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything and without calling super, so the parent's menu
        // setup does not run here.
        return true;
    }
}
