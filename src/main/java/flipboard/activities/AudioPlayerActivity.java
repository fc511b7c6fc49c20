/*
 * Drives a full-screen player for the audio service: it observes FLAudioManager messages, turns
 * them into button, spinner and seek-bar states, and renders the current song together with the
 * social details of its feed item. Player state changes, song changes and resets are reposted to
 * the main thread before any view is touched. A java.util.Timer polls the playback position every
 * 250 ms while the active flag is set. Seek-bar drags stop that timer, seek the service's media
 * player and restart it. The activity observes the audio manager from onCreate and the current
 * feed item from updateSong, drops both in onDestroy, and reports accumulated active time from
 * finish.
 */
package flipboard.activities;


import flipboard.app.R;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import flipboard.gui.FLBusyView;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLToast;
import flipboard.gui.FLToggleImageButton;
import flipboard.gui.SocialFormatter;
import flipboard.gui.flipping.FlippingBitmap;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLMediaPlayer;
import flipboard.service.audio.MediaPlayerService;
import flipboard.service.audio.Song;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Simple activity with controls for AudioManager.
 */
public class AudioPlayerActivity extends FlipboardActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, HasCommentaryItem$CommentaryChangedObserver, Observer {
        /**
         * Shares the audio manager's logger instead of creating a separate one.
         */
        public static Log log = FLAudioManager.log;

    private FLStaticTextView titleView;
    private FLStaticTextView subtitleView;
    private FLImageView artworkView;
    FLToggleImageButton playPauseButton;
    private ImageButton nextButton;
    private ImageButton previousButton;
    FLLabelTextView remainingTimeView;
    FLLabelTextView elapsedTimeView;
    FLBusyView busyView;
    SeekBar seekBar;

    /** Current audio feed item. */
    FeedItem currentItem;
    /** Social control for current audio feed item. */
    FLCameleonImageView likeButton;
    /** Share control for current audio feed item. */
    private View shareButton;
    /**
     * Set while a song is loaded or playing; the polling task cancels its own timer once it reads
     * false, and onProgressChanged only rewrites the time labels while it is true.
     */
    boolean active;
    /**
     * At most one timer exists, because startProgressTimer always cancels and clears the previous
     * one before it creates a new timer.
     */
    private Timer progressTimer;

    /**
     * Read from the inherited flipboardManager during construction and may be null, which onCreate
     * and onResume handle by finishing.
     */
    FLAudioManager audioManager = flipboardManager.getAudioManager();

    /**
     * Millisecond and percentage conversions shared by the polling timer and the seek-bar
     * callbacks.
     */
    public static class AudioPlayerUtility {
        /**
         * Formats time in java.text.SimpleDateFormat style with colons.
         * For example, 1h20m30s would be 1:20:30, but 5m10s would be 5:10.
         */
        public static String formatTime(long t) {
            // Splits milliseconds into whole hours, minutes and seconds, dropping the remainder;
            // e.g. 65000 gives h=0, m=1, s=5, rendered as 1:05.
            int h = (int) (t / 3600000);
            int m = (int) (t % 3600000) / 60000;
            int s = (int) (((t % 3600000) % 60000) / 1000);

            String hPiece;
            if (h > 0)
                hPiece = h + ":";
            else
                hPiece = "";

            // Only seconds are zero-padded and minutes are printed as they are, e.g. 3,845,000 ms
            // gives h=1, m=4, s=5 and the text 1:4:05.
            return "" + hPiece + m + ":" + ((s < 10) ? "0" + s : s);
        }
    
        public static int positionPercent(long t, long d) {
            Double progress = 0.0;
            // Both values are cut to whole seconds before dividing, e.g. t=90500, d=181000 gives
            // 90/181*100 = 49.7, which intValue returns as 49.
            progress = (double)((int)(t / 1000)) / (long)(((int)(d / 1000))) * 100;
            return progress.intValue();
        }
    
        public static int positionFromProgress(int p, int d) {
            // Inverse of positionPercent at whole-second resolution: d=185500 and p=50 give
            // 185*0.5 = 92.5, truncated to 92 and returned as 92000 ms.
            return (int) (d / 1000 * (p / 100.0)) * 1000;
        }
    }

    @Override
    public void notify(Object observable, Object object, Object object2) {
        // The second argument is always cast to an AudioMessage; the third carries a payload that
        // only PLAYERSTATE_CHANGED reads, as a PlayerState.
        final FLAudioManager.AudioMessage message = (FLAudioManager.AudioMessage) object;
        switch (message) {
            case PLAYERSTATE_CHANGED:
                updatePlayerState((FLMediaPlayer.PlayerState) object2);
                break;
            case AUDIO_BECAME_ACTIVE:
                // When audio becomes active the screen refreshes from the manager; with no song
                // loaded the activity closes.
                if (audioManager.hasSong()) {
                    updateSong((audioManager.getCurrentSong()));
                    syncPlaybackState();
                } else {
                    // snap closed; nothing to show
                    finish();
                }
                break;
            case AUDIO_BECAME_INACTIVE:
                resetPlayback();
                break;
            case MEDIAPLAYERSERVICE_UNREACHABLE:
                resetPlayback();
                break;
            case SONG_CHANGED:
                onSongChanged();
                break;
            case PLAYER_ERROR:
                // Errors are toasted only while the activity is resumed, with the offline text
                // chosen when the network is not usable.
                if (resumed) {
                    if (NetworkManager.sharedInstance.isUsable() == false) {
                        FLToast.showError(this, getString(R.string.html_error_offline));
                    } else {
                        FLToast.showError(this, getString(R.string.html_error_middle_of_story_text));
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an audio manager there is nothing to control, so the activity closes before
        // inflating any views.
        if (audioManager == null) {
            finish();
            return;
        }
        interceptTouches = false;

        setContentView(R.layout.activity_audio_player);

        titleView = (FLStaticTextView) this.findViewById(R.id.audio_title);
        subtitleView = (FLStaticTextView) this.findViewById(R.id.audio_artist);
        artworkView = (FLImageView) this.findViewById(R.id.audio_artwork);
        playPauseButton = (FLToggleImageButton) this.findViewById(R.id.play_pause);
        nextButton = (ImageButton) this.findViewById(R.id.next);
        previousButton = (ImageButton) this.findViewById(R.id.previous);
        remainingTimeView = (FLLabelTextView) this.findViewById(R.id.remaining_time);
        elapsedTimeView = (FLLabelTextView) this.findViewById(R.id.now_playing_time);
        seekBar = (SeekBar) this.findViewById(R.id.audio_time_slider);
        busyView = (FLBusyView) this.findViewById(R.id.busy_view);
        shareButton = this.findViewById(R.id.audio_post_share_btn);
        likeButton = (FLCameleonImageView) this.findViewById(R.id.audio_post_like_btn);

        // The seek bar stays disabled until playback starts, when startProgressTimer enables it.
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(this);

        // Registers for audio messages; the matching removal is in onDestroy.
        audioManager.addObserver(this);

        playPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A visible spinner means the song is still buffering, and a click stops it. A
                // checked button is the state set when the player reports STARTED. Any other state
                // makes the click start or resume playback.
                if (busyView.getVisibility() == View.VISIBLE) {
                    // still buffering
                    audioManager.stopSong("inAppBufferButton");
                } else if (playPauseButton.isChecked()) {
                    audioManager.playSong("inAppPauseButton");
                    playPauseButton.setChecked(false);
                } else {
                    FLAudioManager manager = audioManager;
                    // With no bound service, the play request is recorded on the current item as a
                    // pending action before connectService is asked to bind; a bound service is
                    // resumed directly. Either way the button is checked before the player reports
                    // its new state.
                    if (!manager.isServiceBound() && manager.currentItem != null) {
                        manager.currentItem.pendingAction = "play";
                        manager.connectService(false);
                    } else if (manager.isServiceBound()) {
                        manager.mediaPlayerService.resumeWithReason("inAppPlayButton");
                    }
                    playPauseButton.setChecked(true);
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is stopped before skipping so it does not keep painting positions of
                // the old song; the next STARTED state restarts it.
                stopProgressTimer();
                audioManager.skipBack();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as for the previous button: polling stops here and resumes when the player
                // reports STARTED.
                stopProgressTimer();
                audioManager.skipForward();
            }
        });

        // Volume keys control the music stream while this activity is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Sets active, shows artwork, title and artist, then rebinds the social views to the manager's
     * current feed item. The observer is detached from the previously shown item first. With no
     * current feed item the method returns here, leaving the social views as they were.
     */
    private void updateSong(Song song) {
        active = true;

        if (song.imageUrl != null) {
            artworkView.setImage(song.imageUrl);
        } else {
            artworkView.setBitmap(R.drawable.audio_placeholder);
        }

        titleView.setText(song.title);
        subtitleView.setText(song.artist);

        if (currentItem != null) {
            currentItem.removeObserver(this);
        }
        currentItem = null;
        if (audioManager.getCurrentFeedItem() == null) {
            return;
        }
        FeedItem originalFeedItem = audioManager.getCurrentFeedItem();
        // Author, likes and activity counts come from the primary item, while sharing is decided
        // on originalFeedItem, which may be replaced by its first inline item just below.
        currentItem = originalFeedItem.getPrimaryItem();
        ConfigService author = (currentItem.service != null) ?
                flipboardManager.getConfigService(currentItem.service) : null;
        if ((originalFeedItem.audioURL == null) && (originalFeedItem.inlineItems != null)
                && (originalFeedItem.inlineItems.size() >0) && (originalFeedItem.inlineItems.get(0).audioURL != null))
        {
            // prefer the inline item when it carries the audio
            originalFeedItem = originalFeedItem.inlineItems.get(0);
        }

        String authorPic = currentItem.authorImage != null ?   currentItem.authorImage.getImage() : null;
        String authorDisplay = currentItem.getAuthorDisplayName();
        String sectionPic = author != null ? author.icon32URL : null;
        // dateCreated is multiplied by 1000, so it is treated as seconds and converted to
        // milliseconds for the relative-time formatter.
        CharSequence timeElapsedAgo = JavaUtil.formatRelativeTime(this, currentItem.dateCreated * 1000L);

        FLImageView imageView = (FLImageView) findViewById(R.id.audio_background_image);
        imageView.setImage(authorPic);

        FLLabelTextView name = (FLLabelTextView) findViewById(R.id.author_display);
        name.setText(authorDisplay);
        name.setTextColor(getResources().getColor(R.color.black));
        name.setShadowLayer(0.01f, 0.0f, 2.0f, 0x66000000);

        FLImageView sectionImageView = (FLImageView) findViewById(R.id.section_icon);
        sectionImageView.setImage(sectionPic);

        FLTextIntf age = (FLTextIntf) findViewById(R.id.breadcrumb_time_elapsed);
        // An empty relative time hides the label but keeps its layout space (INVISIBLE, not GONE).
        if (timeElapsedAgo.length() > 0) {
            age.setText(timeElapsedAgo.toString());
            age.setVisibility(View.VISIBLE);
            age.setTextColor(getResources().getColor(R.color.gray_medium));
            age.setShadowLayer(0.01f, 0.0f, 2.0f, 0x66000000);
        } else {
            age.setVisibility(View.INVISIBLE);
        }

        if (likeButton != null) {
            // The like button appears only when the item allows liking for its service; its icon
            // depends on the service config and its checked state is set by refreshLikeState on
            // the main thread.
            if (currentItem.canLike(author)) {
                likeButton.setImageResource(AndroidUtil.getLikeIconResource(author));
                refreshLikeState();
                likeButton.setOnClickListener(this);
                likeButton.setVisibility(View.VISIBLE);
            } else {
                likeButton.setVisibility(View.GONE);
            }
        }

        if (shareButton != null) {
            if (originalFeedItem.canShareLink) {
                shareButton.setOnClickListener(this);
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }

        updateSocialText(currentItem);

        // Observing the item lets onCommentaryChanged refresh likes and counts; the observer is
        // removed on the next updateSong or in onDestroy.
        currentItem.addObserver(this);

        // When the item has no activity yet, activity is requested for the primary item of every
        // item in the current section, not only the one playing.
        if (!currentItem.hasAnyActivity()) {
            if (audioManager.getCurrentSection() != null && audioManager.getCurrentSection().hasItems()) {
                List<FeedItem> items = new ArrayList<FeedItem>();
                for (FeedItem item : audioManager.getCurrentSection().items) {
                    items.add(item.getPrimaryItem());
                }
                flipboardManager.fetchActivityFor(items);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // section stays null when there is no manager and is passed on as it is.
        Section section = null;
        if (audioManager != null) {
            section = audioManager.getCurrentSection();
        }
        if (v == likeButton) {
            SocialHelper.toggleLike(currentItem, this, section);
        } else if (v == shareButton) {
            if (audioManager.getCurrentFeedItem() != null) {
                SocialHelper.showShareOptions(audioManager.getCurrentFeedItem(), section, this);
            }
        }
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem hasCommentaryItem) {
        // Notifications from anything other than a FeedItem are ignored; only an item whose id
        // equals the displayed item's id refreshes likes and counts.
        final FeedItem item = hasCommentaryItem instanceof FeedItem ? (FeedItem) hasCommentaryItem : null;

        if (currentItem != null && item != null && item.id != null && item.id.equals(currentItem.id)) {
            refreshLikeState();
            updateSocialText(item);
        }
    }

    private void updateSocialText(final FeedItem item) {
        // The counts label is hidden but keeps its space when the item has no activity or the
        // formatted text is empty.
        final FLTextIntf tv = (FLTextIntf) findViewById(R.id.breadcrumb_social);

        if (item.hasAnyActivity()) {
            String activityCountsText = SocialFormatter.formatActivityCounts(this, item);
            if (activityCountsText != null && activityCountsText.length() > 0) {
                tv.setText(activityCountsText);
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.INVISIBLE);
                tv.setText(null);
            }
        } else {
            tv.setVisibility(View.INVISIBLE);
            tv.setText(null);
        }
    }

    public void openSocialCard(View v) {
        if (audioManager == null) return;
        // Does nothing unless both a current feed item and a current section exist.
        if (audioManager.getCurrentFeedItem() != null && audioManager.getCurrentSection() != null) {
            SocialHelper.openSocialCard(
                    audioManager.getCurrentFeedItem(),
                    audioManager.getCurrentSection(),
                    this,
                    UsageEvent.SocialCardNavFrom.layout_item
            );
        }
    }

    private void refreshLikeState() {
        if (currentItem != null) {
            // Posted to the main thread before touching the button; it shows liked only when the
            // user has an account for the item's service and the item is liked.
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    boolean liked = FlipboardManager.instance.user.getAccount(currentItem.service) != null && currentItem.isLiked();
                    if (likeButton != null) {
                        likeButton.setChecked(liked);
                    }

                }
            });
        }
    }

    /**
     * Enables seeking and replaces any running timer with a new one that first fires after 100 ms
     * and then every 250 ms.
     */
    private void startProgressTimer() {
        seekBar.setEnabled(true);
        stopProgressTimer();
        if (progressTimer == null) {
            final Timer timer = new Timer("audio-progress-bar");
            progressTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Clearing active, for example in resetPlayback, makes the task cancel its own
                    // timer on its next run.
                    if (!active) {
                        timer.cancel();
                    } else {
                        // Both values are read on the timer thread and rounded down to whole
                        // seconds, e.g. 185500 becomes 185000; the views are then updated on the
                        // main thread.
                        final long total = 1000 * (audioManager.getPlaybackDuration() / 1000);
                        final long current = 1000 * (audioManager.getPlaybackPosition() / 1000);

                        flipboardManager.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                long remaining = total - current;
                                // Clamped so a position past the reported duration never shows a
                                // negative remaining time.
                                if (remaining <= 0) {
                                    remaining = 0;
                                }

                                remainingTimeView.setText(Format.format("-%s", AudioPlayerUtility.formatTime(remaining)));
                                elapsedTimeView.setText(AudioPlayerUtility.formatTime(current));
                                int progress = AudioPlayerUtility.positionPercent(current, total);
                                seekBar.setProgress(progress);
                            }
                        });
                    }
                }
            }, 100, 250);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for the timer's setProgress calls alike, since fromUser is not
        // checked; the labels are recomputed from the bar position at whole-second resolution.
        if (active) {
            int total = audioManager.getPlaybackDuration();
            int current = AudioPlayerUtility.positionFromProgress(seekBar.getProgress(), total);
            elapsedTimeView.setText(AudioPlayerUtility.formatTime(current));
            remainingTimeView.setText(Format.format("-%s", (AudioPlayerUtility.formatTime(total - current))));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling stops during a drag so the timer does not move the thumb while the user holds
        // it.
        stopProgressTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        stopProgressTimer();
        int total = audioManager.getPlaybackDuration();
        int current = AudioPlayerUtility.positionFromProgress(bar.getProgress(), total);
        // The seek happens only when the service can be bound and has a media player; the timer is
        // restarted in every case, so the bar then follows the reported position again.
        if (audioManager.ensureServiceBound()) {
            if (audioManager.mediaPlayerService.mediaPlayer != null) {
                audioManager.mediaPlayerService.mediaPlayer.seekTo(current);
            }
        }
        startProgressTimer();
    }

    /**
     * Clearing the field lets startProgressTimer create a fresh timer, since a cancelled
     * java.util.Timer cannot be scheduled again.
     */
    final void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Shows 0:00 elapsed and -0:00 remaining with the thumb at the start.
     */
    private void resetProgressViews() {
        seekBar.setProgress(0);
        elapsedTimeView.setText(AudioPlayerUtility.formatTime(0));
        remainingTimeView.setText(Format.format("-%s", AudioPlayerUtility.formatTime(0)));
    }

    final void onSongChanged() {
        // Can be reached from notify on another thread, so it reposts itself to the main thread
        // before touching views.
        if (!flipboardManager.isOnMainThread()) {
            flipboardManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onSongChanged();
                }
            });
        } else {
            // A new song starts unplayed: progress is cleared, seeking is disabled and the spinner
            // replaces the play button until the player reports STARTED.
            stopProgressTimer();
            resetProgressViews();
            seekBar.setEnabled(false);
            updateSong(audioManager.getCurrentSong());
            AndroidUtil.setVisibilityIfChanged(busyView, View.VISIBLE);
            AndroidUtil.setVisibilityIfChanged(playPauseButton, View.GONE);
        }
    }

    private void updatePlayerState(final FLMediaPlayer.PlayerState state) {
        if (!flipboardManager.isOnMainThread()) {
            flipboardManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updatePlayerState(state);
                }
            });
        } else {
            // PREPARED changes nothing, and STARTED is the only state that sets active and starts
            // polling. PAUSED keeps the shown progress but unchecks the button. EMPTY, STOPPED and
            // any other state reset the screen.
            switch (state) {
                case PREPARED:
                    break;
                case STARTED:
                    active = true;
                    startProgressTimer();
                    AndroidUtil.setVisibilityIfChanged(busyView, View.GONE);
                    AndroidUtil.setVisibilityIfChanged(playPauseButton, View.VISIBLE);
                    playPauseButton.setChecked(true);
                    break;
                case PAUSED:
                    AndroidUtil.setVisibilityIfChanged(busyView, View.GONE);
                    AndroidUtil.setVisibilityIfChanged(playPauseButton, View.VISIBLE);
                    playPauseButton.setChecked(false);
                    break;
                case EMPTY:
                    resetPlayback();
                    break;
                case STOPPED:
                    resetPlayback();
                    break;
                default:
                    resetPlayback();
                    break;
            }
        }
    }

    public final void resetPlayback() {
        if (!flipboardManager.isOnMainThread()) {
            flipboardManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    resetPlayback();
                }
            });
        } else {
            // Clearing active also makes a timer task that is still scheduled cancel itself on its
            // next run.
            active = false;
            stopProgressTimer();
            resetProgressViews();
            playPauseButton.setChecked(false);
            seekBar.setEnabled(false);
            AndroidUtil.setVisibilityIfChanged(busyView, View.GONE);
            AndroidUtil.setVisibilityIfChanged(playPauseButton, View.VISIBLE);
        }
    }

    public void clickedOutside(View v) {
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Applies the same fade-out exit that clickedOutside uses.
     */
    @Override
    protected final void onBackPressedNotHandled() {
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager is fetched again if construction saw none, and the activity closes when it
        // is still unavailable.
        if (audioManager == null) {
            audioManager = flipboardManager.getAudioManager();
            if (audioManager == null) {
                finish();
                return;
            }
        }
        // Refreshes the song and the controls on every resume, then records the use of audio
        // controls with the hint manager.
        if (audioManager.hasSong()) {
            updateSong((audioManager.getCurrentSong()));
            syncPlaybackState();
        }
        HintManager.instance.recordAction("usedAudioControls");
    }

    private void syncPlaybackState() {
        // The button mirrors the manager's playing flag; when that flag is false, a bound
        // service's media player is asked directly.
        playPauseButton.setChecked(audioManager.isPlaying());
        boolean playing = audioManager.isPlaying();
        if (playing == false) {
            if (audioManager.isServiceBound()) {
                MediaPlayerService service = audioManager.mediaPlayerService;
                playing = service.mediaPlayer != null ? service.mediaPlayer.isPlaying() : false;
            }
            // Still not playing: with a song loaded the controls show an idle state, but the
            // spinner is shown when isAudioPlaying reports audio in progress. The method returns
            // without starting the timer.
            if (playing == false) {
                if (audioManager.hasSong()) {
                    seekBar.setEnabled(false);
                    AndroidUtil.setVisibilityIfChanged(busyView, View.GONE);
                    AndroidUtil.setVisibilityIfChanged(playPauseButton, View.VISIBLE);
                    resetProgressViews();
                    if (audioManager.isAudioPlaying()) {
                        AndroidUtil.setVisibilityIfChanged(busyView, View.VISIBLE);
                        AndroidUtil.setVisibilityIfChanged(playPauseButton, View.GONE);
                    }
                }
                return;
            }
        }
        // Playing: polling starts and active is set so the timer task keeps running.
        startProgressTimer();
        active = true;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling and detaches both observers so no later callback reaches this destroyed
        // activity.
        stopProgressTimer();
        if (audioManager != null) {
            audioManager.removeObserver(this);
        }
        if (currentItem != null) {
            currentItem.removeObserver(this);
        }
        currentItem = null;
    }

    @Override
    public final FlippingBitmap getFlipBitmap() {
        // this activity does not flip pages
        return null;
    }

    /**
     * When finishing, set the result code in order to record active time as part of the session.
     */
    @Override
    public void finish() {
        Intent result = new Intent();
        // activeTimeMillis and resumeTime are inherited; time since the last resume is added only
        // when resumeTime is positive, e.g. 3000 stored plus 2000 since resume reports 5000.
        long activeTime = activeTimeMillis;

        if (resumeTime > 0) {
            activeTime += System.currentTimeMillis() - resumeTime;
        }

        result.putExtra("extra_result_active_time", activeTime);
        setResult(RESULT_OK, result);
        super.finish();
    }
}
