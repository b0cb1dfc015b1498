/*
 * Draws a tappable overlay over one Copy's screen rectangle and tracks whether it is selected. A
 * tap or long press flips the selection, redraws the background and then reports the new state to
 * the service callback. withframeLayout must be called to place the view in a FrameLayout at the
 * copy's bounds. The accessibility overrides expose the selection as a checked state.
 */
package com.jg.copypasteanytextonphoto.CopyTextData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import com.jg.copypasteanytextonphoto.CopyTextService_Screen;
import com.jg.copypasteanytextonphoto.R;

/*CopyView the overlay*/
@SuppressLint("ViewConstructor")

public class CopyView extends View {
    private Rect viewbound;
    private String content;
    private boolean text_selected = false;


    public CopyView(Context context, Copy node, CopyTextService_Screen.OnCopyViewClickCallback onclick) {
        super(context);
        viewbound = node.getViewbound();
        content = node.getStr();
        this.setContentDescription(content);
        this.setOnClickListener(
                new OnClickListener() {
            public void onClick(View v) {
                // The toggled value is computed before copyview_layout stores it, so the callback
                // receives the new state.
                boolean selected = !text_selected;
                copyview_layout(selected);
                onclick.onCopyViewClick((CopyView) v, selected);
            }
        });
        this.setOnLongClickListener(new OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                boolean selected = !text_selected;
                copyview_layout(selected);
                onclick.onCopyViewLongClick((CopyView) v, selected);
                // Returning true consumes the long press, so the click listener does not also fire
                // and toggle the selection back.
                return true;
            }
        });
        copyview_layout(false);

    }
    public String getText() {
        return content;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setChecked(text_selected);
    }
    public boolean isTextSelected(){
        return text_selected;
    }
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setCheckable(true);
        info.setChecked(text_selected);
    }
    public void withframeLayout(FrameLayout layout,int topStatusOffset){

        FrameLayout.LayoutParams newlayout = new FrameLayout.LayoutParams(viewbound.width(), viewbound.height());
        newlayout.leftMargin =  viewbound.left;
        // Shifts the view up by the status bar offset and clamps at zero. For example, top 100
        // with offset 60 gives a margin of 40, and top 30 gives 0.
        newlayout.topMargin = Math.max(0,viewbound.top - topStatusOffset);
        newlayout.width = viewbound.width();
        newlayout.height = viewbound.height();
        // Index 0 places this view beneath the children already in the layout.
        layout.addView(this, 0, newlayout);

    }

    public void copyview_layout(boolean selected){
        text_selected = selected;
        if(text_selected){
            this.setBackgroundColor(getContext().getResources().getColor(R.color.quarter_transparent));

        }
        else
            this.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.copynode_bg));
        // Sent after text_selected changes, so accessibility sees the updated checked state.
        sendAccessibilityEvent(0);
        invalidate();
    }

}
