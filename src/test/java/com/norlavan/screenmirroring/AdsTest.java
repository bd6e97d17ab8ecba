/*
 * Robolectric tests of the ad rules kept by Application. They cover the app-open ad shown when the
 * app returns to the foreground and the full-screen ad's listener calls, minimum gap and
 * click-count gate. They also check the logged paid-ad revenue and some helpers: screen size
 * names, saved config keys and the data folders cleared on start. The main looper is run by hand
 * through the base class's idle helpers, so a test sees a posted callback only after it idles.
 */
package com.norlavan.screenmirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.AdValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTest {

    @Test
    public void appOpenAdShowsOnReturnToForeground() {
        // A device creates the manifest's providers at process start, Robolectric only on demand.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Application app = app();
        List<Boolean> shown = new ArrayList<>();
        // setup() takes the activity through create, start and resume, so the app counts as being
        // in the foreground.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        home.pause().stop();
        // Runs the looper past the process lifecycle's delay in reporting a stop, so the app
        // counts as being in the background before the restart.
        idleFor(1000);
        home.restart();
        idle();
        shown.add(app.appOpenAdManager.hasJustShowAdsOpen);
        // The flag is cleared by hand between steps, so each recorded value reflects only the
        // return that comes after it.
        app.appOpenAdManager.hasJustShowAdsOpen = false;
        home.stop();
        // With ads hidden for the moment, returning to the foreground must not show the app-open
        // ad.
        app.mTempHideAds = true;
        home.restart();
        idle();
        shown.add(app.appOpenAdManager.hasJustShowAdsOpen);
        home.stop();
        app.mTempHideAds = false;
        // The splash shows the ad itself, then gets none on its start.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
        idle();
        // Cleared after create, so the recorded value reflects only the splash's start.
        app.appOpenAdManager.hasJustShowAdsOpen = false;
        splash.start();
        idle();
        shown.add(app.appOpenAdManager.hasJustShowAdsOpen);
        // The process lifecycle outlives the test: leave it stopped before any check.
        splash.stop();
        assertEquals(List.of(true, false, false), shown);
    }

    @Test
    public void fullAdsFollowTimingRules() {
        Application app = app();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<Integer> done = new ArrayList<>();
        app.setMyFulAdsListener(done::add);
        // With no ad loaded the call fails, yet the listener already holds 4 (see the check
        // below), so the caller always gets its callback.
        assertFalse(app.showFulAdsNow(activity, 4));
        app.reloadFullAds();
        idle();
        app.mTempHideAds = true;
        // Hiding ads fails the same way and passes 5 on at once.
        assertFalse(app.showFulAdsNow(activity, 5));
        app.mTempHideAds = false;
        assertTrue(app.showFulAdsNow(activity, 6));
        // A shown ad holds back its id: 6 reaches the listener only after the looper runs the
        // dismissal.
        assertEquals(List.of(4, 5), done);
        idle();
        assertEquals(List.of(4, 5, 6), done);
        // A second ad right after a shown one is refused and 7 is passed straight through.
        assertFalse(app.showFulAdsNow(activity, 7));
        assertEquals(List.of(4, 5, 6, 7), done);
        // The 29-second and 31-second cases place the minimum gap between full-screen ads at 30
        // seconds.
        app.mLastFullAdShownDate = new Date(new Date().getTime() - 29000);
        assertFalse(app.readyToShowAds());
        app.mLastFullAdShownDate = new Date(new Date().getTime() - 31000);
        assertTrue(app.readyToShowAds());

        // A gap of 4 seconds blocks the ad even on a click count that would show it. With a gap of
        // 6 seconds, only counts 3 and 9 show one in the range 1 to 12.
        app.mLastFullAdShownDate = new Date(new Date().getTime() - 4000);
        app.nItemClickCount = 3;
        assertFalse(app.shouldShowAdsNow());
        app.mLastFullAdShownDate = new Date(new Date().getTime() - 6000);
        for (int count = 1; count <= 12; count++) {
            app.nItemClickCount = count;
            assertEquals(count == 3 || count == 9, app.shouldShowAdsNow());
        }

        // 1500000 micros is logged as value=1.5 in USD under the ad_revenue_sdk event.
        app.trackPaidAdEvent(new AdValue(1500000), "Interstitial");
        String log = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        assertTrue(log, log.startsWith("ad_revenue_sdk") && log.contains("value=1.5") && log.contains("currency=USD"));
    }

    @Test
    public void helpersKeepTheirRules() throws Exception {
        Application app = app();
        for (String size : new String[]{"small", "normal", "large", "xlarge"}) {
            RuntimeEnvironment.setQualifiers(size);
            assertEquals(size, Application.getSizeName(app));
        }

        // Putting null removes the key, so the saved file holds only user_upgraded.
        Application.putConfigKeyValue("user_upgraded", true);
        Application.putConfigKeyValue("gone", 1);
        Application.putConfigKeyValue("gone", null);
        Application.saveUserData();
        File prefs = new File(app.getJSONPreferencePath());
        assertEquals("{\"user_upgraded\":true}", FileUtils.readFileToString(prefs, "UTF-8"));

        String[] dirs = {"pics", "videos", "audios"};
        for (String dir : dirs) FileUtils.touch(new File(Application.getInternalDataDirectoryPath(), dir + "/left.jpg"));
        // The server is stopped first because onCreate starts it again on the same port. The
        // config object is cleared so that the upgrade flag checked at the end has to come back
        // from the saved file.
        app.server.stop();
        app.rootJSONObject = null;
        app.onCreate();
        // Restarting deletes the pics, videos and audios folders together with the files left in
        // them.
        for (String dir : dirs) assertFalse(new File(Application.getInternalDataDirectoryPath(), dir).exists());
        assertTrue(app.shouldHideAds());
    }
}
