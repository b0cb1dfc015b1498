package com.jg.copypasteanytextonphoto.CopyTextData;

import android.view.accessibility.AccessibilityNodeInfo;

class CopyViewNode{
    /**
     * Callers must pass an AccessibilityNodeInfo; any other type throws ClassCastException.
     */
    public static String Accessibility_Node(Object info) {
        return ((AccessibilityNodeInfo) info).getViewIdResourceName();
    }
    public static boolean Accessibility_Node1(Object info) {
        return ((AccessibilityNodeInfo) info).refresh();
    }
}
