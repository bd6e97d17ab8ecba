package com.norlavan.screenmirroring;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IInterface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.norlavan.screenmirroring.databinding.ItemConnBinding;
import com.norlavan.screenmirroring.main.viewModel.ConnViewModel;

import info.dvkr.screenstream.service.ForegroundService;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Native graphics give real bitmap encoding and decoding, which readFrame relies on when it
 * decodes the JPEG it receives.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirroringTest extends AppTest {
    /**
     * The address the tests expect the screen to show once open() has faked Wi-Fi at 127.0.0.1.
     */
    private static final String ADDRESS = "http://127.0.0.1:8080";
    private MainActivity mActivity;
    /**
     * Null until startService() runs, so closeScreen can tell whether there is a service to
     * destroy.
     */
    private ServiceController<ForegroundService> mService;

    @After
    public void closeScreen() {
        // Runs after every test, including failed ones; the null checks cover tests that never
        // open the screen or never start the service.
        if (mService != null) mService.destroy();
        if (mActivity != null) mActivity.getSupportFragmentManager().popBackStackImmediate();
    }

    // Opens the mirroring screen as the app does, on Wi-Fi at 127.0.0.1.
    private void open() throws Exception {
        // Reports a connected Wi-Fi network as the active one, so the screen sees the device as on
        // Wi-Fi.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Gives the Wi-Fi connection the loopback address, which is also where the test's own HTTP
        // requests go.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // launch() follows the launcher chain, so this cast holds only while MainActivity is the
        // last activity it starts.
        mActivity = (MainActivity) Start.launch();
        mActivity.doScreenMirroring();
        idle();
    }

    private void startService() {
        // Builds the service from the intent the app started, taking it off the shadow's queue;
        // the screen must have been opened first so that intent exists.
        mService = Robolectric.buildService(ForegroundService.class, shadowOf(app()).getNextStartedService()).create();
        idle();
    }

    /**
     * Generic so callers get the view type they assign to without a cast; a wrong target type
     * fails with ClassCastException at the assignment.
     */
    private <T extends View> T v(int id) {
        return mActivity.findViewById(id);
    }

    /**
     * Collects the visible, non-empty texts under the main layout in view-tree order, as a list
     * string such as [a, b], for contains checks and assertion messages.
     */
    private String texts() {
        List<String> texts = new ArrayList<>();
        Start.texts(v(R.id.layoutMainView), texts);
        return texts.toString();
    }

    // Answers the capture prompt the fragment opened with a granted projection token.
    private void grant() {
        // Takes the pending startActivityForResult call; filterEquals compares action, data, type,
        // component and categories but not extras, so this checks only that it is the
        // screen-capture intent.
        ShadowActivity.IntentForResult prompt = shadowOf(mActivity).getNextStartedActivityForResult();
        assertTrue(prompt.intent.filterEquals(ForegroundService.getProjectionManager().createScreenCaptureIntent()));
        // The Binder carries a local IMediaProjection whose asBinder returns the token and whose
        // other methods return null, so turning the granted result into a projection finds a local
        // interface instead of a remote service.
        Binder token = new Binder();
        token.attachInterface((IInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (p, m, a) -> m.getName().equals("asBinder") ? token : null), IMediaProjection.class.getName());
        shadowOf(mActivity).receiveResult(prompt.intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token));
        idle();
    }

    // Feeds a 40x30 RGBA capture with the given pixel buffer size to the service's frame path.
    private void frame(int bytes) throws Exception {
        // onImage is private, so it is reached by reflection; exceptions it throws come back
        // wrapped in InvocationTargetException.
        Method onImage = ForegroundService.class.getDeclaredMethod("onImage", Image.class);
        onImage.setAccessible(true);
        // Format 1 is PixelFormat.RGBA_8888; row stride 160 is 40 pixels times 4 bytes, so a
        // complete buffer is 40 * 30 * 4 = 4800 bytes and frame(16) hands over far too little.
        onImage.invoke(mService.get(), new Image() {
            public int getFormat() { return 1; }
            public int getWidth() { return 40; }
            public int getHeight() { return 30; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public void close() { }
            public Plane[] getPlanes() {
                return new Plane[]{new Plane() {
                    public int getRowStride() { return 160; }
                    public int getPixelStride() { return 4; }
                    // A new zero-filled buffer of the requested size on each call.
                    public ByteBuffer getBuffer() { return ByteBuffer.allocate(bytes); }
                }};
            }
        });
        idle();
    }

    // Feeds a full capture and reads the JPEG part that the stream sends for it.
    private Bitmap readFrame(InputStream in) throws Exception {
        frame(40 * 30 * 4);
        String head = "";
        while (!head.endsWith("\r\n\r\n") && head.length() < 200) head += (char) in.read();
        // (?s) lets .* span the header's line breaks, so the whole header is replaced by the
        // Content-Length digits; a header with Content-Length: 812 gives an 812-byte array, and a
        // header without it makes parseInt throw.
        byte[] jpeg = new byte[Integer.parseInt(head.replaceAll("(?s).*Content-Length: (\\d+).*", "$1"))];
        // readFully blocks until the whole JPEG has arrived, throwing EOFException if the stream
        // ends first, or timing out after the connection's 5 s read timeout.
        new DataInputStream(in).readFully(jpeg);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void screenShowsAddressIdleStateAndPortInUse() throws Exception {
        open();
        TextView start = v(R.id.btnStartStream);
        assertTrue(texts(), texts().contains(ADDRESS));
        assertEquals("Start", start.getText().toString());
        assertEquals(R.drawable.ic_start_server, shadowOf(start.getCompoundDrawablesRelative()[0]).getCreatedFromResId());
        assertTrue(v(R.id.radioWebBrowser).isEnabled() && ((Checkable) v(R.id.radioWebBrowser)).isChecked());
        assertEquals(View.GONE, v(R.id.radioDirect).getVisibility());
        assertEquals(View.GONE, v(R.id.layoutSubmit).getVisibility());
        // Port 8080 stays held by this socket while the service is created, so the service meets a
        // busy port; the socket closes when the block ends.
        try (ServerSocket taken = new ServerSocket(8080)) {
            startService();
        }
        String portInUse = app().getString(R.string.main_activity_snackbar_port_in_use);
        assertEquals(portInUse, ((TextView) v(R.id.txtPortInUse)).getText().toString());
        assertEquals(View.VISIBLE, v(R.id.txtPortInUse).getVisibility());
        // With the port taken, the test expects the address to be gone from the screen.
        assertFalse(texts().contains(ADDRESS));
    }

    @Test
    public void webMirroringStreamsFramesUntilStoppedOrBroken() throws Exception {
        open();
        startService();
        TextView start = v(R.id.btnStartStream);
        start.performClick();
        // Declines the first capture prompt; the test expects the denial toast, and the next click
        // opens a fresh prompt.
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(app().getString(R.string.main_activity_toast_cast_permission_deny), ShadowToast.getTextOfLatestToast());
        start.performClick();
        grant();
        assertEquals("Stop", start.getText().toString());
        assertEquals(R.drawable.ic_stop, shadowOf(start.getCompoundDrawablesRelative()[0]).getCreatedFromResId());
        assertFalse(v(R.id.radioMiracast).isEnabled());
        assertEquals(View.VISIBLE, v(R.id.layoutSubmit).getVisibility());

        // The root page embeds the MJPEG stream by path, and the browser connection below opens
        // that path.
        assertTrue(IOUtils.toString(new URL(ADDRESS + "/"), "UTF-8").contains("src=\"/stream.mjpeg\""));
        URLConnection browser = new URL(ADDRESS + "/stream.mjpeg").openConnection();
        browser.setReadTimeout(5000);
        InputStream in = browser.getInputStream();
        // Idling lets the screen register the new client before the count is read.
        idle();
        assertTrue(texts(), texts().contains("Connected clients: 1"));
        // The test expects the 40x30 capture to arrive 20 pixels wide.
        assertEquals(20, readFrame(in).getWidth());

        start.performClick();
        // After Stop the stream ends, so the read returns fewer than 4096 bytes instead of
        // blocking until the 5 s timeout.
        assertTrue(IOUtils.read(in, new byte[4096]) < 4096);
        idle();
        assertEquals("Start", start.getText().toString());
        assertTrue(texts().contains("Connected clients: 0"));

        start.performClick();
        grant();
        // A 16-byte buffer cannot hold the 4800 bytes of a 40x30 RGBA frame; the test expects the
        // unknown-format dialog and the button back at Start.
        frame(16);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(app().getString(R.string.main_activity_error_msg_unknown_format),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Start", start.getText().toString());
    }

    @Test
    public void directMirroringCastsStreamToChromecast() throws Exception {
        open();
        // commit() returns only after writing, so the PIN is stored before the app preferences are
        // updated and the service is started.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("enable_pin", true).putString("pin", "1234").commit();
        Application.getAppPreference().updatePreference();
        startService();
        // With a TV connected, reopening the mirroring screen is expected to show the direct
        // option, already selected.
        ConnectableDevice tv = HomeTest.connectTV(mActivity, true);
        mActivity.doScreenMirroring();
        idle();
        assertEquals(View.VISIBLE, v(R.id.radioDirect).getVisibility());
        assertTrue(((Checkable) v(R.id.radioDirect)).isChecked());

        v(R.id.btnStartStream).performClick();
        grant();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        // Advances the looper clock by 2 s; the lock dialog shown after the grant is expected to
        // be gone by then.
        idleFor(2000);
        assertFalse(lock.isShowing());
        assertEquals(View.GONE, v(R.id.layoutSubmit).getVisibility());
        // The URL is the one the app handed the TV as media; it must serve
        // multipart/x-mixed-replace, the framing that readFrame parses.
        URLConnection stream = new URL(tv.getMediaInfo().getUrl()).openConnection();
        stream.setReadTimeout(5000);
        InputStream in = stream.getInputStream();
        assertTrue(stream.getContentType().startsWith("multipart/x-mixed-replace"));
        idle();
        assertEquals(20, readFrame(in).getWidth());

        // leaving the screen before the delayed stop still closes the TV's media
        v(R.id.btnStartStream).performClick();
        // Stop is clicked and the screen is left at once; 200 ms of looper time later, the TV's
        // media is expected to be cleared and the stream closed.
        mActivity.getOnBackPressedDispatcher().onBackPressed();
        idleFor(200);
        assertNull(tv.getMediaInfo());
        assertTrue(IOUtils.read(in, new byte[4096]) < 4096);
    }

    @Test
    public void miracastOpensSystemCastSettings() throws Exception {
        open();
        v(R.id.radioMiracast).performClick();
        assertEquals(View.VISIBLE, v(R.id.layoutTextGuideLine).getVisibility());
        assertEquals(View.GONE, v(R.id.tutorialGroup).getVisibility());
        v(R.id.btnStartStream).performClick();
        // No activity resolves the cast settings action yet, so the first click is expected only
        // to toast.
        assertEquals("Screen cast settings are not available on this device", ShadowToast.getTextOfLatestToast());

        // Registers an activity for android.settings.CAST_SETTINGS that the package manager can
        // resolve, so the second click can start it.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.applicationInfo = new ApplicationInfo();
        settings.activityInfo.packageName = settings.activityInfo.applicationInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "CastSettings";
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.CAST_SETTINGS"), settings);
        v(R.id.btnStartStream).performClick();
        assertEquals("android.settings.CAST_SETTINGS", shadowOf(mActivity).getNextStartedActivity().getAction());
    }

    @Test
    public void pairingCodeLocksScreenUntilCallEnds() throws Exception {
        open();
        EditText code = v(R.id.editTextSubmit);
        // ABCDE is expected to open no dialog, while ABC123 opens the lock.
        code.setText("ABCDE");
        v(R.id.btnSubmit).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        code.setText("ABC123");
        v(R.id.btnSubmit).performClick();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        // Sleeps on the real clock as well as idling the looper, so work outside the main looper
        // can finish; the wait ends after at most about 10 s.
        for (int i = 0; i < 100 && lock.isShowing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(lock.isShowing());
    }

    @Test
    public void tutorialOpensVideoForTheDevice() throws Exception {
        open();
        v(R.id.btnTutorial).performClick();
        // The default Robolectric manufacturer gives one video; once ShadowBuild reports samsung,
        // the button is expected to open another.
        assertEquals("https://www.youtube.com/watch?v=1_32epIPjJs", shadowOf(mActivity).getNextStartedActivity().toUri(0));
        ShadowBuild.setManufacturer("samsung");
        v(R.id.btnTutorial).performClick();
        assertEquals("https://www.youtube.com/watch?v=JMCNDzQM8Vg", shadowOf(mActivity).getNextStartedActivity().toUri(0));
    }

    @Test
    public void connRowFollowsConnIp() {
        // ViewDataBinding posts rebinds to a main-looper handler, so each idle() runs the pending
        // rebind before the text is read.
        ItemConnBinding row = ItemConnBinding.inflate(LayoutInflater.from(app()));
        ConnViewModel vm = new ConnViewModel(ADDRESS);
        row.setVm(vm);
        idle();
        TextView text = (TextView) row.getRoot();
        assertEquals(ADDRESS, text.getText().toString());
        // ObservableField.set notifies only when it gets a different object; this string differs,
        // so the row follows it.
        vm.connIp.set("http://127.0.0.1:8081");
        idle();
        assertEquals("http://127.0.0.1:8081", text.getText().toString());
        // After the row switches models, the test expects a change on the old model not to reach
        // the row.
        row.setVm(new ConnViewModel("none"));
        vm.connIp.set(ADDRESS);
        idle();
        assertEquals("none", text.getText().toString());
    }
}
