/*
 * Shows text nodes passed in the intent extras as selectable CopyView overlays inside a
 * FrameLayout, then lets the user copy or edit the selected text. Clicks reach this activity
 * through OnCopyViewClickCallback, which keeps the selectedView list in step with each view's
 * state and refreshes the toolbar through adjustActionBarWrap and adjustActionBar. The texts in
 * selectedView are joined with newlines and either put on the clipboard or passed to
 * EditCopiedText_Screen, after which this activity finishes. Full-screen mode hides the action bar
 * and shows floating exit and action controls instead. One-time hints are tracked with activity
 * preferences.
 */
package com.jg.copypasteanytextonphoto;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jg.copypasteanytextonphoto.CopiedTextDatabase.CopiedDataBaseAdapter;
import com.jg.copypasteanytextonphoto.CopyTextData.Copy;
import com.jg.copypasteanytextonphoto.CopyTextData.CopyView;
import com.jg.copypasteanytextonphoto.utils.ClipboardText;
import com.jg.copypasteanytextonphoto.utils.SharedPreferencesHelper;
import com.jg.copypasteanytextonphoto.utils.ViewDPPX;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CopyTextService_Screen extends AppCompatActivity {

    ImageView full_screen;
    ImageView copy_action;
    ImageView edit_text;
    ImageView copy_text;
    ImageView select_all;
    ImageView edit_action;
    private Menu action_menu;
    private FrameLayout copyViewContainer;
    private LinearLayout action_options;
    private List<CopyView> selectedView;
    /**
     * Passed to every CopyView this activity creates; it is the only path by which selections
     * enter selectedView from taps.
     */
    private OnCopyViewClickCallback oncopyviewclickcallback;
    int index = 0;
    /**
     * Opened for writing in onCreate and closed in onDestroy. The early finish() paths in onCreate
     * come after it is opened, so onDestroy still has an open adapter to close.
     */
    CopiedDataBaseAdapter speechsqldata;
    /**
     * Points to the most recently created instance; it is set in onCreate and cleared when that
     * instance is destroyed.
     */
    public static  CopyTextService_Screen copyTextServiceActivity;
    private LinearLayout exit_action;
    private LinearLayout exitfullscreen_action;
    private int actionBarHeight = 0;
    private boolean isFullScreen = false;
    RelativeLayout firsthint;
    RelativeLayout secondhint;
    Button ok_info;
    Button ok_s_info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.copy_text_service_screen);
        speechsqldata = new CopiedDataBaseAdapter(this);
        copyTextServiceActivity = this;
        speechsqldata.openToWrite();
        selectedView = new ArrayList<>();
        oncopyviewclickcallback = new OnCopyViewClickCallback() {

            @Override
            public void onCopyViewLongClick(CopyView view, boolean isSelected) {
                if (isSelected) {
                    selectedView.add(view);
                    adjustActionBarWrap();
                    showSelectedText();
                } else {
                    selectedView.remove(view);
                    adjustActionBarWrap();
                }
            }

            @Override
            public void onCopyViewClick(CopyView view, boolean isSelected) {
                if (isSelected) {
                    selectedView.add(view);
                } else {
                    selectedView.remove(view);
                }
                adjustActionBarWrap();
                // show the second hint once, only outside full screen mode
                if( !isFullScreen ) {
                    // isFirstTimeSecondHint() stores its flag the first time it is called. Calls
                    // made in full screen are skipped, so they do not use up the hint.
                    if (isFirstTimeSecondHint()){
                        secondhint.setVisibility(View.VISIBLE);
                    }
                }
            }




        };

        firsthint=findViewById(R.id.firsthint);
        secondhint=findViewById(R.id.secondhint);
        ok_info=findViewById(R.id.ok_info);
        ok_info.setOnClickListener((view) -> {
            // Code here executes on main thread after user presses button
            firsthint.setVisibility(View.GONE);

        });
        ok_s_info=findViewById(R.id.ok_s_info);
        ok_s_info.setOnClickListener((view) -> {
            // Code here executes on main thread after user presses button
            secondhint.setVisibility(View.GONE);

        });


        action_options = findViewById(R.id.action_options);
        edit_action = findViewById(R.id.edit_action);
        edit_action.setOnClickListener((view) -> {
                    // Code here executes on main thread after user presses button
                    showSelectedText();
        });
        copy_action = findViewById(R.id.copy_action);
        // Copies the selection but leaves the activity open, unlike the menu copy icon, which also
        // finishes.
        copy_action.setOnClickListener((view) -> {
            // Code here executes on main thread after user presses button

            setSelectTextToClipboard(null);
        });
        exit_action = findViewById(R.id.exit_button);
        exit_action.setOnClickListener((view) -> {
            // Code here executes on main thread after user presses button

            finish();
        });
        exitfullscreen_action = findViewById(R.id.exitfullscreen_action);
        exitfullscreen_action.setOnClickListener((view) -> {
            // Code here executes on main thread after user presses button

            fullScreenMode(false);
        });


        Toolbar actionBar = findViewById(R.id.toolbar);
        if (actionBar != null) {
            // A failure here is only printed; the code below still assumes getSupportActionBar()
            // returns the toolbar.
            try {
                setSupportActionBar(actionBar);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            getSupportActionBar().setTitle("");
            getSupportActionBar().setSubtitle("");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.close_icon);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int statusBarHeight = getStatusBarHeight();
        copyViewContainer = findViewById(R.id.copyViewContainer);
        TypedValue tv = new TypedValue();

        // If the theme does not resolve actionBarSize, actionBarHeight stays 0.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }


        Bundle bundle = getIntent().getExtras();
        // With no extras nothing can be shown, so the activity closes before any view is built.
        if (bundle == null) {
            finish();
            return;
        }
        // The class loader is needed so the Copy parcelables inside the bundle can be
        // unmarshalled.
        bundle.setClassLoader(Copy.class.getClassLoader());

        String packageName = bundle.getString("source_package");
        // For Chrome the offset becomes actionBarHeight − statusBarHeight − 7dp. For example, 168
        // − 72 − 21 (if 7dp is 21 px) gives 75.
        if (packageName != null && "com.android.chrome".equals(packageName)) {
            statusBarHeight = actionBarHeight - statusBarHeight - ViewDPPX.dp2px(7);
        }

        ArrayList<Parcelable> copyNodes = bundle.getParcelableArrayList("copy_nodes");
        // A missing or empty node list shows an error toast and closes the screen.
        if (copyNodes == null || copyNodes.size() <= 0) {
            Toast.makeText(this,"Error in Copy Text",Toast.LENGTH_SHORT).show();
            finish();
            return;

        }
        // Every element must be a Copy; otherwise the array copy throws.
        Copy[] copys = copyNodes.toArray(new Copy[0]);
        // Views are created in ascending caculateSize order, and each one gets the same vertical
        // offset.
        Arrays.sort(copys, new CopyComparator());

        for (Copy node : copys) {
            addCopyView(node, statusBarHeight);
            index++;
        }

    }

    @Override
    protected void onDestroy() {
        speechsqldata.close();
        // The static reference is cleared only if it still points to this instance, so a newer
        // instance's reference survives an older one's destruction.
        if (copyTextServiceActivity == this) {
            copyTextServiceActivity = null;
        }
        super.onDestroy();
    }

    /**
     * The first call writes RanBefore5 and returns true, and every later call returns false.
     * commit() writes synchronously, and getPreferences uses a file private to this activity.
     */
    private boolean isFirstTimeFirstHint()
    {
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore5", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore5", true);
            editor.commit();
        }
        return !ranBefore;
    }

    /**
     * Works like isFirstTimeFirstHint but with its own key, RanBefore6, so each hint is tracked on
     * its own.
     */
    private boolean isFirstTimeSecondHint()
    {
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore6", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore6", true);
            editor.commit();
        }
        return !ranBefore;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // getItem(0) to getItem(3) need the inflated copy_options menu to hold at least four items
        // in this position order.
        action_menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.copy_options, action_menu);

        full_screen = new ImageView(this) ;
        full_screen.setImageResource(R.drawable.full_screen);
        full_screen.setOnClickListener((view) -> {
            // Code here executes on main thread after user presses button
            fullScreenMode(true);
        });
        action_menu.getItem(0).setActionView(full_screen);

        select_all = new ImageView(this) ;
        select_all.setImageResource(R.drawable.select_all);
        select_all.setOnClickListener((view) -> {
            // Code here executes on main thread after user presses button
            SelectAllText();
        });
        // The menu can be created again, but the stored flag limits the first hint to one showing.
        if (isFirstTimeFirstHint()){
            firsthint.setVisibility(View.VISIBLE);
        }
        action_menu.getItem(1).setActionView(select_all);

        edit_text = new ImageView(this) ;
        edit_text.setImageResource(R.drawable.ic_edit);
        edit_text.setOnClickListener((view) -> {
            // Code here executes on main thread after user presses button
            showSelectedText();
        });
        action_menu.getItem(2).setActionView(edit_text);

        copy_text = new ImageView(this) ;
        copy_text.setImageResource( R.drawable.ic_copy);
        copy_text.setOnClickListener((view) -> {
            // Code here executes on main thread after user presses button
            setSelectTextToClipboard(null);
            finish();
        });
        action_menu.getItem(3).setActionView(copy_text);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With a selection, the first press deselects everything and the next one closes. For
        // example, with two views selected, press one clears both and press two finishes.
        if (item.getOrder() == 0) { // close or back
            int count = selectedView.size();
            if (count > 0) {
                for (CopyView view : selectedView) {
                    view.copyview_layout(false);
                }
                selectedView.clear();
                adjustActionBarWrap();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }



    /**
     * Toggles the selection. If every CopyView child is already selected (and there is at least
     * one), all are deselected; otherwise all are selected. For example, with 3 views and 2
     * selected, one press selects all 3 and the next press clears them. With no CopyView children,
     * the select branch runs and changes nothing.
     */
    private void SelectAllText()
    {
        int count = copyViewContainer.getChildCount();
        int ncount=0;
        for (int index = 0; index < count; index++) {
            View child = copyViewContainer.getChildAt(index);
            if (!(child instanceof CopyView)) {

            }
            else
                ncount++;
        }
        int selected_cnt=selectedView.size();
        if (selected_cnt ==ncount && selected_cnt!=0){
            // The list is emptied before each child's look is reset, so no stale entries remain if
            // a reset triggers a callback.
            selectedView.clear();
            //deselect all
            for (int index = 0; index < count; index++) {

                View child = copyViewContainer.getChildAt(index);
                if (!(child instanceof CopyView)) {
                    continue;
                }
                ((CopyView) child).copyview_layout(false);

            }
        }
        else{
            //select all
            for (int index = 0; index < count; index++) {


                View child = copyViewContainer.getChildAt(index);
                if (!(child instanceof CopyView)) {
                    continue;
                }
                CopyView view = (CopyView) child;
                view.copyview_layout(true);
                // The contains check keeps views that were already selected from being added
                // twice; new ones go at the end of the list in child order.
                if(!selectedView.contains(child))
                {
                    selectedView.add(view);
                }

            }
        }
        adjustActionBarWrap();
    }
    private void addCopyView(Copy node, int statusBarHeight) {
        CopyView view = new CopyView(this, node,oncopyviewclickcallback);
        view.withframeLayout(copyViewContainer, statusBarHeight);
    }

    /**
     * The copy_actions group follows showCopy. In full screen, the exit controls are always
     * visible and action_options only when something is selected. Outside full screen the floating
     * controls are left as they are, because fullScreenMode(false) has already hidden them.
     */
    private void adjustActionBar(boolean showClose, boolean showCopy) {
        action_menu.setGroupVisible(R.id.copy_actions, showCopy);

        if (isFullScreen) {
            if(showCopy){
                exit_action.setVisibility(View.VISIBLE);
                action_options.setVisibility(View.VISIBLE);
                exitfullscreen_action.setVisibility(View.VISIBLE);}
            else{
                exit_action.setVisibility(View.VISIBLE);
                action_options.setVisibility(View.INVISIBLE);
                exitfullscreen_action.setVisibility(View.VISIBLE);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (showClose) {
            actionBar.setTitle("");
            actionBar.setSubtitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.close_icon);
        } else {
            actionBar.setTitle(null);
            actionBar.setSubtitle(null);
            actionBar.setHomeAsUpIndicator(R.drawable.back_icon);
        }
    }


    /**
     * Every call in this file passes null, so the clipboard receives the joined selection from
     * getSelectedText.
     */
    private void setSelectTextToClipboard(TextView textView) {
        ClipboardText.setText(this, getSelectedTextViewText(textView));
        Toast.makeText(this,"Text Copied",Toast.LENGTH_SHORT).show();
    }

    /**
     * A null argument returns the joined selection. Otherwise it returns the view's selected
     * range, or the whole text when nothing is selected (for example, start = end = 5 returns all
     * of it).
     */
    private String getSelectedTextViewText(TextView textView) {
        if (textView == null) {
            return getSelectedText();
        }
        CharSequence text = textView.getText();
        int start = textView.getSelectionStart();
        int end = textView.getSelectionEnd();
        if (start == end) {
            return text.toString();
        }
        CharSequence selectedText = text.subSequence(start, end);
        return selectedText == null ? text.toString() : selectedText.toString();
    }

    /**
     * Entering full screen lets adjustActionBarWrap decide which floating controls to show for the
     * current selection; leaving hides all three. The new state is saved under is_full_screen_copy
     * each time.
     */
    private void fullScreenMode(boolean fullscreen) {
        ActionBar actionBar = getSupportActionBar();
        isFullScreen = fullscreen;
        if (isFullScreen) {
            if (actionBar != null) {
                actionBar.hide();
            }
            adjustActionBarWrap();

        } else {
            if (actionBar != null) {
                actionBar.show();
            }

            exit_action.setVisibility(View.INVISIBLE);
            action_options.setVisibility(View.INVISIBLE);
            exitfullscreen_action.setVisibility(View.INVISIBLE);

        }
        SharedPreferencesHelper.save("is_full_screen_copy", isFullScreen);
    }
    /**
     * Any open editor instance is finished first, so only the new one remains. With nothing
     * selected the extra is an empty string, and this activity finishes either way.
     */
    private void showSelectedText()
    {
        if(EditCopiedText_Screen.editCopiedTextActivity!=null)
            EditCopiedText_Screen.editCopiedTextActivity.finish();
        adjustActionBar(false, false);
        String text = getSelectedTextViewText(null);

        final Intent intent = new Intent(this, EditCopiedText_Screen.class);
        intent.putExtra("selectedtext",text);
        startActivity(intent);
        finish();
    }

    /**
     * No selection gives the close icon and a hidden copy group; one or more selected items give
     * the back icon and a visible copy group.
     */
    private void adjustActionBarWrap() {
        int selectedCount = selectedView.size();
        boolean showCopy = selectedCount > 0;
        adjustActionBar(!showCopy, showCopy);
    }

    /**
     * Texts are joined in the order they were selected, not in screen order, with a newline only
     * between items: "a" and "b" give "a\nb", and an empty selection gives "".
     */
    private String getSelectedText() {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < selectedView.size(); index++) {
            CopyView textView = selectedView.get(index);
            builder.append(textView.getText());
            if (index + 1 < selectedView.size()) {
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    /**
     * Uses the system status_bar_height dimension when it exists; otherwise it uses 25dp rounded
     * up. For example, density 2.75 gives ceil(68.75) = 69 px.
     */
    private int getStatusBarHeight() {
        int height = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = getResources().getDimensionPixelSize(resourceId);
        } else {
            // fall back to 25dp when the system dimension is not available
            height = (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
        }
        return height;
    }



    /**
     * isSelected is the view's state after the event, and the callback adds the view to or removes
     * it from selectedView to match.
     */
    public interface OnCopyViewClickCallback {
        /**
         * CopyView on long click listener callback.
         *
         * @param view CopyView that fire long click event.
         */
        void onCopyViewLongClick(CopyView view, boolean isSelected);

        /**
         * CopyView on click listener callback.
         *
         * @param view CopyView that fire click event.
         */
        void onCopyViewClick(CopyView view, boolean isSelected);
    }

    /**
     * Orders nodes by ascending caculateSize. Comparing with < and == avoids narrowing a long
     * difference to an int result.
     */
    public class CopyComparator implements Comparator<Copy> {

        @Override
        public int compare(Copy node1, Copy node2) {
            long s1 = node1.caculateSize();
            long s2 = node2.caculateSize();
            if (s1 < s2) {
                return -1;
            } else if (s1 == s2) {
                return 0;
            }
            return 1;
        }
    }
}
