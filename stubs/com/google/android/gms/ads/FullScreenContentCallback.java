package com.google.android.gms.ads;

// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback.
public class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
