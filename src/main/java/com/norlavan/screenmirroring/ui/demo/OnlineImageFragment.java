/*
 * Shows a grid of image links found for a search term and casts the image the user taps. A query
 * submitted in the options-menu SearchView goes to ImageWebViewTranslator, which reports back
 * through the listener methods. onImagesLinkFound then replaces the grid adapter with the new
 * links. Tapping a cell loads the image with Glide, saves it as a JPEG under a random name in the
 * local image folder, and passes that file name to MainActivity.castPhoto.
 */
package com.norlavan.screenmirroring.ui.demo;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norlavan.screenmirroring.Application;
import com.norlavan.screenmirroring.ImageAdapter;
import com.norlavan.screenmirroring.ImageWebViewTranslator;
import com.norlavan.screenmirroring.MainActivity;
import com.norlavan.screenmirroring.MyUtils;
import com.norlavan.screenmirroring.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class OnlineImageFragment extends Fragment implements ImageWebViewTranslator.ImageWebViewTranslatorListener{

    String mText = "abc";
    GridView mGridView;
    ProgressBar mProgressbar;
    /**
     * Created in onCreate with a limit of 30 images, with this fragment as its listener.
     */
    ImageWebViewTranslator mTranslator;
    private SearchView searchView = null;
    /**
     * Kept in a field so that onOptionsItemSelected can attach it again.
     */
    private SearchView.OnQueryTextListener queryTextListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_online_image, container, false);
        mText = "love";
        mProgressbar = view.findViewById(R.id.progressView);
        mProgressbar.setVisibility(View.GONE);
        mGridView = view.findViewById(R.id.gridview);
        // Starts with an empty list, so the grid stays blank until the first result arrives.
        ImageAdapter imageAdapter = new ImageAdapter(getContext(), new ArrayList<String>());
        mGridView.setAdapter(imageAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View v, final int position, long id) {
                // The adapter items are image link strings.
                String link = (String) mGridView.getAdapter().getItem(position);
                Glide.with(getContext())
                        .load(link)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                if (drawable != null) {
                                    Bitmap bitmap = drawableToBitmap(drawable);
                                    try {
                                        if (bitmap != null) {
                                            // A random UUID gives each cast image a new name, such
                                            // as klmr_ followed by the UUID and .jpg, so earlier
                                            // files are not overwritten.
                                            String cast_file_name = String.format("klmr_%s.jpg", UUID.randomUUID().toString());
                                            String imagePath = Application.getLocalImagePathForFileName(cast_file_name);
                                            // mkdir creates only the last directory level, and its
                                            // result is ignored, so an existing directory is fine.
                                            File mediaStorageDir = new File(MyUtils.removeLastPathComponent(imagePath));
                                            mediaStorageDir.mkdir();
                                            OutputStream outputStream = FileUtils.openOutputStream(new File(imagePath));
                                            try {
                                                // Quality 100 gives the least JPEG compression, and
                                                // any alpha channel is dropped.
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                                outputStream.flush();
                                            } finally {
                                                // The stream is closed even if compress or flush
                                                // throws. Any IOException is printed, and the photo
                                                // is then not cast.
                                                outputStream.close();
                                            }
                                            MainActivity mainActivity = (MainActivity) getActivity();
                                            // Only the file name is passed, not the full path.
                                            mainActivity.castPhoto(cast_file_name, -1, "image");
                                        } else {
                                            Log.e("text", "cast_file_name:no_bitmap");
                                        }
                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable drawable) {

                            }

                        });
            }
        });
        // The no-connection toast is only a warning; the view is still set up and returned.
        if (!MyUtils.isConnected()) {
            Toast.makeText(getContext(), "No internet connection", Toast.LENGTH_SHORT).show();
        }
        return view;
    }
    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
     * bitmap at its intrinsic size. A size that is not positive becomes 1, so a drawable with no
     * intrinsic size, such as a plain color, gives a 1x1 bitmap.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        width = width > 0 ? width : 1;
        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set to the canvas size, because draw paints only inside the drawable's
        // bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void searchNewImages(String keyword) {
        getImageLinksWithWebView(keyword);
    }

    /**
     * The progress bar is shown, and any earlier request is cancelled before the new search
     * starts.
     */
    private void getImageLinksWithWebView(String text) {
        if (mProgressbar != null) {
            mProgressbar.setVisibility(View.VISIBLE);
        }
        mTranslator.cancelRequest();
        mTranslator.findImageURL(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mText = getArguments().getString("text", "demo_text");
        }
        mTranslator = new ImageWebViewTranslator(getContext());
        mTranslator.setListener(this);
        mTranslator.setMaxImageCount(30);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_online_image_fragment, menu);
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final MenuItem item = menu.findItem(R.id.action_search);
        if (item != null) {
            searchView = (SearchView) item.getActionView();
        }
        if (searchView != null) {
            searchView.setQueryHint("enter text...");
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.i("onQueryTextChange", newText);

                    // Returning true consumes each text change, so no search runs while the user
                    // is typing.
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i("onQueryTextSubmit", query);
                    // Null or empty queries are ignored. Clearing focus closes the keyboard in
                    // both cases.
                    if (query != null && query.length() > 0) {
                        searchNewImages(query);
                    }
                    searchView.clearFocus();
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
            searchView.setFocusable(true);
            item.expandActionView();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning false for the search item leaves its expansion to the SearchView action view.
        // Other items reattach the listener and fall through to the default handling.
        switch (item.getItemId()) {
            case R.id.action_search:
                return false;
            default:
                break;
        }

        searchView.setOnQueryTextListener(queryTextListener);
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onLoadingURL() {

    }

    /**
     * A single found link only hides the progress bar; the grid is left as it is.
     */
    @Override
    public void onImageLinkFound(String pageUrl, String imageUrl) {
        if (mProgressbar != null) {
            mProgressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onImagesLinkFound(String pageUrl, List<String> listLinks) {
        if (mProgressbar != null) {
            mProgressbar.setVisibility(View.GONE);
        }
        // A new adapter for each result list replaces the previous results completely.
        ImageAdapter imageAdapter = new ImageAdapter(getContext(), listLinks);
        mGridView.setAdapter(imageAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTranslator.setListener(null);
        mTranslator.cancelRequest();
    }
}
