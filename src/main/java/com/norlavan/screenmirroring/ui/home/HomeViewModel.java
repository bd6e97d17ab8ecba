package com.norlavan.screenmirroring.ui.home;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * getText() is the name of the Wi-Fi network the phone is on, empty when it is on none.
 */
public class HomeViewModel extends AndroidViewModel {

    private final MutableLiveData<String> mText = new MutableLiveData<>();

    public HomeViewModel(@NonNull Application application) {
        super(application);
        mText.setValue(getWifiName(application));
    }

    public LiveData<String> getText() {
        return mText;
    }

    private static String getWifiName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return "";
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // The SSID comes in quotes, or as "<unknown ssid>" when it can't be read.
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        return ssid.replace("\"", "");
    }
}
