/*
 * A builder-style front end for CustomDialog. The constructor creates an ObjectDialog holding the
 * title, description and background colour. Each setter either forwards a setting to that
 * ObjectDialog or stores a listener. showDialog hands the settings and the three listeners to a
 * new CustomDialog and shows it through the given FragmentManager, so listeners must be set before
 * that call to take effect.
 */
package com.dalrirex.showdialog;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

public class ShowDialog {
    private ObjectDialog objectDialog;
    private Context context;
    private OnDialogButtonOkListener mListenerOk;
    private OnDialogTextClickListener mListenerText;
    private OnDialogButtonCancelListener mListenerCancel;
    private FragmentManager fragmentManager;



    /**
     * colorBackground must be a colour resource id, because CustomDialog resolves it with
     * ContextCompat.getColor.
     */
    public ShowDialog(Context contextAct, FragmentManager fragmentManager,
                      String title, String description, int colorBackground) {
        this.context=contextAct;
        this.fragmentManager=fragmentManager;
        objectDialog =new ObjectDialog(context);
        objectDialog.setTitle(title);
        objectDialog.setDescription(description);
        objectDialog.setBackgroundColorTitle(colorBackground);
    }

    public void setTextOk(String textOk){
        objectDialog.setTextOk(textOk);
    }

    public void setTextCancel(String textCancel){
        objectDialog.setTextCancel(textCancel);
    }

    public void setHideCancel(boolean hideCancel){
        objectDialog.setHideCancel(hideCancel);
    }

    public void setCancelable(boolean cancelable){
        objectDialog.setCancelable(cancelable);
    }

    /**
     * The size is applied in sp; a value of 14 leaves the layout's default size untouched.
     */
    public void setTextSizeButtonCancel(float textSixe){
        objectDialog.setTextSizeButtonCancel(textSixe);
    }

    public void setTextSizeButtonOk(float textSixe){
        objectDialog.setTextSizeButtonOk(textSixe);
    }

    public void setTextBoldButtonCancel(boolean isBold){
        objectDialog.setTextBoldButtonCancel(isBold);
    }

    public void setTextBoldButtonOk(boolean isBold){
        objectDialog.setTextBoldButtonOk(isBold);
    }

    /**
     * Expects a colour resource id; -1 makes CustomDialog keep the layout colour.
     */
    public void setTextColorButtonCancel(int resourceColor){
        objectDialog.setTextColorButtonCancel(resourceColor);
    }

    public void setTextColorButtonOk(int resourceColor){
        objectDialog.setTextColorButtonOk(resourceColor);
    }

    /**
     * Listeners are only read when showDialog runs, so a listener set after that call does not
     * reach a dialog already shown.
     */
    public void setOnDialogButtonOkClickListener(OnDialogButtonOkListener listener){
        this.mListenerOk=listener;
    }

    public void setOnDialogButtonCancelClickListener(OnDialogButtonCancelListener listener){
        this.mListenerCancel=listener;
    }

    public void setOnDialogTextClickListener(OnDialogTextClickListener listener){
        this.mListenerText=listener;
    }

    /**
     * Each call builds a new fragment, so calling it twice shows two dialogs that share the same
     * ObjectDialog and listeners.
     */
    public void showDialog(){
        CustomDialog dialog=new CustomDialog();
        dialog.initialize(context, objectDialog, mListenerOk,
                mListenerCancel, mListenerText);
        // The empty tag gives the fragment no distinct name to look it up by later.
        dialog.show(fragmentManager,"");
    }


}
