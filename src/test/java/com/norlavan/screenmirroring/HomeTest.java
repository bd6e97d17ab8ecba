/*
 * Robolectric tests that drive MainActivity through its home list as a user would. Helpers click
 * rows after a real layout pass, answer the file picker with temporary files, connect a TV added
 * through the DiscoveryManager and fetch what was cast from the app's file server on loopback port
 * 8765. The tests check the list's rows, the Wi-Fi text and the ad row, the clicks counted toward
 * the full-screen ad, the items that need a purchase, and casting photos, videos, audio, Google
 * Photos picks and rendered PDF pages. Shadow classes stand in for the PDF engine that the host
 * lacks.
 */
package com.norlavan.screenmirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.norlavan.screenmirroring.iap.UpgradedToPremiumActivity;
import com.norlavan.screenmirroring.ui.home.HomeItem;
import com.norlavan.screenmirroring.ui.home.HomeViewAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Jobs 1 to 9: start, the home list and its clicks, connecting a TV and casting files to it. */
public class HomeTest extends AppTest {

    static HomeViewAdapter adapter(Activity main) {
        return (HomeViewAdapter) ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter();
    }

    /** Scrolls the home list to the row with that title and clicks it, as a user would. */
    static void click(Activity main, String title) {
        // Matches rows by their text, and the first match wins.
        RecyclerView list = main.findViewById(R.id.recyclerView);
        for (int i = 0; i < adapter(main).getItemCount(); i++) {
            if (title.equals(adapter(main).mItems.get(i).text)) {
                // A measure and layout pass at the list's current size binds the scrolled-to row,
                // because findViewHolderForAdapterPosition returns null for a row that is not laid
                // out.
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(0, 0, list.getWidth(), list.getHeight());
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                idle();
                return;
            }
        }
        // Reached only when no row has that exact text.
        throw new AssertionError("no row " + title);
    }

    /** Answers the file picker that the last click opened with a file holding these bytes. */
    static void pick(Activity main, String mimeType, byte[] bytes) throws Exception {
        // Taking the next started-for-result intent removes it from the queue, so each click can
        // be answered only once.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(mimeType, request.getType());
        File file = File.createTempFile("picked", ".bin");
        FileUtils.writeByteArrayToFile(file, bytes);
        // Delivers the chosen file as a file URI through the activity's result callback.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** The file the TV was told to show, fetched from the app's web server on this machine. */
    static byte[] fetchCast(ConnectableDevice tv, String mimeType) throws Exception {
        MediaInfo media = tv.getMediaInfo();
        assertEquals(mimeType, media.getMimeType());
        // The cast URL's host is whatever the app advertised, so only its path, such as
        // /pics/x.jpg, is kept and fetched from loopback.
        try (InputStream in = new URL("http://127.0.0.1:8765" + new URL(media.getUrl()).getPath()).openStream()) {
            return IOUtils.toByteArray(in);
        }
    }

    static ConnectableDevice connectTV(MainActivity main, boolean chromecast) {
        // Adds a device named "Living room" to discovery, then opens the device picker and picks
        // its first entry, which connects the TV.
        ConnectableDevice tv = DiscoveryManager.getInstance().addDevice("Living room", chromecast);
        main.showDevicePicker();
        chooseItem(0);
        return tv;
    }

    static void chooseItem(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, 0);
        idle();
    }

    static void upgrade() {
        // Only sets the config key without saving, which is enough for the upgrade checks in these
        // tests.
        Application.putConfigKeyValue("user_upgraded", true);
    }

    @Test
    public void startOpensTheHomeListWithTheFileServerUp() throws Exception {
        Activity main = Start.launch();
        assertTrue(main instanceof MainActivity);
        // guide, screen mirroring, ad, then the six other rows
        assertEquals(9, adapter(main).getItemCount());
        assertEquals(HomeItem.NATIVE_ADS_ITEM, adapter(main).mItems.get(2).item_id);
        // A file written under the pics folder is served at /pics/ on port 8765.
        FileUtils.writeStringToFile(new File(Application.getLocalImagePathForFileName("a.txt")), "served", StandardCharsets.UTF_8);
        try (InputStream in = new URL("http://127.0.0.1:8765/pics/a.txt").openStream()) {
            assertEquals("served", IOUtils.toString(in, StandardCharsets.UTF_8));
        }
        // the upgrade state beside the served folders stays private
        Application.saveUserData();
        assertThrows(FileNotFoundException.class, () -> new URL("http://127.0.0.1:8765/preferences.json").openStream());
    }

    @Test
    public void guideRowNamesTheWifiAndAdRowGoesOnceAdsHide() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Fakes a connected Wi-Fi network named "Office" so that the guide row can name it.
        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(network);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Office");
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(200);
        HomeViewAdapter adapter = adapter(controller.get());
        assertEquals("Connected to Office. Ready to cast!", adapter.mItems.get(0).text);
        assertEquals(HomeItem.NATIVE_ADS_ITEM, adapter.mItems.get(2).item_id);
        upgrade();
        // Pausing and resuming rebuilds the list: once the user is upgraded the ad row goes,
        // leaving 8 rows with Photo at index 2.
        controller.pause().resume();
        assertEquals(8, adapter.getItemCount());
        assertEquals(HomeItem.PHOTO_ITEM, adapter.mItems.get(2).item_id);
    }

    @Test
    public void clicksCountTowardsTheInterstitialAndPremiumItemsNeedAPurchase() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        // with the defaults (6 actions, delta 3) the third counted click shows the interstitial
        click(main, "Photo");
        // Each of the first two clicks opens the picker at once, and the check consumes that
        // intent.
        assertNotNull(shadowOf(main).getNextStartedActivityForResult());
        click(main, "Audio");
        assertNotNull(shadowOf(main).getNextStartedActivityForResult());
        click(main, "Photo");
        // The third counted click shows the full-screen ad, which records its time.
        assertNotNull(app().mLastFullAdShownDate);
        // the picker opens once the ad is dismissed, through onFullAdsFinish
        assertEquals("image/*", shadowOf(main).getNextStartedActivityForResult().intent.getType());
        // Before an upgrade, each premium row opens the upgrade screen instead of its action.
        for (String premium : new String[]{"Video", "Screen mirroring", "Online Images", "PDF"}) {
            click(main, premium);
            assertEquals(new ComponentName(main, UpgradedToPremiumActivity.class),
                    shadowOf(main).getNextStartedActivityForResult().intent.getComponent());
        }
        upgrade();
        click(main, "Video");
        assertEquals("video/*", shadowOf(main).getNextStartedActivityForResult().intent.getType());
        // Once upgraded, screen mirroring swaps the activity's content for its fragment.
        click(main, "Screen mirroring");
        assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof com.norlavan.screenmirroring.ui.demo.NewMainFragment);
    }

    @Test
    public void pickedPhotoVideoAndAudioAreCastFromTheFileServer() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        ConnectableDevice tv = connectTV(main, false);
        assertTrue(main.isDeviceConnected());
        upgrade();
        // Each entry holds the row to click, the picker's MIME type and the MIME type the cast
        // uses.
        String[][] items = {{"Photo", "image/*", "image/jpeg"}, {"Video", "video/*", "video/mp4"}, {"Audio", "audio/*", "audio/mpeg"}};
        for (String[] item : items) {
            // The picked file holds the row's own title, so the fetched bytes show which file was
            // cast.
            byte[] bytes = item[0].getBytes(StandardCharsets.UTF_8);
            click(main, item[0]);
            pick(main, item[1], bytes);
            assertEquals(item[0], new String(fetchCast(tv, item[2]), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void castWithNoTvOpensThePickerAndCastsOnceItConnects() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        // The device is discovered but not connected, so picking a photo casts nothing yet.
        ConnectableDevice tv = DiscoveryManager.getInstance().addDevice("Bedroom", false);
        click(main, "Photo");
        pick(main, "image/*", new byte[]{1, 2, 3});
        assertNull(tv.getMediaInfo());
        // Choosing the device in the picker that opened connects it, and the pending photo is then
        // cast (3 bytes).
        chooseItem(0);
        assertEquals(3, fetchCast(tv, "image/jpeg").length);
    }

    @Test
    public void googlePhotoNeedsTheAppAndCastsWhatItPicks() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        main.showGooglePhoto();
        // With no app that answers the pick intent, only a toast appears.
        assertEquals("Google Photos is not installed", ShadowToast.getTextOfLatestToast());
        ResolveInfo photos = new ResolveInfo();
        photos.activityInfo = new ActivityInfo();
        photos.activityInfo.packageName = "com.google.android.apps.photos";
        photos.activityInfo.name = "Picker";
        // Registers an activity for a pick of images in that package, so the Google Photo row can
        // open it.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK)
                .setType("image/*").setPackage(photos.activityInfo.packageName), photos);
        ConnectableDevice tv = connectTV(main, false);
        click(main, "Google Photo");
        pick(main, "image/*", new byte[]{7, 7});
        assertEquals(2, fetchCast(tv, "image/jpeg").length);
    }

    /** The host has no PDF engine: this one has two 100x50 pages and draws nothing. */
    @Implements(PdfRenderer.class)
    public static class TwoPagePdfRenderer {
        /**
         * The empty constructor keeps the bytes passed in from ever being parsed.
         */
        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) {
        }

        @Implementation
        protected int getPageCount() {
            return 2;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Each page is a bare PdfRenderer.Page, and BlankPage gives it its size.
            return Shadow.newInstanceOf(PdfRenderer.Page.class);
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class BlankPage {
        @Implementation
        protected int getWidth() {
            return 100;
        }

        @Implementation
        protected int getHeight() {
            return 50;
        }

        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
        }

        @Implementation
        protected void close() {
        }
    }

    @Test
    @Config(shadows = {TwoPagePdfRenderer.class, BlankPage.class})
    public void pdfPagesAreRenderedAndCastPageByPage() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        ConnectableDevice tv = connectTV(main, false);
        upgrade();
        click(main, "PDF");
        pick(main, "application/pdf", "%PDF-1.1".getBytes(StandardCharsets.US_ASCII));
        byte[] first = fetchCast(tv, "image/jpeg");
        // Page files are named by zero-based index, so the first cast ends in _0.jpg.
        assertTrue(tv.getMediaInfo().getUrl().endsWith("_0.jpg"));
        // A 100-point-wide page is cast 200 pixels wide, so pages are rendered at twice their
        // width.
        assertEquals(200, BitmapFactory.decodeByteArray(first, 0, first.length).getWidth());
        // Choosing the second entry in the page dialog casts _1.jpg with a one-based title, "Page
        // 2".
        chooseItem(1);
        assertTrue(tv.getMediaInfo().getUrl().endsWith("_1.jpg"));
        assertEquals("Page 2", tv.getMediaInfo().getTitle());
    }
}
