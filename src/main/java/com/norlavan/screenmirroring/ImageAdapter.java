/*
 * Feeds a grid with one image per link in the list. Each cell is an ImageView whose picture Glide
 * loads from the link. The list is used as given and not copied, so changes to it show on the
 * grid's next refresh.
 */
package com.norlavan.screenmirroring;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/** Grid adapter showing each image link as a square-ish thumbnail. */
public class ImageAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mLinks;

    public ImageAdapter(Context context, List<String> links) {
        mContext = context;
        mLinks = links;
    }

    @Override
    public int getCount() {
        return mLinks.size();
    }

    @Override
    public Object getItem(int position) {
        return mLinks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is; only a new cell gets the height below, so every cell
        // stays the same height.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            // The grid has 3 columns, so a third of the screen width is about square.
            int size = mContext.getResources().getDisplayMetrics().widthPixels / 3;
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        }
        // Glide drops any earlier load into a reused view, so a fast scroll does not leave an old
        // picture in the cell.
        Glide.with(mContext).load(mLinks.get(position)).centerCrop().into(imageView);
        return imageView;
    }
}
