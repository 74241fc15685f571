/*
 * Scanner screen that reads its title, description, back arrow, manual-entry option and dialog
 * colours from intent extras. A ZXing CaptureManager drives the camera view and receives the
 * lifecycle callbacks. It starts decoding only once camera permission is held, either right away
 * in onCreate or after the permission request succeeds. If permission is refused, a dialog offers
 * to ask again or closes the screen. The optional manual-entry dialog checks the typed code, hands
 * it to ReaderAndGenerator's static listener and finishes.
 */
package com.dalrirex.readerandgeneratorqr;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.readerandgeneratorqr.util.Consts;
import com.dalrirex.showdialog.OnDialogButtonCancelListener;
import com.dalrirex.showdialog.OnDialogButtonOkListener;
import com.dalrirex.showdialog.ShowDialog;

public class ScanActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = ScanActivity.class.getSimpleName();
    private CaptureManager capture;
    /**
     * Kept from onCreate so that initQRScanner can restore capture state even when it runs later,
     * from the permission callback.
     */
    private Bundle savedInstanceState;
    private Button buttonManually;
    private RobotoTextView description;

    /**
     * Request code matched in onRequestPermissionsResult to recognise the camera request.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    private String [] PERMISSIONS_CAMERA = {android.Manifest.permission.CAMERA};

    private int dialogTextColorDesc;
    private int dialogTextColorButton;

    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        String title = getIntent().getStringExtra("title");
        String description_activity = getIntent().getStringExtra("description");
        boolean enableScanManually = getIntent().getBooleanExtra("enable_scan_manually", false);
        // The back arrow is shown by default when the extra is missing.
        boolean showArrowBack = getIntent().getBooleanExtra("show_back_arrow",true);
        // Falls back to a grey colour resource id when the colour extras are absent.
        this.dialogTextColorDesc = getIntent().getIntExtra("text_color_dialog_desc", R.color.material_grey_700);
        this.dialogTextColorButton = getIntent().getIntExtra("text_color_dialog_", R.color.material_grey_700);

        if(showArrowBack){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getSupportActionBar().setTitle("");
        if(!TextUtils.isEmpty(title)){
            getSupportActionBar().setTitle(title);
        }

        buttonManually = findViewById(R.id.buttonManually);
        description = findViewById(R.id.description);

        // Only a missing (null) extra hides the description view.
        if(description_activity != null){
            description.setText(description_activity);
        }else{
            description.setVisibility(View.GONE);
        }

        if(enableScanManually){
            buttonManually.setVisibility(View.VISIBLE);
            buttonManually.setText(getString(R.string.introduce_manually));
            buttonManually.setOnClickListener(this);
        }else{
            buttonManually.setVisibility(View.GONE);
        }



        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        // The CaptureManager is created here, before the permission check, so the lifecycle
        // forwarding below always has an instance; decoding waits for permission.
        capture = new CaptureManager(this, barcodeScannerView);
        this.savedInstanceState = savedInstanceState;

        // Below Android 6.0, hasPermissions returns true, so scanning starts at once.
        if(!hasPermissions(this, PERMISSIONS_CAMERA)){
            ActivityCompat.requestPermissions(this,PERMISSIONS_CAMERA, CAMERA_PERMISSION_REQUEST_CODE);
        }else{
            initQRScanner();
        }

    }

    private void initQRScanner() {
        // Must run only once permission is granted. It applies the intent's scan settings and
        // saved state, then starts decoding.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    /**
     * Returns false at the first permission not granted. A null context or array, or an API level
     * below 23, yields true without any check.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * OK asks for permission again only if it is still missing, which leads back to
     * onRequestPermissionsResult; Cancel closes the scanner.
     */
    private void showDialogNotPermissionGranted(){
        ShowDialog dialog = new ShowDialog(this, getSupportFragmentManager(), getString(R.string.title_no_permision_granted), getString(R.string.desc_no_permision_granted),  R.color.colorPrimary);
        dialog.setTextOk(getString(R.string.button_granted));
        dialog.setOnDialogButtonOkClickListener(new OnDialogButtonOkListener() {
            @Override
            public void onDialogOkListener() {
                if(!hasPermissions(ScanActivity.this,PERMISSIONS_CAMERA)){
                    ActivityCompat.requestPermissions(ScanActivity.this, PERMISSIONS_CAMERA, CAMERA_PERMISSION_REQUEST_CODE);
                }
            }
        });
        dialog.setOnDialogButtonCancelClickListener(new OnDialogButtonCancelListener() {
            @Override
            public void onDialogCancelListener() {
                finish();
            }
        });
        dialog.showDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array is ignored, so neither the scanner nor the dialog appears.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            Log.e(TAG,"OnRequest permission tamaño: "+permissions.length+" "+grantResults.length);
            for(String permission: permissions){
                Log.e(TAG,"Permiso: "+permission);
            }

            // Scanning starts only if every result is granted; for example, results {GRANTED,
            // DENIED} give false and show the dialog.
            boolean result = true;
            for (int i: grantResults) {
                result = result && (i == PackageManager.PERMISSION_GRANTED);
            }

            if (result) {
                initQRScanner();
            } else {
                showDialogNotPermissionGranted();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding each lifecycle call lets CaptureManager resume and pause the camera together
        // with the screen.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a dialog with no title from a layout and applies the colours passed in by the
     * launcher.
     */
    private void showDialogToIntroducedManually(){
        // The dialog text colors come in the intent extras as colour resource ids.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_introduced_manually);

        TextView title = dialog.findViewById(R.id.titleDialog);
        TextView description = dialog.findViewById(R.id.descriptionDialog);
        TextView buttonOk = dialog.findViewById(R.id.ok_dialog);

        description.setTextColor(ContextCompat.getColor(this, this.dialogTextColorDesc));
        buttonOk.setTextColor(ContextCompat.getColor(this, this.dialogTextColorButton));
        final EditText editTextCode = dialog.findViewById(R.id.code);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editTextCode.getText().toString();

                // An empty entry shows a required-field error and keeps the dialog open. A valid
                // code is sent to the listener before the screen finishes.
                if(Consts.isStringNullOrEmpty(code)){
                    editTextCode.setError(getString(R.string.required_field));
                }else{
                    dialog.dismiss();
                    ReaderAndGenerator.alertToListenerIntroducedManually(code);
                    finish();
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The manual-entry button is the only view registered with this listener, and only when
        // that option is enabled.
        if (v.getId() == R.id.buttonManually) {
            showDialogToIntroducedManually();
        }
    }
}
