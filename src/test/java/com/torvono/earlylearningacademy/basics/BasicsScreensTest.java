/*
 * Robolectric tests that walk the basics section's screens on a landscape display: each test opens
 * a screen through the BasicsLandingTest helpers and waits out the intro clip. It then
 * long-presses a grid cell or tile and checks that its clip plays, then taps one and checks which
 * web page the activity opens. The setup and teardown pair start a stub server and a child
 * session, then log out and stop the server. The helpers cell, tap, longPress, items and opened
 * work on whatever fragment the activity shows now, so each call follows the navigation the
 * previous step caused.
 */
package com.torvono.earlylearningacademy.basics;

import static com.torvono.earlylearningacademy.basics.BasicsLandingTest.aofl;
import static com.torvono.earlylearningacademy.basics.BasicsLandingTest.link;
import static com.torvono.earlylearningacademy.basics.BasicsLandingTest.open;
import static com.torvono.earlylearningacademy.basics.BasicsLandingTest.page;
import static com.torvono.earlylearningacademy.basics.BasicsLandingTest.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.web.WebFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class BasicsScreensTest {

    private StubServer server;

    /**
     * Runs before every test, so each test starts from a freshly started stub server with a child
     * session already open.
     */
    @Before
    public void childLoggedIn() throws Exception {
        server = AppRun.startServer();
        BasicsLandingTest.childSession();
    }

    @After
    public void stop() {
        // The logout comes before the server is stopped, while the stub server can still answer
        // it.
        SessionController.getInstance().logout(null); // the next test starts as a new process
        server.stop();
    }

    @Test
    public void gridCellsOpenTheirPagesAndLongPressSaysTheirWord() throws Exception {
        BasicsActivity alphabet = open(aofl("BasicsAlphabetFragment"), BasicsAlphabetFragment.class);
        // Kept so the tap on the blank cell below can be checked to leave this very fragment in
        // place.
        Fragment letters = alphabet.getCurrentFragment();
        // row two starts with a blank cell, so G is the eighth cell
        longPress(letters, R.string.alphabetsIntroRollOverAudioURL, cell(alphabet, 7), R.string.alphabetsGRollOverAudioURL);
        // Cell 6 is the blank that opens row two; tapping it must not navigate, which assertSame
        // proves by identity.
        tap(cell(alphabet, 6));
        assertSame(letters, alphabet.getCurrentFragment());
        tap(cell(alphabet, 7));
        assertEquals(server.url() + "/html5/efl/basics/alphabet_g", opened(alphabet));

        BasicsActivity sounds = open(aofl("BasicsEnglishSoundsFragment"), BasicsEnglishSoundsFragment.class);
        // An intro of 0 makes longPress skip the wait for an intro clip; cell 20 is the last of
        // the screen's 21 picture cells.
        longPress(sounds.getCurrentFragment(), 0, cell(sounds, 20), R.string.basicsEnglishSoundsBananaRollOverAudioURL);
        tap(cell(sounds, 20));
        assertEquals(server.url() + "/html5/efl/basics/english_sounds_banana", opened(sounds));

        BasicsActivity sight = open(aofl("BasicsSightWordsFragment"), BasicsSightWordsFragment.class);
        // iv_kinder is not inside a GridView, so longPress falls back to performLongClick on it.
        longPress(sight.getCurrentFragment(), R.string.basicsSightWordsIntroRollOverAudioURL,
                sight.findViewById(R.id.iv_kinder),
                R.string.basicsSightWordsKinderRollOverAudioURL);
        sight.findViewById(R.id.iv_pre).performClick();
        // The switch to the pre-K fragment happens asynchronously, so the test polls for it rather
        // than checking at once.
        assertTrue(AppRun.await(() -> sight.getCurrentFragment() instanceof BasicsSightWordsPreFragment));
        longPress(sight.getCurrentFragment(), R.string.basicsSightWordsSubIntroRollOverAudioURL, cell(sight, 39), R.string.basicsSightWordsYouRollOverAudioURL);
        tap(cell(sight, 39));
        assertEquals(server.url() + "/html5/efl/basics/sight_words_you", opened(sight));

        // The first back leaves the web page and the second leaves the pre-K list, which lands on
        // the sight words chooser that the await then checks.
        sight.onBackPressed();
        sight.onBackPressed();
        assertTrue(AppRun.await(() -> sight.getCurrentFragment() instanceof BasicsSightWordsFragment));
        sight.findViewById(R.id.iv_kinder).performClick();
        assertTrue(AppRun.await(() -> sight.getCurrentFragment() instanceof BasicsSightWordsKinderFragment));
        // In the kinder list, cell 1 leads to the page that holds all sight words rather than a
        // single word.
        tap(cell(sight, 1));
        assertEquals(server.url() + "/html5/efl/basics/sight_words_all", opened(sight));
    }

    @Test
    public void tileScreensOpenTheirPagesAndLongPressSaysTheirName() throws Exception {
        BasicsActivity families = open(aofl("BasicsFamiliesFragment"), BasicsFamiliesFragment.class);
        longPress(families.getCurrentFragment(), R.string.basicsFamiliesIntroRollOverAudioURL,
                families.findViewById(R.id.iv1),
                R.string.basicsFamiliesHamRollOverAudioURL);
        families.findViewById(R.id.iv11).performClick();
        assertEquals(server.url() + "/html5/efl/basics/families_run", opened(families));

        BasicsActivity shapes = open(aofl("BasicsShapesFragment"), BasicsShapesFragment.class);
        longPress(shapes.getCurrentFragment(), R.string.basicsShapeIntroRollOverAudioURL,
                shapes.findViewById(R.id.iv8), R.string.basicsShapeStarRollOverAudioURL);
        shapes.findViewById(R.id.iv).performClick();
        assertEquals(server.url() + "/html5/efl/basics/shape_puzzle", opened(shapes));
    }

    @Test
    public void numberAndBookMapsOpenTheirPagesAndLongPressSaysTheirName() throws Exception {
        BasicsActivity numbers = open(aofl("BasicsNumberFragment"), BasicsNumberFragment.class);
        longPress(numbers.getCurrentFragment(), R.string.numbersIntroRollOverAudioURL,
                numbers.findViewById(R.id.iv3),
                R.string.numbersElevenToTwentyRollOverAudioURL);
        // The four arrays run in parallel: for i = 1, tapping iv2 must lead to a
        // NumbersTenFragment map whose item 5 opens the six-to-ten page.
        int[] tiles = {R.id.iv1, R.id.iv2, R.id.iv3};
        Class<?>[] maps = {NumbersFiveFragment.class, NumbersTenFragment.class, NumbersTwentyFragment.class};
        String[] pages = {"/html5/efl/basics/number_3", "/html5/efl/basics/numbers_6_to_10",
                "/html5/efl/basics/number_20"};
        int[] items = {2, 5, 9};
        for (int i = 0; i < tiles.length; i++) {
            numbers.findViewById(tiles[i]).performClick();
            // The tapped tile leads to another screen, which open builds from link(numbers) and
            // expects to show maps[i].
            BasicsActivity map = open(link(numbers), maps[i]);
            // The item index counts only the map's clickable children, in the order items collects
            // them.
            items(map).get(items[i]).performClick();
            assertEquals(server.url() + pages[i], opened(map));
        }

        BasicsActivity books = open(aofl("BasicsBookFragment"), BasicsBookFragment.class);
        // The books screen's intro has to finish before the long press, or the long-press clip
        // could not be told apart from it.
        ABCSoundPlayer intro = playing(books.getCurrentFragment(), books.getString(R.string.basicsBooksIntroRollOverAudioURL));
        assertTrue(AppRun.await(() -> !intro.isPlaying()));
        items(books).get(0).performLongClick();
        // This clip is named by its path rather than by a string resource.
        playing(books.getCurrentFragment(), "/audio/basics/books/fables.mp3");
        items(books).get(2).performClick();
        assertEquals(server.url() + "/html5/efl/basics/book_fiction", opened(books));
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void gridsShareTheirHeightOutAmongTheirRowsOnADenseScreen() throws Exception {
        BasicsActivity alphabet = open(aofl("BasicsAlphabetFragment"), BasicsAlphabetFragment.class);
        int margin = (int) alphabet.getResources().getDimension(R.dimen.basics_grid_view_margin_bottom);
        // For example, with 500 px of content under a 50 px header, five rows give 90 px each,
        // from which the bottom margin and DisplayHelper.toPx(20) are taken.
        assertEquals(rowHeight(alphabet, 5) - margin - DisplayHelper.toPx(20), cell(alphabet, 0).getLayoutParams().height);

        BasicsActivity sounds = open(aofl("BasicsEnglishSoundsFragment"), BasicsEnglishSoundsFragment.class);
        GridView pictures = (GridView) sounds.getCurrentFragment().getView().findViewById(R.id.gv);
        // 21 cells in three full rows means seven columns per row.
        assertEquals(21, pictures.getAdapter().getCount()); // one cell a picture, three full rows
        assertEquals(rowHeight(sounds, 3) - margin - DisplayHelper.toPx(20), cell(sounds, 0).getLayoutParams().height);

        BasicsActivity sight = open(aofl("BasicsSightWordsFragment"), BasicsSightWordsFragment.class);
        sight.findViewById(R.id.iv_pre).performClick();
        assertTrue(AppRun.await(() -> sight.getCurrentFragment() instanceof BasicsSightWordsPreFragment));
        // The pre-K grid subtracts its own offset dimension instead of the 20 used by the other
        // grids.
        int offset = (int) sight.getResources().getDimension(R.dimen.basics_pre_k_offset);
        assertEquals(rowHeight(sight, 5) - margin - offset, cell(sight, 0).getLayoutParams().height);
    }

    /** The content's height under the grid's header, shared out among this many rows. */
    private static int rowHeight(BasicsActivity activity, int rows) {
        TextView header = (TextView) activity.getCurrentFragment().getView().findViewById(R.id.tv_header);
        // Zero measure specs are UNSPECIFIED, so the header reports its natural height whatever
        // the last layout pass gave it.
        header.measure(0, 0);
        // Integer division drops the remainder, as a view's height in whole pixels would; 603 px
        // over 5 rows gives 120.
        return (DisplayHelper.getInstance().getContentHeight() - header.getMeasuredHeight()) / rows;
    }

    /** The screen's intro plays when it shows; once it is over, a long press on the view plays the named clip. */
    private static void longPress(Fragment screen, int intro, View view, int sound) throws InterruptedException {
        // Screens with no checked intro pass 0 here and go straight to the long press.
        if (intro != 0) {
            ABCSoundPlayer introClip = playing(screen, screen.getString(intro));
            assertTrue(AppRun.await(() -> !introClip.isPlaying()));
        }
        // A grid cell's long press is handled by the grid's item listener, so that listener is
        // called directly, with the position standing in as the row id too.
        if (view.getParent() instanceof GridView) {
            GridView grid = (GridView) view.getParent();
            int position = grid.getPositionForView(view);
            grid.getOnItemLongClickListener().onItemLongClick(grid, view, position, position);
        } else {
            view.performLongClick();
        }
        // The clip is looked up by the screen and its string in the same way as the intro was.
        playing(screen, screen.getString(sound));
    }

    private static View cell(BasicsActivity activity, int position) throws InterruptedException {
        GridView grid = (GridView) activity.getCurrentFragment().getView().findViewById(R.id.gv);
        // The grid lays its children out asynchronously; waiting until it has more children than
        // position keeps getChildAt from returning null.
        assertTrue(AppRun.await(() -> grid.getChildCount() > position));
        // Children exist only for laid-out rows, so the index is taken relative to the first
        // visible position: with position 7 and the grid scrolled to 3, child 4 is returned.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static void tap(View cell) {
        GridView grid = (GridView) cell.getParent();
        int position = grid.getPositionForView(cell);
        // performItemClick calls the grid's item click listener as a real tap would, with the
        // position also passed as the id.
        grid.performItemClick(cell, position, position);
    }

    /** The map's buttons, in the order of its data. */
    private static List<View> items(BasicsActivity activity) {
        ViewGroup map = (ViewGroup) activity.getCurrentFragment().getView();
        List<View> items = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            // Only children with click listeners count as buttons, so decorations in the map do
            // not shift the indices the tests use.
            if (map.getChildAt(i).hasOnClickListeners()) {
                items.add(map.getChildAt(i));
            }
        }
        return items;
    }

    private static String opened(BasicsActivity activity) throws InterruptedException {
        // The web page replaces the screen asynchronously, so page is read only once a WebFragment
        // is showing.
        assertTrue(AppRun.await(() -> activity.getCurrentFragment() instanceof WebFragment));
        return page(activity);
    }
}
