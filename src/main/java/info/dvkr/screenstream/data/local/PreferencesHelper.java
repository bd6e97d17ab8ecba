/*
 * Reads the streaming settings from default shared preferences into fields. The getters return
 * those cached values, so a changed setting shows only after updatePreference runs again.
 */
package info.dvkr.screenstream.data.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesHelper {
    private final SharedPreferences mPreferences;
    private int mResizeFactor;
    private int mServerPort;
    private boolean mEnablePin;
    private String mPin;

    public PreferencesHelper(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        updatePreference();
    }

    public void updatePreference() {
        // The defaults apply when a key is unset: resize 50 percent, port 8080, PIN off, PIN
        // "0000".
        mResizeFactor = mPreferences.getInt("resize_factor", 50);
        mServerPort = mPreferences.getInt("server_port", 8080);
        mEnablePin = mPreferences.getBoolean("enable_pin", false);
        mPin = mPreferences.getString("pin", "0000");
    }

    public int getResizeFactor() {
        return mResizeFactor;
    }

    public int getServerPort() {
        return mServerPort;
    }

    public boolean isEnablePin() {
        return mEnablePin;
    }

    public String getPin() {
        return mPin;
    }
}
