package com.dalrirex.findmycar.Util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dalrirex.findmycar.BuildConfig;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Utils {

    private static final Random random = new Random();

    /**
     * Messages are logged only in debug builds.
     */
    public static void logE(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, msg);
        }
    }

    /**
     * Whitespace-only text and the literal text "null" count as empty.
     */
    public static boolean isStringNullOrEmpty(String value) {
        return value == null || "".equals(value.trim()) || "null".equals(value.trim());
    }

    /**
     * Languages that have a notification topic of their own.
     */
    public static ArrayList<String> getLanguagesAvailablesInProject() {
        return new ArrayList<>(Arrays.asList("en", "es", "no"));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" from the server, shown as the device's medium date. Text that does not
     * parse is shown as it came.
     */
    public static String convertDateToStringLocaleWithOutTime(String date, Context context) {
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
            return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    public static int calculateNoOfColumns(Context context, float columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        return Math.max(1, (int) (screenWidthDp / columnWidthDp));
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Metres as kilometres with two decimals.
     */
    public static String formatKmFromMetter(double metres) {
        return String.format(Locale.getDefault(), "%.2f", metres / 1000);
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
