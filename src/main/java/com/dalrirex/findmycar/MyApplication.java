/*
 * Sets up process-wide services when the app starts and opens the Realm database. onCreate stores
 * the singleton, initializes Firebase and several app libraries, creates the notification helper
 * on Android O and later, then configures the Realm file findmycar.realm at schema version 9 with
 * MyMigration. It reads the highest ObjectParkingArea id once to seed the shared counter
 * parkingAreadId, and exposes one background and one UI task thread to the rest of the app through
 * getInstance.
 */
package com.dalrirex.findmycar;

import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.notifications.NotificationHelperAndroidO;
import com.dalrirex.findmycar.objects.ObjectParkingArea;
import com.dalrirex.lib.alertmessages.AlertMessage;
import com.dalrirex.libs.backgroundtasks.BackgroundTaskThread;
import com.dalrirex.libs.backgroundtasks.UITaskThread;
import com.dalrirex.libs.faq.FaqView;
import com.dalrirex.lockapp.LockApp;
import com.google.firebase.FirebaseApp;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.util.concurrent.atomic.AtomicInteger;

public class MyApplication extends MultiDexApplication {

    /**
     * Shared counter for ObjectParkingArea ids; onCreate replaces it with one seeded from the
     * stored maximum, so references taken before onCreate point to a separate counter starting at
     * 0.
     */
    public static AtomicInteger parkingAreadId = new AtomicInteger();
    private static MyApplication mInstance;
    final String TAG = MyApplication.class.getSimpleName();
    /**
     * One background and one UI task thread per process, created with the application object and
     * handed out by the getters below.
     */
    private final BackgroundTaskThread backgroundTaskThread = new BackgroundTaskThread();
    private final UITaskThread uiTaskThread = new UITaskThread();
    /**
     * Must be raised whenever a Realm model changes, with a matching step added to MyMigration;
     * Realm compares it with the file's stored version to decide whether migrate runs.
     */
    private int version_database = 9;
    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, before onCreate, so classes outside the main
        // dex file can load during startup.
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // initialize the singleton
        mInstance = this;
        FirebaseApp.initializeApp(this);
        AlertMessage.init(this);
        FaqView.init(this);
        LockApp.init(this, this);
        // The helper is only constructed on API 26 and later, where notification channels exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) new NotificationHelperAndroidO(this);
        Realm.init(this);
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .name("findmycar.realm")
                .schemaVersion(version_database)
                .migration(new MyMigration())
                .build();
        // Setting the default configuration makes every later Realm.getDefaultInstance call open
        // this file with this schema version and migration.
        Realm.setDefaultConfiguration(realmConfig);

        // Get a Realm instance for this thread
        Realm realm = Realm.getDefaultInstance();
        parkingAreadId = getIdByTable(realm, "id", ObjectParkingArea.class);
        // This instance is only needed for the id lookup, so it is closed right away.
        realm.close();
    }

    /**
     * Returns a new counter holding the largest value of fieldName in the table, or 0 when the
     * table is empty. Example: stored ids 3, 7 and 12 give a counter at 12, so incrementAndGet
     * yields 13. The size check avoids calling max on an empty result, which Realm answers with
     * null, and intValue narrows the returned Number.
     */
    private <T extends RealmObject> AtomicInteger getIdByTable(Realm realm, String fieldName, Class<T> anyClass) {
        RealmResults results = realm.where(anyClass).findAll();
        int idTable = 0;
        if (results.size() > 0) {
            idTable = results.max(fieldName).intValue();
            return new AtomicInteger(idTable);
        } else {
            return new AtomicInteger();
        }
    }

    /*
    Usage of the background thread object
     */
    public BackgroundTaskThread getBackgroundTaskThread() {
        return backgroundTaskThread;
    }

    /*
    Usage of the UI thread object
	 */
    public UITaskThread getUiTaskThread() {
        return uiTaskThread;
    }

    class MyMigration implements RealmMigration {

        /**
         * Steps run as a chain: each block handles one version and increments oldVersion, so the
         * next block matches in turn. Example: a file at version 5 adds idProductInInternet, then
         * currency, then creates ObjectCurrency, then adds userLogged and userGhost.
         */
        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            RealmSchema schema = realm.getSchema();
            if (oldVersion == 1) {//Si la versión es 1 módificamos para la versión 2
                Utils.logE(TAG, "BD actualizada, añadido el parametro typeUser");
                schema.get("ObjectUser").addField("typeUser", int.class);
                schema.get("ObjectCars").addField("idCreator", String.class);
                oldVersion++;
            }
            if (oldVersion == 2) {
                schema.create("ObjectAlarms")
                        .addField("idAlarm", int.class, FieldAttribute.PRIMARY_KEY)
                        .addField("hourAlarmString", String.class)
                        .addField("hour", int.class)
                        .addField("minute", int.class)
                        .addField("day", int.class)
                        .addField("month", int.class)
                        .addField("reminderText", String.class)
                        .addField("reminderTitle", String.class)
                        .addField("active", boolean.class)
                        .addRealmListField("repeatDays", Integer.class);
                oldVersion++;
            }
            if (oldVersion == 3) {
                // ObjectImage is created first because ObjectItemShop's arrayImages list refers to
                // it, and ObjectItemShop must exist before ObjectCart links to it.
                schema.create("ObjectImage")
                        .addField("idImage", int.class, FieldAttribute.PRIMARY_KEY)
                        .addField("image", String.class)
                        .addField("description", String.class);
                schema.create("ObjectItemShop")
                        .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("name", String.class)
                        .addField("summary", String.class)
                        .addField("description", String.class)
                        .addField("mainImage", String.class)
                        .addField("sku", String.class)
                        .addField("price", double.class)
                        .addField("actualPrice", double.class)
                        .addField("priceSpecial", double.class)
                        .addField("inStock", boolean.class)
                        .addField("dateStock", String.class)
                        .addField("preSale", boolean.class)
                        .addField("datePreSale", String.class)
                        .addRealmListField("arrayImages", schema.get("ObjectImage"));

                schema.create("ObjectCart")
                        .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                        .addRealmObjectField("itemShop", schema.get("ObjectItemShop"))
                        .addField("quantity", int.class);

                // Splits the old combined field into separate name and lastName fields and adds
                // the extra address fields.
                schema.get("ObjectUser")
                        .removeField("nameLastName")
                        .addField("name", String.class)
                        .addField("lastName", String.class)
                        .addField("province", String.class)
                        .addField("country", String.class)
                        .addField("countryCode", String.class)
                        .addField("addressAditionalInformation", String.class);

                oldVersion++;
            }


            if (oldVersion == 4) {
                schema.get("ObjectItemShop")
                        .addField("alertText", String.class);
                oldVersion++;
            }

            if (oldVersion == 5) {
                schema.get("ObjectItemShop")
                        .addField("idProductInInternet", String.class);
                oldVersion++;
            }

            if (oldVersion == 6) {
                schema.get("ObjectItemShop")
                        .addField("currency", String.class);
                oldVersion++;
            }

            if (oldVersion == 7) {
                schema.create("ObjectCurrency")
                        .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("currencyCode", String.class)
                        .addField("currencySymbol", String.class)
                        .addField("selected", boolean.class);
                oldVersion++;
            }

            if (oldVersion == 8) {
                // Last step, bringing version 8 files to the configured version 9.
                schema.get("ObjectUser")
                        .addField("userLogged", boolean.class)
                        .addField("userGhost", boolean.class);
            }
        }
    }
}
