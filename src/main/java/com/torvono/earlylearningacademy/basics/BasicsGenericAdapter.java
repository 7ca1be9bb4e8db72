package com.torvono.earlylearningacademy.basics;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Backs the basics grids with one square cell of cellSize pixels for each drawable id, in grid
 * order, so a position is also the index into the ids. An id of 0 is a blank cell. With keepAspect
 * the picture is fitted inside the cell; otherwise it fills the cell.
 */
public class BasicsGenericAdapter extends BaseAdapter {
    private final Context mContext;
    private final int[] mDrawableResIds;
    private final int mCellSize;
    private final boolean mKeepAspect;

    public BasicsGenericAdapter(Context context, int[] drawableResIds, int cellSize, boolean keepAspect) {
        mContext = context;
        mDrawableResIds = drawableResIds;
        mCellSize = cellSize;
        mKeepAspect = keepAspect;
    }

    @Override
    public int getCount() {
        return mDrawableResIds.length;
    }

    @Override
    public Object getItem(int position) {
        return mDrawableResIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        cell.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
        cell.setScaleType(mKeepAspect ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        if (mDrawableResIds[position] != 0) {
            cell.setImageResource(mDrawableResIds[position]);
        } else {
            cell.setImageDrawable(null);
        }
        return cell;
    }
}
