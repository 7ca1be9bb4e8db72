/*
 * Exposes device utilities and pushes messages to Unity GameObjects by name through
 * UnityPlayer.UnitySendMessage. Each instance method takes the Context it acts on, and several
 * cast it to Activity, so those calls need an Activity. activityIndicator adds or removes a single
 * tagged ActivityIndicatorDialogFragment on the UI thread. The other methods check connectivity,
 * URL handlers, the advertising id, printing, memory, the keyboard, stored and provider tokens,
 * storage and locales. Structured results come back as JSON strings.
 */
package com.almetra.unityplugins;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.support.v4.print.PrintHelper;
import android.util.Base64;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.callerel.TokenProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeWrapper {

  final static String TAG = "#" + NativeWrapper.class.getSimpleName();
  /**
   * Name of the Unity object that receives sendToUnity messages; the METHOD_ constants are its
   * method names.
   */
  public final static String GATE = "RequiredComponents";
  public final static String METHOD_CONNECTIVITY = "OnConnectivityEvent";
  public final static String METHOD_PERMISSION = "OnPermissionResult";
  public final static String METHOD_MEMORY_WARNING = "OnMemoryWarning";
  public final static String METHOD_DEEP_LINK = "OnDeepLinkMessage";
  /**
   * Deep link messages go to this object instead of GATE.
   */
  public final static String DEEPLINK_GATE = "Contexts";
  private final static String VERSION = "" +
      "version includes\n" +
      " - loading spinner v2 / v3(native) / back to v1\n" +
      " - new splash screen for ELA v3\n" +
      " - openAppSettings\n" +
      " - extended OnPermissionResult\n" +
      " - getSelectedLanguages\n" +
      " - getAvailableStorage\n" +
      " - sync isNetworkConnected\n" +
      " - math splash screen\n" +
      " - constellation splash screen (white mouse)\n" +
      " - check/request recording permission\n" +
      " - check scheme\n" +
      " - deep link / OnDeepLinkMessage\n" +
      " - token provider (x-auth) save / delete / get json array as string\n" +
      " - dynamic CONNECTIVITY_ACTION\n" +
      " - show/hide keyboard\n" +
      " - memory usage\n" +
      " - save to device\n" +
      " - don't consume back events while spinner is on\n" +
      " - print returns bool\n" +
      " - dynamic hardware flag\n" +
      " - spinner crash fix\n" +
      " - Google Advertising ID\n" +
      " - splash screen\n" +
      " - non hardware accelerated spinner\n" +
      " - immersive mode spinner\n" +
      " - non cancelable spinner";


  /**
   * cstor -- print version to the system log
   */
  public NativeWrapper() {
    Log.d(TAG, VERSION);
  }

  public static void sendToUnity(String method, String arg) {
    Log.d(TAG, "sendToUnity()" + " method: " + method + ", arg: " + arg);
    // Delivers the argument string to the named method on the GATE object.
    UnityPlayer.UnitySendMessage(GATE, method, arg);
  }

  public static void sendDeepLinkToUnity(String arg) {
    Log.d(TAG, "sendToUnity()" + " arg: " + arg);
    UnityPlayer.UnitySendMessage(DEEPLINK_GATE, METHOD_DEEP_LINK, arg);
  }

  public void activityIndicator(final Context context, final boolean show, final int menuWidth) {
    // Defaults to the non-native, animated image-and-text layout.
    activityIndicator(context, show, menuWidth, false);
  }

  public void activityIndicator(final Context context, final boolean show, final int menuWidth, final boolean isNative) {
    Log.d(TAG, "activityIndicator()" + " show: " + show + ", menuWidth: " + menuWidth + ", isNative: " + isNative);

    // A null context returns silently; otherwise it must be an Activity because of the cast below.
    if (context == null) { return; }

    Log.d(TAG, "is_hardware_on: " + context.getResources().getBoolean(R.bool.is_hardware_on));

    // on UI thread display loading screen
    final Activity activity = (Activity) context;
    // Fragment transactions run on the UI thread, and the lookup happens inside the same runnable,
    // so each check-then-change is not interleaved with another call.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {

        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();

        // find existing dialog
        Fragment previousFragment = activity.getFragmentManager().findFragmentByTag("loading_frag");
        // The "loading_frag" tag keeps at most one indicator: showing twice adds once, and hiding
        // with none present commits an empty transaction.
        if (show) {

          // add only if fragment is not already added
          if (previousFragment == null) {
            DialogFragment newFragment = ActivityIndicatorDialogFragment.newInstance(menuWidth, isNative);
            ft.add(newFragment, "loading_frag");
          }

        } else {

          // remove spinner fragment
          if (previousFragment != null) {
            ft.remove(previousFragment);
          }
        }

        // commit transaction
        ft.commitAllowingStateLoss();
      }
    });
  }

  //
  //region Common Utility Methods
  //

  public boolean isNetworkConnected(Context context) {
    return NetworkStatusHelper.isConnected(context);
  }

  public boolean isURLSchemeValid(Context context, String uriString) {
    Log.d(TAG, "isURLSchemeValid() uriString: " + uriString);

    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
    // True when at least one activity handles a VIEW intent for the URI with the default category;
    // a scheme that no app registers gives false.
    List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    Log.d(TAG, list.toString());

    return (list.size() > 0) ? true : false;
  }

  public String getFBAdvertisingId(Context context) {
    String userId = "";

    try {
      // A blocking call that is not allowed on the main thread; any failure is caught, leaving the
      // empty string.
      AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
      if (adInfo != null) {
        userId = adInfo.getId();
      }
    } catch (Exception e) {
      Log.d(TAG, "getFBAdvertisingId() " + e.getMessage());
    }

    Log.d(TAG, "getFBAdvertisingId() userId: " + userId);
    return userId;
  }

  /**
   * Returns false only when the system lacks print support; otherwise true, including when the
   * activity is finishing, the string is null, the bitmap does not decode or printing throws.
   */
  public boolean print(final Context context, String imageAsString) {
    Log.d(TAG, "print() String");

    final Activity activity = (Activity) context;
    if (!activity.isFinishing() && imageAsString != null) {

      if (!PrintHelper.systemSupportsPrint()) {
        Log.d(TAG, "print() systemSupportsPrint is false");
        return false;
      }

      byte[] imageAsBytes = Base64.decode(imageAsString, Base64.DEFAULT);
      Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
      if (bitmap != null) {
        try {
          PrintHelper printHelper = new PrintHelper(context);
          // Scales the image to fit on the page.
          printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
          printHelper.printBitmap("callerel", bitmap);
        } catch (Exception e) {
          Log.d(TAG, "print() e: " + e.toString());
        }
      }
    }

    return true;
  }

  /**
   * Returns JSON with free, threshold, isLow and total, in bytes; total is 0 before Jelly Bean. A
   * null context gives "{}".
   */
  public String getMemoryUsage(final Context context) {
    JSONObject jsonObject = new JSONObject();
    if (context == null) {
      return jsonObject.toString();
    }

    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    // populate MemoryInfo object with data
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memoryInfo);

    // build memory info json object
    try {
      jsonObject.put("free", memoryInfo.availMem);
      jsonObject.put("threshold", memoryInfo.threshold);
      jsonObject.put("isLow", memoryInfo.lowMemory);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        jsonObject.put("total", memoryInfo.totalMem);
      } else {
        jsonObject.put("total", 0);
      }
    } catch (JSONException e) {
      Log.d(TAG, "getMemoryUsage() " + e.getMessage());
    }
    Log.d(TAG, jsonObject.toString());
    return jsonObject.toString();
  }

  /**
   * Keeps decoded bitmaps referenced so their memory stays in use across calls.
   */
  List<Bitmap> list = new ArrayList<>();

  /**
   * Adds one reference to the decoded splash bitmap each call, then logs current memory usage.
   */
  public void useMemory(Context context) {
    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.plugin_splash);
    for (int i = 0; i < 1; i++) {
      list.add(bitmap);
    }
    getMemoryUsage(context);
  }

  public void showSoftKeyboard(final Context context) {
    Log.d(TAG, "showSoftKeyboard()");
    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Targets the focused view of the activity.
    inputMethodManager.showSoftInput(((Activity) context).getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
  }

  public void hideSoftKeyboard(final Context context) {
    Log.d(TAG, "hideSoftKeyboard()");
    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown explicitly, which covers the
    // SHOW_IMPLICIT request above.
    inputMethodManager.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
  }

  public void saveToken(Context context, String token) {
    Log.d(TAG, "setToken()");
    // Writes key "token" in the private "token_pref" file; apply saves asynchronously.
    context.getSharedPreferences("token_pref", Context.MODE_PRIVATE).edit().putString("token", token).apply();
  }

  public void deleteToken(Context context) {
    Log.d(TAG, "deleteToken()");
    // Stores an empty string instead of removing the key.
    saveToken(context, "");
  }

  /**
   * Queries each authority's content provider and collects every row's "token" column in order;
   * authorities that return a null cursor are skipped. For example, two providers with one row
   * each give ["a","b"].
   */
  public String getTokens(Context context, String[] authorities) {
    Log.d(TAG, "getTokens() authorities: " + Arrays.toString(authorities));

    List<String> tokenList = new ArrayList<>();

    for (String authority : authorities) {
      Cursor cursor = context.getContentResolver().query(TokenProvider.getContentUri(authority), null, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          String token = cursor.getString(cursor.getColumnIndex("token"));
          tokenList.add(token);
          Log.d(TAG, "authority: " + authority);
          cursor.moveToNext();
        }
        cursor.close();
      }
    }

    return new JSONArray(tokenList).toString();
  }

  public long getAvailableStorage() {
    Log.d(TAG, "getAvailableStorage()");

    // Free bytes on the primary external storage volume.
    return Environment.getExternalStorageDirectory().getFreeSpace();
  }

  public String getSelectedLanguages() {
    Log.d(TAG, "getSelectedLanguages()");

    JSONArray jsonArray = new JSONArray();
    // Android N and later list every system locale in preference order; earlier versions give only
    // the single configured locale.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

      LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();

      for (int i = 0; i < localeList.size(); i++) {
        jsonArray.put(makeEntryFromLocale(localeList.get(i)));
      }

    } else {
      jsonArray.put(makeEntryFromLocale(Resources.getSystem().getConfiguration().locale));
    }

    return jsonArray.toString();
  }

  private String makeEntryFromLocale(Locale locale) {
    // For example, English in the US gives "en-US"; a locale without a country gives "en-".
    return locale.getLanguage() + "-" + locale.getCountry();
  }
}
