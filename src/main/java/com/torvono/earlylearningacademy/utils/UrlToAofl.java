package com.torvono.earlylearningacademy.utils;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;

/**
 * Turns a content link into the aofl URL of the native screen it names.
 */
public class UrlToAofl {

    private static final String AOFL_SCHEME = "aofl:";

    /**
     * @param url - "aofl:/path", "aofl://host/path", "http://..." or "/path"; a leading "/" added by
     *            Utils.withForwardSlash in front of "aofl:" is ignored.
     * @return "aofl://&lt;domain_url&gt;/path" for an aofl link, otherwise "" (open it as a web page).
     */
    public static String parse(String url) {
        if (Utils.isEmpty(url)) {
            return "";
        }
        String link = url.startsWith("/" + AOFL_SCHEME) ? url.substring(1) : url;
        if (!link.startsWith(AOFL_SCHEME)) {
            return "";
        }
        String rest = link.substring(AOFL_SCHEME.length());
        if (rest.startsWith("//")) {
            return Utils.formatAoflUrl(link);
        }
        // "aofl:/section/Activity#Fragment" has no host, so the app's own domain is put in.
        String domain = CalleRelApplication.getInstance().getString(R.string.domain_url);
        return "aofl://" + domain + Utils.withForwardSlash(rest);
    }
}
