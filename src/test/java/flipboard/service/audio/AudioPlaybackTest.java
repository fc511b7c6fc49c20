/*
 * Plays audio feed items through FLAudioManager and MediaPlayerService, on Robolectric's
 * ShadowMediaPlayer. Setup creates the service and registers its binder, so that bindService from
 * the audio manager reaches this instance. It also builds a two-episode section whose audio URLs
 * have media info registered. The tests drive play, pause and skip both directly and through
 * broadcasts to MusicIntentReceiver, and read the result from the audio manager and from
 * service.mediaPlayer.state. Teardown cancels the service's notification task, destroys the
 * service and clears the static instances, so the next test starts fresh.
 */
package flipboard.service.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import flipboard.activities.LoginTest;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.stubserver.StubServer;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Audio playback through FLAudioManager and MediaPlayerService on Robolectric's media player. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {
	static StubServer server;
	Application app;
	MediaPlayerService service;
	FLAudioManager audio;
	Section section;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StubServer(0).start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void bindPlayer() {
		app = RuntimeEnvironment.getApplication();
		FlipboardManager.instance.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
		// create() runs onCreate only, so the service exists before it is registered for binding.
		service = Robolectric.buildService(MediaPlayerService.class).create().get();
		// the host's part: bindService reaches the running service
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
		section = new Section("auth/flipboard/topic/podcasts", "Podcasts", "flipboard", null, false);
		// The items are set directly, so these tests never read a feed from the server.
		section.items = Arrays.asList(episode(1), episode(2));
		audio = FlipboardManager.instance.getAudioManager();
	}

	@After
	public void tearDown() throws Exception {
		service.cancelNotificationTask();
		service.onDestroy();
		// MediaPlayerService.instance is static, so it is cleared here, or the next test would
		// find this test's destroyed service.
		MediaPlayerService.instance = null;
		LoginTest.awaitDeferredSaves();
		FlipboardManager.instance = null;
	}

	FeedItem episode(int n) {
		FeedItem item = new FeedItem();
		item.id = "episode-" + n;
		item.type = "audio";
		item.title = "Episode " + n;
		item.audioURL = server.getBaseUrl() + "/audio/episode-" + n + ".mp3";
		// ShadowMediaPlayer needs MediaInfo registered for a data source before it can prepare it.
		// The arguments give a 60000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.audioURL), new ShadowMediaPlayer.MediaInfo(60000, 0));
		return item;
	}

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

	@Test
	public void playsPausesAndSkipsToTheNextEpisode() throws Exception {
		audio.playFeedItem(section.items.get(0), section, "test");
		await(audio::isPlaying);
		assertEquals("Episode 1", audio.getCurrentSong().title);

		audio.playSong("inAppPauseButton");   // the player screen's pause button
		// The pause is checked without waiting, so it must take effect before playSong returns.
		assertFalse(audio.isPlaying());
		assertEquals(FLMediaPlayer.PlayerState.PAUSED, service.mediaPlayer.state);

		audio.skipForward();
		// Compared by identity with the section's second item, which shows the next episode was
		// taken from the section's list.
		await(() -> audio.isPlaying() && audio.getCurrentFeedItem() == section.items.get(1));
		assertEquals("Episode 2", audio.getCurrentSong().title);
	}

	@Test
	public void headsetButtonsPauseAndSkipBackThroughTheReceiver() throws Exception {
		audio.playFeedItem(section.items.get(1), section, "test");
		await(audio::isPlaying);
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		// The receiver's path is waited for rather than checked straight away.
		await(() -> service.mediaPlayer.state == FLMediaPlayer.PlayerState.PAUSED);
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		await(() -> audio.isPlaying() && audio.getCurrentFeedItem() == section.items.get(0));

		// An AUDIO_BECOMING_NOISY broadcast pauses playback, but the current item must stay the
		// same.
		app.sendBroadcast(new Intent("android.media.AUDIO_BECOMING_NOISY").setClass(app, MediaPlayerService$MusicIntentReceiver.class));
		await(() -> service.mediaPlayer.state == FLMediaPlayer.PlayerState.PAUSED);
		assertSame(section.items.get(0), audio.getCurrentFeedItem());
	}

	/** After the notification's stop button ends the player and the service goes away, a headset NEXT press does nothing instead of crashing. */
	@Test
	public void headsetNextAfterStoppingFromTheNotificationDoesNothing() throws Exception {
		audio.playFeedItem(section.items.get(0), section, "test");
		await(audio::isPlaying);
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		Notification paused = await(() -> {
			Notification shown = shadowOf(service).getLastForegroundNotification();
			// The first action showing the play button marks the notification of the paused state;
			// its stop button is what the next step uses.
			return shown != null && shown.actions[0].icon == R.drawable.notification_play_button ? shown : null;
		});
		// the system delivers the stop button's intent, then ends the service that stopped itself
		service.onStartCommand(shadowOf(paused.actions[0].actionIntent).getSavedIntent(), 0, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
		service.onDestroy();

		// The service was destroyed just above; the NEXT press is sent after that.
		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("nothing plays after the service is gone", service.mediaPlayer);
		service = Robolectric.buildService(MediaPlayerService.class).create().get();   // the live one tearDown ends
	}

	void press(int keyCode) {
		// Only an ACTION_UP key event is sent. The explicit class routes the broadcast to the
		// service's receiver.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaPlayerService$MusicIntentReceiver.class)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
	}
}
