/*
 * Builds the student home screen from a bundled JSON asset, picking one layout variant by a
 * rotation tag from the session. On the first showing of that variant it plays a spaceport
 * animation with audio and then an animated pointer. It also adds a paged "things to do" carousel
 * built from the homepage endpoint's response. onCreate chooses and parses the variant through
 * setData; populateMap then adds the animation and carousel before the base class lays out the
 * map. onPause detaches audio, removes the animation view and cancels pending handlers and
 * animators. The DTO and the carousel adapter are fields shared by the API listener and the
 * view-building methods.
 */
package com.torvono.earlylearningacademy.studentHome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIRequest;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.torvono.earlylearningacademy.generic.GenericMapFragment;
import com.torvono.earlylearningacademy.gui.ABCImageView;
import com.torvono.earlylearningacademy.gui.NetworkImageViewViewPagerAdapter;
import com.torvono.earlylearningacademy.gui.viewPagerIndicator.CirclePageIndicator;
import com.torvono.earlylearningacademy.login.RotationInfoDTO;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;
import com.android.volley.TimeoutError;
import com.crashlytics.android.Crashlytics;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sollabex.spaceport.SpaceportView;

public class StudentHomeFragment extends GenericMapFragment {
    private static final String TAG = StudentHomeFragment.class.getName();

    /**
     * True only when the preference for the chosen rotation index was not yet set; it decides both
     * the background audio and whether addSpaceportAnimation runs.
     */
    private boolean isFirstLoad;
    /**
     * Created in addSpaceportAnimation to delay the animation start; onPause clears its pending
     * callbacks.
     */
    private Handler characterPreviewHandler;
    /**
     * Found by the "CHARACTER" tag in populateMap and may stay null; it is hidden while the
     * spaceport animation plays and made visible again in onPause.
     */
    private ImageView mCharacterImage;
    private SpaceportView spaceportView;
    /**
     * Kept in a field so onPause can detach the same sound that addSpaceportAnimation registered.
     */
    private String spaceportAudioUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String dataFile = "json/student_home.json";
        JSONObject jsonFromAsset = Utils.getJSONFromAsset(dataFile);
        try {
            JSONArray array = (JSONArray)jsonFromAsset.get("studentHome");
            // The rotation index falls back to 0 when the tag value is not a number or is past the
            // end of the array. For example, with three variants, "2" selects index 2, while "5"
            // or "abc" selects index 0.
            int studentHomepageRotation = 0;
            RotationInfoDTO rotation = SessionController.getInstance().getRotationInfo("cnHomepageEFLDoors");
            if(rotation != null){
                try{
                    studentHomepageRotation = Integer.parseInt(rotation.tagValue);
                } catch (NumberFormatException ignored){}
                if(studentHomepageRotation >= array.length()){
                    studentHomepageRotation=0;
                }
            }
            SharedPref prefs = new SharedPref(CalleRelApplication.getInstance().getApplicationContext());
            // The preference key includes the rotation index, so each variant tracks its own first
            // showing. The flag is stored right away, so a variant whose intro is interrupted by
            // onPause does not replay it.
            isFirstLoad = !prefs.getBooleanPref("homepage_animation_shown_"+studentHomepageRotation, false);
            // The base class's background-audio flag follows the same first-load decision.
            withBackgroundAudio = isFirstLoad;
            if (isFirstLoad) {
                prefs.setPref("homepage_animation_shown_"+studentHomepageRotation, true);
            }

            // This call must come after the index is chosen because it parses only the selected
            // element. A missing "studentHome" key or a bad index throws JSONException, which is
            // caught below, and setData is then skipped.
            setData(array.get(studentHomepageRotation).toString(), StudentHomeDTO.class);
        } catch (JSONException ignored) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sounds are detached by fragment tag and URL, covering both the background audio and the
        // spaceport audio.
        MediaController.getInstance().detachSound(getTag(), studentHomeDTO.backgroundAudio);
        MediaController.getInstance().detachSound(getTag(), spaceportAudioUrl);

        // Restores the character that the animation start hid.
        if(mCharacterImage != null){
            mCharacterImage.setVisibility(View.VISIBLE);
        }

        // Releases the shared instance obtained with SpaceportView.getInstance before the view is
        // taken out of the container and the field cleared.
        SpaceportView.destroyInstance();

        if(spaceportView != null){
            mContainerView.removeView(spaceportView);
            spaceportView = null;
        }

        // Removing every pending callback stops a delayed audio start or pointer animation from
        // running after the fragment has paused.
        if(characterPreviewHandler != null){
            characterPreviewHandler.removeCallbacksAndMessages(null);
        }

        if(mAnimationHandler != null){
            mAnimationHandler.removeCallbacksAndMessages(null);
        }

        // Cancelling a running set also fires its onAnimationEnd listener, which removes the
        // pointer view from the container.
        if(mAnimatorSet != null && mAnimatorSet.isRunning()){
            mAnimatorSet.cancel();
        }
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("student home");
        // Configure Analytics section
        mAnalyticsPrefix = "native student homepage";
        // Create Analytics events
        Event event = new Event("native member::native student home::native student home::native student home");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));

        event.setDescriptor("UI.student_homepage.load");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.SWRVE));
    }

    @Override
    protected void setData(String json, Class pDTOClass){
        super.setData(json, pDTOClass);
        // Keeps a typed reference to the DTO that the base class just parsed into mMapDTO.
        studentHomeDTO = (StudentHomeDTO) mMapDTO;

        // Each item's uri is rewritten in place through Utils.formatAoflUrl; the loop is skipped
        // when the section or its items are null.
        if (studentHomeDTO.thingsToDo != null && studentHomeDTO.thingsToDo.items != null) {
            for (int i = 0; i < studentHomeDTO.thingsToDo.items.length; i++) {
                studentHomeDTO.thingsToDo.items[i].uri = Utils.formatAoflUrl(studentHomeDTO.thingsToDo.items[i].uri);
            }
        }
    }

    @Override
    protected void populateMap() {
        // The intro animation is added only on a variant's first showing.
        if (isFirstLoad) {
            addSpaceportAnimation();
        }

        // An adapter kept from an earlier successful fetch is reused without a new request.
        // Otherwise the request is sent, and the listener builds the carousel when the response
        // arrives.
        if (thingsToDoAdapter != null) {
            setThingsToDoView();
        } else {
            getFeaturedActivitiesAndWhatsNew();
        }

        super.populateMap();

        // The lookup runs after super.populateMap(), so a view that the base class adds with this
        // tag can be found. If none exists the field stays null and the null checks skip it.
        mCharacterImage = (ImageView) mContainerView.findViewWithTag("CHARACTER");
    }

    private void addSpaceportAnimation() {
        String sgf = studentHomeDTO.sgf;
        // An empty sgf value means no animation: no view is added and characterPreviewHandler
        // stays null.
        if(!Utils.isEmpty(sgf)) {
            spaceportAudioUrl = studentHomeDTO.contentAudioUrl;
            spaceportView = SpaceportView.getInstance(getActivity());
            characterPreviewHandler = new Handler();
            // When the animation is prepared, a 50 ms delayed task moves to the UI thread, starts
            // the animation audio, hides the character and schedules the pointer. The activity
            // check covers a fragment that detached during the delay.
            MediaController.getInstance().addAnimation(getTag(), sgf, spaceportAudioUrl, new ABCSoundPlayer.OnABCPreparedListener() {

                @Override
                public void onPrepared(ABCSoundPlayer mp) {

                    characterPreviewHandler.postDelayed(new Runnable() {
                        public void run() {
                            final Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MediaController.getInstance().resume(getTag(), spaceportAudioUrl);
                                        if (mCharacterImage != null) {
                                            mCharacterImage.setVisibility(View.INVISIBLE);
                                        }
                                        schedulePointerAnimation();
                                    }
                                });
                            }
                        }
                    }, 50);
                }
            });

            // The view is added only when it has no parent, because adding a view that already has
            // a parent throws IllegalStateException.
            if (spaceportView.getParent() == null) {
                final ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                spaceportView.setLayoutParams(mParams);
                mContainerView.addView(spaceportView);
            }
        }
    }

    /**
     * Kept as fields so onPause can cancel the running pointer animation and its delayed start.
     */
    private AnimatorSet mAnimatorSet;
    private Handler mAnimationHandler;

    private void schedulePointerAnimation(){
        // The pointer appears studentHomeDTO.actionDelay milliseconds after the animation audio
        // starts.
        mAnimationHandler = new Handler();
        mAnimationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addPointerAnimation();
            }
        }, studentHomeDTO.actionDelay);
    }

    private void addPointerAnimation(){
        // The pointer is created at runtime with the "homepage_finger" drawable and a 138 by 148
        // size set through adjustView.
        final ABCImageView pointer = new ABCImageView(getActivity());

        int imageResId = Utils.getDrawableResourceId("homepage_finger");
        setViewStates(pointer, imageResId, 0);
        adjustView(pointer, 0, 0, 138, 148);

        pointer.setVisibility(View.INVISIBLE);
        mContainerView.addView(pointer);

        // Positions are design values scaled by DisplayHelper, so x runs from 95 to 123 and y from
        // 165 to 110.
        final ValueAnimator moveAnimX = ObjectAnimator.ofFloat(pointer, View.X, DisplayHelper.getInstance().getScaledSize(95), DisplayHelper.getInstance().getScaledSize(123)).setDuration(1200);
        final ValueAnimator moveAnimY = ObjectAnimator.ofFloat(pointer, View.Y, DisplayHelper.getInstance().getScaledSize(165), DisplayHelper.getInstance().getScaledSize(110)).setDuration(1200);
        final ValueAnimator scaleInAnimX = ObjectAnimator.ofFloat(pointer, View.SCALE_X, 1f, .85f).setDuration(500);
        final ValueAnimator scaleInAnimY = ObjectAnimator.ofFloat(pointer, View.SCALE_Y, 1f, .85f).setDuration(500);
        final ValueAnimator scaleOutAnimX = ObjectAnimator.ofFloat(pointer, View.SCALE_X, .85f, 1f).setDuration(500);
        final ValueAnimator scaleOutAnimY = ObjectAnimator.ofFloat(pointer, View.SCALE_Y, .85f, 1f).setDuration(500);
        final ValueAnimator fadeOutAnim = ObjectAnimator.ofFloat(pointer, View.ALPHA, 1f, 0f).setDuration(500);

        // Timeline: the move runs from 0 to 1200 ms, the shrink to 0.85 from 1200 to 1700 ms, the
        // grow back from 1700 to 2200 ms and the fade from 2200 to 2700 ms.
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removes the pointer whether the set ended normally or was cancelled in onPause,
                // so pointers do not pile up in the container.
                if(mContainerView != null && pointer != null){
                    mContainerView.removeView(pointer);
                }
            }
        });
        mAnimatorSet.play(moveAnimX).with(moveAnimY);
        mAnimatorSet.play(scaleInAnimX).with(scaleInAnimY).after(moveAnimX);
        mAnimatorSet.play(scaleOutAnimX).with(scaleOutAnimY).after(scaleInAnimX);
        mAnimatorSet.play(fadeOutAnim).after(scaleOutAnimX);
        mAnimatorSet.start();
        // The pointer stays invisible from addView until the set has been started.
        pointer.setVisibility(View.VISIBLE);
    }

    private void getFeaturedActivitiesAndWhatsNew() {
        final Activity activity = getActivity();
        // No request is made when the activity is gone or finishing, so a retry stops once the
        // screen is closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The counter limits timeout retries. The first call sets it to 1 and a timeout retry sets
        // it to 2, after which onError stops retrying, so there are at most two attempts per
        // fetch.
        mAPIRequestCount++;
        final APIController controller = APIController.getInstance();
        // The homepage request carries no parameters.
        controller.makeRequest(new APIRequest(controller.getEndpoints().homepageUrl, new String[]{ }, apiListener));
    }

    private NetworkImageViewViewPagerAdapter thingsToDoAdapter;
    private StudentHomeDTO studentHomeDTO;
    private ViewPager thingsToDoViewPager;
    private int mAPIRequestCount;

    private final APIController.Listener apiListener = new APIController.Listener() {
        @Override
        public void onSuccess(String response) {
            mAPIRequestCount = 0;
            try {
                // The adapter is stored even when the fragment has no view yet, so a later
                // populateMap builds the carousel from it without fetching again.
                thingsToDoAdapter = HomepageHelper.generateThingsToDoAdapter(getActivity(), response);
                if (StudentHomeFragment.this.getView() != null) {
                    setThingsToDoView();
                }
            } catch (ClassCastException e) {
                // An error occurred deserializing featured activities
                Logger.e(TAG, "Featured Activity parsing error: ", e);
                // A response that cannot be parsed is attached to the crash report in
                // 1024-character chunks. For example, a 2500-character response becomes keys
                // homepageUrlResponse0 to homepageUrlResponse2.
                final List<String> responseParts = Utils.splitBySize(response, 1024);
                for (int i = 0; i < responseParts.size(); i++) {
                    Crashlytics.getInstance().core.setString("homepageUrlResponse" + i, responseParts.get(i));
                }
                Crashlytics.getInstance().core.logException(e);
            }
        }

        @Override
        public void onError(Exception error) {
            // Retry on timeouts
            if (error instanceof TimeoutError && mAPIRequestCount < 2) {
                getFeaturedActivitiesAndWhatsNew();
            }
        }

        @Override
        public void onFailure(GenericFailureDTO failure) {
            Logger.e(TAG, "An error occurred fetching FeaturedActivities: " + failure);
        }
    };

    /**
     * Builds the carousel from the fetched adapter. Long-pressing an item replays the rollover
     * voice-over.
     */
    private void setThingsToDoView() {
        if (getActivity() != null) {
            thingsToDoViewPager = new ViewPager(getActivity());
            thingsToDoViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            thingsToDoViewPager.setAdapter(thingsToDoAdapter);

            final String voUrl = getString(R.string.studentHomeFragmentThingsToDoRollOverAudioURL);
            MediaController.getInstance().addSound(getTag(), voUrl, ABCSoundPlayer.SoundType.ROLLOVER, null);
            thingsToDoAdapter.setOnItemLongClickListener(new NetworkImageViewViewPagerAdapter.ItemLongClickListener() {
                @Override
                public void onItemLongClickListener(View view, int position) {
                    MediaController.getInstance().resume(getTag(), voUrl);
                }
            });

            thingsToDoViewPager.setPadding(0, 0, 0, 0);
            int x = studentHomeDTO.thingsToDo.x;
            int y = studentHomeDTO.thingsToDo.y;

            // The width and height come from the section's corner points. For example, x 100 and
            // xEnd 500 give a width of 400.
            adjustView(thingsToDoViewPager, x, y, studentHomeDTO.thingsToDo.xEnd - x, studentHomeDTO.thingsToDo.yEnd - y);

            // The order is border, pager, indicator, then overlay. Later children draw on top, so
            // the overlay covers the pager's edges.
            addItemViewByTag("THINGS_TO_DO_BORDER");
            mContainerView.addView(thingsToDoViewPager);
            addCirclePageIndicator(thingsToDoViewPager);
            addItemViewByTag("THINGS_TO_DO_OVERLAY");
        }
    }
    /**
     * Builds a carousel from the DTO's bundled items, not from the server response. It uses a
     * local adapter and leaves the thingsToDoAdapter field unchanged.
     */
    private void setThingsToDo() {
        if (getActivity() != null) {

            final int scrollerArraySize = studentHomeDTO.thingsToDo.items.length;
            final String[] thingsToDoImageRes = new String[scrollerArraySize];
            final String[] thingsToDoUri = new String[scrollerArraySize];

            for (int i=0; i<scrollerArraySize; i++){
                // Each drawable resource id is passed as a string because the adapter takes a
                // String array.
                thingsToDoImageRes[i] = Integer.toString(Utils.getDrawableResourceId(studentHomeDTO.thingsToDo.items[i].imageResource));
                thingsToDoUri[i] = studentHomeDTO.thingsToDo.items[i].uri;
            }

            final NetworkImageViewViewPagerAdapter thingsToDoAdapter = new NetworkImageViewViewPagerAdapter(getActivity(), thingsToDoImageRes);
            thingsToDoViewPager = new ViewPager(getActivity());
            thingsToDoViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            thingsToDoViewPager.setAdapter(thingsToDoAdapter);

            thingsToDoAdapter.setOnItemClickListener(new NetworkImageViewViewPagerAdapter.ItemClickListener() {
                @Override
                public void onItemClickListener(View view, int position) {
                    final String uriString = thingsToDoUri[position];
                    // Items with an empty uri do nothing when tapped. Otherwise the tap is tracked
                    // by two events and the uri is opened through an ACTION_VIEW intent.
                    if(!Utils.isEmpty(uriString)){
                        Event event = new Event("link click", AnalyticsController.AnalyticsType.ADOBE, Event.EventType.ACTION);
                        event.addContextData("linkname", "native student homepage:things to do");
                        AnalyticsController.trackEvent(event);

                        event = new Event("UI.things_to_do.click", AnalyticsController.AnalyticsType.SWRVE, Event.EventType.ACTION);
                        event.addContextData("section_name", uriString);
                        AnalyticsController.trackEvent(event);

                        Intent intent = new Intent();
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target
                        // activity forward and clears any activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(uriString));
                        getActivity().startActivity(intent);
                    }
                }
            });
            final String voUrl = getString(R.string.studentHomeFragmentThingsToDoRollOverAudioURL);
            MediaController.getInstance().addSound(getTag(), voUrl, ABCSoundPlayer.SoundType.ROLLOVER, null);
            thingsToDoAdapter.setOnItemLongClickListener(new NetworkImageViewViewPagerAdapter.ItemLongClickListener() {
                @Override
                public void onItemLongClickListener(View view, int position) {
                    MediaController.getInstance().resume(getTag(), voUrl);
                }
            });

            thingsToDoViewPager.setPadding(0, 0, 0, 0);
            int x = studentHomeDTO.thingsToDo.x;
            int y = studentHomeDTO.thingsToDo.y;

            adjustView(thingsToDoViewPager, x, y, studentHomeDTO.thingsToDo.xEnd - x, studentHomeDTO.thingsToDo.yEnd - y);

            addItemViewByTag("THINGS_TO_DO_BORDER");
            mContainerView.addView(thingsToDoViewPager);
            addCirclePageIndicator(thingsToDoViewPager);
            addItemViewByTag("THINGS_TO_DO_OVERLAY");
        }
    }

    /**
     * Places the indicator under the border item, 5 units below its bottom edge, with the same
     * width and a height of 20. For example, a border spanning x 100 to 500 with yEnd 300 gives an
     * indicator at (100, 305) sized 400 by 20. Without a border item, no indicator is added.
     */
    private void addCirclePageIndicator(ViewPager thingsToDoViewPager) {
        final GenericMapDTO.MapItem borderItem = getItemByTag("THINGS_TO_DO_BORDER");
        if (borderItem != null) {
            // Add Circle page indicator
            final CirclePageIndicator indicator = new CirclePageIndicator(getActivity());
            indicator.setViewPager(thingsToDoViewPager);

            indicator.setScaledRadius(7);
            // These colors are ARGB values with a full alpha byte, so both are opaque.
            indicator.setPageColor(0xffd2c47e);
            indicator.setFillColor(0xffee2863);
            indicator.setSnap(true);

            adjustView(indicator, borderItem.x, borderItem.yEnd + 5, borderItem.xEnd - borderItem.x, 20);
            mContainerView.addView(indicator);
        }
    }
}
