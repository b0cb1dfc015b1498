package com.jg.copypasteanytextonphoto.utils;

import android.content.res.Resources;

/**
 * dp to pixels at the screen's density.
 */
public class ViewDPPX {

    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
