/*
 * Shows the logged-in user's stored parking areas from Realm in an animated list, or an
 * empty-state panel when there are none, and lets the user add one through a dialog or delete one
 * after confirming. onCreate puts its layout into the parent's contentPage and stops early with a
 * not-registered view when no user is logged in, so the list, button and ads are wired only for a
 * logged user. The add and delete dialogs each write in a Realm transaction and then call
 * loadData, which rereads every record and rebuilds the adapter. Ads load only for non-premium
 * users and follow the activity's pause, resume and destroy calls.
 */
package com.dalrirex.findmycar;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.android.colorpicker.ColorPickerDialog;
import com.android.colorpicker.ColorPickerSwatch;
import com.melnykov.fab.FloatingActionButton;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.dalrirex.adswappsstudio.AdViewWapps;
import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.findmycar.Adapters.AdapterParkingArea;
import com.dalrirex.findmycar.objects.ObjectParkingArea;
import com.dalrirex.findmycar.objects.ObjectUser;

import java.util.ArrayList;

public class ParkingAreaActivity extends ParentMenuActivity {
    private static final String TAG = "parkingAreaActivity";
    /**
     * Replaced with a fresh list on every loadData call, so it holds whatever was read most
     * recently.
     */
    private ArrayList<ObjectParkingArea> arrayParkingAreas;
    private RelativeLayout contentNoParkingAreas;
    private AdapterParkingArea cardAdapter;
    private ObjectUser userLogged;
    private ListView listView;
    /**
     * Delay in milliseconds handed to the swing-in animator of the list adapter.
     */
    private static final int INITIAL_DELAY_MILLIS = 100;
    private AdViewWapps adViewWapps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.activity_parking_area, null, false);
        // Inserted at index 0, so the page sits below any children contentPage already holds.
        contentPage.addView(contentView, 0);
        getSupportActionBar().setTitle(getString(R.string.nav_parking_area));

        userLogged = getUserLogged();

        // Returning here leaves the list, panel and ad fields null, which is why the lifecycle
        // methods below check adViewWapps before using it.
        if (userLogged == null) {
            // Session not started. GoTo initial view
            showViewNotRegistered(getString(R.string.init_session_to_save_data), getString(R.string.flaticon_smartphone_7), contentPage, this);
            return;
        }

        contentNoParkingAreas = (RelativeLayout) findViewById(R.id.contentNoParkingAreas);
        listView = (ListView) findViewById(R.id.list_view);
        // Must run after listView and contentNoParkingAreas are found, because setAdapterListView
        // toggles the visibility of both.
        loadData();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Ties the button to the list's scrolling so the library can hide and show it as the list
        // moves.
        fab.attachToListView(listView);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogToChangeData();
            }
        });


        //------------ Ads Google+
        adViewWapps = findViewById(R.id.adViewWapps);
        // Only a non-premium user gets the banner configured and loaded; a premium user's ad view
        // is removed from the layout.
        if (userLogged == null || !userLogged.isPremium()) {
            adViewWapps.configActivity(this);
            adViewWapps.configGoogleAd(getString(R.string.banner_ad_unit_id_parking_area), null, true);
            adViewWapps.loadAds(false, false);
        } else {
            adViewWapps.setVisibility(View.GONE);
        }


    }

    /**
     * Builds the add dialog; nothing is stored unless the positive button is pressed, and cancel
     * just dismisses it.
     */
    private void showAlertDialogToChangeData() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_parking_area);

        RobotoTextView titleDialog = dialog.findViewById(R.id.titleDialog);
        TextView mDescriptionDialog = dialog.findViewById(R.id.descriptionDialog);

        titleDialog.setText(getString(R.string.add_parking_area_title));
        mDescriptionDialog.setText(getString(R.string.add_parking_area));

        RobotoTextView mNegativeDialog = dialog.findViewById(R.id.cancel_dialog);
        RobotoTextView mPositiveDialog = dialog.findViewById(R.id.ok_dialog);

        final AbstractWheel floor = dialog.findViewById(R.id.floor);
        // The range -20 to 20 gives 41 items, where item index i shows the value i - 20.
        final NumericWheelAdapter floorAdapter = new NumericWheelAdapter(ParkingAreaActivity.this, -20, 20);
        floorAdapter.setItemResource(R.layout.number_picker);
        floorAdapter.setItemTextResource(R.id.text);
        floor.setViewAdapter(floorAdapter);
        // Index 20 is the middle of the 41 items, so the wheel opens on floor 0.
        floor.setCurrentItem(20);


        final EditText editTextColor = dialog.findViewById(R.id.color);

        final EditText letter = dialog.findViewById(R.id.letter);

        final EditText number = dialog.findViewById(R.id.number);

        final EditText other = dialog.findViewById(R.id.other);

        // With no input type the soft keyboard stays hidden, and the field is filled only by the
        // color picker opened on focus.
        editTextColor.setInputType(InputType.TYPE_NULL);
        editTextColor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The picker opens only when the field gains focus; moving focus away after a pick
                // lets a later tap open it again.
                if (hasFocus) {
                    final ColorPickerDialog colorPicker = new ColorPickerDialog();
                    int[] colors = getResources().getIntArray(R.array.color_picker);
                    // The first color in the array is preselected, and the swatches are laid out
                    // in 4 columns.
                    colorPicker.initialize(
                            R.string.select_color, colors, colors[0], 4, colors.length);

                    colorPicker.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int color) {
                            editTextColor.setBackgroundColor(color);
                            // Masking drops the alpha byte and prints six uppercase hex digits,
                            // e.g. 0xFF2196F3 becomes "#2196F3".
                            String mHexColor = String.format("#%06X", (0xFFFFFF & color));
                            // A white background gets grey text so the hex code stays readable;
                            // every other color gets white text.
                            if (mHexColor.equals("#FFFFFF")) {
                                editTextColor.setTextColor(ContextCompat.getColor(ParkingAreaActivity.this, R.color.material_grey_700));
                            } else {
                                editTextColor.setTextColor(ContextCompat.getColor(ParkingAreaActivity.this, R.color.white));
                            }
                            editTextColor.setText(mHexColor);
                            // Moving focus to the number field takes it off the color field, so a
                            // later focus can show the picker again.
                            number.requestFocus();
                        }

                    });
                    colorPicker.show(getFragmentManager(), getString(R.string.color));
                }
            }
        });

        mNegativeDialog.setClickable(true);
        mPositiveDialog.setClickable(true);
        mNegativeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mPositiveDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel starts at -20, so item index 20 is floor 0
                int currentItem = floor.getCurrentItem();
                // Examples: index 23 gives "3" and index 0 gives "-20".
                String floorString = "" + (currentItem - 20);
                // Only the free-text field has its ASCII apostrophes swapped for an acute accent;
                // letter and number are stored as typed.
                String otherString = other.getText().toString().replace("'", "´");
                String carString = getString(R.string.car);
                ObjectParkingArea obj = new ObjectParkingArea();
                // The id comes from the shared counter on MyApplication; incrementAndGet returns
                // the counter's new value, one above the last one handed out.
                obj.setId(MyApplication.parkingAreadId.incrementAndGet());
                // The name is always the localized "car" string, not user input.
                obj.setName(carString);
                obj.setFloor(floorString);
                // Stores the hex text from the picker, or an empty string if no color was chosen.
                obj.setColor(editTextColor.getText().toString());
                obj.setLetter(letter.getText().toString());
                obj.setNumber(number.getText().toString());
                obj.setOther(otherString);

                // Realm writes have to happen inside a transaction.
                realm.beginTransaction();
                realm.insertOrUpdate(obj);
                realm.commitTransaction();

                // Reloading before dismissing makes the new record appear, switching from the
                // empty panel to the list if needed.
                loadData();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showDialogDeleteParkingArea(final ObjectParkingArea parkingArea) {
        // A null area returns before any dialog is built.
        if (parkingArea == null) return;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);

        RobotoTextView titleDialog = dialog.findViewById(R.id.titleDialog);
        TextView mDescriptionDialog = dialog.findViewById(R.id.descriptionDialog);

        titleDialog.setText(getString(R.string.delete_parking_area));
        mDescriptionDialog.setText(getString(R.string.del_parking_area_desc));
        RobotoTextView mNegativeDialog = dialog.findViewById(R.id.cancel_dialog);
        RobotoTextView mPositiveDialog = dialog.findViewById(R.id.ok_dialog);

        mNegativeDialog.setClickable(true);
        mPositiveDialog.setClickable(true);
        mNegativeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mPositiveDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //DELETE OBJECT REALM
                realm.beginTransaction();
                // Looks up the stored record by id inside the write transaction and deletes that
                // record; it assumes the record is still stored, since findFirst yields null when
                // nothing matches.
                ObjectParkingArea query = realm.where(ObjectParkingArea.class).equalTo("id", parkingArea.getId()).findFirst();
                query.deleteFromRealm();
                realm.commitTransaction();

                loadData();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void loadData() {
        // Empties the list the previous adapter was built with before a new list replaces it.
        if (arrayParkingAreas != null && arrayParkingAreas.size() > 0)
            arrayParkingAreas.clear();

        // Reads every ObjectParkingArea in the Realm with no filter and copies the results into a
        // new ArrayList.
        arrayParkingAreas = new ArrayList<>(realm.where(ObjectParkingArea.class).findAll());
        setAdapterListView(arrayParkingAreas);
    }

    private void setAdapterListView(ArrayList<ObjectParkingArea> arrayObjectParkingAreas) {
        // A null or empty list hides the list view and shows the no-parking-areas panel instead.
        if (arrayObjectParkingAreas == null || arrayObjectParkingAreas.size() == 0) {
            listView.setVisibility(View.GONE);
            contentNoParkingAreas.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            contentNoParkingAreas.setVisibility(View.GONE);

            // Every reload builds a new adapter and animation wrapper rather than updating the old
            // ones.
            cardAdapter = new AdapterParkingArea(this, arrayObjectParkingAreas, this);

            SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(cardAdapter);
            // The animation adapter needs the list it animates before its animator can be
            // configured.
            animationAdapter.setAbsListView(listView);
            animationAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);

            //ListView Config
            listView.setClipToPadding(false);
            listView.setDivider(null);
            Resources resources = getResources();
            // Converts 8dp to pixels with the screen density and truncates, e.g. density 2.0 gives
            // 16 px between rows.
            int eightDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, resources.getDisplayMetrics());
            listView.setDividerHeight(eightDP);
            listView.setFadingEdgeLength(0);
            listView.setFitsSystemWindows(true);
            int twelveDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, resources.getDisplayMetrics());
            listView.setPadding(twelveDP, twelveDP, twelveDP, twelveDP);
            // Scrollbars are drawn over the padding area instead of inside the content.
            listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            listView.setAdapter(animationAdapter);
            listView.setClickable(false);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Highlights menu position 3 in the parent's navigation each time the screen starts.
        setItemSelected(3);
    }

    @Override
    public void onPause() {
        // adViewWapps is null when onCreate returned early for a user who is not logged in.
        if (adViewWapps != null) adViewWapps.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adViewWapps != null) adViewWapps.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (adViewWapps != null) adViewWapps.resume();
        super.onResume();
    }
}
