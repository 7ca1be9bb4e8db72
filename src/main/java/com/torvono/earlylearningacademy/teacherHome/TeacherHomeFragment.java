/*
 * Builds a teacher home screen of image buttons plus a paged "what's new" strip, and routes taps
 * and long presses on those views. onCreate registers rollover sounds with MediaController under
 * this fragment's tag. Long presses later replay them using the same tag and URL string, so
 * registration has to come first. onCreateView binds the views and the click handler, then
 * onViewCreated requests homepage data for the pager and sets default images and long-click
 * handlers. Depending on the button and its resource string, a click opens a web fragment, an
 * ACTION_VIEW intent, a back-stacked fragment or a popup.
 */
package com.torvono.earlylearningacademy.teacherHome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIRequest;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageView;
import com.torvono.earlylearningacademy.gui.NetworkImageViewViewPagerAdapter;
import com.torvono.earlylearningacademy.parentHome.ParentHomeHowToVideosFragment;
import com.torvono.earlylearningacademy.studentHome.HomepageHelper;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.android.volley.toolbox.NetworkImageView;

public class TeacherHomeFragment extends GenericFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The fully qualified class name, used as the tag for every Logger call in this fragment.
     */
    private static final String TAG = TeacherHomeFragment.class.getName();

    //-----------------------------------------------
    // Views
    //-----------------------------------------------
    // View Pager
    private ViewPager whatsNewViewPager;

    //Big Buttons
    private CustomNetworkImageView progressTrackerButton;
    private CustomNetworkImageView studentSettingsButton;
    private CustomNetworkImageView classroomLessonsButton;
    private CustomNetworkImageView curriculumOverviewButton;
    private CustomNetworkImageView inviteParentsButton;

    //Small Buttons
    private CustomNetworkImageView howToVideoButton;
    private CustomNetworkImageView myAccountButton;
    private CustomNetworkImageView customerButton;
    /**
     * Frame drawn around the what's-new pager; its image is switched between a version with
     * chevrons and one without once the pager's page count is known.
     */
    private NetworkImageView whatsNewBorder;


    //-----------------------------------------------
    // Init / Setup / Triggers
    //-----------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each sound below is keyed by getTag() and its URL string. onLongClick and the pager's
        // item listener later call resume with the same pair, so a URL resource changed here must
        // be changed there too.
        super.onCreate(savedInstanceState);

        //add sounds
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeFragmentProgressTrackRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeFragmentCurriculumRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeFragmentHowToVideoRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeFragmentMyAccountRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeFragmentCustomerSupportRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        // This what's-new sound is resumed only from the pager item listener installed in
        // afterViewsData, never from onLongClick.
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeFragmentWhatsNewRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The hard cast means this fragment works only inside a GenericShellActivity; any other
        // host makes it throw ClassCastException.
        final GenericShellActivity activity = (GenericShellActivity)getActivity();
        // This runs on every resume, not only the first, so navigation listeners and the header
        // are reapplied each time the fragment returns, for example after the back stack pops a
        // fragment pushed by howToVideosButton.
        activity.getNavigation().resetListeners();
        activity.setHeader(getString(R.string.teacher_homepage));
        activity.toggleHeader();
    }

    @Override
    protected void configureAnalytics() {
        // Passes "parents" to the parent class, then queues one page event in mEventList twice, as
        // a copy for each of the ADOBE and LEGACY analytics types.
        super.configureAnalytics("parents");
        Event event = new Event("native member::native teacher::native teacher home::native teacher home");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));

    }


    /**
     * Only inflates, binds and sets click listeners. Default images and long-click listeners come
     * later in afterViewsUI, which relies on every field bound here being non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate layout
        View view = inflater.inflate(R.layout.teacher_homepage_fragment, container, false);

        //Get views
        progressTrackerButton = (CustomNetworkImageView)view.findViewById(R.id.progressTrackerButton);
        studentSettingsButton = (CustomNetworkImageView)view.findViewById(R.id.studentSettingsButton);
        classroomLessonsButton = (CustomNetworkImageView)view.findViewById(R.id.classroomLessonsButton);
        curriculumOverviewButton = (CustomNetworkImageView)view.findViewById(R.id.curriculumOverviewButton);
        inviteParentsButton = (CustomNetworkImageView)view.findViewById(R.id.inviteParentsButton);
        howToVideoButton = (CustomNetworkImageView)view.findViewById(R.id.howToVideoButton);
        myAccountButton = (CustomNetworkImageView)view.findViewById(R.id.myAccountButton);
        customerButton = (CustomNetworkImageView)view.findViewById(R.id.customerButton);
        whatsNewBorder = (NetworkImageView)view.findViewById(R.id.whatsNewBorder);
        whatsNewViewPager = (ViewPager)view.findViewById(R.id.whatsNewViewPager);

        //Add click listeners
        progressTrackerButton.setOnClickListener(this);
        studentSettingsButton.setOnClickListener(this);
        classroomLessonsButton.setOnClickListener(this);
        curriculumOverviewButton.setOnClickListener(this);
        inviteParentsButton.setOnClickListener(this);
        howToVideoButton.setOnClickListener(this);
        myAccountButton.setOnClickListener(this);
        customerButton.setOnClickListener(this);


        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The data request starts before UI defaults are applied. afterViewsUI gives the border
        // its no-chevron image, and onSuccess may later replace it depending on the page count.
        super.onViewCreated(view, savedInstanceState);
        afterViewsData();
        afterViewsUI();
    }


    /**
     * Requests the homepage endpoint with a null second argument and builds the what's-new pager
     * from the raw response string in the listener below.
     */
    private void afterViewsData(){

        // Internal Api Listener
        APIController.Listener apiListener = new APIController.Listener() {
            @Override
            public void onSuccess(final String response) {
                // HomepageHelper turns the response string into pages, with the current activity
                // as context. A new adapter replaces any earlier one on each success.
                final NetworkImageViewViewPagerAdapter whatsNewAdapter = HomepageHelper.generateWhatsNewAdapter(getActivity(), response);
                whatsNewViewPager.setAdapter(whatsNewAdapter);

                //If there is more than one activity set the border to have left and right arrows
                if(whatsNewAdapter.getCount() > 1){
                    // Reached for two or more pages, for example 3, since 3 > 1. With one page or
                    // none, the else branch keeps the border without chevrons.
                    whatsNewBorder.setDefaultImageResId(R.drawable.homepage_whats_new);
                }
                else{
                    whatsNewBorder.setDefaultImageResId(R.drawable.homepage_whats_new_no_chevrons);
                }

                //Add an item longclick listener to handle long clicks on our viewPager items
                whatsNewAdapter.setOnItemLongClickListener(new NetworkImageViewViewPagerAdapter.ItemLongClickListener() {
                    @Override
                    public void onItemLongClickListener(View currentDragView, int currentPosition) {
                        // Every item plays the same what's-new sound; currentDragView and
                        // currentPosition are not used.
                        MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentWhatsNewRollOverAudioURL));
                    }
                });
            }

            @Override
            public void onFailure(GenericFailureDTO failedResponse) {
                // Failure is only logged. The pager gets no adapter, and the border keeps the
                // no-chevron image set in afterViewsUI.
                Logger.e(TAG, "An error occured fetching WhatsNewActivities: " + failedResponse);
            }
        };

        APIController.getInstance().makeRequest(new APIRequest(
                APIController.getInstance().getEndpoints().homepageUrl,
                null ,
                apiListener));
    }

    /**
     * Set default images and long click listeners on the buttons.
     */
    private void afterViewsUI(){
        progressTrackerButton.setDefaultImageResId(R.drawable.box_progress);
        studentSettingsButton.setDefaultImageResId(R.drawable.box_kids_cs);
        classroomLessonsButton.setDefaultImageResId(R.drawable.box_classeslesson_cs);
        curriculumOverviewButton.setDefaultImageResId(R.drawable.box_curriculum);
        inviteParentsButton.setDefaultImageResId(R.drawable.box_inviteparents_cs);

        howToVideoButton.setDefaultImageResId(R.drawable.homepage_how_to_videos);
        myAccountButton.setDefaultImageResId(R.drawable.homepage_my_account);
        customerButton.setDefaultImageResId(R.drawable.homepage_customer_support);

        // The starting border assumes at most one page until onSuccess knows the real count.
        whatsNewBorder.setDefaultImageResId(R.drawable.homepage_whats_new_no_chevrons);

        //Set long click Listeners
        progressTrackerButton.setOnLongClickListener(this);
        // Only five buttons get long-click sounds. studentSettings, classroomLessons and
        // inviteParents have no rollover sound registered and no long-click handler.
        curriculumOverviewButton.setOnLongClickListener(this);
        howToVideoButton.setOnLongClickListener(this);
        myAccountButton.setOnLongClickListener(this);
        customerButton.setOnLongClickListener(this);
    }



    @Override
    public boolean onLongClick(View longClickedView) {

        // Compares the ID with each bound button in turn; an ID that matches none plays nothing.
        int viewId = longClickedView.getId();
        if(viewId == progressTrackerButton.getId()){
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentProgressTrackRollOverAudioURL));
        } else if(viewId == curriculumOverviewButton.getId()){
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentCurriculumRollOverAudioURL));
        } else if(viewId == howToVideoButton.getId()){
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentHowToVideoRollOverAudioURL));
        } else if(viewId == myAccountButton.getId()){
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentMyAccountRollOverAudioURL));
        } else if(viewId == customerButton.getId()){
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentCustomerSupportRollOverAudioURL));
        }
        // Returns true even when no branch matched, which consumes the long press so that no click
        // follows it.
        return true;
    }

    @Override
    public void onClick(View clickedView) {
        // Dispatches on layout resource IDs; any ID not listed falls through and does nothing.
        switch (clickedView.getId()) {
            case R.id.progressTrackerButton:
                progressTrackerButton();
                break;
            case R.id.curriculumOverviewButton:
                curriculumOverviewButton();
                break;
            case R.id.myAccountButton:
                myAccountButton();
                break;
            case R.id.studentSettingsButton:
                studentSettingsButton();
                break;
            case R.id.classroomLessonsButton:
                classroomLessonsButton();
                break;
            case R.id.inviteParentsButton:
                inviteParentsButton();
                break;
            case R.id.howToVideoButton:
                howToVideosButton();
                break;
            case R.id.customerButton:
                customerButton();
                break;
        }

    }

    /**
     * Reads the destination path from a string resource; startActivity(String) then chooses
     * between a web fragment and an external intent.
     */
    private void progressTrackerButton() {

        startActivity(getString(R.string.progressTracker));
    }
    private void studentSettingsButton() {

    }
    private void classroomLessonsButton() {

    }
    private void curriculumOverviewButton() {
        startActivity(getString(R.string.curriculumOverview));
    }
    private void inviteParentsButton() {

    }
    private void howToVideosButton() {

        //Add HowToVideos if an activity is present
        if(getActivity() != null){
            ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(new ParentHomeHowToVideosFragment());
        }
    }
    private void myAccountButton(){
        startActivity(getString(R.string.parentMyAccount));
    }
    /**
     * Uses a fixed html5 path shown as a popup sized by DisplayHelper, rather than replacing the
     * content area as startActivity(String) does.
     */
    private void customerButton(){

        //Show the customer support popup if an activity is present
        if(getActivity() != null) {
            WebFragment customerSupportWebView = WebFragment.builder()
                    .initUrl("/html5/popups/customer_support.php")
                    .updateParentWebView(true)
                    .build();

            ((GenericShellActivity)getActivity()).showPopup(customerSupportWebView,
                    DisplayHelper.getInstance().getPopupWidth(),
                    DisplayHelper.getInstance().getPopupHeight());
        }
    }

    /**
     * Perform an intent to start an activity
     * in different area
     *
     * @param urlPath html5 path opened in a web fragment, or any other url opened by intent
     */

    private void startActivity(String urlPath) {

        // A path that Utils.isEmpty rejects opens nothing.
        if (!Utils.isEmpty(urlPath)) {


            // Any path containing "html5" anywhere, for example "/html5/progress", loads in a
            // back-stacked WebFragment; every other path goes to an external ACTION_VIEW intent.
            if(urlPath.contains("html5")){
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(urlPath)
                        .build());
            }else{
                // The one-argument call below with an Intent resolves to the framework Fragment
                // method, not to this String overload. The system picks a handler for the URI and
                // throws ActivityNotFoundException if none exists.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlPath));
                startActivity(intent);
            }
        }
    }


}
