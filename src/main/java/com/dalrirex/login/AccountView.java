/*
 * Shows account fields as tappable rows, plus optional buttons to change the password, change the
 * address and close the session, and passes user edits on to caller-supplied listeners. Attributes
 * from XML set the text colours and button backgrounds once, in init. setFieldsAccount draws one
 * row per field, and a tap on an enabled row opens an edit dialog whose result goes to the
 * change-data listener with the row's position. The password and address buttons open
 * ChangePassActivity and ChangeAddressActivity. Those activities report back through the static
 * alertTo methods, so the matching listeners must be registered before the user submits there.
 */
package com.dalrirex.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;
import com.dalrirex.customfonts.FontAwesomeTextView;
import com.dalrirex.customfonts.MaterialIconsTextView;
import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.login.interfaces.OnChangeAddressListener;
import com.dalrirex.login.interfaces.OnChangeDataListener;
import com.dalrirex.login.interfaces.OnChangePassListener;
import com.dalrirex.login.interfaces.OnCloseSessionListener;
import com.dalrirex.login.objects.CustomEditText;
import com.dalrirex.login.objects.CustomFieldsAccount;
import com.dalrirex.login.util.Utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Listens for clicks on itself so that a single onClick handles rows and buttons, telling them
 * apart by view id.
 */
public class AccountView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "AccountView";
    private Context mContext;
    //Layouts
    public RelativeLayout contentPageAccount;
    private CircularProgressView circularProgressView;
    private RelativeLayout contentLoading;
    private LinearLayout contentFields;
    //Buttons
    private Button buttonChangePass, buttonCloseSession, buttonChangeAddress;
    //Array que contiene los campos que se quieren mostrar en la cuenta, junto con su valor
    private ArrayList<CustomFieldsAccount> arrayTextView;
    //Campos para cambiar la direccion
    private ArrayList<CustomEditText> arrayEditTextChangeAddress;
    //Campos que se estan mostrando en la vista
    private ArrayList<EditText> arrayTextViewAdded = new ArrayList<>();
    //Listeners
    private OnChangeDataListener listenerChangeData;
    private OnCloseSessionListener listenerCloseSession;
    /**
     * These two listeners are static, so whichever AccountView set one last is the one every
     * alertTo call reaches; the activities can call them without holding a reference to this view.
     */
    private static OnChangePassListener listenerChangePass;
    private static OnChangeAddressListener listenerChangeAddress;
    //Activity
    private Activity activity;
    //Colors text (icon,title,value)
    private int colorIcon, colorTitle, colorValue, colorArrow;
    /**
     * Static and public so ChangePassActivity can read it. Turning sandbox on in one AccountView
     * turns it on for all of them.
     */
    public static boolean sandBoxEnabled;
    //x Defecto
    private final int DEFAULT_TEXT_COLOR = R.color.material_grey_700;
    private final int DEFAULT_ARROW_COLOR = R.color.material_red_500;
    private final int DEFAULT_BACKGROUND_BUTTON_CLOSE_SESSION = R.drawable.custom_button_red;
    private final int DEFAULT_BACKGROUND_BUTTONS = R.drawable.custom_button;

    //Backgrounds para los botones
    private int backgroundButtonCloseSession,backgroundButtonChangePass, backgroundButtonChangeAddress;

    public AccountView(Context context) {
        super(context);
        init(context,null);
    }

    public AccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public AccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * Runs from every constructor. attrs may be null when the view is built in code, and then
     * every getResourceId call falls back to its default.
     */
    protected void init(Context context, AttributeSet attrs) {
        this.mContext = context;

        //Set attrs
        TypedArray array = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.AccountView, 0, 0);
        colorIcon = array.getResourceId(R.styleable.AccountView_color_text_icon,DEFAULT_TEXT_COLOR);
        colorTitle = array.getResourceId(R.styleable.AccountView_color_text_title,DEFAULT_TEXT_COLOR);
        colorValue = array.getResourceId(R.styleable.AccountView_color_text_value,DEFAULT_TEXT_COLOR);
        colorArrow = array.getResourceId(R.styleable.AccountView_color_text_arrow,DEFAULT_ARROW_COLOR);

        //Backgrounds para los botones
        backgroundButtonCloseSession = array.getResourceId(R.styleable.AccountView_background_button_close_session,DEFAULT_BACKGROUND_BUTTON_CLOSE_SESSION);
        backgroundButtonChangePass = array.getResourceId(R.styleable.AccountView_background_button_change_pass,DEFAULT_BACKGROUND_BUTTONS);
        backgroundButtonChangeAddress = array.getResourceId(R.styleable.AccountView_background_button_change_address,DEFAULT_BACKGROUND_BUTTONS);
        // The TypedArray must be recycled once the values are copied into fields; it is not read
        // after this.
        array.recycle();


        // Inflates account_view with this view as the parent, so the findViewById calls below
        // search the children just added.
        inflate(getContext(), R.layout.account_view, this);

        contentPageAccount = (RelativeLayout) findViewById(R.id.contentPageAccount);
        contentFields = (LinearLayout) findViewById(R.id.contentFields);
        buttonChangePass = (Button) findViewById(R.id.buttonChangePass);
        buttonCloseSession = (Button) findViewById(R.id.buttonCloseSession);
        buttonChangeAddress = (Button) findViewById(R.id.buttonChangeAddress);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void enableSandBox(boolean isSandBoxEnabled) {
        sandBoxEnabled = isSandBoxEnabled;
    }

    /**
     * Asigna los textos cuando carga por primera vez
     */
    public void setFieldsAccount(Activity activity,ArrayList<CustomFieldsAccount> arrayFieldsAccount) {
        // Keeps the activity for launching the change screens later. A null or empty list only
        // logs, and any rows already drawn stay as they are.
        this.activity = activity;
        if (arrayFieldsAccount != null && arrayFieldsAccount.size() > 0) {
            arrayTextView = arrayFieldsAccount;
            setFieldsAccount();
        } else {
            Utils.logE(TAG, "Falta inicializar el array");
        }
    }

    /**
     * Rebuilds every row from arrayTextView. The view does not update rows after an edit, so the
     * caller must call setFieldsAccount again to show a new value.
     */
    private void setFieldsAccount() {
        if (arrayTextView != null && arrayTextView.size() != 0) {
            //Borrar contenido previo
            contentFields.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            int positionField = 0;

            for (CustomFieldsAccount customTextViewAccount : arrayTextView) {
                //add to layout
                View v = inflater.inflate(R.layout.list_item_field_account, null, false);
                MaterialIconsTextView iconArrow = (MaterialIconsTextView)v.findViewById(R.id.iconArrow);
                LinearLayout contentItemAccount = (LinearLayout)v.findViewById(R.id.contentItemAccount);
                // The row's tag is its index in arrayTextView, and onClick reads it back. With
                // three fields the rows carry 0, 1 and 2.
                contentItemAccount.setTag(positionField);

                Utils.logE(TAG,"Habilitado: "+customTextViewAccount.getCustomEditText().isEnabled());

                //Verifica si se puede activar el click
                if (customTextViewAccount.getCustomEditText().isEnabled())
                {
                    // Only enabled fields get the click handler and the arrow. A disabled field's
                    // row is shown read-only, and its listener is cleared in case the view is
                    // reused.
                    contentItemAccount.setOnClickListener(this);
                    iconArrow.setVisibility(VISIBLE);
                }
                else
                {
                    contentItemAccount.setOnClickListener(null);
                    iconArrow.setVisibility(GONE);
                }

                FontAwesomeTextView iconField = (FontAwesomeTextView) v.findViewById(R.id.icon_account);
                RobotoTextView titleField = (RobotoTextView) v.findViewById(R.id.text_account);
                RobotoTextView valueField = (RobotoTextView) v.findViewById(R.id.value_account);

                //Colores de los textos
                if (colorIcon != DEFAULT_TEXT_COLOR)
                    iconField.setTextColor(ContextCompat.getColor(mContext, colorIcon));
                if (colorTitle != DEFAULT_TEXT_COLOR)
                    titleField.setTextColor(ContextCompat.getColor(mContext, colorTitle));
                if (colorValue != DEFAULT_TEXT_COLOR)
                    valueField.setTextColor(ContextCompat.getColor(mContext, colorValue));
                // The arrow has its own default, material_red_500, so it is compared against
                // DEFAULT_ARROW_COLOR and not the text default.
                if (colorArrow != DEFAULT_ARROW_COLOR)
                    iconArrow.setTextColor(ContextCompat.getColor(mContext, colorArrow));

                iconField.setText(customTextViewAccount.getIcon());
                // The field's hint is used as the row title, and its value as the shown text.
                titleField.setText(customTextViewAccount.getCustomEditText().getHintEditText());
                valueField.setText(customTextViewAccount.getCustomEditText().getValue());
                contentFields.addView(v);
                positionField++;
            }
        }
    }

    /**
     * The click listener is attached only when the button is enabled. Hiding it again leaves the
     * listener set, but a view marked GONE receives no clicks.
     */
    public void setEnableButtonChangePass(boolean enable) {
        if (!enable) {
            buttonChangePass.setVisibility(View.GONE);
        } else {
            buttonChangePass.setVisibility(View.VISIBLE);
            //Verficar si hay uno nuevo
            if (backgroundButtonChangePass != DEFAULT_BACKGROUND_BUTTONS)
                buttonChangePass.setBackground(ContextCompat.getDrawable(mContext,backgroundButtonChangePass));
            buttonChangePass.setOnClickListener(this);
        }
    }

    /**
     * Works like the change-password button, but the default background it compares against is the
     * red close-session drawable.
     */
    public void setEnableButtonCloseSession(boolean enable) {
        if (!enable) {
            buttonCloseSession.setVisibility(View.GONE);
        } else {
            buttonCloseSession.setVisibility(View.VISIBLE);
            //Verficar si hay uno nuevo
            if (backgroundButtonCloseSession != DEFAULT_BACKGROUND_BUTTON_CLOSE_SESSION)
                buttonCloseSession.setBackground(ContextCompat.getDrawable(mContext,backgroundButtonCloseSession));

            buttonCloseSession.setOnClickListener(this);
        }
    }

    /**
     * The button is shown only if it is activated and at least one address field is given. The
     * fields are stored for onClick to pass to ChangeAddressActivity; a hidden button keeps any
     * list stored earlier.
     */
    public void setChangeAddress(boolean activate, ArrayList<CustomEditText> textViewsAddress) {
        if (!activate || textViewsAddress == null || textViewsAddress.size()==0) {
            buttonChangeAddress.setVisibility(View.GONE);
        } else {
            buttonChangeAddress.setVisibility(View.VISIBLE);
            //Verficar si hay uno nuevo
            if (backgroundButtonChangeAddress != DEFAULT_BACKGROUND_BUTTONS)
                buttonChangeAddress.setBackground(ContextCompat.getDrawable(mContext,backgroundButtonChangeAddress));

            buttonChangeAddress.setOnClickListener(this);
            arrayEditTextChangeAddress = textViewsAddress;
        }
    }

    //Listener change data

    public void setOnChangeDataListener(OnChangeDataListener onChangeDataListener) {
        this.listenerChangeData = onChangeDataListener;
    }

    //Listener close session

    public void setOnCloseSessionListener(OnCloseSessionListener onCloseSessionListener) {
        this.listenerCloseSession = onCloseSessionListener;
    }

    //Listener change pass

    public void setOnChangePassListener(OnChangePassListener onChangePassListener) {
        // Writes the static field through the instance, so it replaces the listener for every
        // AccountView.
        this.listenerChangePass = onChangePassListener;
    }

    /**
     * Called by ChangePassActivity after its checks pass. Without a registered listener the new
     * password is only logged as missing and goes nowhere.
     */
    public static void alertToChangePassListener(String actuallyPass, String newPass) {
        if (listenerChangePass != null) {
            listenerChangePass.onChangedListener(actuallyPass, newPass);
        } else {
            Utils.logE(TAG, "Falta la llamada a la interfaz");
        }
    }

    //Listener change address

    public void setOnChangeAddressListener(OnChangeAddressListener onChangeAddressListener) {
        this.listenerChangeAddress = onChangeAddressListener;
    }

    /**
     * Called by ChangeAddressActivity with the edited fields. With no listener the values are
     * silently dropped.
     */
    public static void alertToChangeAddressListener(ArrayList<CustomEditText> values) {
        if (listenerChangeAddress != null) {
            listenerChangeAddress.onChangedAddress(values);
        }
    }


    //Snackbar
    public void setTextError(ViewGroup parentLayout, String messageError) {

        // The Snackbar is attached to parentLayout with a red background. It finds its message
        // view through the library's snackbar_text id so it can set the text size.
        Snackbar snackbar = Snackbar.make(parentLayout, messageError, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.material_red_700));

        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextSize(14);

        snackbar.show();
    }


    /**
     * Builds a fresh untitled dialog for each tap. position is the row tag from onClick and is
     * passed unchanged to the change-data listener so the caller knows which field changed.
     */
    private void showAlertDialogToChangeData(final CustomFieldsAccount field, final int position) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_data_user);

        RobotoTextView titleDialog = (RobotoTextView) dialog.findViewById(R.id.titleDialog);
        titleDialog.setText(getContext().getString(R.string.change) + " " + field.getCustomEditText().getHintEditText());

        TextView descriptionDialog = (TextView) dialog.findViewById(R.id.descriptionDialog);
        descriptionDialog.setText(getContext().getString(R.string.description_change_data));

        final EditText editText = (EditText) dialog.findViewById(R.id.value_change);
        editText.setText(field.getCustomEditText().getValue());
        // The field's own input type is applied as given, for example an email variation that
        // validation below checks for.
        editText.setInputType(field.getCustomEditText().getTypeEditText());

        RobotoTextView cancelDialog = (RobotoTextView) dialog.findViewById(R.id.cancel_dialog);
        RobotoTextView okDialog = (RobotoTextView) dialog.findViewById(R.id.ok_dialog);

        cancelDialog.setClickable(true);
        okDialog.setClickable(true);

        cancelDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In sandbox mode nothing is validated or sent: the dialog closes and a red
                // Snackbar appears over contentPageAccount.
                if (sandBoxEnabled) {
                    dialog.dismiss();
                    showSandBox();
                } else {
                    // The dialog stays open when validation fails, with the error on the EditText,
                    // or when no listener is set, so the user can correct the value or cancel.
                    if (isValidValueOfEditText(editText, field)) {
                        if (listenerChangeData != null) {
                            listenerChangeData.onChangedDataListener(position, editText.getText().toString());
                            dialog.dismiss();
                        } else {
                            Utils.logE(TAG, "Falta la llamada a la interfaz");
                        }
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Fields that are not required always pass, even when empty. Required email-type fields must
     * match isValidEmail, and other required fields must be non-blank.
     */
    private boolean isValidValueOfEditText(EditText editText, CustomFieldsAccount field) {
        boolean validate = true;

        String value = editText.getText().toString();
        //Verifica si se requiere el campo
        if (field.getCustomEditText().isRequired()) {
            //Verifica el contenido
            if (field.getCustomEditText().getTypeEditText() == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                // The email check runs only when the type equals TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                // exactly; a type with extra flags OR-ed in falls through to the blank check.
                if (!isValidEmail(value)) {
                    editText.setError(getContext().getString(R.string.error_email));
                    validate = false;
                }
            } else {
                if (isStringNullOrEmpty(value)) {
                    editText.setError(getContext().getString(R.string.error_required_field));
                    validate = false;
                }
            }
        }
        return validate;
    }


    private void showSandBox() {
        setTextError(contentPageAccount, getContext().getString(R.string.sandboxActive));
    }

    @Override
    public void onClick(View v) {
        // Rows share the contentItemAccount id, so the tag set in setFieldsAccount is what picks
        // the field.
        if (v.getId() == R.id.contentItemAccount) {
            int position = (int) v.getTag();
            CustomFieldsAccount customField = arrayTextView.get(position);
            if (customField != null) {
                showAlertDialogToChangeData(customField, position);
            }
        } else if (v.getId() == R.id.buttonChangePass) {
            openChangePassActivity();
        } else if (v.getId() == R.id.buttonCloseSession) {
            if(listenerCloseSession!=null)
                listenerCloseSession.onClickedListener();
        } else if (v.getId() == R.id.buttonChangeAddress) {
            if (sandBoxEnabled)
                showSandBox();
            else {
                // Needs an activity from setActivity or setFieldsAccount. The list is sent under
                // the key array_text_views, which ChangeAddressActivity reads back.
                Intent intent = new Intent(activity, ChangeAddressActivity.class);
                intent.putExtra("array_text_views", arrayEditTextChangeAddress);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Public, so a caller can open the password screen without the button. It relies on the same
     * stored activity.
     */
    public void openChangePassActivity() {
        Intent intent = new Intent(activity, ChangePassActivity.class);
        activity.startActivity(intent);
    }

    public boolean isValidEmail(String email) {
        String ePattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern p = Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * True for null and for any string that trim reduces to empty, such as "   ".
     */
    public boolean isStringNullOrEmpty(String string) {
        return string == null || "".equals(string.trim()) || " ".equals(string.trim());
    }
}
