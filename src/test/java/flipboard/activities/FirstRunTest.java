/*
 * Robolectric tests that drive the app's first-run screens against a local StubServer. The server
 * is started once for the class, and each test points the shared FlipboardManager's preferences at
 * its base URL. After each test, pending section saves are drained and the manager singleton is
 * cleared. Tests act through real views: await runs the main looper until a condition holds; text
 * and tile search the view tree for something to click; launch and started follow the activities
 * the app opens. The cases cover the cover's sign-in link, recreation, topic picking on phone and
 * grid, the minimum-pick refusal, reminder alarms and the in-app picker.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLSearchBar;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.firstrun.ScrollingTagCloud;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$CreateAccountMessage;
import flipboard.service.Section;
import flipboard.stubserver.StubServer;
import flipboard.util.AppStateHelper;
import flipboard.util.ProcrastinatingTimerTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The first run on a phone in a topic locale: the cover, the topic picker, the build of the user's sections. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * Shared by every test in the class; started before the first test and stopped after the last.
     */
    static StubServer server;
    FlipboardManager fm;

    @BeforeClass
    public static void startServer() throws Exception {
        // The port actually used is read back through getBaseUrl, so no test assumes a fixed port.
        server = new StubServer(0).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() throws Exception {
        // Read afresh in each test because the previous test's forgetManager sets
        // FlipboardManager.instance to null.
        fm = FlipboardManager.instance;
        // sections' saves run on the timer that ProcrastinatingTimerTask keeps from the first manager in this JVM; a save
        // left from an earlier test dies on the nulled manager and kills that timer, so hand it this test's timer
        Field timer = ProcrastinatingTimerTask.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // The null target works because the field is static, so this repoints the timer for every
        // ProcrastinatingTimerTask.
        timer.set(null, fm.sharedTimer);
        // commit writes synchronously, so the URL is in place before any request the app makes
        // afterwards.
        fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
        fm.udid = "0000000000000000000000000000000000000006";   // PseudoRandom's control group: no home feed test
    }

    @After
    public void forgetManager() throws Exception {
        // Must come before the singleton is nulled, so that queued saves still find a live
        // manager.
        LoginTest.awaitDeferredSaves();
        FlipboardManager.instance = null;
    }

    /**
     * Polls every 20 ms for up to 20 s, idling the main looper each pass so that posted work and
     * callbacks run. It returns the first result that is neither null nor Boolean.FALSE, so one
     * helper serves booleans, views and intents. For example, await(() -> true) idles once and
     * returns immediately, which the tests use to flush the looper.
     */
    static <T> T await(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Boolean.FALSE.equals also tolerates non-Boolean values, which simply count as found.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    /** The shown view whose text is the given one. */
    static TextView text(View root, String text) {
        // Only views currently shown can match, and contentEquals is exact and case-sensitive, so
        // picker labels are looked up as "SCIENCE", not "Science".
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // Depth-first in child index order; the first match wins, and null means nothing was found
        // anywhere below root.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity that LaunchActivity starts, made and shown. */
    static Activity launch() throws Exception {
        await(FlipboardManager.instance::hasSettings);   // the server's config.json
        // LaunchActivity decides where a fresh start goes; its started intent is then built as a
        // real activity, so extras carry over.
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // One extra looper pass so work posted during setup, such as pager pages, has run before
        // the caller inspects views.
        await(() -> true);
        return activity;
    }

    /** The activity that a new start of the app opens. */
    static Class<?> secondStart() {
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Only reports the destination class; the opened activity is not created.
        return shadowOf(shadowOf(launcher).getNextStartedActivity()).getIntentClass();
    }

    /** The next started activity of the given class, skipping others. */
    static Intent started(Activity activity, Class<?> type) throws Exception {
        return await(() -> {
            // getNextStartedActivity consumes each intent, so the non-matching intents passed over
            // here are gone for later calls.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            return null;
        });
    }

    @Test
    public void coverSignInLinkOpensLogin() throws Exception {
        FirstRunActivity activity = (FirstRunActivity) launch();
        // Page 0 of the pager is the cover.
        assertEquals(0, activity.pager.getCurrentItem());
        View cover = activity.pager.getChildAt(0);
        assertTrue(cover instanceof ScrollingTagCloud);
        text(cover, "Already have an account? Sign in").performClick();
        Intent login = started(activity, LoginActivity.class);
        assertTrue(login.getBooleanExtra("in_first_launch", false));
    }

    @Test
    public void coverSurvivesTheOsRecreatingTheScreen() throws Exception {
        await(FlipboardManager.instance::hasSettings);
        Intent next = shadowOf(Robolectric.buildActivity(LaunchActivity.class).setup().get()).getNextStartedActivity();
        ActivityController<FirstRunActivity> controller = Robolectric.buildActivity(FirstRunActivity.class, next).setup();
        await(() -> true);
        controller.recreate();   // rotation or process restore: the fragment manager remakes the pager's pages
        await(() -> true);
        // After recreate, the controller hands back the new activity instance, which the checks
        // below run against.
        FirstRunActivity activity = controller.get();
        assertEquals(0, activity.pager.getCurrentItem());
        View cover = activity.pager.getChildAt(0);
        assertTrue(cover instanceof ScrollingTagCloud);
        text(cover, "Already have an account? Sign in").performClick();
        assertTrue(started(activity, LoginActivity.class).getBooleanExtra("in_first_launch", false));
    }

    @Test
    public void pickedTopicsBecomeTheHomeScreensSections() throws Exception {
        FirstRunActivity activity = (FirstRunActivity) launch();
        // Page 1 holds the topic picker, which appears only after the switch, hence the await on
        // its view.
        activity.pager.setCurrentItem(1);
        View picker = await(() -> activity.findViewById(R.id.category_picker));
        text(picker, "SCIENCE").performClick();
        ((FLSearchBar) activity.findViewById(R.id.category_picker_search)).setText("trav");
        // Returns null until the filtered list has replaced the full one, marked by TECHNOLOGY
        // disappearing; only then is TRAVEL clicked.
        await(() -> text(picker, "TECHNOLOGY") == null ? text(picker, "TRAVEL") : null).performClick();   // a search result
        activity.findViewById(R.id.category_picker_done_button).performClick();

        // a new user makes an account first (as CreateAccountActivity does), then the sections are built
        Intent createAccount = started(activity, CreateAccountActivity.class);
        AtomicReference<Object> reply = new AtomicReference<>();
        // The account is created straight through the manager. The callback keeps only the
        // message, and await(reply::get) polls until it arrives.
        fm.createAccount("first@example.com", "secret", "first@example.com", "First", null, null, (m, message, arg) -> reply.set(message));
        assertEquals(FlipboardManager$CreateAccountMessage.SUCCEEDED, await(reply::get));
        // Hands back the RESULT_OK that the account screen would return, which lets first run
        // continue.
        shadowOf(activity).receiveResult(createAccount, Activity.RESULT_OK, null);

        started(activity, MainActivity.class);
        // First run ends itself once home is opened.
        assertTrue(activity.isFinishing());
        List<String> titles = new ArrayList<>();
        for (Section section : fm.user.sections) {
            titles.add(section.getDisplayTitle());
        }
        // the picks, then the config's default section, after the cover
        assertEquals(Arrays.asList("Cover Stories", "Technology"), Arrays.asList(titles.get(0), titles.get(3)));
        assertEquals(new HashSet<>(Arrays.asList("Science", "Travel")), new HashSet<>(titles.subList(1, 3)));
        await(() -> !fm.user.getSectionByRemoteId("auth/flipboard/topic/science").items.isEmpty());   // home opens on the first loaded section
        // Once first run is done, a new start goes to MainActivity; compare
        // tooFewTopicsAreRefused, where it stays on FirstRunActivity.
        assertEquals(MainActivity.class, secondStart());
    }

    @Test
    public void tooFewTopicsAreRefused() throws Exception {
        FirstRunActivity activity = (FirstRunActivity) launch();
        activity.pager.setCurrentItem(1);
        View picker = await(() -> activity.findViewById(R.id.category_picker));
        text(picker, "SCIENCE").performClick();
        activity.findViewById(R.id.category_picker_done_button).performClick();
        // Flushes the looper so the toast is posted before it is read.
        await(() -> true);
        // The message lives in the toast's own view, under feedback_text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.feedback_text);
        assertEquals("Pick at least 2 topics to continue.", toast.getText().toString());
        // One pick is below the minimum, so no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(FirstRunActivity.class, secondStart());
    }

    /** The category tile whose title is the given one. */
    static View tile(View root, String title) {
        // Matches the title view and returns its parent, the clickable tile. Unlike text, it does
        // not require the view to be shown.
        if (root instanceof FLStaticTextView && title.contentEquals(((FLStaticTextView) root).getText())) {
            return (View) root.getParent();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = tile(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void categoriesPickedOnTheTabletGridBecomeSectionsInTheGridsOrder() throws Exception {
        fm.preferences.edit().putString("pref_app_mode", "1").commit();
        // The changed mode only takes effect once reapplied, which leads launch to open the grid
        // with next_button rather than the pager.
        FlipboardApplication.instance.updateTvMode(fm.preferences);
        FirstRunActivity activity = (FirstRunActivity) launch();
        View next = activity.findViewById(R.id.next_button);
        View root = activity.getWindow().getDecorView();
        assertTrue(next.isEnabled());   // Technology comes preselected
        tile(root, "Technology").performClick();
        assertFalse(next.isEnabled());   // nothing chosen: refused
        for (String title : new String[]{"Food", "Science", "Travel"}) {
            tile(root, title).performClick();
        }
        assertTrue(next.isEnabled());
        next.performClick();

        Intent createAccount = started(activity, CreateAccountActivity.class);
        AtomicReference<Object> reply = new AtomicReference<>();
        fm.createAccount("grid@example.com", "secret", "grid@example.com", "Grid", null, null, (m, message, arg) -> reply.set(message));
        assertEquals(FlipboardManager$CreateAccountMessage.SUCCEEDED, await(reply::get));
        shadowOf(activity).receiveResult(createAccount, Activity.RESULT_OK, null);

        // The home class is whatever createLaunchIntent names, resolved at run time instead of
        // hard-coded.
        Intent home = started(activity, Class.forName(LaunchActivity.createLaunchIntent(activity).getComponent().getClassName()));
        // getIntExtra defaults to 0 here, so a missing extra fails the check.
        assertEquals(1, home.getIntExtra("page", 0));
        List<String> titles = new ArrayList<>();
        for (Section section : fm.user.sections) {
            titles.add(section.getDisplayTitle());
        }
        // Technology, deselected by then, still appears last.
        assertEquals(Arrays.asList("Cover Stories", "Science", "Travel", "Food", "Technology"), titles);
    }

    @Test
    public void leavingFirstRunSchedulesRemindersUpToTheirMaximum() throws Exception {
        // Built directly, without an intent from LaunchActivity.
        ActivityController<FirstRunActivity> controller = Robolectric.buildActivity(FirstRunActivity.class).setup();
        await(() -> true);
        // Full teardown, as when the user leaves first run.
        controller.pause().stop().destroy();
        AppStateHelper.getInstance().activityCount = 0;   // activities of earlier tests in this JVM are not running
        AlarmManager alarms = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
        // Scheduling may happen off the main thread, so the alarm is awaited.
        ShadowAlarmManager.ScheduledAlarm alarm = await(() -> shadowOf(alarms).peekNextScheduledAlarm());
        // The PendingIntent's saved intent is reused below to deliver the alarm by hand.
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(FirstRunActivity$AlarmReceiver.class.getName(), reminder.getComponent().getClassName());

        NotificationManager notifications = (NotificationManager) FlipboardApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each of three deliveries bumps the shown counter once, leaves exactly one notification
        // and keeps a follow-up alarm scheduled.
        for (int shown = 1; shown <= 3; shown++) {
            new FirstRunActivity$AlarmReceiver().onReceive(FlipboardApplication.instance, reminder);
            // Copied so the lambda captures an effectively final value.
            int count = shown;
            await(() -> fm.preferences.getInt("pref_times_first_launch_reminder_shown", 0) == count);
            assertEquals(1, shadowOf(notifications).size());
            assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        }
        new FirstRunActivity$AlarmReceiver().onReceive(FlipboardApplication.instance, reminder);
        await(() -> shadowOf(alarms).peekNextScheduledAlarm() == null);   // the fourth is past FirstRunNotificationMaxTimes: cancelled
        // The fourth delivery adds no notification.
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void inAppPickerOffersTheServersRecommendedTopicsAndFollowsThePicks() throws Exception {
        await(fm::hasSettings);
        AtomicReference<Object> reply = new AtomicReference<>();
        fm.createAccount("later@example.com", "secret", "later@example.com", "Later", null, null, (m, message, arg) -> reply.set(message));
        assertEquals(FlipboardManager$CreateAccountMessage.SUCCEEDED, await(reply::get));
        // Opens the picker outside first run, for a user who already has an account.
        Intent intent = new Intent(FlipboardApplication.instance, GenericFragmentActivity.class).putExtra("fragment_type", GenericFragmentActivity.CATEGORY_PICKER_FRAGMENT);
        Activity activity = Robolectric.buildActivity(GenericFragmentActivity.class, intent).setup().get();
        View picker = await(() -> activity.findViewById(R.id.category_picker));
        // Awaited because FOOD arrives with the server's recommended topics, after the view first
        // appears.
        await(() -> text(picker, "FOOD")).performClick();
        text(picker, "SCIENCE").performClick();
        activity.findViewById(R.id.category_picker_done_button).performClick();
        await(activity::isFinishing);
        assertNotNull(fm.user.getSectionByRemoteId("auth/flipboard/topic/food"));
        assertNotNull(fm.user.getSectionByRemoteId("auth/flipboard/topic/science"));
        // Travel was not picked, so no section was added for it.
        assertNull(fm.user.getSectionByRemoteId("auth/flipboard/topic/travel"));
    }
}
