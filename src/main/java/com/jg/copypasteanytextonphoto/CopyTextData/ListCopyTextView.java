package com.jg.copypasteanytextonphoto.CopyTextData;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Wraps one node of the window's accessibility tree for TextCopyService. The node may be null.
 */
public class ListCopyTextView {
    private final AccessibilityNodeInfo nodeInfo;

    public ListCopyTextView(AccessibilityNodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    public AccessibilityNodeInfo getNodeInfo() {
        return nodeInfo;
    }

    /**
     * Refreshes the node, so its children and text are current.
     */
    public void prepare() {
        CopyViewNode.refresh(nodeInfo);
    }

    public int getChildCount() {
        return nodeInfo.getChildCount();
    }

    public ListCopyTextView getChild(int i) {
        return new ListCopyTextView(nodeInfo.getChild(i));
    }

    public CharSequence getClassName() {
        return nodeInfo.getClassName();
    }

    public CharSequence getText() {
        return nodeInfo.getText();
    }

    public CharSequence getContentDescription() {
        return nodeInfo.getContentDescription();
    }

    public void getBoundsInScreen(Rect bounds) {
        nodeInfo.getBoundsInScreen(bounds);
    }
}
