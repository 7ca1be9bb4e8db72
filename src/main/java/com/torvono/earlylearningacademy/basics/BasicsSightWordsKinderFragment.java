/*
 * Shows a grid of sight words in eight columns, where a tap opens a web page for the word and a
 * long press replays its spoken audio. onCreate registers one rollover sound per word, plus an
 * intro sound, with MediaController under the fragment's tag. onCreateView and longClick later
 * resume sounds by that same tag and URL string, so registration has to happen first. onCreateView
 * builds an image-ID array from a resource array with four blank cells inserted, sizes cells from
 * the screen's content height, and wires tap, long-press and touch listeners. navigate and
 * longClick both map a grid position to a word through switch statements whose gaps match the
 * blank cells, so the array order, the blank positions and both switches have to change together.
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
import com.torvono.earlylearningacademy.web.WebFragment;

/**
 * A grid screen built on GenericFragment, whose mEventList it fills in configureAnalytics. The
 * view and all size fields are rebuilt on each onCreateView, while the sound registration in
 * onCreate runs once per retained instance.
 */
public class BasicsSightWordsKinderFragment extends GenericFragment {
    /**
     * Column count for the grid. It also fixes the top-right blank index (NUM_COLS - 1 = 7) and
     * divides the cell count into rows. The other blank indexes, 48 and 55, are literals and do
     * not follow it, so changing this alone moves only one of the four blanks.
     */
    private final int NUM_COLS = 8;
    /**
     * Header view, kept so its height can be measured before layout and taken off the space shared
     * by the rows.
     */
    private TextView tvHeader;
    /**
     * Bottom margin in whole pixels, subtracted once from each row's share of the content height.
     */
    private int mMarginBottom;
    /**
     * Cell size handed to BasicsGenericAdapter. It is worked out in onCreateView from content
     * height, header height, row count, bottom margin and item padding, in that order.
     */
    private int mResizeValue;
    /**
     * Header height from an unconstrained measure, taken before the header has been laid out.
     */
    private int mHeaderHeight;
    /**
     * Number of full rows, len / NUM_COLS with integer division. For example, 56 cells give 7; a
     * partial last row would not be counted, and fewer than 8 cells would give 0 and make the
     * later division throw ArithmeticException.
     */
    private int mRows;

    /**
     * Registers every word sound, and the intro sound, under this fragment's tag. longClick and
     * onCreateView resume sounds with exactly the same tag and string, so each getString here has
     * to match the one used there for the same word.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass onCreate runs first so that Fragment state is set up before resources and
        // the tag are read below.
        super.onCreate(savedInstanceState);
        // First of 52 word sounds, added in the same word order as the switch cases in navigate
        // and longClick. That makes a missing or renamed word easy to spot across the three lists.
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsAllRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsAmRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsAreRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsAtRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsAteRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsBeRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsBlackRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsBrownRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsButRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsCameRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsDidRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsDoRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsEatRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsFourRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsGetRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsGoodRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsHaveRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsHeRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsIntoRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsLikeRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsMustRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsNewRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsNoRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsNowRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsOnRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsOurRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsOutRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsPleaseRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsPrettyRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsRanRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsRideRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsSawRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsSayRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsSheRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsSoRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsSoonRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsThatRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsThereRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsTheyRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsThisRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsTooRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsUnderRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsWantRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsWasRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsWellRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsWentRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsWhatRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsWhiteRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsWhoRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsWillRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsWithRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsYesRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        // The intro sound is registered like the words but is resumed only by onCreateView, never
        // by a long press.
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsSubIntroRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        // Keeps this instance across configuration changes, so onCreate, and with it this batch of
        // addSound calls, does not run again on rotation. onCreateView still runs each time the
        // view is rebuilt.
        setRetainInstance(true);
    }

    /**
     * Passes the section name to the superclass, then builds one page event marked as free play.
     * It adds one entry per analytics type, so this screen puts two entries in mEventList.
     */
    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("basics");
        // The event name is one colon-separated path literal, so edit it as a whole string.
        Event event = new Event("native member::native classroom::native basics::native kindergarten sight words");
        // The learning mode is set before copyFor is called, so both entries below carry it.
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        // Each analytics type gets its own entry made from the same event, so the name and mode
        // above apply to both.
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    /**
     * Builds the view afresh each time the fragment's view is created, including when this
     * fragment comes back from a WebFragment replaced in with back stack. That means the intro
     * resume, the array build and the size calculation all repeat on each return.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the container only supplies layout parameters and
        // the Fragment framework attaches the view itself.
        final View view = inflater.inflate(R.layout.basic_generic_grid_fragment, container, false);
        // Resumes the intro sound by the tag and string registered in onCreate, which always runs
        // before onCreateView for the same instance.
        MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsSubIntroRollOverAudioURL));
        // getDimension returns a float in pixels, and the cast truncates it. The row-size
        // calculation below subtracts it as it is.
        mMarginBottom = (int) getResources().getDimension(R.dimen.basics_grid_view_margin_bottom);
        // The header is kept in a field because its measured height feeds the row-size calculation
        // below.
        tvHeader = (TextView) view.findViewById(R.id.tv_header);
        // The header text is set before the measure call, so the measured height reflects this
        // string and its line count.
        tvHeader.setText(getActivity().getResources().getString(R.string.basics_header_click_word));

        final GridView gv = (GridView) view.findViewById(R.id.gv);
        // Column count is set here, and the padded array below is laid out to fill rows of exactly
        // this many cells.
        gv.setNumColumns(NUM_COLS);
        // Each entry is a drawable resource for one word. Its order must match the word order of
        // the cases in navigate and longClick once the blank cells are skipped.
        final TypedArray mTypedArry = getResources().obtainTypedArray(R.array.arryBasicsSightWordsKinder);
        // Four extra cells hold the blanks. With 52 entries, len is 56, exactly 7 rows of 8.
        final int len = mTypedArry.length() + 4;

        // add padding
        final int[] mArry = new int[len];
        // i walks every grid cell while pos advances only on word cells, so pos trails i by the
        // number of blanks passed. For example, cell 1 reads entry 0, cell 8 reads entry 6 after
        // skipping cell 7, cell 49 reads entry 46 after skipping 48, and cell 54 reads entry 51,
        // the last of 52.
        for (int i = 0, pos = 0; i < len; i++){
            // The blanks are the four corners of a 7-row grid of 8: row 0 at columns 0 and 7, and
            // row 6 at columns 0 and 7 (6 × 8 = 48, 48 + 7 = 55). Any index not reached because
            // len is smaller is simply never tested.
            if (i == 0 || i == (NUM_COLS - 1) || i == 48 || i == 55){
                // no image for padding
                mArry[i] = 0;
            } else{
                // 0 is also getResourceId's default for an entry that is not a resource, so such
                // an entry ends up looking the same as a blank cell in mArry.
                mArry[i] = mTypedArry.getResourceId(pos++, 0);
            }
        }
        // Released as soon as the IDs are copied into mArry; the typed array must not be read
        // after this.
        mTypedArry.recycle();

        // Rows are counted from the padded length, not the raw entry count, because the blanks
        // take up real grid cells.
        mRows = len / NUM_COLS;
        // measure(0, 0) passes unspecified specs, so the header reports its natural size even
        // though layout has not run yet and its real height would still be 0.
        tvHeader.measure(0, 0);
        mHeaderHeight = tvHeader.getMeasuredHeight();
        // Splits the content height below the header evenly across the rows, then takes off the
        // bottom margin. For example, a content height of 1200 and a header of 80 give 1120 / 7 =
        // 160. With a 10 px margin, the result is 150. No lower bound is applied, so a short
        // content height can yield zero or a negative size.
        mResizeValue = (DisplayHelper.getInstance().getContentHeight() - mHeaderHeight) / mRows - mMarginBottom;
        //item padding
        mResizeValue = mResizeValue - DisplayHelper.toPx(20);

        // The adapter receives the padded array, so an adapter position is an index into mArry.
        // navigate and longClick switch on that same index.
        final BasicsGenericAdapter mAdapter = new BasicsGenericAdapter(getActivity(), mArry, mResizeValue, false);
        gv.setAdapter(mAdapter);
        // A tap on any cell goes to navigate. Taps on blank cells reach it too but match no case
        // there.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts every grid cell, blanks included, starting at the top-left
                // corner.
                navigate(position);
            }
        });
        // A long press goes to longClick, which resumes the word's sound instead of opening its
        // page.
        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                longClick(position);
                // Returning true marks the long press as handled, so the GridView does not also
                // fire the item click and open the page after the sound.
                return true;
            }
        });
        // Touch filter on the grid itself: only move events are consumed, and every other action
        // is passed on to the GridView.
        gv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_MOVE keeps the GridView from scrolling, while down and up still
                // pass through, so taps and long presses still work. The cells are sized from the
                // content height so that all rows fit without scrolling.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        // The returned view holds the grid with its adapter and listeners already set, and the
        // header text already applied.
        return view;
    }

    /**
     * Hands the host activity a WebFragment built with the word's URL string for the tapped cell.
     * The host must be a GenericShellActivity, or the cast throws ClassCastException. Positions 0,
     * 7, 48 and 55, and any position not listed, match no case and do nothing.
     */
    private void navigate(int pos) {
        switch (pos) {
            // Position 1 is the first word because cell 0 is blank. In this first row, case n uses
            // typed-array entry n - 1.
            case 1:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsAll)).build());
                break;
            case 2:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsAm)).build());
                break;
            case 3:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsAre)).build());
                break;
            case 4:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsAt)).build());
                break;
            case 5:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsAte)).build());
                break;
            case 6:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsBe)).build());
                break;
            // There is no case 7 because that cell is blank. From here on, case n uses typed-array
            // entry n - 2.
            case 8:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsBlack)).build());
                break;
            case 9:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsBrown)).build());
                break;
            case 10:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsBut)).build());
                break;
            case 11:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsCame)).build());
                break;
            case 12:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsDid)).build());
                break;
            case 13:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsDo)).build());
                break;
            case 14:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsEat)).build());
                break;
            case 15:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsFour)).build());
                break;
            case 16:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsGet)).build());
                break;
            case 17:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsGood)).build());
                break;
            case 18:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsHave)).build());
                break;
            case 19:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsHe)).build());
                break;
            case 20:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsInto)).build());
                break;
            case 21:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsLike)).build());
                break;
            // Middle rows have no blanks, so cases run on without gaps from 8 to 47.
            case 22:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsMust)).build());
                break;
            case 23:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsNew)).build());
                break;
            case 24:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsNo)).build());
                break;
            case 25:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsNow)).build());
                break;
            case 26:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsOn)).build());
                break;
            case 27:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsOur)).build());
                break;
            case 28:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsOut)).build());
                break;
            case 29:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsPlease)).build());
                break;
            case 30:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsPretty)).build());
                break;
            case 31:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsRan)).build());
                break;
            case 32:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsRide)).build());
                break;
            case 33:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsSaw)).build());
                break;
            case 34:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsSay)).build());
                break;
            case 35:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsShe)).build());
                break;
            case 36:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsSo)).build());
                break;
            case 37:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsSoon)).build());
                break;
            case 38:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsThat)).build());
                break;
            case 39:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsThere)).build());
                break;
            case 40:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsThey)).build());
                break;
            case 41:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsThis)).build());
                break;
            case 42:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsToo)).build());
                break;
            case 43:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsUnder)).build());
                break;
            case 44:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsWant)).build());
                break;
            case 45:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsWas)).build());
                break;
            case 46:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsWell)).build());
                break;
            case 47:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsWent)).build());
                break;
            // There is no case 48 because that cell is blank. From here on, case n uses
            // typed-array entry n - 3, up to case 54.
            case 49:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsWhat)).build());
                break;
            case 50:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsWhite)).build());
                break;
            case 51:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsWho)).build());
                break;
            case 52:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsWill)).build());
                break;
            case 53:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsWith)).build());
                break;
            // Last word case. Cell 55 is blank and has no case, so a tap there does nothing.
            case 54:
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.basicsSightWordsYes)).build());
                break;
        }
    }

    /**
     * Resumes the rollover sound of the word at a grid position, using the tag and string
     * registered in onCreate. Case numbers and gaps mirror navigate, so a word moved in one switch
     * must move in the other, in the addSound list and in the resource array.
     */
    private void longClick(int pos) {
        switch (pos) {
        	// Same position-to-word rule as navigate: case 1 is typed-array entry 0, because cell
        	// 0 is blank.
        	case 1:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsAllRollOverAudioURL));
        		break;         
        	case 2:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsAmRollOverAudioURL));
        		break;         
        	case 3:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsAreRollOverAudioURL));
        		break;         
        	case 4:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsAtRollOverAudioURL));
        		break;         
        	case 5:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsAteRollOverAudioURL));
        		break;         
        	case 6:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsBeRollOverAudioURL));
        		break;         
        	// There is no case 7, for the top-right blank cell, so a long press there resumes
        	// nothing.
        	case 8:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsBlackRollOverAudioURL));
        		break;         
        	case 9:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsBrownRollOverAudioURL));
        		break;         
        	case 10:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsButRollOverAudioURL));
        		break;         
        	case 11:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsCameRollOverAudioURL));
        		break;         
        	case 12:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsDidRollOverAudioURL));
        		break;         
        	case 13:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsDoRollOverAudioURL));
        		break;         
        	case 14:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsEatRollOverAudioURL));
        		break;         
        	case 15:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsFourRollOverAudioURL));
        		break;         
        	case 16:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsGetRollOverAudioURL));
        		break;         
        	case 17:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsGoodRollOverAudioURL));
        		break;         
        	case 18:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsHaveRollOverAudioURL));
        		break;         
        	case 19:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsHeRollOverAudioURL));
        		break;         
        	case 20:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsIntoRollOverAudioURL));
        		break;         
        	case 21:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsLikeRollOverAudioURL));
        		break;         
        	// Middle rows map one to one with navigate: case 22 here and there refer to the same
        	// word.
        	case 22:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsMustRollOverAudioURL));
        		break;         
        	case 23:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsNewRollOverAudioURL));
        		break;         
        	case 24:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsNoRollOverAudioURL));
        		break;         
        	case 25:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsNowRollOverAudioURL));
        		break;         
        	case 26:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsOnRollOverAudioURL));
        		break;         
        	case 27:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsOurRollOverAudioURL));
        		break;         
        	case 28:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsOutRollOverAudioURL));
        		break;         
        	case 29:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsPleaseRollOverAudioURL));
        		break;         
        	case 30:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsPrettyRollOverAudioURL));
        		break;         
        	case 31:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsRanRollOverAudioURL));
        		break;         
        	case 32:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsRideRollOverAudioURL));
        		break;         
        	case 33:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsSawRollOverAudioURL));
        		break;         
        	case 34:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsSayRollOverAudioURL));
        		break;         
        	case 35:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsSheRollOverAudioURL));
        		break;         
        	case 36:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsSoRollOverAudioURL));
        		break;         
        	case 37:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsSoonRollOverAudioURL));
        		break;         
        	case 38:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsThatRollOverAudioURL));
        		break;         
        	case 39:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsThereRollOverAudioURL));
        		break;         
        	case 40:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsTheyRollOverAudioURL));
        		break;         
        	case 41:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsThisRollOverAudioURL));
        		break;         
        	case 42:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsTooRollOverAudioURL));
        		break;         
        	case 43:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsUnderRollOverAudioURL));
        		break;         
        	case 44:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsWantRollOverAudioURL));
        		break;         
        	case 45:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsWasRollOverAudioURL));
        		break;         
        	case 46:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsWellRollOverAudioURL));
        		break;         
        	case 47:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsWentRollOverAudioURL));
        		break;         
        	// There is no case 48, for the bottom-left blank cell, so a long press there resumes
        	// nothing.
        	case 49:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsWhatRollOverAudioURL));
        		break;         
        	case 50:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsWhiteRollOverAudioURL));
        		break;         
        	case 51:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsWhoRollOverAudioURL));
        		break;         
        	case 52:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsWillRollOverAudioURL));
        		break;         
        	case 53:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsWithRollOverAudioURL));
        		break;         
        	// Last word. Cell 55 is blank, and the intro sound is never resumed from this switch,
        	// only from onCreateView.
        	case 54:
        		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsYesRollOverAudioURL));
        		break;         

        }
    }
}
