/*
 * Shows the signed-in user's account screen and sends the user's edits to the server. onCreate
 * either swaps in a sign-in prompt for a missing or ghost user, or fills the AccountView with
 * email, name and last-name rows plus an address form, and wires listeners for data, password,
 * address and closing the session. Each edit copies values onto the field userToUpdate, asks
 * ApiOauth for an access token, and with a non-empty token hands the user and token to a new
 * LoginManager. onUpdatedDataUser then saves userToUpdate to Realm and rebuilds the forms from it.
 */
package com.dalrirex.findmycar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrirex.findmycar.ApiOAuth.ApiOauth;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.interfaces.OnButtonClick;
import com.dalrirex.findmycar.loginManager.LoginActivity;
import com.dalrirex.findmycar.loginManager.LoginManager;
import com.dalrirex.findmycar.objects.ObjectUser;
import com.dalrirex.login.AccountView;
import com.dalrirex.login.interfaces.OnChangeAddressListener;
import com.dalrirex.login.interfaces.OnChangeDataListener;
import com.dalrirex.login.interfaces.OnChangePassListener;
import com.dalrirex.login.interfaces.OnCloseSessionListener;
import com.dalrirex.login.objects.CustomEditText;
import com.dalrirex.login.objects.CustomFieldsAccount;

import java.util.ArrayList;

/**
 * Passes itself to each LoginManager it creates and, as an OnAccountMangerListener, receives
 * update results in onUpdatedDataUser.
 */
public class MyAccountActivity extends ParentActivity implements LoginManager.OnAccountMangerListener {
    private static String TAG = "AccountActivity";
    private AccountView accountView;
    private View viewNoData;
    /**
     * Shared by every edit listener and by onUpdatedDataUser: each listener reloads it from
     * getUserLogged and changes it, and the success path persists exactly this object and redraws
     * the account rows from it.
     */
    private ObjectUser userToUpdate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_my_account, null, false);
        contentAllPages.addView(view, 0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.my_account));

        // A missing or ghost user gets no account form; returning here leaves accountView null, so
        // reloadData must not run on this path.
        if (userLogged == null || userLogged.isUserGhost()) {
            viewNoData = addViewNoData(contentAllPages, getString(R.string.init_session_to_account), getString(R.string.icon_person_outline), getString(R.string.init_session),
                    new OnButtonClick() {
                        @Override
                        public void onButtonClick() {
                            // The static beforeActivity is set to this class before LoginActivity
                            // starts, and this screen finishes, so it is not left behind in the
                            // back stack.
                            LoginActivity.beforeActivity = MyAccountActivity.class;
                            Intent intent = new Intent(MyAccountActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
            return;
        }

        accountView = findViewById(R.id.accountView);
        accountView.enableSandBox(false);
        // A null result closes the screen before any listener is attached, so every listener below
        // can rely on user being non-null.
        final ObjectUser user = getUserLogged();
        if (user == null) {
            finish();
            return;
        }

        // The list order fixes the positions reported to the change listener: email 0, name 1,
        // last name 2.
        accountView.setFieldsAccount(this, createFieldsAccount(user));

        accountView.setOnChangeDataListener(new OnChangeDataListener() {
            @Override
            public void onChangedDataListener(int position, String value) {
                Utils.logE(TAG, position + " " + value);
                // Each change starts from a fresh copy of the stored user, so only the edited
                // field differs from it; position 1 sets the name and 2 the last name, while
                // position 0 (email) or any other value changes nothing but still requests an
                // update.
                userToUpdate = getUserLogged();
                if (userToUpdate != null) {
                    switch (position) {
                        case 1:
                            userToUpdate.setName(value);
                            break;
                        case 2:
                            userToUpdate.setLastName(value);
                            break;
                    }

                    //GET AN ACCCESS TOKEN TO THE SERVER
                    disableClicks(contentAllPages, null, true, false);
                    // Clicks are disabled just above until the token arrives; the callback
                    // re-enables them, and a usable token disables them again until
                    // onUpdatedDataUser re-enables them.
                    ApiOauth apiOauth = new ApiOauth();
                    apiOauth.getAccessToken(userToUpdate, null, getInfoOfDevice(), getInfoOfApp(), new ApiOauth.OnAccessToken() {
                        @Override
                        public void onAccessTokenDownloaded(String accessToken) {
                            enabledClicks(contentAllPages, true);
                            // A null or empty token ends the edit with a generic error and no
                            // update request.
                            if (isStringNullOrEmpty(accessToken)) {
                                Utils.logE(TAG, "El acces token no es válido");
                                setTextError(contentAllPages, getString(R.string.error_unknown));
                            } else {
                                disableClicks(contentAllPages, null, true, false);
                                LoginManager loginManager = new LoginManager(MyAccountActivity.this);
                                loginManager.updateDataUser(userToUpdate, accessToken);
                            }
                        }
                    });
                }//USER TO EDIT != NULL
            }
        });

        // The password form is offered only when isLoginFacebookGoogle is false.
        if (!user.isLoginFacebookGoogle()) {
            accountView.setEnableButtonChangePass(true);
            accountView.setOnChangePassListener(new OnChangePassListener() {
                @Override
                public void onChangedListener(String oldPass, String newPass) {
                    userToUpdate = getUserLogged();
                    if (userToUpdate != null) {
                        // The new password is kept as its MD5 form; if getMD5 yields null,
                        // userToUpdate keeps its current password.
                        newPass = getMD5(newPass);
                        if (newPass != null)
                            userToUpdate.setPass(newPass);
                    }
                    //GET AN ACCCESS TOKEN TO THE SERVER with the current password typed, so a wrong one is refused
                    user.setPass(getMD5(oldPass));
                    // The token is requested for the captured user carrying the MD5 of the old
                    // password, while the update itself is sent for userToUpdate carrying the new
                    // one.
                    disableClicks(contentAllPages, null, true, false);
                    ApiOauth apiOauth = new ApiOauth();
                    apiOauth.getAccessToken(user, null, getInfoOfDevice(), getInfoOfApp(), new ApiOauth.OnAccessToken() {
                        @Override
                        public void onAccessTokenDownloaded(String accessToken) {
                            enabledClicks(contentAllPages, true);
                            if (isStringNullOrEmpty(accessToken)) {
                                setTextError(contentAllPages, getString(R.string.error_unknown));
                            } else {
                                disableClicks(contentAllPages, null, true, false);
                                LoginManager loginManager = new LoginManager(MyAccountActivity.this);
                                loginManager.updatePassUser(userToUpdate, accessToken);
                            }
                        }
                    });
                }
            });
        }

        Utils.logE(TAG, "SetChangeAddress");
        accountView.setChangeAddress(false, generateEditTextChangeAddress());

        accountView.setOnChangeAddressListener(new OnChangeAddressListener() {
            @Override
            public void onChangedAddress(ArrayList<CustomEditText> arrayEditText) {
                // A null or empty list means there is nothing to save, so no token is requested.
                if (arrayEditText == null || arrayEditText.size() == 0)
                    return;
                userToUpdate = getUserLogged();
                // Entries are matched by index to the order generateEditTextChangeAddress builds:
                // 0 street, 1 city, 2 zip code; any further entries are counted but ignored.
                // Example: a list of two entries updates street and city and leaves the zip code
                // as stored.
                int count = 0;
                for (CustomEditText editText : arrayEditText) {
                    switch (count) {
                        case 0:
                            userToUpdate.setStreet(editText.getValue());
                            break;
                        case 1:
                            userToUpdate.setCity(editText.getValue());
                            break;
                        case 2:
                            userToUpdate.setZipCode(editText.getValue());
                            break;
                    }
                    count++;
                }
                disableClicks(contentAllPages, null, true, false);
                ApiOauth apiOauth = new ApiOauth();
                apiOauth.getAccessToken(userToUpdate, null, getInfoOfDevice(), getInfoOfApp(), new ApiOauth.OnAccessToken() {
                    @Override
                    public void onAccessTokenDownloaded(String accessToken) {
                        enabledClicks(contentAllPages, true);
                        if (isStringNullOrEmpty(accessToken)) {
                            setTextError(contentAllPages, getString(R.string.error_unknown));
                        } else {
                            disableClicks(contentAllPages, null, true, false);
                            LoginManager loginManager = new LoginManager(MyAccountActivity.this);
                            loginManager.updateAddressUser(userToUpdate, accessToken);
                        }
                    }
                });
            }
        });

        // Closing the session is offered to every signed-in user and simply delegates to
        // closeSession.
        accountView.setEnableButtonCloseSession(true);
        accountView.setOnCloseSessionListener(new OnCloseSessionListener() {
            @Override
            public void onClickedListener() {
                closeSession();
            }
        });
    }

    /**
     * Builds the address form in street, locality, zip code order, prefilling each field only when
     * the stored value is non-empty; this order must match the index switch in the address
     * listener.
     */
    private ArrayList<CustomEditText> generateEditTextChangeAddress() {
        ArrayList<CustomEditText> arrayList = new ArrayList<>();
        final ObjectUser user = getUserLogged();

        CustomEditText etAddress = new CustomEditText(getString(R.string.address), InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false, false, true);
        if (!isStringNullOrEmpty(user.getStreet()))
            etAddress.setValue(user.getStreet());
        CustomEditText etLocality = new CustomEditText(getString(R.string.locality), InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false, false, true);
        if (!isStringNullOrEmpty(user.getCity()))
            etLocality.setValue(user.getCity());
        // The zip code field uses the numeric input class instead of capitalised words.
        CustomEditText etZipCode = new CustomEditText(getString(R.string.zipCode), InputType.TYPE_CLASS_NUMBER, true, false, false, true);
        if (!isStringNullOrEmpty(user.getZipCode()))
            etZipCode.setValue(user.getZipCode());
        arrayList.add(etAddress);
        arrayList.add(etLocality);
        arrayList.add(etZipCode);
        return arrayList;
    }

    /**
     * Redraws both forms after a successful update, the account rows from userToUpdate and the
     * address form from getUserLogged.
     */
    private void reloadData() {
        accountView.setFieldsAccount(this, createFieldsAccount(userToUpdate));
        accountView.setChangeAddress(false, generateEditTextChangeAddress());
    }

    /**
     * Builds the three account rows in the order that fixes the change listener's positions; name
     * and last name share the fa_user icon text.
     */
    private ArrayList<CustomFieldsAccount> createFieldsAccount(ObjectUser user) {
        ArrayList<CustomFieldsAccount> arrayList = new ArrayList<>();
        CustomEditText etEmail = new CustomEditText(getString(R.string.field_email), InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true, false, false, false);
        etEmail.setValue(user.getEmail());
        CustomFieldsAccount fEmail = new CustomFieldsAccount(getString(R.string.fa_email), etEmail);

        CustomEditText etName = new CustomEditText(getString(R.string.field_name), InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false, false, true);
        etName.setValue(user.getName());
        CustomFieldsAccount fName = new CustomFieldsAccount(getString(R.string.fa_user), etName);

        CustomEditText etLastName = new CustomEditText(getString(R.string.field_lastname), InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false, false, true);
        etLastName.setValue(user.getLastName());
        CustomFieldsAccount fLastName = new CustomFieldsAccount(getString(R.string.fa_user), etLastName);

        arrayList.add(fEmail);
        arrayList.add(fName);
        arrayList.add(fLastName);
        return arrayList;
    }

    /**
     * Handles the result of an update request: state 1 means success, any other value shows a
     * generic error. On success the edited user is written to Realm inside a transaction, then
     * both forms are rebuilt.
     */
    @Override
    public void onUpdatedDataUser(Integer state) {
        enabledClicks(contentAllPages, true);
        if (state != 1) {
            setTextError(contentAllPages, getString(R.string.error_unknown));
        } else {
            setTextSuccess(contentAllPages, getString(R.string.user_updated_ok), -1);
            realm.beginTransaction();
            realm.insertOrUpdate(userToUpdate);
            realm.commitTransaction();
            reloadData();
        }
    }
}
