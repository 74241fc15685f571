/*
 * Gathers page texts, a field list and an API URL, then launches ContactActivity for a result with
 * them as intent extras. When no fields are given, setUpContact substitutes three default fields.
 * The inserted-fields listener is static, so one listener serves all Contact instances, and
 * alertToContactInsertedListener forwards a field list to whichever was registered last.
 */
package com.dalrirex.libs.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;

import com.dalrirex.libs.contact.interfaces.OnContactInsertedFieldsListener;
import com.dalrirex.libs.contact.objects.CustomEditText;
import com.dalrirex.libs.contact.util.Utils;

import java.util.ArrayList;

public class Contact {

    private final String TAG = getClass().getSimpleName();

    /**
     * Static and shared by all instances. setUpContact sets it for the form it opens: true only
     * when the default fields are generated.
     */
    public static boolean DEFAULT_EDIT_TEXT = false;

    private Context context;
    private Activity activity;

    private String titleToolbar;

    private String titlePage;
    private String descriptionPage;
    private String subTitle;
    private ArrayList<CustomEditText> arrayEditText;

    /**
     * The launching activity gets the form's result in onActivityResult under this request code,
     * 200.
     */
    private final int REQUEST_CODE_CONTACT = 200;

    private String urlAPI;

    /**
     * Leaves texts, fields and urlAPI null; the texts and fields have setters, but urlAPI has
     * none, so url_api is sent as null.
     */
    public Contact(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public Contact(Context context, Activity activity, String titleToolbar, String titlePage, String descriptionPage, String subTitle, String urlAPI) {
        this.context = context;
        this.activity = activity;

        this.titleToolbar = titleToolbar;

        this.titlePage = titlePage;
        this.descriptionPage = descriptionPage;
        this.subTitle = subTitle;

        this.urlAPI = urlAPI;
    }

    public Contact(Context context, Activity activity, String titleToolbar, String titlePage, String descriptionPage, String subTitle, ArrayList<CustomEditText> arrayEditText, String urlAPI) {
        this.context = context;
        this.activity = activity;

        this.titleToolbar = titleToolbar;

        this.titlePage = titlePage;
        this.descriptionPage = descriptionPage;
        this.subTitle = subTitle;
        this.arrayEditText = arrayEditText;

        this.urlAPI = urlAPI;
    }

    /**
     * Sets a static flag, so the choice applies to every Contact at once.
     */
    public void setDebugMode(boolean debugMode) {
        Utils.SHOW_LOGS = debugMode;
    }

    public void setTitlePage(String titlePage) {
        this.titlePage = titlePage;
    }

    public void setDescriptionPage(String descriptionPage) {
        this.descriptionPage = descriptionPage;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setArrayEditText(ArrayList<CustomEditText> arrayEditText) {
        this.arrayEditText = arrayEditText;
    }

    public void setTitleToolbar(String titleToolbar) {
        this.titleToolbar = titleToolbar;
    }

    /**
     * Reads the fields at call time, so setters must run first. The stored list is never replaced,
     * so each call with a null or empty list builds fresh defaults.
     */
    public void setUpContact() {
        ArrayList<CustomEditText> arrayEditText = this.arrayEditText;
        // Reset first so a previous call's true does not remain when this call supplies its own
        // fields.
        DEFAULT_EDIT_TEXT = false;
        if (arrayEditText == null || arrayEditText.size() == 0) {
            arrayEditText = generateDefaultEditText();
        }

        Intent intentContact = new Intent(activity, ContactActivity.class);
        intentContact.putExtra("title_toolbar", titleToolbar);
        intentContact.putExtra("title_page", titlePage);
        // The receiving activity must read these exact key strings.
        intentContact.putExtra("desctiption_page", descriptionPage);
        intentContact.putExtra("subtitle_page", subTitle);
        // An ArrayList goes through the Serializable overload of putExtra, so its elements must be
        // serializable for the intent to be sent.
        intentContact.putExtra("array_edit_text", arrayEditText);
        intentContact.putExtra("url_api", this.urlAPI);
        activity.startActivityForResult(intentContact, REQUEST_CODE_CONTACT);
    }

    /**
     * Builds name, email and message fields labelled from string resources, with
     * word-capitalization, email and multi-line input types; each gets true as its third argument.
     */
    private ArrayList<CustomEditText> generateDefaultEditText() {
        ArrayList<CustomEditText> arrayEditText = new ArrayList<>();

        CustomEditText nameText = new CustomEditText(context.getString(R.string.field_name),
                InputType.TYPE_TEXT_FLAG_CAP_WORDS, true);
        CustomEditText emailText = new CustomEditText(context.getString(R.string.field_email),
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true);
        CustomEditText messageTex = new CustomEditText(context.getString(R.string.field_message),
                InputType.TYPE_TEXT_FLAG_MULTI_LINE, true);
        arrayEditText.add(nameText);
        arrayEditText.add(emailText);
        arrayEditText.add(messageTex);

        DEFAULT_EDIT_TEXT = true;

        return arrayEditText;
    }

    /**
     * One listener per process; each call to the setter replaces it, whichever instance makes the
     * call.
     */
    private static OnContactInsertedFieldsListener listenerContactAddedFields;

    public void setOnContactAddedFieldsListener(OnContactInsertedFieldsListener listenerContactAddedFields) {
        Contact.listenerContactAddedFields = listenerContactAddedFields;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public static void alertToContactInsertedListener(ArrayList<CustomEditText> arrayEditText) {
        if (listenerContactAddedFields != null) {
            listenerContactAddedFields.onInsertedFieldsListener(arrayEditText);
        }
    }
}
