package com.connectsdk.device;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.CastService;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Connect SDK's ConnectableDevice: a pretend TV that always connects and records the
// media it is sent (it never fetches it). Callbacks come on the main thread.
public class ConnectableDevice {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<ConnectableDeviceListener> mListeners = new ArrayList<>();
    private final String mId;
    private final String mFriendlyName;
    private final boolean mChromecast;
    private boolean mConnected;
    private MediaInfo mMediaInfo;

    private final MediaPlayer mMediaPlayer = new MediaPlayer() {
        @Override
        public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
            mMediaInfo = mediaInfo;
            reportSuccess(listener, new MediaLaunchObject(new LaunchSession()));
        }

        @Override
        public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
            // shouldLoop is ignored, and the media is recorded just as an image would be.
            displayImage(mediaInfo, listener);
        }

        @Override
        public void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {
            // The launch session is ignored; any session closes whatever was last sent.
            mMediaInfo = null;
            reportSuccess(listener, null);
        }
    };

    public ConnectableDevice(String id, String friendlyName, boolean chromecast) {
        mId = id;
        mFriendlyName = friendlyName;
        mChromecast = chromecast;
    }

    public String getId() {
        return mId;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public void addListener(ConnectableDeviceListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(ConnectableDeviceListener listener) {
        mListeners.remove(listener);
    }

    public void connect() {
        mMainHandler.post(() -> {
            mConnected = true;
            for (ConnectableDeviceListener listener : new ArrayList<>(mListeners)) {
                listener.onDeviceReady(this);
            }
        });
    }

    public boolean isConnected() {
        return mConnected;
    }

    public DeviceService getServiceByName(String name) {
        if (mChromecast && CastService.ID.equals(name)) {
            // A new service object comes back on each call, where the SDK returns the one the
            // device holds.
            return new CastService();
        }
        if (!mChromecast && DLNAService.ID.equals(name)) {
            return new DLNAService();
        }
        return null;
    }

    public <T> T getCapability(Class<T> capability) {
        return capability == MediaPlayer.class ? capability.cast(mMediaPlayer) : null;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    private <T> void reportSuccess(ResponseListener<T> listener, T result) {
        if (listener != null) {
            mMainHandler.post(() -> listener.onSuccess(result));
        }
    }
}
