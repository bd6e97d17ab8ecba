/*
 * Backs the home RecyclerView with a list built in the constructor: a guide row at index 0
 * followed by seven feature rows, into which HomeFragment may insert one ad row. getItemViewType
 * returns each row's item_id, so onCreateViewHolder picks the guide, ad or feature layout and
 * onBindViewHolder fills it in the matching way. Only feature rows get click listeners, which
 * report the row's item_id through HomeViewAdapterListener. The guide row is also kept in
 * guideItem so that updateWifiInfo can rewrite its text in place. Every change to the list is
 * followed by notifyDataSetChanged.
 */
package com.norlavan.screenmirroring.ui.home;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.norlavan.screenmirroring.Application;
import com.norlavan.screenmirroring.R;

import java.util.ArrayList;
import java.util.List;

public class HomeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public because HomeFragment removes the ad row from it directly while holding a lock on this
     * list.
     */
    public List<HomeItem> mItems;
    Context mContext;
    /**
     * The same object as mItems.get(0), so changing its text changes the visible guide row.
     */
    HomeItem guideItem;

    HomeViewAdapterListener mListener;

    public void setListener(HomeViewAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * For example, "HomeNet" becomes "Connected to HomeNet. Ready to cast!", while null or empty
     * text restores the default reminder.
     */
    public void updateWifiInfo(String wifiInfo) {

        if (wifiInfo != null && wifiInfo.length() > 0) {
            guideItem.text = String.format("Connected to %s. Ready to cast!", wifiInfo);
        } else {
            guideItem.text = "Remember to connect your phone and TV devices to the same wifi network";
        }

        notifyDataSetChanged();
    }

    /**
     * Inserting at index 2 puts the ad between Screen mirroring and Photo in the eight-row list.
     * Each call adds a new row, so repeated calls give repeated ad rows.
     */
    public void addAdsObject(HomeItem item){

        mItems.add(2, item);
        notifyDataSetChanged();
    }
    public HomeViewAdapter(Context context) {
        mContext = context;
        // The build order here fixes the row positions: guide at 0, Screen mirroring at 1, Photo
        // at 2, then Audio, PDF, Video, Online Images and Google Photo.
        mItems = new ArrayList<>();

        guideItem = new HomeItem("Remember to connect your phone and TV devices to the same wifi network", HomeItem.GUIDE_ITEM);
        guideItem.des = "";
        guideItem.icon_id = R.mipmap.ic_info_icon;
        mItems.add(guideItem);

        HomeItem item_mirror_screen = new HomeItem("Screen mirroring", HomeItem.SCREEN_MIRRORING_ITEM);
        item_mirror_screen.icon_id = R.mipmap.ic_mirror_icon;
        item_mirror_screen.des = "Mirror screen to TV";
        mItems.add(item_mirror_screen);

        HomeItem item = new HomeItem("Photo", HomeItem.PHOTO_ITEM);
        item.icon_id = R.mipmap.ic_photo_icon;
        item.des = "Cast photo";
        mItems.add(item);

        HomeItem audio_item = new HomeItem("Audio", HomeItem.AUDIO_ITEM);
        audio_item.icon_id = R.mipmap.ic_icon_music;
        audio_item.des = "Play music file";
        mItems.add(audio_item);

        HomeItem pdf_item = new HomeItem("PDF", HomeItem.PDF_ITEM);
        pdf_item.icon_id = R.mipmap.ic_icon_pdf;
        pdf_item.des = "Cast pdf";
        mItems.add(pdf_item);

        item = new HomeItem("Video", HomeItem.VIDEO_ITEM);
        item.icon_id = R.mipmap.ic_video_icon;
        item.des = "Cast video";
        mItems.add(item);

        item = new HomeItem("Online Images", HomeItem.IMAGE_ONLINE_ITEM);
        item.icon_id = R.mipmap.ic_icon_online_search;
        item.des = "Search and cast online image";
        mItems.add(item);

        item = new HomeItem("Google Photo", HomeItem.GOOGLE_PHOTO_ITEM);
        item.icon_id = R.mipmap.ic_icon_google;
        item.des = "Cast photo from Google Photo";
        mItems.add(item);


    }

    /**
     * The small ad template is used when Application asks for small ads, or when its default size
     * by height equals SCR_SIZE_SMALL.
     */
    private boolean shouldUseSmallBanner() {
        if (Application.getInstance().useSmallAds()) {
            return true;
        } else {

            if (Application.getInstance().defaultSmallSizeByHeight.equals(Application.SCR_SIZE_SMALL)) {

                return true;
            } else {

                return false;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Get the RecyclerView item layout
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        // viewType is the row's item_id from getItemViewType, so any id other than guide and ad
        // falls to the feature layout.
        switch (viewType) {
            case HomeItem.GUIDE_ITEM:
                View v = inflater.inflate(R.layout.listview_guide_item, parent, false);
                viewHolder = new GuideItemViewHolder(v);
                break;
            case HomeItem.NATIVE_ADS_ITEM:
                if (shouldUseSmallBanner()) {
                    v = inflater.inflate(R.layout.listview_native_ads_small_template, parent, false);
                } else {
                    v = inflater.inflate(R.layout.listview_item_native_ads_template, parent, false);
                }
                viewHolder = new NativeUnifiedAdviewHolder(v);
                break;
            default:
                v = inflater.inflate(R.layout.listview_home_item, parent, false);
                viewHolder = new HomeItemViewHolder(v);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        // This row lookup uses the holder's current adapter position, while the branches below
        // index by the position argument.
        final HomeItem item = mItems.get(holder.getAdapterPosition());
        switch (item.item_id) {
            case HomeItem.NATIVE_ADS_ITEM:

                NativeAd nativeAd = item.unifiedNativeAd;
                NativeUnifiedAdviewHolder native_ads_holder = (NativeUnifiedAdviewHolder) holder;


                // 0xffffffff is opaque white in ARGB, used as the template's main background.
                ColorDrawable whitecolor = new ColorDrawable(0xffffffff);

                // If you specify a background color using NativeTemplateStyle, be sure that your ad choices icon has a
                // reasonable background for contrast
                NativeTemplateStyle styles = new
                        NativeTemplateStyle.Builder().withMainBackgroundColor(whitecolor).build();
                // Styles are set before the ad so the template shows the ad with the white
                // background.
                native_ads_holder.templateView.setStyles(styles);
                native_ads_holder.templateView.setNativeAd(nativeAd);
                break;
            case HomeItem.GUIDE_ITEM:
                GuideItemViewHolder viewHolder = (GuideItemViewHolder) holder;
                viewHolder.txtview.setText(mItems.get(position).text);
                viewHolder.txtview.setTextSize(15);
                viewHolder.txtview.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                viewHolder.imgView.setImageResource(mItems.get(position).icon_id);
                break;
            default:
                HomeItemViewHolder viewHolder1 = (HomeItemViewHolder) holder;
                viewHolder1.txtview.setText(mItems.get(position).text);
                viewHolder1.txtDes.setText(mItems.get(position).des);
                if (mItems.get(position).item_id == HomeItem.GUIDE_ITEM) {
                    viewHolder1.txtview.setTextSize(15);
                    viewHolder1.txtview.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                    viewHolder1.txtDes.setVisibility(View.GONE);
                } else {
                    viewHolder1.txtview.setTextSize(20);
                    viewHolder1.txtview.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    viewHolder1.txtDes.setVisibility(View.VISIBLE);
                }
                viewHolder1.imgView.setImageResource(mItems.get(position).icon_id);

                // The listener keeps the position from bind time; the size check skips the tap if
                // the list has since become shorter than that position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null && position < mItems.size()) {
                            mListener.onHomeItemClick(mItems.get(position).item_id);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    // The view type is the item id.
    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).item_id;
    }

    /**
     * Implemented by HomeFragment, which receives the item_id of a tapped feature row.
     */
    public static interface HomeViewAdapterListener {
        void onHomeItemClick(int item_id);
    }

    /**
     * Holds the native-templates TemplateView that onBindViewHolder styles and fills with the
     * row's NativeAd.
     */
    public class NativeUnifiedAdviewHolder extends RecyclerView.ViewHolder {
        TemplateView templateView;

        NativeUnifiedAdviewHolder(View view) {
            super(view);
            templateView = view.findViewById(R.id.item_template);
        }
    }

    /**
     * Holds the title, subtitle and icon views of the shared feature-row layout.
     */
    public class HomeItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtview;
        TextView txtDes;
        ImageView imgView;

        public HomeItemViewHolder(View view) {
            super(view);
            txtview = view.findViewById(R.id.tvTitle);
            imgView = view.findViewById(R.id.imgIcon);
            txtDes = view.findViewById(R.id.tvSubTitle);
        }
    }

    /**
     * Holds the title and icon of the guide layout, which has no subtitle and no click listener.
     */
    public class GuideItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtview;
        ImageView imgView;

        public GuideItemViewHolder(View view) {
            super(view);
            txtview = view.findViewById(R.id.tvTitle);
            imgView = view.findViewById(R.id.imgIcon);
        }
    }
}
