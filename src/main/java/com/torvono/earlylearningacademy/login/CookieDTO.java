package com.torvono.earlylearningacademy.login;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A cookie sent by the server (login, user and tracker cookies) or built by the app, to be put
 * into the WebView cookie store.
 */
public class CookieDTO {

    /**
     * The cookie name.
     */
    @SerializedName("type")
    public String type;

    @SerializedName("value")
    public String value;

    /**
     * "true" for a cookie that is sent over https only.
     */
    @SerializedName("secure")
    public String secure;

    @SerializedName("path")
    public String path;

    @SerializedName("domain")
    public String domain;

    /**
     * Expiry in epoch seconds; 0 is a session cookie.
     */
    @SerializedName("expire")
    public long expire;

    /**
     * The cookie in Set-Cookie form for CookieManager.setCookie, e.g.
     * "plog=abc; path=/; domain=.example.com; expires=Thu, 01 Jan 2026 00:00:00 GMT; secure;".
     */
    @Override
    public String toString() {
        StringBuilder cookie = new StringBuilder();
        cookie.append(type).append('=').append(value != null ? value : "").append(';');
        if (path != null && path.length() > 0) {
            cookie.append(" path=").append(path).append(';');
        }
        if (domain != null && domain.length() > 0) {
            cookie.append(" domain=").append(domain).append(';');
        }
        if (expire > 0) {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            cookie.append(" expires=").append(format.format(new Date(expire * 1000L))).append(';');
        }
        if ("true".equals(secure)) {
            cookie.append(" secure;");
        }
        return cookie.toString();
    }
}
