/*
 * Hosts one swappable content fragment, a side navigation view and a ticket-machine drawer inside
 * a single layout. onCreate finds the views, sets the drawer edge from the ticket_machine_type
 * string, sizes the drawer and menu from DisplayHelper, installs the default navigation, builds
 * two local broadcast receivers and then routes the launch intent. Intents whose data URI names a
 * section and fragment class, or carries a url parameter, become the main content fragment and can
 * also open a popup; onNewIntent routes later intents the same way but adds a back-stack entry.
 * The receivers are registered only between onResume and onPause: "actionEndActivity" creates the
 * ticket machine fragment on first use, passes it the game result and opens the drawer, while
 * "actionStartActivity" hides the tab that reopens it.
 */
package com.torvono.earlylearningacademy.generic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.gui.CustomDrawerLayout;
import com.torvono.earlylearningacademy.login.LoginDTO;
import com.torvono.earlylearningacademy.navigation.ABCNavigation;
import com.torvono.earlylearningacademy.popups.PopupAppFeedback;
import com.torvono.earlylearningacademy.popups.PopupAppRate;
import com.torvono.earlylearningacademy.systemAction.SystemActionHelper;
import com.torvono.earlylearningacademy.ticketMachine.BaseTicketMachine;
import com.torvono.earlylearningacademy.ticketMachine.GameTrackerDTO;
import com.torvono.earlylearningacademy.ticketMachine.ShortTicketMachine;
import com.torvono.earlylearningacademy.ticketMachine.TicketMachineFragment;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.google.gson.Gson;

/**
 * Base Activity class with an inner SupportFragment sub-Activity
 * for usage with GenericFragment and derived sub-classes.
 */
public class GenericShellActivity extends GenericActivity
        implements NetworkStatusBroadcastReceiver.NetworkStatusObserver {

    // ------------------------------------------------------------------------------------------
    // region //////////////////////////////////////// CONSTANTS ////////////////////////////////
    // ------------------------------------------------------------------------------------------

    private static final String TAG = GenericShellActivity.class.getSimpleName();

    /**
     * Query parameter names read from the intent's data URI in handleIntent: "url" loads a web
     * page as the main content, "withPopup" names a class under the popups package, and
     * "withPopupURL" loads a web page as a popup and takes precedence over withPopup.
     */
    public static final String HAS_URL = "url";
    public static final String WITH_POPUP = "withPopup";
    public static final String WITH_POPUP_URL = "withPopupURL";

    // endregion ///////////////////////////////////// CONSTANTS ////////////////////////////////



    // ------------------------------------------------------------------------------------------
    // region //////////////////////////////////////// PROPERTIES ///////////////////////////////
    // ------------------------------------------------------------------------------------------

    protected FrameLayout contentFragmentContainer;

    /**
     * Drawer root whose drawer child is ticketMachineContainer; the child's gravity, set in
     * onCreate, decides which edge the ticket machine slides from.
     */
    private CustomDrawerLayout drawerLayout;
    protected FrameLayout menuContainer;
    private FrameLayout ticketMachineContainer;
    /**
     * Tab that reopens the ticket machine drawer; showTicketMachineTab makes it visible only once
     * ticketMachine exists.
     */
    private ImageView ticketMachineTab;

    /**
     * Both receivers are created in setReceivers during onCreate, registered in onResume and
     * unregistered in onPause.
     */
    private BroadcastReceiver endActivityReceiver;
    private BroadcastReceiver startActivityReceiver;

    /**
     * Stays null until the first end-activity broadcast that arrives while the session is valid,
     * which is why the drawer listener and showTicketMachineTab check it.
     */
    private BaseTicketMachine ticketMachine;

    protected ABCNavigation navigation;

    /**
     * Subclasses set this; on each resume a non-empty value is copied to ABCActivityController.
     */
    protected String mLastArea;

    // endregion ///////////////////////////////////// PROPERTIES /////////////////////////////



    // ------------------------------------------------------------------------------------------
    // region ///////////////////////////////////////// LIFECYCLE ///////////////////////////////
    // ------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // stopActivityLoading comes from the superclass; when it is true none of this setup runs,
        // leaving the view fields, navigation and both receivers null.
        if (!stopActivityLoading)
        {
            setContentView(R.layout.generic_shell_activity);

            contentFragmentContainer = (FrameLayout) findViewById(R.id.contentFragmentContainer);
            drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawerLayout);
            menuContainer = (FrameLayout) findViewById(R.id.menuContainer);
            ticketMachineContainer = (FrameLayout) findViewById(R.id.ticketMachineContainer);

            // The container is a DrawerLayout child, so its params carry the gravity that
            // DrawerLayout uses to identify the drawer and its edge.
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams)
                    ticketMachineContainer.getLayoutParams();

            // "short" puts the drawer on the end edge and "long" on the start edge; any other
            // value keeps the gravity from the layout file.
            if (getString(R.string.ticket_machine_type).equalsIgnoreCase("short")) {
                params.gravity = Gravity.END;
            } else if (getString(R.string.ticket_machine_type).equalsIgnoreCase("long")) {
                params.gravity = Gravity.START;
            }

            // Setting the params again makes the changed gravity take effect.
            ticketMachineContainer.setLayoutParams(params);

            ticketMachineTab = (ImageView) findViewById(R.id.ticketMachineOpenTab);

            ticketMachineTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab is hidden first so it is not visible while the drawer is open.
                    hideTicketMachineTab();
                    drawerLayout.openDrawer(ticketMachineContainer);
                }
            });

            DrawerLayout debugMenuDrawerLayout = (DrawerLayout) findViewById(R.id.debugMenuDrawerLayout);
            // Both drawers are locked closed, so a user swipe cannot open them; the ticket machine
            // opens only through the openDrawer calls here and in ticketMachineShow.
            debugMenuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    // Opening the drawer counts as an event for the machine and starts its
                    // animation; before the first end-activity broadcast there is no machine and
                    // nothing runs.
                    if(ticketMachine != null) {
                        ticketMachine.trackEvent();
                        ticketMachine.startAnimation();
                    }
                }

                @Override
                public void onDrawerClosed(View drawerView) {

                    if (ticketMachine != null) {
                        ticketMachine.hideTicketMachine();
                    }

                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    // Whenever a drag or animation settles and the drawer at the container's
                    // gravity edge is not open, the machine is hidden as well, in addition to the
                    // hide in onDrawerClosed.
                    if (newState == DrawerLayout.STATE_IDLE) {
                        if (drawerLayout != null) {
                            if (ticketMachine != null) {
                                if (ticketMachineContainer != null) {
                                    if (ticketMachineContainer.getLayoutParams() != null) {
                                        if (!drawerLayout.isDrawerOpen(((DrawerLayout.LayoutParams)
                                                ticketMachineContainer.getLayoutParams()).gravity))
                                            ticketMachine.hideTicketMachine();
                                    }
                                }
                            }
                        }
                    }
                }
            });

            adjustLayout();

            setDefaultNavigation();

            setReceivers();

            // false makes the first routed fragment replace the content without adding a
            // back-stack entry.
            handleIntent( getIntent(), false );
        }

    }



    public void onResume()
    {
        super.onResume();

        // showMessage reads and then clears the session message, so a given message is shown on
        // only one resume.
        showMessage();

        if (navigation != null)
        {
            navigation.resume();
        }

        // Receivers are live only while the activity is resumed, so broadcasts sent while it is
        // paused are not delivered here.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(endActivityReceiver, new IntentFilter("actionEndActivity"));
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(startActivityReceiver, new IntentFilter("actionStartActivity"));

        if(!Utils.isEmpty(mLastArea)){
            ABCActivityController.setCurrentActivityLastArea(mLastArea);
        }
    }



    public void onPause()
    {
        if (navigation != null)
        {
            navigation.pause();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(endActivityReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(startActivityReceiver);

        super.onPause();
    }



    public void onDestroy()
    {
        super.onDestroy();
    }



    @Override
    public void onBackPressed()
    {
        // The drawer is closed and its tab hidden before the default handling pops the back stack
        // or finishes the activity.
        ticketMachineHide();
        hideTicketMachineTab();

        super.onBackPressed();
    }



    @Override
    public boolean isSessionRequired()
    {
        return true;
    }

    // endregion ///////////////////////////////////// LIFECYCLE ///////////////////////////////



    // ------------------------------------------------------------------------------------------
    // region //////////////////////////////////////// FRAGMENT HANDLING ////////////////////////
    // ------------------------------------------------------------------------------------------

    /**
     * Replace the main content fragment of the activity
     *
     * @param fragment
     */
    public void fragReplaceContentFragment(Fragment fragment)
    {
        // With an empty back stack this is a plain replace; otherwise the top entry is popped at
        // once and the new fragment pushed with a new entry, so the depth is unchanged: depth 1
        // becomes 0 after the pop and 1 again after the push.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            fragReplaceContentFragment(fragment, false);

        }
        else
        {
            // Analytics is paused only around the immediate pop and resumed before the new
            // fragment is committed.
            AnalyticsController.pauseAnalytics();
            getSupportFragmentManager().popBackStackImmediate();
            AnalyticsController.resumeAnalytics();
            fragReplaceContentFragment(fragment, true);
        }
    }



    /**
     * Always pushes a back-stack entry so Back returns to the previous content; onNewIntent routes
     * through this.
     */
    public void fragReplaceContentFragmentWithBackStack(Fragment fragment)
    {
        fragReplaceContentFragment(fragment, true);
    }



    // helper method, replace fragment logic
    private void fragReplaceContentFragment(Fragment fragment, boolean withBackStack)
    {
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();

        // The tag is the fragment instance's hashCode as a string.
        transaction.replace(contentFragmentContainer.getId(),
                            fragment,
                            String.valueOf(fragment.hashCode()));

        if (withBackStack)
        {
            transaction.addToBackStack(null);
        }

        // commitAllowingStateLoss lets the replace run even after the activity's state has been
        // saved; the change can then be lost if the activity is later restored from that state.
        transaction.commitAllowingStateLoss();
    }



    public void addFragment(Fragment fragment, String title)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // add, unlike replace, stacks the new fragment over the current one in the same container,
        // tagged with title; Back removes it and shows the one beneath.
        transaction.add(contentFragmentContainer.getId(), fragment, title);
        transaction.addToBackStack(null);

        transaction.commitAllowingStateLoss();
    }

    // endregion ///////////////////////////////////// FRAGMENT HANDLING //////////////////////



    // ------------------------------------------------------------------------------------------
    // region //////////////////////////////////// NAVIGATION HANDLING //////////////////////////
    // ------------------------------------------------------------------------------------------

    protected void setDefaultNavigation()
    {
        // UNSPECIFIED specs let the menu report its natural width without parent limits, and that
        // width is passed to setLeftMargin.
        navigation = new ABCNavigation(this);
        menuContainer.addView(navigation);
        menuContainer.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        setLeftMargin(menuContainer.getMeasuredWidth());
    }



    public ABCNavigation getNavigation()
    {
        return navigation;
    }



    /**
     * Replaces whatever the menu container holds, including the default ABCNavigation; the
     * navigation field is not changed here, so onResume and onPause keep calling the earlier
     * object.
     */
    protected void setNavigation(View view)
    {
        // remove other views
        menuContainer.removeAllViews();
        menuContainer.addView(view);
        menuContainer.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        setLeftMargin(menuContainer.getMeasuredWidth());
    }



    private void setReceivers() {
        // Acts only with a valid session; the "keyActivityResult" extra is a JSON string that Gson
        // parses into a GameTrackerDTO.
        endActivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (SessionController.isSessionValid()) {
                    Gson gson = new Gson();
                    GameTrackerDTO gameTrackerDTO =
                            gson.fromJson(intent.getExtras().getString("keyActivityResult"),
                                    GameTrackerDTO.class);
                    // A machine is created when none exists or its container is empty, choosing
                    // the class from ticket_machine_type in the same way onCreate chooses the
                    // drawer edge.
                    if (ticketMachineContainer.getChildCount() == 0
                            || ticketMachine == null) {
                        if (getString(R.string.ticket_machine_type).equalsIgnoreCase("short")) {
                            ticketMachine = ShortTicketMachine.newInstance();
                        } else if (getString(R.string.ticket_machine_type).equalsIgnoreCase("long")) {
                            ticketMachine = TicketMachineFragment.newInstance();
                        }

                        FragmentTransaction transaction = getSupportFragmentManager()
                                .beginTransaction();
                        // Both machine types are added under the tag
                        // TicketMachineFragment.class.toString().
                        transaction.replace(ticketMachineContainer.getId(),
                                ticketMachine,
                                TicketMachineFragment.class.toString());
                        transaction.commit();
                    }
                    // Game info is set before the drawer opens, so onDrawerOpened can track and
                    // animate with the new result.
                    ticketMachine.setGameInfo(gameTrackerDTO);
                    ticketMachineShow();
                }
            }
        };

        // A new activity starting hides only the tab; the drawer state is left as it is.
        startActivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // when starting a new activity hide the ticket machine tab
                hideTicketMachineTab();
            }
        };
    }



    private void ticketMachineShow() {

        drawerLayout.openDrawer(ticketMachineContainer);
    }

    // endregion ///////////////////////////////// NAVIGATION HANDLING //////////////////////////



    // ------------------------------------------------------------------------------------------
    // region ////////////////////////////////////// INTENT HANDLING ////////////////////////////
    // ------------------------------------------------------------------------------------------

    private void handleIntent( Intent intent, Boolean fromNewIntent )
    {
        // Expected URI shape: the first path segment is the section and the #fragment part is the
        // class name, giving com.torvono.earlylearningacademy.<section>.<fragment>; for example
        // path "/games" with "#PuzzleFragment" resolves to
        // com.torvono.earlylearningacademy.games.PuzzleFragment.
        Uri uri = intent.getData();

        Logger.d( TAG, "handleIntent() uri = " + uri );

        if ( uri != null )
        {
            Fragment fragment = null;

            // With no path segments the section is null and the class name becomes
            // "...null.<fragment>", so instantiation throws.
            String sectionName = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get( 0 );

            String fragmentName = uri.getFragment();

            String URL = uri.getQueryParameter( HAS_URL );

            String withPopup = uri.getQueryParameter( WITH_POPUP );
            String withPopupURL = uri.getQueryParameter( WITH_POPUP_URL );

            // A non-empty url wins over section and fragment: the decoded address goes to a
            // WebFragment that updates the refresh button but not a parent web view.
            if ( ! Utils.isEmpty( URL ) )
            {
                Bundle args = new Bundle();

                args.putString("initUrl", Uri.decode(URL));
                args.putSerializable("updateParentWebView", false);
                args.putSerializable("updateRefreshButton", true);

                fragment = Fragment.instantiate(this, "com.torvono.earlylearningacademy.web.WebFragment", args);
            }
            else
            {
                try
                {
                    fragment =
                            Fragment.instantiate(this,
                                    "com.torvono.earlylearningacademy." + sectionName +
                                            "." + fragmentName);
                }
                catch (Exception ex)
                {
                    // On failure a name ending in "_" is retried with it trimmed, "Foo_" becoming
                    // "Foo"; if the retry also fails, fragment stays null and the null check below
                    // returns.
                    if (fragmentName != null && fragmentName.endsWith("_"))
                    {
                        try
                        {
                            fragment =
                                    Fragment.instantiate(this,
                                            "com.torvono.earlylearningacademy." + sectionName +
                                                    "." + fragmentName.substring(0, fragmentName.length() - 1));
                        }
                        catch (Exception e)
                        {
                            Logger.e(TAG, "URI Malformed! Exception: " + e.getMessage());
                        }
                    }
                    else {
                        Logger.e(TAG, "URI Malformed! Open Default fragment! Exception: " + ex.getMessage());
                        // Any other failure clears the URI from the intent, so a later getIntent()
                        // no longer carries it, and leaves the current content in place.
                        intent.setData(null);
                        return;
                    }
                }
                if ( fragment == null )
                {
                    return;
                }

                // Every query parameter becomes an argument, but only for fragments built from a
                // class name; URL fragments keep the bundle built above.
                Bundle args = Utils.getAllUriQueryParameters( uri );

                if ( args != null )
                {
                    fragment.setArguments( args );
                }
            }
            String fragClassName = fragment.getClass().getName();

            // getCurrentFragment must return a fragment here. Navigation is skipped when the
            // current class name contains the new one, which also matches by substring: a target
            // named X.Foo is skipped while X.FooBar is showing.
            String currentFragClassName = getCurrentFragment().getClass().getName();

            if ( ! currentFragClassName.contains(fragClassName))
            {
                // Intents from onNewIntent push a back-stack entry; the launch intent replaces the
                // content without growing the stack.
                if ( fromNewIntent )
                {
                    fragReplaceContentFragmentWithBackStack( fragment );
                }
                else
                {
                    fragReplaceContentFragment( fragment );
                }
            }

            // A popup is opened even when the main navigation was skipped because that screen was
            // already showing.
            if ( ! Utils.isEmpty( withPopup ) || ! Utils.isEmpty( withPopupURL ) )
            {
                Fragment popup;

                // A popup URL becomes a WebFragment that updates the parent web view; otherwise
                // withPopup names a class under the popups package, and if that cannot be
                // instantiated the method returns without a popup.
                if ( ! Utils.isEmpty( withPopupURL ) )
                {
                    Bundle args = new Bundle();

                    args.putString("initUrl", Uri.decode(withPopupURL));
                    args.putSerializable("updateParentWebView", true);
                    args.putSerializable("updateRefreshButton", false);

                    popup = Fragment.instantiate(this, "com.torvono.earlylearningacademy.web.WebFragment", args);
                }
                else
                {
                    try
                    {  popup = Fragment.instantiate(this, "com.torvono.earlylearningacademy.popups." + withPopup);  }
                    catch ( Exception ex )
                    {
                        Logger.e(TAG, "URI Malformed! Exception: " + ex.getMessage());
                        return;
                    }
                }
                showPopup( popup,
                        DisplayHelper.getInstance().getPopupWidth(),
                        DisplayHelper.getInstance().getPopupHeight()
                );
            }
        }
    }



    protected void onNewIntent( Intent intent )
    {
        // The new URI is routed before the superclass hook runs.
        handleIntent( intent, true );

        super.onNewIntent( intent );
    }

    // endregion ///////////////////////////////// INTENT HANDLING //////////////////////////////



    // ------------------------------------------------------------------------------------------
    // region //////////////////////////////////////// ADJUSTMENTS //////////////////////////////
    // ------------------------------------------------------------------------------------------

    private void adjustLayout()
    {
        // setContentDimension computes the sizes before the getters below read them; the drawer
        // gets the content size and the menu the menu size, and both casts require a
        // RelativeLayout parent.
        DisplayHelper displayHelper = DisplayHelper.getInstance();

        displayHelper.setContentDimension();

        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) drawerLayout.getLayoutParams();
        lp.width = displayHelper.getContentWidth();
        lp.height = displayHelper.getContentHeight();
        drawerLayout.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) menuContainer.getLayoutParams();
        lp.width = displayHelper.getMenuWidth();
        lp.height = displayHelper.getMenuHeight();
        menuContainer.setLayoutParams(lp);
    }

    // endregion ///////////////////////////////// ADJUSTMENTS //////////////////////////////



    // ------------------------------------------------------------------------------------------
    // region //////////////////////////////////////// HEADER HANDLING //////////////////////////
    // ------------------------------------------------------------------------------------------
    /**
     *  Sets the header for a given area with the default (blue) background
     *
     * @param area Area that fragment belongs
     */
    public void setHeader(String area)
    {
        // Uses the blue gradient resource; the two-argument version does nothing here, so a
        // subclass must override it for a header to appear.
        setHeader( area, R.drawable.header_blue_gradient );
    }

    protected void setHeader(String area, int resID) {

    }

    /**
     * Toggles the header visibility state
     */
    public void toggleHeader()
    {

    }

    // endregion ///////////////////////////////// HEADER HANDLING //////////////////////////////
    public void ticketMachineHide() {
        // Only the container is checked; drawerLayout is found in the same onCreate branch, so the
        // two are either both set or both null.
        if (ticketMachineContainer != null) {
            drawerLayout.closeDrawer(ticketMachineContainer);
        }
    }


    // ------------------------------------------------------------------------------------------
    // region ////////////////////////////////////////////// TEMP ///////////////////////////////
    // ------------------------------------------------------------------------------------------

    public void adjustButtonSizeAndPositionX(final Bitmap bitmap,
                                                    final Button button,
                                                    final int x,
                                                    final int y,
                                                    final double ratioWidth,
                                                    final double ratioHeight)
    {
        // The work is posted to the UI thread so this can be called from a background callback.
        // Size and position are bitmap or asset pixels divided by the ratios: a 300px-wide bitmap
        // with ratioWidth 1.5 gives a width of 200, and x = 150 gives a left margin of 100.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                int itemWidth = (int)(bitmap.getWidth() / ratioWidth);
                int itemHeight = (int)(bitmap.getHeight() / ratioHeight);


                FrameLayout.LayoutParams layoutParamsOrigin =
                        new FrameLayout.LayoutParams(
                                itemWidth,
                                itemHeight);

                layoutParamsOrigin.topMargin = (int) (y / ratioHeight);
                layoutParamsOrigin.leftMargin = (int) (x / ratioWidth);

                BitmapDrawable bitmapDrawable = new BitmapDrawable( getResources(), bitmap );

                StateListDrawable states = new StateListDrawable();

                states.addState(new int[]{android.R.attr.state_pressed}, bitmapDrawable);
                // Only the pressed state has a drawable and the empty state set has none, so the
                // button shows no background until it is pressed.
                states.addState(new int[]{}, null);

                button.setBackgroundDrawable(states);

                // FrameLayout params require the button's parent to be a FrameLayout.
                button.setLayoutParams(layoutParamsOrigin);
                button.setVisibility(View.VISIBLE);

            }
        });
    }

    // endregion ///////////////////////////////////////// TEMP /////////////////////////////////



    public void reloadFragment() {
        // A WebFragment reloads its page; any other fragment is detached and then reattached in
        // two queued commits, which destroys its view and creates it again.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof WebFragment) {
            ((WebFragment)fragment).reload();
        } else {
            getSupportFragmentManager().beginTransaction().detach(fragment).commit();
            getSupportFragmentManager().beginTransaction().attach(fragment).commit();
        }
    }

    public void showTicketMachineTab() {
        // Requires a created ticket machine, so the tab never appears before the first
        // end-activity broadcast; bringToFront raises it above its siblings.
        if (ticketMachineTab != null && ticketMachine != null) {
            ticketMachineTab.setVisibility(View.VISIBLE);
            ticketMachineTab.bringToFront();
        }
    }

    public void hideTicketMachineTab() {
        if (ticketMachineTab != null) {
            ticketMachineTab.setVisibility(View.GONE);
        }
    }

    private void showMessage() {
        // The message is read and cleared before the switch; feedback always shows its popup, rate
        // shows one only when rate_this_app_enabled is true, and every other type goes to
        // SystemActionHelper.
        LoginDTO.LoginMessage msg = LoginDTO.getMessageType(SessionController.getInstance().getMessage());
        SessionController.getInstance().cleanMessage();
        switch(msg) {
            case MESSAGE_POPUP_FEEDBACK:
                PopupAppFeedback.newInstance().show(getSupportFragmentManager());
                break;
            case MESSAGE_POPUP_RATE:
                if (getResources().getBoolean(R.bool.rate_this_app_enabled)){
                    PopupAppRate.newInstance().show(getSupportFragmentManager());
                }
                break;
            default:
                SystemActionHelper.showSystemInformativeMessage(this);
                break;
        }
    }

}
