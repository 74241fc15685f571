package com.dalrirex.adswappsstudio.ddbb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the table DBAds reads and writes. id is text because DBAds binds every value as a
 * string; percent is read with getInt.
 */
public class DBAdCreate extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "adswappsstudio.db";
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_TABLE_ADS = "CREATE TABLE ads (" +
            "id TEXT PRIMARY KEY, " +
            "name TEXT, " +
            "image TEXT, " +
            "datePublish TEXT, " +
            "dateExpire TEXT, " +
            "percent INTEGER, " +
            "url TEXT, " +
            "countries TEXT, " +
            "hours TEXT);";

    public DBAdCreate(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_ADS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS ads;");
        onCreate(db);
    }
}
