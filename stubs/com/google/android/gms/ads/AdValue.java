package com.google.android.gms.ads;

// Stand-in for the Google Mobile Ads SDK's AdValue: an ad's earned value in micros.
public class AdValue {
    private final long mValueMicros;

    public AdValue(long valueMicros) {
        mValueMicros = valueMicros;
    }

    public long getValueMicros() {
        return mValueMicros;
    }
}
