package com.dalrirex.lockapp;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.lockapp.adapters.AdapterConfigurateLists;
import com.dalrirex.lockapp.objects.ObjectConfigurate;
import com.dalrirex.lockapp.util.Consts;

import java.util.ArrayList;

public class ConfiguratePasswordActivity extends AppCompatActivity implements AdapterConfigurateLists.ItemsAdapterListener{

    /* RecyclerView */
    private RecyclerView mRecyclerView;
    private AdapterConfigurateLists cardAdapter;
    /* Content View */
    private ViewGroup contentView;
    /* Array configurations */
    private ArrayList<ObjectConfigurate> arrayConfigurations;

    private LockApp lockApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurate_password);
        getSupportActionBar().setTitle(getString(R.string.title_configurate_page));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lockApp = LockApp.getLockApp();

        //Initialize the content view
        contentView=(ViewGroup) findViewById(R.id.activity_configurate_pass);
        //Initialize the RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Manager of the recycler view
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Adding a decoration
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        arrayConfigurations = generateConfigurations();
        setAdapterListView(arrayConfigurations);
    }

    /**
     * This method generates the configavles objects to show in the adapter
     * @return
     */
    private ArrayList<ObjectConfigurate> generateConfigurations(){
        ArrayList<ObjectConfigurate> generateData = new ArrayList<>();

        generateData.add(new ObjectConfigurate(Consts.DISABLE_LOCK_APP_ID, getString(R.string.title_disable_lock_app), getString(R.string.desc_disable_lock_app)));
        generateData.add(new ObjectConfigurate(Consts.CHANGE_PASS_ID, getString(R.string.title_change_pass), getString(R.string.desc_change_pass)));
        generateData.add(new ObjectConfigurate(Consts.CHANGE_TIME_TO_LOCK_ID, getString(R.string.title_time_to_lock), getString(R.string.desc_time_to_lock)));

        return generateData;


    }

    /**
     * This method check if exists data in an array
     * @return true if exits data.
     * false if not exists data
     */
    private boolean checkIfExistsdata(ArrayList<ObjectConfigurate> data){
        //Check if exists data
        if(data == null || data.size() == 0){
            //There is no array or data
            return false;
        }

        //There is data
        return true;
    }


    /**
     * This method set the data to the array
     * @param data
     */
    private void setAdapterListView(ArrayList<ObjectConfigurate> data){
        if(!checkIfExistsdata(data)) {
            mRecyclerView.setAdapter(null);
        } else {
            //Create the card view adapter
            cardAdapter = new AdapterConfigurateLists(this, data, this);

            // Creating the view of the recyclerview
            mRecyclerView.setAdapter(cardAdapter);
        }
    }

    /**
     * This method shows a dialog with the items to select the time to lock the locker
     */
    private void showRadioButtonDialog() {

        final String timeToLockApp = LockApp.getTimeToLockApp();
        // custom dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.radiobutton_dialog);

        String[] mTimeToLock = getResources().getStringArray(R.array.time_to_lock);
        String[] mTimeToLockValues = getResources().getStringArray(R.array.time_to_lock_value);

        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);
        for(int i=0; i< mTimeToLock.length; i++){
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(mTimeToLock[i]);
            radioButton.setTextSize(16);
            radioButton.setTag(mTimeToLockValues[i]);

            if(timeToLockApp != null && timeToLockApp.equals(mTimeToLockValues[i])){
                //Set the checked the radio button
                radioButton.setChecked(true);
            }
            radioGroup.addView(radioButton);
        }

        // Select the values
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int childCount = group.getChildCount();
                for (int x = 0; x < childCount; x++) {
                    RadioButton btn = (RadioButton) group.getChildAt(x);
                    if(btn != null && btn.getTag() != null && btn.getId() == checkedId){
                        // Get the number of the list
                        String timeToLock = "" + btn.getTag();
                        //Save time to lock
                        LockApp.saveTimeToLockApp(timeToLock);

                        //Notify to the user that the time to lock has changed
                        Toast.makeText(ConfiguratePasswordActivity.this,getString(R.string.time_to_lock_changed), Toast.LENGTH_SHORT).show();
                    }

                }

                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void onRowClicked(int position) {
        ObjectConfigurate object = arrayConfigurations.get(position);

        if(object != null){
            switch (object.getId()){
                case Consts.DISABLE_LOCK_APP_ID:
                    if(lockApp.disableLockApp()){
                        Toast.makeText(this,getString(R.string.app_lock_disabled), Toast.LENGTH_SHORT).show(); //Notify to the user
                        LockApp.notifyToDisableLockAppListener(); //Notify to the locker
                        finish();//Close the activity
                    }

                    break;
                case Consts.CHANGE_PASS_ID:
                    lockApp = lockApp.changePass(contentView);
                    break;
                case Consts.CHANGE_TIME_TO_LOCK_ID:
                    //Show dialog with the time lists
                    showRadioButtonDialog();
                    break;
            }
        }
    }

    /**
     * ToolBar Option selected push
     * @param menuItem
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            if (lockApp != null && !lockApp.canOnBackPressed()) {
                lockApp.exitToTheLocker();
            } else {
                //Notify the locker setting has change
                LockApp.notifyToActivityConfigurateClosed();
                finish();
            }
            return true;
        }
        return true;
    }

    /**
     * Method call when the OnBackPressed is invoked
     */
    @Override
    public void onBackPressed() {

        if (lockApp != null && !lockApp.canOnBackPressed()) {
            lockApp.exitToTheLocker();
        } else {
            //Notify the locker setting has change
            LockApp.notifyToActivityConfigurateClosed();
            super.onBackPressed();
        }
    }
}
