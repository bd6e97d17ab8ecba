package com.google.android.ads.nativetemplates;

import android.graphics.drawable.ColorDrawable;

// Stand-in for the native ad templates' NativeTemplateStyle: only the main background.
public class NativeTemplateStyle {
    ColorDrawable mMainBackgroundColor;

    public static class Builder {
        private final NativeTemplateStyle mStyle = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable color) {
            mStyle.mMainBackgroundColor = color;
            return this;
        }

        public NativeTemplateStyle build() {
            return mStyle;
        }
    }
}
