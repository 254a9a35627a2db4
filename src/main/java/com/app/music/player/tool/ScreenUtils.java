/*
 * Converts density-independent units to pixels and reads the default display's pixel size through
 * the window manager.
 */
package com.app.music.player.tool;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
    public static float dipToPx(Context context, int dip) {
        // Multiplies by the display density and adds 0.5 so that a later truncation to int rounds
        // to nearest; for example, density 2.0 and 10 dip give 20.5.
        return context.getResources().getDisplayMetrics().density * dip + 0.5f;
    }

    public static float dpToPx(Context context, int dp) {
        // Same computation as dipToPx.
        return context.getResources().getDisplayMetrics().density * dp + 0.5f;
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills a fresh DisplayMetrics from the default display; only the width is kept here, and
        // getScreenHeight keeps only the height.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
}
