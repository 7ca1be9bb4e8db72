/*
 * Community page of the parent home, with nine image buttons whose destinations come from a JSON
 * asset parsed with Gson into a ParentHomeCommunityFragmentDTO. A click looks up that button's
 * webViewUrl and routes it in the String overload of startActivity. An empty URL shows a
 * coming-soon popup, a URL containing "html5" opens in an in-app WebFragment, and any other URL
 * goes to an ACTION_VIEW intent. Seven buttons also play a rollover sound on long press; these
 * sounds are registered in onCreate under the fragment's tag. Resume sets the shell header, and
 * analytics adds one page event for two analytics types.
 */
package com.torvono.earlylearningacademy.parentHome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageView;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.google.gson.Gson;

public class ParentHomeCommunityFragment extends GenericFragment implements View.OnClickListener,
        View.OnLongClickListener {
    private CustomNetworkImageView facebookButton;
    private CustomNetworkImageView pinterestButton;
    private CustomNetworkImageView twitterButton;
    private CustomNetworkImageView youtubeButton;
    private CustomNetworkImageView forumsButton;
    private CustomNetworkImageView instagramButton;
    private CustomNetworkImageView referAFriendButton;
    private CustomNetworkImageView testimonialsButton;
    private CustomNetworkImageView giveAGiftButton;

    // Uri string
    private final static String mLocalDataURI = "json/parentshomecommunity.json";

    /**
     * Filled in onCreateView; onClick skips all navigation while it is null.
     */
    private ParentHomeCommunityFragmentDTO communityDTO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seven rollover sounds are registered under this fragment's tag, and forums and instagram
        // get none; onLongClick resumes them with the same tag and resource strings, so a key
        // changed here must change there too.
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeCommunityFacebookRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeCommunityPinterestRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeCommunityTwitterRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeCommunityYouTubeRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeCommunityFriendRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeCommunityTestimonialRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeCommunityGiftRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
    }

    /**
     * Overload of Fragment.startActivity that takes a URL and chooses a destination from its
     * content.
     */
    private void startActivity(String url) {
        if (!Utils.isEmpty(url)) {
            // A URL with "html5" anywhere in it stays in the app as a WebFragment pushed on the
            // back stack; any other non-empty URL is handed to the system.
            if (url.contains("html5")) {
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(url).build()
                );
            } else {
                // ACTION_VIEW with the parsed URI lets the system choose an app that can show it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        } else {
            // launch popup with coming soon text
            WebFragment comingSoon = WebFragment.builder().initUrl(getString(R.string.popupComingSoon)).build();
            ((GenericShellActivity)getActivity()).showPopup(comingSoon, DisplayHelper.getInstance().getPopupWidth(), DisplayHelper.getInstance().getPopupHeight());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.parents_homepage_community_fragment, container, false);

        Gson gson = new Gson();
        // The asset is read and parsed again each time the view is created; its top-level fields
        // name the per-button entries that onClick reads.
        communityDTO = gson.fromJson(Utils.getJSONFromAsset(mLocalDataURI).toString(), ParentHomeCommunityFragmentDTO.class);

        facebookButton = (CustomNetworkImageView) v.findViewById(R.id.facebookButton);
        pinterestButton = (CustomNetworkImageView) v.findViewById(R.id.pinterestButton);
        twitterButton = (CustomNetworkImageView) v.findViewById(R.id.twitterButton);
        youtubeButton = (CustomNetworkImageView) v.findViewById(R.id.youtubeButton);
        forumsButton = (CustomNetworkImageView) v.findViewById(R.id.forumsButton);
        instagramButton = (CustomNetworkImageView) v.findViewById(R.id.instagramButton);
        referAFriendButton = (CustomNetworkImageView) v.findViewById(R.id.referAFriendButton);
        testimonialsButton = (CustomNetworkImageView) v.findViewById(R.id.testimonialsButton);
        giveAGiftButton = (CustomNetworkImageView) v.findViewById(R.id.giveAGiftButton);

        // Each button gets a local drawable as its default image.
        facebookButton.setDefaultImageResId(R.drawable.community_facebook_btn);
        pinterestButton.setDefaultImageResId(R.drawable.community_pinterest_btn);
        twitterButton.setDefaultImageResId(R.drawable.community_twitter_btn);
        youtubeButton.setDefaultImageResId(R.drawable.community_youtube_btn);
        forumsButton.setDefaultImageResId(R.drawable.community_forums_btn_cs);
        instagramButton.setDefaultImageResId(R.drawable.community_instagram_btn);
        referAFriendButton.setDefaultImageResId(R.drawable.community_refer_btn_cs);
        testimonialsButton.setDefaultImageResId(R.drawable.community_testimonials_btn);
        giveAGiftButton.setDefaultImageResId(R.drawable.community_gift_btn_cs);

        // All nine buttons share this fragment as their click listener; onClick tells them apart
        // by view id.
        facebookButton.setOnClickListener(this);
        pinterestButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        forumsButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        referAFriendButton.setOnClickListener(this);
        testimonialsButton.setOnClickListener(this);
        giveAGiftButton.setOnClickListener(this);

        // Long click is wired on seven buttons only, matching the seven sounds registered in
        // onCreate; forums and instagram have no long-press action.
        facebookButton.setOnLongClickListener(this);
        pinterestButton.setOnLongClickListener(this);
        twitterButton.setOnLongClickListener(this);
        youtubeButton.setOnLongClickListener(this);
        referAFriendButton.setOnLongClickListener(this);
        testimonialsButton.setOnLongClickListener(this);
        giveAGiftButton.setOnLongClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        // Each case passes the webViewUrl of that button's DTO entry to startActivity(String); ids
        // with no case fall to default and do nothing.
        switch(v.getId()) {
            case R.id.facebookButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.facebook.webViewUrl);
                }
                break;
            case R.id.pinterestButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.pinterest.webViewUrl);
                }
                break;
            case R.id.twitterButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.twitter.webViewUrl);
                }
                break;
            case R.id.youtubeButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.youtube.webViewUrl);
                }
                break;
            case R.id.forumsButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.forums.webViewUrl);
                }
                break;
            case R.id.instagramButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.instagram.webViewUrl);
                }
                break;
            case R.id.referAFriendButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.referAFriend.webViewUrl);
                }
                break;
            case R.id.testimonialsButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.testimonials.webViewUrl);
                }
                break;
            case R.id.giveAGiftButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.giveAGift.webViewUrl);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((GenericShellActivity)getActivity()).setHeader(getString(R.string.community));
        ((GenericShellActivity)getActivity()).toggleHeader();
    }

    @Override
    protected void configureAnalytics() {
        // After the base setup, one event is copied for the ADOBE and LEGACY analytics types, and
        // both copies are added to mEventList.
        super.configureAnalytics();
        Event event = new Event("native member::native parent::native parent home::native parent community");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public boolean onLongClick(View view) {
        // Unlike onClick, this if-chain compares against the ids of the bound button fields, so it
        // depends on the views from onCreateView.
        int id = view.getId();
        if(id == facebookButton.getId()) {
            MediaController.getInstance().resume(getTag(),
                    getString(R.string.parentsHomeCommunityFacebookRollOverAudioURL));
        } else if(id == pinterestButton.getId()) {
            MediaController.getInstance().resume(getTag(),
                    getString(R.string.parentsHomeCommunityPinterestRollOverAudioURL));
        } else if(id == twitterButton.getId()) {
            MediaController.getInstance().resume(getTag(),
                    getString(R.string.parentsHomeCommunityTwitterRollOverAudioURL));
        } else if(id == youtubeButton.getId()) {
            MediaController.getInstance().resume(getTag(),
                    getString(R.string.parentsHomeCommunityYouTubeRollOverAudioURL));
        } else if(id == referAFriendButton.getId()) {
            MediaController.getInstance().resume(getTag(),
                    getString(R.string.parentsHomeCommunityFriendRollOverAudioURL));
        } else if(id == testimonialsButton.getId()) {
            MediaController.getInstance().resume(getTag(),
                    getString(R.string.parentsHomeCommunityTestimonialRollOverAudioURL));
        } else if(id == giveAGiftButton.getId()) {
            MediaController.getInstance().resume(getTag(),
                    getString(R.string.parentsHomeCommunityGiftRollOverAudioURL));
        }

        // Returning true consumes the long press, so no click is delivered after it: a long press
        // plays the rollover audio without opening the link.
        return true;
    }
}
