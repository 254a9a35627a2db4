/*
 * Static helpers for formatting playback durations and launching intents, chiefly for opening a
 * store page. The page opens in the store app or, failing that, in whatever activity resolves the
 * web URL. openStore normalises the input to a store URL, then takes the market route only when
 * the URL has the store prefix and the store package is enabled.
 */
package com.app.music.player.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class AppUtils {
    public static String formatDuration(long duration) {
        if (duration == 0) {
            return "00:00";
        }
        // Each unit is taken modulo the next larger one, so whole days are dropped: 3,725,000 ms
        // gives 1 h, 2 min and 5 s, shown as "01:02:05", while anything under an hour uses mm:ss.
        long hours = (duration % 86400000L) / 3600000L;
        long minutes = (duration % 3600000L) / 60000L;
        long seconds = (duration % 60000L) / 1000L;

        if (hours <= 0) {
            return (minutes > 9 ? minutes : "0" + minutes) + ":" + (seconds > 9 ? seconds : "0" + seconds);
        }

        return (hours > 9 ? hours : "0" + hours) + ":" + (minutes > 9 ? minutes : "0" + minutes) + ":" + (seconds > 9 ? seconds : "0" + seconds);
    }

    public static void startActivitySafely(Context context, Intent intent) {
        try {
            if (!(context instanceof Activity)) {
                // A non-Activity context needs the new-task flag; setFlags replaces any flags the
                // intent already carried.
                intent = intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String findViewerPackage(Context context, Intent intent) {
        List<ResolveInfo> resolveInfos =
                context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos.size() > 0) {
            // Takes the package of the first resolved activity, or null when nothing resolves, in
            // which case the intent stays unpinned.
            final ActivityInfo activityInfo = resolveInfos.get(0).activityInfo;
            return activityInfo.packageName;
        }

        return null;
    }

    public static void openInBrowser(Context context, String httpUrl, Intent intent) {
        intent.setData(Uri.parse(httpUrl));
        String viewerPackage = findViewerPackage(context, intent);
        if (viewerPackage != null) {
            intent.setPackage(viewerPackage);
        }
        startActivitySafely(context, intent);
    }

    public static void openInMarket(Context context, String urlStr, Intent baseIntent) {
        // Swaps the https store prefix for the market scheme, leaving the id and any trailing
        // parameters as they are.
        String marketUrl = urlStr.replace(
                "https://play.google.com/store/apps/details?id=",
                "market://details?id="
        );
        baseIntent.setPackage("com.android.vending");
        baseIntent.setData(Uri.parse(marketUrl));
        startActivitySafely(context, baseIntent);
    }

    public static boolean isStoreUrl(String url) {
        return url.startsWith("https://play.google.com/store/apps/details?id=");
    }

    public static String toStoreUrl(String path) {
        // Anything not starting with "http" is treated as a bare package id, e.g. "a.b.c" becomes
        // the full store URL.
        if (!path.startsWith("http")) {
            path = "https://play.google.com/store/apps/details?id=" + path;
        }
        return path;
    }

    public static boolean isMarketInstalled(Context context) {
        boolean enabled = false;
        try {
            final String androidVending = "com.android.vending";
            final PackageManager package_manager = context.getPackageManager();
            final int setting = package_manager.getApplicationEnabledSetting(androidVending);
            // DEFAULT or ENABLED counts as available; a disabled package, or the exception thrown
            // for an absent one, leaves false.
            if ((setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) ||
                    (setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED))
                enabled = true;
        } catch (Exception e) {
        }
        return enabled;
    }

    public static void openStore(Context context, String url) {
        Intent baseIntent = new Intent(Intent.ACTION_VIEW);
        String urlStr = toStoreUrl(url);
        if (isStoreUrl(urlStr) && isMarketInstalled(context)) {
            openInMarket(context, urlStr, baseIntent);
        } else {
            openInBrowser(context, urlStr, baseIntent);
        }
    }
}
