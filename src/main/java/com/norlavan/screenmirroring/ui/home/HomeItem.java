/*
 * A plain data holder for one row of the home list, where item_id selects both the action a tap
 * triggers and the RecyclerView view type. Ad rows carry a NativeAd, and feature rows carry title
 * text, an icon resource and a description.
 */
package com.norlavan.screenmirroring.ui.home;

import com.google.android.gms.ads.nativead.NativeAd;

public class HomeItem {
    /**
     * Each id is distinct because it doubles as the adapter view type: GUIDE_ITEM and
     * NATIVE_ADS_ITEM have their own layouts, and all other ids share the feature-row layout.
     */
    public static final int PHOTO_ITEM = 1;
    public static final int VIDEO_ITEM = 2;
    public static final int SCREEN_MIRRORING_ITEM = 3;
    public static final int GUIDE_ITEM = 4;
    public static final int AUDIO_ITEM = 5;
    public static final int IMAGE_ONLINE_ITEM = 6;
    public static final int PDF_ITEM = 7;
    public static final int GOOGLE_PHOTO_ITEM = 8;
    public static final int NATIVE_ADS_ITEM = 9;//admob native ads
    /**
     * Set only on NATIVE_ADS_ITEM rows; it stays null on the others.
     */
    public NativeAd unifiedNativeAd;
    public String text;
    public int item_id;
    public int icon_id;
    public String des;
    public HomeItem(String text, int item_id){
        this.text = text;
        this.item_id = item_id;
    }
}
