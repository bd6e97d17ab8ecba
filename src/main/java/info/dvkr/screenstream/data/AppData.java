/*
 * Gives the stream service and its callers the phone's Wi-Fi state, its server address and its
 * real screen size, and keeps the running flags they set.
 */
package info.dvkr.screenstream.data;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.WindowManager;

import com.norlavan.screenmirroring.Application;

import java.util.Locale;

public class AppData {
    private final Context mContext;
    private boolean mStreamRunning;
    private boolean mActivityRunning;

    public AppData(Context context) {
        mContext = context;
    }

    public boolean isWiFiConnected() {
        NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public String getServerAddress() {
        int ip = ((WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
        return String.format(Locale.US, "http://%d.%d.%d.%d:%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >>> 24,
                Application.getAppPreference().getServerPort());
    }

    public Point getScreenSize() {
        Point size = new Point();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    public boolean isStreamRunning() {
        return mStreamRunning;
    }

    public void setStreamRunning(boolean streamRunning) {
        mStreamRunning = streamRunning;
    }

    public void setActivityRunning(boolean activityRunning) {
        mActivityRunning = activityRunning;
    }
}
