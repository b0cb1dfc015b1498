/*
 * Reads the display's real metrics, which count the status and navigation bars, so the sizes are
 * those of the whole panel and not of the app's usable area. Each call builds fresh metrics, so a
 * rotation shows up in width and height.
 */
package com.jg.copypasteanytextonphoto.utils;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The whole screen's size in pixels.
 */
public class DeviceUtil {

    public static int width(WindowManager windowManager) {
        return metrics(windowManager).widthPixels;
    }

    public static int height(WindowManager windowManager) {
        return metrics(windowManager).heightPixels;
    }

    private static DisplayMetrics metrics(WindowManager windowManager) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics;
    }
}
