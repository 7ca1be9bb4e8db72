/*
 * Finds a screen's web view by a depth-first search from the window's decor view, returning the
 * first WebView met in child order, or null if there is none.
 */
package com.torvono.earlylearningacademy.login;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/** What the login tests share: finding a screen's web view. */
final class Sessions {

    private Sessions() {
    }

    static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    /**
     * Children are searched in index order, and the search stops at the first match, so nested
     * groups are searched before later siblings.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
