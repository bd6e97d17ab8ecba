package com.connectsdk.core;

// Stand-in for Connect SDK's MediaInfo: what to show on the TV.
public class MediaInfo {
    private final String mUrl;
    private final String mMimeType;
    private final String mTitle;

    private MediaInfo(Builder builder) {
        mUrl = builder.mUrl;
        mMimeType = builder.mMimeType;
        mTitle = builder.mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Only the title can be set; the SDK's builder also takes description, icon and subtitles.
     */
    public static class Builder {
        private final String mUrl;
        private final String mMimeType;
        private String mTitle;

        public Builder(String url, String mimeType) {
            mUrl = url;
            mMimeType = mimeType;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
