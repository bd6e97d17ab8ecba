/*
 * Turns a search text into a list of image links. findImageURL loads the search page in a WebView
 * that is never shown. When the page finishes loading, SCRIPT gathers its http and https image
 * sources. onResult parses them, caps the count and hands them to the listener. mPageUrl ties a
 * result to the search that asked for it, so a cancelled or replaced search delivers nothing.
 */
package com.norlavan.screenmirroring;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads an image search results page in an off-screen WebView and reads the page's image links
 * with JavaScript.
 */
public class ImageWebViewTranslator {

    public interface ImageWebViewTranslatorListener {
        void onLoadingURL();

        void onImageLinkFound(String pageUrl, String imageUrl);

        void onImagesLinkFound(String pageUrl, List<String> links);
    }

    /**
     * The query is URL-encoded and added to this prefix, so "red car" loads "...search?q=red+car".
     */
    static final String SEARCH_URL = "https://www.bing.com/images/search?q=";
    // Evaluates to an array, so the callback receives the array's JSON text.
    private static final String SCRIPT =
            "Array.from(document.images).map(function(i){return i.src;}).filter(function(s){return /^https?:/.test(s);})";

    private final Context mContext;
    private WebView mWebView;
    private ImageWebViewTranslatorListener mListener;
    /**
     * With the default, onResult keeps every link the script returns; with 10, it keeps at most
     * the first 10.
     */
    private int mMaxImageCount = Integer.MAX_VALUE;
    // The page of the current search; null when none. Results for any other page are dropped.
    private String mPageUrl;

    public ImageWebViewTranslator(Context context) {
        mContext = context;
    }

    public void setListener(ImageWebViewTranslatorListener listener) {
        mListener = listener;
    }

    public void setMaxImageCount(int maxImageCount) {
        mMaxImageCount = maxImageCount;
    }

    public void findImageURL(String text) {
        try {
            // UTF-8 is always supported, so this catch only satisfies the checked exception.
            mPageUrl = SEARCH_URL + URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // The WebView is created on the first search and reused afterwards; its client reads
        // mPageUrl at load time, not at creation.
        if (mWebView == null) {
            mWebView = new WebView(mContext);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The page URL is captured now, so a search started while the script runs is
                    // told apart from this one in onResult.
                    final String pageUrl = mPageUrl;
                    if (pageUrl == null) {
                        return;
                    }
                    view.evaluateJavascript(SCRIPT, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            onResult(pageUrl, value);
                        }
                    });
                }
            });
        }
        if (mListener != null) {
            mListener.onLoadingURL();
        }
        mWebView.loadUrl(mPageUrl);
    }

    void onResult(String pageUrl, String jsonResult) {
        // A result whose page is no longer the current search is dropped. Clearing mPageUrl
        // afterwards stops a second onPageFinished for the same page from delivering the links
        // twice.
        if (!pageUrl.equals(mPageUrl)) {
            return;
        }
        mPageUrl = null;
        List<String> links = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonResult);
            // The loop stops at the cap or at the end of the array, whichever comes first. With a
            // cap of 0 the listener gets an empty list.
            for (int i = 0; i < array.length() && links.size() < mMaxImageCount; i++) {
                links.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Not an array (e.g. "null"): no links.
        }
        if (mListener != null) {
            mListener.onImagesLinkFound(pageUrl, links);
        }
    }

    public void cancelRequest() {
        // Clearing the page URL makes any later script result or page finish do nothing, even if
        // stopLoading comes too late.
        mPageUrl = null;
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }
}
