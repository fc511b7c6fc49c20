/*
 * Drives the medium home-screen widget end to end under Robolectric, with the app's network calls
 * going to a local stub server. The server is started once for the class, and before each test the
 * app's saved base URL is pointed at it. Each test sends the broadcasts that the system or a
 * widget button would send, runs any update service the widget provider started, and reads the
 * title the widget's view shows. Loading runs on the app's network and background executors, so
 * the helpers poll: await idles the main looper and retries a condition, and awaitIdle drains both
 * executors and then runs the started services one at a time. After each test the widget and app
 * singletons are dropped, once no work is still running.
 */
package flipboard.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import flipboard.activities.FlipItActivity;
import flipboard.activities.LoginTest;
import flipboard.app.R;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.stubserver.StubServer;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget: an update broadcast shows a cover story from the server; "next" moves to the next one. */
@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateTest {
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
		// commit() writes the preference before it returns, so the app's first request in the test
		// already goes to this server.
		FlipboardManager.instance.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
	}

	@After
	public void tearDown() throws Exception {
		// Runs first so that no executor task or update service still uses the singletons once
		// they are set to null below.
		awaitIdle();
		FlipboardWidgetManager.instance = null;
		LoginTest.awaitDeferredSaves();
		FlipboardManager.instance = null;
	}

	/** Waits until the app's network and background work, and the widget updates that it started, are done. */
	void awaitIdle() throws Exception {
		awaitBackground();
		runStartedServices();
	}

	static void awaitBackground() throws Exception {
		for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
			// Both the active count and the queue are checked, because an executor with nothing
			// running can still hold queued tasks that have not started yet.
			await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
		}
	}

	/**
	 * Polls the condition and returns its first value that is neither null nor Boolean.FALSE, so a
	 * Boolean check ends on true and any other check ends on the first non-null result. For
	 * example, results null, null, "Title" return "Title" on the third pass, after about 40 ms of
	 * sleep; after 120000 ms it throws AssertionError instead.
	 */
	static <T> T await(Callable<T> condition) throws Exception {
		// The sleep sits in the loop's update step, so the first try runs at once without waiting.
		for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Idles the main looper before each check, so callbacks posted to it run before the
			// condition reads their results.
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
		}
		throw new AssertionError("timed out");
	}

	/** Runs the update services that the widget provider started, as the system would. */
	void runStartedServices() throws Exception {
		Intent started;
		// Each call takes the next queued start intent off the shadow's list; intents for other
		// services are taken too and are skipped.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (FlipboardWidget$UpdateService.class.getName().equals(started.getComponent().getClassName())) {
				// Builds the service with the start intent and calls onCreate, then onStartCommand
				// with flags 0 and start id 1, as the system would for a first start.
				Robolectric.buildService(FlipboardWidget$UpdateService.class, started).create().startCommand(0, 1);
				awaitBackground();   // one update at a time: one that ends later would show its item over a newer one
			}
		}
	}

	/**
	 * Runs pending update services first so the view reflects them, then reads the title view from
	 * the view Robolectric made for this widget id; a view without a title gives null.
	 */
	String shownTitle(ShadowAppWidgetManager widgets, int id) throws Exception {
		runStartedServices();
		TextView title = widgets.getViewFor(id).findViewById(R.id.title);
		return title == null ? null : title.getText().toString();
	}

	@Test
	public void updateShowsAServerItemAndNextMovesToTheNextItem() throws Exception {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);
		ShadowAppWidgetManager widgets = shadowOf(appWidgetManager);
		// Places a widget of the medium provider using the sample layout and returns its new id.
		int id = widgets.createWidget(FlipboardWidgetMedium.class, R.layout.flipboard_widget_medium_sample);
		Bundle options = new Bundle();
		// Reports a placed size of 250 by 180, as a launcher would, before the update broadcast is
		// sent.
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 180);
		appWidgetManager.updateAppWidgetOptions(id, options);

		// Addressed explicitly to the provider, with only this widget's id in the extras.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, FlipboardWidgetMedium.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
		String first = await(() -> {
			String title = shownTitle(widgets, id);
			// An empty title counts as not loaded yet; returning null keeps await polling.
			return title == null || title.isEmpty() ? null : title;
		});
		FlipboardWidgetManager manager = FlipboardWidgetManager.getInstance();
		assertEquals(manager.widgetItems.get(0).item.title, first);
		// The first cover item served by the stub server.
		assertEquals("A pocket computer that runs for a week on one charge", first);
		awaitIdle();   // the cover section's own update may still end and show its first item again

		app.sendBroadcast(new Intent("action_next_item").setClass(app, FlipboardWidgetMedium.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
		String second = await(() -> {
			String title = shownTitle(widgets, id);
			// Waits until the title differs from the first, then checks that it is the item at
			// index 1.
			return first.equals(title) ? null : title;
		});
		assertNotEquals(first, second);
		assertEquals(manager.widgetItems.get(1).item.title, second);
	}

	/** With two widgets, "next" on one leaves the other's flip button flipping the other's own shown story. */
	@Test
	public void flipButtonOfAWidgetFlipsItsOwnStoryAfterNextOnAnotherWidget() throws Exception {
		// an account that owns a magazine, made on the server as another device would; the app's sign-in loads it
		String info;
		try (Scanner s = new Scanner(new URL(server.getBaseUrl() + "/v1/flipboard/create?username=flipper%40mail.example&password=secret1&realName=Ann+Reader").openStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// response body.
			info = s.useDelimiter("\\A").next();
		}
		// The regex keeps only the digits after "userid", with or without quotes; for example
		// {"userid":"123"} gives 123. The stream is opened and closed only to make the request;
		// its reply is not read.
		new URL(server.getBaseUrl() + "/v1/curator/createMagazine/" + info.replaceAll("(?s).*\"userid\"\\s*:\\s*\"?(\\d+).*", "$1") + "?title=Flips").openStream().close();
		AtomicReference<Object> reply = new AtomicReference<>();
		FlipboardManager.instance.loginWithCredentials("flipper@mail.example", "secret1", false, (m, message, arg) -> reply.set(message));
		// The callback stores the message and await(reply::get) polls until it is non-null; the
		// message's text must then read SUCCEEDED.
		assertEquals("SUCCEEDED", await(reply::get).toString());
		// Lets the sign-in's background loading finish before any widget is placed.
		awaitIdle();

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);
		ShadowAppWidgetManager widgets = shadowOf(appWidgetManager);
		int a = widgets.createWidget(FlipboardWidgetMedium.class, R.layout.flipboard_widget_medium_sample);
		int b = widgets.createWidget(FlipboardWidgetMedium.class, R.layout.flipboard_widget_medium_sample);
		Bundle options = new Bundle();
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 180);
		appWidgetManager.updateAppWidgetOptions(a, options);
		appWidgetManager.updateAppWidgetOptions(b, options);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, FlipboardWidgetMedium.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{a, b}));
		// Waits only on b, because both widgets are updated by the same broadcast.
		await(() -> {
			String title = shownTitle(widgets, b);
			return title != null && !title.isEmpty();
		});
		awaitIdle();   // the cover section's own update may still end and show its first item again
		// Read after everything has settled, so this is b's final shown story.
		String first = shownTitle(widgets, b);

		// "Next" goes only to widget a.
		app.sendBroadcast(new Intent("action_next_item").setClass(app, FlipboardWidgetMedium.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{a}));
		await(() -> !first.equals(shownTitle(widgets, a)));
		// Moving a to another story must leave b's title unchanged.
		assertEquals(first, shownTitle(widgets, b));

		View flipButton = widgets.getViewFor(b).findViewById(R.id.widget_flip_button);
		assertEquals(View.VISIBLE, flipButton.getVisibility());
		// The flip must carry b's own shown title, not the story that a now shows.
		flipButton.performClick();
		// getNextStartedActivity gives null until an activity is started, so await keeps polling.
		Intent flip = await(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(FlipItActivity.class.getName(), flip.getComponent().getClassName());
		assertEquals(first, flip.getStringExtra("flipboard.extra.reference.title"));
	}

	@Test
	public void alarmUpdatesPlacedWidgetsUnlessTheAppWasUsedRecently() throws Exception {
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(FlipboardWidgetMedium.class, R.layout.flipboard_widget_medium_sample);
		// Drops the services started when the widget was placed, so only the alarm's effect is
		// checked below.
		shadowOf(app).clearStartedServices();
		Intent alarm = new Intent("widget_alarm_update").setClass(app, FlipboardWidgetManager.AlarmReceiver.class);

		// A refresh time of now means the app was just used, so the alarm must not start an
		// update.
		FlipboardManager.instance.user.lastRefreshTime = System.currentTimeMillis();
		app.sendBroadcast(alarm);
		// A single idle is used instead of await, because the test expects nothing to start, and
		// waiting for a non-null service would only time out.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		// A refresh time of 0 means the app was last used long ago, so the alarm must start an
		// update.
		FlipboardManager.instance.user.lastRefreshTime = 0;
		app.sendBroadcast(alarm);
		Intent started = await(() -> shadowOf(app).getNextStartedService());
		assertEquals(FlipboardWidget$UpdateService.class.getName(), started.getComponent().getClassName());
		// The default of -1 makes the check fail if the service intent carries no id extra.
		assertEquals(id, started.getIntExtra("id", -1));
	}
}
