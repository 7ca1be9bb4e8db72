/*
 * Static helpers for an Android app: string checks and cleanup, random values, date and number
 * formatting, reading asset files as text or JSON, animating views open and closed, spelling
 * numbers from string resources, mapping page URLs to area names kept by ABCActivityController,
 * and building and storing cookies for the app's domain. The application context is read once when
 * the class is first used and is shared by the resource, permission and cookie helpers, so the
 * application instance must exist by then. The int overload of numberToText reads two word arrays
 * that only the Context overload fills, so the Context overload must run first. The short expand
 * and collapse overloads each supply defaults and hand off to one full version. A shared atomic
 * counter backs view id generation on old platform versions.
 */
package com.torvono.earlylearningacademy.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.login.CookieDTO;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util class to handle static class methods and method includes general utils(validations, animations,
 * etc...)
 *
 */
public class Utils {
    // Creating constant stringS
    public static final String EMPTY = "";
    /**
     * The literal text "null" is treated like an empty value by isEmpty.
     */
    public static final String NULL = "null";
    public static final String DEL_COLON = ";";
    public static final String DEL_COMMA = ",";
    public static final String DATE_FORMAT_SHORT = "yyyy-MM-dd";
    private static final String TAG = Utils.class.getName();

    // Strings used for numberToText
    public static String[] nttSubTwenty;
    /**
     * Holds the words for twenty through ninety, indexed by tens digit minus two; this array and
     * nttSubTwenty stay null until numberToText(Context, int) fills them.
     */
    public static String[] nttTens;
    /**
     * Used by getResourceId, formatAoflUrl, hasPermission and getResourceQualityCookie.
     */
    private static Context mAppContext = CalleRelApplication.getInstance().getApplicationContext();

    /**
     * Handles to check whether a target is a valid email address or not
     * @param target
     * @return boolean
     */
    public static boolean isValidEmail(CharSequence target) {
        // A null target is rejected up front so the platform email pattern never receives null.
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * This method is to check if a number is integer
     *
     * @param s: String
     * @return boolean
     */
    public static boolean isValidInt(String s) {
        // Null, blank, decimal or out-of-range input makes parseInt throw, which leaves this
        // false; a leading sign such as "+5" or "-5" parses and counts as valid.
        boolean isNumber = false;
        try {
            Integer.parseInt(s);
            isNumber = true;
        } catch (NumberFormatException nfe) {
            // Not an integer
        }
        return isNumber;
    }

    /**
     * This is to check if a string is empty or not
     *
     * @param string: String
     */
    public static boolean isEmpty(String string) {
        // True for null, for whitespace-only text and for the exact text "null"; " null " with
        // spaces is not matched because that check uses the untrimmed string.
        return string == null || EMPTY.equals(string.trim()) || NULL.equals(string);
    }

    /**
     * @param parameter: Object
     * @param <T>
     * @return boolean
     */
    public static <T> boolean checkIfNull(T parameter) {
        return (parameter == null) ? true : false;
    }

    /**
     * Generates the timestamp
     *
     * @return : Generated timestamp
     */
    public static String getTimeStamp() {
        // A new formatter is made on each call because SimpleDateFormat keeps internal state and
        // cannot be shared across threads; the output uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss:S");
        return sdf.format(new Date());
    }

    /**
     * Takes seconds since the epoch and formats them in UTC, for example 86400 with "yyyy-MM-dd"
     * gives "1970-01-02"; zero or negative input returns an empty string.
     */
    public static String getFormattedDate(long timeInSeconds, String dateFormat) {
        String result = EMPTY;
        if (timeInSeconds > 0) {
            SimpleDateFormat formatResult = new SimpleDateFormat(dateFormat);
            formatResult.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Converts seconds to the milliseconds Date expects; the multiply is done in long, so
            // it does not wrap for ordinary timestamps.
            result = formatResult.format(new Date(timeInSeconds * 1000));
        }
        return result;
    }

    /**
     * Returns a random integer between min and max, both inclusive
     *
     * @param min
     * @param max
     * @return
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();
        // The bound is max - min + 1 so that max itself can be drawn, for example min 3 and max 5
        // give nextInt(3) + 3, which is 3, 4 or 5; max must be at least min or nextInt throws.
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Returns a random ascii string with up to specified length
     *
     * @param length of the string
     * @return
     */
    public static String randomString(int length) {
        Random generator = new Random();
        StringBuilder randomStringBuilder = new StringBuilder();
        // The length is itself random, from 0 to length - 1, and length must be positive because
        // nextInt throws on zero or less.
        int randomLength = generator.nextInt(length);
        char tempChar;
        for (int i = 0; i < randomLength; i++) {
            // Picks codes 32 through 127, the printable ASCII range plus the DEL code.
            tempChar = (char) (generator.nextInt(96) + 32);
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
    }

    /**
     * Returns a random allowed ascii string of the specified length
     *
     * @param length of the string
     * @return
     */
    public static String randomStringWithAllowedChars(int length) {
        Random generator = new Random();
        StringBuilder randomStringBuilder = new StringBuilder();
        String allowedChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        char tempChar;
        for (int i = 0; i < length; i++) {
            // Each of the length characters is drawn evenly from the 62 letters and digits; a
            // length of zero gives an empty string.
            tempChar = allowedChars.charAt(generator.nextInt(allowedChars.length()));
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
    }

    /**
     * returns default Options
     *
     * @param name
     * @param def
     */
    public static String getDefaultOption(String name, String def) {
        // Falls back to def when name is null, blank or "null", so "null" returns def.
        if (!Utils.isEmpty(name)) {
            return name;
        }
        return def;
    }

    /**
     * Format Integer to take in comma
     */
    public static String format(int d) {
        // Groups digits in the default locale, so 1234567 becomes "1,234,567" in US English.
        return NumberFormat.getIntegerInstance().format(d);
    }

    /**
     * Get current info about the current network type
     *
     * @return String - the name of current active network.
     */
    public static String getNetworkType() {
        ConnectivityManager mgr = (ConnectivityManager) CalleRelApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr.getActiveNetworkInfo();
        // With no active network there is no NetworkInfo, so an empty string is returned.
        return info == null ? "" : info.getTypeName();
    }

    /**
     * get Stack trace for the current state of the Application
     *
     * @return String - the stack trace.
     */
    public static String getStackTrace() {
        StringBuilder sb = new StringBuilder("***StackTrace content***");
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        boolean isUseful = false;
        for (StackTraceElement e : elements) {
            // Leading frames whose text contains "StackTrace", such as Thread.getStackTrace and
            // this method, are skipped; once a frame without it is found, every later frame is
            // appended, even ones that contain the word.
            if (e.toString().contains("StackTrace") && !isUseful) {
                // Wait for the first useful line.
            } else {
                isUseful = true;
                sb.append("\n").append(e);
            }
        }
        return sb.toString();
    }


    public static boolean hasCookieExpired(final CookieDTO cookie) {
        Date currentDate = new Date();
        // The cookie's expire value is in seconds since the epoch, so it is scaled to
        // milliseconds; cookie must not be null.
        Date expiredDate = new Date(cookie.expire * 1000L);
        return expiredDate.before(currentDate);
    }

    /**
     * convert Json Object to Map
     *
     * @param jObj
     * @return Map
     */
    public static Map<String, Object> JsonToMap(JSONObject jObj) {
        String key = null;
        Map<String, Object> map = new HashMap<>();
        Iterator<String> iter = jObj.keys();
        while (iter.hasNext()) {
            key = iter.next();
            try {
                // Every value is stored as its string form, so numbers and nested objects come
                // back as text; a key whose lookup throws is left out of the map.
                map.put(key, jObj.getString(key));
            } catch (JSONException e) {
                //Swallow silently
            }
        }
        return map;
    }

    /**
     * Reads the file from assets folder and converts to Json object
     *
     * @param jsonUri
     * @return JSONObject
     */
    @SuppressLint("NewApi")
    public static JSONObject getJSONFromAsset(String jsonUri) {
        JSONObject jsonObject = null;
        // Returns null for an empty path, a missing asset or text that is not valid JSON; the
        // error is only logged.
        if (!Utils.isEmpty(jsonUri)) {
            try (InputStream is = CalleRelApplication.getInstance().getAssets().open(jsonUri)) {
                // The whole asset is read into one buffer sized from available();
                // try-with-resources closes the stream on every path.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                // The bytes are decoded as UTF-8 before parsing.
                String json = new String(buffer, "UTF-8");
                jsonObject = new JSONObject(json);
            } catch (IOException | JSONException e) {
                Logger.d(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    /**
     * Reads the file from assets folder and returns string value
     *
     * @param uri
     * @return String
     */
    @SuppressLint("NewApi")
    public static String getStringFromAsset(String uri) {
        String result = null;
        // Same reading steps as getJSONFromAsset but without parsing; null means an empty path or
        // a read failure.
        if (!Utils.isEmpty(uri)) {
            try (InputStream is = CalleRelApplication.getInstance().getAssets().open(uri)) {
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                result = new String(buffer, "UTF-8");
            } catch (IOException e) {
                Logger.d(TAG, e.getMessage());
            }
        }
        return result;
    }

    /**
     * Expand a view using an animation
     *
     * @param v view to expand
     */
    public static void expand(View v) {
        // Duration 0 makes the full version pick a duration from the view's size.
        expand(v, 0);
    }

    /**
     * Expand a view using an animation with duration
     *
     * @param v        view to expand
     * @param duration animation time
     */
    public static void expand(View v, int duration) {
        expand(v, duration, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * expand a view and continue direction for animation
     *
     * @param v         view to expand
     * @param direction VERTICAL or HORIZONTAL
     */
    public static void expand(View v, Enum direction) {
        // Passes no listener, so nothing is notified when the animation ends.
        expand(v, direction, null);
    }

    /**
     * expand a view with direction and Animation Listener
     *
     * @param v         view to expand
     * @param direction VERTICAL or HORIZONTAL
     * @param listener  AnimationListener|null
     */
    public static void expand(View v, Enum direction, Animation.AnimationListener listener) {
        // Size WRAP_CONTENT is negative, so the full version measures the view for its target
        // size.
        expand(v, 0, LinearLayout.LayoutParams.WRAP_CONTENT, direction, listener);
    }

    /**
     * expand a view with specific duration and height
     *
     * @param v
     * @param duration
     * @param height
     */
    public static void expand(View v, int duration, int height) {
        // The height overload always animates vertically with no listener.
        expand(v, duration, height, AnimationDirection.VERTICAL, null);
    }

    /**
     * expand a view with specific duration and height with Animation Listener
     *
     * @param v         view to expand
     * @param duration  animation time
     * @param size      height or width
     * @param direction VERTICAL or HORIZONTAL
     * @param listener  AnimationListener object | null
     */
    public static void expand(final View v, int duration, int size, Enum direction, Animation.AnimationListener listener) {

        Animation a;
        // Only VERTICAL animates height; any other value, null included, takes the width branch.
        if (direction == AnimationDirection.VERTICAL) {
            if (size > 0) {
                // With a fixed size the view is measured only to fill its measured values; the
                // target is size itself, otherwise the measured height becomes the target.
                v.measure(View.MeasureSpec.UNSPECIFIED, size);
            } else {
                v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            final int initialHeight = size > 0 ? size : v.getMeasuredHeight();

            a = new Animation() {
                @Override
                public boolean willChangeBounds() {
                    return true;
                }

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Each frame sets the height to target times progress, for example 200 px at
                    // 0.25 gives 50 px; on the last frame the height is set to size or
                    // WRAP_CONTENT so the view can resize to its content later.
                    v.getLayoutParams().height = interpolatedTime == 1 ? (size > 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT) : (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            };
            // The height is zeroed before the animation starts so the view grows from nothing and
            // does not flash at full size; this also undoes the shrunken size that collapse leaves
            // behind.
            v.getLayoutParams().height = 0;

            // With no duration given, the target size in pixels divided by screen density is used,
            // about one millisecond per dp; 300 px on a density of 2 runs for 150 ms.
            a.setDuration(duration > 0 ? duration : (int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        } else {
            if (size > 0) {
                v.measure(size, View.MeasureSpec.UNSPECIFIED);
            } else {
                v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // Width mirror of the vertical branch: the target width is size when positive,
            // otherwise the measured width.
            final int initialWidth = size > 0 ? size : v.getMeasuredWidth();

            a = new Animation() {
                @Override
                public boolean willChangeBounds() {
                    return true;
                }

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Same per-frame rule as the vertical branch: a scaled width until the last
                    // frame, then the fixed size or WRAP_CONTENT.
                    if (interpolatedTime == 1) {
                        v.getLayoutParams().width = size > 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        v.getLayoutParams().width = (int) (initialWidth * interpolatedTime);
                    }
                    v.requestLayout();
                }
            };
            v.getLayoutParams().width = 0;

            a.setDuration(duration > 0 ? duration : (int) (initialWidth / v.getContext().getResources().getDisplayMetrics().density));
        }
        // The listener may be null; the view is made visible before the animation starts so the
        // growth can be seen.
        a.setAnimationListener(listener);
        v.setVisibility(View.VISIBLE);
        v.startAnimation(a);
    }

    /**
     * collapse a view using an animation
     *
     * @param v view to collapse
     */
    public static void collapse(View v) {
        collapse(v, 0);
    }

    /**
     * collapse a view using an animation with duration
     *
     * @param v        view to collapse
     * @param duration animation time
     */
    public static void collapse(View v, int duration) {
        collapse(v, duration, AnimationDirection.VERTICAL, null);
    }

    /**
     * collapse a view with direction
     *
     * @param v         view to collapse
     * @param direction VERTICAL or HORIZONTAL
     */
    public static void collapse(View v, Enum direction) {
        collapse(v, direction, null);
    }

    /**
     * collapse a view with direction and Animation Listener
     *
     * @param v         view to collapse
     * @param direction VERTICAL or HORIZONTAL
     * @param listener  AnimationListener|null
     */
    public static void collapse(View v, Enum direction, Animation.AnimationListener listener) {
        collapse(v, 0, direction, listener);
    }

    /**
     * collapse a view with specific duration and direction with Animation Listener
     *
     * @param v         view to collapse
     * @param duration  animation time
     * @param direction VERTICAL or HORIZONTAL
     * @param listener  AnimationListener object | null
     */
    public static void collapse(final View v, int duration, Enum direction, Animation.AnimationListener listener) {
        // The start size is the view's last measured height or width, so the view should already
        // have been laid out.
        final int initialSize = (direction == AnimationDirection.VERTICAL ? v.getMeasuredHeight() : v.getMeasuredWidth());

        Animation a = new Animation() {
            @Override
            public boolean willChangeBounds() {
                return true;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden with GONE instead of being given zero size,
                // so the layout params keep the last shrunken value until expand resets them.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    if (direction == AnimationDirection.VERTICAL) {
                        // Shrinks by the eased fraction, for example 200 px at 0.25 leaves 200 -
                        // 50 = 150 px.
                        v.getLayoutParams().height = initialSize - (int) (initialSize * interpolatedTime);
                    } else {
                        v.getLayoutParams().width = initialSize - (int) (initialSize * interpolatedTime);
                    }
                    v.requestLayout();
                }
            }
        };
        // Uses the same default duration rule as expand, based on the starting size.
        a.setDuration(duration > 0 ? duration : (int) (initialSize / v.getContext().getResources().getDisplayMetrics().density));
        a.setAnimationListener(listener);
        v.startAnimation(a);
    }

    /**
     * Convert Number to text
     *
     * @param n
     * @return String numberAsText
     */
    public static String numberToText(Context con, int n) {
        // The word arrays are rebuilt from resources on each call, so they follow the current
        // locale; the int overload below depends on them.
        Resources res = con.getResources();
        nttSubTwenty = new String[]{res.getString(R.string.ntt_one), res.getString(R.string.ntt_two),
                res.getString(R.string.ntt_three), res.getString(R.string.ntt_four), res.getString(R.string.ntt_five),
                res.getString(R.string.ntt_six), res.getString(R.string.ntt_seven), res.getString(R.string.ntt_eight), res.getString(R.string.ntt_nine),
                res.getString(R.string.ntt_ten), res.getString(R.string.ntt_eleven), res.getString(R.string.ntt_twelve), res.getString(R.string.ntt_thirteen),
                res.getString(R.string.ntt_fourteen), res.getString(R.string.ntt_fifteen), res.getString(R.string.ntt_sixteen),
                res.getString(R.string.ntt_seventeen), res.getString(R.string.ntt_eighteen), res.getString(R.string.ntt_nineteen)};

        nttTens = new String[]{res.getString(R.string.ntt_twenty), res.getString(R.string.ntt_thirty), res.getString(R.string.ntt_fourty), res.getString(R.string.ntt_fifty),
                res.getString(R.string.ntt_sixty), res.getString(R.string.ntt_seventy), res.getString(R.string.ntt_eighty), res.getString(R.string.ntt_ninety)};

        // Rebuilding the static arrays and reading them in the int overload are not synchronized,
        // so calls are expected on one thread.
        return numberToText(n);
    }

    /**
     * Helper function for Number to Text
     *
     * @param n
     * @return String numberAsText
     */
    public static String numberToText(int n) {
        // A negative n gets "Minus " before the text of -n; zero returns an empty string so that
        // trailing parts such as the 0 in 100 add nothing.
        if (n < 0) {
            return "Minus " + numberToText(-n);
        } else if (n == 0) {
            return "";
        } else if (n <= 19) {
            // Values 1 to 19 map to indices 0 to 18; every word piece ends with a space, so the
            // full result keeps a trailing space.
            return nttSubTwenty[n - 1] + " ";
        } else if (n <= 99) {
            // Tens index is n / 10 - 2, so 20 to 29 use index 0 and 90 to 99 use index 7; for
            // example 45 gives the ntt_fourty word, a space, then the ntt_five word.
            return nttTens[n / 10 - 2] + " " + numberToText(n % 10);
        } else if (n <= 199) {
            // Ranges starting at 100, 1000, 1000000 and 1000000000 write a fixed English "One ..."
            // prefix instead of using the resource words.
            return "One Hundred " + numberToText(n % 100);
        } else if (n <= 999) {
            // Recursion splits the number, for example 345 becomes the text of 3, then "Hundred ",
            // then the text of 45.
            return numberToText(n / 100) + "Hundred " + numberToText(n % 100);
        } else if (n <= 1999) {
            return "One Thousand " + numberToText(n % 1000);
        } else if (n <= 999999) {
            return numberToText(n / 1000) + "Thousand " + numberToText(n % 1000);
        } else if (n <= 1999999) {
            return "One Million " + numberToText(n % 1000000);
        } else if (n <= 999999999) {
            return numberToText(n / 1000000) + "Million " + numberToText(n % 1000000);
        } else if (n <= 1999999999) {
            return "One Billion " + numberToText(n % 1000000000);
        } else {
            return numberToText(n / 1000000000) + "Billion " + numberToText(n % 1000000000);
        }
    }

    /**
     * Save url areas to activity controller
     */
    public static void setCurrentActivityLastArea(String url) {
        // Checks run in order and the first substring match wins, so a URL containing two of these
        // paths takes the earlier area; url must not be null.
        if (url.contains("pets/hamster"))
            ABCActivityController.setCurrentActivityLastArea("hamster");
        else if (url.contains("pets/aquarium"))
            ABCActivityController.setCurrentActivityLastArea("aquarium");
        else if (url.contains("abc/games"))
            ABCActivityController.setCurrentActivityLastArea("games");
        else if (url.contains("abc/reading"))
            ABCActivityController.setCurrentActivityLastArea("reading");
        else if (url.contains("abc/bookshelf"))
            ABCActivityController.setCurrentActivityLastArea("library");
        else if (url.contains("abc/math"))
            ABCActivityController.setCurrentActivityLastArea("math");
        else if (url.contains("abc/worldaroundus"))
            ABCActivityController.setCurrentActivityLastArea("woa");
        else if (url.contains("abc/colors"))
            ABCActivityController.setCurrentActivityLastArea("art_colors");
        else if (url.contains("abc/musicshelf"))
            ABCActivityController.setCurrentActivityLastArea("music");
        else if (url.contains("abc/puzzles"))
            ABCActivityController.setCurrentActivityLastArea("puzzles");
        else if (url.contains("abc/petprk_mainpage"))
            ABCActivityController.setCurrentActivityLastArea("pet_park");
        else if (url.contains("abc/myactivities"))
            ABCActivityController.setCurrentActivityLastArea("my_lessons");
        else if (url.contains("abc/basics_homepage"))
            ABCActivityController.setCurrentActivityLastArea("basics");
        else if (url.contains("html5/efl")) {
            // An efl URL sets "efl_basics" only when the current area is not "learning_path" or
            // "basics", so those two areas are kept.
            String currArea = ABCActivityController.getCurrentActivityLastArea();
            if (!"learning_path".equals(currArea) && !"basics".equals(currArea))
                ABCActivityController.setCurrentActivityLastArea("efl_basics");
        }
    }

    /**
     * Get DomainUrl
     */
    public static String getDomainUrl() {
        return CalleRelApplication.getInstance().getApplicationContext().getString(R.string.domain_url);
    }

    /**
     * Get CookieUrl
     */
    public static String getCookieUrl() {
        // The leading dot makes the cookie domain cover the domain and its subdomains.
        return "." + getDomainUrl();
    }

    /**
     * get Uri file path
     *
     * @param con
     * @param rId
     */
    public static String resourceIdToFilePath(Context con, int rId) {
        Uri path = Uri.parse(String.format("android.resource://%s/%d", con.getPackageName(), rId));
        return path.toString();
    }

    /**
     * Checks if screen is Tablet or not
     */
    public static boolean isTablet(Context context) {
        // Reads a boolean resource, so the answer comes from whichever resource qualifier the
        // device matches.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Copies each query parameter into a Bundle as a string; returns null instead of an empty
     * Bundle when the URI has no query parameters.
     */
    public static Bundle getAllUriQueryParameters(Uri uri) {
        Bundle args = new Bundle();
        Set<String> keysTemp = uri.getQueryParameterNames();
        String keys[] = keysTemp.toArray(new String[keysTemp.size()]);
        for (String key : keys) {
            // For a repeated key, getQueryParameter returns only the first value, so later values
            // are dropped.
            args.putString(key, uri.getQueryParameter(key));
        }
        if (args.isEmpty()) {
            args = null;
        }
        return args;
    }

    public static String getFileTypeFromFilePath(String filePath) {
        String type = "";
        // Only the last path segment is checked, so a dot in a folder name such as "a/b.c/file" is
        // ignored and gives "".
        String[] pathArray = filePath.split("\\/");
        String[] fileNameArray = pathArray[pathArray.length - 1].split("\\.");
        // A name with no dot has no type; split drops trailing empty parts, so "file." also gives
        // "" and "a/photo.thumb.png" gives "png".
        if (fileNameArray.length > 1) {
            type = fileNameArray[fileNameArray.length - 1];
        }
        return type;
    }

    public static String renameFileExtension(String source, String newExtension) {
        String result = "";
        String currentExtension = Utils.getFileTypeFromFilePath(source);

        // With no current extension the new one is appended, so "x/readme" with "txt" becomes
        // "x/readme.txt".
        if (currentExtension.equals("")) {
            result = source + "." + newExtension;
        } else {
            // The old extension is quoted and anchored at the end, so only the final one is
            // replaced, for example "x/photo.png" with "jpg" becomes "x/photo.jpg";
            // quoteReplacement keeps a "$" or "\" in the new extension literal.
            result = source.replaceFirst(Pattern.quote("." + currentExtension) + "$", Matcher.quoteReplacement("." + newExtension));
        }
        return result;
    }

    /**
     * Uses the comma delimiter, for example "a=1,b,c=x=y" gives a to "1", b to "" and c to "x=y".
     */
    public static Hashtable<String, String> convertToHashtable(String argumentString) {
        return convertToHashtable(argumentString, DEL_COMMA);
    }

    /**
     * The delimiter is a regular expression, since it goes to String.split; input that is null,
     * blank or "null" gives an empty table.
     */
    public static Hashtable<String, String> convertToHashtable(String argumentString, String delimiter) {
        Hashtable<String, String> arguments = new Hashtable<>();
        if (!isEmpty(argumentString)) {
            String pieces[] = argumentString.split(delimiter);
            for (String s : pieces) {
                // The limit of 2 splits only at the first "=", so values may contain "=".
                String[] keyValuePair = s.split("=", 2);
                String name = keyValuePair[0];
                int kvpLength = keyValuePair.length;
                // A piece with no "=" gets an empty value, which keeps Hashtable from receiving
                // null; a repeated name keeps its last value.
                arguments.put(name, (kvpLength > 1) ? keyValuePair[1] : "");
            }
        }
        return arguments;
    }

    public static int getDrawableResourceId(String resourceName) {
        return getResourceId(resourceName, "drawable");
    }

    public static int getStringResourceId(String resourceName) {
        return getResourceId(resourceName, "string");
    }

    public static int getIntegerResourceId(String resourceName) {
        return getResourceId(resourceName, "integer");
    }

    private static int getResourceId(String resourceName, String resourceType) {
        // Looks up a resource of the given type in the app package by name; an empty name gives 0,
        // and getIdentifier also returns 0 when no resource has that name.
        if (Utils.isEmpty(resourceName)) {
            return 0;
        } else {
            Resources resources = mAppContext.getResources();
            return resources.getIdentifier(resourceName, resourceType, mAppContext.getPackageName());
        }
    }

    public static int generateViewId() {
        int result;
        // The platform generator exists only from API 17; older versions use the local counter
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            result = View.generateViewId();
        } else {

            // Compare-and-set is retried if another thread changes the counter between the read
            // and the write, so no id is handed out twice.
            for (; ; ) {
                result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                // Ids stay at or below 0x00FFFFFF and wrap back to 1, since 0 is not a usable view
                // id.
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    break;
                }
            }

        }
        // The returned id is the counter value read before it was advanced.
        return result;
    }

    /**
     * Starts at 1, so the first id handed out on old platform versions is 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static String formatAoflUrl(String url) {
        if (isEmpty(url)) {
            return "";
        }
        // Only URLs containing "aofl" are rewritten, and replace changes every occurrence of the
        // host to the configured domain; empty input becomes "".
        if (url.contains("aofl")) {
            return url.replace("learning-app.example", mAppContext.getString(R.string.domain_url));
        }
        return url;
    }

    public static String withForwardSlash(String s) {
        // Adds a leading slash only when missing, so "path" becomes "/path" and "/path" is
        // unchanged; null and blank values are returned as given.
        if (!isEmpty(s) && !s.startsWith("/")) {
            return "/" + s;
        }
        return s;
    }

    public static boolean hasPermission(String permission) {
        // checkCallingOrSelfPermission also grants when the app itself holds the permission.
        return mAppContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds a cookie that carries the analytics page area value, scoped to path "/" on the app's
     * cookie domain.
     */
    public static CookieDTO getPageAreaCookie() {
        final CookieDTO pageAreaCookie = new CookieDTO();
        pageAreaCookie.type = "pageArea";
        pageAreaCookie.value = AnalyticsController.PAGE_AREA;
        pageAreaCookie.secure = "true";
        pageAreaCookie.path = "/";
        pageAreaCookie.domain = Utils.getCookieUrl();
        return pageAreaCookie;
    }

    public static CookieDTO getResourceQualityCookie() {
        final SharedPref prefs = new SharedPref(mAppContext, "com.torvono.earlylearningacademy.preferences");
        final CookieDTO resourceQualityCookie = new CookieDTO();
        resourceQualityCookie.type = "speedsetting";
        // The stored quality setting is sent as the speedsetting cookie, with "normal" when
        // nothing is stored.
        resourceQualityCookie.value = prefs.getStringPref("resource_quality", "normal");
        resourceQualityCookie.secure = "true";
        resourceQualityCookie.path = "/";
        resourceQualityCookie.domain = Utils.getCookieUrl();
        return resourceQualityCookie;
    }

    public static void setCookie(final CookieDTO cookie) {
        // The cookie's toString result is the string stored in the WebView cookie jar for the
        // app's cookie domain.
        android.webkit.CookieManager.getInstance().setCookie(getCookieUrl(), cookie.toString());
    }

    public static List<String> splitBySize(String text, int size) {
        List<String> strings = new ArrayList<>();

        if (!isEmpty(text)) {
            int index = 0;
            // Cuts the text into pieces of size characters with a shorter last piece, for example
            // "abcdefg" with 3 gives "abc", "def", "g"; size must be positive for the index to
            // advance.
            while (index < text.length()) {
                strings.add(text.substring(index, Math.min(text.length(), index + size)));
                index += size;
            }
        }
        return strings;
    }

    /**
     * Passed as the Enum direction argument of expand and collapse, which compare it by identity
     * against VERTICAL.
     */
    public enum AnimationDirection {
        VERTICAL,
        HORIZONTAL
    }
}
