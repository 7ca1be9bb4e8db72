/*
 * Builds a navigation bar from two lists of item keys, main items and option items, taken from
 * resource arrays when null, and wires each button to actions that depend on the type of the
 * master account: demo, academic, library or other. Main buttons go into navigationWrapper; option
 * buttons go into optionsWrapper, which is shown in a PopupWindow anchored to the menuOptions
 * button. The host activity must call resume() and pause(): resume attaches the default click and
 * long-click listeners and registers the local broadcast receivers for tickets, session and
 * avatar, and pause unregisters them. The masked avatar bitmap and its URL are static, so every
 * instance shares them.
 */
package com.torvono.earlylearningacademy.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.aboutMe.AboutMeActivity;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.gui.ABCImageView;
import com.torvono.earlylearningacademy.gui.AutoResizeTextView;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.login.UserDTO;
import com.torvono.earlylearningacademy.parentHome.ParentHomeActivity;
import com.torvono.earlylearningacademy.popups.PopupMessage;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.popups.PopupSwitchUser;
import com.torvono.earlylearningacademy.studentHome.StudentHomeActivity;
import com.torvono.earlylearningacademy.teacherHome.TeacherHomeActivity;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class ABCNavigation extends LinearLayout implements View.OnLongClickListener {

	// CONSTANTS

	private static final String TAG = ABCNavigation.class.getSimpleName();

	/**
	 * Sizes in unscaled units, turned into pixels through DisplayHelper; they are public and
	 * non-final, so a change affects every instance built afterwards.
	 */
	public static int DEFAULT_LOGO_WIDTH = 100;
	public static int DEFAULT_BUTTON_WIDTH = 90;
	public static int DEFAULT_BUTTON_SPACER = 15;
	public static int DEFAULT_OPTION_HEIGHT = 75;
	public static int DEFAULT_OPTION_BUTTON_HEIGHT = 65;
	public static int DEFAULT_OPTION_BUTTON_WIDTH = 65;
	public static int DEFAULT_USERNAME_HEIGHT = 20;
	public static int DEFAULT_TOP_MARGIN = 20;
	public static int DEFAULT_BOTTOM_MARGIN = 5;
	/**
	 * Masked avatar shared by every instance; set by cropAndMaskAvatar, reused by init and
	 * toggleAvatar, cleared by resetAvatar.
	 */
	private static Bitmap userAvatar = null;
	/**
	 * URL of the last avatar request; toggleAvatar compares against it to avoid fetching the same
	 * image twice, and the empty string means nothing has been requested yet.
	 */
	private static String userAvatarURL = "";

	// VIEWS AND LISTENERS

	// Main Views
	protected final Context mContext;
	private final LayoutInflater inflater;
	/**
	 * Holds the main buttons, in the order given by the main item list.
	 */
	private LinearLayout navigationWrapper;
	/**
	 * Inflated from its own layout and never added to this view; it becomes the content of the
	 * options popup.
	 */
	private LinearLayout optionsWrapper;
	// Main Navigation Options
	private CustomNetworkImageViewWithText homeButton;
	private CustomNetworkImageViewWithText aboutMeButton;
	private CustomNetworkImageViewWithText backButton;
	/**
	 * Assigned by both loops in buildNavigation, so when "changeUser" appears in both lists this
	 * ends up as the option-panel button.
	 */
	private CustomNetworkImageViewWithText changeUserButton;
	private CustomNetworkImageViewWithText languageButton;
	// Menu Options Panel
	private PopupWindow popup;
	private CustomNetworkImageViewWithText menuOptions;
	/**
	 * Root of the subtree walked by the ellipsis toggles.
	 */
	private RelativeLayout menuWrapper;
	// Menu Options
	private CustomNetworkImageViewWithText settingsButton;
	private CustomNetworkImageViewWithText parentsButton;
	// Res Quality Button
	private ABCImageView resQualityNormalButton;
	private ABCImageView resQualityHighButton;
	private TextView resQualityTextView;
	// User Name
	private AutoResizeTextView userName;
	// Broadcast Receivers
	private BroadcastReceiver ticketUpdateReceiver;
	private BroadcastReceiver sessionUpdateReceiver;
	private BroadcastReceiver avatarUpdateReceiver;

	// VARS
	private final UserDTO masterAccountUserDTO;
	/**
	 * Pixel width of a main button, reused by adjustAvatarTicketPadding to centre the ticket text.
	 */
	private int scaledButtonWidth;
	private int scaledLogoWidth;

	// Listeners
	private final View.OnClickListener homeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (SessionController.getInstance().getCurrentUser() == null) {
				NavigationHelper.launchLogin(mContext, null);
			} else {
				Intent intent;
				if (SessionController.getInstance().getMasterAccountUser().isDemoAccount()) {
					intent = NavigationHelper.getLimitedParentIntent();
				} else {
					intent = new Intent(mContext, StudentHomeActivity.class);
					// CLEAR_TOP reuses an existing student home in the back stack and finishes the
					// activities above it, rather than stacking another copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				mContext.startActivity(intent);
			}
		}
	};
	/**
	 * Demo accounts get the limited parent screen, library accounts open the library page as a
	 * VIEW intent on a formatted URL, and every other account opens the About Me screen.
	 */
	private final View.OnClickListener aboutMeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent;
			if (masterAccountUserDTO.isDemoAccount()) {
				intent = NavigationHelper.getLimitedParentIntent();
			} else if (masterAccountUserDTO.isLibraryAccount()) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.formatAoflUrl(mContext.getString(R.string.aboutme_library_url))));
			} else {
				intent = new Intent(mContext, AboutMeActivity.class);
			}
			mContext.startActivity(intent);
		}
	};
	/**
	 * One of four flows, chosen by master account type: demo logs out, academic returns to the
	 * teacher home, library starts a new session, and any other account picks a user from
	 * PopupSwitchUser.
	 */
	private final View.OnClickListener changeUserClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Demo: after confirmation, logs out and shows the non-member screen on success; only
			// the success callback is overridden.
			if (masterAccountUserDTO.isDemoAccount()) {
				String title = mContext.getString(R.string.logout);
				String body = mContext.getString(R.string.popup_logout_body);
				String affirm = mContext.getString(R.string.yes);
				String decline = mContext.getString(R.string.cancel);
				PopupMessage logoutPopup = PopupMessage.newInstance(title, body, affirm, decline);
				logoutPopup.setOnAffirmListener(new PopupMessage.OnAffirmListener() {
					@Override
					public void onAffirm() {
						SessionController.getInstance().logout(new SessionController.Listener() {
							@Override
							public void onSuccess(String response) {
								NavigationHelper.launchNonMember(mContext);
							}
						});
					}
				});
				// The popups need a FragmentManager, so mContext must be a FragmentActivity, or
				// this cast throws.
				logoutPopup.show(((FragmentActivity) mContext).getSupportFragmentManager(), null);
			} else if (masterAccountUserDTO.isAcademicAccount()) {
				String title = mContext.getString(R.string.popup_switch_user_confirm_title);
				String body = mContext.getString(R.string.popup_switch_user_confirm_body);
				String affirm = mContext.getString(R.string.yes);
				String decline = mContext.getString(R.string.cancel);
				PopupMessage switchUserPopup = PopupMessage.newInstance(title, body, affirm, decline);
				switchUserPopup.setOnAffirmListener(new PopupMessage.OnAffirmListener() {
					@Override
					public void onAffirm() {
						Intent intent = new Intent(mContext, TeacherHomeActivity.class);
						// NEW_TASK together with CLEAR_TASK finishes every activity in the task
						// before the teacher home starts.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						mContext.startActivity(intent);
					}
				});
				switchUserPopup.show(((FragmentActivity) mContext).getSupportFragmentManager(), null);
			} else if (masterAccountUserDTO.isLibraryAccount()) {
				// Library: the new session is a switch back to the master account's own user id;
				// success opens the library welcome screen and failure only closes the popup.
				final PopupMessage startNewSessionPopup = PopupMessage.newInstance(
						mContext.getString(R.string.nav_options_start_new_session),
						mContext.getString(R.string.popup_library_switch_user_body),
						mContext.getString(R.string.yes),
						mContext.getString(R.string.no));
				startNewSessionPopup.setOnAffirmListener(new PopupMessage.OnAffirmListener() {

					@Override
					public void onAffirm() {
						SessionController.getInstance().switchToUser(SessionController.getInstance().getMasterAccountUser().userId, new SessionController.Listener() {

							@Override
							public void onSuccess(String response) {
								NavigationHelper.launchLibraryWelcome(mContext);
							}

							@Override
							public void onFailure(GenericFailureDTO failure) {
								startNewSessionPopup.dismiss();
							}
						});
					}
				});
				startNewSessionPopup.setOnDeclineListener(new PopupMessage.OnDeclineListener() {

					@Override
					public void onDecline() {
						startNewSessionPopup.dismiss();
					}
				});
				startNewSessionPopup.show(((FragmentActivity) mContext).getSupportFragmentManager());
			} else {
				PopupSwitchUser.newInstance().show(((FragmentActivity) mContext).getSupportFragmentManager());
			}
		}
	};
	/**
	 * Closes the options popup, then picks the target: teacher home opened through a VIEW intent
	 * whose data URL names the teacher fragment for academic accounts, nothing for library
	 * accounts, and parent home for the rest.
	 */
	private final View.OnClickListener masterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			hidePopupMenu();
			final PopupPassword popupPassword = PopupPassword.newInstance();
			Intent intent;
			if (masterAccountUserDTO.isAcademicAccount()) {
				intent = new Intent(mContext, TeacherHomeActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				String url = Utils.formatAoflUrl("aofl://callerel.com/teacherHome/TeachHomeActivity#TeacherHomeFragment");
				intent.setData(Uri.parse(url));
			} else if (masterAccountUserDTO.isLibraryAccount()) {
				intent = null;
			} else {
				intent = new Intent(mContext, ParentHomeActivity.class);
			}
			// Library accounts leave intent null, so the flag is only added when there is a
			// target.
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			// Library accounts are refused with a message. A password is required when the current
			// user is not authorized or is an academic account; otherwise the target opens
			// directly.
			if (masterAccountUserDTO.isLibraryAccount()) {
				NavigationHelper.actionNotSupported((GenericActivity) mContext, mContext.getString(R.string.library_action_not_available_title), mContext.getString(R.string.library_action_not_available_body));
			} else if (!SessionController.getInstance().currentUserIsAuthorized() || SessionController.getInstance().getCurrentUser().isAcademicAccount()) {
				// Copied into a final local so the anonymous listener can capture it; intent
				// itself is assigned in several branches.
				final Intent intent1 = intent;
				popupPassword.setPopupPasswordListener(new PopupPassword.PopupPasswordListener() {
					@Override
					public void onPasswordValid() {
						mContext.startActivity(intent1);
					}
				});
				popupPassword.show(((FragmentActivity) mContext).getSupportFragmentManager(), null);
			} else {
				mContext.startActivity(intent);
			}
		}
	};
	/**
	 * Stores the choice under "resource_quality" in the shared preference file, the same key and
	 * file that buildNavigation reads back with "normal" as the default, then sets the resource
	 * quality cookie.
	 */
	private final View.OnClickListener resQualityNormalClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			setResQualityUI("normal");
			hidePopupMenu();
			new SharedPref(mContext, "com.torvono.earlylearningacademy.preferences").setPref("resource_quality", "normal");
			// Update the resource quality cookie
			Utils.setCookie(Utils.getResourceQualityCookie());
		}
	};
	/**
	 * Same steps as the normal choice, followed by an informational popup about the high setting.
	 */
	private final View.OnClickListener resQualityHighClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			setResQualityUI("high");
			hidePopupMenu();
			new SharedPref(mContext, "com.torvono.earlylearningacademy.preferences").setPref("resource_quality", "high");
			// Update the resource quality cookie
			Utils.setCookie(Utils.getResourceQualityCookie());
			// Show popup message
			String title = mContext.getString(R.string.popup_res_quality_high_title);
			String body = mContext.getString(R.string.popup_res_quality_high_body);
			PopupMessage.newInstance(title, body, true).show(((FragmentActivity) mContext).getSupportFragmentManager(), null);
		}
	};
	/**
	 * Passes the press on to the hosting activity's back handling.
	 */
	private final View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			((FragmentActivity) mContext).onBackPressed();
		}
	};
	/**
	 * The settings page is a WebFragment shown through GenericShellActivity.showPopup at
	 * DisplayHelper's popup size, so mContext must be a GenericShellActivity. Library accounts are
	 * refused, and the password gate follows the same rule as the master button.
	 */
	private final View.OnClickListener settingsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			hidePopupMenu();
			final PopupPassword popupPassword = PopupPassword.newInstance();
			final WebFragment settingsWebView = WebFragment.builder().initUrl(mContext.getString(R.string.settingsPopUp)).build();
			if (masterAccountUserDTO.isLibraryAccount()) {
				NavigationHelper.actionNotSupported((GenericActivity) mContext, mContext.getString(R.string.library_action_not_available_title), mContext.getString(R.string.library_action_not_available_body));
			} else if (!SessionController.getInstance().currentUserIsAuthorized() || SessionController.getInstance().getCurrentUser().isAcademicAccount()) {
				popupPassword.setPopupPasswordListener(new PopupPassword.PopupPasswordListener() {
					@Override
					public void onPasswordValid() {
						((GenericShellActivity) mContext).showPopup(settingsWebView, DisplayHelper.getInstance().getPopupWidth(), DisplayHelper.getInstance().getPopupHeight());
					}
				});
				popupPassword.show(((FragmentActivity) mContext).getSupportFragmentManager(), null);
			} else {
				((GenericShellActivity) mContext).showPopup(settingsWebView, DisplayHelper.getInstance().getPopupWidth(), DisplayHelper.getInstance().getPopupHeight());
			}
		}
	};

	// CONSTRUCTORS

	public ABCNavigation(Context context) {
		// mContext and inflater are set before init, which needs both. The receivers are only
		// created here; nothing is registered until resume().
		super(context);
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		masterAccountUserDTO = SessionController.getInstance().getMasterAccountUser();
		setReceivers();
		init(null, null);
	}

	/**
	 * Either array may be null; init then falls back to the matching resource array, and an empty
	 * option array hides the menu button.
	 */
	public ABCNavigation(Context context, String[] navMain, String[] navOption) {
		super(context);
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		masterAccountUserDTO = SessionController.getInstance().getMasterAccountUser();
		setReceivers();
		init(navMain, navOption);
	}

	// METHODS

	private void init(String[] navMain, String[] navOption) {
		// Resize and set width of views based on provided string array or resource arrays
		DisplayHelper displayHelper = DisplayHelper.getInstance();
		// These sizes are computed before inflation because buildNavigation and
		// adjustAvatarTicketPadding read them.
		scaledButtonWidth = displayHelper.getScaledSize(DEFAULT_BUTTON_WIDTH);
		scaledLogoWidth = displayHelper.getScaledSize(DEFAULT_LOGO_WIDTH);
		int scaledMargin = displayHelper.getScaledSize(DEFAULT_TOP_MARGIN);
		// Inflating with this as root attaches the layout directly to the bar.
		inflater.inflate(R.layout.abc_navigation, this);
		// Sized to a square of the scaled logo width, with one spacer of bottom margin.
		ABCImageView uselessButton = (ABCImageView) findViewById(R.id.uselessButton);

		uselessButton.getLayoutParams().width = scaledLogoWidth;
		uselessButton.getLayoutParams().height = scaledLogoWidth;
		displayHelper.setScaledMargin(0, 0, 0, DEFAULT_BUTTON_SPACER, uselessButton);
		menuWrapper = (RelativeLayout) findViewById(R.id.menuWrapper);
		menuWrapper.setPadding(0, scaledMargin, 0, 0);
		navigationWrapper = (LinearLayout) findViewById(R.id.navigationWrapper);
		// The popup content comes from a separate layout and is never attached here, so the
		// ellipsis walks over menuWrapper do not reach it.
		optionsWrapper = (LinearLayout) inflater.inflate(R.layout.abc_navigation_more, null).findViewById(R.id.optionsWrapper);
		// Asks for the status bar to stay hidden while the options panel is visible.
		optionsWrapper.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
		menuOptions = (CustomNetworkImageViewWithText) findViewById(R.id.menuOptions);
		menuOptions.setScaledSize(DEFAULT_OPTION_BUTTON_WIDTH, DEFAULT_OPTION_BUTTON_HEIGHT);
		menuOptions.setScaledMargin(0, 0, 0, 10);

		// Check if args are null and populate navigation with default or passed in args
		if (navMain == null) {
			navMain = getResources().getStringArray(R.array.arrayNavigationMain);
		}
		if (navOption == null) {
			navOption = getResources().getStringArray(R.array.arrayNavigationOption);
		}
		buildNavigation(navMain, navOption);

		// If we have no options to show, then hide the option view
		if (navOption.length < 1) {
			hideMenuOptions();
		}
		// A shared avatar already masked by any instance is shown at once. Otherwise toggleAvatar
		// starts a fetch and the default About Me image stands in until it arrives.
		if (aboutMeButton != null) {
			// If we already retrieved the User Avatar, then show it; otherwise
			// show placeholder and fetch it
			if (userAvatar != null) {
				aboutMeButton.setImageBitmap(userAvatar);
			} else {
				toggleAvatar();
				aboutMeButton.setDefaultImageResId(R.drawable.menu_about_me);
			}
		}
		if (userName != null) {
			// Replaces the spacer-based height set while building the About Me item with the user
			// name height (15 to 20 before scaling).
			userName.setScaledHeight(DEFAULT_USERNAME_HEIGHT);
			setUserName();
		}
		// updateTicketCount() reads the current user's ticket total, so it runs only with a valid
		// session. Demo accounts lose the options button even when options were supplied.
		if (SessionController.isSessionValid()) {
			updateTicketCount();

			// disable menu options for demo accounts
			if (masterAccountUserDTO.isDemoAccount()) {
				hideMenuOptions();
			}
		}
	}

	/**
	 * Shows the current user's first name, or an empty string when there is no user or no first
	 * name. On API 15 and below the name is padded on both sides with DOUBLE_BYTE_SPACE, so "Ann"
	 * becomes DOUBLE_BYTE_SPACE + "Ann" + DOUBLE_BYTE_SPACE.
	 */
	private void setUserName() {
		if (userName != null) {
			UserDTO curUser = SessionController.getInstance().getCurrentUser();
			if (curUser != null && curUser.firstName != null) {
				String name = curUser.firstName;

				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					name = CustomNetworkImageViewWithText.DOUBLE_BYTE_SPACE + name + CustomNetworkImageViewWithText.DOUBLE_BYTE_SPACE;
				}
				userName.setText(name);
			} else {
				userName.setText("");
			}
		}
	}

	/**
	 * This method inflates and sets the main navigation and the options menu
	 * 
	 * @param navItems
	 * @param optionItems
	 */
	private void buildNavigation(String[] navItems, String[] optionItems) {
		View v;
		Resources res = getResources();
		// Views are added in list order, unknown keys fall through the switch and are ignored, and
		// a repeated key adds a second view while the field keeps only the last one.
		for (String navItem : navItems) {
			switch (navItem) {

			// The About Me item holds the avatar button, with the ticket count as its text, and
			// the user name. When the text resizes, the ticket padding is recomputed.
			case "aboutMe":
				v = View.inflate(mContext, R.layout.abc_navigation_item_about_me, null);
				aboutMeButton = (CustomNetworkImageViewWithText) v.findViewById(R.id.aboutMeButton);
				aboutMeButton.getLayoutParams().width = scaledButtonWidth;
				aboutMeButton.getLayoutParams().height = scaledButtonWidth;
				aboutMeButton.setOnTextResizedListener(new AutoResizeTextView.OnTextResizeListener() {
					@Override
					public void onTextResize(TextView textView, float oldSize, float newSize) {
						adjustAvatarTicketPadding();
					}
				});
				userName = (AutoResizeTextView) v.findViewById(R.id.userName);
				userName.setScaledHeight(DEFAULT_BUTTON_SPACER);
				userName.resizeText();
				// The margin is set after addView because a view inflated with a null root carries
				// no layout params until its parent assigns them.
				navigationWrapper.addView(v);
				DisplayHelper.getInstance().setScaledMargin(0, 0, 0, 5, v);
				break;

			case "home":
				homeButton = new CustomNetworkImageViewWithText(mContext);
				// Added before sizing, so the button already carries the layout params that
				// addView assigns.
				navigationWrapper.addView(homeButton);
				homeButton.setScaledSize(DEFAULT_BUTTON_WIDTH, DEFAULT_BUTTON_WIDTH);
				homeButton.setScaledMargin(0, 0, 0, DEFAULT_BUTTON_SPACER);
				homeButton.setDefaultImageResId(R.drawable.menu_home);
				homeButton.setText(R.string.nav_home);
				homeButton.setTextHeight(25);
				homeButton.setTextMarginBottom(8);
				break;

			case "language":
				languageButton = new CustomNetworkImageViewWithText(mContext);
				navigationWrapper.addView(languageButton);
				languageButton.setScaledSize(DEFAULT_BUTTON_WIDTH, DEFAULT_BUTTON_WIDTH);
				languageButton.setScaledMargin(0, 0, 0, DEFAULT_BUTTON_SPACER);
				languageButton.setDefaultImageResId(R.drawable.menu_language);
				languageButton.setText(R.string.nav_language);
				languageButton.setTextHeight(22);
				languageButton.setTextMarginBottom(8);
				break;

			case "back":
				backButton = new CustomNetworkImageViewWithText(mContext);
				navigationWrapper.addView(backButton);
				backButton.setScaledSize(DEFAULT_BUTTON_WIDTH, DEFAULT_BUTTON_WIDTH);
				backButton.setScaledMargin(0, 0, 0, DEFAULT_BUTTON_SPACER);
				backButton.setDefaultImageResId(R.drawable.menu_back);
				backButton.setText(R.string.nav_back);
				backButton.setTextHeight(22);
				backButton.setTextMarginBottom(8);
				break;

			case "changeUser":
				changeUserButton = new CustomNetworkImageViewWithText(mContext);
				navigationWrapper.addView(changeUserButton);
				changeUserButton.setScaledSize(DEFAULT_BUTTON_WIDTH, DEFAULT_BUTTON_WIDTH);
				changeUserButton.setScaledMargin(0, 0, 0, DEFAULT_BUTTON_SPACER);
				changeUserButton.setDefaultImageResId(R.drawable.menu_change_user);
				changeUserButton.setTextMaxLines(2);
				// Library accounts label this button as starting a new session; the long-click
				// sound follows the same rule.
				if (masterAccountUserDTO.isLibraryAccount()) {
					changeUserButton.setText(R.string.nav_options_start_new_session);
				} else {
					changeUserButton.setText(R.string.nav_change_user);
				}
				// Text height and margins come from integer resources, so they can vary by
				// configuration.
				changeUserButton.setTextHeight(res.getInteger(R.integer.nav_changeuser_text_height));
				changeUserButton.setTextMarginBottom(res.getInteger(R.integer.nav_changeuser_text_margin_bottom));
				changeUserButton.setTextMarginLeft(res.getInteger(R.integer.nav_changeuser_text_margin_left));
				break;
			}
		}

		for (String optionItem : optionItems) {
			switch (optionItem) {
			// Replaces any main-bar changeUser button in the field; only the last one created
			// receives listeners in resetListeners.
			case "changeUser":
				changeUserButton = new CustomNetworkImageViewWithText(mContext);
				optionsWrapper.addView(changeUserButton);
				changeUserButton.setScaledSize(DEFAULT_OPTION_BUTTON_WIDTH, DEFAULT_OPTION_BUTTON_HEIGHT);
				changeUserButton.setDefaultImageResId(R.drawable.menu_options_change_user);
				changeUserButton.setText(R.string.nav_options_change_user);
				changeUserButton.setTextHeight(20);
				changeUserButton.setImagePaddingBottom(res.getInteger(R.integer.nav_options_item_padding_bottom));
				changeUserButton.setmTextColor(res.getColor(R.color.nav_options_more_text_green));
				changeUserButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				break;

			// Accepted as a key, but it adds nothing to the panel.
			case "language":
				break;

			// Icon and label follow the account type: teacher for academic, librarian (with the
			// teacher icon) for library, and parent for the rest.
			case "master":
				parentsButton = new CustomNetworkImageViewWithText(mContext);
				optionsWrapper.addView(parentsButton);
				parentsButton.setScaledSize(DEFAULT_OPTION_BUTTON_WIDTH, DEFAULT_OPTION_BUTTON_HEIGHT);
				if (masterAccountUserDTO.isAcademicAccount()) {
					parentsButton.setDefaultImageResId(R.drawable.menu_options_teacher);
					parentsButton.setText(R.string.nav_options_teacher);
				} else if (masterAccountUserDTO.isLibraryAccount()) {
					parentsButton.setDefaultImageResId(R.drawable.menu_options_teacher);
					parentsButton.setText(R.string.nav_options_librarian);
				} else {
					parentsButton.setDefaultImageResId(R.drawable.menu_options_parents);
					parentsButton.setText(R.string.nav_options_parent);
				}
				parentsButton.setTextHeight(20);
				parentsButton.setImagePaddingBottom(res.getInteger(R.integer.nav_options_item_padding_bottom));
				parentsButton.setmTextColor(res.getColor(R.color.nav_options_more_text_green));
				parentsButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				break;

			case "settings":
				settingsButton = new CustomNetworkImageViewWithText(mContext);
				optionsWrapper.addView(settingsButton);
				// Copies the settings label's final text size onto the resolution label. The null
				// check happens at resize time, so the order of the two keys in the list does not
				// matter.
				settingsButton.setOnTextResizedListener(new AutoResizeTextView.OnTextResizeListener() {
					@Override
					public void onTextResize(TextView textView, float oldSize, float newSize) {
						if (resQualityTextView != null) {
							resQualityTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
						}
					}
				});
				settingsButton.setScaledSize(DEFAULT_OPTION_BUTTON_WIDTH, DEFAULT_OPTION_BUTTON_HEIGHT);
				settingsButton.setDefaultImageResId(R.drawable.menu_options_settings);
				settingsButton.setText(R.string.nav_options_settings);
				settingsButton.setTextHeight(20);
				settingsButton.setImagePaddingBottom(res.getInteger(R.integer.nav_options_item_padding_bottom));
				settingsButton.setmTextColor(res.getColor(R.color.nav_options_more_text_green));
				settingsButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				break;

			case "resQuality":
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.abc_navigation_item_res_quality, null, false);
				optionsWrapper.addView(v);
				DisplayHelper.getInstance().setScaledHeight(v, DEFAULT_OPTION_BUTTON_HEIGHT);
				resQualityNormalButton = (ABCImageView) v.findViewById(R.id.leftButton);
				resQualityHighButton = (ABCImageView) v.findViewById(R.id.rightButton);
				resQualityTextView = (TextView) v.findViewById(R.id.label);
				resQualityTextView.setTextColor(res.getColor(R.color.nav_options_more_text_green));
				// Draws the stored choice, defaulting to "normal" when nothing is saved.
				setResQualityUI(new SharedPref(mContext, "com.torvono.earlylearningacademy.preferences").getStringPref("resource_quality", "normal"));
				break;
			}
		}
	}

	/**
	 * Removes the long-click listeners on Navigation buttons and the click
	 * listener on the options menu button.
	 */
	public void disableClickListeners() {
		// Removes only the long-click listeners of the four main buttons; their click listeners
		// stay, and the option buttons are left as they are.
		if (homeButton != null) {
			homeButton.setOnLongClickListener(null);
		}
		if (aboutMeButton != null) {
			aboutMeButton.setOnLongClickListener(null);
		}
		if (backButton != null) {
			backButton.setOnLongClickListener(null);
		}
		if (changeUserButton != null) {
			changeUserButton.setOnLongClickListener(null);
		}
		menuOptions.setOnClickListener(null);
	}

	/**
	 * Resets the onClick listeners on Navigation buttons, setting them to the
	 * default listeners defined in this class.
	 */
	public void resetListeners() {
		// Called from resume(), so it replaces any listener set earlier through the
		// set...ClickListener methods; custom listeners must be set after resume() to survive it.
		// Every long press goes to onLongClick.
		if (homeButton != null) {
			homeButton.setOnClickListener(homeClickListener);
			homeButton.setOnLongClickListener(this);
		}
		if (aboutMeButton != null) {
			aboutMeButton.setOnClickListener(aboutMeClickListener);
			aboutMeButton.setOnLongClickListener(this);
		}
		if (backButton != null) {
			backButton.setOnClickListener(backClickListener);
			backButton.setOnLongClickListener(this);
		}
		if (changeUserButton != null) {
			changeUserButton.setOnClickListener(changeUserClickListener);
			changeUserButton.setOnLongClickListener(this);
		}
		if (settingsButton != null) {
			settingsButton.setOnClickListener(settingsClickListener);
			settingsButton.setOnLongClickListener(this);
		}
		if (parentsButton != null) {
			parentsButton.setOnClickListener(masterClickListener);
			parentsButton.setOnLongClickListener(this);
		}
		if (resQualityNormalButton != null) {
			resQualityNormalButton.setOnClickListener(resQualityNormalClickListener);
			resQualityNormalButton.setOnLongClickListener(this);
		}
		if (resQualityHighButton != null) {
			resQualityHighButton.setOnClickListener(resQualityHighClickListener);
			resQualityHighButton.setOnLongClickListener(this);
		}
		// A new listener is created on each call; it opens the options popup.
		menuOptions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPopupMenu();
			}
		});
	}

	/**
	 * The popup is focusable and wraps its content. When it already exists it is dismissed first,
	 * so showAtLocation is never called while it is still showing.
	 */
	private void showPopupMenu() {
		if (popup == null) {
			popup = new PopupWindow(optionsWrapper, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		} else {
			hidePopupMenu();
		}
		// A transparent background drawable lets the focusable popup be dismissed by
		// touching outside it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The position comes from the menu button's location and the scaled option height.
		Point p = DisplayHelper.calculateViewLocation(menuOptions, DisplayHelper.getInstance().getScaledSize(DEFAULT_OPTION_HEIGHT));
		popup.showAtLocation(optionsWrapper, Gravity.NO_GRAVITY, p.x, p.y);
		// The panel's height and bottom margin are applied after it is shown.
		DisplayHelper.getInstance().setScaledHeight(optionsWrapper, DEFAULT_OPTION_HEIGHT);
		DisplayHelper.getInstance().setScaledMargin(0, 0, 0, DEFAULT_BOTTOM_MARGIN, optionsWrapper);
	}

	private void hidePopupMenu() {
		if (popup != null) {
			popup.dismiss();
		}
	}

	/**
	 * The null checks make this idempotent. Each receiver ignores broadcasts while the session is
	 * invalid.
	 */
	private void setReceivers() {
		if (ticketUpdateReceiver == null) {
			ticketUpdateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (SessionController.isSessionValid()) {
						// The ticket total travels in the broadcast; 0 is used when the extra is
						// missing.
						int ticketTotal = intent.getIntExtra("keyTicketTotal", 0);
						Logger.d(TAG, "Update Ticket Count: ACBNavigation: ticketTotal " + ticketTotal);
						updateTicketCount(ticketTotal);
					}
				}
			};
		}
		if (sessionUpdateReceiver == null) {
			sessionUpdateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (SessionController.isSessionValid()) {
						setUserName();
					}
				}
			};
		}
		if (avatarUpdateReceiver == null) {
			avatarUpdateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (SessionController.isSessionValid()) {
						toggleAvatar();
					}
				}
			};
		}
	}

	/**
	 * The avatar receiver is registered only when a current user exists, while the ticket and
	 * session receivers are always registered. All three use the application context's
	 * LocalBroadcastManager.
	 */
	private void registerReceivers() {
		if (SessionController.getInstance().getCurrentUser() != null) {
			updateTicketCount();
			toggleAvatar();
			LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).registerReceiver(avatarUpdateReceiver, new IntentFilter("actionAvatarUpdated"));
		}
		LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).registerReceiver(ticketUpdateReceiver, new IntentFilter("actionTicketsUpdated"));
		LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).registerReceiver(sessionUpdateReceiver, new IntentFilter("actionSessionUpdated"));
	}

	private void unRegisterReceivers() {
		// Unregisters all three receivers, including the avatar receiver even when
		// registerReceivers skipped it for lack of a current user.
		LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).unregisterReceiver(avatarUpdateReceiver);

		LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).unregisterReceiver(ticketUpdateReceiver);
		LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).unregisterReceiver(sessionUpdateReceiver);
	}

	/**
	 * Sets a listener to the About Me button
	 * 
	 * @param listener
	 */
	public void setAboutMeClickListener(OnClickListener listener) {
		// Replaces the About Me click action, but only until resetListeners runs again.
		if (aboutMeButton != null) {
			aboutMeButton.setOnClickListener(listener);
		}
	}

	/**
	 * Sets a listener to the Home button
	 * 
	 * @param listener
	 */
	public void setHomeClickListener(OnClickListener listener) {
		// Replaces the Home click action until the next resetListeners.
		if (homeButton != null) {
			homeButton.setOnClickListener(listener);
		}
	}

	/**
	 * Sets a listener to the Back button
	 * 
	 * @param listener
	 */
	public void setBackClickListener(OnClickListener listener) {
		// Replaces the Back click action until the next resetListeners.
		if (backButton != null) {
			backButton.setOnClickListener(listener);
		}
	}

	/**
	 * Sets a listener to the Change User button
	 * 
	 * @param listener
	 */
	public void setChangeUserClickListener(OnClickListener listener) {
		// Targets whichever button the changeUserButton field holds after building.
		if (changeUserButton != null) {
			changeUserButton.setOnClickListener(listener);
		}
	}

	/**
	 * Display current user's avatar
	 */
	public void toggleAvatar() {
		// With no About Me button or an empty avatar URL, the current image is left unchanged.
		if (aboutMeButton != null) {
			String avatarUrl = SessionController.getInstance().getCurrentUserAvatarURL();
			if (!Utils.isEmpty(avatarUrl)) {
				if (!avatarUrl.contains("http://") && !avatarUrl.contains("https://")) {
					avatarUrl = APIController.getInstance().getCDN(avatarUrl);
				}
				// A URL different from the last request starts a fetch. The same URL only
				// reapplies the shared bitmap, so while that fetch is pending or after it has
				// failed nothing happens until resetAvatar clears the URL.
				if (!userAvatarURL.equals(avatarUrl)) {
					// Recorded before the request, so a repeat call during the download does not
					// start a second fetch.
					userAvatarURL = avatarUrl;
					// Get avatar via ImageLoader and bitmap image
					VolleySingleton.getInstance().getImageLoader().get(avatarUrl, new ImageLoader.ImageListener() {

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

							// Volley's ImageLoader calls onResponse once synchronously inside
							// get() with isImmediate true: with the bitmap when it is cached, else
							// with none and later again with the downloaded one. A bitmap is
							// cropped and shown whichever delivery brings it.
							if (response.getBitmap() != null) {
								cropAndMaskAvatar(response.getBitmap());
							}
						}

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// A failed download is only logged; the placeholder or previous image
							// stays.
							Logger.e(TAG, volleyError.getMessage() != null ? volleyError.getMessage() : "Something went wrong fetching the image");
						}
					});
				} else if (userAvatar != null) {
					aboutMeButton.setImageBitmap(userAvatar);
				}
			}
		}
	}

	/**
	 * Method to mask the user avatar to the proper shape
	 *
	 * @param source a bitmap of the user avatar
	 */
	private void cropAndMaskAvatar(Bitmap source) {
		// Setup options for all bitmaps
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Both masks are decoded as mutable bitmaps.
		options.inMutable = true;
		Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.menu_about_me_blank_mask, options);
		Bitmap mask2 = BitmapFactory.decodeResource(getResources(), R.drawable.menu_about_me_blank, options);
		// avatarWidth is the smallest of the four dimensions. Example: mask 120x120 and source
		// 300x200 give min(120, 200) = 120.
		float mw = mask.getWidth();
		float mh = mask.getHeight();
		float sw = source.getWidth();
		float sh = source.getHeight();
		int avatarWidth = (int) Math.min(Math.min(mw,mh),Math.min(sw,sh));

		Bitmap scaledSrc;
		// The short side is scaled to avatarWidth while keeping the aspect ratio. Continuing the
		// example, the source is landscape, so the width becomes (int)(120 * 300 / 200) = 180 and
		// the scaled image is 180x120. A square source takes this else branch at avatarWidth by
		// avatarWidth.
		if(sh > sw){
			int scaledH = (int) (avatarWidth * (sh/sw));
			scaledSrc = Bitmap.createScaledBitmap(source, avatarWidth, scaledH, false);
		} else {
			int scaledW = (int) (avatarWidth * ( sw / sh));
			scaledSrc = Bitmap.createScaledBitmap(source, scaledW, avatarWidth, false);
		}
		// The square is cut from the top-left corner, not the centre; in the example it keeps the
		// leftmost 120 of the 180 columns.
		Bitmap croppedSrc = Bitmap.createBitmap(scaledSrc, 0, 0, avatarWidth, avatarWidth);

		boolean hasAlpha = croppedSrc.hasAlpha();
		Bitmap normalizedSource = null;
		// The mask composite works on a mutable ARGB_8888 bitmap. When the crop is immutable, a
		// copy is made and the crop is recycled straight away, unless it is the loader's own
		// bitmap (a source already the crop's size comes back unchanged), which its cache keeps.
		if(croppedSrc.isMutable()){
			normalizedSource = croppedSrc;
		} else {
			normalizedSource = croppedSrc.copy(Bitmap.Config.ARGB_8888, true);
			if (croppedSrc != source) {
				croppedSrc.recycle();
			}
		}
		// The composite needs an alpha channel, even for an opaque avatar.
		normalizedSource.setHasAlpha(true);
		// Both masks are brought to the crop's size so the three bitmaps line up pixel for pixel.
		mask = Bitmap.createScaledBitmap(mask, avatarWidth, avatarWidth, false);
		mask2 = Bitmap.createScaledBitmap(mask2, avatarWidth, avatarWidth, false);

		userAvatar = DisplayHelper.compositeDrawableWithMask(getResources(), normalizedSource, mask).getBitmap();
		// Canvas requires a mutable bitmap, so the composite's bitmap must be mutable.
		Canvas mCanvas = new Canvas(userAvatar);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// SRC_ATOP draws the frame only where the masked avatar already has pixels, keeping the
		// avatar's shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		mCanvas.drawBitmap(mask2, 0, 0, paint);

		aboutMeButton.setImageBitmap(userAvatar);
		// The scaled masks and the normalized source are recycled after drawing; only the
		// composite kept in userAvatar stays in use.
		mask.recycle();
		mask2.recycle();
        normalizedSource.recycle();
	}

	/**
	 * Clears the shared avatar cache, so the next toggleAvatar fetches again, even for the same
	 * URL.
	 */
	public static void resetAvatar() {
		userAvatar = null;
		userAvatarURL = "";
	}

	/**
	 * Sets the current user's ticket count on the About Me button
	 */
	public void updateTicketCount() {
		// Dereferences the current user without a check, so callers must make sure one exists. The
		// padding is computed from the current text width, and the resize listener set in
		// buildNavigation recomputes it once the new text is sized.
		if (aboutMeButton != null) {
			adjustAvatarTicketPadding();
			aboutMeButton.setText(Utils.format(SessionController.getInstance().getCurrentUser().totalTickets));
		}
	}

	/**
	 * Same as above, but uses the total carried by the ticket broadcast instead of reading the
	 * session.
	 */
	public void updateTicketCount(int ticketTotal) {
		if (aboutMeButton != null) {
			adjustAvatarTicketPadding();
			aboutMeButton.setText(Utils.format(ticketTotal));
		}
	}

	/**
	 * Short text is pushed towards the centre, longer text gets the fixed padding. Example with
	 * scaledButtonWidth 90 and paddingLeft 10: text width 40 gives 20 + 10 < 45, so padding = 45 -
	 * 40 / 3 = 45 - 13 = 32; text width 80 gives 40 + 10 >= 45, so padding = 10. Callers must
	 * check aboutMeButton for null first.
	 */
	private void adjustAvatarTicketPadding() {
		int paddingLeft = DisplayHelper.getInstance().getScaledSize(getResources().getInteger(R.integer.nav_avatar_text_padding_left));
		if ((aboutMeButton.getTextWidth() / 2) + paddingLeft < (scaledButtonWidth / 2)) {
			aboutMeButton.setTextPaddingLeft(((scaledButtonWidth / 2) - (aboutMeButton.getTextWidth() / 3)), true);
		} else {
			aboutMeButton.setTextPaddingLeft(paddingLeft, true);
		}
	}

	/**
	 * To be called from the activity's onResume
	 */
	public void resume() {
		// Listeners are attached before the receivers are registered. The refresh below runs only
		// with a current user, because updateTicketCount() reads that user.
		resetListeners();
		registerReceivers();
		if (SessionController.getInstance().getCurrentUser() != null) {
			updateTicketCount();
			toggleAvatar();
			setUserName();
		}
	}

	/**
	 * To be called from the activity's onPause
	 */
	public void pause() {
		// Stops the broadcasts and pauses every sound registered under this class's tag.
		unRegisterReceivers();
		MediaController.getInstance().pauseByTag(TAG);
	}

	/**
	 * Registers the rollover sounds under TAG on each attach; onLongClick later plays them by the
	 * same URLs. Only one of the start-new-session and change-user sounds is added, chosen by
	 * account type, with a null guard on the master account here.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		MediaController.getInstance().addSound(TAG, mContext.getString(R.string.genericShellHomeRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(TAG, mContext.getString(R.string.genericShellAboutMeRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(TAG, mContext.getString(R.string.genericShellTicketsRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(TAG, mContext.getString(R.string.genericShellBackRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(TAG, mContext.getString(R.string.genericShellParentsRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(TAG, mContext.getString(R.string.genericShellSettingsRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		if (masterAccountUserDTO != null && masterAccountUserDTO.isLibraryAccount()) {
			MediaController.getInstance().addSound(TAG, mContext.getString(R.string.genericShellStartNewSessionRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		} else {
			MediaController.getInstance().addSound(TAG, mContext.getString(R.string.genericShellChangeUserRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * GONE hides only the main button column and gives up its space in the layout.
	 */
	public void hideMenu() {
		navigationWrapper.setVisibility(View.GONE);
	}

	public void showMenu() {
		navigationWrapper.setVisibility(View.VISIBLE);
	}
	/**
	 * Walks menuWrapper's subtree and turns ellipsis off on each AutoResizeTextView; the option
	 * panel is not in this tree.
	 */
	public void disableEllipsesInNav() {
		disableEllipsesInNav(menuWrapper);
	}
	/**
	 * Recursion goes into nested groups. A view that is an AutoResizeTextView is updated and not
	 * descended into.
	 */
	private void disableEllipsesInNav(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v instanceof AutoResizeTextView) {
				((AutoResizeTextView) v).setAddEllipsis(false);
			} else if (v instanceof ViewGroup) {
				disableEllipsesInNav((ViewGroup) v);
			}
		}
	}


	/**
	 * Mirror of disableEllipsesInNav, turning the ellipsis back on over the same subtree.
	 */
	public void enableEllipsesInNav() {
		enableEllipsesInNav(menuWrapper);
	}
	private void enableEllipsesInNav(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v instanceof AutoResizeTextView) {
				((AutoResizeTextView) v).setAddEllipsis(true);
			} else if (v instanceof ViewGroup) {
				enableEllipsesInNav((ViewGroup) v);
			}
		}
	}
	/**
	 * Hides the button that opens the options popup; the popup itself is not dismissed here.
	 */
	public void hideMenuOptions() {
		menuOptions.setVisibility(View.GONE);
	}

	public void showMenuOptions() {
		menuOptions.setVisibility(View.VISIBLE);
	}

	/**
	 * Any value other than "normal", including an unexpected stored string, shows the high state.
	 * It needs both resolution buttons, so call it only when "resQuality" was built.
	 */
	private void setResQualityUI(String type) {
		if (type.equals("normal")) {
			resQualityNormalButton.setImageResource(R.drawable.menu_options_res_quality_normal_on);
			resQualityHighButton.setImageResource(R.drawable.menu_options_res_quality_high_off);
		} else {
			resQualityNormalButton.setImageResource(R.drawable.menu_options_res_quality_normal_off);
			resQualityHighButton.setImageResource(R.drawable.menu_options_res_quality_high_on);
		}
	}

	/**
	 * Matches the pressed view by id against each button in turn, and the first match plays its
	 * rollover sound. The resolution buttons match no branch, so a long press on them plays
	 * nothing. Returning true consumes every long press.
	 */
	@Override
	public boolean onLongClick(View v) {
		final int id = v.getId();

		if (homeButton != null && id == homeButton.getId()) {
			MediaController.getInstance().resume(TAG, mContext.getString(R.string.genericShellHomeRollOverAudioURL));
		} else if (aboutMeButton != null && id == aboutMeButton.getId()) {
			MediaController.getInstance().resume(TAG, mContext.getString(R.string.genericShellAboutMeRollOverAudioURL));
		} else if (backButton != null && id == backButton.getId()) {
			MediaController.getInstance().resume(TAG, mContext.getString(R.string.genericShellBackRollOverAudioURL));
		} else if ((changeUserButton != null && id == changeUserButton.getId())) {
			if (masterAccountUserDTO.isLibraryAccount()) {
				MediaController.getInstance().resume(TAG, mContext.getString(R.string.genericShellStartNewSessionRollOverAudioURL));
			} else {
				MediaController.getInstance().resume(TAG, mContext.getString(R.string.genericShellChangeUserRollOverAudioURL));
			}
		} else if (settingsButton != null && id == settingsButton.getId()) {
			MediaController.getInstance().resume(TAG, mContext.getString(R.string.genericShellSettingsRollOverAudioURL));
		} else if (parentsButton != null && id == parentsButton.getId()) {
			MediaController.getInstance().resume(TAG, mContext.getString(R.string.genericShellParentsRollOverAudioURL));
		}
		return true;
	}
}
