/*
 * Shows a grid of pre-k sight-word tiles, eight per row. A tap opens that word's page in a web
 * fragment, and a long press replays the word's audio. onCreate registers every word's rollover
 * sound, plus one intro clip, with MediaController under this fragment's tag, and it has to run
 * before anything plays them. onCreateView then plays the intro, sizes each tile from the screen
 * height and the header, and wires the two grid listeners. The tile order in the
 * arryBasicsSightWordsPre resource must match the case numbers in both navigate and longClick,
 * because a grid position is the only key that links a tile to its page and its sound.
 */
package com.torvono.earlylearningacademy.basics;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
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
 * Extends GenericFragment, which supplies the analytics hook and the mEventList that
 * configureAnalytics fills. Every method here needs the host activity to be a
 * GenericShellActivity, because navigate casts getActivity() to that type.
 */
public class BasicsSightWordsPreFragment extends GenericFragment{

    private TextView tvHeader;
    /**
     * Side length in pixels handed to the adapter for each tile. It is derived in onCreateView
     * from the content height, the header height and the row count, minus two dimension values.
     */
    private int mResizeValue;
    /**
     * Bottom margin in pixels read from R.dimen.basics_grid_view_margin_bottom; it is subtracted
     * from every tile, not once for the grid.
     */
    private int mMarginBottom;
    /**
     * Fixed column count; it sets both the GridView columns and the divisor that turns the number
     * of tiles into a row count.
     */
    private final int NUM_COLS = 8;
    /**
     * Number of full rows, len / NUM_COLS with integer division. A partial last row is dropped
     * from the sizing, so 41 tiles still count as 5 rows.
     */
    private int mRows;
    /**
     * Height of the header text measured before layout; it is removed from the content height
     * before that height is split into rows.
     */
    private int mHeaderHeight;
    /**
     * Extra pixel amount read from R.dimen.basics_pre_k_offset and taken off each tile after the
     * margin.
     */
    private int mOffset;

    /**
     * Empty public no-argument constructor, which the framework needs to re-create the fragment
     * from saved state.
     */
    public BasicsSightWordsPreFragment() {
        // nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass call has to come first, since Fragment lifecycle callbacks must reach the
        // base class.
        super.onCreate( savedInstanceState );
        // Each call registers one word's rollover clip under this fragment's tag, with the string
        // resource as the key. longClick and onCreateView later resume clips by passing the same
        // getString value, so a URL resource renamed here must be renamed there as well. The
        // registrations run in the same order as the grid positions 0 to 39.
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsARollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsAndRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsAwayRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsBigRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsBlueRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsCanRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsComeRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsDownRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsFindRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsForRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsFunnyRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsGoRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsHelpRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsHereRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsIRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsInRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsIsRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsItRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsJumpRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsLittleRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsLookRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsMakeRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsMeRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsMyRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsNotRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsOneRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsPlayRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsRedRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsRunRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsSaidRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsSeeRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsTheRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsThreeRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsToRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsTwoRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsUpRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsWeRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsWhereRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsYellowRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsYouRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        // This intro clip belongs to no tile; it is the one onCreateView resumes each time the
        // view is built.
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsSightWordsSubIntroRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        // Keeps this instance, and with it the sizing fields, across configuration changes such as
        // rotation. onCreate, and so this batch of sound registrations, then does not run again
        // when the activity is re-created.
        setRetainInstance(true);
    }

    /**
     * Builds the analytics events for this screen and queues them in the inherited mEventList. The
     * superclass decides when they are sent.
     */
    @Override
    protected void configureAnalytics() {
        // Passes the section name "basics" up to the shared analytics setup before the
        // screen-specific event is added.
        super.configureAnalytics("basics");
        // The page name is a "::"-separated path of section labels; reports group this screen by
        // that exact text, so it should stay stable.
        Event event = new Event( "native member::native classroom::native basics::native pre-k sight words");
        // The learning mode is stored on the base event before it is copied, so both copies carry
        // FREE_PLAY.
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        // One Event is copied once per analytics type, ADOBE and then LEGACY, so each backend gets
        // its own instance built from the same page name and mode.
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    /**
     * Builds the grid each time the view is created. The intro plays, the tile size is worked out
     * from the screen, and the tap and long-press listeners are attached. It returns the inflated
     * root without attaching it to container, since the fragment manager does that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false keeps the inflated layout detached; the container is used only for layout
        // parameters.
        View view = inflater.inflate(R.layout.basic_generic_grid_fragment,container,false);
        // Plays the intro clip as soon as the view is built. This works only because onCreate
        // registered the same tag and URL string earlier.
        MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsSubIntroRollOverAudioURL));
        // getDimension returns a float already scaled to pixels; the cast truncates it, so 10.7
        // becomes 10.
        mMarginBottom = (int) getResources().getDimension(R.dimen.basics_grid_view_margin_bottom);
        mOffset = (int) getResources().getDimension(R.dimen.basics_pre_k_offset);
        // This local variable shadows the tvHeader field, so the header reference lives only
        // inside this method.
        TextView tvHeader = (TextView) view.findViewById(R.id.tv_header);
        // Fills in the header text before it is measured below, because the measured height
        // depends on the text.
        tvHeader.setText(getActivity().getResources().getString(R.string.basics_header_click_word));
        GridView gv = (GridView) view.findViewById(R.id.gv);
        // Must match NUM_COLS in the row calculation, or the computed tile size no longer fits the
        // rows actually shown.
        gv.setNumColumns(NUM_COLS);
        // Reads the drawable ids for the tiles in grid order; index i here is the position later
        // passed to navigate and longClick.
        TypedArray mTypedArry =  getResources().obtainTypedArray(R.array.arryBasicsSightWordsPre);
        int len = mTypedArry.length();
        int[] mArry = new int[len];
        for (int i = 0; i < len; i++){
            // getResourceId returns the default 0 for any entry that is not a resource reference,
            // so such a tile gets id 0 rather than throwing.
            mArry[i] = mTypedArry.getResourceId(i, 0);
        }
        // The TypedArray goes back to the pool once the ids are copied into mArry. It must not be
        // read after this call, so every access comes before it.
        mTypedArry.recycle();
        // Integer division: 40 tiles give 5 rows and 41 tiles also give 5. Fewer than eight tiles
        // give 0, and the division below then throws ArithmeticException.
        mRows = len / NUM_COLS;
        // A measure spec of 0 is UNSPECIFIED with size 0, so the header reports its natural height
        // before it has been laid out. Without this call getMeasuredHeight would still be 0 at
        // this point.
        tvHeader.measure(0,0);
        mHeaderHeight = tvHeader.getMeasuredHeight();
        // Splits the space under the header evenly between the rows. For example, with a content
        // height of 960, a header of 60 and 5 rows, each row gets (960 - 60) / 5 = 180 pixels.
        // Integer division drops any remainder.
        mResizeValue = (DisplayHelper.getInstance().getContentHeight() - mHeaderHeight) / mRows;
        // The margin and offset, already in pixels from getDimension, are subtracted from each cell
        // rather than once for the whole grid. Continuing the example, if these are 10 and 20, the
        // cell size is 180 - 10 - 20 = 150.
        mResizeValue -= mMarginBottom;
        mResizeValue -= mOffset;
        // The adapter receives the id array and the final per-tile size; both are fixed when the
        // view is built and are not recomputed on later layout changes.
        BasicsGenericAdapter mAdapter = new BasicsGenericAdapter(getActivity(),mArry,mResizeValue,false);
        gv.setAdapter(mAdapter);
        // A tap hands the grid position to navigate, which maps it to a word page.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the adapter index, the same as the index into mArry and the array
                // resource.
                navigate(position);
                }
            });
        

        // A long press hands the position to longClick to replay that word's sound.
        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                longClick(position);
                // Returning true marks the long press as consumed, so lifting the finger
                // afterwards does not also fire onItemClick and leave the screen.
                return true;
            }
        });
        // Returns the root without keeping it in a field; the grid is reached only through the
        // listeners created above.
        return view;
    }


    /**
     * Turns a grid position into that word's web page. It builds a WebFragment from the URL string
     * resource and asks the shell activity to swap it in with a back-stack entry, so Back returns
     * to this grid.
     */
    private void navigate(int pos){

        // Cases 0 to 39 follow the same alphabetical order as the rollover sounds in onCreate and
        // the cases in longClick. A tile inserted in the array moves every later position, so all
        // three lists have to shift together.
        switch (pos){
            // Every case has the same shape: cast the host to GenericShellActivity, read the
            // word's URL resource, build the fragment and push it. Only the string resource
            // differs between cases.
            case 0:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsA)).build());
                break;
            case 1:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsAnd)).build());
                break;
            case 2:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsAway)).build());
                break;
            case 3:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsBig)).build());
                break;
            case 4:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsBlue)).build());
                break;
            case 5:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsCan)).build());
                break;
            case 6:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsCome)).build());
                break;
            case 7:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsDown)).build());
                break;
            case 8:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsFind)).build());
                break;
            case 9:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsFor)).build());
                break;
            case 10:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsFunny)).build());
                break;
            case 11:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsGo)).build());
                break;
            case 12:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsHelp)).build());
                break;
            case 13:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsHere)).build());
                break;
            case 14:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsI)).build());
                break;
            case 15:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsIn)).build());
                break;
            case 16:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsIs)).build());
                break;
            case 17:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsIt)).build());
                break;
            case 18:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsJump)).build());
                break;
            case 19:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsLittle)).build());
                break;
            case 20:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsLook)).build());
                break;
            case 21:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsMake)).build());
                break;
            case 22:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsMe)).build());
                break;
            case 23:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsMy)).build());
                break;
            case 24:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsNot)).build());
                break;
            case 25:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsOne)).build());
                break;
            case 26:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsPlay)).build());
                break;
            case 27:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsRed)).build());
                break;
            case 28:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsRun)).build());
                break;
            case 29:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsSaid)).build());
                break;
            case 30:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsSee)).build());
                break;
            case 31:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsThe)).build());
                break;
            case 32:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsThree)).build());
                break;
            case 33:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsTo)).build());
                break;
            case 34:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsTwo)).build());
                break;
            case 35:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsUp)).build());
                break;
            case 36:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsWe)).build());
                break;
            case 37:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsWhere)).build());
                break;
            case 38:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsYellow)).build());
                break;
            case 39:
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(getString(R.string.basicsSightWordsYou)).build());
                break;
            // Positions from 40 upward do nothing, so extra tiles in the array render but are not
            // clickable destinations.
            default:
                break;
        }
    }

    /**
     * Replays the rollover clip for the word at this grid position. It uses the tag and URL string
     * registered in onCreate, in the same position order as navigate.
     */
    private void longClick(int pos){
        // The case numbers here must line up with navigate and with the array order; a mismatch
        // would play one word's audio on another word's tile.
        switch (pos){
            case 0:
                // getString must give back exactly the text passed to addSound, since that string
                // identifies which registered clip to resume.
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsARollOverAudioURL));
                break;
            case 1:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsAndRollOverAudioURL));
                break;
            case 2:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsAwayRollOverAudioURL));
                break;
            case 3:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsBigRollOverAudioURL));
                break;
            case 4:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsBlueRollOverAudioURL));
                break;
            case 5:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsCanRollOverAudioURL));
                break;
            case 6:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsComeRollOverAudioURL));
                break;
            case 7:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsDownRollOverAudioURL));
                break;
            case 8:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsFindRollOverAudioURL));
                break;
            case 9:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsForRollOverAudioURL));
                break;
            case 10:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsFunnyRollOverAudioURL));
                break;
            case 11:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsGoRollOverAudioURL));
                break;
            case 12:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsHelpRollOverAudioURL));
                break;
            case 13:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsHereRollOverAudioURL));
                break;
            case 14:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsIRollOverAudioURL));
                break;
            case 15:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsInRollOverAudioURL));
                break;
            case 16:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsIsRollOverAudioURL));
                break;
            case 17:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsItRollOverAudioURL));
                break;
            case 18:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsJumpRollOverAudioURL));
                break;
            case 19:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsLittleRollOverAudioURL));
                break;
            case 20:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsLookRollOverAudioURL));
                break;
            case 21:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsMakeRollOverAudioURL));
                break;
            case 22:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsMeRollOverAudioURL));
                break;
            case 23:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsMyRollOverAudioURL));
                break;
            case 24:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsNotRollOverAudioURL));
                break;
            case 25:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsOneRollOverAudioURL));
                break;
            case 26:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsPlayRollOverAudioURL));
                break;
            case 27:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsRedRollOverAudioURL));
                break;
            case 28:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsRunRollOverAudioURL));
                break;
            case 29:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsSaidRollOverAudioURL));
                break;
            case 30:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsSeeRollOverAudioURL));
                break;
            case 31:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsTheRollOverAudioURL));
                break;
            case 32:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsThreeRollOverAudioURL));
                break;
            case 33:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsToRollOverAudioURL));
                break;
            case 34:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsTwoRollOverAudioURL));
                break;
            case 35:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsUpRollOverAudioURL));
                break;
            case 36:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsWeRollOverAudioURL));
                break;
            case 37:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsWhereRollOverAudioURL));
                break;
            case 38:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsYellowRollOverAudioURL));
                break;
            case 39:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsYouRollOverAudioURL));
                break;
            // Positions beyond 39 play nothing, mirroring the default branch in navigate.
            default:
                break;
        }

    }
}
