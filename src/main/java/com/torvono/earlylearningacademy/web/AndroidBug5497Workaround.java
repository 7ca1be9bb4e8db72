package com.torvono.earlylearningacademy.web;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.popups.PopupDialogFragment;
import com.torvono.earlylearningacademy.popups.PopupFragment;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;

/**
 * Workaround for Android bug 5497: resizes or shifts the web content frame
 * when the soft keyboard is shown or hidden, so input boxes stay visible.
 */
public class AndroidBug5497Workaround
{
    private static final String TAG = AndroidBug5497Workaround.class.getName();

    private final Activity activity;
    private final WebView webview;
    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private int origTopMargin;
    private int origBottomMargin;

    // page data set from the web page through setWebpageData
    private static float yOffset;
    private static float pageScale;

    // when set, the frame is shifted by margins instead of being resized
    private static boolean injectKeyboardJS;

    /**
     * The constructor registers a layout listener that keeps the instance alive. injectJS goes
     * into a static field, so the latest call applies to every instance at its next layout pass.
     */
    public static void assistActivity (Activity activity, boolean injectJS)
    {
        new AndroidBug5497Workaround (activity);
        injectKeyboardJS = injectJS;
    }

    private AndroidBug5497Workaround (Activity activity)
    {
        this.activity = activity;
        FrameLayout content = (FrameLayout) activity.findViewById( R.id.webFragment);
        // floating web fragments (game view) must use the fragment container layout because it is ontop of a fragment instead of in an activity
        if (content == null)
        {
            content = ((GenericActivity) activity).getPopupFragment().getFragContainer();
        }
        WebView temp = (WebView) activity.findViewById( R.id.webView);
        // floating web fragments (game view) must use the webview inside the fragment container not the actual fragment
        if ( temp == null )
        {
            temp = (WebView) content.findViewById( R.id.webView);
        }
        webview = temp;
        if (content != null)
        {
            mChildOfContent = content.getChildAt (0);
            // Runs on every global layout pass. usableHeightPrevious limits the work to height
            // changes unless injectKeyboardJS is set.
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener ()
            {
                @Override
                public void onGlobalLayout ()
                {
                    possiblyResizeChildOfContent ();
                }
            });
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams ();

            // Kept so the shift mode can restore the margins when the keyboard hides.
            origTopMargin = frameLayoutParams.topMargin;
            origBottomMargin = frameLayoutParams.bottomMargin;
        }
    }

    private void possiblyResizeChildOfContent ()
    {
        Fragment f = ((GenericActivity) activity).getCurrentFragment();
        if ((f instanceof PopupDialogFragment && ((PopupDialogFragment) f).getDialog().isShowing() ||
             f instanceof PopupFragment && ((PopupFragment) f).getDialog().isShowing()))
        {
            Logger.v (TAG, "pop up showing skip resize");
            return; // pop-ups leave the size of the layout frame alone
        }
        // Skips the path section
        String url = webview.getUrl();
        if ( !Utils.isEmpty(url) && url.contains("path_section"))
        {
            Logger.v(TAG, "skip resize");
            return;
        }
        // No page loaded yet, so there is nothing to resize.
        if (Utils.isEmpty(url))
        {
            return;
        }
        int usableHeightNow = computeUsableHeight ();
        // always force execution if inject js
        if (usableHeightNow != usableHeightPrevious || injectKeyboardJS)
        {
            int usableHeightSansKeyboard = mChildOfContent.getRootView ().getHeight ();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A drop of more than a quarter of the root height is taken as the keyboard. E.g. root
            // 1200, visible 700: difference 500 > 300, so it is shown. Visible 1100: difference
            // 100, so it is hidden.
            if (heightDifference > (usableHeightSansKeyboard/4))
            {
                // keyboard probably just became visible
                if (injectKeyboardJS && !isSubscriptionPage())
                {
                    float offsetScaled = yOffset; // offset supplied by the web page
                    if ( offsetScaled > heightDifference )
                    {
                        offsetScaled = heightDifference; // never shift further than the keyboard height
                    }
                    if ( isPetPark()) // Pet Park needs a different offset
                    {
                        // Overrides the clamp above, making the offset the visible height. E.g.
                        // 1200 - 500 = 700.
                        offsetScaled = usableHeightSansKeyboard - heightDifference;
                    }
                    // The negative top margin and the equal bottom margin shift the frame up
                    // without changing its height.
                    frameLayoutParams.topMargin = (int) -offsetScaled; // move web-fragment up
                    frameLayoutParams.bottomMargin = (int) offsetScaled; // add space to bottom to deactivate scrolling
                    // The flag is set only here, so hideKeyboard dispatches its event only after a
                    // shift.
                    CalleRelApplication.setKeyboardVisible(true);
                }
                else // most pages, just make the frame layout smaller to fit above the keyboard
                {
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                }
            }
            else // keyboard probably just became hidden
            {
                // Runs on every pass that sees no keyboard. hideKeyboard does nothing unless the
                // visible flag is set.
                hideKeyboard ();
                if (injectKeyboardJS && !isSubscriptionPage())
                {
                    frameLayoutParams.topMargin = origTopMargin;
                    frameLayoutParams.bottomMargin = origBottomMargin;
                }
                else // most pages, just make the frame layout taller now that there isn't a keyboard in our space.
                {
                    frameLayoutParams.height = usableHeightSansKeyboard;
                }
            }
            mChildOfContent.requestLayout ();
            // A later pass with the same height is then skipped unless injectKeyboardJS is set.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight ()
    {
        Rect r = new Rect ();
        mChildOfContent.getWindowVisibleDisplayFrame (r);
        // Height of the visible window area. Space covered by the keyboard is excluded.
        return (r.bottom - r.top);
    }

    private boolean isPetPark()
    {
        String url = webview.getUrl();
        // Pet Park handling applies only above API level 16.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && !Utils.isEmpty(url) && url.contains("petprk_mainpage");
    }

    private boolean isSubscriptionPage()
    {
        // subscription page on API levels 15 to 18 gets resized instead of shifted
        String url = webview.getUrl();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 && !Utils.isEmpty(url) && url.contains("subscription");
    }

    private void hideKeyboard ()
    {
        try
        {
            if (webview != null)
            {
                if (CalleRelApplication.isKeyboardVisible())
                {
                    Logger.v (TAG, "dispatch event keyboard is being hidden: " );
                    // Cleared before the page is told, so the hidden event fires once per keyboard
                    // show.
                    CalleRelApplication.setKeyboardVisible(false);
                    webview.loadUrl ("javascript:dispatchSoftKeyboardHiddenEvent();");
                }
            }
        }
        catch (Exception e)
        {
            // Failures are logged and swallowed so a layout pass never throws from here.
            Logger.d (TAG, "Error hiding keyboard: ", e);
        }
    }

    public String getDeviceName ()
    {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        // Avoids repeating the manufacturer when the model already starts with it.
        if (model.startsWith (manufacturer))
        {
            return capitalize (model);
        }
        else
        {
            return capitalize (manufacturer) + " " + model;
        }
    }

    private String capitalize (String s)
    {
        // Null or empty input yields the placeholder instead of a name.
        if (s == null || s.length () == 0)
        {
            s = "No Device Name";
        }
        else
        {
            char first = s.charAt (0);
            if (Character.isUpperCase (first))
            {
                return s;
            }
            else
            {
                return Character.toUpperCase (first) + s.substring(1);
            }
        }
        return s;
    }

    /**
     * Static, so the values are shared by all instances. yOffset is read at the next
     * keyboard-shown pass in shift mode.
     */
    public static void setWebpageData(float offset, float scale)
    {
        yOffset = offset;
        pageScale = scale;
    }
}
