/*
 * Runs audio playback as an Android service around one FLMediaPlayer, and handles audio focus, a
 * Wi-Fi lock, the lock screen remote control and a foreground notification. Play requests pass
 * through prepareAndPlay and requestPlayback, which post a PrepareTask to a private handler
 * thread. onPrepared then starts, stops or re-prepares playback based on the preparing and
 * stopPending flags, which it shares with PrepareTask and NotificationTask under the service's
 * monitor. Pauses, stops and errors schedule a ten-minute timeout task on a Timer, and that task
 * calls releaseAndStop. Observers receive MediaPlayerMessage events through the observable proxy.
 */
package flipboard.service.audio;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.Format;
import flipboard.util.Log;
import flipboard.util.Observable;
import flipboard.util.Observer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerService extends Service
        implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
                   MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, Observer {

    public static Log log = FLAudioManager.log;
    /**
     * Set true by every start command, and false when the service releases itself or is destroyed.
     */
    public static boolean running;
    /**
     * Most recently constructed service; onDestroy clears it only if it still refers to this
     * object.
     */
    public static MediaPlayerService instance;

    public FLMediaPlayer mediaPlayer;
    AudioManager audioManager;
    public Song currentSong;
    FeedItem currentItem;
    Section currentSection;
    /**
     * True from the moment a prepare is scheduled until onPrepared or onError clears it, or until
     * PrepareTask sees a pending stop.
     */
    boolean preparing;
    /**
     * Set by pause to make a prepare in progress stop instead of play; PrepareTask and onPrepared
     * consume it, and a new play request or a resume clears it.
     */
    boolean stopPending;

    private final Timer timer;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Lets requestPlayback ask for focus only once, and lets releaseAndStop abandon focus only
     * when it is held.
     */
    private boolean hasAudioFocus;
    private MediaPlayerServiceBinder binder;
    private WifiManager.WifiLock wifiLock;
    ComponentName mediaButtonReceiver;
    RemoteControlClient remoteControlClient;
    /**
     * Cause of the last playback change; onAudioFocusChange reads it so that it resumes only after
     * a pause caused by focus loss.
     */
    private String reason;

    /**
     * At most one auto-release timeout is pending; each path that schedules a new one cancels the
     * old one first, and playing or resuming cancels it.
     */
    private TimerTask idleStopTask;
    /**
     * Rescheduling replaces this task, so a burst of updates collapses into the latest one.
     */
    private TimerTask notificationTask;

    Observable.Proxy<MediaPlayerService, MediaPlayerMessage,Object> observable;

    /**
     * Payloads: the new PlayerState, an error code or null, the new Song, and an AudioItem or null
     * on stop.
     */
    public enum MediaPlayerMessage {
        PLAYERSTATE_CHANGED,
        PLAYER_ERROR,
        SONG_CHANGED,
        STOP_SERVICE
    }

    /**
     * If an instance already exists, this one calls stopSelf but still takes over the static
     * reference. The handler thread is where PrepareTask runs, so prepare work stays off the
     * caller's thread.
     */
    public MediaPlayerService () {
        if (instance != null) {
            Log.mainLog.error("More than one MediaPlayerService instance!");
            stopSelf();
        }
        instance = this;

        this.timer = new Timer("mediaplayer-timer");
        this.observable = new Observable.Proxy<>(this);

        handlerThread = new HandlerThread("mediaplayer-tasks");
        handlerThread.start();
        handler = new MediaPlayerServiceHandler(this, handlerThread.getLooper());
    }

    /**
     * Publishes the playback state and the song's metadata to the lock screen remote control
     */
    void updateRemoteControl(Song song, Bitmap bitmap) {
        int playbackState = RemoteControlClient.PLAYSTATE_PLAYING;
        // Created on first use; the broadcast intent targets the media button receiver registered
        // in onCreate.
        if (remoteControlClient == null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(mediaButtonReceiver);
            remoteControlClient = new RemoteControlClient(
                    PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
            audioManager.registerRemoteControlClient(remoteControlClient);
        }
        // Only PAUSED and STOPPED are shown as paused; every other player state, error included,
        // is shown as playing.
        switch (mediaPlayer.state) {
            case PAUSED:
            case STOPPED:
                playbackState = RemoteControlClient.PLAYSTATE_PAUSED;
                break;
            default:
                break;
        }
        remoteControlClient.setPlaybackState(playbackState);
        remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
        // Passing true starts from empty metadata, so fields of the previous song do not carry
        // over.
        remoteControlClient.editMetadata(true)
                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.artist)
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.title)
                .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap)
                .apply();
    }

    /**
     * Pauses when playing, otherwise starts or resumes playback
     */
    void togglePlayback(String reason) {
        // Does nothing when there is no player. A STARTED player is paused through pauseOrStop, a
        // PREPARED one goes through pause, which marks a pending stop, and any other state resumes
        // or re-prepares the current song.
        if (mediaPlayer != null) {
            if (mediaPlayer.state == FLMediaPlayer.PlayerState.STARTED) {
                pauseOrStop(reason, false);
            } else if (mediaPlayer.state == FLMediaPlayer.PlayerState.PREPARED) {
                pause(reason);
            } else {
                resumeWithReason(reason);
            }
        }
    }

    @Override
    public void onCreate () {
        super.onCreate();

        Context applicationContext = getApplicationContext();
        audioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);

        mediaButtonReceiver = new ComponentName(this, MediaPlayerService$MusicIntentReceiver.class);
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        // The lock stays null if the Wi-Fi service is unavailable; every later use checks for
        // that.
        WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaplayerservice-wifilock");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;

        // START_STICKY lets the system restart the service with a null intent, which is ignored
        // here.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Remote actions are ignored until some section has been set through playItem or
            // setItem.
            if (extras != null && currentSection != null) {
                // Action codes sent by the remote control buttons
                int action = extras.getInt("audio_action");
                // A missing extra reads as 0 and matches no case. 1002 skips forward with
                // wraparound allowed, 1003 skips back, and 1005 tears down the whole service.
                switch (action) {
                    case 1001:
                        // While the player is playing or preparing, pause is used, so a prepare in
                        // progress also stops.
                        if (isPlaying())
                            pause("remotePauseButton");
                        else
                            pauseOrStop("remotePauseButton", false);
                        break;

                    case 1005:
                        stopPlayer(false);
                        break;

                    case 1004:
                        resumeWithReason("remotePlayButton");
                        break;

                    case 1002:
                        advanceToNextItem(true, false, "remoteSkipForwardButton");
                        break;

                    case 1003:
                        advanceToNextItem(false, false, "remoteSkipBackButton");
                        break;
                }
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public void notify(Object sender, Object data, Object extra) {
        // Called by the player's observable proxy, which prepareAndPlay subscribes to; the casts
        // mean only that proxy may call this method.
        FLMediaPlayer fMediaPlayer = (FLMediaPlayer)sender;
        FLMediaPlayer.PlayerState state = (FLMediaPlayer.PlayerState)data;
        observable.notifyObservers(MediaPlayerMessage.PLAYERSTATE_CHANGED, state);

        // The what code 0 matches none of onError's cases, so the player is left as it is, while
        // observers, the notification and the error timeout are still updated.
        if (state == FLMediaPlayer.PlayerState.ERROR) {
            // Handle a player error state like a MediaPlayer error
            onError(fMediaPlayer, 0, 0);
        }
    }

    public final void playItem(FeedItem item, Section section, String reason) {
        if (item != null) {
            if (this.reason == null) {
                this.reason = reason;
            }
            // The same item on an existing player only resumes, without preparing the stream
            // again.
            if (mediaPlayer != null && item.equals(currentItem)) {
                // We're already playing this FeedItem. Resume/start
                resumePlayback();
            } else if (!FLAudioManager.isAudioItem(item)){
                Log.mainLog.error("Item played in MediaPlayerService is not an audio item: %s", item);
            } else {
                currentItem = item;
                currentSection = section;

                // Item and section are recorded first, so that advanceToNextItem later searches
                // from this item.
                prepareAndPlay(songFromItem(item));
            }
        }
    }

    public final void playSong(String url, String title, String artist) {
        prepareAndPlay(new Song(title, artist, url));
    }

    /**
     * Creates the player on first use, with this service as every listener and as observer of its
     * state, then requests playback and refreshes the notification at once.
     */
    private final void prepareAndPlay(Song song) {
        if (mediaPlayer == null) {
            mediaPlayer = new FLMediaPlayer();
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);

            mediaPlayer.observableProxy.addObserver(this);
            // A partial wake lock keeps the CPU running during playback while the screen is off.
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        }

        requestPlayback(song);

        updateNotification(false);
    }

    /**
     * Called before calling prepareAsync
     *
     * @return true if the song will be prepared for playback
     */

    private final boolean requestPlayback(Song song) {
        final int result;
        if (idleStopTask != null) {
            idleStopTask.cancel();
            idleStopTask = null;
        }

        // Request audio focus for playback
        if (!hasAudioFocus) {
            // On refusal, observers get PLAYER_ERROR with null and nothing is prepared; once
            // granted, focus is kept until releaseAndStop.
            result = audioManager.requestAudioFocus(this,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

            // Did we get audio focus?
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.mainLog.error("Did not receive audio focus, can't start playing. Result from focus request %s", result);
                observable.notifyObservers(MediaPlayerMessage.PLAYER_ERROR, null);
                return false;
            }
            hasAudioFocus = true;
        }

        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        boolean didPlay;
        // Done under the monitor so that PrepareTask and onPrepared see the new song and the flags
        // together; a new request cancels a stop that an earlier pause asked for.
        synchronized (this) {
            currentSong = song;
            observable.notifyObservers(MediaPlayerMessage.SONG_CHANGED, song);

            if (stopPending) {
                stopPending = false;
            }

            // While a prepare runs, only currentSong changes; onPrepared then sees that the
            // prepared URL differs from currentSong.url and schedules a fresh prepare.
            if (preparing) {
                // New requestPrepareAsync will be issued after original prepare finishes
                didPlay = true;
            } else {
                preparing = true;
                scheduleAsyncPrepare();
                didPlay = true;
            }
        }
        return didPlay;
    }

    /**
     * Resumes a prepared or paused player directly; otherwise it prepares the current song from
     * scratch, or does nothing when there is no song.
     */
    public final void resumeWithReason(String reason) {
        if (mediaPlayer != null && (mediaPlayer.isPrepared() || mediaPlayer.isPaused())) {
            if (this.reason == null) {
                this.reason = reason;
            }
            resumePlayback();
        } else {
            if (currentSong != null) {
                prepareAndPlay(currentSong);
            }
        }
    }

    /**
     * Callers must set preparing before calling this.
     */
    private final void scheduleAsyncPrepare() {
        PrepareTask prepareTask = new PrepareTask(this);
        handler.post(prepareTask);
    }

    /**
     * Pausing is treated as a stop. The flag makes a prepare in progress end early, the player is
     * set to STOPPED, and after 600000 ms (ten minutes) without a resume the service releases
     * itself.
     */
    public final void pause(String reason) {
        this.reason = reason;

        synchronized (this) {
            if (mediaPlayer == null)
                return;
            stopPending = true;
        }

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        if (idleStopTask != null) {
            idleStopTask.cancel();
            idleStopTask = null;
        }
        idleStopTask = new PauseTimeoutTask(this);
        timer.schedule(idleStopTask, 600000L);

        mediaPlayer.setState(FLMediaPlayer.PlayerState.STOPPED, true);
        updateNotification(false);
    }

    /**
     * forceStop removes the foreground notification; advanceToNextItem uses it when no audio item
     * is left. A PREPARED player goes through pause, so its pending start is cancelled.
     */
    final void pauseOrStop(String reason, boolean forceStop) {
        this.reason = reason;
        if (mediaPlayer != null) {
            if (mediaPlayer.state == FLMediaPlayer.PlayerState.PREPARED) {
                pause(reason);
            } else {
                mediaPlayer.pause();
                if (forceStop) {
                    stopForeground(true);
                } else {
                    updateNotification(false);
                }
                if (idleStopTask != null) {
                    idleStopTask.cancel();
                    idleStopTask = null;
                }
                idleStopTask = new PauseOrStopTimeoutTask(this);
                timer.schedule(idleStopTask, 600000L);
            }
        }
    }

    /**
     * Clears any pending stop. If a prepare is still running, this returns early, and onPrepared
     * starts playback once the URLs match.
     */
    public final void resumePlayback() {
        if (idleStopTask != null) {
            idleStopTask.cancel();
            idleStopTask = null;
        }

        synchronized (this) {
            if (stopPending)
                stopPending = false;

            if (preparing)
                return;
        }

        mediaPlayer.start();
        updateNotification(false);
    }

    /**
     * The notification is built on the timer thread, after 350 ms when delayed and at once
     * otherwise; nothing happens when there is no player.
     */
    public final void updateNotification(boolean delayed) {
        if (mediaPlayer != null) {
            if (notificationTask != null) {
                notificationTask.cancel();
                notificationTask = null;
            }
            notificationTask = new NotificationTask(this);
            timer.schedule(notificationTask, (delayed ? 350 : 0));
        }
    }

    /**
     * With keepService, the notification stays and the service releases itself after ten minutes;
     * without it, everything is torn down at once.
     */
    private void stopPlayer(boolean keepService) {
        if (mediaPlayer != null && mediaPlayer.state != FLMediaPlayer.PlayerState.EMPTY && mediaPlayer.isPlaying())
            mediaPlayer.stop();

        if (wifiLock != null) {
            if (wifiLock.isHeld())
                wifiLock.release();
        }

        if (keepService) {
            if (idleStopTask != null) {
                idleStopTask.cancel();
                idleStopTask = null;
            }

            updateNotification(false);

            idleStopTask = new StopPlayerTimeoutTask(this);
            timer.schedule(idleStopTask, 600000L);
        } else {
            releaseAndStop();
        }
    }

    /**
     * Full teardown, reached from each timeout task on the timer thread, from stopPlayer(false)
     * and from onDestroy.
     */
    public final void releaseAndStop() {
        stopForeground(true);

        if (idleStopTask != null) {
            idleStopTask.cancel();
            idleStopTask = null;
        }

        if (hasAudioFocus) {
            audioManager.abandonAudioFocus(this);
            hasAudioFocus = false;
        }

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        // Unsubscribes before release so that no more state changes arrive; the next play request
        // builds a new player.
        if (mediaPlayer != null) {
            mediaPlayer.observableProxy.removeObserver(this);
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // The AudioItem, tagged reset, is built from the feed item when one is set, otherwise from
        // the bare song, and is null when neither exists.
        if (observable.observers.length > 0) {
            FLAudioManager.AudioItem item = null;
            if (currentItem != null)
                item = new FLAudioManager.AudioItem(currentItem, currentSection, "reset");
            else if (currentSong != null)
                item = new FLAudioManager.AudioItem(currentSong.url, currentSong.title, currentSong.imageUrl, "reset");
            observable.notifyObservers(MediaPlayerMessage.STOP_SERVICE, item);
        }
        stopSelf();
        running = false;
    }

    public final void cancelNotificationTask() {
        if (notificationTask != null) {
            notificationTask.cancel();
            notificationTask = null;
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        if (instance == this) {
            instance = null;
        }

        // Repeats the teardown so that focus, Wi-Fi and the player are released however the
        // service is destroyed.
        releaseAndStop();

        if (notificationTask != null) {
            notificationTask.cancel();
            notificationTask = null;
        }
        // After cancel, the timer accepts no new tasks; any later schedule call throws
        // IllegalStateException.
        timer.cancel();

        // Clears the binder's back reference so it no longer points at the destroyed service.
        if (binder != null) {
            binder.service = null;
            binder = null;
        }

        observable.observers = Observable.EMPTY_ARRAY;

        // Close handler thread
        handler.removeCallbacksAndMessages(null);
        // Removing callbacks first drops any queued PrepareTask before the looper stops.
        handler.getLooper().quit();
        handlerThread.quit();

        handler = null;
        handlerThread = null;

        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        if (remoteControlClient != null) {
            audioManager.unregisterRemoteControlClient(remoteControlClient);
        }

        super.onDestroy();
    }

    /**
     * Loads an item without playing it; currentSong becomes null when neither the item nor its
     * first inline item has an audio URL.
     */
    public final void setItem(FeedItem item, Section section) {
        currentItem = item;
        currentSection = section;
        currentSong = songFromItem(item);
    }

    /**
     * Plays the next or previous audio item of the current section, or finishes playback when there is none
     */
    final void advanceToNextItem(boolean forward, boolean autoPlaySettingsRestriction, String reason) {
        if (currentSong != null)
            this.reason = reason;

        // With a section, the next audio item plays, or playback ends with the notification
        // removed when none is found; without a section, the whole service stops.
        if (currentSection != null) {
            FeedItem nextItem = findAudioItem(currentSection, currentItem, forward, autoPlaySettingsRestriction);
            if (nextItem != null) {
                playItem(nextItem, currentSection, reason);
            } else {
                pauseOrStop("playbackFinished", true);
            }
        } else {
            this.reason = "playbackFinished";
            stopPlayer(false);
        }
    }

    /**
     * Searches the section's items from the current item onwards for an autoplayable audio item.
     * Without the autoplay restriction the search wraps around the ends of the list.
     */
    private static FeedItem findAudioItem(Section section, FeedItem current, boolean forward,
                                          boolean autoPlaySettingsRestriction) {
        // Wrapping is used only for manual skips; autoplay after completion stops at the end of
        // the list.
        boolean wrapAround = !autoPlaySettingsRestriction;
        List<FeedItem> items = section.items;
        FeedItem nextItem = null;
        if (current != null && items != null) {
            int currentIndex;
            // Linear search using equals; if the item is absent, currentIndex equals the size, the
            // loop below never runs, and null is returned.
            for (currentIndex = 0; currentIndex < items.size() && !items.get(currentIndex).equals(current); currentIndex++) {
            }
            boolean wrapped = false;
            boolean found = false;
            int index = currentIndex;
            // Example with 4 items, current item at index 1, forward with wrapping: the loop
            // checks indexes 2 and 3, jumps to 0, checks 0, then checks 1 (the current item) and
            // stops after one more check there. Without wrapping, it checks 2 and 3, runs off the
            // end and returns null.
            while (index >= 0 && index < items.size() && !found) {
                // The wrap jump happens at most once, and the item it lands on is checked in the
                // same pass.
                if (!wrapped && forward && wrapAround && index + 1 == items.size()) {
                    index = 0;
                    wrapped = true;
                } else if (!wrapped && !forward && wrapAround && index == 0) {
                    index = items.size() - 1;
                    wrapped = true;
                } else {
                    if (wrapped && index == currentIndex) {
                        // Back at the current item after wrapping around
                        FeedItem startItem = items.get(index);
                        if (startItem.type.equals("audio") && startItem.canAutoplay) {
                            nextItem = startItem;
                        } else if (startItem.inlineItems != null && startItem.inlineItems.size() > 0
                                && startItem.inlineItems.get(0).type.equals("audio")
                                && startItem.inlineItems.get(0).canAutoplay) {
                            nextItem = startItem;
                        }
                        break;
                    }
                    index = forward ? index + 1 : index - 1;
                }
                // Reached only without wrapping, when the search runs past either end.
                if (index < 0 || index >= items.size()) {
                    break;
                }
                FeedItem candidate = items.get(index);
                // An item counts if it, or its first inline item, is autoplayable audio; the outer
                // item is returned in both cases.
                if (candidate.type.equals("audio") && candidate.canAutoplay) {
                    nextItem = candidate;
                    found = true;
                } else if (candidate.inlineItems != null && candidate.inlineItems.size() > 0
                        && candidate.inlineItems.get(0).type.equals("audio") && candidate.inlineItems.get(0).canAutoplay) {
                    nextItem = candidate;
                    found = true;
                }
            }
        }
        return nextItem;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Checked in order: a pause during preparing stops playback but keeps the service; a
        // missing data source tears everything down; a matching URL starts playback; a URL that no
        // longer matches currentSong leads to a new prepare.
        synchronized (this) {
            preparing = false;
            if (stopPending) {
                stopPending = false;
                stopPlayer(true);
            } else if (mediaPlayer.dataSource == null) {
                stopPlayer(false);
            } else if (mediaPlayer.dataSource != null && currentSong.url.equals(mediaPlayer.dataSource)) {
                resumePlayback();
            } else {
                preparing = true;
                scheduleAsyncPrepare();
            }
        }
    }

    // Error handling
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Any reason other than audioFocusLost stops a later focus gain from resuming playback.
        reason = "reset";

        synchronized (this) {
            if (preparing) {
                preparing = false;
            }
        }

        observable.notifyObservers(MediaPlayerMessage.PLAYER_ERROR, extra);

        boolean handled = false;

        switch (what) {
            // For errors the platform reports, returning false makes MediaPlayer call
            // onCompletion, which moves on to the next item.
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                handled = false;
                break;

            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                handled = true;
                stopPlayer(false);
                break;

            case 8800001: // reported by PrepareTask when the data source fails
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                handled = true;
                if (mediaPlayer != null)
                    mediaPlayer.reset();
                break;
        }

        // Every error removes the foreground state and restarts the ten-minute timeout, even when
        // the teardown above has already released the player.
        stopForeground(true);
        updateNotification(false);
        if (idleStopTask != null) {
            idleStopTask.cancel();
            idleStopTask = null;
        }
        idleStopTask = new ErrorTimeoutTask(this);
        timer.schedule(idleStopTask, 600000L);

        return handled;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Info events are not handled here
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The next item plays forward without wraparound, so finishing the last item ends
        // playback.
        advanceToNextItem(true, true, "autoPlayAfterPlaybackFinished");
    }

    /**
     * Service Binding implementations
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null)
            binder = new MediaPlayerServiceBinder(MediaPlayerService.this);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public final boolean isPlaying() {
        return mediaPlayer != null && (mediaPlayer.isPrepared() || preparing);
    }

    private Song songFromItem(final FeedItem item) {
        FeedItem audioItem = null;
        Song song = null;
        // The item's own audio URL takes priority; otherwise only the first inline item is
        // considered.
        if (item.audioURL == null) {
            if (item.inlineItems != null && item.inlineItems.size() > 0) {
                if (item.inlineItems.get(0).audioURL != null)
                    audioItem = item.inlineItems.get(0);
            }
        } else {
            audioItem = item;
        }

        if (audioItem != null) {
            String artist = audioItem.artist;
            if ((artist == null || artist.isEmpty()) && audioItem.postedBy != null)
                artist = Format.format(getResources().getString(R.string.posted_by), audioItem.postedBy);
            song = new Song(audioItem.getStrippedTitle(), artist, audioItem.audioURL);
            song.description = audioItem.description;
            song.imageUrl = audioItem.albumArtImage != null ? audioItem.albumArtImage.smallURL : null;
        }

        return song;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // A released player is rebuilt from the current item or song. An existing player gets
            // full volume back after ducking, and restarts only when a transient focus loss paused
            // it.
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mediaPlayer == null && currentSong != null) {
                    if (currentItem != null) {
                        playItem(currentItem, currentSection, "audioFocusGain");
                    } else if (currentSong != null) {
                        prepareAndPlay(currentSong);
                    }
                } else if (mediaPlayer != null) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                    if (!mediaPlayer.isPlaying()) {
                        // Audio focus was lost, resume
                        if (reason != null && reason.equals("audioFocusLost")) {
                            resumeWithReason("audioFocusGain");
                        }
                    }
                } else {
                    stopPlayer(false);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time.
                // Stop playback and release media player
                reason = "audioFocusLost";
                stopPlayer(false);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to pause playback.
                if (mediaPlayer.isPlaying())
                    pauseOrStop("audioFocusLost", false);
                break;

            // The volume drops to 10 percent; regaining focus restores it to full.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, need to duck
                if (mediaPlayer.isPlaying())
                    mediaPlayer.setVolume(0.1f, 0.1f);
                break;
        }
    }
}
