package com.dictbox.admobnativeadsadvancelib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the DictBox native ads loader: a load gives the asked number of blank ads on the main
// thread.
public class DBNativeAdvanceAdsLoader {
    public List<NativeAdItem> mNativeAds = new ArrayList<>();
    private NativeAdvanceAdsLoaderListener mListener;
    private int mNumberAdsLoad;

    public DBNativeAdvanceAdsLoader(Context context) {
    }

    public void setListener(NativeAdvanceAdsLoaderListener listener) {
        mListener = listener;
    }

    public void setNumberAdsLoad(int numberAdsLoad) {
        mNumberAdsLoad = numberAdsLoad;
    }

    public void loadNativeAd(String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (int i = 0; i < mNumberAdsLoad; i++) {
                mNativeAds.add(new NativeAdItem());
            }
            mListener.onNativeAdsAdvanceLoaded();
        });
    }

    public static class NativeAdItem {
        public NativeAd mNativeAds = new NativeAd();
    }

    public interface NativeAdvanceAdsLoaderListener {
        void onNativeAdsAdvanceLoaded();

        void onNativeAdsOpened();
    }
}
