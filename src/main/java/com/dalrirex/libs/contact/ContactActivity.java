/*
 * Shows a contact form whose titles and fields come from the launching intent. When the send
 * button is tapped, it checks the typed values and either hands them to a listener on Contact or
 * posts them to a URL. onCreate reads the extras and sets up the toolbar and headers;
 * setEditTextAdapterView then inflates one EditText per CustomEditText and stores it in
 * arrayEditTextAdded at the same index. onClickButtonSend walks both lists in parallel, so their
 * order must stay aligned. While a post is in flight, every view under the root is disabled and a
 * spinner is shown; the SendContactToAPI callback re-enables them and shows a colored snackbar.
 */
package com.dalrirex.libs.contact;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;
import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.libs.contact.objects.CustomEditText;
import com.dalrirex.libs.contact.objects.ObjectContactDefault;
import com.dalrirex.libs.contact.util.Utils;

import java.util.ArrayList;

public class ContactActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "ContactActivity";

    private String urlAPI;
    private String titleToolbar;
    private String titlePage;
    private RobotoTextView titlePageTextView;
    private String descriptionPage;
    private String subTitle;
    private RobotoTextView subTitleTextView;
    private RobotoTextView descriptionPageTextView;
    private ScrollView scrollView;

    /**
     * Field definitions (hint, input type, required flag) read from the intent; entry i describes
     * the view at index i of arrayEditTextAdded.
     */
    private ArrayList<CustomEditText> arrayEditText;
    private LinearLayout contentFields;
    /**
     * Views built by setEditTextAdapterView, in the same order as arrayEditText; initialised here
     * so the empty checks in onClickButtonSend and clearAllForm see an empty list rather than
     * null.
     */
    private ArrayList<EditText> arrayEditTextAdded = new ArrayList<>();


    private LinearLayout layoutAnimated;
    private Button btnSend;
    private RelativeLayout contentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        //Read the parameters
        titleToolbar = getIntent().getStringExtra("title_toolbar");
        titlePage = getIntent().getStringExtra("title_page");
        descriptionPage = getIntent().getStringExtra("desctiption_page");
        subTitle = getIntent().getStringExtra("subtitle_page");
        urlAPI = getIntent().getStringExtra("url_api");

        // With DEFAULT_EDIT_TEXT set, the form is posted to urlAPI, so a missing URL is reported
        // here. The exception is caught at once, so it only prints a stack trace and onCreate
        // carries on.
        if (Contact.DEFAULT_EDIT_TEXT && Utils.isStringNullOrEmpty(urlAPI)){
            try {
                throw new Exception("The URL of API can´t be null if you want to use automatic contact");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(getSupportActionBar() == null){
            try {
                throw new Exception("The theme of App have to have a toolbar");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The check above only prints a trace, so without an action bar the toolbar is skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (Utils.isStringNullOrEmpty(titleToolbar)){
                getSupportActionBar().setTitle(R.string.title_toolbar);
            }else{
                getSupportActionBar().setTitle(titleToolbar);
            }
        }

        //Create UI
        titlePageTextView = (RobotoTextView) findViewById(R.id.titlePage);
        descriptionPageTextView = (RobotoTextView) findViewById(R.id.descriptionPage);
        subTitleTextView = (RobotoTextView) findViewById(R.id.subTitle);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        contentPage = (RelativeLayout) findViewById(R.id.activity_contact);
        layoutAnimated = (LinearLayout) findViewById(R.id.layoutAnimated);
        contentFields = (LinearLayout) findViewById(R.id.contentFields);

        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);


        // Prepare edit text array
        arrayEditText = getIntent().getParcelableArrayListExtra("array_edit_text");

        // This only logs; with a null or empty list, setEditTextAdapterView returns early and the
        // page shows no input fields.
        if (arrayEditText == null || arrayEditText.size() == 0){
            try {
                throw new Exception("Array text can´t be Null or Empty");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each optional header text is hidden with GONE when missing, so it takes no space in the
        // layout.
        if(Utils.isStringNullOrEmpty(titlePage)){
            titlePageTextView.setVisibility(View.GONE);
        }else{
            titlePageTextView.setText(titlePage);
        }

        if (Utils.isStringNullOrEmpty(descriptionPage)){
            descriptionPageTextView.setVisibility(View.GONE);
        }else{
            descriptionPageTextView.setText(descriptionPage);
        }

        if (Utils.isStringNullOrEmpty(subTitle)){
            subTitleTextView.setVisibility(View.GONE);
        }else {
            subTitleTextView.setText(subTitle);

        }

        setEditTextAdapterView();


    }


    /**
     * Set the content of array text to the ui Array of edit texts
     */
    private void setEditTextAdapterView() {
        // Nothing is inflated for a missing list, which also leaves arrayEditTextAdded empty, so a
        // later send tap returns early.
        if (arrayEditText == null || arrayEditText.size() == 0) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        int i = 0;

        for (CustomEditText object : arrayEditText) {
            View addView = inflater.inflate(R.layout.list_item_field_contact, null, false);

            EditText editTextField = (EditText) addView.findViewById(R.id.editTextCustom);
            editTextField.setHint(object.getHintEditText());
            // The tag is the zero-based index and the id is index plus one; for example, the third
            // field gets tag 2 and id 3.
            editTextField.setTag(i);
            // Its own id, the same on recreation, so its saved text comes back to it alone.
            editTextField.setId(i + 1);
            // TYPE_CLASS_TEXT is OR-ed with the stored type. An email field stored as
            // TYPE_TEXT_VARIATION_EMAIL_ADDRESS (0x20) therefore gets 0x21, while getTypeEditText
            // still returns 0x20 for the check in onClickButtonSend.
            editTextField.setInputType(InputType.TYPE_CLASS_TEXT | object.getTypeEditText());

            // Applies only when the stored type is exactly the multi-line flag. setRawInputType
            // replaces the type set just above with one that adds sentence capitalisation and IME
            // multi-line, so the six-line box wraps text while the keyboard offers the Done
            // action.
            if(object.getTypeEditText() == InputType.TYPE_TEXT_FLAG_MULTI_LINE){
                editTextField.setLines(6);
                editTextField.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editTextField.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
            }

            contentFields.addView(addView);
            arrayEditTextAdded.add(editTextField);

            i++;

        }
    }


    private void onClickButtonSend() {

        Utils.hideKeyboard(this);

        // Both lists are needed because each view is paired with its definition by index.
        if (arrayEditTextAdded == null || arrayEditTextAdded.size() == 0 || arrayEditText == null || arrayEditText.size() == 0) {
            return;
        }

        ArrayList<CustomEditText> listParams = new ArrayList<CustomEditText>();


        boolean areAllDataCorrect = true;

        int indexAdded = 0;
        // Validation stops at the first required field that fails and shows the error on that
        // field only, so at most one error is shown per tap. The flag then blocks any sending.
        for (EditText editTextField : arrayEditTextAdded) {

            CustomEditText customEditText = arrayEditText.get(indexAdded);
            if (customEditText == null) {
                // Stop collecting and send the values gathered so far
                break;
            }
            String textValue = editTextField.getText().toString();
            if (customEditText.isRequired()) {
                // The type is compared for equality, so only a field whose stored type is exactly
                // the email variation gets email validation; any other required field only has to
                // be non-empty.
                if (customEditText.getTypeEditText() == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                    if (!Utils.isValidEmail(textValue)) {
                        areAllDataCorrect = false;
                        editTextField.setError(getString(R.string.error_email));
                        break;
                    }
                } else {
                    if (Utils.isStringNullOrEmpty(textValue)) {
                        areAllDataCorrect = false;
                        editTextField.setError(getString(R.string.error_required_field));
                        break;
                    }
                }
            }

            // The value is written back into the definition object from the intent list, so
            // listParams holds those same objects with their values filled in.
            customEditText.setValue(textValue);

            listParams.add(customEditText);
            indexAdded++;

        }

        if (areAllDataCorrect){

            // In listener mode, no network call is made and the activity leaves sending to whoever
            // registered with Contact.
            if(!Contact.DEFAULT_EDIT_TEXT){
                // Pass the values to the listener
                Contact.alertToContactInsertedListener(listParams);
                return;
            }


            // Default mode expects the first three collected fields to be name, email and message
            // in that order; with fewer than three entries in listParams, get throws.
            ObjectContactDefault objectContact = new ObjectContactDefault(listParams.get(0).getValue(), listParams.get(1).getValue(), listParams.get(2).getValue());

            // Passing null text keeps whatever the loading label already shows.
            disableClicks(contentPage, null, true);

            // The callback runs on the main thread once the request ends. isSended is null when
            // there was no reply or the JSON could not be parsed, and both null and false lead to
            // the error snackbar. The form is cleared only on success, so typed text survives a
            // failed send.
            new SendContactToAPI().sendEmail(urlAPI, objectContact, new SendContactToAPI.OnContactSendedListener() {
                @Override
                public void onContactSended(Boolean isSended) {
                    enabledClicks(contentPage, true);
                    if (isSended != null && isSended){
                        setTextSuccess(contentPage, getString(R.string.email_sended_correctly));
                        clearAllForm();
                    }else{
                        setTextError(contentPage, getString(R.string.error_send_email));
                    }


                }
            });

        }
    }

    /**
     * Only the text is cleared; errors set by setError and the values stored in the definitions
     * stay as they were.
     */
    private void clearAllForm() {

        if (arrayEditTextAdded == null || arrayEditTextAdded.size() == 0) {
            return;
        }

        for (EditText editTextField : arrayEditTextAdded) {
            editTextField.setText("");
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so the slide-in replays, for
        // example, when the user comes back from another app.
        animateLayoutRightToLeft(layoutAnimated);
    }


    public void animateLayoutRightToLeft(ViewGroup layoutAnimated) {
        AnimationSet set = new AnimationSet(true);

        // X moves from 1.0 times the layout's own width to 0, and Y stays at 0. A 360px-wide
        // layout starts 360px to the right and slides into place. With the 300 ms offset and 400
        // ms duration, it settles 700 ms after start.
        Animation rightToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, .0f,
                Animation.RELATIVE_TO_SELF, -.0f, Animation.RELATIVE_TO_SELF, -.0f

        );

        rightToLeft.setStartOffset(300);
        rightToLeft.setDuration(400);
        set.addAnimation(rightToLeft);
        layoutAnimated.startAnimation(set);
    }

    /**
     * Activar o desactivar los clicks de todas las vistas hijas
     *
     * @param v Objeto
     */
    public static void enableDisableViewGroup(ViewGroup v, boolean enabled) {
        // Recurses into nested groups so every descendant changes state, but the group passed in
        // is itself left untouched.
        int childCount = v.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = v.getChildAt(i);
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }

    public void disableClicks(ViewGroup viewResponsible, String text, boolean isVisible) {

        //Disable the click and long click in the page.
        enableDisableViewGroup(viewResponsible, false);

        // The spinner lookups assume viewResponsible contains contentLoading, progress_view and
        // loading_text.
        if (isVisible) {
            // Set the progress view to visible
            RelativeLayout contentLoading = (RelativeLayout) viewResponsible.findViewById(R.id.contentLoading);
            CircularProgressView progressView = (CircularProgressView) viewResponsible.findViewById(R.id.progress_view);
            final TextView textLoading = (TextView) viewResponsible.findViewById(R.id.loading_text);
            if (text != null) {
                textLoading.setText(text);
            }

            contentLoading.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        }
    }

    public void enabledClicks(ViewGroup viewResponsible, boolean isVisible) {

        //Enable the click and long click in the page.
        enableDisableViewGroup(viewResponsible, true);

        if (isVisible) {
            // Hide the loading content
            RelativeLayout contentLoading = (RelativeLayout) viewResponsible.findViewById(R.id.contentLoading);
            CircularProgressView progressView = (CircularProgressView) viewResponsible.findViewById(R.id.progress_view);
            // The spinner is made visible while its container is set to GONE, so the next
            // disableClicks only has to show the container.
            progressView.setVisibility(View.VISIBLE);
            contentLoading.setVisibility(View.GONE);
            progressView.stopAnimation();
        }
    }

    public void setTextError(ViewGroup viewResponsible, String textError) {
        // Snackbar text size is in scaled pixels, so 14 follows the user's font-size setting.
        final Snackbar snackbar = Snackbar.make(viewResponsible, textError, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.material_red_700));
        TextView textView = (TextView) sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextSize(14);
        snackbar.show();
    }

    public void setTextSuccess(ViewGroup viewResponsible, String text) {
        final Snackbar snackbar = Snackbar.make(viewResponsible, text, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        TextView textView = (TextView) sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextSize(14);
        snackbar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // After finishing on the toolbar's up arrow, the call still goes through to the
        // superclass, whose return value is used.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSend){
            onClickButtonSend();
        }
    }
}
