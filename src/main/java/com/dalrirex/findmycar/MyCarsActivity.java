/*
 * Shows the signed-in user's cars in a list and keeps a local Realm copy of them in step with the
 * server. A download through the inherited downloadManager fills the list and replaces the Realm
 * table; after that, cars are added or edited in a dialog, and several can be deleted in a
 * multi-select action mode. A tap on a row opens a context menu whose edit item reuses the same
 * dialog. A placeholder car with idCar "0" can hold location JSON that is not yet tied to a real
 * car, and that JSON is moved onto a real car whenever one arrives. For premium users, each car's
 * notification topic is subscribed or unsubscribed as cars appear and disappear. If no user is
 * signed in, onCreate shows a sign-in prompt and builds none of the list.
 */
package com.dalrirex.findmycar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrirex.adswappsstudio.AdViewWapps;
import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.fabspeeddial.FabSpeedDial;
import com.dalrirex.findmycar.Adapters.AdapterMyCarsLists;
import com.dalrirex.findmycar.Util.PreferenceManager;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.interfaces.OnMyCarAddedListener;
import com.dalrirex.findmycar.interfaces.OnMyCarEditListener;
import com.dalrirex.findmycar.interfaces.OnMyCarsDeletedListener;
import com.dalrirex.findmycar.interfaces.OnMyCarsDownloadedListener;
import com.dalrirex.findmycar.notifications.NotificationUtils;
import com.dalrirex.findmycar.notifications.RegistrationIntentService;
import com.dalrirex.findmycar.objects.ObjectCars;
import com.dalrirex.findmycar.objects.ObjectUser;
import com.dalrirex.findmycar.stats.Stats;
import com.dalrirex.findmycar.stats.TypeStats;

import java.util.ArrayList;
import java.util.List;

public class MyCarsActivity extends ParentMenuActivity implements AdapterMyCarsLists.ItemsAdapterListener, OnMyCarsDownloadedListener {
    private final String TAG = MyCarsActivity.class.getSimpleName();
    private PreferenceManager preferenceManager;
    /**
     * Null when no user is signed in; onCreate then returns early, so the list, refresh, fab and
     * ad fields below are never assigned.
     */
    private ObjectUser userLogged;

    private SwipeRefreshLayout swipeContainer;
    private RecyclerView mRecyclerView;
    private AdapterMyCarsLists cardAdapter;
    /**
     * The "no cars" placeholder currently attached to contentThisPage; it is kept so it can be
     * removed before another is added, which stops placeholders from stacking.
     */
    private View viewNoData;
    /**
     * The list from the last download, handed to the adapter in setAdapterListView; added cars are
     * appended here and edited cars replace their slot. It may be null when the download returned
     * no list.
     */
    private ArrayList<ObjectCars> arrayMyCars;

    private FabSpeedDial fab;
    private ActionModeCallback actionModeCallback;
    /**
     * Non-null only while the multi-select bar is showing; onDestroyActionMode sets it back to
     * null so the next selection starts a fresh mode.
     */
    private ActionMode actionMode;

    private FrameLayout contentThisPage;

    //ADS
    private AdViewWapps adViewWapps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The page layout is inflated without a parent and then placed as child 0 of the inherited
        // contentPage container.
        View contentView = inflater.inflate(R.layout.activity_my_cars, null, false);
        contentPage.addView(contentView, 0);

        getSupportActionBar().setTitle(getString(R.string.nav_my_cars));
        preferenceManager = new PreferenceManager(getApplicationContext());
        userLogged = getUserLogged();

        //Show window error not register.
        if (userLogged == null) {
            // Returning here skips every findViewById below, which is why onPause, onResume and
            // onDestroy check adViewWapps for null.
            showViewNotRegistered(getString(R.string.init_session_to_save_data), getString(R.string.flaticon_user_3), contentPage, this);
            return;
        }

        contentThisPage = (FrameLayout) findViewById(R.id.contentPageMyCars);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        actionModeCallback = new ActionModeCallback();

        // Layout manager for the recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the initial download; onMyCarsDownloaded is the callback
                // that stops the spinner.
                downloadManager.getMyCars(userLogged, MyCarsActivity.this);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        fab = (FabSpeedDial) findViewById(R.id.fab);
        fab.attachToRecyclerView(mRecyclerView);
        fab.overrideOnClickListener(new View.OnClickListener() { //Use overrideOnClickListener to replace the previous implementation (not call the super)
            @Override
            public void onClick(View view) {
                showDialogToAddCar(null);
            }
        });

        // Clicks stay disabled while the first download runs; onMyCarsDownloaded calls
        // enabledClicks(true) when it completes.
        disableClicks(true, false);
        downloadManager.getMyCars(userLogged, this);

        adViewWapps = (AdViewWapps) findViewById(R.id.adViewWapps);
        // Ads are configured and loaded only for non-premium users; for premium users the ad view
        // is removed from the layout.
        if (userLogged == null || !userLogged.isPremium()) {
            adViewWapps.configActivity(this);
            adViewWapps.configGoogleAd(getString(R.string.banner_ad_unit_id_my_ubications), null, true);
            adViewWapps.loadAds(false, false);
        } else {
            adViewWapps.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // The ad view is paused before the activity's own pause.
        if (adViewWapps != null) {
            adViewWapps.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adViewWapps != null) {
            adViewWapps.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The ad view resumes first, then pending notifications are cleared, on every return to
        // this screen.
        if (adViewWapps != null) {
            adViewWapps.resume();
        }

        //Clear notifications if we see this activity
        NotificationUtils.clearNotifications();

        super.onResume();
    }

    /**
     * A null carToEdit opens the dialog in add mode; otherwise the title and button switch to
     * edit, the fields are filled from that car, and the same object is modified on confirm.
     */
    private void showDialogToAddCar(final ObjectCars carToEdit) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_car);

        RobotoTextView titleDialog = (RobotoTextView) dialog.findViewById(R.id.titleDialog);
        if (carToEdit != null)
            titleDialog.setText(getString(R.string.edit_car));

        RobotoTextView okButton = (RobotoTextView) dialog.findViewById(R.id.ok_dialog);
        if (carToEdit != null) {
            okButton.setText(getString(R.string.edit_car));
        }

        final EditText editTextBrand = (EditText) dialog.findViewById(R.id.brand);
        final TextView lenthToFinalBrand = (TextView) dialog.findViewById(R.id.lenthToFinalBrand);
        final EditText editTextModel = (EditText) dialog.findViewById(R.id.model);
        final TextView lenthToFinalModel = (TextView) dialog.findViewById(R.id.lenthToFinalModel);
        final EditText editTextColor = (EditText) dialog.findViewById(R.id.color);
        final TextView lenthToFinalColor = (TextView) dialog.findViewById(R.id.lenthToFinalColor);
        final EditText editTextCarNumber = (EditText) dialog.findViewById(R.id.carNumber);
        final TextView lenthToFinalCarNumber = (TextView) dialog.findViewById(R.id.lenthToFinalCarNumber);

        if (carToEdit != null) {
            // Only non-empty values are copied in, so fields the car lacks keep their layout
            // defaults.
            if (!isStringNullOrEmpty(carToEdit.getBrand()))
                editTextBrand.setText(carToEdit.getBrand());

            if (!isStringNullOrEmpty(carToEdit.getModel()))
                editTextModel.setText(carToEdit.getModel());

            if (!isStringNullOrEmpty(carToEdit.getColor()))
                editTextColor.setText(carToEdit.getColor());

            if (!isStringNullOrEmpty(carToEdit.getCarNumber()))
                editTextCarNumber.setText(carToEdit.getCarNumber());
        }

        editTextBrand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows 25 minus the current length, for example "Toyota" (6
                // characters) shows 19; the other three fields use the same formula.
                lenthToFinalBrand.setText(String.valueOf(25 - editTextBrand.length()));
            }
        });

        editTextModel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                lenthToFinalModel.setText(String.valueOf(25 - editTextModel.length()));
            }
        });

        editTextColor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                lenthToFinalColor.setText(String.valueOf(25 - editTextColor.length()));
            }
        });

        editTextCarNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                lenthToFinalCarNumber.setText(String.valueOf(25 - editTextCarNumber.length()));
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectCars newCar;

                // In edit mode newCar is the very object passed in, so the setters below change
                // that car in place before the server answers.
                if (carToEdit == null)
                    newCar = new ObjectCars();
                else
                    newCar = carToEdit;

                // The fields are checked in the order brand, model, color; the first empty one
                // gets an error and the dialog stays open. The car number is optional and is sent
                // as "" when empty.
                String brand = editTextBrand.getText().toString();
                if (isStringNullOrEmpty(brand)) {
                    editTextBrand.setError(getString(R.string.error_required_field));
                    return;
                }

                String model = editTextModel.getText().toString();
                if (isStringNullOrEmpty(model)) {
                    editTextModel.setError(getString(R.string.error_required_field));
                    return;
                }

                String color = editTextColor.getText().toString();
                if (isStringNullOrEmpty(color)) {
                    editTextColor.setError(getString(R.string.error_required_field));
                    return;
                }

                String carNumber = editTextCarNumber.getText().toString();
                if (isStringNullOrEmpty(carNumber)) {
                    carNumber = "";
                }

                newCar.setBrand(brand);
                newCar.setModel(model);
                newCar.setColor(color);
                newCar.setCarNumber(carNumber);

                // The dialog closes and clicks are disabled until the add or edit callback calls
                // enabledClicks(true).
                dialog.dismiss();
                disableClicks(true, false);

                if (carToEdit == null) {
                    downloadManager.addNewCar(userLogged, newCar, new OnMyCarAddedListener() {
                        @Override
                        public void onMyCarAdded(ObjectCars myCar, Integer idCarInserted) {
                            // A null or 0 result shows a server error and 1 means success; any
                            // other value only re-enables clicks.
                            enabledClicks(true);
                            if (idCarInserted == null) {
                                setTextError(getString(R.string.error_server));
                            } else if (idCarInserted == 0) {
                                setTextError(getString(R.string.error_server));
                            } else if (idCarInserted == 1) {
                                setTextSuccess(getString(R.string.car_added_correctly));
                                new Stats().addNewStat(TypeStats.NEW_VEHICLE);

                                // The follow-up steps run only when the server returned a car with
                                // an id; otherwise only the list refresh below happens.
                                if (myCar != null && !isStringNullOrEmpty(myCar.getIdCar())) {
                                    //Add notifications to this car
                                    if (userLogged.isPremium())
                                        subscribeToOneTopics(myCar.getIdCar());

                                    //If add a new car, and have data to send, we move the location to this car
                                    ObjectCars tempCar = realm.where(ObjectCars.class).equalTo("idCar", "0").findFirst();
                                    if (tempCar != null) {
                                        if (!isStringNullOrEmpty(tempCar.getJsonWithLocation())) {
                                            myCar.setJsonWithLocation(tempCar.getJsonWithLocation());
                                        }

                                        realm.beginTransaction();
                                        realm.where(ObjectCars.class).equalTo("idCar", "0").findAll().deleteAllFromRealm();
                                        realm.commitTransaction();
                                    }

                                    // The list can be null when the last download delivered none,
                                    // so it is created before the new car is appended.
                                    if (arrayMyCars == null)
                                        arrayMyCars = new ArrayList<>();
                                    arrayMyCars.add(myCar);

                                    // The new car is written to Realm in its own transaction,
                                    // after the placeholder deletion has been committed.
                                    realm.beginTransaction();
                                    realm.insertOrUpdate(myCar);
                                    realm.commitTransaction();
                                }
                                checkIfExistsdata(arrayMyCars);
                                // When the adapter shows nothing, for instance because it was
                                // built from an empty or null list, a new adapter is built around
                                // arrayMyCars; otherwise the existing one is just notified.
                                if (cardAdapter.getItemCount() == 0)
                                    setAdapterListView(arrayMyCars);
                                else
                                    cardAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    // Editing sends only the user id along with the car, while adding sends the
                    // whole user object.
                    downloadManager.editCar(userLogged.getIduser(), newCar, new OnMyCarEditListener() {
                        @Override
                        public void onMyCarEdited(ObjectCars myCarEdited, Integer idCarInserted) {
                            enabledClicks(true);
                            if (idCarInserted == null) {
                                setTextError(getString(R.string.error_server));
                            } else if (idCarInserted == 0) {
                                setTextError(getString(R.string.error_server));
                            } else if (idCarInserted == 1) {
                                // The edited car is saved to Realm, and its row in arrayMyCars is
                                // replaced by matching idCar; a car not found in the list leaves
                                // the list as it is.
                                if (myCarEdited != null) {
                                    realm.beginTransaction();
                                    realm.insertOrUpdate(myCarEdited);
                                    realm.commitTransaction();

                                    int index = indexOfCarInArray(myCarEdited);
                                    if (index > -1) {
                                        arrayMyCars.set(index, myCarEdited);
                                    }
                                }
                                cardAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });

        dialog.show();
    }

    /**
     * Linear search by idCar that returns the position, or -1 for null input, an empty or null
     * list, or no match. For example, with ids ["12", "40"], searching for "40" returns 1.
     */
    private int indexOfCarInArray(ObjectCars carToSearch) {
        if (carToSearch == null || arrayMyCars == null || arrayMyCars.size() == 0)
            return -1;

        int index = 0;
        for (ObjectCars tempCar : arrayMyCars) {
            if (tempCar.getIdCar().equals(carToSearch.getIdCar()))
                return index;

            index++;
        }
        return -1;
    }

    private void setAdapterListView(ArrayList<ObjectCars> cars) {
        // Each call builds a new adapter, which drops any selection state the previous adapter
        // held.
        cardAdapter = new AdapterMyCarsLists(this, cars, this, true, false);
        mRecyclerView.setAdapter(cardAdapter);
        // Registering the list for a context menu lets openContextMenu(mRecyclerView) in
        // showMenuInCenterOfScreen work.
        registerForContextMenu(mRecyclerView);
        if (!checkIfExistsdata(cars))
            return;
    }

    /**
     * Returns false and shows the "no cars" placeholder for a null or empty list, and true
     * otherwise. Any earlier placeholder is removed first in both branches, so at most one is ever
     * attached.
     */
    private boolean checkIfExistsdata(ArrayList<ObjectCars> cars) {
        if (cars == null || cars.size() == 0) {
            if (viewNoData != null)
                contentThisPage.removeView(viewNoData);
            viewNoData = addViewNoData(contentThisPage, getString(R.string.no_cars_added), getString(R.string.icon_directions_car), null, null);
            return false;
        } else {
            if (viewNoData != null)
                contentThisPage.removeView(viewNoData);
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, not only on creation, so the value 5 is passed again when the
        // user comes back from another screen.
        setItemSelected(5);
    }

    /**
     * The topic name is "topic_cars-" followed by the id, for example id "37" gives
     * "topic_cars-37". The "key" extra tells the service whether to subscribe or unsubscribe.
     */
    private void subscribeToOneTopics(String idCar) {
        Intent subscribeIntent = new Intent(this, RegistrationIntentService.class);
        subscribeIntent.putExtra("key", "subscribe");
        subscribeIntent.putExtra("topic", "topic_cars-" + idCar);
        RegistrationIntentService.startService(getApplicationContext(), subscribeIntent);
    }

    private void unSubscribeToOneTopics(String idCar) {
        Intent subscribeIntent = new Intent(this, RegistrationIntentService.class);
        subscribeIntent.putExtra("key", "unsubscribe");
        subscribeIntent.putExtra("topic", "topic_cars-" + idCar);
        RegistrationIntentService.startService(getApplicationContext(), subscribeIntent);
    }

    /**
     * Starts the service once per car in the list.
     */
    private void subscribeToAllTopics(ArrayList<ObjectCars> carsList) {
        for (ObjectCars car : carsList) {
            Intent subscribeIntent = new Intent(this, RegistrationIntentService.class);
            subscribeIntent.putExtra("key", "subscribe");
            subscribeIntent.putExtra("topic", "topic_cars-" + car.getIdCar());
            RegistrationIntentService.startService(getApplicationContext(), subscribeIntent);
        }
    }

    /**
     * Same as subscribeToAllTopics, but with the "unsubscribe" key.
     */
    private void unSubscribeToAllTopics(ArrayList<ObjectCars> carsList) {
        for (ObjectCars car : carsList) {
            Intent subscribeIntent = new Intent(this, RegistrationIntentService.class);
            subscribeIntent.putExtra("key", "unsubscribe");
            subscribeIntent.putExtra("topic", "topic_cars-" + car.getIdCar());
            RegistrationIntentService.startService(getApplicationContext(), subscribeIntent);
        }
    }

    /**
     * onMyCarsDownloaded:
     * Oyente que devuelve todos los coches (ObjectCars) del usuario
     *
     * @param arrayCars = Lista de coches del usuario
     * @param res       = Respuesta del servidor
     */
    @Override
    public void onMyCarsDownloaded(ArrayList<ObjectCars> arrayCars, int res) {
        // The spinner is stopped whatever the result, including a null list.
        swipeContainer.setRefreshing(false);

        // The merge with stored cars runs only when the server returned at least one car and Realm
        // already holds some.
        if (arrayCars != null && arrayCars.size() > 0) {
            // Copies the current Realm rows into a plain list before the table is cleared further
            // down.
            ArrayList<ObjectCars> oldCars = new ArrayList<>(realm.where(ObjectCars.class).findAll());
            if (oldCars.size() > 0) {
                //Remove old notifications of this car
                if (userLogged.isPremium()) {
                    // Premium users drop the topics of every stored car and then subscribe to
                    // every downloaded car, so topics of cars that no longer exist are released.
                    unSubscribeToAllTopics(oldCars);
                    subscribeToAllTopics(arrayCars);
                }

                //We check if exists some new car, with data to send to server
                for (ObjectCars oldCar : oldCars) {

                    for (ObjectCars newCar : arrayCars) {
                        // A stored car with the same idCar passes its location JSON to the fresh
                        // server copy, even when that JSON is empty. This keeps unsent data from
                        // being lost when the table is overwritten below.
                        if (oldCar.getIdCar().equals(newCar.getIdCar())) {

                            //We have to convert this old car if we have to send data to server
                            newCar.setJsonWithLocation(oldCar.getJsonWithLocation());
                            break;
                        }
                    }

                    //If we have car with temporal car, we move the location to next car
                    if (oldCar.getIdCar().equals("0")) {
                        if (!isStringNullOrEmpty(oldCar.getJsonWithLocation())) {
                            arrayCars.get(0).setJsonWithLocation(oldCar.getJsonWithLocation());
                        }

                        realm.beginTransaction();
                        realm.where(ObjectCars.class).equalTo("idCar", "0").findAll().deleteAllFromRealm();
                        realm.commitTransaction();
                    }
                }
            }
        }

        // When res is not -1, the whole Realm table is replaced by the downloaded list. With -1
        // the stored cars stay as they are, but the list is still shown below.
        if (res != -1) {
            // The placeholder is fetched before the table is cleared, so it can be put back when
            // the server has no cars.
            ObjectCars carToKeep = getCarById("0");
            realm.beginTransaction();
            realm.where(ObjectCars.class).findAll().deleteAllFromRealm();

            if (arrayCars != null && arrayCars.size() > 0) {
                realm.insertOrUpdate(arrayCars);
            } else {
                //Delete car selected if not have vehicles
                SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("car_selected", null);
                editor.apply();

                if (carToKeep != null)
                    realm.insertOrUpdate(carToKeep);
            }
            realm.commitTransaction();
        }

        // The list field takes the server result even when it is null; setAdapterListView then
        // shows the placeholder for a null or empty list.
        arrayMyCars = arrayCars;
        enabledClicks(true);
        setAdapterListView(arrayMyCars);
    }


    @Override
    public void onIconClicked(int position) {
        // A tap on a row's icon starts multi-select if it is not already running, then toggles
        // that row.
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    private void showMenuInCenterOfScreen(ObjectCars carSelected) {
        // The car is stored before the menu opens because onCreateContextMenu reads this field to
        // build the header.
        this.carSelected = carSelected;
        openContextMenu(mRecyclerView);
    }

    /**
     * The car chosen by a row tap; it stays null until a tap sets it, and it is reset after edit
     * is picked. While it is null, onCreateContextMenu adds no items.
     */
    private ObjectCars carSelected;

    @Override
    public void onMessageRowClicked(int position) {

        // While any row is selected, taps add or remove rows from the selection instead of opening
        // the context menu.
        if (cardAdapter.getSelectedItemCount() > 0) {
            enableActionMode(position);
        } else {
            ObjectCars tempCar = arrayMyCars.get(position);
            if (tempCar == null)
                return;

            showMenuInCenterOfScreen(tempCar);
        }
    }

    @Override
    public void onRowLongClicked(int position) { //Para el borrado múltiple
        // long press is performed, enable action mode
        enableActionMode(position);
    }

    private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    private void toggleSelection(int position) {
        cardAdapter.toggleSelection(position);
        int count = cardAdapter.getSelectedItemCount();

        // When the last selected row is toggled off, the mode is finished, which also runs
        // onDestroyActionMode. Otherwise the title shows the count, for example 3 selected rows
        // give selected_count formatted with "3".
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(getString(R.string.selected_count, count + ""));
            actionMode.invalidate();
        }
    }

    @Override
    public void onBindViewHolderExecuted() {
    }

    /**
     * While the mode is active, the side menu cannot be opened; it is turned back on in
     * onDestroyActionMode.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            disableOpenLateralMenu();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed on prepare.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only the delete item is handled; the mode is closed right after the delete request
            // is sent.
            switch (item.getItemId()) {
                case R.id.action_delete:
                    deleteItems();
                    mode.finish();
                    return true;
                default:
                    return false;

            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The adapter's selections are cleared and the side menu is turned back on; actionMode
            // is set to null so the next selection starts a new mode.
            cardAdapter.clearSelections();
            enableOpenLateralMenu();
            actionMode = null;
            // resetAnimationIndex is posted to the list's message queue, so it runs after the
            // current callback has finished.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    cardAdapter.resetAnimationIndex();
                }
            });
        }
    }

    private void deleteItems() {
        // Positions and ids are read here, before onActionItemClicked calls mode.finish(), which
        // clears the adapter's selections.
        final List<Integer> selectedItemPositions = cardAdapter.getSelectedItems();
        final List<String> selectedItemIds = cardAdapter.getIdsSelectedItems();
        disableClicks(true, false);
        downloadManager.deleteCars(userLogged.getIduser(), (ArrayList<String>) selectedItemIds, new OnMyCarsDeletedListener() {
            @Override
            public void onMyCarsDeleted(Integer db_return) {
                enabledClicks(true);
                fab.show();
                // 0 shows a server error and 1 applies the deletion locally; any other value only
                // re-enables clicks and shows the fab.
                if (db_return == 0) {
                    setTextError(getString(R.string.error_server));
                } else if (db_return == 1) {
                    setTextSuccess(getString(R.string.cars_deleted_correctly));
                    cardAdapter.resetAnimationIndex();

                    SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor editor = preferences.edit();

                    // Deleteing from realm
                    realm.beginTransaction();
                    for (String idCarDeleted : selectedItemIds) {
                        //Remove notifications of this car
                        unSubscribeToOneTopics(idCarDeleted);

                        ObjectCars carToDelete = realm.where(ObjectCars.class).equalTo("idCar", idCarDeleted).findFirst();
                        carToDelete.deleteFromRealm();

                        //We check if we could change the idCarSelected
                        String carSelectedId = preferences.getString("car_selected", null);
                        if (carSelectedId != null && carSelectedId.equals(idCarDeleted)) { //We delete the car selected, change.
                            Utils.logE(TAG, "Eliminamos el coche seleccionado");
                            editor.putString("car_selected", null);
                            editor.commit();
                        }
                    }
                    realm.commitTransaction();

                    // Rows are removed from the last selected position back to the first. With
                    // ascending positions such as [1, 3], removing 3 first keeps position 1
                    // pointing at the right row.
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        cardAdapter.removeData(selectedItemPositions.get(i));
                    }

                    cardAdapter.notifyDataSetChanged();

                    // Shows the "no cars" placeholder if the list is now empty, or removes it
                    // otherwise.
                    checkIfExistsdata(arrayMyCars);
                }
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Without a car chosen by a row tap, the menu is left empty.
        if (carSelected == null)
            return;

        MenuInflater inflater = getMenuInflater();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The header is the car's brand and model joined by a space, for example "Seat Ibiza".
        menu.setHeaderTitle(carSelected.getBrand() + " " + carSelected.getModel());
        inflater.inflate(R.menu.menu_my_car, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Edit opens the dialog for the chosen car and clears carSelected, so a later menu
            // needs a new row tap; every item then passes through to the superclass.
            case R.id.editMyCar:
                if (carSelected != null) {
                    showDialogToAddCar(carSelected);
                    carSelected = null;
                }

                break;
        }

        return super.onContextItemSelected(item);
    }
}
