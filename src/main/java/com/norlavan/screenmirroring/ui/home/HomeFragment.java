/*
 * Runs the home screen list: it builds a RecyclerView backed by HomeViewAdapter, passes wifi text
 * from the activity-scoped HomeViewModel into the adapter's guide row, and 100 ms after the view
 * is created loads one native ad and inserts it as a list row unless ads are hidden. Taps come
 * back through onHomeItemClick, which opens the feature on MainActivity directly, shows the
 * purchase screen, or asks Application to show a full-screen ad. After such an ad, Application
 * calls onFullAdsFinish with the same item id, which then opens the feature. The fragment
 * registers itself as Application's full-ad listener in onStart and on every tap so that this
 * callback reaches it. onResume removes the ad row if ads have been turned off since it was
 * inserted.
 */
package com.norlavan.screenmirroring.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dictbox.admobnativeadsadvancelib.DBNativeAdvanceAdsLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.norlavan.screenmirroring.Application;
import com.norlavan.screenmirroring.MainActivity;
import com.norlavan.screenmirroring.R;

public class HomeFragment extends Fragment implements HomeViewAdapter.HomeViewAdapterListener, Application.MyFulAdsListener {

    /**
     * Obtained from the activity's ViewModelProvider, so it is the same instance the hosting
     * activity and its other fragments see.
     */
    private HomeViewModel homeViewModel;
    HomeViewAdapter adapter;
    RecyclerView recyclerView;
    int mMirrorClickCount = 0;
    int mKFREE = 5;
    /**
     * Created by loadNativeAdsForListView; showNativeAdsNow reads its mNativeAds list, so it is
     * only used after a load has started.
     */
    DBNativeAdvanceAdsLoader mNativeAdsListViewLoader;
    /**
     * Set as soon as a load starts, before any ad arrives, so checkToHideAds may call removeAds
     * when no ad row exists; removeAds then finds nothing and changes nothing.
     */
    boolean mHasNativeAds = false;

    public HomeFragment() {

    }

    /**
     * Calls made before onCreateView has built the adapter are dropped.
     */
    public void updateWifiStatus(String message) {

        if(adapter!=null){
            adapter.updateWifiInfo(message);
        }

    }

    /**
     * Scans the adapter's list under a lock on that list and keeps the last ad row found; the list
     * is refreshed only when a row was actually removed.
     */
    public void removeAds(){
        if(adapter!=null&&adapter.mItems!=null) {

            //remove the native ads object
            synchronized (adapter.mItems) {
                HomeItem rmvItem = null;
                for (HomeItem item : adapter.mItems) {

                    if(item.item_id == HomeItem.NATIVE_ADS_ITEM){
                        rmvItem = item;
                    }
                }
                if (rmvItem != null){
                    adapter.mItems.remove(rmvItem);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                ViewModelProviders.of(getActivity()).get(HomeViewModel.class);
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HomeViewAdapter(getContext());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // The observer is bound to the view's lifecycle, so it stops with the view; null or empty
        // text is passed on as "", which the adapter turns into its default guide message.
        homeViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {

                if(s!=null&&s.length()>0){
                    updateWifiStatus(s);
                }else {
                    updateWifiStatus("");
                }
            }
        });

        //load the native ads shortly after the screen is shown
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNativeAdsForListView();
            }
        }, 100);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void loadNativeAdsForListView(){

        // When ads are hidden, nothing is loaded and mHasNativeAds stays false, so later hide
        // checks skip removal.
        if (Application.getInstance().shouldHideAds()) {return;}
        mHasNativeAds = true;
        Context context = getContext();
        // getContext() is null once the fragment is detached, so the application context is used
        // to build the loader instead.
        if(context==null){
            context = Application.getInstance().getApplicationContext();
        }
        mNativeAdsListViewLoader = new DBNativeAdvanceAdsLoader(context);
        mNativeAdsListViewLoader.setListener(new DBNativeAdvanceAdsLoader.NativeAdvanceAdsLoaderListener() {
            @Override
            public void onNativeAdsAdvanceLoaded() {
                //show the ads in the listview without reload
                showNativeAdsNow();
            }

            @Override
            public void onNativeAdsOpened() {

            }
        });
        // Only one ad is requested, which is why showNativeAdsNow reads index 0.
        mNativeAdsListViewLoader.setNumberAdsLoad(1);

        String admob_native_ads_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        mNativeAdsListViewLoader.loadNativeAd(admob_native_ads_id);
    }

    /**
     * Runs from the loader's loaded callback; it wraps the first ad in a NATIVE_ADS_ITEM row that
     * addAdsObject puts at list index 2, and does nothing if the loader's list is empty.
     */
    public void showNativeAdsNow(){
        if(mNativeAdsListViewLoader.mNativeAds.size()>0) {
            //using ads index 0
            NativeAd nativeAd = mNativeAdsListViewLoader.mNativeAds.get(0).mNativeAds;//return the first ad
            final HomeItem item = new HomeItem("", HomeItem.NATIVE_ADS_ITEM);
            item.unifiedNativeAd = nativeAd;
            if(item.unifiedNativeAd!=null){
                item.unifiedNativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        // Paid-event values go to Application's tracking under the label "Native
                        // advanced"; any exception there is printed and not passed on to the ad
                        // library.
                        try {
                            Application.getInstance().trackPaidAdEvent(adValue, "Native advanced");
                        }catch (Exception e){e.printStackTrace();}
                    }
                });
            }
            adapter.addAdsObject(item);
        }
    }

    /**
     * Application calls this after a full-screen ad started by showFulAdsNow ends, passing the
     * item id from that call, so each feature opens here with the same MainActivity call as in the
     * ad-free path of onHomeItemClick.
     */
    @Override
    public void onFullAdsFinish(int item_id) {



        // The cast assumes the fragment is hosted by MainActivity.
        MainActivity mainActivity = (MainActivity) getActivity();
        switch (item_id){
            case HomeItem.PHOTO_ITEM:
                mainActivity.getPhotoFromGalaryAndShow();
                break;
            case HomeItem.VIDEO_ITEM:
                mainActivity.getVideoFromGalaryAndShow();
                break;
            case HomeItem.SCREEN_MIRRORING_ITEM:
                mainActivity.doScreenMirroring();
                break;
            case HomeItem.AUDIO_ITEM:
                mainActivity.getAudioAndShow();
                break;
            case HomeItem.GOOGLE_PHOTO_ITEM:
                mainActivity.showGooglePhoto();
                break;
            case HomeItem.IMAGE_ONLINE_ITEM:
                mainActivity.showImageOnlines();
                break;
            case HomeItem.PDF_ITEM:
                mainActivity.showPDF();
                break;
            case HomeItem.GUIDE_ITEM:
                //leave blank
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering on every start makes Application send full-ad results to this fragment
        // whenever it is visible.
        Application.getInstance().setMyFulAdsListener(this);
    }

    public boolean unlockEverything(){
        if(Application.getInstance().unLockEverything()){
            return true;
        }else {
            return false;
        }
    }
    /**
     * Photo, Audio and Google Photo count each click and show a full-screen ad only when
     * shouldShowAdsNow says so, otherwise they open directly. Video, Screen mirroring, Online
     * Images and PDF always go through a full-screen ad when unlockEverything is true and open the
     * purchase screen otherwise. When ads are hidden, every feature opens at once.
     */
    @Override
    public void onHomeItemClick(int item_id) {


        MainActivity mainActivity = (MainActivity) getActivity();
        // Registered again here so the ad callback reaches this fragment even if another listener
        // was set after onStart.
        Application.getInstance().setMyFulAdsListener(this);
        switch (item_id) {
            case HomeItem.PHOTO_ITEM:

                if (Application.getInstance().shouldHideAds()) {
                    //if dont show ads
                    mainActivity.getPhotoFromGalaryAndShow();
                } else {

                    // The counter is raised before the check, so this click counts toward the
                    // decision to show an ad.
                    Application.getInstance().increaseItemCountClick();
                    if (Application.getInstance().shouldShowAdsNow()) {

                        Application.getInstance().showFulAdsNow(mainActivity, item_id);
                    } else {
                        mainActivity.getPhotoFromGalaryAndShow();
                    }
                }
                break;
            case HomeItem.VIDEO_ITEM:

                //check if we should unlock
                if (Application.getInstance().shouldHideAds()) {
                    //if dont show ads
                    mainActivity.getVideoFromGalaryAndShow();
                } else {
                    // When this is true the feature is opened only after the ad, through
                    // onFullAdsFinish, not here.
                    if(unlockEverything()){

                        Application.getInstance().showFulAdsNow(mainActivity, item_id);
                    }else {
                        mainActivity.showIAP();
                    }
                }
                break;
            case HomeItem.SCREEN_MIRRORING_ITEM:
                if (Application.getInstance().shouldHideAds()) {
                    //if dont show ads
                    mainActivity.doScreenMirroring();
                } else {
                    if(unlockEverything()) {
                        Application.getInstance().showFulAdsNow(mainActivity, item_id);
                        Log.d("text", "unlockEverything");
                    }else {
                        mainActivity.showIAP();
                        Log.d("text", "unlockEverything_1");
                    }
                }

                break;
            case HomeItem.AUDIO_ITEM:
                if (Application.getInstance().shouldHideAds()) {
                    //if dont show ads
                    mainActivity.getAudioAndShow();
                } else {

                    Application.getInstance().increaseItemCountClick();
                    if (Application.getInstance().shouldShowAdsNow()) {
                        Application.getInstance().showFulAdsNow(mainActivity, item_id);
                    } else {
                        mainActivity.getAudioAndShow();
                    }
                }
                break;
            case HomeItem.GOOGLE_PHOTO_ITEM:
                if (Application.getInstance().shouldHideAds()) {
                    //if dont show ads
                    mainActivity.showGooglePhoto();
                } else {

                    Application.getInstance().increaseItemCountClick();
                    if (Application.getInstance().shouldShowAdsNow()) {

                        Application.getInstance().showFulAdsNow(mainActivity, item_id);
                    } else {
                        mainActivity.showGooglePhoto();
                    }
                }
                break;
            case HomeItem.IMAGE_ONLINE_ITEM:
                if (Application.getInstance().shouldHideAds()) {
                    //if dont show ads
                    mainActivity.showImageOnlines();
                } else {
                    if(unlockEverything()){

                        Application.getInstance().showFulAdsNow(mainActivity, item_id);
                    }else {
                        mainActivity.showIAP();
                    }
                }
                break;
            case HomeItem.PDF_ITEM:
                if (Application.getInstance().shouldHideAds()) {
                    //if dont show ads
                    mainActivity.showPDF();
                } else {
                    if(unlockEverything()){

                        Application.getInstance().showFulAdsNow(mainActivity, item_id);
                    }else {
                        mainActivity.showIAP();
                    }
                }
                break;
        }
    }

    /**
     * Removal needs both conditions: ads must now be hidden, and a native ad load must have been
     * started earlier.
     */
    public void checkToHideAds(){

        if(Application.getInstance().shouldHideAds()&&mHasNativeAds){
            //we will remove all ads in the view
            removeAds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume so that the ad row is dropped when the user comes back after ads
        // were turned off.
        checkToHideAds();
    }

}
