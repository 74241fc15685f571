/*
 * Shows the logged-in user's saved places, downloaded from the server into a list. Each row shows
 * a description and a date. The ubications field holds the rows in adapter order, and both tap and
 * delete index into it by list position. A long press starts a multi-select action mode whose
 * delete entry sends the checked ids to the server and redraws the list from the places that
 * remain. Without a user, only a login prompt is shown.
 */
package com.dalrirex.findmycar;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalrirex.findmycar.objects.ObjectMyUbications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The places the user saved on the server: a tap shows one on the map, a long press selects places
 * to delete.
 */
public class MyUbicationsActivity extends ParentMenuActivity {

    private ListView listUbications;
    private ArrayList<ObjectMyUbications> ubications;
    private View viewNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_my_ubications, contentPage, false);
        contentPage.addView(contentView, 0);
        getSupportActionBar().setTitle(getString(R.string.nav_my_ubications));
        // This returns before the list and its listeners are set up, so nothing is downloaded and
        // the callbacks below are never used.
        if (userLogged == null) {
            showViewNotRegistered(getString(R.string.init_session_to_save_data), getString(R.string.flaticon_user_3), contentPage, this);
            return;
        }
        listUbications = findViewById(R.id.listUbications);
        listUbications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match because showUbications builds the adapter rows in the same order
                // as this list.
                ObjectMyUbications ubication = ubications.get(position);
                Intent intent = new Intent(MyUbicationsActivity.this, ShowMyUbicationActivity.class);
                intent.putExtra("latitude", ubication.getLat());
                intent.putExtra("longitude", ubication.getLng());
                intent.putExtra("titleMyUbication", ubication.getDescription());
                startActivity(intent);
            }
        });
        // Modal multiple choice makes a long press start the action mode below instead of opening
        // the place.
        listUbications.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listUbications.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The title tracks the count, for example "2" after two rows are checked.
                mode.setTitle(getString(R.string.selected_count, "" + listUbications.getCheckedItemCount()));
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
                // The drawer is locked closed while rows are being selected and unlocked again in
                // onDestroyActionMode.
                disableOpenLateralMenu();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False means the menu needs no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Only delete is handled; other items are passed on by returning false.
                if (item.getItemId() != R.id.action_delete) return false;
                deleteCheckedUbications();
                // Finishing comes after the delete, which has already read the checked positions
                // before the adapter was replaced.
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                enableOpenLateralMenu();
            }
        });
        // The loading panel stays until ubicationsDownloaded re-enables clicks.
        disableClicks(contentPage, null, true, false);
        downloadManager.getMyUbications(userLogged, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Position 1 checks the My places entry of the lateral menu.
        setItemSelected(1);
    }

    /**
     * The user's places, or null when they could not be downloaded.
     */
    public void ubicationsDownloaded(ArrayList<ObjectMyUbications> ubications) {
        enabledClicks(contentPage, true);
        if (ubications == null) {
            // The error view is kept in viewNoData so that a later showUbications removes it.
            viewNoData = addViewNoData(contentPage, getString(R.string.error_unknown), getString(R.string.icon_place), null, null);
            return;
        }
        // Kept for the tap and delete handlers, which index it by position.
        this.ubications = ubications;
        showUbications();
    }

    private void showUbications() {
        // Any earlier empty-state view is removed so that they do not pile up.
        if (viewNoData != null) contentPage.removeView(viewNoData);
        viewNoData = null;
        if (ubications.isEmpty()) {
            // The empty adapter is still set below, so rows left over from a previous list are
            // cleared.
            viewNoData = addViewNoData(contentPage, getString(R.string.no_ubications), getString(R.string.icon_place), null, null);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (ObjectMyUbications ubication : ubications) {
            Map<String, String> row = new HashMap<>();
            row.put("title", ubication.getDescription());
            row.put("date", ubication.getDate());
            rows.add(row);
        }
        // The activated row layout shows checked rows as highlighted; text1 shows the description
        // and text2 the date.
        listUbications.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_activated_2,
                new String[]{"title", "date"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /**
     * Asks the server to delete the checked places and takes them off the list.
     */
    private void deleteCheckedUbications() {
        List<String> ids = new ArrayList<>();
        ArrayList<ObjectMyUbications> kept = new ArrayList<>();
        // Positions that were never checked read as false.
        SparseBooleanArray checked = listUbications.getCheckedItemPositions();
        for (int i = 0; i < ubications.size(); i++) {
            // With three places and positions 0 and 2 checked, the ids of 0 and 2 are sent and
            // only place 1 is kept.
            if (checked.get(i)) ids.add(ubications.get(i).getID());
            else kept.add(ubications.get(i));
        }
        // The list is trimmed at once, not after the server's answer.
        downloadManager.deleteUbications(ids, this);
        ubications = kept;
        showUbications();
    }
}
