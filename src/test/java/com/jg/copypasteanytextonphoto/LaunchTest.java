/*
 * Robolectric tests of the app's launch flow. They cover the splash delay before the main screen,
 * the start-copy button sending the user to accessibility settings or starting TextCopyService,
 * the service's foreground notification following a saved preference, the main screen's navigation
 * buttons, and app-open ads counted by their log line across returns to the foreground. Static
 * flags on Main_Screen outlive a single test, so reset clears them first. The helpers read a
 * started intent's class name, count ad log lines and cycle an activity to the background and
 * back.
 */
package com.jg.copypasteanytextonphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import com.jg.copypasteanytextonphoto.CopyService.TextCopyService;
import com.jg.copypasteanytextonphoto.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Robolectric's shared Application, used to read services started through the app context and
     * to reach its content resolver for the accessibility setting.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both flags are static and persist across tests in one JVM; clearing them stops an earlier
     * test's Main_Screen from changing this test's splash or ad behaviour.
     */
    @Before
    public void reset() {
        Main_Screen.mainsplsh = false;
        Main_Screen.skipNextAppOpenAd = false;
    }

    /**
     * Reads the explicit component, so a null intent (nothing started) throws; callers that expect
     * nothing use assertNull instead.
     */
    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void splashOpensMainAfterDelayThenAtOnce() {
        loading_Screen splash = Robolectric.buildActivity(loading_Screen.class).setup().get();
        // Nothing is started at 2400 ms, but after 100 ms more (2500 total) the main screen is, so
        // the delay falls in the range (2400, 2500] ms.
        ShadowLooper.idleMainLooper(2400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Main_Screen.class.getName(), started(shadowOf(splash).getNextStartedActivity()));
        assertTrue(splash.isFinishing());

        // After one Main_Screen setup, a new splash is expected to open the main screen with no
        // looper idling at all.
        Robolectric.buildActivity(Main_Screen.class).setup();
        splash = Robolectric.buildActivity(loading_Screen.class).setup().get();
        assertEquals(Main_Screen.class.getName(), started(shadowOf(splash).getNextStartedActivity()));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startCopyingAsksForTheServiceThenStartsIt() {
        Main_Screen main = Robolectric.buildActivity(Main_Screen.class).setup().get();
        main.findViewById(R.id.start_copy_btn).performClick();
        // With the service absent from the enabled list, the click opens accessibility settings
        // and shows a toast, and no service is started.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals("Turn on the copy service in Accessibility", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // The setting is a colon-separated list; putting another entry first means the app's
        // component is found as the second item, not as the whole value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.example.other/.Reader:" + new ComponentName(app, TextCopyService.class).flattenToShortString());
        // Saving false first shows that the click itself turns the flag on.
        SharedPreferencesHelper.save("is_copy_enable", false);
        main.findViewById(R.id.start_copy_btn).performClick();
        assertEquals(TextCopyService.class.getName(), started(shadowOf(app).getNextStartedService()));
        assertTrue(SharedPreferencesHelper.getBoolean("is_copy_enable", false));
    }

    @Test
    public void serviceNotificationFollowsTheSettings() {
        SharedPreferencesHelper.save("copy_foreground", false);
        ServiceController<TextCopyService> service = Robolectric.buildService(TextCopyService.class).create().startCommand(0, 1);
        // An id of 0 means no foreground notification was posted while the preference is false.
        assertEquals(0, shadowOf(service.get()).getLastForegroundNotificationId());

        SharedPreferencesHelper.save("copy_foreground", true);
        // The same service instance gets a second start command (startId 2) after the preference
        // flips, and is then expected to go foreground with id 10086 and the noti_layout content
        // view.
        service.startCommand(0, 2);
        assertEquals(10086, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(R.layout.noti_layout, shadowOf(service.get()).getLastForegroundNotification().contentView.getLayoutId());
        assertTrue(TextCopyService.isForegroundShow);
    }

    @Test
    public void mainButtonsOpenSavedTextsAndPolicy() {
        Main_Screen main = Robolectric.buildActivity(Main_Screen.class).setup().get();
        main.findViewById(R.id.saved_text_btn).performClick();
        assertEquals(MySavedText_Screen.class.getName(), started(shadowOf(main).getNextStartedActivity()));
        main.findViewById(R.id.policy_btn).performClick();
        assertEquals(Policy_Screen.class.getName(), started(shadowOf(main).getNextStartedActivity()));
    }

    private static long adsShown() {
        // ShadowLog keeps every log line of the test, so the count is cumulative across foreground
        // returns.
        return ShadowLog.getLogsForTag("AppOpenManager").stream().filter(l -> l.msg.equals("Will show ad.")).count();
    }

    /**
     * Idling one second after stop lets ProcessLifecycleOwner dispatch its delayed stop event, so
     * the restart counts as a new return to the foreground.
     */
    private static void backToForeground(ActivityController<Main_Screen> main) {
        main.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.restart().resume();
    }

    @Test
    public void appOpenAdShowsOnEachForegroundButTheSkippedOne() throws Exception {
        // Robolectric keeps ProcessLifecycleOwner between tests, holding the AppOpenManager of each
        // earlier test's Application; a process has one, this test's, added last.
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // observerMap is private, so it is read by reflection; iterating it yields observers in
        // the order they were added, and removing all but the last leaves only this test's
        // observer.
        Field observerMap = LifecycleRegistry.class.getDeclaredField("observerMap");
        observerMap.setAccessible(true);
        List<LifecycleObserver> observers = new ArrayList<>();
        for (Map.Entry<LifecycleObserver, ?> entry : (Iterable<Map.Entry<LifecycleObserver, ?>>) observerMap.get(registry)) {
            observers.add(entry.getKey());
        }
        observers.subList(0, observers.size() - 1).forEach(registry::removeObserver);

        // Sets up the androidx startup provider under the app's authority so its initializers run
        // as they do on a real launch.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.jg.copypasteanytextonphoto.androidx-startup");
        ActivityController<Main_Screen> main = Robolectric.buildActivity(Main_Screen.class).setup();
        // The cold start shows no ad; the first return to the foreground shows one.
        assertEquals(0, adsShown());
        backToForeground(main);
        assertEquals(1, adsShown());

        // With the skip flag set, the next return shows no ad and clears the flag, so the
        // following return shows the second ad.
        Main_Screen.skipNextAppOpenAd = true;
        backToForeground(main);
        assertEquals(1, adsShown());
        assertFalse(Main_Screen.skipNextAppOpenAd);

        backToForeground(main);
        assertEquals(2, adsShown());
    }
}
