/*
 * Shows a fixed list of settings rows in a RecyclerView inside the parent menu layout, and sends
 * each tap to a screen, a web page or a contact form. onCreate inflates the layout into
 * contentPage, builds the rows with generateSettings and passes them to setAdapterListView. That
 * method uses checkIfExistsdata to either show an empty-state view or attach an
 * AdapterSettingsLists. The adapter reports taps back by position, and onRowClicked reads the same
 * arraySettings list at that position. It then switches on the row's numeric id, so the id picks
 * the action and the list order only sets where the row appears.
 */
package com.dalrirex.findmycar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.findmycar.Adapters.AdapterSettingsLists;
import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.objects.ObjectSettings;
import com.dalrirex.findmycar.objects.ObjectUser;
import com.dalrirex.libs.contact.Contact;
import com.dalrirex.webview.MyWebView;

import java.util.ArrayList;

public class SettingsActivity extends ParentMenuActivity implements AdapterSettingsLists.ItemsAdapterListener{
    private final static String TAG = "SettingsActivity";
    //Views
    private TextView versionApp;
    private RecyclerView mRecyclerView;
    private AdapterSettingsLists cardAdapter;
    private View viewNoData;
    //Objects
    private ArrayList<ObjectSettings> arraySettings;
    private ObjectUser userLogged;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_settings, null, false);
        // Index 0 places the settings content before any children already in contentPage.
        contentPage.addView(contentView, 0);
        getSupportActionBar().setTitle(getString(R.string.nav_settings));
        userLogged = getUserLogged();
        versionApp = findViewById(R.id.versionApp);
        //Cargar el recyclerview que vamos a utilizar
        mRecyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Kept as a field because the click callbacks index into it by position; it must be the
        // very list given to the adapter, or a position would point at the wrong row.
        arraySettings = generateSettings();
        setAdapterListView(arraySettings);
        // The "v." text is set only when a version name exists; otherwise the TextView keeps
        // whatever the layout gives it.
        if (!Utils.isStringNullOrEmpty(BuildConfig.VERSION_NAME)) {
            versionApp.setText("v." + BuildConfig.VERSION_NAME);
        }
    }

    /**
     * Builds the five rows in display order. The first argument is the id matched in onRowClicked
     * (1006 account, 1002 contact, 1008 FAQ, 1010 personal data, 1003 legal), and a tapped row
     * whose id has no case there does nothing. Every row passes null, true, -1 and -1 for the last
     * four arguments.
     */
    private ArrayList<ObjectSettings> generateSettings() {
        ArrayList<ObjectSettings> settingsArrayList = new ArrayList<>();
            settingsArrayList.add(new ObjectSettings(1006, getString(R.string.my_account), getString(R.string.desc_my_account), getString(R.string.icon_person_outline), null, true, -1, -1));
            settingsArrayList.add(new ObjectSettings(1002, getString(R.string.title_contact_settings), getString(R.string.desc_contact_settings), getString(R.string.icon_mail_outline), null, true, -1, -1));
            settingsArrayList.add(new ObjectSettings(1008, getString(R.string.faq), getString(R.string.desc_faq_settings), getString(R.string.icon_help_outline), null, true, -1, -1));
            // Both legal rows pass an empty description instead of a text resource.
            settingsArrayList.add(new ObjectSettings(1010, getString(R.string.title_tratament_personal_data), "", getString(R.string.icon_gavel), null, true, -1, -1));
            settingsArrayList.add(new ObjectSettings(1003, getString(R.string.title_legal_settings), "", getString(R.string.icon_gavel), null, true, -1, -1));
        return settingsArrayList;
    }

    /**
     * Mirar si los datos que tenemos son correctos
     * @param arrayList -> Array con los datos a mostrar en la lista
     * @return -> si hay o no datos
     */
    private boolean checkIfExistsdata(ArrayList<ObjectSettings> arrayList) {
        // Null and empty lists are treated alike. Any earlier empty view is removed before a new
        // one is added, so repeated calls never stack two of them.
        if (arrayList == null || arrayList.size() == 0) {
            //Borramos el view si existe
            if (viewNoData != null) {
                contentPage.removeView(viewNoData);
            }
            viewNoData = addViewNoData(contentPage, "", getString(R.string.icon_alarm), null, null);
            return false;
        } else {
            // When there is data, an empty view left by an earlier empty call is removed so it no
            // longer shows with the list.
            if (viewNoData != null) {
                contentPage.removeView(viewNoData);
            }
            return true;
        }
    }

    /**
     * Establecer en el recyclerview el adaptador
     */
    private void setAdapterListView(ArrayList<ObjectSettings> arrayList) {
        // With no data, the adapter is cleared so the RecyclerView shows nothing behind the
        // empty-state view.
        if (!checkIfExistsdata(arrayList)) {
            //Vaciar el adapter, y salimos
            mRecyclerView.setAdapter(null);
            return;
        }
        // The activity is passed both as context and as listener, so taps arrive in onRowClicked
        // and onRowClickedDisabled.
        cardAdapter = new AdapterSettingsLists(this, arrayList, this);
        mRecyclerView.setAdapter(cardAdapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including when the user comes back from a screen opened here, so
        // the menu selection is set again each time.
        setItemSelected(6, 2);
    }

    @Override
    public void onRowClicked(int position) {
        // The position comes from the adapter built over this same list, so it falls within
        // arraySettings.
        ObjectSettings currentObject = arraySettings.get(position);
        if (currentObject != null) {
            switch (currentObject.getId()) {
                case 1002:
                    // The contact form posts to the server's contact/send endpoint and
                    // authenticates with the public access token as a query parameter, not with
                    // the user's token.
                    String access = "?access_token="+ Consts.ACCESS_TOKEN_PUBLIC;
                    String urlServer = DownloadManager.URL_SERVER_ROOT+"contact/send" + access;
                    Contact contacto = new Contact(this, this, getString(R.string.title_contact_settings), getString(R.string.write_your_message_in_spanish), getString(R.string.we_will_try_to_answer), getString(R.string.title_contact_settings), urlServer);
                    contacto.setDebugMode(false);
                    contacto.setUpContact();
                    break;
                case 1003:
                    // The legal pages open in the in-app web view and not in an external browser.
                    MyWebView.loadURL(this, true, null, false, "https://legal.example/contenidos/terminos-y-condiciones", false);
                    break;
                case 1006:
                    startActivity(new Intent(this, MyAccountActivity.class));
                    break;
                case 1008:
                    startActivity(new Intent(this, FaqActivity.class));
                    break;
                case 1010:
                    MyWebView.loadURL(this, true, null, false, "https://legal.example/contenidos/tratamiento-datos-personales", false);
                    break;
            }
        }
    }

    @Override
    public void onRowClickedDisabled(int position) {
        // Only id 1004 has a case here and it does nothing. None of the rows built in
        // generateSettings uses 1004, so this callback has no effect for the current list.
        ObjectSettings currentObject = arraySettings.get(position);
        if (currentObject != null) {
            switch (currentObject.getId()) {
                case 1004:
                    break;
            }
        }
    }
}
