package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

// Stand-in for the native ad templates' TemplateView: a light box showing the word "Ad".
public class TemplateView extends FrameLayout {
    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF2F2F2);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(0xFF333333);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setStyles(NativeTemplateStyle styles) {
        setBackground(styles.mMainBackgroundColor);
    }

    /**
     * Ignores the ad, unlike the real template, which fills its views from it.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
