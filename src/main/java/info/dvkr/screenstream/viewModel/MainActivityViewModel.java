/*
 * Holds the main screen's streaming state for data binding and derives display text, text colors
 * and a visibility flag from it. Each setter stores its value and then notifies every bound
 * property whose getter reads that value, so the bound views call the getters again. The server
 * address text and color both depend on the Wi-Fi and server-error flags, so changing either flag
 * notifies both properties. The PIN getters read the app preference on every call and keep no
 * state here, so no setter in this class notifies them.
 */
package info.dvkr.screenstream.viewModel;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.norlavan.screenmirroring.Application;
import com.norlavan.screenmirroring.BR;
import com.norlavan.screenmirroring.R;

public class MainActivityViewModel extends BaseObservable {
    private static final int COLOR_NORMAL = 0xff212121;
    private static final int COLOR_DISABLED = 0xff9e9e9e;
    private static final int COLOR_ERROR = 0xffd32f2f;

    private final Context mContext;
    private boolean mStreaming;
    private boolean mWebMirror;
    private String mServerAddress = "";
    private boolean mWiFiConnected;
    private boolean mHttpServerError;
    private Point mScreenSize = new Point();
    private int mResizeFactor;
    private int mClients;

    public MainActivityViewModel(Context context) {
        mContext = context;
    }

    /**
     * The BR id for each bound property comes from its getter's name, so isWebmirror yields
     * BR.webmirror, which setWebMirror notifies.
     */
    @Bindable
    public boolean isStreaming() {
        return mStreaming;
    }

    @Bindable
    public boolean isWebmirror() {
        return mWebMirror;
    }

    @Bindable
    public String getServerAddressText() {
        // The checks run in a fixed order: a missing Wi-Fi connection hides a server error, and a
        // server error hides the stored address.
        if (!mWiFiConnected) return "No Wi-Fi connection";
        return mHttpServerError ? mContext.getString(R.string.main_activity_snackbar_port_in_use) : mServerAddress;
    }

    @Bindable
    public int getServerAddressColor() {
        // Takes the normal color only in the one case where getServerAddressText returns the real
        // address.
        return mWiFiConnected && !mHttpServerError ? COLOR_NORMAL : COLOR_ERROR;
    }

    @Bindable
    public String getPinTitleText() {
        return Application.getAppPreference().isEnablePin() ? "PIN protection: on" : "PIN protection: off";
    }

    @Bindable
    public int getPinTitleColor() {
        return Application.getAppPreference().isEnablePin() ? COLOR_NORMAL : COLOR_DISABLED;
    }

    @Bindable
    public String getPinText() {
        return "PIN: " + Application.getAppPreference().getPin();
    }

    @Bindable
    public int getPinVisibility() {
        return Application.getAppPreference().isEnablePin() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public String getResizeText() {
        // Multiplies before dividing, and integer division truncates: a 1080x1920 screen at 50
        // gives "Image resize: 50% (540x960)". The defaults give "0% (0x0)".
        return "Image resize: " + mResizeFactor + "% (" + mScreenSize.x * mResizeFactor / 100 + "x"
                + mScreenSize.y * mResizeFactor / 100 + ")";
    }

    @Bindable
    public int getResizeTextColor() {
        return COLOR_NORMAL;
    }

    @Bindable
    public String getConnectedClientsText() {
        return "Connected clients: " + mClients;
    }

    public void setStreaming(boolean streaming) {
        mStreaming = streaming;
        notifyPropertyChanged(BR.streaming);
    }

    public void setWebMirror(boolean webMirror) {
        mWebMirror = webMirror;
        notifyPropertyChanged(BR.webmirror);
    }

    /**
     * Only the text is notified here, because the address color does not read the address.
     */
    public void setServerAddress(String serverAddress) {
        mServerAddress = serverAddress;
        notifyPropertyChanged(BR.serverAddressText);
    }

    public void setWiFiConnected(boolean wiFiConnected) {
        mWiFiConnected = wiFiConnected;
        notifyServerAddress();
    }

    public void setHttpServerError(boolean httpServerError) {
        mHttpServerError = httpServerError;
        notifyServerAddress();
    }

    private void notifyServerAddress() {
        notifyPropertyChanged(BR.serverAddressText);
        notifyPropertyChanged(BR.serverAddressColor);
    }

    /**
     * Setting the size or the factor refreshes the same text, because getResizeText reads both of
     * them.
     */
    public void setScreenSize(Point screenSize) {
        mScreenSize = screenSize;
        notifyPropertyChanged(BR.resizeText);
    }

    public void setResizeFactor(int resizeFactor) {
        mResizeFactor = resizeFactor;
        notifyPropertyChanged(BR.resizeText);
    }

    public void setClients(int clients) {
        mClients = clients;
        notifyPropertyChanged(BR.connectedClientsText);
    }
}
