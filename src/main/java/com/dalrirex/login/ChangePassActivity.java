/*
 * Collects the current password and a new password typed twice, checks them, and passes the pair
 * to AccountView's static change-password listener before closing. A sandbox notice is shown when
 * AccountView's static sandbox flag is on, but submission works the same. All checks run in
 * onClick when the changePass button is tapped.
 */
package com.dalrirex.login;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class ChangePassActivity extends ParentClass implements View.OnClickListener {

    private LinearLayout sandboxLayout;
    private EditText passActually, pass, rpass;
    private Button btnChangePass;
    private ScrollView scrollView;
    private CircularProgressView progressView;
    private RelativeLayout contentLoading;
    private ViewGroup contentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);

        //Toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.change_pass));

        sandboxLayout = (LinearLayout) findViewById(R.id.contentSandBox);
        // The flag is read once, when the screen is created; changing it later does not update the
        // notice.
        if (AccountView.sandBoxEnabled)
            sandboxLayout.setVisibility(View.VISIBLE);
        btnChangePass = (Button) findViewById(R.id.changePass);
        contentPage = (RelativeLayout) findViewById(R.id.contentChangePass);
        passActually = (EditText) findViewById(R.id.pass_actually);
        pass = (EditText) findViewById(R.id.pass_new);
        rpass = (EditText) findViewById(R.id.r_pass_new);
        scrollView = (ScrollView) findViewById(R.id.scrollRegister);
        contentLoading = (RelativeLayout) findViewById(R.id.contentLoading);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        btnChangePass.setOnClickListener(this);
    }

    private void clearForm() {
        passActually.setText("");
        pass.setText("");
        rpass.setText("");
    }

    @Override
    public void onClick(View v) {
        // Button is a TextView subclass, so the changePass button passes this check.
        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            // Hides the soft keyboard from whichever view has focus before showing any errors.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            if (textView.getId() == R.id.changePass) {

                boolean valid = true;
                // All three inputs are trimmed first, so leading and trailing spaces never count
                // toward the length or the match.
                String passActuallyString = passActually.getText().toString().trim();
                if (!isValidPassword(passActuallyString)) {
                    passActually.setError(getString(R.string.error_required_field));
                    valid = false;
                }

                String passString = pass.getText().toString().trim();
                if (!isValidPassword(passString)) {
                    pass.setError(getString(R.string.error_required_field));
                    // A blank new password returns at once, so the repeat field is not checked and
                    // shows no error on that tap.
                    return;
                } else {
                    // LoginView.DEFAULT_LENGTH_PASS is the minimum length. A new password shorter
                    // than that gets an error naming the minimum in the message.
                    if (passString.length() < LoginView.DEFAULT_LENGTH_PASS) {
                        valid = false;
                        pass.setError(getString(R.string.min_characters_0) + " " + LoginView.DEFAULT_LENGTH_PASS + " " + getString(R.string.min_characters_1));
                    }
                }
                String rPassString = rpass.getText().toString().trim();
                if (!isValidPassword(rPassString)) {
                    rpass.setError(getString(R.string.error_required_field));
                    valid = false;
                }
                // Compared after trimming, so "abc" and "abc " count as equal. On a mismatch this
                // error replaces the blank-field error on the repeat box.
                if (!passString.equals(rPassString)) {
                    valid = false;
                    rpass.setError(getString(R.string.error_rpass));
                }
                if (valid) {
                    // The boxes are cleared before the listener is called. The trimmed strings
                    // have already been read, so the listener still gets the values that were
                    // typed.
                    clearForm();
                    AccountView.alertToChangePassListener(passActuallyString, passString);
                    finish();
                }
            }
        }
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
        // The up arrow closes the screen without calling the listener.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
