package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.OnPaidEventListener;

// Stand-in for the Google Mobile Ads SDK's NativeAd: a blank ad. No paid event is ever reported.
public class NativeAd {
    private OnPaidEventListener mOnPaidEventListener;

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }
}
