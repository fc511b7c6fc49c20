/*
 * Feeds GCM intents straight into FlipboardGCMIntentService and checks their effects. It covers a
 * registration token reported to the local StubServer, a notification posted for a push along with
 * its tap and delete intents, a push for another uid being dropped, and an expiring push being
 * removed by its alarm. One server serves every test in the class, and its base URL is written
 * into the preferences before each test. After each test the network and background executors are
 * drained and deferred saves awaited before FlipboardManager.instance is cleared. Asynchronous
 * effects are checked with await, which idles the main looper while it polls.
 */
package flipboard.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import flipboard.activities.LoginTest;
import flipboard.activities.SectionTabletActivity;
import flipboard.notifications.NotificationExpirationReciever;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.stubserver.StubServer;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push notifications through the GCM stand-in: registering with the server, posting, tapping and clearing. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
	/**
	 * Shared by every test in the class: started once before any of them and stopped after all of
	 * them.
	 */
	static StubServer server;
	Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StubServer(0).start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() {
		app = RuntimeEnvironment.getApplication();
		// Written before each test because tearDown sets FlipboardManager.instance to null, and
		// the next test reads preferences through the new instance.
		FlipboardManager.instance.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
	}

	@After
	public void tearDown() throws Exception {
		for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
			await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
		}
		LoginTest.awaitDeferredSaves();
		FlipboardManager.instance = null;
	}

	/**
	 * Polls as in the daydream test: it idles the main looper, calls condition every 20 ms for up
	 * to 20 seconds, and returns the first result that is neither null nor FALSE, or fails.
	 */
	static <T> T await(Callable<T> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Builds the intent service with the given intent, runs onCreate, then passes that intent to
	 * the service directly. No broadcast receiver is involved, and handleIntent runs the handling
	 * on the calling thread.
	 */
	static void deliver(Intent gcmIntent) {
		Robolectric.buildIntentService(FlipboardGCMIntentService.class, gcmIntent).create().handleIntent();
	}

	@Test
	public void registrationIsSentToTheServer() throws Exception {
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-token-1"));
		// The stub records every registerNotification call; the first record's registrationId must
		// be the token that was delivered.
		await(() -> !server.getStore().recorded("registerNotification").isEmpty());
		assertEquals("device-token-1", server.getStore().recorded("registerNotification").get(0).get("registrationId").asText());
		// The registrar's registered-on-server flag is awaited separately from the recorded server
		// call.
		await(() -> GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void pushPostsANotificationWhoseTapOpensTheItemAndSwipeClearsIt() throws Exception {
		// A showSection URL whose path after the host becomes the section id: the test expects the
		// sid auth/flipboard/topic/food.
		String url = "flipboard://showSection/auth/flipboard/topic/food";
		// ignoreUid is set so the push is shown without a matching uid; the dropped-message test
		// sends a uid instead.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "New in Food")
				.putExtra("actionURL", url).putExtra("ignoreUid", "true"));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The lambda yields null while nothing has been posted, so await keeps polling and then
		// returns the first notification.
		Notification posted = await(() -> notifications.getAllNotifications().isEmpty() ? null : notifications.getAllNotifications().get(0));
		assertEquals("New in Food", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The tap intent must target FlipboardUrlHandler, which is then started with that same
		// intent to see where it leads.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(FlipboardUrlHandler.class.getName(), tap.getComponent().getClassName());
		FlipboardUrlHandler handler = Robolectric.buildActivity(FlipboardUrlHandler.class, tap).setup().get();
		// getNextStartedActivity is null until the handler has started something, so it is polled
		// for.
		Intent opened = await(() -> shadowOf(handler).getNextStartedActivity());
		assertEquals(SectionTabletActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("auth/flipboard/topic/food", opened.getStringExtra("sid"));

		// Sending the delete intent, as a swipe would, must remove the notification.
		posted.deleteIntent.send();
		await(() -> notifications.getAllNotifications().isEmpty());
	}

	@Test
	public void messageForAnotherUserIsDropped() throws Exception {
		// Carries a uid of 999999 with no ignoreUid, so the service must post nothing.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Not yours").putExtra("uid", "999999"));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertTrue(notifications.getAllNotifications().isEmpty());
	}

	@Test
	public void expiringPushIsTakenDownWhenItsAlarmFires() throws Exception {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Live now").putExtra("ignoreUid", "true")
				.putExtra("actionURL", "flipboard://showSection/auth/flipboard/topic/food")
				.putExtra("expireAt", String.valueOf(System.currentTimeMillis() + 3600000L)));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		await(() -> notifications.size() == 1);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Fires only the alarms whose PendingIntent targets NotificationExpirationReciever,
		// instead of waiting an hour; all other scheduled alarms are left alone.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (new ComponentName(app, NotificationExpirationReciever.class).equals(shadowOf(alarm.operation).getSavedIntent().getComponent())) {
				alarm.operation.send();
			}
		}
		await(() -> notifications.size() == 0);
	}
}
