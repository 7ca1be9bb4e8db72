/*
 * Grid adapter whose only data is a count: every cell shows the same ticket image. Because
 * positions carry no data, getItem returns null and the item id is simply the position.
 */
package com.torvono.earlylearningacademy.aboutMe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.utils.DisplayHelper;

/**
 * One ticket image per ticket of a page (at most 25). The grid is re-set after setNumTickets.
 */
public class MyTicketsGridAdapter extends BaseAdapter {
    private final Context mContext;
    private int mNumTickets;

    public MyTicketsGridAdapter(Context context, int numTickets) {
        mContext = context;
        mNumTickets = numTickets;
    }

    public void setNumTickets(int numTickets) {
        mNumTickets = numTickets;
    }

    @Override
    public int getCount() {
        return mNumTickets;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused; any other view is replaced with a new ImageView.
        ImageView ticket = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        // Each cell fills its column's width and is 40 design units high, scaled for the screen.
        ticket.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayHelper.getInstance().getScaledSize(40)));
        ticket.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ticket.setImageResource(R.drawable.ticket_1);
        return ticket;
    }
}
