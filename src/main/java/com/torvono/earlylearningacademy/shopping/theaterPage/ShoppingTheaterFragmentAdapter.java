/*
 * Feeds the theater movie array to a GridView, one cell per movie with its picture and title.
 * Recycled cells keep their subviews in a ViewHolder tag, so findViewById runs only when a cell is
 * first inflated. Each cell's image is resolved from the movie's resId name through
 * Utils.getDrawableResourceId.
 */
package com.torvono.earlylearningacademy.shopping.theaterPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.gui.ABCImageView;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.toolbox.ImageLoader;

public class ShoppingTheaterFragmentAdapter extends BaseAdapter {
    private final Context context;
    private final ShoppingTheaterFragmentDTO.Movies[] movies;

    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public ShoppingTheaterFragmentAdapter(Context context, ShoppingTheaterFragmentDTO.Movies[] movies) {
        this.context = context;
        this.movies = movies;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = VolleySingleton.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        // The grid shows exactly as many cells as the array has entries.
        return movies.length;
    }

    @Override
    public Object getItem(int position) {
        // getItem returns no object and getItemId always returns 0. Callers use the position to
        // index the movies array instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled cell is available. A new cell is then inflated and
        // its subviews are cached in a ViewHolder set as its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout's root layout params are not applied from
            // a parent.
            convertView = inflater.inflate(R.layout.shopping_theater_fragment_adapter, null);
            viewHolder.movieImage = (ABCImageView) convertView.findViewById(R.id.movieImage);
            viewHolder.movieText = (TextView) convertView.findViewById(R.id.movieText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both fields are set on every call, so a recycled cell never keeps the previous movie's
        // image or title.
        viewHolder.movieImage.setImageResource(Utils.getDrawableResourceId(movies[position].resId));
        viewHolder.movieText.setText(movies[position].title);
        return convertView;
    }

    private static class ViewHolder {
        ABCImageView movieImage;
        TextView movieText;
    }
}
