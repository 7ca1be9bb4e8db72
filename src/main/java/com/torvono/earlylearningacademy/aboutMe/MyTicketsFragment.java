/*
 * Shows the current child's ticket total and the tickets earned today, and lays today's tickets
 * out as pages of at most 25 in a swipeable pager with one dot per page. Statistics come first
 * from the session cache and are then refreshed by the usage-statistics request, and each refresh
 * rebuilds both the counts and the pages. The count-by buttons replay today's tickets step by
 * step. They chain number sounds through a completion listener that fills the same page fragments
 * the pager was given. The four shop buttons open shopping screens on tap and play their rollover
 * sounds on long press.
 */
package com.torvono.earlylearningacademy.aboutMe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.torvono.earlylearningacademy.gui.AutoResizeTextView;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click and long-click listener for its own buttons, telling them apart by view id.
 */
public class MyTicketsFragment extends GenericFragment implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = MyTicketsFragment.class.getSimpleName();


    /**
     * Page size for the pager, and also the divisor that maps a count position to a page in
     * countBy. It must not exceed 25, because each grid page shows at most five tallies of five.
     */
    private final int TICKETS_PER_GRID = 25;


    private CustomNetworkImageViewWithText shopForAvatar;
    private CustomNetworkImageViewWithText shopForRoom;
    private CustomNetworkImageViewWithText shopForHamster;
    private CustomNetworkImageViewWithText shopForAquarium;
    private AutoResizeTextView totalTicketsCount;
    private AutoResizeTextView ticketsEarnedToday;
    private LinearLayout pageIndicatorContainer;
    private ViewPager ticketViewPager;
    private PagerAdapter pa;
    private List<View> pageIndicators;

    private CustomNetworkImageViewWithText countBy1;
    private CustomNetworkImageViewWithText countBy2;
    private CustomNetworkImageViewWithText countBy5;
    private CustomNetworkImageViewWithText countBy10;

    private RelativeLayout totalTicketCountContainer;


    /**
     * Statistics that drive the counts and the pager. They are null until the session has a cached
     * copy or the request succeeds, and each method that reads them checks for null first.
     */
    private UserUsageStatisticsDTO userUsageStatisticsDTO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so onCreate, and the sound
        // registration in it, runs once per instance, and the loaded statistics stay in the field.
        setRetainInstance(true);

        // Registers the four rollover sounds under this fragment's tag. onLongClick later resumes
        // them by the same tag and the same string resources, so the keys here and there must stay
        // in step.
        MediaController.getInstance().addSound(getTag(), getString(R.string.mytickets_shopForMyAvatarRolloverURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.mytickets_shopForMyRoomRolloverURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.mytickets_shopForMyHamsterRolloverURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.mytickets_shopForMyAquariumRolloverURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("about me");

        // One event is copied once for each of the two analytics types, so both receive the same
        // screen name and learning mode.
        Event event = new Event("native member::native about me::native tickets::native ticket counter");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tickets_fragment, container, false);

        DisplayHelper dh = DisplayHelper.getInstance();

        shopForAvatar = (CustomNetworkImageViewWithText)view.findViewById(R.id.ll_scalable_avatar);
        shopForRoom = (CustomNetworkImageViewWithText)view.findViewById(R.id.ll_scalable_room);
        shopForHamster = (CustomNetworkImageViewWithText)view.findViewById(R.id.ll_scalable_hamster);
        shopForAquarium = (CustomNetworkImageViewWithText)view.findViewById(R.id.ll_scalable_aquarium);

        totalTicketsCount = (AutoResizeTextView)view.findViewById(R.id.tv_total_tickets_count);
        ticketsEarnedToday = (AutoResizeTextView)view.findViewById(R.id.mytickets_earnedToday);
        ticketsEarnedToday.setScaledHeight(60);
        ticketViewPager = (ViewPager)view.findViewById(R.id.ticketsViewPager);
        pageIndicatorContainer = (LinearLayout)view.findViewById(R.id.pageIndicatorContainer);
        totalTicketCountContainer = (RelativeLayout)view.findViewById(R.id.totalTicketCountContainer);
        // The whole total-count box is clickable, and onClick reads the total aloud from it.
        totalTicketCountContainer.setOnClickListener(this);

        dh.setScaledSize(250, 80, shopForAvatar, shopForRoom, shopForHamster, shopForAquarium);
        dh.setScaledMargin(0, 0, 0, 10, shopForAvatar, shopForRoom, shopForHamster, shopForAquarium);


        CustomNetworkImageViewWithText shoppingBubble = (CustomNetworkImageViewWithText)view.findViewById(R.id.ll_shopping);
        shoppingBubble.setScaledSize(210, 130);
        shoppingBubble.setScaledMargin(0, -30, 0, 30);

        // With the wrap flag set, each label becomes the shop-for phrase, a line break, then the
        // item name. Without it, only the item name is shown, and the explicit text height, margin
        // and padding below apply instead.
        String shopFor = "";
        if (getResources().getBoolean(R.bool.wrap_my_ticket_label)) {
            shopFor = getString(R.string.mytickets_shop_for) + System.getProperty("line.separator");
        }
        shopForAvatar.setText(shopFor + getString(R.string.mytickets_my_avatar));
        shopForRoom.setText(shopFor + getString(R.string.mytickets_my_room));
        shopForHamster.setText(shopFor + getString(R.string.mytickets_my_hamster));
        shopForAquarium.setText(shopFor + getString(R.string.mytickets_my_aquarium));
        if (!getResources().getBoolean(R.bool.wrap_my_ticket_label)) {
            shopForAvatar.setTextHeight(32);
            shopForAvatar.setTextMarginBottom(30);
            shopForAvatar.setTextPaddingLeft(12,false);
            shopForRoom.setTextHeight(32);
            shopForRoom.setTextMarginBottom(30);
            shopForRoom.setTextPaddingLeft(12,false);
            shopForHamster.setTextHeight(32);
            shopForHamster.setTextMarginBottom(30);
            shopForHamster.setTextPaddingLeft(12,false);
            shopForAquarium.setTextHeight(32);
            shopForAquarium.setTextMarginBottom(30);
            shopForAquarium.setTextPaddingLeft(12,false);
        }


        // Taps open the shop screens, and long presses play the rollover sounds registered in
        // onCreate.
        shopForAvatar.setOnClickListener(this);
        shopForRoom.setOnClickListener(this);
        shopForHamster.setOnClickListener(this);
        shopForAquarium.setOnClickListener(this);

        shopForAvatar.setOnLongClickListener(this);
        shopForRoom.setOnLongClickListener(this);
        shopForHamster.setOnLongClickListener(this);
        shopForAquarium.setOnLongClickListener(this);

        countBy1 = (CustomNetworkImageViewWithText)view.findViewById(R.id.countBy1);
        countBy1.setOnClickListener(this);
        countBy2 = (CustomNetworkImageViewWithText)view.findViewById(R.id.countBy2);
        countBy2.setOnClickListener(this);
        countBy5 = (CustomNetworkImageViewWithText)view.findViewById(R.id.countBy5);
        countBy5.setOnClickListener(this);
        countBy10 = (CustomNetworkImageViewWithText)view.findViewById(R.id.countBy10);
        countBy10.setOnClickListener(this);

        dh.setScaledSize(80, 45, countBy1, countBy2, countBy5, countBy10);

        AutoResizeTextView countByText = (AutoResizeTextView)view.findViewById(R.id.countByText);
        countByText.setScaledSize(100,35);


        // Starts from the session's cached statistics, so numbers appear before the request in
        // onActivityCreated returns. A null value is handled by both calls below.
        userUsageStatisticsDTO = SessionController.getInstance().getCurrentUserUsageStatisticsDTO();

        // Both calls use the views looked up above, so they must stay after those lookups.
        updateTicketCounts();

        populateTicketGrid();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Redraws from the current statistics before the fresh request is sent.
        updateTicketCounts();

        // On success, the response JSON replaces the statistics, is written back to the session
        // when it parsed to an object, and then the counts and pages are rebuilt. On failure, only
        // a log line is written and the values already on screen stay.
        APIController.Listener listener = new APIController.Listener() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                userUsageStatisticsDTO = gson.fromJson(response, UserUsageStatisticsDTO.class);

                if (userUsageStatisticsDTO != null) {
                    SessionController.getInstance().setCurrentUserUsageStatisticsDTO(userUsageStatisticsDTO);
                }

                updateTicketCounts();
                populateTicketGrid();
            }

            @Override
            public void onFailure(GenericFailureDTO failure) {
                Logger.e(TAG, "An error occured fetching MyStats: " + failure);
            }
        };
        // The usage-statistics endpoint takes the current user's id as its single parameter.
        APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().userGetUsageStatistics, new String[]{ SessionController.getInstance().getCurrentUser().userId }, listener);
        APIController.getInstance().makeRequest(request);
    }


    /**
     * Writes the total with US digit grouping and builds today's sentence with the number
     * enlarged. It returns early when detached, because getString and the views need the activity.
     */
    private void updateTicketCounts() {
        if (getActivity() == null) {
            Logger.w(TAG, "Attempted to update ticket count while not attached to activity.");
            return;
        }

        if (userUsageStatisticsDTO != null) {
            // US grouping gives, for example, 12345 as 12,345 regardless of the device locale.
            totalTicketsCount.setText(NumberFormat.getNumberInstance(Locale.US).format(userUsageStatisticsDTO.current.tickets));

            String tickEarnedSent = getString(R.string.mytickets_tickets_earned_sentence);
            String formattedTickEarned = NumberFormat.getNumberInstance(Locale.US).format(userUsageStatisticsDTO.daily.ticketsEarned);

            String tickEarned = String.format(tickEarnedSent, formattedTickEarned);
            // The span starts at the placeholder's index in the template, which matches the
            // number's start in the result only while no text before %s changes length when
            // formatted. Example: 1234 earned formats to 1,234, so the span covers five characters
            // from that index.
            int index = tickEarnedSent.indexOf("%s");
            SpannableString ss = new SpannableString(tickEarned);
            ss.setSpan(new RelativeSizeSpan(1.5f), index, index + formattedTickEarned.length(), 0);

            ticketsEarnedToday.setText(ss);
        } else {
            totalTicketsCount.setText(NumberFormat.getNumberInstance(Locale.US).format(0));
            String tickEarnedSent = getString(R.string.mytickets_tickets_earned_sentence);
            SpannableString ss = new SpannableString(String.format(tickEarnedSent, NumberFormat.getNumberInstance(Locale.US).format(0)));
            // The "0" is enlarged in the formatted sentence, as above; formatting would drop a span.
            ss.setSpan(new RelativeSizeSpan(1.5f), tickEarnedSent.indexOf("%s"), tickEarnedSent.indexOf("%s") + 1, 0);
            ticketsEarnedToday.setText(ss);
        }
    }

    /**
     * Rebuilds the pager from scratch: one full page per 25 tickets, one partial page for any
     * remainder, and one indicator dot per page.
     */
    private void populateTicketGrid() {
        if (getActivity() == null) {
            Logger.w(TAG, "Attempted to populate ticket grid while not attached to activity.");
            return;
        }

        List<MyTicketsGridFragment> gridFragments = new ArrayList<MyTicketsGridFragment>();
        pageIndicators = new ArrayList<>();

        // Example: 60 tickets gives 2 full pages plus a final page of 10, so three pages. 50 gives
        // 2 full pages and no partial page. 0, or null statistics, gives an empty pager.
        int numPages = (userUsageStatisticsDTO != null) ? userUsageStatisticsDTO.daily.ticketsEarned / TICKETS_PER_GRID : 0;
        int finalPageTickets = (userUsageStatisticsDTO != null) ? userUsageStatisticsDTO.daily.ticketsEarned % TICKETS_PER_GRID : 0;

        for (int i = 0; i < numPages; i++) {
            gridFragments.add(new MyTicketsGridFragment(TICKETS_PER_GRID, getActivity()));
        }

        if (finalPageTickets > 0) {
            gridFragments.add(new MyTicketsGridFragment(finalPageTickets, getActivity()));
        }

        DisplayHelper dh = DisplayHelper.getInstance();
        pageIndicatorContainer.removeAllViews();
        pageIndicators.clear();
        // Reset along with the dots, because the new adapter starts at page 0 and onPageSelected
        // grays the dot at this index.
        previousPosition = 0;

        for (int i = 0; i < gridFragments.size(); i++) {
            View v = new View(getActivity());
            v.setId(Utils.generateViewId());

            // The pager starts at page 0, so only the first indicator starts highlighted, and
            // previousPosition starts there too.
            v.setBackgroundResource((i == 0) ? R.drawable.page_indicator_orange : R.drawable.page_indicator_grey);
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dh.setScaledSize(15, 15, v);
            dh.setScaledMargin(3,3,3,3,v);

            pageIndicatorContainer.addView(v);
            pageIndicators.add(v);
        }


        // A fresh adapter replaces the old one, so the fragment list seen by countBy is always the
        // one currently displayed. The pages are this fragment's own children, so they go and come
        // back with it.
        pa = new PagerAdapter(getChildFragmentManager(), gridFragments);
        ticketViewPager.setAdapter(pa);
        ticketViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Moves the highlight: the old page's dot turns gray and the new one orange, and the
            // new index is kept for the next change.
            @Override
            public void onPageSelected(int position) {
                pageIndicators.get(previousPosition).setBackgroundResource(R.drawable.page_indicator_grey);
                pageIndicators.get(position).setBackgroundResource(R.drawable.page_indicator_orange);
                previousPosition = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Pager adapter over a fixed list of grid pages. The same list is handed to countBy, so the
     * replay updates the very objects the pager was given.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        private List<MyTicketsGridFragment> fragments;

        public PagerAdapter(FragmentManager fm, List<MyTicketsGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        /**
         * Returns the prebuilt page instead of creating one, so the pager receives the same
         * instances that countBy changes.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void finishUpdate(ViewGroup container){
            super.finishUpdate(container);
        }

        public List<MyTicketsGridFragment> getAllFragments() {
            return fragments;
        }
    }

    /**
     * Index of the highlighted page dot, set back to 0 whenever the pager is rebuilt.
     */
    int previousPosition = 0;
    /**
     * Dispatches by view id to one of four count-by steps, reading the total aloud, or one of the
     * four shops.
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() == countBy1.getId()) {
            countBy(1);
        } else if (v.getId() == countBy2.getId()) {
            countBy(2);
        } else if (v.getId() == countBy5.getId()) {
            countBy(5);
        } else if (v.getId() == countBy10.getId()) {
            countBy(10);
        } else if (v.getId() == totalTicketCountContainer.getId()) {
            // statistics may not have been loaded yet
            if (userUsageStatisticsDTO == null) {
                return;
            }
            // The total is spoken as one sequence: the opening clip, the clips for the number,
            // then the closing clip.
            ArrayList<String> soundList = new ArrayList<String>();
            soundList.add(getString(R.string.mytickets_counting_you_have));
            MediaController.generateNumberSoundArray(getActivity(), userUsageStatisticsDTO.current.tickets, soundList);
            soundList.add(getString(R.string.mytickets_counting_tickets));

            MediaController.getInstance().addAndPlaySoundArray(getTag(), ABCSoundPlayer.SoundType.EFFECT, null, soundList.toArray(new String[soundList.size()]));
        } else if (v.getId() == shopForAvatar.getId()) {
            // "M" picks the boy clothing page. Any other value, null included, opens the girl
            // clothing page, since the equals call is made on the literal.
            String gender = SessionController.getInstance().getCurrentUser().gender;
            if ("M".equals(gender)) {
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.clothingBoy)).build());
            } else {
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.clothingGirl)).build());
            }

        } else if (v.getId() == shopForRoom.getId()) {
            // The room shop is reached through a deep link built from the custom scheme and the
            // domain resource, rather than through a web fragment.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = "aofl://" + getString(R.string.domain_url) + "/shopping/ShoppingActivity#ShoppingFurnitureFragment";
            intent.setData(Uri.parse(url));
            startActivity(intent);

        } else if (v.getId() == shopForHamster.getId()) {
            ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.shoppingHamster)).build());
        } else if (v.getId() == shopForAquarium.getId()) {
            ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.shoppingAquarium)).build());
        }
    }

    /**
     * Plays the button's registered rollover sound and returns true to consume the press. Any
     * other view returns false, leaving the press to the framework.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == shopForAvatar.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.mytickets_shopForMyAvatarRolloverURL));
        } else if (v.getId() == shopForRoom.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.mytickets_shopForMyRoomRolloverURL));
        } else if (v.getId() == shopForHamster.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.mytickets_shopForMyHamsterRolloverURL));
        } else if (v.getId() == shopForAquarium.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.mytickets_shopForMyAquariumRolloverURL));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Current position in the count-by replay, advanced by each completion of finalListener.
     */
    int currentCountPosition = 0;
    /**
     * Kept in a field so the listener can pass itself to the next play call and keep the chain
     * going.
     */
    ABCSoundPlayer.OnABCCompleteListener finalListener;
    /**
     * Replays today's tickets in steps of num, stopping at the earned total. It does nothing until
     * statistics exist.
     */
    private void countBy(final int num) {
        if (userUsageStatisticsDTO != null) {
            // Stops any sound still playing under this tag, so a new count-by press cuts off the
            // previous chain.
            MediaController.getInstance().detachByTag(getTag());

            List<MyTicketsGridFragment> frags = pa.getAllFragments();
            // Clears every page so the replay starts visually from zero.
            for (MyTicketsGridFragment frag : frags) {
                frag.setNumTickets(0);
            }

            final int ticketsEarnedToday = userUsageStatisticsDTO.daily.ticketsEarned;
            if (frags.size() > 0) {
                // The first step shows the smaller of num and the earned total on page 0; for
                // example, counting by 5 with 3 earned shows 3.
                frags.get(0).setNumTickets((num <= ticketsEarnedToday) ? num : ticketsEarnedToday);
            }

            ArrayList<String> soundList = new ArrayList<String>();
            MediaController.generateNumberSoundArray(getActivity(), (num <= ticketsEarnedToday) ? num : ticketsEarnedToday, soundList);

            currentCountPosition = num;

            final List<MyTicketsGridFragment> innerFrags = frags;
            finalListener = new ABCSoundPlayer.OnABCCompleteListener() {
                @Override
                public void onComplete(ABCSoundPlayer mp) {
                    // Advances one step and clamps at the earned total. Example: with 12 earned,
                    // counting by 5 runs 5, 10, then 15, which is clamped to 12.
                    currentCountPosition += num;

                    if (currentCountPosition > ticketsEarnedToday) {
                        currentCountPosition = ticketsEarnedToday;
                    }

                    // a position that fills a page exactly shows that page full
                    int page = (currentCountPosition - 1) / TICKETS_PER_GRID;
                    // Examples: position 25 gives page 0 with 25 tickets, and position 26 gives
                    // page 1 with 1 ticket.
                    // a step that crosses into a page leaves the page before it full
                    if (page > 0) innerFrags.get(page - 1).setNumTickets(TICKETS_PER_GRID);
                    MyTicketsGridFragment fragment = innerFrags.get(page);
                    fragment.setNumTickets(currentCountPosition - page * TICKETS_PER_GRID);

                    ArrayList<String> innerSoundList = new ArrayList<String>();

                    // Detaches the sound that just finished before queuing the next number.
                    MediaController.getInstance().detachByTag(getTag());

                    // Below the total, the next number plays with this listener attached, which
                    // continues the chain. At the total, it plays with no listener, which ends the
                    // replay.
                    if (currentCountPosition < ticketsEarnedToday) {
                        MediaController.generateNumberSoundArray(getActivity(), currentCountPosition, innerSoundList);
                        MediaController.getInstance().addAndPlaySoundArray(getTag(), ABCSoundPlayer.SoundType.EFFECT, finalListener, innerSoundList.toArray(new String[innerSoundList.size()]));
                    } else {
                        MediaController.generateNumberSoundArray(getActivity(), ticketsEarnedToday, innerSoundList);
                        MediaController.getInstance().addAndPlaySoundArray(getTag(), ABCSoundPlayer.SoundType.EFFECT, null, innerSoundList.toArray(new String[innerSoundList.size()]));
                    }
                }
            };

            // Attaches the chain only when another step remains. For example, counting by 10 with
            // 10 earned plays the number once and stops.
            MediaController.getInstance().addAndPlaySoundArray(getTag(), ABCSoundPlayer.SoundType.EFFECT, (num < ticketsEarnedToday) ? finalListener : null, soundList.toArray(new String[soundList.size()]));
        }
    }
}
