/*
 * Robolectric tests of the banner view from the ads library as used on the My cars screen. Some
 * tests go through the start-up screen, which downloads the server's banners, then open My cars
 * and check the house banner, premium hiding or an empty list. Others write ads straight into the
 * library's DBAds store to check filtering by country, date and hour, and the percent draw. A
 * subclass of AdViewWapps counts calls to loadAds, to check that a failed Google banner is not
 * reloaded again and again and that pause stops a rotation. Images are served by the Backend
 * rule's server.
 */
package com.dalrirex.findmycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dalrirex.adswappsstudio.AdViewWapps;
import com.dalrirex.adswappsstudio.ddbb.DBAds;
import com.dalrirex.adswappsstudio.objects.ObjectAds;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import backend.BackOffice;

@RunWith(RobolectricTestRunner.class)
public class BannersTest {

    @Rule
    public Backend backend = new Backend();

    /** The start-up downloads the server's banners; then My cars opens for the user. */
    private MyCarsActivity openMyCarsAfterStart(BackOffice.User user) {
        // The user is stored first, as after a login, so the start-up runs with a logged user.
        Backend.storeLoggedUser(user);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash starting its next screen is the point at which the start-up work is taken as
        // done.
        Backend.waitUntil(() -> shadowOf(splash).getNextStartedActivity() != null);
        // My cars is built directly, not from the splash's intent.
        return Robolectric.buildActivity(MyCarsActivity.class).setup().get();
    }

    private static ImageView houseBanner(MyCarsActivity activity) {
        return activity.findViewById(R.id.adViewDalrirex);
    }

    @Test
    public void myCarsShowsTheValidHouseBannerThatOpensItsUrl() {
        MyCarsActivity activity = openMyCarsAfterStart(backend.data.addUser("ana", "ana@example.com", "x"));

        // The banner image loads asynchronously, so the test waits for a drawable before clicking.
        Backend.waitUntil(() -> houseBanner(activity).getDrawable() != null);
        houseBanner(activity).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The click opens the banner's URL as a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://garage.example/offer", opened.getDataString());
    }

    @Test
    public void premiumUserSeesNoBanner() {
        BackOffice.User user = backend.data.addUser("ana", "ana@example.com", "x");
        // A user with rol 80 gets no banner view at all.
        user.rol = 80;

        MyCarsActivity activity = openMyCarsAfterStart(user);

        assertEquals(View.GONE, activity.findViewById(R.id.adViewWapps).getVisibility());
    }

    @Test
    public void noValidBannerShowsNoHouseAd() throws Exception {
        JSONObject banners = backend.data.banners();
        // Removing the first entry of "Items" leaves the server with no valid banner.
        banners.getJSONArray("Items").remove(0);
        backend.data.setBanners(banners);

        MyCarsActivity activity = openMyCarsAfterStart(backend.data.addUser("ana", "ana@example.com", "x"));

        assertEquals(View.GONE, houseBanner(activity).getVisibility());
        assertNull(houseBanner(activity).getDrawable());
    }

    /**
     * Builds a stored ad whose name and URL come from its id; empty strings leave country, hours
     * and dates unrestricted.
     */
    private static ObjectAds ad(String id, String countries, String hours, String from, String to, int percent) {
        ObjectAds ad = new ObjectAds();
        ad.setIdAdd(id);
        ad.setName(id);
        ad.setImage("image");
        ad.setUrl("https://" + id + ".example");
        ad.setCountries(countries);
        ad.setHoursAvaibles(hours);
        ad.setDatePublish(from);
        ad.setDateExpire(to);
        ad.setPercentShowAd(percent);
        return ad;
    }

    private static ArrayList<String> storedIds(DBAds dbAds) {
        ArrayList<String> ids = new ArrayList<>();
        for (ObjectAds ad : dbAds.getAllAds()) ids.add(ad.getIdAdd());
        return ids;
    }

    @Test
    public void storedAdsAreFilteredByCountryDateAndHour() {
        // Dates as yyyy-MM-dd and hours as HH:mm, the formats written into the ads below.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm", Locale.US);
        Calendar now = Calendar.getInstance();
        String today = day.format(now.getTime());
        Calendar earlier = (Calendar) now.clone();
        earlier.add(Calendar.HOUR_OF_DAY, -2);
        Calendar lessEarlier = (Calendar) now.clone();
        lessEarlier.add(Calendar.HOUR_OF_DAY, -1);
        DBAds dbAds = new DBAds(RuntimeEnvironment.getApplication());

        dbAds.insertAd(ad("everywhere", "", "", "", "", 10));
        // The assertion expects this ad kept, so the test assumes a device country of US or ES.
        dbAds.insertAd(ad("here", "US,ES", "", "", "", 10));
        dbAds.insertAd(ad("elsewhere", "FR", "", "", "", 10));
        // Published and expiring today must still be valid, so both ends of the date range count
        // as included.
        dbAds.insertAd(ad("today", "", "", today, today, 10));
        dbAds.insertAd(ad("expired", "", "", "2020-01-01", "2020-12-31", 10));
        dbAds.insertAd(ad("notyet", "", "", "2098-01-01", "2099-01-01", 10));
        // A window from two hours ago to one hour ago has already closed, so the ad is dropped.
        dbAds.insertAd(ad("anHourAgo", "", hour.format(earlier.getTime()) + "-" + hour.format(lessEarlier.getTime()), "", "", 10));
        // A start hour with no end keeps the ad.
        dbAds.insertAd(ad("noEndHour", "", "09:00", "", "", 10));

        // Only the ads valid now remain, in the order they were inserted.
        assertEquals(java.util.Arrays.asList("everywhere", "here", "today", "noEndHour"), storedIds(dbAds));
    }

    @Test
    public void theDrawFollowsEachAdsPercent() {
        DBAds dbAds = new DBAds(RuntimeEnvironment.getApplication());
        // A 0% ad next to a 100% one, so each of the five rounds must show the 100% ad.
        dbAds.insertAd(ad("never", "", "", "", "", 0));
        ObjectAds always = ad("always", "", "", "", "", 100);
        // The image URL points at the test server, so the load can actually produce a drawable.
        always.setImage(backend.server.root() + "images/banner_garage.png");
        dbAds.insertAd(always);
        MyCarsActivity activity = Robolectric.buildActivity(MyCarsActivity.class).setup().get();
        com.dalrirex.adswappsstudio.AdViewWapps adView = activity.findViewById(R.id.adViewWapps);
        // The view needs its activity and Google ad settings before loadAds is called.
        adView.configActivity(activity);
        adView.configGoogleAd("unit", null, false);

        for (int i = 0; i < 5; i++) {
            adView.loadAds(true, false);
            Backend.waitUntil(() -> houseBanner(activity).getDrawable() != null);
            houseBanner(activity).performClick();
            assertEquals("https://always.example", shadowOf(activity).getNextStartedActivity().getDataString());
            // Clearing the drawable makes the next round's wait depend on a fresh load.
            houseBanner(activity).setImageDrawable(null);
        }
    }

    /** A banner on a plain screen that counts the loads it is asked for, by the screen or by itself. */
    private static AdViewWapps countingBanner(int[] loads) {
        // A plain activity, so the banner is tested apart from My cars.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdViewWapps adView = new AdViewWapps(activity) {
            @Override
            public void loadAds(boolean ignoreDataPercentAdShow, boolean forceShowGoogleAds) {
                // Counts before delegating, so loads the view starts on its own are counted as
                // well as the test's.
                loads[0]++;
                super.loadAds(ignoreDataPercentAdShow, forceShowGoogleAds);
            }
        };
        adView.configActivity(activity);
        adView.configGoogleAd("unit", null, false);
        return adView;
    }

    @Test
    public void aGoogleBannerThatFailsWithNoHouseAdIsNotLoadedAgainAndAgain() {
        int[] loads = {0};
        AdViewWapps adView = countingBanner(loads);

        adView.loadAds(false, false);
        // Ten seconds of main-looper time, enough for any reload the view would schedule.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // With no house ad stored and the Google banner failing, exactly one load is allowed.
        assertEquals(1, loads[0]);
    }

    @Test
    public void aNewPickReplacesTheRunningRotationSoPauseStopsIt() {
        ObjectAds always = ad("always", "", "", "", "", 100);
        always.setImage(backend.server.root() + "images/banner_garage.png");
        new DBAds(RuntimeEnvironment.getApplication()).insertAd(always);
        int[] loads = {0};
        AdViewWapps adView = countingBanner(loads);

        adView.loadAds(true, false);
        // The second pick must replace the first rotation instead of running beside it.
        adView.loadAds(true, false);
        adView.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        // After pause, a minute of looper time adds no loads beyond the test's two calls.
        assertEquals(2, loads[0]);
    }
}
