/*
 * Lists the user's stored parking-meter alarms from Realm in a RecyclerView, opens
 * AddParkingMeterActivity to add or edit one, and turns alarms on or off through AlarmReceiver.
 * onCreate shows a not-registered view and stops when no user is logged in; otherwise it sets up
 * ads, the list and the add button. Adapter events arrive through ItemsAdapterListener: selection
 * state lives in the adapter, while the activity holds the ActionMode, which starts on the first
 * selection and ends when the count drops to zero or after a confirmed delete. An add or edit that
 * returns RESULT_OK rereads every alarm and rebuilds the adapter.
 */
package com.dalrirex.findmycar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnykov.fab.FloatingActionButton;
import com.dalrirex.adswappsstudio.AdViewWapps;
import com.dalrirex.findmycar.Adapters.AdapterAlarmLists;
import com.dalrirex.findmycar.Alarm.AlarmReceiver;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.objects.ObjectAlarms;
import com.dalrirex.findmycar.objects.ObjectUser;
import com.dalrirex.showdialog.OnDialogButtonOkListener;
import com.dalrirex.showdialog.ShowDialog;

import java.util.ArrayList;
import java.util.List;

public class ParkingMeterActivity extends ParentMenuActivity implements AdapterAlarmLists.ItemsAdapterListener {
    private static final String TAG = "ReminderActivity";
    /**
     * Request code shared by add and edit launches, so either result triggers a reload.
     */
    private static final int REQUEST_ADD_UPDATE_ALARM = 112;
    private AdapterAlarmLists cardAdapter;
    private ActionModeCallback actionModeCallback;
    private RecyclerView mRecyclerView;
    private FloatingActionButton fab;
    /**
     * Set from the launching intent's extra, with -1 when the extra is absent.
     */
    private int idAlarmNotificationReceived = -1;
    /**
     * Null whenever no selection mode is active; onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    private ObjectUser userLogged;
    /**
     * Positions passed in by the adapter callbacks are used as indexes into this list.
     */
    private ArrayList<ObjectAlarms> arrayMyAlarms;
    /**
     * Empty-state view added to contentPage, kept so it can be removed before a new one is added
     * or when data appears.
     */
    private View viewNoData;
    private AdViewWapps adViewWapps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.activity_parking_meter, null, false);
        contentPage.addView(contentView, 0);
        getSupportActionBar().setTitle(getString(R.string.nav_parking_meter));


        userLogged = getUserLogged();

        if (userLogged == null) {
            // Session not started. GoTo initial view
            showViewNotRegistered(getString(R.string.init_session_to_save_data), getString(R.string.flaticon_alarm_clock), contentPage, this);
            return;
        }

        // Defaults to -1 when the intent carries no alarm id.
        idAlarmNotificationReceived = getIntent().getIntExtra("id_alarm_notification", -1);

        mRecyclerView = findViewById(R.id.recycler_view);

        //------------ Ads Google+
        adViewWapps = findViewById(R.id.adViewWapps);
        if (userLogged == null || !userLogged.isPremium()) {
            adViewWapps.configActivity(this);
            adViewWapps.configGoogleAd(getString(R.string.banner_ad_unit_id_parking_meter), null, true);
            adViewWapps.loadAds(false, false);
        } else {
            adViewWapps.setVisibility(View.GONE);
        }


        actionModeCallback = new ActionModeCallback();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        fab = findViewById(R.id.fab);
        fab.attachToRecyclerView(mRecyclerView);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent register = new Intent(ParkingMeterActivity.this, AddParkingMeterActivity.class);
                startActivityForResult(register, REQUEST_ADD_UPDATE_ALARM);
            }
        });

        // Loads every stored alarm, with no filter, before the first adapter is built.
        arrayMyAlarms = new ArrayList<>(realm.where(ObjectAlarms.class).findAll());
        setAdapterListView(arrayMyAlarms);

        // The receiver only logs: any intent is logged, and the "reminder_notification" action
        // also logs its alarm id extra, -1 when absent.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                Utils.logE(TAG, "Recibido en Reminder Activity");
                if (intent.getAction().equals("reminder_notification")) {
                    Utils.logE(TAG, "ID Alarma recibido " + intent.getIntExtra("id_alarm_notification", -1));
                }
            }
        };
    }

    private boolean checkIfExistsdata(ArrayList<ObjectAlarms> list) {
        //Show FAB

        fab.show();
        // Removing any earlier empty view first means only one is ever attached; the return value
        // tells the caller whether to build an adapter.
        if (list == null || list.size() == 0) {
            if (viewNoData != null) contentPage.removeView(viewNoData);
            viewNoData = addViewNoData(contentPage, getString(R.string.no_parking_meter), getString(R.string.icon_alarm), null, null);
            return false;
        } else {
            //Remove ViewNoData
            if (viewNoData != null) {
                contentPage.removeView(viewNoData);
            }
            return true;
        }
    }

    private void setAdapterListView(ArrayList<ObjectAlarms> arrayObjectAlarms) {

        // With no data the adapter is cleared and nothing is written to Realm.
        if (!checkIfExistsdata(arrayObjectAlarms)) {
            mRecyclerView.setAdapter(null);
            return;
        }
        // Writes every alarm in the list back to Realm in one transaction before the adapter is
        // built.
        realm.beginTransaction();
        realm.insertOrUpdate(arrayObjectAlarms);
        realm.commitTransaction();

        cardAdapter = new AdapterAlarmLists(this, arrayObjectAlarms, this, false, true);
        mRecyclerView.setAdapter(cardAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setItemSelected(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful add or edit reloads the list; cancelled or other results go to the
        // parent class.
        if (requestCode == REQUEST_ADD_UPDATE_ALARM && resultCode == RESULT_OK) {
            arrayMyAlarms = new ArrayList<>(realm.where(ObjectAlarms.class).findAll());
            setAdapterListView(arrayMyAlarms);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onEnableDisableAlarmClicked(int position) {
        // The position indexes arrayMyAlarms, so that list must match the adapter's rows.
        ObjectAlarms alarm = arrayMyAlarms.get(position);
        AlarmReceiver alarmCar = new AlarmReceiver(this, alarm);
        // The old state is read before it is flipped; e.g. an active alarm is set inactive and
        // then cancelled, while an inactive one is set active and scheduled.
        boolean enabled = alarm.isActive();

        // The flip is done inside a transaction and saved with insertOrUpdate, so the stored
        // record carries the new state.
        realm.beginTransaction();
        alarm.setActive(!alarm.isActive());
        realm.insertOrUpdate(alarm);
        realm.commitTransaction();

        if (enabled) {
            alarmCar.cancelAlarm(this, alarm.getIdAlarm(), true);
            Utils.logE(TAG, "Alarma desactivada " + alarm.getIdAlarm());
        } else {
            alarmCar.setAlarm(true);
        }
        cardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onIconClicked(int position) {
        // Tapping a row's icon starts selection mode if it is not already on, then toggles that
        // row.
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    @Override
    public void onIconStarClicked(int position) {
        ObjectAlarms mAlarm = arrayMyAlarms.get(position);
        // Builds an AlarmReceiver for the tapped alarm without keeping it, then redraws the list.
        new AlarmReceiver(this, mAlarm);

        cardAdapter.notifyDataSetChanged();

    }

    @Override
    public void onMessageRowClicked(int position) {
        // verify whether action mode is enabled or not
        // if enabled, change the row state to activated
        if (cardAdapter.getSelectedItemCount() > 0) {
            // While any row is selected, a tap toggles that row's selection instead of opening the
            // editor.
            enableActionMode(position);
        } else {
            ObjectAlarms mAlarm = arrayMyAlarms.get(position);

            Intent addParking = new Intent(this, AddParkingMeterActivity.class);
            // Passes the alarm id so the editor opens that alarm; its result comes back under the
            // same request code and reloads the list.
            addParking.putExtra("id_alarm", mAlarm.getIdAlarm());
            startActivityForResult(addParking, REQUEST_ADD_UPDATE_ALARM);


        }
    }

    @Override
    public void onRowLongClicked(int position) {
        // long press is performed, enable action mode
        enableActionMode(position);
    }

    private void enableActionMode(int position) {
        // Both long press and taps during selection come here; the action mode is started once and
        // reused.
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    private void toggleSelection(int position) {
        cardAdapter.toggleSelection(position);
        int count = cardAdapter.getSelectedItemCount();

        // Reaching zero finishes the mode, which runs onDestroyActionMode and clears actionMode;
        // callers must have started the mode first.
        if (count == 0) {
            actionMode.finish();
        } else {
            // The title shows the count, e.g. 3 selected rows format selected_count with "3";
            // invalidate asks the callback to prepare its menu again.
            actionMode.setTitle(getString(R.string.selected_count, ("" + count)));
            actionMode.invalidate();
        }
    }

    private void showMessageConfirmationToDelete() {
        final ShowDialog dialog = new ShowDialog(this, getSupportFragmentManager(), getString(R.string.title_delete_alarm),
                getString(R.string.desc_delete_alarm), R.color.colorPrimary);

        dialog.setOnDialogButtonOkClickListener(new OnDialogButtonOkListener() {
            @Override
            public void onDialogOkListener() {
                deleteItems();
                // Ends selection mode after deleting, which clears selections and shows the button
                // again.
                actionMode.finish();
            }
        });
        // The dialog can't be dismissed by tapping outside it, so the user has to choose a button.
        dialog.setCancelable(false);
        dialog.showDialog();
    }

    private void deleteItems() {

        cardAdapter.resetAnimationIndex();
        // be careful:  need to retrieve list before deleting
        // if you are using a collection backed adapter
        List<Integer> selectedPositions = cardAdapter.getSelectedItems();
        // The selected objects are captured before removal, because afterwards the positions no
        // longer point at them.
        List<ObjectAlarms> objectsSelectedItems = cardAdapter.getObjectsSelectedItems();
        // Walks the selected positions from the last entry back; with ascending positions such as
        // [1, 4], removing 4 first keeps 1 pointing at the same row.
        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
            cardAdapter.removeData(selectedPositions.get(i));
        }
        cardAdapter.notifyDataSetChanged();
        for (final ObjectAlarms objectAlarm : objectsSelectedItems) {
            // Each deleted alarm is cancelled, then its stored record, matched by idAlarm, is
            // deleted in its own transaction.
            AlarmReceiver alarmCar = new AlarmReceiver(this, objectAlarm);
            alarmCar.cancelAlarm(ParkingMeterActivity.this, objectAlarm.getIdAlarm(), false);
            realm.beginTransaction();
            ObjectAlarms result = realm.where(ObjectAlarms.class)
                    .equalTo("idAlarm", objectAlarm.getIdAlarm())
                    .findFirst();
            result.deleteFromRealm();
            realm.commitTransaction();
        }

        // Shows the empty-state view if arrayMyAlarms is now empty.
        checkIfExistsdata(arrayMyAlarms);
    }

    @Override
    public void onPause() {
        // adViewWapps is null when onCreate returned early for a user who is not logged in.
        if (adViewWapps != null) adViewWapps.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adViewWapps != null) adViewWapps.resume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (adViewWapps != null) adViewWapps.destroy();
        super.onDestroy();
    }

    /********************** INNER CLASS ********************/

    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // While selecting, the multi-select menu replaces the toolbar actions, the add button
            // is hidden and the lateral menu is locked.
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            fab.hide();
            disableOpenLateralMenu();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed on invalidate.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Delete only asks for confirmation; rows are removed after the dialog's OK.
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // delete all the selected alarms
                    showMessageConfirmationToDelete();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the adapter's selections, restores the button and lateral menu, and resets
            // actionMode so the next selection starts a new mode.
            cardAdapter.clearSelections();
            fab.show();
            enableOpenLateralMenu();
            actionMode = null;
            // The animation index reset is posted to run later on the UI thread rather than at
            // once.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    cardAdapter.resetAnimationIndex();
                }
            });
        }
    }
}
