/*
 * Robolectric tests of the copy flow. A fake accessibility tree is set as the service's
 * active-window root, and a broadcast makes TextCopyService read it and start
 * CopyTextService_Screen with Copy items in "copy_nodes". The overlay tests build that screen
 * directly from an intent, then click its views, menu actions and hints. Static fields and shared
 * preferences carry state from one step into the next. The main looper is idled, or its clock
 * advanced, so that posted and delayed work runs before each assertion.
 */
package com.jg.copypasteanytextonphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.jg.copypasteanytextonphoto.CopyService.TextCopyService;
import com.jg.copypasteanytextonphoto.CopyTextData.Copy;
import com.jg.copypasteanytextonphoto.CopyTextData.CopyView;
import com.jg.copypasteanytextonphoto.utils.SharedPreferencesHelper;
import com.jg.copypasteanytextonphoto.utils.ViewDPPX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CopyTextTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Main_Screen.main_context is static and could still hold an activity from an earlier test,
     * which a copy broadcast would then finish.
     */
    @Before
    public void noMainScreen() {
        Main_Screen.main_context = null;
    }

    /**
     * Every node reports the package com.example.notes, which the tests read back as
     * "source_package". Children are linked through the shadow so that getChild returns them.
     */
    private static AccessibilityNodeInfo node(String text, String description, String className, Rect bounds, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName("com.example.notes");
        node.setText(text);
        node.setContentDescription(description);
        node.setClassName(className);
        node.setBoundsInScreen(bounds);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(node).addChild(child);
        }
        return node;
    }

    /**
     * Builds and creates the service, then makes root what getRootInActiveWindow returns. The root
     * may be null to stand for an unreadable window, and tests swap it later through the same
     * shadow.
     */
    private ServiceController<TextCopyService> serviceWith(AccessibilityNodeInfo root) {
        ServiceController<TextCopyService> service = Robolectric.buildService(TextCopyService.class).create();
        shadowOf(service.get()).setRootInActiveWindow(root);
        return service;
    }

    /**
     * The broadcast is limited to this app's package. Idling the main looper delivers it and runs
     * whatever is due now, but not work posted with a delay; tests reach that work by advancing
     * the clock.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The tree holds a root with no text, a TextView, a Button with both text and description, a
     * WebView with its own text and one child, and a TextView placed above and left of the screen.
     * The expected list "Title", "Confirm", "inside" shows three things: the description wins over
     * the Button's text, the WebView's own text is dropped while its child is kept, and the node
     * with negative bounds is left out.
     */
    @Test
    public void copyReadsTheWindowAndOpensTheOverlay() {
        Rect screen = new Rect(0, 100, 200, 150);
        serviceWith(node(null, null, "android.widget.FrameLayout", new Rect(0, 0, 320, 470),
                node("Title", null, "android.widget.TextView", screen),
                node("OK", "Confirm", "android.widget.Button", new Rect(0, 200, 100, 250)),
                node("page", null, "android.webkit.WebView", new Rect(0, 300, 300, 400),
                        node("inside", null, "android.view.View", new Rect(0, 300, 100, 320))),
                node("Hidden", null, "android.widget.TextView", new Rect(-50, -20, -1, 0))));
        Main_Screen main = Robolectric.buildActivity(Main_Screen.class).setup().get();

        // Right after the broadcast the main screen is already finishing and its static reference
        // is cleared. The overlay starts only once 300 ms have passed.
        send("copy_broadcast");
        assertTrue(main.isFinishing());
        assertNull(Main_Screen.main_context);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(CopyTextService_Screen.class.getName(), overlay.getComponent().getClassName());
        assertEquals("com.example.notes", overlay.getStringExtra("source_package"));
        List<String> texts = new ArrayList<>();
        for (Copy copy : overlay.<Copy>getParcelableArrayListExtra("copy_nodes")) {
            texts.add(copy.getStr());
        }
        assertEquals(Arrays.asList("Title", "Confirm", "inside"), texts);
        // Each Copy keeps its node's screen bounds; the overlay tests below check that view
        // margins are derived from them.
        assertEquals(screen, overlay.<Copy>getParcelableArrayListExtra("copy_nodes").get(0).getViewbound());
        assertTrue(Main_Screen.skipNextAppOpenAd);
    }

    @Test
    public void copyRetriesThenGivesUpOrOpensNothing() {
        // With no root at all, the retries during the next second find nothing, and the attempt
        // ends in a "Try Again" toast.
        TextCopyService service = serviceWith(null).get();
        send("copy_broadcast");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Try Again", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A root from com.android.systemui is not taken as a window to copy from.
        AccessibilityNodeInfo systemUi = node("12:00", null, "android.widget.TextView", new Rect(0, 0, 50, 20));
        systemUi.setPackageName("com.android.systemui");
        shadowOf(service).setRootInActiveWindow(systemUi);
        send("copy_broadcast");
        // The root is swapped to a normal window before the clock moves, so a later retry finds
        // it: the overlay opens and no toast appears.
        shadowOf(service).setRootInActiveWindow(node("Note", null, "android.widget.TextView", new Rect(0, 0, 50, 20)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(CopyTextService_Screen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ShadowToast.shownToastCount());
        // If the system UI stays on top through every retry, the attempt again ends in "Try
        // Again".
        shadowOf(service).setRootInActiveWindow(systemUi);
        send("copy_broadcast");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Try Again", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A normal window with no text and no children gives nothing to copy: right after the
        // broadcast no screen is started and no toast is shown.
        shadowOf(service).setRootInActiveWindow(node(null, null, "android.widget.FrameLayout", new Rect(0, 0, 320, 470)));
        send("copy_broadcast");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void stopEndsTheServiceAndClosesItsScreens() {
        // startCommand makes this a started service, so the test can check that the stop broadcast
        // also ends its foreground state and stops it.
        ServiceController<TextCopyService> service = serviceWith(null).startCommand(0, 1);
        Main_Screen main = Robolectric.buildActivity(Main_Screen.class).setup().get();
        CopyTextService_Screen overlay = overlay("com.example.notes", new Copy(new Rect(0, 50, 100, 80), "a"));

        send("STOP_BROADCAST");
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The default passed is true, so reading false proves the stop wrote is_copy_enable as
        // false.
        assertFalse(SharedPreferencesHelper.getBoolean("is_copy_enable", true));
        assertTrue(overlay.isFinishing());
        assertTrue(main.isFinishing());
    }

    /**
     * Builds the overlay the way the service starts it, with the Copy items and the source
     * package. It runs the activity up to resume and idles the looper, so work posted during setup
     * has run before the test looks at the views.
     */
    private CopyTextService_Screen overlay(String sourcePackage, Copy... copies) {
        Intent intent = new Intent(app, CopyTextService_Screen.class)
                .putParcelableArrayListExtra("copy_nodes", new ArrayList<>(Arrays.asList(copies)))
                .putExtra("source_package", sourcePackage);
        CopyTextService_Screen overlay = Robolectric.buildActivity(CopyTextService_Screen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return overlay;
    }

    /**
     * Returns the container's children as CopyViews, in child order; the tests compare that order
     * with the texts they passed in.
     */
    private static List<CopyView> views(CopyTextService_Screen overlay) {
        ViewGroup container = overlay.findViewById(R.id.copyViewContainer);
        List<CopyView> views = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            views.add((CopyView) container.getChildAt(i));
        }
        return views;
    }

    /**
     * The menu items use custom action views, so clicks must go to getActionView. In these tests
     * index 0 toggles full screen, 1 selects all or none, and 3 copies and closes.
     */
    private static View menuAction(CopyTextService_Screen overlay, int index) {
        return ((Toolbar) overlay.findViewById(R.id.toolbar)).getMenu().getItem(index).getActionView();
    }

    /**
     * Clicks the toolbar's ImageButton children, where Toolbar places its navigation icon; this
     * acts as the overlay's close arrow.
     */
    private static void close(CopyTextService_Screen overlay) {
        Toolbar toolbar = overlay.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Returns the text of the first item of the primary clip. It throws a NullPointerException if
     * nothing was copied.
     */
    private String clipboard() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void overlayPlacesSelectsAndCopies() {
        // The areas are 75000, 12000 and 500, and the tops are 50, 60 and 100. The expected order
        // big, mid, small is therefore both falling area and rising top.
        CopyTextService_Screen overlay = overlay("com.example.notes", new Copy(new Rect(0, 60, 200, 120), "mid"),
                new Copy(new Rect(0, 50, 300, 300), "big"), new Copy(new Rect(10, 100, 60, 110), "small"));
        // For an ordinary app a view's top margin is the node's top minus this status bar height:
        // small, at top 100, gets 100 - statusBar.
        int statusBar = app.getResources().getDimensionPixelSize(app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        List<CopyView> views = views(overlay);
        assertEquals(Arrays.asList("big", "mid", "small"), Arrays.asList(views.get(0).getText(), views.get(1).getText(), views.get(2).getText()));
        assertEquals(100 - statusBar, ((FrameLayout.LayoutParams) views.get(2).getLayoutParams()).topMargin);
        TypedValue actionBar = new TypedValue();
        overlay.getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBar, true);
        // For the browser package the subtracted offset is the action bar height, less the status
        // bar, less 7 dp. With a 56 px bar, a 24 px status bar and 7 dp equal to 7 px, the offset
        // would be 25 and the margin 75.
        int chromeOffset = TypedValue.complexToDimensionPixelSize(actionBar.data, app.getResources().getDisplayMetrics()) - statusBar - ViewDPPX.dp2px(7);
        CopyView chrome = views(overlay("com.android.chrome", new Copy(new Rect(0, 100, 60, 110), "c"))).get(0);
        assertEquals(100 - chromeOffset, ((FrameLayout.LayoutParams) chrome.getLayoutParams()).topMargin);
        // The first hint shows on open, and its ok_info button hides it. Menu item 3 stays hidden
        // until something is selected.
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.firsthint).getVisibility());
        overlay.findViewById(R.id.ok_info).performClick();
        assertEquals(View.GONE, overlay.findViewById(R.id.firsthint).getVisibility());
        Toolbar toolbar = overlay.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().getItem(3).isVisible());

        // Selecting mid and then small shows item 3 and the second hint. copy_action joins the
        // selected texts with newlines, toasts, and keeps the overlay open.
        views.get(1).performClick();
        views.get(2).performClick();
        assertTrue(toolbar.getMenu().getItem(3).isVisible());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.secondhint).getVisibility());
        overlay.findViewById(R.id.ok_s_info).performClick();
        assertEquals(View.GONE, overlay.findViewById(R.id.secondhint).getVisibility());
        overlay.findViewById(R.id.copy_action).performClick();
        assertEquals("mid\nsmall", clipboard());
        assertEquals("Text Copied", ShadowToast.getTextOfLatestToast());
        assertFalse(overlay.isFinishing());

        // Item 1 toggles between selecting every view and selecting none.
        menuAction(overlay, 1).performClick();
        assertTrue(views.get(0).isTextSelected() && views.get(1).isTextSelected() && views.get(2).isTextSelected());
        menuAction(overlay, 1).performClick();
        assertFalse(views.get(0).isTextSelected() || views.get(1).isTextSelected() || views.get(2).isTextSelected());

        // While something is selected, the close arrow only clears the selection. After item 0, a
        // single selection copied through item 3 puts "big" on the clipboard and closes the
        // overlay.
        views.get(0).performClick();
        close(overlay);
        assertFalse(views.get(0).isTextSelected());
        assertFalse(overlay.isFinishing());
        menuAction(overlay, 0).performClick();
        views.get(0).performClick();
        menuAction(overlay, 3).performClick();
        assertEquals("big", clipboard());
        assertTrue(overlay.isFinishing());

        // With nothing selected, the close arrow finishes the overlay.
        close(overlay = overlay("com.example.notes", new Copy(new Rect(0, 60, 200, 120), "mid")));
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void overlayEditAndLongPressOpenTheEditor() {
        CopyTextService_Screen overlay = overlay("com.example.notes", new Copy(new Rect(0, 60, 200, 120), "one"),
                new Copy(new Rect(0, 200, 200, 260), "two"));
        // one is clicked before two, yet the editor receives "two\none", and the overlay finishes.
        views(overlay).get(0).performClick();
        views(overlay).get(1).performClick();
        overlay.findViewById(R.id.edit_action).performClick();
        Intent edit = shadowOf(overlay).getNextStartedActivity();
        assertEquals(EditCopiedText_Screen.class.getName(), edit.getComponent().getClassName());
        assertEquals("two\none", edit.getStringExtra("selectedtext"));
        assertTrue(overlay.isFinishing());

        overlay = overlay("com.example.notes", new Copy(new Rect(0, 60, 200, 120), "held"));
        // A long press opens the editor with only that view's text, and the overlay finishes.
        views(overlay).get(0).performLongClick();
        assertEquals("held", shadowOf(overlay).getNextStartedActivity().getStringExtra("selectedtext"));
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void fullScreenSwapsTheBarForTheExitBar() {
        CopyTextService_Screen overlay = overlay("com.example.notes", new Copy(new Rect(0, 60, 200, 120), "one"));
        // Item 0 hides the action bar, shows the exit button and the exit-full-screen control, and
        // stores is_full_screen_copy as true. action_options stays invisible until there is a
        // selection, and in this mode selecting shows no second hint.
        menuAction(overlay, 0).performClick();
        assertFalse(overlay.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.exit_button).getVisibility());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.exitfullscreen_action).getVisibility());
        assertEquals(View.INVISIBLE, overlay.findViewById(R.id.action_options).getVisibility());
        assertTrue(SharedPreferencesHelper.getBoolean("is_full_screen_copy", false));
        views(overlay).get(0).performClick();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.action_options).getVisibility());
        assertEquals(View.GONE, overlay.findViewById(R.id.secondhint).getVisibility());

        // Leaving full screen brings the bar back, hides the exit button and stores false. Back in
        // full screen, the exit button finishes the overlay.
        overlay.findViewById(R.id.exitfullscreen_action).performClick();
        assertTrue(overlay.getSupportActionBar().isShowing());
        assertEquals(View.INVISIBLE, overlay.findViewById(R.id.exit_button).getVisibility());
        assertFalse(SharedPreferencesHelper.getBoolean("is_full_screen_copy", true));
        menuAction(overlay, 0).performClick();
        overlay.findViewById(R.id.exit_button).performClick();
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void overlayWithoutNodesEndsWithAnError() {
        // An empty "copy_nodes" list ends in an error toast and a finishing screen.
        CopyTextService_Screen overlay = overlay("com.example.notes");
        assertEquals("Error in Copy Text", ShadowToast.getTextOfLatestToast());
        assertTrue(overlay.isFinishing());
    }
}
