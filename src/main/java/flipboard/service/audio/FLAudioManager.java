package flipboard.service.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.Log;
import flipboard.util.Observable;
import flipboard.util.Observer;

/**
 * Contains a reference to {@link flipboard.service.audio.MediaPlayerService}, as well we a number of convenience methods to easy interfacing with the FL audio service.
 * This class is intended to be used by any audio code from the rest of the codebase. It will handle binding to the service using its Android Service APIs.
 * */
public class FLAudioManager extends Observable<FLAudioManager, FLAudioManager.AudioMessage, Object> implements Observer {
	public static Log log = Log.getLogger("audio");
	private Context context;
	Intent serviceIntent;
	public MediaPlayerService mediaPlayerService;
	public enum AudioState {
		PLAYING,
		NOT_PLAYING,
		BUFFERING
	}
	private ServiceConnection serviceConnection;

	public FLAudioManager(Context context) {
		this.context = context;
		serviceIntent = new Intent(context, MediaPlayerService.class);
		instance = this;
	}

	public enum AudioMessage {
		PLAYERSTATE_CHANGED,
		SONG_CHANGED,
		PLAYER_ERROR,
		MEDIAPLAYERSERVICE_UNREACHABLE,
		AUDIO_BECAME_ACTIVE,
		AUDIO_BECAME_INACTIVE,
	}
	/**
	 * Call this to start playback.
	 * If the corresponding service isn't bound, this will store the item in the currentItem field with a pendingAction of "play", which will be executed as soon as {@link #mediaPlayerService }becomes available.
	 * @param item The item that should be played.
	 * @param section The containing section.
	 * @param type The view type that the event occurred from
	 * */
	public final void playFeedItem(FeedItem item, Section section, String type) {
		if (!isServiceBound()) {
			this.currentItem = new AudioItem(item, section, type);
			currentItem.pendingAction = "play";
			connectService(false);
		} else {
			if (isAudioItem(item)) {
				mediaPlayerService.playItem(item, section, type);
			} else {
				Log.mainLog.error("Can't play this item, it's not an audio item: %s", item);
			}
		}
	}

	/**
	 * Call this to start playback of a url
	 * @param type The view type that the event occurred from. Optional.
	 */
	public final void playUrl(String url, String title, String artist, String type) {
		if (!isServiceBound()) {
			this.currentItem = new AudioItem(url, title, artist, type);
			currentItem.pendingAction = "play";
			connectService(false);
		} else if (mediaPlayerService == null) {
			Log.mainLog.error("No mediaPlayerService available, we can't play");
		} else {
			mediaPlayerService.playSong(url, title, artist);
		}

	}

	/**
	 * Get the position of the player if it's initialized.
	 */
	public final int getPlaybackPosition() {
		int position = 0;
		if (ensureServiceBound() && mediaPlayerService.mediaPlayer != null) {
			position = mediaPlayerService.mediaPlayer.getCurrentPosition();
		}

		return position;
	}

	public final int getPlaybackDuration() {
		int duration = 0;
		if (ensureServiceBound() && mediaPlayerService.mediaPlayer != null) {
			duration = mediaPlayerService.mediaPlayer.getDuration();
		}
		return duration;
	}

	/**
	 * Pauses the loaded item and takes the player service out of the foreground; one still being prepared is stopped instead
	 * @param type The view type that the event occurred from. Optional.
	 */
	public final void playSong(String type) {
		if (ensureServiceBound()) {
			mediaPlayerService.pauseOrStop(type, true);
		}
	}

	public final void stopSong(String type) {
		if (ensureServiceBound()) {
			mediaPlayerService.pause(type);
		}
	}

	public static class AudioItem {
		public String pendingAction;
		String referrer;
		String url;
		String title;
		String author;
		FeedItem feedItem;
		Section section;
		boolean fromFeed = true;
		public AudioItem(FeedItem item, Section section, String type) {
			this.referrer = type;
			this.feedItem = item;
			this.section = section;
		}
		public AudioItem(String url, String title, String artist, String type) {
			fromFeed = false;
			this.referrer = type;
			this.url = url;
			this.title = title;
			this.author = artist;
		}
	}
	public AudioItem currentItem;
	/**
	 * Binds to the media player service. When checkIfRunning is set, binds only if the service is already running;
	 * otherwise binds and starts the service if needed.
	 */
	public final void connectService(boolean checkIfRunning) {
		log.debug("connectService %s", checkIfRunning);
		if (serviceConnection == null) {
			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					mediaPlayerService = ((MediaPlayerServiceBinder)service).service;
					mediaPlayerService.observable.addObserver(FLAudioManager.this);
					if (mediaPlayerService.observable.observers.length > 1) {
						Log.mainLog.error("MediaPlayerService has more than 1 observers, this should not happen");
					}
					mediaPlayerService.cancelNotificationTask();

					if (currentItem == null) {
						if (getCurrentSong() == null) {
							Log.mainLog.error("bound to MediaPlayerService but no song loaded and no song to play");
							mediaPlayerService.stopService(serviceIntent);
						}
					} else if (currentItem.pendingAction == null && currentItem.fromFeed) {
						mediaPlayerService.setItem(currentItem.feedItem, currentItem.section);
					} else if (currentItem.pendingAction != null) {
						if (currentItem.pendingAction == "play") {
							if (currentItem.fromFeed) {
								playFeedItem(currentItem.feedItem, currentItem.section, currentItem.referrer);
							} else {
								playUrl(currentItem.url, currentItem.title, currentItem.author, currentItem.referrer);
							}
						} else {
							if (currentItem.fromFeed) {
								mediaPlayerService.setItem(currentItem.feedItem, currentItem.section);
								if (currentItem.pendingAction == "next") {
									skipForward();
								} else {
									skipBack();
								}
							}
						}
					}
					FLAudioManager.this.currentItem = null;
					notifyObservers(AudioMessage.AUDIO_BECAME_ACTIVE, null);
				}
				@Override
				public void onServiceDisconnected(ComponentName name) {
					log.debug("");
					mediaPlayerService = null;
					notifyObservers(FLAudioManager.AudioMessage.AUDIO_BECAME_INACTIVE, null);
				}
			};
		}
		if (checkIfRunning) {
			if (MediaPlayerService.running) {
				context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		} else {
			context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			if (!MediaPlayerService.running) {
				context.startService(serviceIntent);
			}
		}
	}

	public final void disconnectService() {
		if (isServiceBound()) {
			mediaPlayerService.observable.removeObserver(this);
			context.unbindService(serviceConnection);
			serviceConnection = null;
			mediaPlayerService = null;
			notifyObservers(AudioMessage.AUDIO_BECAME_INACTIVE, null);
		}
	}

	@Override
	public void notify(Object source, Object message, Object argument) {
		switch ((MediaPlayerService.MediaPlayerMessage) message) {
			case STOP_SERVICE:
				this.currentItem = (AudioItem) argument;
				disconnectService();
				break;
			case PLAYERSTATE_CHANGED:
				FLMediaPlayer.PlayerState state = (FLMediaPlayer.PlayerState) argument;
				notifyObservers(AudioMessage.PLAYERSTATE_CHANGED, state);
				break;
			case SONG_CHANGED:
				notifyObservers(AudioMessage.SONG_CHANGED, argument);
				break;
			case PLAYER_ERROR:
				notifyObservers(AudioMessage.PLAYER_ERROR, argument);
				break;
		}
	}

	public final boolean isPlaying() {
		boolean playing = false;
		if (isServiceBound() && mediaPlayerService.mediaPlayer != null && mediaPlayerService.mediaPlayer.state == FLMediaPlayer.PlayerState.STARTED) {
			playing = true;
		}
		return playing;
	}

	public final boolean isAudioPlaying() {
		boolean isPlaying = false;
		if (isServiceBound() && mediaPlayerService.isPlaying()) {
			isPlaying = true;
		}
		return isPlaying;
	}

	public final FeedItem getCurrentFeedItem() {
		return isServiceBound() ? mediaPlayerService.currentItem : null;
	}

	public final Section getCurrentSection() {
		return isServiceBound() ? mediaPlayerService.currentSection : null;
	}

	public final Song getCurrentSong() {
		return isServiceBound() ? mediaPlayerService.currentSong : null;
	}

	public final boolean hasSong() {
		return isServiceBound() && getCurrentSong() != null;
	}

	public static FLAudioManager instance;

	public final void skipForward() {
		if (!isServiceBound() && currentItem != null) {
			currentItem.pendingAction = "next";
			connectService(false);
		} else if (isServiceBound()) {
			mediaPlayerService.advanceToNextItem(true, false, "inAppSkipForwardButton");
		}
	}

	/**
	 * Skips to the previous item in the playlist.
	 */
	public final void skipBack() {
		if (!isServiceBound() && currentItem != null) {
			currentItem.pendingAction = "previous";
			connectService(false);
		} else if (isServiceBound()) {
			mediaPlayerService.advanceToNextItem(false, false, "inAppSkipBackButton");
		}
	}

	public final boolean isServiceBound() {
		return mediaPlayerService != null;
	}

	public final boolean ensureServiceBound() {
		if (isServiceBound()) {
			return true;
		} else {
			notifyObservers(FLAudioManager.AudioMessage.MEDIAPLAYERSERVICE_UNREACHABLE, null);
			return false;
		}
	}

	/**
	 * Checks whether this object is an audio item
	 */
	public static boolean isAudioItem(FeedItem item) {
		if (item.type.equals("audio")) {
			return true;
		} else if (item.inlineItems != null && item.inlineItems.size() > 0) {
			if (item.inlineItems.get(0).type.equals("audio")) {
				return true;
			}
		}
		return false;
	}
}
