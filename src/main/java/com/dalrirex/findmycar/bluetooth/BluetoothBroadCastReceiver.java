/*
 * Reacts to Bluetooth device broadcasts by starting LocationService with the device's name, MAC
 * address and a command. The command is the action string for ACL connected or disconnected
 * events, and no service starts for any other action. On Android 12 and later, a missing
 * BLUETOOTH_CONNECT permission only logs. On Android 14 and later, missing fine or coarse location
 * posts a notification that opens MainActivity instead. onReceive stores its context in a field
 * that showNotification reads.
 */
package com.dalrirex.findmycar.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dalrirex.findmycar.MainActivity;
import com.dalrirex.findmycar.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import notifications.NotificationHelper;

import utils.AppLog;

public class BluetoothBroadCastReceiver extends BroadcastReceiver {
    private final String logTag = this.getClass().getSimpleName();
    /**
     * Assigned at the start of every onReceive, so showNotification never sees a context from an
     * earlier broadcast.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        this.context = context;
        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        //Si el bluetooth es nulo y no se puede saber que bluetooh se produjo, no se puede hacer nada.
        if (bluetoothDevice == null) {
            return;
        }

        // The Bluetooth check runs first, so on API 34 and later a missing BLUETOOTH_CONNECT only
        // logs and never reaches the location check or its notification.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            AppLog.log(logTag, " No se tiene el permiso del bluetooth y no podemos seguir");
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            //SI NO SE TIENEN LOS PERMISOS DE UBICACIÓN NECESARIOS AVISAMOS AL USUARIO CON UNA NOTIFICACIÓN
            showNotification(context.getString(R.string.check_internet_location_bluetooth), context.getString(R.string.enable_location_bluetooth_service));
            AppLog.log(logTag, "No tienes todos los permisos de Ubicación en onCreate LocationService");
        } else {
            // On API 31 and later getName and getAddress need BLUETOOTH_CONNECT, which the first
            // branch has already confirmed.
            String bluetoothName = bluetoothDevice.getName();
            String bluetoothAddress = bluetoothDevice.getAddress();

            Intent intentService = new Intent(context, LocationService.class);
            intentService.putExtra("bluetooth_name", bluetoothName);
            intentService.putExtra("bluetooth_mac_address", bluetoothAddress);

            // Any other action leaves the command null; the null extra is still added, but the
            // check below then starts nothing.
            String commandService = null;
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                commandService = action;
            }
            intentService.putExtra("bluetooth_command", commandService);

            if (commandService != null) {
                // From API 26 a service started while the app may be in the background has to be
                // started as a foreground service.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    context.startForegroundService(intentService);
                } else {
                    context.startService(intentService);
                }
            }

            // Logged for every action reaching this branch, including those that started no
            // service.
            AppLog.log(logTag, "OnReceiver: " + action);
        }
    }

    private void showNotification(String title, String description) {
        if (context == null) {
            return;
        }
        NotificationHelper mNotificationHelper;

        // A new random id and the current local time in the given pattern are passed to send with
        // each notification.
        int random_message_id = AppLog.randomInt(0, 9999999);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = simpleDateFormat.format(new Date());

        mNotificationHelper = new NotificationHelper(context.getApplicationContext());
        Intent i = new Intent(context.getApplicationContext(), com.dalrirex.findmycar.MainActivity.class);
        // NEW_TASK is needed because a receiver has no activity task, and CLEAR_TASK makes
        // MainActivity open in a fresh task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        mNotificationHelper.send(random_message_id, title,
                description, currentDate, i, true);
    }
}
