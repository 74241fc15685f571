/*
 * Shows an editable text box for each address field received from AccountView and, on submit,
 * checks required fields and sends the updated list back through AccountView's static
 * change-address listener. The fields arrive as a parcelable list in the launching intent; the
 * activity closes at once if that list is missing or empty. Each box is kept in arrayTextViewAdded
 * in the same order as arrayTextView, and the submit code pairs them by index.
 */
package com.dalrirex.login;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.dalrirex.login.objects.CustomEditText;
import com.dalrirex.login.util.Utils;

import java.util.ArrayList;

public class ChangeAddressActivity extends ParentClass implements View.OnClickListener {

    private final String TAG = "ChangeAddressActivity";
    //View's
    private ViewGroup contentPage;
    private ScrollView scrollView;
    private CircularProgressView progressView;
    private RelativeLayout contentLoading;
    private LinearLayout contentItemsAddress;
    //Buttons
    private Button btnChangeAddress;
    //Array of editText's
    private ArrayList<CustomEditText> arrayTextView;
    /**
     * Parallel to arrayTextView: entry i is the box showing field i.
     */
    private ArrayList<EditText> arrayTextViewAdded = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address);

        //Toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.change_address));

        btnChangeAddress = (Button) findViewById(R.id.changeAddress);
        contentPage = (RelativeLayout) findViewById(R.id.contentChangeAddress);
        contentItemsAddress = (LinearLayout) findViewById(R.id.contentItemsAddress);
        scrollView = (ScrollView) findViewById(R.id.scrollRegister);
        contentLoading = (RelativeLayout) findViewById(R.id.contentLoading);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        btnChangeAddress.setOnClickListener(this);

        //obtener array text view
        arrayTextView = getIntent().getParcelableArrayListExtra("array_text_views");
        // The key must match the one AccountView uses when it starts this activity. Finishing here
        // stops a screen with nothing to edit.
        if (arrayTextView != null && arrayTextView.size() != 0)
            setEditTextAdapterView();
        else {
            Utils.logE(TAG, "Array Vacío");
            finish();
        }
    }


    /**
     * Fills contentItemsAddress in list order. Each field's current value is copied only when it
     * is non-null, so an empty box shows the hint.
     */
    private void setEditTextAdapterView() {
        if (arrayTextView != null && arrayTextView.size() != 0) {

            LayoutInflater inflater = LayoutInflater.from(this);
            int positionField = 0;

            for (CustomEditText customEditText : arrayTextView) {
                //add to layout
                View v = inflater.inflate(R.layout.list_item_field_address, null, false);
                EditText editText = (EditText) v.findViewById(R.id.editTextCustom);
                if(customEditText.getValue()!=null)
                editText.setText(customEditText.getValue());
                editText.setHint(customEditText.getHintEditText());
                editText.setTag(positionField);
                // Each field gets its own id, the same on recreation, so its saved text comes back
                // to it and not to every field of the shared layout id.
                editText.setId(positionField + 1);
                // TYPE_CLASS_TEXT is OR-ed in so a field whose type is only a variation still gets
                // a text keyboard.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | customEditText.getTypeEditText());

                contentItemsAddress.addView(v);
                arrayTextViewAdded.add(editText);
                positionField++;
            }
        }
    }

    /**
     * Refresca los nuevos datos del array cuando el usuario da click en cambiar datos
     */
    private void onClickButtonChangeAddress() {

        //hide keyboard
        hideKeyboard();

        // Values are written into the same CustomEditText objects that came from the intent, then
        // collected into a new list for the listener.
        if (arrayTextViewAdded != null && arrayTextViewAdded.size() != 0 && arrayTextView != null && arrayTextView.size() != 0) {
            int indexInternal = 0;
            boolean valid = true;
            ArrayList<CustomEditText> array = new ArrayList<>();

            for (EditText editText : arrayTextViewAdded) {
                // indexInternal goes up only after a field is accepted, so box i is always checked
                // against field i.
                CustomEditText customField = arrayTextView.get(indexInternal);
                if (customField != null) {
                    String value = editText.getText().toString();

                    //Verifica si se requiere el campo
                    if (customField.isRequired() && isStringNullOrEmpty(value)) {
                        // Stops at the first required field that is blank, so only that box shows
                        // an error. Fields before it have already had setValue called, but nothing
                        // is sent.
                        editText.setError(getString(R.string.error_required_field));

                        valid = false;
                        break;
                    } else {
                        customField.setValue(value);
                        indexInternal++;
                        array.add(customField);
                    }
                }else
                {
                    break;
                }
            }

            // The listener is called only if no required field failed, and the screen then closes.
            // After an error the user stays here to correct it.
            if(valid) {
                AccountView.alertToChangeAddressListener(array);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.changeAddress) {
            Utils.logE(TAG,"Click en cambiar direccion");
            onClickButtonChangeAddress();
        }
    }

    private void clearForm() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private boolean isValidPassword(String pass) {
        return pass != null && !pass.equals("") && !pass.equals(" ");
    }

    //boton de toolbar atras
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen without sending anything.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
