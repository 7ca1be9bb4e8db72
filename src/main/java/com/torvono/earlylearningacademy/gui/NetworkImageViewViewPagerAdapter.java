/*
 * Feeds a ViewPager one full-size NetworkImageView per entry of a string array. Each entry is
 * either a drawable id written as digits or an image path resolved through APIController's
 * getRealCDN and loaded with Volley's shared ImageLoader. instantiateItem creates pages on demand
 * and destroyItem removes them, and the page view itself is the key that isViewFromObject
 * compares. Taps and long presses are forwarded with the page position to listeners that can be
 * set at any time, since each handler reads the field when it fires.
 */
package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class NetworkImageViewViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ImageLoader imageLoader;

    /**
     * Held as given. Its length is the page count, so it must not be null.
     */
    private final String[] imageArray;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    public interface ItemClickListener {
        public void onItemClickListener(View view, int position);
    }

    public interface ItemLongClickListener {
        public void onItemLongClickListener(View view, int position);
    }

    public NetworkImageViewViewPagerAdapter(final Context context, String[] imageArray) {
        this.imageArray = imageArray;
        this.context = context;
        this.imageLoader = VolleySingleton.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        return imageArray.length;
    }

    @Override
    public Object instantiateItem(View collection, final int position) {
        final NetworkImageView view = new NetworkImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Entries are either local drawable ids or remote image paths
        try {
            // A digits-only entry parses and becomes the view's default image, with no URL set.
            // Any entry that fails to parse, including null, falls into the catch and is loaded as
            // a path.
            int drawableId = Integer.parseInt(imageArray[position]);
            view.setDefaultImageResId(drawableId);
        } catch (Exception e) {
            view.setImageUrl(APIController.getInstance().getRealCDN(imageArray[position]), imageLoader);
        }

        ((ViewPager) collection).addView(view, 0);
        // position is captured when the page is built, so the listener receives that page's index.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClickListener(view, position);
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClickListener(view, position);
                }

                // Returns true even with no listener set, so a long press is always consumed and
                // is not also delivered as a click.
                return true;
            }
        });
        return view;
    }

    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView((View) arg2);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Matches because instantiateItem returns the page view itself as its key.
        return arg0 == ((View) arg1);
    }

    @Override
    public Parcelable saveState() {
        // Saves nothing, so the pager has no adapter state to restore.
        return null;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }
}
