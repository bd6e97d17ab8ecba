/*
 * Serves as the process-wide application object that sets up several services and advertising. It
 * starts a local HTTP file server over the app's media folder, device discovery for Cast and DLNA,
 * image loading, a JSON preferences store, in-app purchases and remote config. It keeps one static
 * instance so that static helpers can reach its fields, so onCreate must store that instance
 * before any path or preference helper runs. Interstitial ads are gated by a click counter and by
 * time gaps read from remote config. App-open ads are offered when the process returns to the
 * foreground unless ads are hidden. The two ad kinds share a flag so an app-open ad holds back
 * while an interstitial is up, and both drop their loaded ad after use and load a fresh one.
 */
package com.norlavan.screenmirroring;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.provider.CastDiscoveryProvider;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.service.CastService;
import com.connectsdk.service.DLNAService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.norlavan.screenmirroring.iap.NewIAPManager;

import fi.iki.elonen.SimpleWebServer;

import info.dvkr.screenstream.data.AppData;
import info.dvkr.screenstream.data.local.PreferencesHelper;
import info.dvkr.screenstream.service.ForegroundService;
import info.dvkr.screenstream.viewModel.MainActivityViewModel;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks, LifecycleObserver {

    public static final String SCR_SIZE_SMALL = "small";
    public static final String SCR_SIZE_NORMAL = "normal";
    public static final String SCR_SIZE_LARGE = "large";
    public static final String SCR_SIZE_XLARGE = "xlarge";
    /**
     * Time the last interstitial was shown; it is null until one is shown, which the gap checks
     * treat as no wait needed.
     */
    public Date mLastFullAdShownDate;
    /**
     * When true, shouldHideAds reports ads as hidden regardless of purchase state.
     */
    public boolean mTempHideAds = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Activity currentActivityForOpenAds;
    /**
     * Created in onCreate and null until then.
     */
    public AppOpenAdManager appOpenAdManager;
    /**
     * Item id passed back to MyFulAdsListener once an interstitial finishes; -1 means no item, and
     * the one-argument showFulAdsNow leaves it at -1, so its listener call receives -1.
     */
    int mCurrentItemID = -1;
    /**
     * Receives the item id when the interstitial flow ends, whether an ad was shown, skipped or
     * failed, so callers can continue to that item.
     */
    public interface MyFulAdsListener {
        void onFullAdsFinish(int itemId);
    }

    /**
     * Notified when an app-open ad is dismissed, fails, or turns out not to be ready, so the
     * caller can move on.
     */
    public interface OnShowAdCompleteListener { public void onShowAdComplete(); }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    /**
     * Counts foreground entries of the whole process and is incremented in onMoveToForeground.
     */
    int app_start_count = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * Remembers the started activity as the host for the next app-open ad, but not while an
     * app-open ad is up, so an activity started during the ad does not replace the app's own
     * activity.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        if (!appOpenAdManager.isShowingAd) {
            currentActivityForOpenAds = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public String getBannerAdmobID() {
        return "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    }

    public String getFulAdsAdmobID() {
        return "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    }

    public String defaultSmallSizeByHeight = SCR_SIZE_SMALL;

    /**
     * Called through ProcessLifecycleOwner when the app comes to the foreground. The splash
     * activity is skipped here; the public showAdIfAvailable lets a caller show the ad with its
     * own completion listener instead.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        app_start_count++;
        if (!shouldHideAds()) {
            if (!(currentActivityForOpenAds instanceof SplashActivity)) {
                appOpenAdManager.showAdIfAvailable(currentActivityForOpenAds);
            }
        }
    }

    /**
     * Public entry for showing an app-open ad with a completion callback; the callback runs at
     * once if no fresh ad is loaded.
     */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }

    /**
     * Loads, caches and shows one app-open ad at a time. isLoadingAd blocks parallel loads, and
     * loadTime lets a cached ad expire after four hours. isShowingAd and isShowFulAds keep it from
     * showing over itself or over an interstitial.
     */
    public class AppOpenAdManager {
        private static final String LOG_TAG = "AppOpenAdManager";
        private final Application myApplication;
        private AppOpenAd mAppOpenAd = null;
        private AppOpenAd.AppOpenAdLoadCallback loadCallback;
        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;
        private boolean isShowFulAds = false;
        /**
         * Epoch milliseconds at which the cached ad finished loading; it is 0 before the first
         * load.
         */
        private long loadTime = 0;
        /**
         * Set when an open ad starts showing and not reset within this class, so readers can see
         * whether one was shown at any point.
         */
        public boolean hasJustShowAdsOpen = false;

        public AppOpenAdManager(Application myApplication) {
            this.myApplication = myApplication;
        }

        private AdRequest getAdRequest() {
            return new AdRequest.Builder().build();
        }

        /**
         * Starts an asynchronous load unless one is already running or a still-fresh ad is cached.
         * Results arrive in loadCallback, which clears isLoadingAd on both success and failure so
         * a later call can retry.
         */
        private void loadAd() {
            Log.d(LOG_TAG, "load_ads_now_1.");
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            isLoadingAd = true;
            loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    mAppOpenAd = ad;
                    // Reports each paid impression's revenue to analytics under the "App open"
                    // format label.
                    mAppOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            if (mAppOpenAd != null) {
                                try {
                                    trackPaidAdEvent(adValue, "App open");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    isLoadingAd = false;
                    // Stamps the load time used by the four-hour expiry check.
                    loadTime = (new Date()).getTime();
                    Log.d(LOG_TAG, "jdoe_onAdLoaded.");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    isLoadingAd = false;
                }
            };
            AdRequest request = getAdRequest();
            AppOpenAd.load(myApplication, "YOUR_ADMOB_APP_OPEN_AD_UNIT_ID", request, loadCallback);
        }

        /**
         * Compares the time since the load with numHours hours; for 4 the limit is 4 × 3,600,000 =
         * 14,400,000 ms, so an ad loaded 14,400,001 ms ago counts as stale.
         */
        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        /**
         * An ad is usable only if one is cached and it loaded under four hours ago. A stale ad
         * stays referenced, but loadAd will then fetch a new one because this returns false.
         */
        private boolean isAdAvailable() {
            return mAppOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }

        /**
         * Variant with an empty completion listener, used by the foreground hook.
         */
        private void showAdIfAvailable(final Activity activity) {
            showAdIfAvailable(activity, new OnShowAdCompleteListener() {
                @Override
                public void onShowAdComplete() {

                }
            });
        }

        /**
         * Does nothing while an open ad or an interstitial is showing, and it does not call the
         * listener in that case.
         */
        private void showAdIfAvailable(final Activity activity, final OnShowAdCompleteListener onShowAdCompleteListener) {
            if (isShowingAd) {
                Log.d(LOG_TAG, "The app open ad is already showing.");
                return;
            }
            if (isShowFulAds) {
                Log.d(LOG_TAG, "The app ful ad is already showing.");
                return;
            }
            // With no fresh ad the listener runs immediately and a load starts, so this foreground
            // entry shows nothing and a later one can.
            if (!isAdAvailable()) {
                Log.d(LOG_TAG, "The app open ad is not ready yet.");
                onShowAdCompleteListener.onShowAdComplete();
                loadAd();
                return;
            }
            Log.d(LOG_TAG, "Will show ad.");
            hasJustShowAdsOpen= true;
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Dropping the reference after dismissal keeps the same ad from being shown
                    // twice; the reload prepares one for the next foreground entry.
                    mAppOpenAd = null;
                    isShowingAd = false;
                    Log.d(LOG_TAG, "onAdDismissedFullScreenContent.");
                    onShowAdCompleteListener.onShowAdComplete();
                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    mAppOpenAd = null;
                    isShowingAd = false;
                    Log.d(LOG_TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                    onShowAdCompleteListener.onShowAdComplete();
                    loadAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(LOG_TAG, "onAdShowedFullScreenContent.");
                }
            };
            mAppOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Set before show so that a foreground event or activity start during the ad already
            // sees the flag.
            isShowingAd = true;
            mAppOpenAd.show(activity);
        }
    }

    /**
     * Logs an ad_revenue_sdk analytics event with the currency fixed to USD. AdValue gives micros,
     * so 2500 micros becomes a value of 0.0025. It needs mFirebaseAnalytics, which onCreate sets.
     */
    public void trackPaidAdEvent(AdValue adValue, String adFormat) {
        Bundle adParams = new Bundle();
        adParams.putFloat(FirebaseAnalytics.Param.VALUE, 1.0f * adValue.getValueMicros() / 1000000);
        adParams.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        adParams.putString("ad_format", adFormat);

        mFirebaseAnalytics.logEvent("ad_revenue_sdk", adParams);
    }

    /**
     * The single application object, stored early in onCreate. Every static helper reads through
     * it and fails on a null if called before then.
     */
    static Application _instance;

    public NewIAPManager getIAPManager() {
        return mIAPManager;
    }

    /**
     * True if no interstitial was shown yet, or if the last one was at least 60,000 ms (one
     * minute) ago.
     */
    public boolean canShowAdsNowAfterCloseIAP() {
        if (mLastFullAdShownDate == null)
            return true;
        Date dateNow = new Date();
        long timeDifferenceInMS = (dateNow.getTime() - mLastFullAdShownDate.getTime());
        return timeDifferenceInMS >= 60000;
    }

    public void printHostName() {
        Log.d("text", "ip_address:" + getIPAddress(true));
    }

    /**
     * Guards startForGroundService so the foreground service is started at most once per process.
     */
    boolean isStartService = false;

    public void startForGroundService() {
        if (!isStartService) {
            // From Android O onward the service must be started with startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(ForegroundService.getStartIntent(this));
            } else {
                startService(ForegroundService.getStartIntent(this));
            }
            isStartService = true;
        }
    }

    DiscoveryManager mDiscoveryManager;
    private MainActivityViewModel mMainActivityViewModel;
    private PreferencesHelper mPreferencesHelper;
    private AppData mAppData;
    JSONObject rootJSONObject;
    NewIAPManager mIAPManager;
    FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Startup order matters here. The instance is stored before the media path is built, and the
     * preferences file is read before IAP and the ad checks consult it. The IAP manager also
     * exists before the advertising-id task reads it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        // Must come before getInternalDataDirectoryPath and clearDataFolder below, which both go
        // through getInstance.
        _instance = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        registerActivityLifecycleCallbacks(this);
        try {
            File wwwRoot = new File(getInternalDataDirectoryPath());
            if (wwwRoot.exists()) {
                Log.d("text", "file_existing");
            }
            // Serves the media folder over HTTP on port 8765 on all interfaces, so other devices
            // on the network can fetch its files; a start failure is only logged and startup
            // continues.
            server = new SimpleWebServer("0.0.0.0", 8765, wwwRoot, true);
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both service types are registered before start, so discovery looks for Cast and DLNA
        // devices from the beginning.
        DiscoveryManager.init(this);
        DiscoveryManager
                .getInstance()
                .registerDeviceService(CastService.class,
                        CastDiscoveryProvider.class);
        DiscoveryManager
                .getInstance()
                .registerDeviceService(DLNAService.class,
                        SSDPDiscoveryProvider.class);
        try {
            mDiscoveryManager = DiscoveryManager.getInstance();
            mDiscoveryManager.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empties the picture, video and audio subfolders of the media folder each time the
        // process is created, so those files last only for one process run.
        clearDataFolder();
        Fresco.initialize(this);
        // If preferences.json is missing or unreadable, or holds invalid JSON, an empty object is
        // used, so later reads fall back to their defaults.
        if (rootJSONObject == null) {
            try {
                rootJSONObject = new JSONObject(FileUtils.readFileToString(new File(getJSONPreferencePath()), "UTF-8"));
            } catch (Exception e) {
                rootJSONObject = new JSONObject();
            }
        }
        initIAP();
        // Registers this object for process-wide start events, which drive onMoveToForeground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appOpenAdManager = new AppOpenAdManager(this);
        // Handles errors RxJava could not deliver to a subscriber. It unwraps
        // UndeliverableException, drops I/O and interrupt errors silently, and only logs the rest
        // instead of rethrowing.
        RxJavaPlugins.setErrorHandler(throwable -> {
            if (throwable instanceof UndeliverableException) {
                throwable = throwable.getCause();
            }
            if ((throwable instanceof IOException) || (throwable instanceof SocketException)) {
                return;
            }
            if (throwable instanceof InterruptedException) {
                return;
            }
            if ((throwable instanceof NullPointerException) || (throwable instanceof IllegalArgumentException)) {
                Log.e(">>>>>> ", "likely a bug in the application", throwable);
                return;
            }
            if (throwable instanceof IllegalStateException) {
                Log.e(">>>>>>", "a bug in RxJava or in a custom operator", throwable);
                return;
            }
            Log.e(">>>>>>", "Undeliverable exception received, not sure what to do", throwable);
        });
        mAppData = new AppData(this);
        mMainActivityViewModel = new MainActivityViewModel(this);
        mPreferencesHelper = new PreferencesHelper(this);
        // Defaults apply at once; fetched values replace them after fetchAndActivate completes.
        loadRemoteConfig();
        determineAdvertisingInfo(getApplicationContext());
    }

    /**
     * Reads the advertising id on a background thread, since the client call blocks. It passes the
     * id to the billing processor only when the user has not limited ad tracking.
     */
    private void determineAdvertisingInfo(Context context) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info info;
                try {
                    info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (!info.isLimitAdTrackingEnabled()) {
                        String advertisingId = info.getId();
                        // The IAP manager may be null if its constructor threw in initIAP.
                        if (mIAPManager != null && advertisingId != null) {
                            mIAPManager.getBillingProcessor().setAdsID(advertisingId);
                        }
                    }
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared preference object behind saveUserData and putConfigKeyValue; it exists after
     * onCreate.
     */
    public static JSONObject getRootJSONObject() {
        return getInstance().rootJSONObject;
    }

    /**
     * Running count of item taps, used by the modulo rule in shouldShowAdsNow.
     */
    public int nItemClickCount = 0;

    public void increaseItemCountClick() {
        nItemClickCount++;
    }

    /**
     * Remote-config values are longs and are narrowed to int here.
     */
    private int N_ACTION_TO_SHOW_ADS() {
        return (int) getInstance().nActionConfigData();
    }

    private int N_DELTA_TO_SHOW_ADS() {
        return (int) getInstance().nDeltaShowAds();
    }

    /**
     * Returns false within 5,000 ms of the last interstitial. Otherwise it is true when
     * (nItemClickCount + delta) is a multiple of the action count. With the defaults 6 and 3,
     * click counts 3, 9 and 15 qualify: (3 + 3) % 6 = 0.
     */
    public boolean shouldShowAdsNow() {
        if (mLastFullAdShownDate != null) {
            Date dateNow = new Date();
            long timeDifferenceInMS = (dateNow.getTime() - mLastFullAdShownDate.getTime());
            // ko co full ad,2 lan lien tiep.
            if (timeDifferenceInMS < 5000) {
                return false;
            }
        }
        int n_action_show_new = N_ACTION_TO_SHOW_ADS();
        int n_delta_show_new = N_DELTA_TO_SHOW_ADS();
        return (nItemClickCount + n_delta_show_new) % n_action_show_new == 0;
    }

    int tryToLoadAds;
    InterstitialAd mInterstitialAdAdmob;
    MyFulAdsListener myFulAdsListener;

    /**
     * Loads one interstitial asynchronously into mInterstitialAdAdmob; on failure the field is
     * cleared, so showFulAdsNow treats it as no ad.
     */
    void loadIntertitialAdmob_NewSDK() {
        AdRequest adRequest = new AdRequest.Builder().build();
        String interstitial_admob_id = getFulAdsAdmobID();
        InterstitialAd.load(getApplicationContext(), interstitial_admob_id, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // A successful load resets the retry counter tryToLoadAds.
                tryToLoadAds = 0;
                mInterstitialAdAdmob = interstitialAd;
                mInterstitialAdAdmob.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        try {
                            trackPaidAdEvent(adValue, "Interstitial");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mInterstitialAdAdmob = null;
            }
        });
    }

    public void reloadFullAds() {
        loadIntertitialAdmob_NewSDK();
    }

    /**
     * If no interstitial was shown, this returns a date 86,400,000 ms (24 hours) back, so
     * elapsed-time checks see a long gap.
     */
    public Date getLastFullAdShownDate() {
        if (mLastFullAdShownDate != null) {
            return mLastFullAdShownDate;
        }
        long yesterday = new Date().getTime() - (1000 * 60 * 60 * 24);
        return new Date(yesterday);
    }

    /**
     * Ads are hidden if temporarily suppressed, if the stored user_upgraded flag is true, or if
     * the IAP manager says so; the IAP check runs only when the first two are false.
     */
    public boolean shouldHideAds() {
        return (mTempHideAds || getRootJSONObject().optBoolean("user_upgraded") || getIAPManager().shouldHideAds());
    }

    public void setMyFulAdsListener(MyFulAdsListener listener) {
        this.myFulAdsListener = listener;
    }

    public void resetCurrentItem() {
        mCurrentItemID = -1;
    }

    /**
     * Shares the interstitial state with the app-open manager so it holds back while an
     * interstitial is up; the call is ignored before that manager exists.
     */
    public void setIsShowFulAds(boolean isShowFulAds) {
        if (appOpenAdManager != null) {
            appOpenAdManager.isShowFulAds = isShowFulAds;
        }
    }

    /**
     * Any positive showads_nolimit value lifts the 30-second gap in readyToShowAds; a read error
     * counts as off.
     */
    public boolean showAdsNoLimit() {
        try {
            long result = mFirebaseRemoteConfig.getLong("showads_nolimit");
            if (result > 0)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Allows an interstitial when the remote override is on, when none was shown yet, or when at
     * least 30,000 ms have passed since the last one.
     */
    public boolean readyToShowAds() {
        if (showAdsNoLimit())
            return true;
        if (mLastFullAdShownDate == null) {
            return true;
        }
        Date dateNow = new Date();
        long timeDifferenceInMS = (dateNow.getTime() - mLastFullAdShownDate.getTime());
        // ko co full ad trong 30 s
        return (timeDifferenceInMS >= 30000);
    }

    /**
     * Returns true only when an interstitial was actually shown. Every other path stores
     * currentItemID and calls the listener at once. The shown path defers the listener until the
     * ad is dismissed or fails, then passes the stored id.
     */
    public boolean showFulAdsNow(Activity activity, int currentItemID) {
        mCurrentItemID = -1;
        if (shouldHideAds()) {
            // Hidden ads behave like a finished ad, so the caller proceeds straight to the item.
            mCurrentItemID = currentItemID;
            if (myFulAdsListener != null) {
                myFulAdsListener.onFullAdsFinish(currentItemID);
            }
            return false;
        }
        if (mInterstitialAdAdmob == null) {
            //conservatively assume not load any ads.
            //so must make mCurrentItemID as same as currentItemID.
            mCurrentItemID = currentItemID;
            if (myFulAdsListener != null) {
                myFulAdsListener.onFullAdsFinish(currentItemID);
            }
            return false;
        }
        // An ad is loaded at this point; the time gap decides whether it shows now or is kept for
        // later.
        if (readyToShowAds()) {
            mCurrentItemID = currentItemID;
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Set the ad reference to null so you don't show the ad a second time.
                            mInterstitialAdAdmob = null;
                            setIsShowFulAds(false);
                            if (myFulAdsListener != null) {
                                myFulAdsListener.onFullAdsFinish(mCurrentItemID);
                            }
                            loadIntertitialAdmob_NewSDK();

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content fails to show.
                            mInterstitialAdAdmob = null;
                            setIsShowFulAds(false);
                            if (myFulAdsListener != null) {
                                myFulAdsListener.onFullAdsFinish(mCurrentItemID);
                            }
                            reloadFullAds();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    };
            mInterstitialAdAdmob.setFullScreenContentCallback(fullScreenContentCallback);
            // The flag is raised before show so an app-open ad cannot start on top of this one.
            setIsShowFulAds(true);
            mInterstitialAdAdmob.show(activity);
            // Stamped when show is called, not when the ad closes, so the 5-second and 30-second
            // gaps count from the start of the ad.
            mLastFullAdShownDate = new Date();
            return true;
        }
        // co full ad, nhung chua den luc show
        mCurrentItemID = currentItemID;
        if (myFulAdsListener != null) {
            myFulAdsListener.onFullAdsFinish(currentItemID);
        }
        return false;
    }

    /**
     * Shows any loaded interstitial with no time-gap check and no item id. When nothing is shown
     * the listener is not called. After a shown ad the listener receives mCurrentItemID, which
     * this call resets to -1.
     */
    public boolean showFulAdsNow(Activity activity) {
        mCurrentItemID = -1;
        if (shouldHideAds()) {
            return false;
        }
        if (mInterstitialAdAdmob != null) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Set the ad reference to null so you don't show the ad a second time.
                            mInterstitialAdAdmob = null;
                            setIsShowFulAds(false);
                            if (myFulAdsListener != null) {
                                myFulAdsListener.onFullAdsFinish(mCurrentItemID);
                            }
                            loadIntertitialAdmob_NewSDK();

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content fails to show.
                            mInterstitialAdAdmob = null;
                            setIsShowFulAds(false);
                            if (myFulAdsListener != null) {
                                myFulAdsListener.onFullAdsFinish(mCurrentItemID);
                            }
                            reloadFullAds();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    };
            mInterstitialAdAdmob.setFullScreenContentCallback(fullScreenContentCallback);
            setIsShowFulAds(true);
            mInterstitialAdAdmob.show(activity);
            mLastFullAdShownDate = new Date();
            return true;
        }
        return false;
    }

    /**
     * Writes the whole preference object to preferences.json as JSON text, holding the object's
     * lock while it serializes; any failure is only logged.
     */
    public static void saveUserData() {
        try {
            synchronized (getRootJSONObject()) {
                FileUtils.writeStringToFile(new File(getInstance().getJSONPreferencePath()), getRootJSONObject().toString());
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.d("", e.getMessage());
            }
        }
    }

    public String getJSONPreferencePath() {
        return getFilesDir().getAbsolutePath() + "/preferences.json";
    }

    /**
     * Stores a key in memory, or removes it when the value is null; saveUserData persists the
     * change. Returns false if the JSON library rejects the value, such as a non-finite number.
     */
    public static boolean putConfigKeyValue(String key, Object value) {
        try {
            if (value != null) {
                getRootJSONObject().put(key, value);
            } else {
                getRootJSONObject().remove(key);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each folder is deleted in its own try, so a failure on one still lets the others be removed.
     */
    private void clearDataFolder() {
        String dir_pic_path = getInternalDataDirectoryPath() + "/pics/";
        String dir_video_path = getInternalDataDirectoryPath() + "/videos/";
        String dir_audio_path = getInternalDataDirectoryPath() + "/audios/";
        try {
            File directory = new File(dir_pic_path);
            FileUtils.deleteDirectory(directory);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            File directory = new File(dir_video_path);
            FileUtils.deleteDirectory(directory);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            File directory = new File(dir_audio_path);
            FileUtils.deleteDirectory(directory);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches and activates remote values asynchronously; activation is what makes the getters
     * below return fetched values instead of defaults.
     */
    private void fetchConfigData() {
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            task.getResult().booleanValue();
                        }
                    }
                });
    }

    private void loadRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Allows a new fetch at most every 60 s, and the in-app defaults from the remote_config
        // XML apply until a fetch is activated.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config);
        fetchConfigData();
    }

    /**
     * Offset added to the click count in shouldShowAdsNow; a zero or negative value falls back to
     * 3.
     */
    public long nDeltaShowAds() {
        try {
            long result = mFirebaseRemoteConfig.getLong("nDelta_To_Show_Ads");
            if (result > 0)
                return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 3;
    }

    /**
     * Period of the click rule in shouldShowAdsNow. A value of 0 or less falls back to 6, which
     * also rules out a zero divisor in the modulo.
     */
    public long nActionConfigData() {
        try {
            long result = mFirebaseRemoteConfig.getLong("nAction_Show_Ads");
            if (result > 0)
                return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 6;
    }

    private void initIAP() {
        try {
            mIAPManager = new NewIAPManager(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other flags, this defaults to true: only a value of 0 or less turns it off, and a
     * read error leaves it on.
     */
    public boolean useSmallAds() {
        try {
            long result = mFirebaseRemoteConfig.getLong("use_small_ads");
            if (result <= 0)
                return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * True only when the configuration reports the small screen-size bucket; an undefined size
     * also gives false.
     */
    public static boolean isScrSizeSmall(Context context) {
        return getSizeName(context).equals(SCR_SIZE_SMALL);
    }

    public static String getSizeName(Context context) {
        // The mask keeps just the size bits of screenLayout and drops the other layout flags
        // packed into the same int.
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        String sizeName;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                sizeName = SCR_SIZE_SMALL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                sizeName = SCR_SIZE_NORMAL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                sizeName = SCR_SIZE_LARGE;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                sizeName = SCR_SIZE_XLARGE;
                break;
            default:
                sizeName = "undefined";
        }
        return sizeName;
    }


    /**
     * Converts density-independent pixels to pixels using the app's current display density; at
     * density 2.0, 16 dp gives 32 px.
     */
    public static float convertDptoPixel(float dp) {
        Application application = Application.getInstance();
        Resources resources = application.getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, metrics);
    }

    /**
     * Any positive unlock_everything remote value turns this on; a read error counts as off.
     */
    public boolean unLockEverything() {
        try {
            long result = mFirebaseRemoteConfig.getLong("unlock_everything");
            if (result > 0)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Root folder for the media subfolders and for the local web server. It relies on getInstance,
     * so it is usable only after onCreate has stored the instance.
     */
    public static String getInternalDataDirectoryPath() {
        return getInstance().getFilesDir().getAbsolutePath() + "/media";
    }


    /**
     * Returns the first non-loopback address of the requested family in interface order, or an
     * empty string when none matches or enumeration throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // IPv6 text always contains a colon, while IPv4 dotted text never does.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;


                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // A link-local address such as fe80::1%wlan0 comes back as
                                // FE80::1.
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } // for now eat exceptions
        return "";
    }

    public static Application getInstance() {
        return _instance;
    }

    /**
     * Each path helper joins the media root with a relative part, inserting the given name
     * unchanged, so a name containing slashes reaches into further subfolders.
     */
    public static String getLocalAudioPathForFileName(String filename) {
        return getInternalDataDirectoryPath() + String.format("/audios/%s", filename);
    }

    public static String getLocalImagePathForFileName(String filename) {
        return getInternalDataDirectoryPath() + String.format("/pics/%s", filename);
    }

    public static String getLocalVideoPathForFileName(String filename) {
        return getInternalDataDirectoryPath() + String.format("/videos/%s", filename);
    }

    public static String getLocalVideoDirPath() {
        return getInternalDataDirectoryPath() + "/videos";
    }

    public static String getLocalImagePathForWord(String word) {
        return getInternalDataDirectoryPath() + String.format("/online_pics/%s", word);
    }

    /**
     * The path is appended directly, so it needs its own leading slash: "/pics/a.png" gives
     * media/pics/a.png.
     */
    public static String getLocalImagePathForPath(String path) {
        return getInternalDataDirectoryPath() + path;
    }

    /**
     * These accessors read through the stored instance, so they are usable only after onCreate has
     * built the objects.
     */
    public static MainActivityViewModel getMainActivityViewModel() {
        return _instance.mMainActivityViewModel;
    }

    public static PreferencesHelper getAppPreference() {
        return _instance.mPreferencesHelper;
    }

    public static AppData getAppData() {
        return _instance.mAppData;
    }

    /**
     * Local HTTP server created and started in onCreate, kept here so it stays reachable after
     * startup.
     */
    SimpleWebServer server;
}
