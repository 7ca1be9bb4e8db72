/*
 * Builds the parent home screen: seven navigation tiles plus one banner that becomes either an
 * assessment-center entry or a What's New slideshow, depending on a single server response.
 * onCreate registers a rollover sound for each tile and for What's New under the fragment's tag,
 * and onLongClick later replays them by matching the pressed view. onClick opens web pages, native
 * child fragments or a popup through the hosting GenericShellActivity. onCreateView binds the
 * views and sends the homepage request; its listener stores the parsed AssessmentCenterDTO in a
 * field and in SessionController, and onResume reads that field to restore the banner image.
 * onActivityCreated sets each tile's default image before calling super.
 */
package com.torvono.earlylearningacademy.parentHome;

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
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageView;
import com.torvono.earlylearningacademy.gui.NetworkImageViewViewPagerAdapter;
import com.torvono.earlylearningacademy.studentHome.HomepageHelper;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

public class ParentHomeFragment extends GenericFragment implements View.OnLongClickListener,
		View.OnClickListener {

	/**
	 * Log tag used only by the request failure message in onCreateView.
	 */
	private static final String TAG = ParentHomeFragment.class.getName();
	/**
	 * Our View Elements
	 *
	 */

	CustomNetworkImageView progressTrackerButton;
	CustomNetworkImageView childSettingsButton;
	CustomNetworkImageView curriculumOverviewButton;
	CustomNetworkImageView communityButton;
	CustomNetworkImageView howToVideosButton;
	CustomNetworkImageView myAccountButton;
	CustomNetworkImageView customerSupportButton;
	NetworkImageView whatsNewBorder;
	ViewPager whatsNewViewPager;

	/**
	 * Null until the homepage request succeeds; it is then read by onResume and by the banner's
	 * click listener to choose between the full page and the popup.
	 */
	AssessmentCenterDTO assessmentCenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Sounds are keyed by this fragment's tag plus the URL string, and onLongClick replays
		// them by calling resume with the same tag and string resource. Changing a resource here
		// without changing it there leaves a long press with nothing registered to play.
		MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentProgressTrackRollOverAudioURL),
				ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentChildSettingRollOverAudioURL),
				ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentCurriculumRollOverAudioURL),
				ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentCommunityRollOverAudioURL),
				ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentHowToVideoRollOverAudioURL),
				ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentWhatsNewRollOverAudioURL),
				ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentMyAccountRollOverAudioURL),
				ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentCustomerSupportRollOverAudioURL),
				ABCSoundPlayer.SoundType.ROLLOVER, null);

	}

	@Override
	public void onResume() {
		super.onResume();
		updateHeader();
		// The null check covers a resume before the response has arrived. Once a successful
		// response has set showButton, each resume puts the assessment-center image back as the
		// banner's default image.
		if (this.assessmentCenter != null && this.assessmentCenter.assessmentCenterInfo.showButton) {
			this.whatsNewBorder.setDefaultImageResId(R.drawable.homepage_assessment_center);
		}
	}

	@Override
	protected void configureAnalytics() {
		// The "parents" argument is passed to the superclass's configureAnalytics overload.
		super.configureAnalytics("parents");

		Event event = new Event("native member::native parent::native parent home::native parent home");
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));

		// The descriptor is changed only after the Adobe and legacy entries have been added, so
		// that "UI.parent_homepage.load" is set when the Swrve entry is added.
		event.setDescriptor("UI.parent_homepage.load");
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.SWRVE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View root = inflater.inflate(R.layout.parents_homepage_fragment, container, false);
		progressTrackerButton = (CustomNetworkImageView) root.findViewById(R.id.progressTrackerButton);
		childSettingsButton = (CustomNetworkImageView) root.findViewById(R.id.childSettingsButton);
		curriculumOverviewButton = (CustomNetworkImageView) root.findViewById(R.id.curriculumOverviewButton);
		communityButton = (CustomNetworkImageView) root.findViewById(R.id.communityButton);
		howToVideosButton = (CustomNetworkImageView) root.findViewById(R.id.howToVideosButton);
		myAccountButton = (CustomNetworkImageView) root.findViewById(R.id.myAccountButton);
		customerSupportButton = (CustomNetworkImageView) root.findViewById(R.id.customerSupportButton);
		whatsNewBorder = (NetworkImageView) root.findViewById(R.id.whatsNewBorder);
		whatsNewViewPager = (ViewPager) root.findViewById(R.id.whatsNewViewPager);

		// One listener handles the homepage response for both banner modes: the same JSON string
		// is parsed as an AssessmentCenterDTO and, when the button is hidden, also handed to
		// HomepageHelper to build the slideshow.
		APIController.Listener apiListener = new APIController.Listener() {
			@Override
			public void onSuccess(String response) {
				Gson gson = new Gson();
				assessmentCenter = gson.fromJson(response, AssessmentCenterDTO.class);
				SessionController.getInstance().setAssessmentCenter(assessmentCenter);
				// When showButton is true, the banner becomes a tappable assessment-center entry
				// and the ViewPager gets no adapter. When it is false, the banner frames a What's
				// New slideshow instead.
				if (assessmentCenter.assessmentCenterInfo.showButton) {
					whatsNewBorder.setDefaultImageResId(R.drawable.homepage_assessment_center);
					// Both the default image and the displayed image are set, so the new artwork
					// shows at once instead of only when a default image is next used.
					whatsNewBorder.setImageResource(R.drawable.homepage_assessment_center);
					whatsNewBorder.setClickable(true);
					whatsNewBorder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Track Event
							Event event = new Event("UI.assessment_center.click",
								AnalyticsController.AnalyticsType.SWRVE, Event.EventType.ACTION);
							// The tap is tracked before navigation, whichever branch follows.
							AnalyticsController.trackEvent(event);

							// When hasAccess is true, the assessment center opens as a full
							// content page on the back stack. Otherwise, the popup-message page
							// opens in a popup sized by DisplayHelper.
							if (assessmentCenter.assessmentCenterInfo.hasAccess) {
								((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
										WebFragment.builder()
												.initUrl(APIController.getInstance().getLocation("LOCATION_ASSESSMENT_CENTER"))
												.injectKeyboardJS(true).build());
							} else {
								WebFragment frag = WebFragment.builder().
										initUrl(APIController.getInstance().getPopupMessage("POPUP_ASSESSMENT_CENTER")).
										injectKeyboardJS(true).
										build();
								((GenericShellActivity) getActivity()).showPopup(
										frag,
										DisplayHelper.getInstance().getPopupWidth(),
										DisplayHelper.getInstance().getPopupHeight());
							}
						}
					});
				} else {
					//We need to parse the WhatsNew feed, then hand out the data to the slideshow
					NetworkImageViewViewPagerAdapter whatsNewAdapter = HomepageHelper.generateWhatsNewAdapter(getActivity(), response);

					// This branch does not touch the banner's click listener or clickable state.
					whatsNewViewPager.setAdapter(whatsNewAdapter);

					// The border artwork tells users whether there is more to swipe to. For
					// example, three slides select homepage_whats_new with chevrons, while zero or
					// one slide selects the no-chevrons version.
					if (whatsNewAdapter.getCount() > 1) {
						whatsNewBorder.setDefaultImageResId(R.drawable.homepage_whats_new);
					} else {
						whatsNewBorder.setDefaultImageResId(R.drawable.homepage_whats_new_no_chevrons);
					}

					whatsNewAdapter.setOnItemLongClickListener(new NetworkImageViewViewPagerAdapter.ItemLongClickListener() {
						/**
						 * @param view     The item on which the long click happened
						 * @param position The position of that item (starts at 0).
						 */
						@Override
						public void onItemLongClickListener(View view, int position) {
							// A long press on any slide plays the same What's New sound as a long
							// press on the border, whatever the slide position.
							MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentWhatsNewRollOverAudioURL));
						}
					});
				}
			}

			@Override
			public void onFailure(GenericFailureDTO failure) {
				// A failure is only logged: assessmentCenter stays null, the ViewPager gets no
				// adapter, and the banner keeps whatever its layout gives it.
				Logger.e(TAG, "An error occured fetching WhatsNewActivities: " + failure);
			}
		};

		// The request is sent every time the view is created, so returning to this fragment after
		// its view was destroyed fetches the homepage data again.
		APIController.getInstance().makeRequest(new APIRequest(
				APIController.getInstance().getEndpoints().homepageParentUrl,
				null,
				apiListener));

		// The fragment itself handles long clicks and taps for all seven tiles, and long clicks on
		// the What's New border, telling them apart by view id.
		whatsNewBorder.setOnLongClickListener(this);
		progressTrackerButton.setOnLongClickListener(this);
		childSettingsButton.setOnLongClickListener(this);
		curriculumOverviewButton.setOnLongClickListener(this);
		howToVideosButton.setOnLongClickListener(this);
		myAccountButton.setOnLongClickListener(this);
		customerSupportButton.setOnLongClickListener(this);
		communityButton.setOnLongClickListener(this);

		// The banner gets no tap listener here; it only receives one in the success path when
		// showButton is true.
		progressTrackerButton.setOnClickListener(this);
		childSettingsButton.setOnClickListener(this);
		curriculumOverviewButton.setOnClickListener(this);
		howToVideosButton.setOnClickListener(this);
		myAccountButton.setOnClickListener(this);
		customerSupportButton.setOnClickListener(this);
		communityButton.setOnClickListener(this);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {


		// These default images rely on the view fields that onCreateView has already bound.
		progressTrackerButton.setDefaultImageResId(R.drawable.homepage_progress_tracker);
		childSettingsButton.setDefaultImageResId(R.drawable.homepage_child_settings);
		curriculumOverviewButton.setDefaultImageResId(R.drawable.homepage_curriculum_overview);
		communityButton.setDefaultImageResId(R.drawable.homepage_community);
		howToVideosButton.setDefaultImageResId(R.drawable.homepage_how_to_videos);
		myAccountButton.setDefaultImageResId(R.drawable.homepage_my_account);
		customerSupportButton.setDefaultImageResId(R.drawable.homepage_customer_support);


		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Called from each onResume, so the header title is set again and toggleHeader is called again
	 * whenever the screen returns.
	 */
	private void updateHeader() {
		((GenericShellActivity) getActivity()).setHeader(getString(R.string.parents_homepage));
		((GenericShellActivity) getActivity()).toggleHeader();
	}

	@Override
	public boolean onLongClick(View v) {
		// Each tile's runtime id is compared in turn. A view matching none of them plays nothing,
		// but the method still reports the long click as handled.
		int id = v.getId();

		if (id == progressTrackerButton.getId()) {
			MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentProgressTrackRollOverAudioURL));
		} else if (id == childSettingsButton.getId()) {
			MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentChildSettingRollOverAudioURL));
		} else if (id == curriculumOverviewButton.getId()) {
			MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentCurriculumRollOverAudioURL));
		} else if (id == howToVideosButton.getId()) {
			MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentHowToVideoRollOverAudioURL));
		} else if (id == whatsNewBorder.getId()) {
			MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentWhatsNewRollOverAudioURL));
		} else if (id == myAccountButton.getId()) {
			MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentMyAccountRollOverAudioURL));
		} else if (id == customerSupportButton.getId()) {
			MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentCustomerSupportRollOverAudioURL));
		} else if (id == communityButton.getId()) {
			MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentCommunityRollOverAudioURL));
		}

		return true; // return true to indicate that the long click event has been handled
	}

	@Override
	public void onClick(View v) {

		// Progress tracker, child settings, curriculum and my account open web pages on the back
		// stack. Community and how-to videos open native fragments, and customer support opens a
		// popup. Only the community, how-to and customer-support branches check that the fragment
		// is still attached before casting the activity.
		switch (v.getId()) {
			case R.id.progressTrackerButton:
				((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
						WebFragment.builder().initUrl(getString(R.string.progressTracker)).build()
				);
				break;
			case R.id.childSettingsButton:
				((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
						WebFragment.builder().initUrl("/html5/parents/child_settings").build()
				);
				break;
			case R.id.curriculumOverviewButton:
				((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
						WebFragment.builder().initUrl(getString(R.string.curriculumOverview)).build()
				);
				break;
			case R.id.communityButton:
				if (getActivity() != null) {
					((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
							new ParentHomeCommunityFragment()
					);
				}
				break;
			case R.id.howToVideosButton:
				if (getActivity() != null) {
					((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
							new ParentHomeHowToVideosFragment()
					);
				}
				break;
			case R.id.myAccountButton:
				((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
						WebFragment.builder().initUrl(getString(R.string.parentMyAccount)).build()
				);
				break;
			case R.id.customerSupportButton:
				if (getActivity() != null) {
					// Of the web pages opened from this screen, only the customer-support popup is
					// built with updateParentWebView(true).
					WebFragment customerSupportWebView = WebFragment.builder()
							.initUrl("/html5/popups/customer_support.php")
							.updateParentWebView(true)
							.build();
					((GenericShellActivity) getActivity()).showPopup(customerSupportWebView,
							DisplayHelper.getInstance().getPopupWidth(),
							DisplayHelper.getInstance().getPopupHeight()
					);
				}
				break;
			default:
				break;
		}
	}

}
