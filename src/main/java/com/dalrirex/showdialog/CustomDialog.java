/*
 * A DialogFragment that builds a title-less Android dialog from an ObjectDialog's settings.
 * initialize must supply the settings and listeners before the framework calls onCreateDialog,
 * because createDialog reads context and objectDialog directly. Each button first calls its
 * optional listener and then dismisses the dialog, and a click on the description calls the
 * optional text listener. The fragment is retained across configuration changes, and onDestroyView
 * and onSaveInstanceState are adjusted to match.
 */
package com.dalrirex.showdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.showdialog.R;

public class CustomDialog extends DialogFragment {
    /**
     * Supplies the title, texts, colours, sizes and flags that createDialog applies to the views.
     */
    private ObjectDialog objectDialog;
    /**
     * Used to build the Dialog and to resolve colour resource ids.
     */
    private Context context;
    private OnDialogButtonOkListener mListenerOk;
    private OnDialogButtonCancelListener mListenerCancel;
    /**
     * Only the five-argument initialize sets this, so with the four-argument form it stays null
     * and description clicks do nothing.
     */
    private OnDialogTextClickListener mListenerText;



    /**
     * Retaining the instance keeps the fields set by initialize when the activity is recreated,
     * since none of them are stored in arguments or saved state.
     */
    public CustomDialog(){
        // Empty constructor required for DialogFragment
        // Make sure not to add arguments to the constructor
        // if you need them, use a factory method and pass
        // them to setArguments()
        setRetainInstance(true);

    }


    /**
     * A null context falls back to getActivity(), the hosting activity at the time of this call.
     */
    public void initialize(Context contextAct, ObjectDialog objectDialog, OnDialogButtonOkListener mListenerOk,
                           OnDialogButtonCancelListener mListenerCancel){
        this.context=contextAct;
        this.objectDialog=objectDialog;
        this.mListenerOk=mListenerOk;
        this.mListenerCancel=mListenerCancel;

        if (this.context==null){
            context=getActivity();
        }
    }


    /**
     * Same as the four-argument form, and also stores the listener for clicks on the description
     * text.
     */
    public void initialize(Context contextAct, ObjectDialog objectDialog, OnDialogButtonOkListener mListenerOk,
                           OnDialogButtonCancelListener mListenerCancel, OnDialogTextClickListener mListenerText){
        this.context=contextAct;
        this.objectDialog=objectDialog;
        this.mListenerOk=mListenerOk;
        this.mListenerCancel=mListenerCancel;
        this.mListenerText=mListenerText;

        if (this.context==null){
            context=getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }


    public Dialog createDialog() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_custom_lib_show_dialog);
        // The flag is applied to the fragment, the dialog and outside touches alike, so back
        // presses and taps outside follow one setting.
        setCancelable(objectDialog.isCancelable());
        dialog.setCancelable(objectDialog.isCancelable());
        dialog.setCanceledOnTouchOutside(objectDialog.isCancelable());

        RelativeLayout contentDialog = (RelativeLayout) dialog.findViewById(R.id.contentDialogLibShowDialog);

        TextView textAction = (TextView) dialog.findViewById(R.id.titleDialog);
        TextView textActionDesc = (TextView) dialog.findViewById(R.id.descriptionDialog);
        RobotoTextView buttonOk = (RobotoTextView) dialog.findViewById(R.id.ok_dialog);
        RobotoTextView buttonCancel = (RobotoTextView) dialog.findViewById(R.id.cancel_dialog);

        // The value is treated as a colour resource id and resolved through ContextCompat, so a
        // raw ARGB value would not resolve.
        contentDialog.setBackgroundColor(ContextCompat.getColor(context,objectDialog.getBackgroundColorTitle()));

        textAction.setText(objectDialog.getTitle());
        textActionDesc.setText(objectDialog.getDescription());

        // A null, empty, single-space or "null" label keeps the button text from the layout.
        if (!isStringNullOrEmpty(objectDialog.getTextOk())){
            buttonOk.setText(objectDialog.getTextOk());
        }

        if (!isStringNullOrEmpty(objectDialog.getTextCancel())){
            buttonCancel.setText(objectDialog.getTextCancel());
        }


        buttonCancel.setClickable(true);
        buttonOk.setClickable(true);

        if (objectDialog.isTextBoldButtonCancel()){
            buttonCancel.setTypeface(null,Typeface.BOLD);
        }

        if (objectDialog.isTextBoldButtonOk()){
            buttonOk.setTypeface(null,Typeface.BOLD);
        }

        // -1 means no colour was chosen and the layout colour stays; any other value is resolved
        // as a colour resource id.
        if (objectDialog.getTextColorButtonCancel() != -1){
            buttonCancel.setTextColor(ContextCompat.getColor(context, objectDialog.getTextColorButtonCancel()));
        }

        if (objectDialog.getTextColorButtonOk() != -1){
            buttonOk.setTextColor(ContextCompat.getColor(context, objectDialog.getTextColorButtonOk()));
        }

        // 14 counts as the default and is skipped; any other value is applied in sp, so 18 gives
        // an 18sp label.
        if (objectDialog.getTextSizeButtonCancel() != 14){
            buttonCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP,objectDialog.getTextSizeButtonCancel());
        }

        if (objectDialog.getTextSizeButtonOk() != 14){
            buttonOk.setTextSize(TypedValue.COMPLEX_UNIT_SP,objectDialog.getTextSizeButtonOk());
        }


        // GONE removes the cancel button from the layout rather than just hiding it.
        if (objectDialog.isHideCancel()){
            buttonCancel.setVisibility(View.GONE);
        }


        textActionDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListenerText!=null){
                    mListenerText.onTextDialogClick();
                }
            }
        });


        // The listener runs before dismiss, so the callback runs while the dialog is still
        // showing.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mListenerCancel!=null){
                    mListenerCancel.onDialogCancelListener();
                }

                dialog.dismiss();

            }
        });


        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mListenerOk!=null){
                    mListenerOk.onDialogOkListener();
                }

                dialog.dismiss();

            }
        });


        return dialog;
    }

    /**
     * Unlike the trimming check in Consts, this compares the raw text, so a two-space label "  "
     * counts as non-empty and is set on the button.
     */
    private boolean isStringNullOrEmpty(String value){
        return value == null || value.equals("") || value.equals(" ") || value.equals("null");
    }

    @Override
    public void onDestroyView() {
        // For the retained instance, clearing the dismiss message stops the view teardown from
        // dismissing the dialog when the activity is recreated.
        Dialog dialog = getDialog();
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * Nothing is written to outState, so after recreation the dialog depends on the retained
     * fields rather than on the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Does not call super.
    }


}
