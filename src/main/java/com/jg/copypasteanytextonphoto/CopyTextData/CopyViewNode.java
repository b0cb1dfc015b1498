/*
 * Forwards two AccessibilityNodeInfo calls unchanged: reading the view's resource ID name and
 * refreshing the node's cached state.
 */
package com.jg.copypasteanytextonphoto.CopyTextData;

import android.view.accessibility.AccessibilityNodeInfo;

class CopyViewNode{
    public static String getViewIdResourceName(AccessibilityNodeInfo info) {
        return info.getViewIdResourceName();
    }
    public static boolean refresh(AccessibilityNodeInfo info) {
        return info.refresh();
    }
}
