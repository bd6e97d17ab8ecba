package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

// Stand-in for what the Google Mobile Ads SDK's full-screen ads (app-open, interstitial) share: a
// blank ad whose showing reports shown then dismissed on the main thread. No paid event is ever
// reported.
public abstract class FullScreenAd {
    private OnPaidEventListener mOnPaidEventListener;
    private FullScreenContentCallback mCallback;

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(mCallback::onAdShowedFullScreenContent);
        handler.post(mCallback::onAdDismissedFullScreenContent);
    }
}
