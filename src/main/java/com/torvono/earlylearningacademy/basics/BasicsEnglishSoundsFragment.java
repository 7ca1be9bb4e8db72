/*
 * Shows a seven-column grid of English-sound pictures whose cells come from the
 * arryBasicsEnglishSounds resource array. A tap on a cell opens a matching web page, and a long
 * press plays a short rollover sound. onCreate registers 21 rollover audio URLs with the shared
 * MediaController under this fragment's tag. longClick later asks MediaController to resume a
 * sound by that same tag and URL, so the two sets of string resources must stay in step.
 * onCreateView sizes each cell so that every row fits under the header, then wires the click,
 * long-click and touch listeners that call navigate and longClick by grid position.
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
 * Grid screen for the "more English sounds" activity; the grid position is the only key shared by
 * the resource array, the navigate switch and the longClick switch, so reordering one without the
 * others sends a cell to the wrong page or sound.
 */
public class BasicsEnglishSoundsFragment extends GenericFragment {

    /**
     * Log tag for the click messages, taken from the simple class name.
     */
    private final static String TAG = BasicsEnglishSoundsFragment.class.getSimpleName();

    /**
     * Fixed column count, used both for the GridView and for the row count; with 21 entries it
     * gives 3 rows.
     */
    private static final int NUM_COLS = 7;
    /**
     * Rows used for the height split, from integer division of the entry count by NUM_COLS, so a
     * partial last row is not counted and an array with fewer than seven entries gives 0.
     */
    private int mRows;
    private int mOffset;
    /**
     * Pixel height handed to the adapter for each cell; recomputed on every onCreateView.
     */
    private int mResizeValue;
    /**
     * Header height measured before layout, so the cells can be sized before the view is shown.
     */
    private int mHeaderHeight;
    /**
     * Bottom margin in pixels, read from the dimension resource and taken off each cell.
     */
    private int mMarginBottom;
    /**
     * Header label, kept as a field so it can be measured after its text is set.
     */
    private TextView tvHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each addSound call below keys one URL under getTag() with the ROLLOVER type; longClick
        // relies on the same tag and the same string resource to find the sound again, so a
        // renamed resource must be changed in both places.
        super.onCreate(savedInstanceState);

        // Preload Audio
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsBeeRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsMoonRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsShellRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsEightRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);

        // The calls come in the same order as the cases in longClick and navigate, from position 0
        // (Bee) to position 20 (Banana).
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsEyeRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsOvalRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsEarRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsAirplaceRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);

        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsOrangeRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsThumbRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsBookRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsChairRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);

        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsCarRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsSawRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsRingRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsFeatherRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);

        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsTreasureRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsOwlRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsBirdRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsCoinRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.basicsEnglishSoundsBananaRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        // A retained instance survives configuration changes, so this preload runs once per
        // instance, while onCreateView still runs again and recomputes the cell sizes for the new
        // screen.
        setRetainInstance(true);
    }

    @Override
    protected void configureAnalytics() {
        // Passes the section name to the base class before adding this screen's own events.
        super.configureAnalytics("basics");
        // One event describes the page; its learning mode is set once and then copied.
        Event event = new Event("native member::native classroom::native basics::native more english sounds");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        // Two copies of the same event go into the inherited list, one per analytics type, so each
        // one is reported under its own type.
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the container attaches the view itself once it
        // is returned.
        View view = inflater.inflate(R.layout.basic_generic_grid_fragment, container, false);
        // getDimension returns pixels as a float; the cast drops the fractional part.
        mMarginBottom = (int) getResources().getDimension(R.dimen.basics_grid_view_margin_bottom);
        tvHeader = (TextView) view.findViewById(R.id.tv_header);
        // The text must be set before the header is measured below, or the measured height would
        // not match the shown text.
        tvHeader.setText(getActivity().getResources().getString(R.string.basics_header_english_sounds));
        GridView gv = (GridView) view.findViewById(R.id.gv);
        // Must agree with NUM_COLS, since the row count below assumes this same width.
        gv.setNumColumns(NUM_COLS);

        TypedArray mTypedArry = getResources().obtainTypedArray(R.array.arryBasicsEnglishSounds);
        // The adapter gets one cell per array entry. The row count and every cell height below
        // are based on this length.
        int len = mTypedArry.length();
        int[] mArry = new int[len];
        for (int i = 0; i < len; i++) {
            // An entry that is not a resource reference yields the default 0, which is passed on
            // to the adapter as-is.
            mArry[i] = mTypedArry.getResourceId(i, 0);
        }
        // The TypedArray is released only after every id has been copied into mArry, since it must
        // not be read after recycle.
        mTypedArry.recycle();

        // Setup resize values

        mRows = len / NUM_COLS; // Get Number of rows
        // A MeasureSpec of 0 means UNSPECIFIED, so the header reports its natural height even
        // though it has not been laid out yet; getHeight would still return 0 at this point.
        tvHeader.measure(0, 0); // Pre-measure
        mHeaderHeight = tvHeader.getMeasuredHeight(); // Get the measured header height
        // Cell height is the content height left under the header, split evenly across the rows,
        // minus the bottom margin, which getDimension already gave in pixels. For example, a
        // content height of 1000 with a header of 100 and 3 rows gives 300. A 16 px margin leaves
        // 284.
        mResizeValue = ((DisplayHelper.getInstance().getContentHeight() - mHeaderHeight) / mRows) -
                mMarginBottom;
        // Takes off a further 20 converted by DisplayHelper.toPx as extra spacing, so in the
        // worked example the cell ends up smaller than 284 by that pixel amount.
        mResizeValue -= DisplayHelper.toPx(20);

        // The adapter receives the resource ids, the computed cell height and a flag; the cell
        // order follows mArry.
        BasicsGenericAdapter mAdapter = new BasicsGenericAdapter(getActivity(), mArry, mResizeValue, true);
        gv.setAdapter(mAdapter);
        // A plain tap opens the web page for that position.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.e(TAG, "gridview item click");
                navigate(position);
            }
        });
        // Returning true consumes the long press, so the GridView does not also deliver an item
        // click, and a long press plays the sound without leaving the screen.
        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.e(TAG, "gridview item long click" + position);
                longClick(position);
                return true;
            }
        });
        // Returning true for ACTION_MOVE consumes drag events before the GridView's own touch
        // handling, so the grid cannot scroll, and the cell heights computed above are what keep
        // every row visible. Down and up events still reach the grid, so taps and long presses
        // work as before.
        gv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) return true;
                return false;
            }
        });
        // The adapter, listeners and cell sizes are all in place before the view is returned.
        return view;
    }

    /**
     * Opens the activity page for the tapped grid item.
     *
     * @param pos position of the item in the grid
     */
    private void navigate(int pos) {
        // Each case replaces the content with a web page and adds it to the back stack, so Back
        // returns to this grid. Positions above 20 do nothing. The cast requires the host activity
        // to be a GenericShellActivity.
        switch (pos) {
            case 0:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsBee)).build());
                break;
            case 1:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsMoon)).build());
                break;
            case 2:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsShell)).build());
                break;
            case 3:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsEight)).build());
                break;
            case 4:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsEye)).build());
                break;
            case 5:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsOval)).build());
                break;
            case 6:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsEar)).build());
                break;
            case 7:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsAirplace)).build());
                break;
            case 8:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsOrange)).build());
                break;
            case 9:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsThumb)).build());
                break;
            case 10:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsBook)).build());
                break;
            case 11:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsChair)).build());
                break;
            case 12:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsCar)).build());
                break;
            case 13:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsSaw)).build());
                break;
            case 14:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsRing)).build());
                break;
            case 15:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsFeather)).build());
                break;
            case 16:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsTreasure)).build());
                break;
            case 17:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsOwl)).build());
                break;
            case 18:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsBird)).build());
                break;
            case 19:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsCoin)).build());
                break;
            case 20:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsBanana)).build());
                break;
        }
    }

    /**
     * Plays the rollover sound for a long-pressed cell by calling resume with this fragment's tag
     * and the URL registered in onCreate; any position outside 0 to 20 matches no case and plays
     * nothing.
     */
    private void longClick(int pos) {
        // The cases follow the same position order as navigate, so the picture, its page and its
        // sound all share one index.
        switch (pos) {
            case 0:
                // Position 0 uses the first URL preloaded in onCreate; each case below reads the
                // same string resource that was passed to addSound.
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsBeeRollOverAudioURL));
                break;
            case 1:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsMoonRollOverAudioURL));
                break;
            case 2:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsShellRollOverAudioURL));
                break;
            case 3:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsEightRollOverAudioURL));
                break;
            case 4:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsEyeRollOverAudioURL));
                break;
            case 5:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsOvalRollOverAudioURL));
                break;
            case 6:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsEarRollOverAudioURL));
                break;
            case 7:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsAirplaceRollOverAudioURL));
                break;
            case 8:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsOrangeRollOverAudioURL));
                break;
            case 9:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsThumbRollOverAudioURL));
                break;
            case 10:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsBookRollOverAudioURL));
                break;
            case 11:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsChairRollOverAudioURL));
                break;
            case 12:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsCarRollOverAudioURL));
                break;
            case 13:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsSawRollOverAudioURL));
                break;
            case 14:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsRingRollOverAudioURL));
                break;
            case 15:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsFeatherRollOverAudioURL));
                break;
            case 16:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsTreasureRollOverAudioURL));
                break;
            case 17:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsOwlRollOverAudioURL));
                break;
            case 18:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsBirdRollOverAudioURL));
                break;
            case 19:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsCoinRollOverAudioURL));
                break;
            // The last case, position 20, matches the last sound registered in onCreate; a 22nd
            // array entry would need a case here, a case in navigate and one more addSound call.
            case 20:
                MediaController.getInstance().resume(getTag(),
                        getString(R.string.basicsEnglishSoundsBananaRollOverAudioURL));
                break;
        }

    }

}
