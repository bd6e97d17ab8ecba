/*
 * Runs screen mirroring as a foreground service. onCreate starts a NanoHTTPD server on the
 * preferred port. EventBus start and stop messages then switch capture on and off. Capture mirrors
 * the screen through MediaProjection into an ImageReader. onImage turns each picture into the
 * newest JPEG in mFrame and wakes every MjpegStream. Each connected browser gets its own
 * MjpegStream, which sends frames as a multipart MJPEG body. Frames, the set of streams and their
 * waiting share the lock on mStreams. Status messages are posted sticky on EventBus, and the
 * viewmodel's streaming state and client count are updated on the main thread.
 */
package info.dvkr.screenstream.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.norlavan.screenmirroring.Application;
import com.norlavan.screenmirroring.R;

import fi.iki.elonen.NanoHTTPD;

import info.dvkr.screenstream.data.BusMessages;
import info.dvkr.screenstream.data.local.PreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ForegroundService extends Service {
    private static final String CHANNEL_ID = "screen_stream";
    private static final String BOUNDARY = "ScreenStreamFrame";
    private static final String STREAM_PATH = "/stream.mjpeg";
    /**
     * These are static so callers outside the service can read them. getProjectionManager returns
     * null until the service has been created, and setMediaProjection must be called before
     * streaming starts.
     */
    private static MediaProjectionManager sProjectionManager;
    private static MediaProjection sMediaProjection;

    /**
     * Image, projection-stop and client-count callbacks all run on the main thread through this
     * handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // Connected MJPEG streams; also the lock guarding mFrame.
    private final Set<MjpegStream> mStreams = new HashSet<>();
    private byte[] mFrame;
    private NanoHTTPD mServer;
    private ImageReader mImageReader;
    private VirtualDisplay mVirtualDisplay;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ForegroundService.class);
    }

    // The MJPEG stream's path, carrying the PIN when PIN protection is on.
    public static String getStreamPath() {
        PreferencesHelper preferences = Application.getAppPreference();
        // With PIN "1234" turned on this gives "/stream.mjpeg?pin=1234"; with the PIN off it gives
        // just "/stream.mjpeg".
        return STREAM_PATH + (preferences.isEnablePin() ? "?pin=" + preferences.getPin() : "");
    }

    public static MediaProjectionManager getProjectionManager() {
        return sProjectionManager;
    }

    public static void setMediaProjection(MediaProjection mediaProjection) {
        sMediaProjection = mediaProjection;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Screen mirroring", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_start_server)
                .setContentTitle("Screen mirroring")
                .build();
        // From Android Q the foreground service also declares the media projection type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(1, notification);
        }
        EventBus.getDefault().register(this);
        // NanoHTTPD calls serve on its own threads, so the streams read frames away from the main
        // thread.
        mServer = new NanoHTTPD(Application.getAppPreference().getServerPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                PreferencesHelper preferences = Application.getAppPreference();
                String pin = session.getParms().get("pin");
                // With a PIN set, every path needs a matching pin parameter. The form has no
                // action, so it resubmits to the same path with ?pin=....
                if (preferences.isEnablePin() && !preferences.getPin().equals(pin)) {
                    return newFixedLengthResponse("<html><body><form>PIN: <input name=\"pin\" type=\"password\">"
                            + "<input type=\"submit\"></form></body></html>");
                }
                if (STREAM_PATH.equals(session.getUri())) {
                    return newChunkedResponse(Response.Status.OK, "multipart/x-mixed-replace; boundary=" + BOUNDARY,
                            new MjpegStream());
                }
                // Any other path gets a page that shows the stream in a full-width image, using
                // the stream path with the PIN added.
                return newFixedLengthResponse("<html><body style=\"margin:0;background:#000\"><img style=\"width:100%\" src=\""
                        + getStreamPath() + "\"></body></html>");
            }
        };
        try {
            // Status is posted sticky, so a subscriber that registers later still gets the last
            // result.
            mServer.start();
            EventBus.getDefault().postSticky(new BusMessages("MESSAGE_STATUS_HTTP_OK"));
        } catch (IOException e) {
            EventBus.getDefault().postSticky(new BusMessages("MESSAGE_STATUS_HTTP_ERROR_PORT_IN_USE"));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Capture stops before the server does, so waiting streams are woken and end first.
        stopStreaming();
        mServer.stop();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(BusMessages message) {
        // Any other message is ignored. Plain @Subscribe runs this on the thread that posted the
        // message.
        if ("MESSAGE_ACTION_STREAMING_START".equals(message.getMessage())) startStreaming();
        else if ("MESSAGE_ACTION_STREAMING_STOP".equals(message.getMessage())) stopStreaming();
    }

    private void startStreaming() {
        // sMediaProjection must have been set through setMediaProjection before the start message
        // arrives.
        final MediaProjection projection = sMediaProjection;
        Point size = Application.getAppData().getScreenSize();
        // The reader holds at most two images. acquireLatestImage skips older ones, so a slow
        // encoder drops frames instead of falling behind.
        mImageReader = ImageReader.newInstance(size.x, size.y, PixelFormat.RGBA_8888, 2);
        mImageReader.setOnImageAvailableListener(reader -> {
            Image image = reader.acquireLatestImage();
            if (image != null) onImage(image);
        }, mHandler);
        // Only the projection still in use stops streaming. stopStreaming clears sMediaProjection
        // before calling stop, so its own stop does not run stopStreaming a second time.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                if (projection == sMediaProjection) stopStreaming();
            }
        }, mHandler);
        mVirtualDisplay = projection.createVirtualDisplay("ScreenStream", size.x, size.y,
                getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mImageReader.getSurface(), null, null);
        Application.getAppData().setStreamRunning(true);
        Application.getMainActivityViewModel().setStreaming(true);
    }

    private void stopStreaming() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        // The field is cleared before stop so the onStop callback above sees a different
        // projection and returns.
        MediaProjection projection = sMediaProjection;
        sMediaProjection = null;
        if (projection != null) projection.stop();
        // Removing every stream and waking the waiters makes each MjpegStream read return -1,
        // which ends its HTTP response.
        synchronized (mStreams) {
            mStreams.clear();
            mFrame = null;
            mStreams.notifyAll();
        }
        Application.getAppData().setStreamRunning(false);
        Application.getMainActivityViewModel().setStreaming(false);
        updateClients();
    }

    // Turns a captured RGBA image into the newest JPEG frame, scaled by the resize factor.
    void onImage(Image image) {
        try {
            Image.Plane plane = image.getPlanes()[0];
            // The row stride can be wider than the image. A 1080-pixel-wide screen with a
            // 4352-byte stride and 4-byte pixels gives a 1088-pixel bitmap, which is cropped back
            // to 1080 below.
            Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), image.getHeight(),
                    Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(plane.getBuffer());
            // A resize factor of 50 gives a scale of 0.5, so a 1080 by 2340 capture becomes a 540
            // by 1170 JPEG.
            float scale = Application.getAppPreference().getResizeFactor() / 100f;
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap.createBitmap(bitmap, 0, 0, image.getWidth(), image.getHeight(), matrix, true)
                    .compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            synchronized (mStreams) {
                mFrame = jpeg.toByteArray();
                mStreams.notifyAll();
            }
        } catch (Exception | OutOfMemoryError e) {
            EventBus.getDefault().postSticky(new BusMessages("MESSAGE_STATUS_IMAGE_GENERATOR_ERROR"));
        } finally {
            // The image is closed in every case, because the two-image reader delivers no new
            // image while both are held.
            image.close();
        }
    }

    private void updateClients() {
        int clients;
        synchronized (mStreams) {
            clients = mStreams.size();
        }
        Application.getMainActivityViewModel().setClients(clients);
    }

    // One browser's multipart body: blocks until a new frame, resending the last one every second
    // so a closed connection is noticed. Ends when the stream is stopped.
    private class MjpegStream extends InputStream {
        /**
         * mSent is the frame last sent, mPart the bytes being sent and mPos the next byte to send.
         * The first part is only the opening boundary.
         */
        private byte[] mSent;
        private byte[] mPart = ("--" + BOUNDARY + "\r\n").getBytes();
        private int mPos;

        /**
         * Counting starts when the server creates the stream. The count update is posted to the
         * main thread.
         */
        MjpegStream() {
            synchronized (mStreams) {
                mStreams.add(this);
            }
            mHandler.post(ForegroundService.this::updateClients);
        }

        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // A new part is built only once the current one is fully sent. If no new frame arrives
            // within a second, the same frame is taken again and resent. While no frame exists,
            // the loop keeps waiting. It returns -1 once the stream has been removed.
            while (mPos == mPart.length) {
                synchronized (mStreams) {
                    try {
                        if (mStreams.contains(this) && mFrame == mSent) mStreams.wait(1000);
                    } catch (InterruptedException e) {
                        return -1;
                    }
                    if (!mStreams.contains(this)) return -1;
                    mSent = mFrame;
                }
                if (mSent != null) {
                    ByteArrayOutputStream part = new ByteArrayOutputStream();
                    // Each part carries headers and the JPEG, then a boundary that also opens the
                    // next part. A 20000-byte JPEG is sent with "Content-Length: 20000".
                    part.write(("Content-Type: image/jpeg\r\nContent-Length: " + mSent.length + "\r\n\r\n").getBytes());
                    part.write(mSent);
                    part.write(("\r\n--" + BOUNDARY + "\r\n").getBytes());
                    mPart = part.toByteArray();
                    mPos = 0;
                }
            }
            // At most len bytes are copied, so a large part can take several reads.
            int n = Math.min(len, mPart.length - mPos);
            System.arraycopy(mPart, mPos, b, off, n);
            mPos += n;
            return n;
        }

        @Override
        public void close() {
            // Unregistering here means stopStreaming's wake-up and the client count no longer
            // include this stream.
            synchronized (mStreams) {
                mStreams.remove(this);
            }
            mHandler.post(ForegroundService.this::updateClients);
        }
    }
}
