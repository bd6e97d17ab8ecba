/*
 * Runs the app's screens and its casting to a TV. Users pick a TV through Connect SDK discovery in
 * showDevicePicker. They pick media through system pickers, and onActivityResult copies the file,
 * or renders each PDF page to a JPEG, under a name made from the current millisecond time.
 * castPhoto then builds the file's LAN URL and asks the TV's MediaPlayer to show or play it. When
 * no TV is connected yet, the cast waits in mPendingCast and runs from onDeviceReady. Screen
 * mirroring is cast as an MJPEG stream from the streaming service, and stopDirectMirroring closes
 * it through the saved launch session.
 */
package com.norlavan.screenmirroring;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.CastService;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.norlavan.screenmirroring.iap.UpgradedToPremiumActivity;
import com.norlavan.screenmirroring.ui.demo.NewMainFragment;
import com.norlavan.screenmirroring.ui.demo.OnlineImageFragment;
import com.norlavan.screenmirroring.ui.home.HomeFragment;

import info.dvkr.screenstream.service.ForegroundService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Hosts the screens and does the casting: files picked by the user are copied into the folders
 * that the app's web server (port 8765) serves, and the connected TV is told to show their address.
 */
public class MainActivity extends AppCompatActivity implements ConnectableDeviceListener {

    /**
     * onActivityResult uses the first four codes to choose how the picked file is handled.
     */
    static final int REQUEST_PHOTO = 1;
    static final int REQUEST_VIDEO = 2;
    static final int REQUEST_AUDIO = 3;
    static final int REQUEST_PDF = 4;
    static final int REQUEST_IAP = 5;

    /**
     * This activity is registered as the listener on this device only; connectDevice moves the
     * registration when the TV changes.
     */
    ConnectableDevice mTV;
    /**
     * This is set only after a mirroring cast succeeds, and stopDirectMirroring needs its launch
     * session to close the stream on the TV.
     */
    MediaPlayer.MediaLaunchObject mMirrorLaunch;
    /**
     * There is at most one blocking dialog; lockScreen closes the old one before showing a new
     * one.
     */
    ProgressDialog mLockDialog;
    // A cast asked for while no TV was connected, made once the picked TV is ready.
    Runnable mPendingCast;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home screen is added only on first creation; after a recreation the fragment manager
        // restores the fragments it already had.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new HomeFragment()).commit();
        }
        if (!Application.getInstance().shouldHideAds()) {
            Application.getInstance().reloadFullAds();
        }
    }

    /**
     * Each shown screen goes on the back stack, so Back returns to the previous screen.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                .addToBackStack(null).commit();
    }

    public void showDevicePicker() {
        // The devices are copied into a list so that the tapped row's index, which, picks the
        // device whose name sits at that index.
        final List<ConnectableDevice> devices = new ArrayList<>(DiscoveryManager.getInstance().getCompatibleDevices().values());
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getFriendlyName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Select your TV")
                .setNegativeButton(android.R.string.cancel, null);
        if (devices.isEmpty()) {
            builder.setMessage("No TV found. Make sure your phone and TV are on the same Wi-Fi network.");
        } else {
            builder.setItems(names, (dialog, which) -> connectDevice(devices.get(which)));
        }
        builder.show();
    }

    private void connectDevice(ConnectableDevice device) {
        // Removing this activity from the old device stops that device's ready or disconnect
        // events from reaching it.
        if (mTV != null) {
            mTV.removeListener(this);
        }
        mTV = device;
        mTV.addListener(this);
        // connect returns at once; onDeviceReady or onConnectionFailed reports the outcome later.
        mTV.connect();
    }

    public boolean isDeviceConnected() {
        return mTV != null && mTV.isConnected();
    }

    @Override
    public void onDeviceReady(ConnectableDevice device) {
        Toast.makeText(this, "Connected to " + device.getFriendlyName(), Toast.LENGTH_SHORT).show();
        // The pending cast is cleared before it runs. If the TV is still not usable, castPhoto can
        // then store a new pending cast without it being wiped.
        if (mPendingCast != null) {
            Runnable cast = mPendingCast;
            mPendingCast = null;
            cast.run();
        }
    }

    @Override
    public void onDeviceDisconnected(ConnectableDevice device) {
        Toast.makeText(this, device.getFriendlyName() + " disconnected", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
        Toast.makeText(this, "Could not connect to " + device.getFriendlyName(), Toast.LENGTH_SHORT).show();
    }

    private void pickFile(String mimeType, int requestCode) {
        // The openable category asks only for items that can be opened as a stream, which
        // copyAndCast and castPdfPages need.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType).addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, requestCode);
    }

    public void getPhotoFromGalaryAndShow() {
        pickFile("image/*", REQUEST_PHOTO);
    }

    public void getVideoFromGalaryAndShow() {
        pickFile("video/*", REQUEST_VIDEO);
    }

    public void getAudioAndShow() {
        pickFile("audio/*", REQUEST_AUDIO);
    }

    public void showPDF() {
        pickFile("application/pdf", REQUEST_PDF);
    }

    public void showGooglePhoto() {
        // The picker is limited to the Google Photos package. Its result comes back as
        // REQUEST_PHOTO, so it is handled like a gallery pick.
        Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*").setPackage("com.google.android.apps.photos");
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "Google Photos is not installed", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no URI, does nothing.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            switch (requestCode) {
                case REQUEST_PHOTO:
                    // The extension and later the MIME type come from the request code, not from
                    // the file, so a PNG picked here is saved as .jpg.
                    copyAndCast(uri, "image", ".jpg");
                    break;
                case REQUEST_VIDEO:
                    copyAndCast(uri, "video", ".mp4");
                    break;
                case REQUEST_AUDIO:
                    copyAndCast(uri, "audio", ".mp3");
                    break;
                case REQUEST_PDF:
                    castPdfPages(uri);
                    break;
            }
        } catch (IOException e) {
            Toast.makeText(this, "Could not read the file", Toast.LENGTH_SHORT).show();
        }
    }

    private void copyAndCast(Uri uri, String type, String extension) throws IOException {
        // For example, a video picked gives "video_<millis>.mp4", so each pick gets its own file.
        String fileName = type + "_" + System.currentTimeMillis() + extension;
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            // commons-io creates missing parent folders and closes nothing itself; the try block
            // closes the input stream.
            FileUtils.copyInputStreamToFile(input, new File(getLocalPath(type, fileName)));
        }
        // Index -1 makes castPhoto use the file name as the title.
        castPhoto(fileName, -1, type);
    }

    /**
     * Every type other than video and audio goes to the image folder, matching castPhoto's choice
     * of "pics".
     */
    private static String getLocalPath(String type, String fileName) {
        if (type.equals("video")) return Application.getLocalVideoPathForFileName(fileName);
        if (type.equals("audio")) return Application.getLocalAudioPathForFileName(fileName);
        return Application.getLocalImagePathForFileName(fileName);
    }

    // Renders every page to a JPEG in files/media/pics, casts the first and lets the user pick the others.
    private void castPdfPages(Uri uri) throws IOException {
        final List<String> pages = new ArrayList<>();
        String prefix = "pdf_" + System.currentTimeMillis() + "_";
        try (ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(uri, "r");
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Pages are rendered at twice their size, so a 612 by 792 page gives a 1224 by
                    // 1584 bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                    // A white background is painted first, because the page is drawn onto the
                    // bitmap as is and JPEG has no transparency.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    String fileName = prefix + i + ".jpg";
                    File file = new File(Application.getLocalImagePathForFileName(fileName));
                    // FileOutputStream does not create folders, so the image folder is made first.
                    file.getParentFile().mkdirs();
                    try (OutputStream output = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
                    }
                    // Pages are added in order, so list index i is page i and titled "Page i+1".
                    pages.add(fileName);
                }
            }
        }
        // A PDF with no pages ends here; nothing is cast and no dialog is shown.
        if (pages.isEmpty()) {
            return;
        }
        // The first page is cast at once, or queued behind the device picker when no TV is
        // connected, before the page chooser opens.
        castPhoto(pages.get(0), 0, "image");
        String[] titles = new String[pages.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = "Page " + (i + 1);
        }
        new AlertDialog.Builder(this).setTitle("Cast page")
                .setItems(titles, (dialog, which) -> castPhoto(pages.get(which), which, "image"))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Has the connected TV show or play the file that the web server serves from the folder of
     * its type; with no TV connected, the device picker opens first and the cast follows.
     */
    public void castPhoto(final String fileName, final int index, final String type) {
        // Only the latest request is kept; a second cast asked for before a TV is ready replaces
        // the first.
        if (!isDeviceConnected()) {
            mPendingCast = () -> castPhoto(fileName, index, type);
            showDevicePicker();
            return;
        }
        String folder = type.equals("video") ? "videos" : type.equals("audio") ? "audios" : "pics";
        String mimeType = type.equals("video") ? "video/mp4" : type.equals("audio") ? "audio/mpeg" : "image/jpeg";
        String url = String.format("http://%s:8765/%s/%s", Application.getIPAddress(true), folder, fileName);
        MediaInfo mediaInfo = new MediaInfo.Builder(url, mimeType)
                .setTitle(index >= 0 ? "Page " + (index + 1) : fileName).build();
        MediaPlayer mediaPlayer = mTV.getCapability(MediaPlayer.class);
        MediaPlayer.LaunchListener listener = new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
            }

            @Override
            public void onError(ServiceCommandError error) {
                Toast.makeText(MainActivity.this, "Could not cast: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        // Images use displayImage; video and audio use playMedia with looping off.
        if (type.equals("image")) {
            mediaPlayer.displayImage(mediaInfo, listener);
        } else {
            mediaPlayer.playMedia(mediaInfo, false, listener);
        }
    }

    public void doScreenMirroring() {
        NewMainFragment fragment = new NewMainFragment();
        Bundle args = new Bundle();
        // The flag is true only when a TV is connected and that TV has a Cast service.
        args.putBoolean("isChromeCast", isDeviceConnected() && mTV.getServiceByName(CastService.ID) != null);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    public void showImageOnlines() {
        showFragment(new OnlineImageFragment());
    }

    public void showIAP() {
        startActivityForResult(new Intent(this, UpgradedToPremiumActivity.class), REQUEST_IAP);
    }

    public boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void lockScreen(String message) {
        unLockScreen();
        // The dialog has an endless spinner and cannot be cancelled, so only unLockScreen closes
        // it.
        mLockDialog = ProgressDialog.show(this, null, message, true, false);
    }

    // OkHttp calls this from its worker thread.
    public void unLockScreen() {
        // The work runs on the UI thread, so this method can be called from any thread.
        runOnUiThread(() -> {
            if (mLockDialog != null) {
                mLockDialog.dismiss();
                mLockDialog = null;
            }
        });
    }

    public void openPopupPermissionSamsungTV() {
        new AlertDialog.Builder(this).setTitle("Allow on your TV")
                .setMessage("Your TV asks whether to allow this phone. Choose Allow on the TV to start mirroring.")
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public void showDefaultMirror() {
        Intent intent = new Intent("android.settings.CAST_SETTINGS");
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "Screen cast settings are not available on this device", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(intent);
    }

    public void castDirectMirroring(String url) {
        MediaInfo mediaInfo = new MediaInfo.Builder(url + ForegroundService.getStreamPath(), "video/x-motion-jpeg")
                .setTitle("Screen mirroring").build();
        mTV.getCapability(MediaPlayer.class).playMedia(mediaInfo, false, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                // The lock dialog is closed on success and on error alike.
                mMirrorLaunch = object;
                unLockScreen();
            }

            @Override
            public void onError(ServiceCommandError error) {
                unLockScreen();
                Toast.makeText(MainActivity.this, "Could not cast: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void stopDirectMirroring() {
        // Nothing is sent when no mirroring session was started; closeMedia is given no listener,
        // so its outcome is not reported.
        if (mTV != null && mMirrorLaunch != null) {
            mTV.getCapability(MediaPlayer.class).closeMedia(mMirrorLaunch.launchSession, null);
            mMirrorLaunch = null;
        }
    }
}
