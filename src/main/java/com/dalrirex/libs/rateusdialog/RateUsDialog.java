package com.dalrirex.libs.rateusdialog;

import android.content.Context;
import android.util.Log;

import com.dalrirex.libs.rateusdialog.util.PreferenceManager;
import com.dalrirex.showdialog.OnDialogButtonCancelListener;
import com.dalrirex.showdialog.OnDialogButtonOkListener;
import com.dalrirex.showdialog.ShowDialog;

import java.util.Random;

/**
 * @class RateUsDialog
 * <p>
 * Custom rateus dialog. It can user two dialogs. If the user clicks in cancel the first dialogs the second dialogs is shown.
 * <p>
 * RateUsDialog(Context context, ShowDialog dialog1, ShowDialog dialog2)
 */

public class RateUsDialog {

    private final String TAG = this.getClass().getSimpleName();
    /* Default percent of times the dialogs are shown */
    private final int PERFECT_DEFAULT = 25;
    private int percentToShow = PERFECT_DEFAULT;
    private Context context;
    private ShowDialog dialog1;
    private ShowDialog dialog2;
    private OnDialogButtonCancelListener mListenerCancelDialog1 = new OnDialogButtonCancelListener() {
        @Override
        public void onDialogCancelListener() {
            dialog2.showDialog();
        }
    };
    /* Listeners */
    private OnDialogButtonCancelListener mListenerCancelDialog2 = new OnDialogButtonCancelListener() {
        @Override
        public void onDialogCancelListener() {
            //Cancel all Show dialogs option
            cancelShowDialogs();
        }
    };
    private OnDialogButtonOkListener mListenerOkDialog1;
    private OnDialogButtonOkListener mListenerOkDialog2;
    /* SharedPreferences */
    private PreferenceManager preferenceManager;

    /**
     * Create a new custom dialog
     *
     * @param context
     * @param dialog1 dialog1 show first
     * @param dialog2 dialog2 show if user clicks in cancel dialog1
     */
    public RateUsDialog(Context context, ShowDialog dialog1, ShowDialog dialog2) {
        this.context = context;
        this.dialog1 = dialog1;
        this.dialog2 = dialog2;

        dialog1.setOnDialogButtonCancelClickListener(mListenerCancelDialog1);
        dialog2.setOnDialogButtonCancelClickListener(mListenerCancelDialog2);

        //Create the Preferences manager
        this.preferenceManager = new PreferenceManager(this.context);
    }

    /**
     * This method is to configure the % to show the dialogs
     *
     * @param percentToShow the dialogs are shown when a random number between 0 and 100 is
     *                      less than or equal to this value. The default value is 25
     */
    public void setPercentToShow(int percentToShow) {
        this.percentToShow = percentToShow;
    }

    /**
     * Cancel the dialogs showed
     */
    public void cancelShowDialogs() {
        preferenceManager.addConfig(PreferenceManager.SHOW_DIALOGS, false);
    }

    /**
     * Restore the configuration (show the dialogs)
     * By default the dialogs are always shown
     */
    public void restoreShowDialogs() {
        preferenceManager.addConfig(PreferenceManager.SHOW_DIALOGS, true);
    }

    /**
     * Show the dialogs
     */
    public void showDialogs() {

        //Check if the preference manager config show dialogs is true or false
        // The default value is true
        boolean sDialogs = preferenceManager
                .getConfigByKeyWithDefault(PreferenceManager.SHOW_DIALOGS, true);

        if (sDialogs) {
            Random random = new Random();
            int randomValue = 0;

            //Range to get values
            int min = 0;
            int max = 100;
            //Generate a random number
            randomValue = random.nextInt(max + 1 - min) + min;

            //show the message to the status
            Log.e(TAG, "Numero generado: " + randomValue);

            if (randomValue <= percentToShow){
                dialog1.showDialog();
            }

        } else {
            Log.e(TAG, "The dialog are desactivate");
        }

    }

    /**
     * Set a listener to the button ok of the Dialog 1
     *
     * @param listener
     */
    public void setOnDialog1ButtonOkListener(OnDialogButtonOkListener listener) {
        dialog1.setOnDialogButtonOkClickListener(listener);
    }

    /**
     * Set a listener to the button ok of the Dialog 2
     *
     * @param listener
     */
    public void setOnDialog2ButtonOkListener(OnDialogButtonOkListener listener) {
        dialog2.setOnDialogButtonOkClickListener(listener);
    }

    /**
     * Set a listener to the button cencel of the Dialog 1
     *
     * @param mListenerCancelDialog1
     */
    public void setOnDialog1ButtonCancelListener(
            OnDialogButtonCancelListener mListenerCancelDialog1) {
        this.mListenerCancelDialog1 = mListenerCancelDialog1;
        dialog1.setOnDialogButtonCancelClickListener(mListenerCancelDialog1);
    }

    /**
     * Set a listener to the button cencel of the Dialog 2
     *
     * @param mListenerCancelDialog2
     */
    public void setOnDialog2ButtonCancelListener(
            OnDialogButtonCancelListener mListenerCancelDialog2) {
        this.mListenerCancelDialog2 = mListenerCancelDialog2;
        dialog2.setOnDialogButtonCancelClickListener(mListenerCancelDialog2);
    }


}
