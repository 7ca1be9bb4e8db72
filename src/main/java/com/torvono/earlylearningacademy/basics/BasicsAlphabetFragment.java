/*
 * Shows the alphabet as a six-column grid of letter images with four blank cells, and sizes each
 * cell from the screen's content height. onCreate registers the letter rollover sounds, an intro
 * sound and a background sound with MediaController, keyed by this fragment's tag. onCreateView
 * replays the intro, builds the padded image array and wires up the grid. A tap on a letter cell
 * pushes a WebFragment for that letter onto the shell activity's back stack, and a long press
 * resumes that letter's rollover sound. Both handlers map the same grid positions to letters, so
 * the padding layout and the two switch statements must change together.
 */
package com.torvono.earlylearningacademy.basics;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.web.WebFragment;

/**
 * Retained across configuration changes (see onCreate). The sound registration therefore runs once
 * per instance, while the view and the size fields below are rebuilt in each onCreateView.
 */
public class BasicsAlphabetFragment extends GenericFragment {
    private static final String TAG = BasicsAlphabetFragment.class.getName();

    /**
     * Number of grid rows, computed as len / NUM_COLS with integer division, so a partial last row
     * would not count when the height is split.
     */
    private int mRows;
    /**
     * Pixel size handed to the adapter for every cell, derived in onCreateView from the content
     * height.
     */
    private int mResizeValue;
    /**
     * Natural height of the header text, subtracted from the content height before it is divided
     * among the rows.
     */
    private int mHeaderHeight;
    /**
     * Bottom margin from the basics_grid_view_margin_bottom dimension, taken off each row's share
     * of the height.
     */
    private int mMarginBottom;
    private TextView tvHeader;
    /**
     * Used both as the GridView column count and as the divisor for mRows. The blank positions 6,
     * 11, 18 and 23 and the cases in navigate and longClick assume six columns and are not derived
     * from this value.
     */
    private final int NUM_COLS = 6;

    /**
     * Registers every sound this screen uses before any view exists. Each call passes getTag() as
     * the key, and the later resume calls pass the same tag together with one of these URLs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsARollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsBRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsCRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsDRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsERollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsFRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsGRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsHRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsIRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsJRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsKRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsLRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsMRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsMRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsNRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsORollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsPRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsQRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsRRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsSRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsTRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsURollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsVRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsWRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsXRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsYRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsZRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        // Intro sound, which onCreateView resumes each time the view is built.
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsIntroRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        // Registered with SoundType.BACKGROUND rather than ROLLOVER, the only entry of that type
        // here.
        MediaController.getInstance().addSound(getTag(), getString(R.string.alphabetsBackgroundRollOverAudioURL), ABCSoundPlayer.SoundType.BACKGROUND, null);

        // Keeps this instance when the activity is recreated, so onCreate and the registrations
        // above are not repeated; onCreateView still runs again for the new view.
        setRetainInstance(true);
    }

    /**
     * Sets the base analytics section to "basics" first, then appends one screen event to the
     * inherited mEventList as two copies, one per analytics type.
     */
    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("basics");
        Event event = new Event("native member::native classroom::native basics::native alphabet");
        // The learning mode is set before copyFor is called, so both copies are made from an event
        // that already has it.
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basic_generic_grid_fragment, container, false);

        // Resumed here rather than in onCreate so the intro plays again whenever the view is
        // rebuilt, including after a retained-instance recreation.
        MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsIntroRollOverAudioURL));
        // getDimension returns pixels as a float, and the cast truncates any fraction.
        mMarginBottom = (int) getResources().getDimension(R.dimen.basics_grid_view_margin_bottom);

        tvHeader = (TextView) view.findViewById(R.id.tv_header);
        tvHeader.setText(getActivity().getResources().getString(R.string.basics_header_click_letter_alphabet));

        GridView gv = (GridView) view.findViewById(R.id.gv);
        gv.setNumColumns(NUM_COLS);

        // Letter drawables come in resource order from arryBasicsAlphabet. A TypedArray must be
        // recycled after use, which happens once the ids are copied out below.
        TypedArray mTypedArry = getResources().obtainTypedArray(R.array.arryBasicsAlphabet);

        // Four extra slots hold the blank cells. With 26 letters, len is 30, which fills exactly
        // five rows of six.
        int len = mTypedArry.length() + 4;
        int[] mArry = new int[len];

        // i walks grid positions and j walks the resource array, advancing only on non-blank
        // cells, so each letter shifts past the blanks before it. Matching the navigate cases,
        // this gives A–F at 0–5, blank, G–J at 7–10, blank, K–P at 12–17, blank, Q–T at 19–22,
        // blank, and U–Z at 24–29.
        for (int i = 0, j = 0; i < len; i++) {
            // Positions 6 and 11 pad the second row and 18 and 23 pad the fourth, which centres
            // four letters in each of those rows.
            if (i != 6 && i != 11 && i != 18 && i != 23) {
                mArry[i] = mTypedArry.getResourceId(j, 0);
                j++;
            } else {
                // A resource id of 0 marks a blank cell in the array passed to the adapter; it is
                // also the default getResourceId falls back to.
                mArry[i] = 0;
            }
        }

        // Every id has already been copied into mArry, so the TypedArray is not read after this.
        mTypedArry.recycle();

        // With len 30 this is 5.
        mRows = len / NUM_COLS;

        // A MeasureSpec of 0 means UNSPECIFIED with size 0, so the header is measured at its
        // natural size before layout and its height can be read now.
        tvHeader.measure(0, 0);
        mHeaderHeight = tvHeader.getMeasuredHeight();

        // Row height is the content height less the header, split evenly over the rows, less the
        // bottom margin. Example: content 1000 px, header 100 px, 5 rows and a 10 px margin give
        // (1000 - 100) / 5 - 10 = 170.
        mResizeValue = ((DisplayHelper.getInstance().getContentHeight() - mHeaderHeight) / mRows) - mMarginBottom;
        // A further DisplayHelper.toPx(20) is subtracted; if that call returns 40, the 170 from
        // the example becomes 130.
        mResizeValue = mResizeValue - DisplayHelper.toPx(20);

        // Grid position equals the index into mArry, which lets navigate and longClick switch on
        // the position alone.
        BasicsGenericAdapter mAdapter = new BasicsGenericAdapter(getActivity(), mArry, mResizeValue, false);
        gv.setAdapter(mAdapter);

        // Click events report the raw grid position, including blank cells, which navigate
        // ignores.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.e(TAG, "gridview item click");
                navigate(position);
            }
        });

        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.e(TAG, "gridview item long click" + position);
                longClick(position);
                // Returning true consumes the long press, so the item click listener does not also
                // fire and open the letter's page.
                return true;
            }
        });

        gv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes only ACTION_MOVE events, so dragging cannot scroll the grid. Down, up
                // and cancel events still reach the GridView, so clicks and long clicks keep
                // working.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        return view;
    }

    /**
     * Maps a grid position to that letter's page URL and pushes a WebFragment onto the back stack,
     * so Back returns to the grid. The host must be a GenericShellActivity or the cast fails.
     * Positions 6, 11, 18 and 23 have no case, so taps on blank cells do nothing.
     */
    private void navigate(int pos) {
        switch (pos) {
            case 0:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsAUrl)).build());
                break;
            case 1:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsBUrl)).build());
                break;
            case 2:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsCUrl)).build());
                break;
            case 3:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsDUrl)).build());
                break;
            case 4:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsEUrl)).build());
                break;
            case 5:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsFUrl)).build());
                break;
            // Position 6 is the first blank cell, so G starts at 7.
            case 7:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsGUrl)).build());
                break;
            case 8:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsHUrl)).build());
                break;
            case 9:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsIUrl)).build());
                break;
            case 10:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsJUrl)).build());
                break;
            // Position 11 is blank, so K starts the third row at 12.
            case 12:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsKUrl)).build());
                break;
            case 13:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsLUrl)).build());
                break;
            case 14:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsMUrl)).build());
                break;
            case 15:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsNUrl)).build());
                break;
            case 16:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsOUrl)).build());
                break;
            case 17:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsPUrl)).build());
                break;
            // Position 18 is blank, so Q is at 19.
            case 19:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsQUrl)).build());
                break;
            case 20:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsRUrl)).build());
                break;
            case 21:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsSUrl)).build());
                break;
            case 22:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsTUrl)).build());
                break;
            // Position 23 is blank, so U starts the last row at 24.
            case 24:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsUUrl)).build());
                break;
            case 25:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsVUrl)).build());
                break;
            case 26:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsWUrl)).build());
                break;
            case 27:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsXUrl)).build());
                break;
            case 28:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsYUrl)).build());
                break;
            case 29:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.alphabetsZUrl)).build());
                break;
        }
    }

    /**
     * Uses the same position-to-letter mapping as navigate, but resumes the letter's rollover
     * sound registered in onCreate instead of opening a page. Blank positions match no case and
     * have no effect.
     */
    private void longClick(int pos) {
        switch (pos) {
            case 0:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsARollOverAudioURL));
                break;
            case 1:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsBRollOverAudioURL));
                break;
            case 2:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsCRollOverAudioURL));
                break;
            case 3:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsDRollOverAudioURL));
                break;
            case 4:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsERollOverAudioURL));
                break;
            case 5:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsFRollOverAudioURL));
                break;
            case 7:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsGRollOverAudioURL));
                break;
            case 8:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsHRollOverAudioURL));
                break;
            case 9:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsIRollOverAudioURL));
                break;
            case 10:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsJRollOverAudioURL));
                break;
            case 12:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsKRollOverAudioURL));
                break;
            case 13:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsLRollOverAudioURL));
                break;
            case 14:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsMRollOverAudioURL));
                break;
            case 15:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsNRollOverAudioURL));
                break;
            case 16:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsORollOverAudioURL));
                break;
            case 17:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsPRollOverAudioURL));
                break;
            case 19:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsQRollOverAudioURL));
                break;
            case 20:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsRRollOverAudioURL));
                break;
            case 21:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsSRollOverAudioURL));
                break;
            case 22:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsTRollOverAudioURL));
                break;
            case 24:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsURollOverAudioURL));
                break;
            case 25:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsVRollOverAudioURL));
                break;
            case 26:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsWRollOverAudioURL));
                break;
            case 27:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsXRollOverAudioURL));
                break;
            case 28:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsYRollOverAudioURL));
                break;
            case 29:
                MediaController.getInstance().resume(getTag(), getString(R.string.alphabetsZRollOverAudioURL));
                break;
        }
    }

}
