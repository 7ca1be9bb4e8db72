/*
 * Shows one page of tickets as a grid of ticket images from its adapter, plus five tally images,
 * each worth up to five tickets. The count is given at construction and saved in the arguments,
 * and it is drawn once the activity exists. setNumTickets can change it later, which redraws both
 * the grid and the tallies.
 */
package com.torvono.earlylearningacademy.aboutMe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.utils.DisplayHelper;

public class MyTicketsGridFragment extends GenericFragment {
    private Context mContext;
    private int mNumTickets;

    private GridView mGridView;
    private MyTicketsGridAdapter mGridAdapter;
    private ImageView[] tallies;

    private static final String ARG_NUM_TICKETS = "numTickets";

    /** The system recreates a page with this, then gives it back its arguments with its count. */
    public MyTicketsGridFragment() {
        this(0, null);
    }

    /**
     * Keeps the context and count for the first draw, and copies the count into the arguments so a
     * recreated page can read it back.
     */
    public MyTicketsGridFragment(int numTickets, Context con){
        super();

        mContext = con;
        mNumTickets = numTickets;
        Bundle args = new Bundle();
        args.putInt(ARG_NUM_TICKETS, numTickets);
        setArguments(args);

        // Five slots of five tickets hold at most 25, the page size MyTicketsFragment uses.
        tallies = new ImageView[5];
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mytickets_grid, container, false);
        mGridView = (GridView) view.findViewById(R.id.mytickets_gridView);
        mGridView.setVerticalSpacing(DisplayHelper.getInstance().getScaledSize(15));

        tallies[0] = (ImageView)view.findViewById(R.id.tally1);
        tallies[1] = (ImageView)view.findViewById(R.id.tally2);
        tallies[2] = (ImageView)view.findViewById(R.id.tally3);
        tallies[3] = (ImageView)view.findViewById(R.id.tally4);
        tallies[4] = (ImageView)view.findViewById(R.id.tally5);

        DisplayHelper.getInstance().setScaledMargin(0,0,0,15, tallies);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A page the system recreated has no context or count yet.
        if (mContext == null) {
            mContext = getActivity();
            mNumTickets = getArguments().getInt(ARG_NUM_TICKETS);
        }
        mGridAdapter = new MyTicketsGridAdapter(mContext, mNumTickets);
        if (mGridView != null) {
            mGridView.setAdapter(mGridAdapter);
        }

        DisplayHelper.getInstance().setScaledSize(45, 40, tallies);

        populateTallies(mNumTickets);
    }

    /**
     * Before onActivityCreated, the new count is only stored and then drawn there. Afterwards, the
     * adapter is updated and set again so the grid redraws, and the tallies follow.
     */
    public void setNumTickets(int numTickets) {
        mNumTickets = numTickets;
        if (mGridView != null && mGridAdapter != null) {
            mGridAdapter.setNumTickets(numTickets);
            mGridView.setAdapter(mGridAdapter);
            populateTallies(numTickets);
        }
    }

    /**
     * Example: 13 gives two five-ticket tallies, a three-ticket image in slot 2, and slots 3 and 4
     * cleared. The count must stay between 0 and 25, or the indexing runs past the five slots.
     */
    private void populateTallies(int count) {
        int num5Tallies = count / 5;
        int finalTally = count % 5;

        int i;

        for (i = 0; i < num5Tallies; i++) {
            tallies[i].setImageResource(R.drawable.ticket_5);
        }

        // Clears images left from a larger previous count.
        for (i = num5Tallies; i < tallies.length; i++) {
            tallies[i].setImageBitmap(null);
        }

        switch (finalTally) {
            case 1: tallies[num5Tallies].setImageResource(R.drawable.ticket_1);
                break;
            case 2: tallies[num5Tallies].setImageResource(R.drawable.ticket_2);
                break;
            case 3: tallies[num5Tallies].setImageResource(R.drawable.ticket_3);
                break;
            case 4: tallies[num5Tallies].setImageResource(R.drawable.ticket_4);
                break;
            case 5: tallies[num5Tallies].setImageResource(R.drawable.ticket_5);
                break;
            // With 25 tickets, all five slots are full and num5Tallies is 5, so the guard keeps
            // the index inside the array.
            default: if (num5Tallies < 5) tallies[num5Tallies].setImageBitmap(null);

        }

    }


}
