/*
 * Runs the app as a device launch would, through the package manager's launcher intent. show
 * resolves the intent's component to an Activity class, builds and sets it up with that intent,
 * and prints every visible non-empty text found by a depth-first walk of its decor view. start
 * calls show twice, with 2500 ms of looper time between the two screens.
 */
package com.jg.copypasteanytextonphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start (not a test): opens the manifest's launcher activity as a device would, prints the
 * screen that comes up, waits out the splash and prints the screen it opens.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity activity = show(intent);
        // 2500 ms is where LaunchTest expects the splash to have started the main screen.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        show(shadowOf(activity).getNextStartedActivity());
    }

    private static Activity show(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the component isn't an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        StringBuilder words = new StringBuilder();
        collect(activity.getWindow().getDecorView(), words);
        System.out.println("Screen: " + type.getSimpleName() + words);
        return activity;
    }

    private static void collect(View view, StringBuilder words) {
        // A view that isn't VISIBLE is skipped along with all its children, so hidden text never
        // prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            words.append("\n  [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), words);
            }
        }
    }
}
