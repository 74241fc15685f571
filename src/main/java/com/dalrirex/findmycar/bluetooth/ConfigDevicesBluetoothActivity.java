/*
 * Lets the user link each car to a paired Bluetooth device. onCreate registers the
 * enable-Bluetooth launcher, builds the car list from CarBluetoothLink records in Realm and shows
 * it through DevicesAdapter. Tapping a row checks BLUETOOTH_CONNECT on Android 12 and later, then
 * opens a single-choice dialog of bonded devices. Picking one runs two Realm transactions around
 * setting the device's name and address on the car, then reloads the shared devices list. onStart
 * and the picker both ask to turn Bluetooth on when it is off.
 */
package com.dalrirex.findmycar.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.findmycar.BaseActivity;
import com.dalrirex.findmycar.R;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import adapters.DevicesAdapter;
import callbacks.ActionCallback;
import dialogs.PermissionDialog;
import dialogs.PermissionDialogCallback;
import entities.Car;
import models.CarBluetoothLink;
import utils.AppLog;
import utils.PermissionUtils;
import utils.SpacingItemDecoration;

public class ConfigDevicesBluetoothActivity extends BaseActivity implements DevicesAdapter.ItemClickListener {
    private final String logTag = this.getClass().getSimpleName();
    private RecyclerView recyclerView;
    private DevicesAdapter adapter;
    /**
     * Holds Car rows for the adapter; loadDevices replaces it only when links exist, and the
     * picker clears it before each reload.
     */
    private ArrayList devices = new ArrayList();
    /**
     * Used by hasPermissions and by the request made with code 1, which onRequestPermissionsResult
     * matches.
     */
    private String[] permissions = {Manifest.permission.BLUETOOTH_CONNECT};
    private ActivityResultLauncher<Intent> enableBluetoothLauncher;
    /**
     * Null when the phone has no Bluetooth; onCreate then returns early and onStart checks for
     * null before use.
     */
    BluetoothAdapter bluetoothAdapter;

    /**
     * Launches the system enable request when the adapter is off but returns the state at call
     * time, since the launcher's result arrives later. A disabled adapter therefore returns false,
     * and the caller stops until the user taps again.
     */
    private boolean ensureBluetoothEnabled() {
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            enableBluetoothLauncher.launch(enableBtIntent);
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Copies the bonded set into an indexed list so dialog positions map back to devices; an empty
     * set yields an empty list.
     */
    private ArrayList getBondedDevices() {
        ArrayList pairedDevices = new ArrayList();
        Set<BluetoothDevice> mDevicesSet = bluetoothAdapter.getBondedDevices();
        if (mDevicesSet.size() > 0) {
            pairedDevices.addAll(mDevicesSet);
        }

        return pairedDevices;
    }

    /**
     * Builds one placeholder Car per link, holding the link's id and name. When a stored Car with
     * that associated id already has a non-empty MAC address, the result of realm.C0 on it takes
     * the placeholder's place.
     */
    private void loadDevices() {

        RealmResults<CarBluetoothLink> carsBluetooth = realm.where(CarBluetoothLink.class).h();

        // With no links the field keeps whatever it held before.
        if (carsBluetooth.size() > 0) {
            devices = new ArrayList();
            for (CarBluetoothLink carBluetoothLink : carsBluetooth) {
                Car car = new Car();
                car.setIdCarAssociated(carBluetoothLink.getId());
                car.setNameCar(carBluetoothLink.getName());

                Car carSeleccionado = realm.where(Car.class).f("idCarAssociated", carBluetoothLink.getId()).i();
                if (carSeleccionado != null && !AppLog.isEmpty(carSeleccionado.getMacAddressBluetooth())) {
                    car = realm.C0(carSeleccionado);
                }

                devices.add(car);
            }
        }
    }

    /**
     * Below API 29 this returns without asking. On accept it requests BLUETOOTH_CONNECT with code
     * 1, and cancelling does nothing here.
     */
    private void requestBluetoothPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        //Abrimos el dialog de permisos custom
        PermissionDialog permissionDialog =  new PermissionDialog(this, x0(),  getString(R.string.required_permission), getString(R.string.bluetooth_permission_desc),  R.color.colorAccent);
        permissionDialog.setAcceptText(getString(R.string.allow_permission));
        permissionDialog.setCancelText(getString(R.string.cancel));
        permissionDialog.setCallback(new PermissionDialogCallback() {
            @Override
            public void onAccept() {
                ActivityCompat.requestPermissions(ConfigDevicesBluetoothActivity.this, permissions, 1);
            }
        });
        permissionDialog.show();
    }

    private void showDevicePicker(final Car car, final int position) {
        if (!ensureBluetoothEnabled()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_bluetooth_device, car.getNameCar()));

        final ArrayList bondedDevices = getBondedDevices();
        // Sized to the bonded list and filled in the same order, so the index passed to the click
        // handler picks the same device.
        String[] items = new String[bondedDevices.size()];

        if (bondedDevices.size() > 0) {
            int i = 0;
            for (Iterator iterator = bondedDevices.iterator(); iterator.hasNext(); i++) {
                BluetoothDevice device = (BluetoothDevice) iterator.next();
                items[i] = device.getName();
            }
        }

        // Stays -1, meaning nothing preselected, unless the car's saved MAC matches a bonded
        // device; for example a match on the third device checks index 2.
        int idxChecked = -1;
        if (!AppLog.isEmpty(car.getMacAddressBluetooth())) {
            for (int i = 0; i < bondedDevices.size(); i++) {
                if (((BluetoothDevice) bondedDevices.get(i)).getAddress().equals(car.getMacAddressBluetooth())) {
                    idxChecked = i;
                    break;
                }
            }
        }

        builder.setSingleChoiceItems(items, idxChecked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppLog.log(logTag, "Seleccionado " + ((BluetoothDevice) bondedDevices.get(which)).getName());
                String selectedName = ((BluetoothDevice) bondedDevices.get(which)).getName();
                String selectedAddress = ((BluetoothDevice) bondedDevices.get(which)).getAddress();

                //Quitamos los registros que ya tuvieran asociado este dispositivo
                realm.beginTransaction();
                    realm.where(Car.class).f("macAddressBluetooth", selectedAddress).h().i();
                realm.q();

                // The new name and address are set only after the first transaction has committed.
                car.setNameBluetooth(selectedName);
                car.setMacAddressBluetooth(selectedAddress);

                realm.beginTransaction();
                    realm.V0(car);
                realm.q();

                // Clearing first means that if loadDevices finds no links the list stays empty,
                // and updateAdapter then leaves the previous adapter showing.
                devices.clear();
                loadDevices();
                updateAdapter(devices);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onItemClick(View view, Car car, int position) {
        AppLog.log(logTag, "PUslado en " + car.getNameCar());
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasPermissions(this, permissions)) {
            requestBluetoothPermission();
        } else {
            showDevicePicker(car, position);
        }
    }

    /**
     * False for null or empty lists, which makes updateAdapter skip them.
     */
    public boolean hasDevices(ArrayList deviceList) {
        return (deviceList != null && deviceList.size() != 0);
    }

    /**
     * androidx requires registering before the activity is started, which is why onCreate calls
     * this first. A result other than OK shows a message whose action relaunches the same request,
     * so the user can keep retrying.
     */
    public void registerBluetoothLauncher() {
        enableBluetoothLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() != Activity.RESULT_OK) {
                    showMessageWithAction(contentLayout, getString(R.string.bluetooth_required), getString(R.string.activate), new ActionCallback() {
                        @Override
                        public void onAction() {
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            enableBluetoothLauncher.launch(enableBtIntent);
                        }
                    });
                }

            }
        });

    }

    /**
     * Builds a new adapter on every call and reattaches this activity as its click listener.
     */
    public void updateAdapter(ArrayList deviceList) {
        if (hasDevices(deviceList)) {
            adapter = new DevicesAdapter(this, deviceList);
            recyclerView.setAdapter(adapter);
            adapter.setClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerBluetoothLauncher();
        H0().s(true);
        H0().y(getString(R.string.config_bluetooth));

        // getDefaultAdapter returns null without Bluetooth hardware; the early return skips the
        // layout, so recyclerView is never set.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            AppLog.log(logTag, "TU DISPOSITIVO NO SOPORTA BLUETOOTH.");
            showMessageWithIcon(contentLayout, getString(R.string.yor_device_not_bt), getString(R.string.flaticon_bluetooth));
            return;
        }

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.activity_config_devices_bluetooth, null, false);
        // Inserted at index 0 so it sits before anything BaseActivity already placed in
        // contentLayout.
        contentLayout.addView(view, 0);

        TextView textView = findViewById(R.id.instructions_bluetooth);
        String html = getString(R.string.instructions_auto_location_bluetooth);

        // Html.fromHtml applies the markup held in the string resource.
        textView.setText(Html.fromHtml(html));
        // Inter-word justification exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((TextView) findViewById(R.id.instructions_bluetooth)).setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            ((TextView) findViewById(R.id.device_not_appear)).setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }


        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choices are stored as soon as they are picked, so this button only leaves the
                // screen.
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(AppLog.getSpacing(0)));
        // Promises that item changes never resize the RecyclerView, letting it skip layout passes.
        recyclerView.setHasFixedSize(true);

        loadDevices();
        updateAdapter(devices);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //Request de Permisos Bluetooth
        if (requestCode == 1) {
            // Code 1 matches the request made from the permission dialog. A denial opens this
            // app's system settings page, where the permission can be granted by hand.
            if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                    Manifest.permission.BLUETOOTH_CONNECT)) {
                AppLog.log(logTag, "Permiso Bluetooth: Acceso concedido");
            } else {
                AppLog.log(logTag, "Permisos Bluetooth: Acceso denegado");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }
        // super is called for every request code, including ones not handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        // Runs on each start, including return from the settings page, so the enable prompt
        // reappears whenever Bluetooth is off and the permission is held.
        super.onStart();

        boolean bPermisosOK = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasPermissions(this, permissions)) {
            bPermisosOK = false;

        }
        //Es requerido el permiso y el adaptador de bluetooth tiene que estar inicializado
        if (bluetoothAdapter != null && bPermisosOK == true) {
            ensureBluetoothEnabled();
        }
    }
}
