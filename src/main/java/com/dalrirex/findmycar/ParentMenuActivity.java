/*
 * Base for screens with the lateral menu. After ParentActivity builds the toolbar and
 * contentAllPages, it inflates the drawer layout into contentAllPages and exposes contentPage,
 * where subclasses add their own views. A menu tap closes the drawer and starts the matching
 * screen unless it is already showing. Subclasses check their entry through setItemSelected and
 * lock the drawer during modal work. A subclass that sets mRegistrationBroadcastReceiver before
 * onResume receives "reminder_notification" broadcasts while it is resumed.
 */
package com.dalrirex.findmycar;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrirex.findmycar.TrackerActivity.MyTrackersActivity;
import com.dalrirex.findmycar.notificationsmanager.MyNotificationsActivity;
import com.google.android.material.navigation.NavigationView;

/**
 * Screens with the lateral menu: each puts its views into contentPage.
 */
public class ParentMenuActivity extends ParentActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Menu entries at the positions the screens select; the group at 6 holds notifications (0) and
     * settings (2).
     */
    private static final int[] ITEMS = {R.id.nav_home, R.id.nav_my_ubications, R.id.nav_parking_meter,
            R.id.nav_parking_area, R.id.nav_my_trackers, R.id.nav_my_cars};
    /**
     * Index 1 holds no entry (View.NO_ID); only sub-positions 0 and 2 name menu items.
     */
    private static final int[] ITEMS_MORE = {R.id.nav_notifications, View.NO_ID, R.id.nav_settings};

    protected ViewGroup contentPage;
    /**
     * It is registered in onResume and unregistered in onPause, only when a subclass has set it.
     */
    protected BroadcastReceiver mRegistrationBroadcastReceiver;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to follow super.onCreate, which sets contentAllPages. Index 0 puts the menu
        // layout beneath any later children.
        View menuView = getLayoutInflater().inflate(R.layout.activity_parent_menu, contentAllPages, false);
        contentAllPages.addView(menuView, 0);
        contentPage = findViewById(R.id.contentPage);
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                (Toolbar) findViewById(R.id.toolbar), R.string.open_menu, R.string.close_menu);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRegistrationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("reminder_notification"));
        }
    }

    @Override
    protected void onPause() {
        if (mRegistrationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        }
        super.onPause();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        Class<?> screen = null;
        int id = item.getItemId();
        if (id == R.id.nav_home) screen = MainActivity.class;
        else if (id == R.id.nav_my_ubications) screen = MyUbicationsActivity.class;
        else if (id == R.id.nav_parking_meter) screen = ParkingMeterActivity.class;
        else if (id == R.id.nav_parking_area) screen = ParkingAreaActivity.class;
        else if (id == R.id.nav_my_trackers) screen = MyTrackersActivity.class;
        else if (id == R.id.nav_my_cars) screen = MyCarsActivity.class;
        else if (id == R.id.nav_notifications) screen = MyNotificationsActivity.class;
        else if (id == R.id.nav_settings) screen = SettingsActivity.class;
        // Tapping the current screen's entry, or an id not listed above, starts nothing. The
        // current screen is not finished, so Back returns to it.
        if (screen != null && screen != getClass()) {
            startActivity(new Intent(this, screen));
        }
        return true;
    }

    public void setItemSelected(int position) {
        // Position must be 0 to 5, as listed in ITEMS; any other value throws
        // ArrayIndexOutOfBoundsException.
        navigationView.setCheckedItem(ITEMS[position]);
    }

    /**
     * Position is ignored; only subPosition picks the entry, so (6, 2) checks settings.
     */
    public void setItemSelected(int position, int subPosition) {
        navigationView.setCheckedItem(ITEMS_MORE[subPosition]);
    }

    public void disableOpenLateralMenu() {
        // Locked closed means neither a swipe nor the toolbar toggle opens the drawer until
        // enableOpenLateralMenu runs.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void enableOpenLateralMenu() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
