/*
 * Collects a four-character validation code for the tracker whose IMEI arrives in the launching
 * intent, and can ask the server to send that code. onCreate inflates the layout into the parent's
 * content area and finishes at once if there is no IMEI. It then wires the four fields so focus
 * moves forward as each is filled and back as each is cleared, and filling the last field hides
 * the keyboard and starts validation. Both the send request and the check request go through
 * TrackerManager with clicks disabled until the callback arrives. A successful check sets
 * RESULT_OK and closes the screen after a short delay, while network-change broadcasts show or
 * clear a no-internet snackbar.
 */
package com.dalrirex.findmycar.TrackerActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.dalrirex.findmycar.ParentActivity;
import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.interfaces.OnButtonSnackBarClick;
import com.dalrirex.findmycar.interfaces.OnObjectsDownloadedListener;
import com.dalrirex.findmycar.network.NetworkUtil;

import java.util.ArrayList;

public class ValidateCodeTrackerActivity extends ParentActivity implements View.OnClickListener {


    private final String TAG = getClass().getSimpleName();
    private TrackerManager trackerManager;

    /**
     * Set once in onCreate from the "imei" extra, and sent with both server requests, so it must
     * be non-empty before either request runs.
     */
    private String imeiTrackerReceived = null;

    private Button buttonSendCode;
    private TextInputEditText editText1,editText2,editText3,editText4;

    /**
     * Holds the fields in entry order, and checkIfCodeIsValid reads them in this order, so field 1
     * supplies the first character of the code.
     */
    private ArrayList<TextInputEditText> arrayEditText = null;

    /**
     * The flag is static, so it belongs to the class, not to one instance; the no-internet
     * snackbar belongs to its own screen.
     */
    private Snackbar snackBarNoInternet;
    private static boolean showMessageNoInternet = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackerManager = new TrackerManager();

        arrayEditText = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_validate_code_tracker, null, false);
        // The layout must be added before the findViewById calls below, or they would find none of
        // these views.
        contentAllPages.addView(contentView, 0);  //Add your content


        imeiTrackerReceived = getIntent().getStringExtra("imei");
        // Without an IMEI there is nothing to validate, so the screen closes and the return skips
        // all of the view wiring below.
        if(Utils.isStringNullOrEmpty(imeiTrackerReceived)) {
            finish();
            return;
        }

        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        buttonSendCode  = (Button) findViewById(R.id.buttonSendCode);
        editText1  = (TextInputEditText) findViewById(R.id.editText1);
        editText2  = (TextInputEditText) findViewById(R.id.editText2);
        editText3  = (TextInputEditText) findViewById(R.id.editText3);
        editText4  = (TextInputEditText) findViewById(R.id.editText4);


        arrayEditText.add(editText1);
        arrayEditText.add(editText2);
        arrayEditText.add(editText3);
        arrayEditText.add(editText4);


        buttonSendCode.setOnClickListener(this);


        // The four watchers form a chain: typing into a field moves focus to the next one, and
        // emptying a field moves focus back to the previous one. afterTextChanged runs for any
        // change, and field 1 has no previous field, so clearing it leaves focus where it is.
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(!Utils.isStringNullOrEmpty(s.toString())) editText2.requestFocus();

            }
        });


        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(Utils.isStringNullOrEmpty(s.toString())) editText1.requestFocus();
                else editText3.requestFocus();

            }
        });


        editText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(Utils.isStringNullOrEmpty(s.toString())) editText2.requestFocus();
                else editText4.requestFocus();

            }
        });


        editText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty last field steps focus back to field 3, while a filled one closes the
                // keyboard and validates at once, so the user never has to press a button.
                if(Utils.isStringNullOrEmpty(s.toString())) editText3.requestFocus();
                else {
                    hideKeyboard();
                    checkIfCodeIsValid();
                }

            }
        });


        /**
         * Depending if we have internet or not, we will download the items, or not.
         * */
        if(NetworkUtil.getConnectivityStatus(this) != NetworkUtil.TYPE_NOT_CONNECTED){
            initiateDownloadItems();
        }
        else showSnackbarNoInternet();

    }


    /**
     * Keeps the snackbar so handleServiceNetwork can dismiss it later, and raises the static flag
     * that makes the next connected broadcast reload the screen's items. The snackbar's button
     * opens the system Wi-Fi settings.
     */
    private void showSnackbarNoInternet(){

        snackBarNoInternet = setTextErrorWithButton(contentAllPages, getString(R.string.check_internet), getString(R.string.check), new OnButtonSnackBarClick() {
            @Override
            public void onButtonClick() {
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
            }
        });

        showMessageNoInternet = true;
    }


    /**
     * Method that we call to download all what we need, when we have internet again.
     * */
    private void initiateDownloadItems(){

        //Do something here if we need to initilize items.
    }


    /**
     * Here is when we listen the internet received from the service that is listening network changes.
     * */
    @Override
    protected void handleServiceNetwork(final Intent intent) {

        if (intent.getStringExtra("type").equals("network_changed")) {
            // A missing status reads as -1, which counts as neither connected nor disconnected, so
            // that broadcast changes nothing.
            int network_status = intent.getIntExtra("network_status", -1);

            // Recovery runs once per outage: the flag is cleared here and is raised again only by
            // showSnackbarNoInternet.
            if(showMessageNoInternet && network_status != -1 && network_status != NetworkUtil.TYPE_NOT_CONNECTED){
                showMessageNoInternet = false;

                if(snackBarNoInternet != null){ //If we are showing the no internet snackbar, we will close it.
                    snackBarNoInternet.dismiss(); snackBarNoInternet = null;
                }

                initiateDownloadItems();
            }



            // Each disconnected broadcast calls showSnackbarNoInternet again, which replaces the
            // stored snackbar reference with the new snackbar.
            if(network_status == NetworkUtil.TYPE_NOT_CONNECTED){ //Here we should do something if we lost the connection.

                showSnackbarNoInternet();

            }
        }
    }




    /**
     * Builds the code by joining the four fields in order, so "7", "0", "3", "1" gives "7031". The
     * first empty field gets a required-field error and ends the check, so any later empty fields
     * are not marked until that one is filled.
     */
    private void checkIfCodeIsValid(){


        String validationPinCode = "";


        for(TextInputEditText editText: arrayEditText){

            if(Utils.isStringNullOrEmpty(editText.getText().toString())){

                editText.setError(getString(R.string.required_field));
                return;
            }
            else{

                validationPinCode += editText.getText().toString();

            }
        }


        // The length test also catches fields holding more than one character: "12", "3", "4", "5"
        // joins to five characters and shows the all-fields error instead of sending.
        if(Utils.isStringNullOrEmpty(validationPinCode) || validationPinCode.length() != 4){ //All fields required

            setTextError(contentAllPages, getString(R.string.all_required_fields));

        }else{


            // Clicks stay disabled until the callback below re-enables them, which it does
            // whatever flag comes back.
            disableClicks(contentAllPages, getString(R.string.checking_validation_code), true, true);
            trackerManager.checkValidationCode(imeiTrackerReceived, userLogged.getIduser(), validationPinCode, new OnObjectsDownloadedListener() {
                @Override
                public void onObjectsDownloaded(Object objects, int flag) {
                    enabledClicks(contentAllPages, true);

                    switch (flag){

                        case 1: // success

                            setTextSuccess(contentAllPages, getString(R.string.code_validated), R.color.colorAccent);


                            // The 1200 ms delay keeps the success message on screen before
                            // RESULT_OK is set and the activity finishes, returning that result to
                            // whoever started it.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }, 1200);


                            break;

                        case 2: // wrong code
                            setTextError(contentAllPages, getString(R.string.error_validate_code));
                            break;

                        default:
                            setTextError(contentAllPages, getString(R.string.error_unknown));
                            break;

                    }
                }
            });

        }
    }





    /**
     * Asks the server to send a validation code for this tracker and user. On flag 1 the payload
     * is read as a Boolean: true shows the sent message, and null or false shows the send-email
     * error.
     */
    private void onButtonSendCodeClick(){

        disableClicks(contentAllPages, getString(R.string.requesting_validation_code), true, true);
        trackerManager.requestValidationCode(imeiTrackerReceived, userLogged.getIduser(), new OnObjectsDownloadedListener() {
            @Override
            public void onObjectsDownloaded(Object objects, int flag) {
                enabledClicks(contentAllPages, true);


                switch (flag){
                    case 1: // success

                        if(objects != null && (Boolean) objects) setTextSuccess(contentAllPages, getString(R.string.email_sended_correctly), R.color.colorAccent);
                        else setTextError(contentAllPages, getString(R.string.error_send_email));
                        break;

                    default:
                        setTextError(contentAllPages, getString(R.string.error_unknown));
                        break;
                }
            }
        });
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated gives a menu with no items.
        return true;
    }



    @Override
    public void onClick(View v) {

        // Dispatches by view id, and an id with no matching case is ignored.
        switch (v.getId()){

            case R.id.buttonSendCode:
                onButtonSendCodeClick();
                break;

            case R.id.buttonContinue:
                checkIfCodeIsValid();
                break;
        }
    }

    /**
     * The body never calls super, so a back press leaves the screen open.
     */
    @Override
    public void onBackPressed() {
        //This will override the back button
    }
}
