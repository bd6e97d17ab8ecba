/*
 * Tests the premium purchase screen and the IAP manager against the app's billing processor, whose
 * product details and owned purchases the tests set directly. The screen is reached by clicking
 * the home list's Video row, which starts it for a result, and is then built from that intent.
 * Purchase requests are checked through the BillingProcessor log lines they produce. Upgrades are
 * checked through the toast, the ads flag, the JSON preference file and the shorter home list.
 */
package com.norlavan.screenmirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.norlavan.screenmirroring.iap.UpgradedToPremiumActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class PremiumTest extends AppTest {

    private BillingProcessor store() {
        return app().getIAPManager().getBillingProcessor();
    }

    /** Clicks the home list's row with that title, returns the intent it started. */
    static Intent clickRow(Activity home, String title) {
        HomeTest.click(home, title);
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    /**
     * setup() runs create, start, post-create and resume, and makes the window visible, so the
     * views are ready to click.
     */
    private UpgradedToPremiumActivity open(Intent intent) {
        return Robolectric.buildActivity(UpgradedToPremiumActivity.class, intent).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void premiumScreenShowsPricesAndPlans() throws Exception {
        store().setProductDetails("sub.yearly.trial", "$19.99", true);
        store().setProductDetails("sub.monthly", "$2.99", true);
        store().setProductDetails("onenoads", "$9.99", false);
        // AsyncTasks then run at once on the calling thread, so any such work finishes inside the
        // call that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = clickRow(Start.launch(), "Video");
        UpgradedToPremiumActivity premium = open(intent);
        // The yearly trial's price is shown inside a sentence, the other two as bare prices.
        assertEquals("Then $19.99 per year", text(premium.findViewById(R.id.tvTrialPrice)));
        assertEquals("$2.99", text(premium.findViewById(R.id.tvMonthlyPrice)));
        assertEquals("$9.99", text(premium.findViewById(R.id.tvOnetimePrice)));

        // Each click is expected to log one request, in the order asserted below; the plan sheet's
        // Yearly button asks for sub.yearly, not the trial, and closes the sheet.
        premium.findViewById(R.id.btn_yearlySub).performClick();
        premium.findViewById(R.id.rlMonthly).performClick();
        premium.findViewById(R.id.rlOnetime).performClick();
        premium.findViewById(R.id.btn_other_plan).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("One-time Payment - $9.99", text(sheet.findViewById(R.id.btnOneTime)));
        assertEquals("Monthly - $2.99", text(sheet.findViewById(R.id.btnMonthly)));
        sheet.findViewById(R.id.btnYearly).performClick();
        assertFalse(sheet.isShowing());
        premium.findViewById(R.id.btn_restore).performClick();
        idle();
        List<String> requests = new ArrayList<>();
        ShadowLog.getLogsForTag("BillingProcessor").forEach(log -> requests.add(log.msg));
        assertEquals(List.of("subscribe sub.yearly.trial", "subscribe sub.monthly", "purchase onenoads", "subscribe sub.yearly"), requests);
        // With nothing owned, restore is expected to find nothing and to leave ads shown.
        assertEquals("No previous purchases were found.", ShadowToast.getTextOfLatestToast());
        assertFalse(app().shouldHideAds());

        premium.findViewById(R.id.btn_close).performClick();
        assertTrue(premium.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        // Closing without an ACTION_KEY extra is expected to return -1; reopened with 3, the back
        // press returns that same 3.
        assertEquals(-1, shadowOf(premium).getResultIntent().getIntExtra("ACTION_KEY", 0));
        premium = open(intent.putExtra("ACTION_KEY", 3));
        premium.onBackPressed();
        assertEquals(3, shadowOf(premium).getResultIntent().getIntExtra("ACTION_KEY", 0));
    }

    @Test
    public void purchaseUnlocksPremiumAndHidesAds() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the home screen's delayed work run before the rows are counted.
        idleFor(500);
        RecyclerView list = home.get().findViewById(R.id.recyclerView);
        // 9 rows before the upgrade and 8 after, so one row goes away once the user is premium.
        assertEquals(9, list.getAdapter().getItemCount());
        UpgradedToPremiumActivity premium = open(clickRow(home.get(), "Video"));
        // Home is paused and stopped while the purchase lands, then restarted, so the row count
        // below is taken after it comes back to the foreground.
        home.pause().stop();
        store().ownPurchase("sub.monthly", true, true);
        idle();
        assertEquals("You have successfully upgraded to Premium!", ShadowToast.getTextOfLatestToast());
        assertTrue(premium.isFinishing());
        assertTrue(app().shouldHideAds());
        // The upgrade is expected in the JSON preference file as well as in memory.
        JSONObject prefs = new JSONObject(FileUtils.readFileToString(new File(app().getJSONPreferencePath()), "UTF-8"));
        assertTrue(prefs.getBoolean("user_upgraded"));
        home.restart().resume();
        idle();
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("video/*", clickRow(home.get(), "Video").getType());
    }

    @Test
    public void restoreCountsOnlyLivePurchases() {
        idle(); // billing ready
        // The test expects restore not to count this owned purchase, so the toast reports nothing
        // found.
        store().ownPurchase("sub.yearly", true, false);
        app().getIAPManager().restorePurchase(true);
        idle();
        assertEquals("No previous purchases were found.", ShadowToast.getTextOfLatestToast());
        assertFalse(app().shouldHideAds());
        // The second restore is requested before onenoads is owned, and its answer is handled only
        // at the next idle().
        app().getIAPManager().restorePurchase(true);
        // owned by the time the store answers the restore
        store().ownPurchase("onenoads", false, true);
        idle();
        assertTrue(ShadowToast.showedToast("All purchases have been restored."));
    }
}
