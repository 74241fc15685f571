/*
 * Stores ads in the SQLite table "ads" and reads them back through the DBAdCreate helper, where
 * each method opens its own database and closes it before returning. getAllAds builds an ObjectAds
 * for every row but returns only the ads that pass three checks: the device's country, today's
 * date and the current time of day. getAdById returns a row unfiltered, and insertAd uses it to
 * choose between an INSERT and updateAd. Every value is written as text, and isStringNullOrEmpty
 * treats blank text or the literal "null" as absent, so none of the three checks applies to such a
 * field.
 */
package com.dalrirex.adswappsstudio.ddbb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrirex.adswappsstudio.objects.ObjectAds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DBAds {
    /**
     * Shared by the query methods, each of which reassigns it and closes it in its finally block.
     */
    private Cursor cursor;
    private Context context;
    private DBAdCreate dbAdCreate;

    private static final String TABLE_ADS = "ads";
    private static final String AD_ID = "id";
    private static final String AD_NAME = "name";
    private static final String AD_IMAGE = "image";
    private static final String AD_DATE_PUBLISH = "datePublish";
    private static final String AD_DATE_EXPIER = "dateExpire";
    private static final String AD_PERCENT_SHOW = "percent";
    private static final String AD_URL = "url";
    private static final String AD_COUNTRIES = "countries";
    private static final String AD_RANGE_HOURS = "hours";


    public DBAds(Context ctx){
        context=ctx;
        dbAdCreate = new DBAdCreate(context);
    }

    public ArrayList<ObjectAds> getAllAds(){
        // A writable database is opened even for reads, and it is closed only after the cursor is
        // closed.
        SQLiteDatabase db = dbAdCreate.getWritableDatabase();
        ArrayList<ObjectAds> listObj = new ArrayList<>();
        String SELECTALL = "SELECT * FROM "+TABLE_ADS+";";
        cursor = db.rawQuery(SELECTALL, null);
        try {
            while (cursor.moveToNext()) {
                ObjectAds objAd = new ObjectAds();
                String idAd = cursor.getString(cursor.getColumnIndex(AD_ID));
                String name = cursor.getString(cursor.getColumnIndex(AD_NAME));
                String image = cursor.getString(cursor.getColumnIndex(AD_IMAGE));
                String datePublish = cursor.getString(cursor.getColumnIndex(AD_DATE_PUBLISH));
                String dateExpire = cursor.getString(cursor.getColumnIndex(AD_DATE_EXPIER));
                String url = cursor.getString(cursor.getColumnIndex(AD_URL));
                String countries = cursor.getString(cursor.getColumnIndex(AD_COUNTRIES));
                String rangeHours = cursor.getString(cursor.getColumnIndex(AD_RANGE_HOURS));
                int percentShow = cursor.getInt(cursor.getColumnIndex(AD_PERCENT_SHOW));


                objAd.setIdAdd(idAd);
                objAd.setName(name);
                objAd.setImage(image);
                objAd.setDatePublish(datePublish);
                objAd.setDateExpire(dateExpire);
                objAd.setUrl(url);
                objAd.setCountries(countries);
                objAd.setHoursAvaibles(rangeHours);
                objAd.setPercentShowAd(percentShow);

                // Locale.getCountry gives the region code, such as "ES", or an empty string, and
                // it is compared exactly against the stored entries.
                String countryCode = context.getResources().getConfiguration().locale.getCountry();
                //get Countries
                boolean availabilityForCountry = true, availabilityForDate = true, availabilityForHour = true;
                // An empty or "null" country list leaves the ad available everywhere. "ES,FR" is
                // split into "ES" and "FR", and the entries are not trimmed, so "ES, FR" stores "
                // FR", which never matches.
                if (!isStringNullOrEmpty(countries)) {
                    if (countries.contains(",")) {
                        String[] strCountry = countries.split(",");
                        for (int i = 0; i < strCountry.length; i++) {
                            objAd.addCountryToArray(strCountry[i]);
                        }
                    } else {
                        objAd.addCountryToArray(countries);
                    }

                    if (!objAd.getArrayCountries().contains(countryCode)) {
                        availabilityForCountry = false;
                    }
                }


                // The date check runs only when both dates are present, and then the day must fall
                // in the range with both end days included.
                if (!isStringNullOrEmpty(datePublish) && !isStringNullOrEmpty(dateExpire)) {
                    SimpleDateFormat m_ISO8601Local = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        // Formatting and parsing today's date cuts off the time of day, so all
                        // three dates are midnight values and compare by day alone.
                        String dateNow = m_ISO8601Local.format(new Date());

                        Date dateP = m_ISO8601Local.parse(datePublish);
                        Date dateE = m_ISO8601Local.parse(dateExpire);
                        Date dateN = m_ISO8601Local.parse(dateNow);

                        Calendar calendarDateP = Calendar.getInstance();
                        calendarDateP.setTime(dateP);

                        Calendar calendarDateE = Calendar.getInstance();
                        calendarDateE.setTime(dateE);

                        Calendar calendarDateN = Calendar.getInstance();
                        calendarDateN.setTime(dateN);

                        Date currentDate = calendarDateN.getTime();

                        // after and before are strict, so the two end days fail the first test and
                        // are let back in by the compareTo equality. If the publish day is later
                        // than the expire day, only those two exact days pass.
                        if (!(currentDate.after(calendarDateP.getTime()) && currentDate.before(calendarDateE.getTime()))) {
                            availabilityForDate = currentDate.compareTo(calendarDateP.getTime()) == 0 || currentDate.compareTo(calendarDateE.getTime()) == 0;
                        }
                    } catch (ParseException e) {
                        // A date that doesn't fit yyyy-MM-dd doesn't hide the ad, and it is shown
                        // as if no dates were set.
                        availabilityForDate = true;
                        e.printStackTrace();
                    }
                }

                if (!isStringNullOrEmpty(rangeHours)) {
                    // One timestamp is taken for every range, so all ranges are tested against the
                    // same minute.
                    Date dateN = new Date();
                    if (rangeHours.contains(",")) {
                        String[] strHour = rangeHours.split(",");
                        for (int i = 0; i < strHour.length; i++) {
                            objAd.addHourToArray(strHour[i]);
                        }
                    } else {
                        objAd.addHourToArray(rangeHours);
                    }

                    SimpleDateFormat m_ISO8601Local = new SimpleDateFormat("HH:mm");

                    // Available only if a range contains the current time or any range could not be parsed
                    availabilityForHour = false;
                    // Any range that contains the current time ends the loop. A range whose end is
                    // earlier than its start, such as 22:00-02:00, matches no time.
                    for (String strRangeHours : objAd.getArrayHours()) {
                        // Each entry must have the form from-to, such as 09:00-14:00; one without
                        // an end does not parse below.
                        String[] arrayRange = strRangeHours.split("-");
                        String numberHourFrom = arrayRange[0];
                        String numberHourTo = arrayRange.length > 1 ? arrayRange[1] : "";

                        try {
                            String dateNow = m_ISO8601Local.format(dateN);
                            // Parsing only HH:mm puts each value on the same base day, so the
                            // comparison uses the time of day alone.
                            Date dateP = new SimpleDateFormat("HH:mm").parse(numberHourFrom);
                            Calendar calendarDateP = Calendar.getInstance();
                            calendarDateP.setTime(dateP);

                            Date dateE = new SimpleDateFormat("HH:mm").parse(numberHourTo);
                            Calendar calendarDateE = Calendar.getInstance();
                            calendarDateE.setTime(dateE);

                            Date dateV = new SimpleDateFormat("HH:mm").parse(dateNow);
                            Calendar calendarDateN = Calendar.getInstance();
                            calendarDateN.setTime(dateV);

                            Date currentDate = calendarDateN.getTime();

                            // Both bounds are strict: with "09:00-14:00", 10:30 matches, but 09:00
                            // and 14:00 do not.
                            if (currentDate.after(calendarDateP.getTime()) && currentDate.before(calendarDateE.getTime())) {
                                availabilityForHour = true;
                                break;
                            }
                        } catch (ParseException e) {
                            // An entry without an end leaves numberHourTo empty, and that fails to
                            // parse and lands here. The flag stays true for the rest of the loop,
                            // because nothing sets it back to false.
                            availabilityForHour = true;
                            e.printStackTrace();
                        }

                    }
                }

                // Rows that fail any check are skipped. The filters are applied in memory after
                // the query, not in the SQL.
                if (availabilityForCountry && availabilityForDate && availabilityForHour) {
                    listObj.add(objAd);
                }
            }
        } finally {
            // The cursor is closed even if reading a row throws, and the database is closed only
            // on the normal path.
            cursor.close();
        }
        db.close();
        return listObj;
    }

    /**
     * Returns null when no row has this id. If several rows match, the last one overwrites objAd
     * and is returned. Unlike getAllAds, it applies no country, date or hour filter.
     */
    public ObjectAds getAdById(String idAd){
        SQLiteDatabase db = dbAdCreate.getWritableDatabase();
        ObjectAds objAd = null;
        String SELECT_BY_ID = "SELECT * FROM "+TABLE_ADS+" WHERE "+AD_ID+" = ?;";
        // The id is bound as a parameter rather than joined into the SQL text.
        cursor = db.rawQuery(SELECT_BY_ID, new String[]{String.valueOf(idAd)});
        try {
            while (cursor.moveToNext()) {
                String idAdd = cursor.getString(cursor.getColumnIndex(AD_ID));
                String name = cursor.getString(cursor.getColumnIndex(AD_NAME));
                String image = cursor.getString(cursor.getColumnIndex(AD_IMAGE));
                String datePublish = cursor.getString(cursor.getColumnIndex(AD_DATE_PUBLISH));
                String dateExpire = cursor.getString(cursor.getColumnIndex(AD_DATE_EXPIER));
                String url = cursor.getString(cursor.getColumnIndex(AD_URL));
                String countries = cursor.getString(cursor.getColumnIndex(AD_COUNTRIES));
                String rangeHours = cursor.getString(cursor.getColumnIndex(AD_RANGE_HOURS));
                int percentShow = cursor.getInt(cursor.getColumnIndex(AD_PERCENT_SHOW));

                objAd = new ObjectAds();
                objAd.setIdAdd(idAdd);
                objAd.setName(name);
                objAd.setImage(image);
                objAd.setDatePublish(datePublish);
                objAd.setDateExpire(dateExpire);
                objAd.setUrl(url);
                objAd.setCountries(countries);
                objAd.setHoursAvaibles(rangeHours);
                objAd.setPercentShowAd(percentShow);

                // The country and hour lists are split on commas as in getAllAds, but without the
                // empty check first.
                if (countries.contains(",")) {
                    String[] strCountry = countries.split(",");
                    for (int i = 0; i < strCountry.length; i++) {
                        objAd.addCountryToArray(strCountry[i]);
                    }
                } else {
                    objAd.addCountryToArray(countries);
                }

                if (rangeHours.contains(",")) {
                    String[] strHour = rangeHours.split(",");
                    for (int i = 0; i < strHour.length; i++) {
                        objAd.addHourToArray(strHour[i]);
                    }
                } else {
                    objAd.addHourToArray(rangeHours);
                }
            }
        } finally {
            cursor.close();
        }
        db.close();
        return objAd;
    }

    public void deleteAdById(String id){
        String deleteById = "DELETE FROM "+ TABLE_ADS+" WHERE "+AD_ID+"=? ;";
        SQLiteDatabase db = dbAdCreate.getWritableDatabase();
        // Deleting an id that is not stored changes no rows and raises no error.
        db.execSQL(deleteById, new Object[]{String.valueOf(id)});
        db.close();
    }

    public void deleteAllAds(){
        SQLiteDatabase db = dbAdCreate.getWritableDatabase();
        String deleteAll = "DELETE FROM "+TABLE_ADS+";";
        db.execSQL(deleteAll);
        db.close();
    }

    /**
     * Acts as an upsert keyed on the ad id. getAdById opens and closes its own database, and then
     * a new connection is opened for the insert.
     */
    public void insertAd(ObjectAds objectAds){
        ObjectAds objDatabase = getAdById(objectAds.getIdAdd());
        if(objDatabase!=null && !objDatabase.getIdAdd().equals(null)){
            //update
            updateAd(objectAds);
        }else{
            //Insert
            String INSERT = "INSERT INTO "+TABLE_ADS+"("+AD_ID+", "+AD_NAME+", "+AD_IMAGE+", "+AD_DATE_PUBLISH+", "+AD_DATE_EXPIER+", "+AD_COUNTRIES+", " +
                    ""+AD_RANGE_HOURS+", "+AD_PERCENT_SHOW+", "+AD_URL+") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);";
            SQLiteDatabase db = dbAdCreate.getWritableDatabase();
            // The arguments follow the column order of the INSERT, with percent and url last.
            // String.valueOf turns a null getter result into the text "null", which
            // isStringNullOrEmpty later reads as empty.
            db.execSQL(INSERT, new Object[]{String.valueOf(objectAds.getIdAdd()), String.valueOf(objectAds.getName()),
                    String.valueOf(objectAds.getImage()), String.valueOf(objectAds.getDatePublish()), String.valueOf(objectAds.getDateExpire()),
                    String.valueOf(objectAds.getCountries()), String.valueOf(objectAds.getHoursAvaibles()),
                    String.valueOf(objectAds.getPercentShowAd()), String.valueOf(objectAds.getUrl())});
            db.close();
        }
    }

    /**
     * Rewrites every column of the row whose id matches. If no row has that id, nothing changes
     * and no error is raised.
     */
    public void updateAd(ObjectAds objectAds){
        String UPDATE = "UPDATE "+ TABLE_ADS+" SET "+AD_NAME+"=?,"+AD_IMAGE+"=?," +
                ""+AD_DATE_PUBLISH+"=?,"+AD_PERCENT_SHOW+"=?," +
                ""+AD_DATE_EXPIER+"=?,"+AD_COUNTRIES+"=?,"+AD_RANGE_HOURS+"=?" +
                ","+AD_URL+"=? WHERE "+AD_ID+"=? ;";
        SQLiteDatabase db = dbAdCreate.getWritableDatabase();
        // The arguments must follow the order of the placeholders in UPDATE: percent comes fourth,
        // and the id comes last because it fills the WHERE clause.
        db.execSQL(UPDATE, new Object[]{String.valueOf(objectAds.getName()), String.valueOf(objectAds.getImage()),
                String.valueOf(objectAds.getDatePublish()), String.valueOf(objectAds.getPercentShowAd()),
                String.valueOf(objectAds.getDateExpire()), String.valueOf(objectAds.getCountries()),
                String.valueOf(objectAds.getHoursAvaibles()), String.valueOf(objectAds.getUrl()),
                String.valueOf(objectAds.getIdAdd())});
        db.close();
    }

    /**
     * Returns true for null, for text made only of whitespace, and for "null" with or without
     * spaces around it. That text is what String.valueOf stores for a missing field.
     */
    public boolean isStringNullOrEmpty(String param) {
        return param == null || "".equals(param.trim()) || " ".equals(param.trim()) || "null".equals(param.trim());
    }
}
