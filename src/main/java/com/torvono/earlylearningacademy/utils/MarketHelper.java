package com.torvono.earlylearningacademy.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.torvono.earlylearningacademy.BuildConfig;
import com.torvono.earlylearningacademy.R;

/**
 * The app store this build is published in (market flavour BuildConfig.FLAVOR_market).
 */
public class MarketHelper {

    /**
     * Returns an intent that opens this app's page in the store, or null when no installed app
     * can open it.
     */
    public static Intent getMarketIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return intent;
    }

    /**
     * The display name of the store app that opens the market intent, or a generic name when there
     * is none.
     */
    public static String getMarketName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = getMarketIntent(context);
        if (intent != null) {
            ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null) {
                return info.loadLabel(pm).toString();
            }
        }
        return context.getString(R.string.market_name_default);
    }

    /**
     * The market id sent in the user agent as "store:&lt;id&gt;".
     */
    public static String getMarketTechnicalName(Context context) {
        return BuildConfig.FLAVOR_market;
    }
}
