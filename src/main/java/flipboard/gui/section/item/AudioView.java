/*
 * Shows one audio feed item as a card with a title, duration, subtitle, thumbnail, attribution,
 * action bar and a play overlay. bind fills the injected views and, when clicks are enabled, wires
 * the overlay to the shared audio manager, choosing stop, pause or play from audioState. While the
 * view is attached it observes the audio manager, and notify redraws the overlay on the main
 * thread from whether this item is the manager's current item and is playing. When the thumbnail's
 * bitmap handle arrives, BlurTask blurs it off the main thread and sets the result as the card
 * background. onFinishInflate must run before bind, because it injects the views and caches the
 * audio manager.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.activities.SectionTabletActivity;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView.Listener;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemActionBar;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download$Status;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager.AudioState;
import flipboard.util.AndroidUtil;
import flipboard.util.ColorFilterUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

public class AudioView extends FrameLayout
        implements ItemView, flipboard.util.Observer {

    /**
     * Shares the audio manager's logger rather than keeping its own.
     */
    public static Log log = FLAudioManager.log;

    public final FlipboardManager flipboardManager = FlipboardManager.instance;

    @InjectView(R.id.audio_title) public FLStaticTextView titleView;
    @InjectView(R.id.duration) public FLTextView durationView;
    @InjectView(R.id.audio_subtitle) public FLTextView subtitleView;
    @InjectView(R.id.audio_thumbnail) public FLImageView imageView;
    @InjectView(R.id.audio_attribution_bar_padding) public AttributionServiceInfo attributionService;
    @InjectView(R.id.item_action_bar) public ItemActionBar itemActionBar;
    @InjectView(R.id.play_overlay) public ImageView playOverlay;
    @InjectView(R.id.loading_indicator) public FLBusyView loadingIndicator;
    @InjectView(R.id.audio_content_container) public LinearLayout contentContainer;

    FLAudioManager audioManager;
    FeedItem feedItem;
    /**
     * Starts as NOT_PLAYING and is changed by the show helpers and notify; the click listener
     * reads it to pick its action.
     */
    FLAudioManager.AudioState audioState = FLAudioManager.AudioState.NOT_PLAYING;

    /**
     * Read by bind, which adds the overlay click listener only when this is true, and by
     * onMeasure, which fits the height to the screen only when it is false, so it must be set
     * before bind and before layout.
     */
    public boolean clickEnabled = false;

    // Shows the playing state
    static void showPlaying(AudioView view) {
        // In tvMode the focus variants of the overlay drawables are used; the spinner is hidden
        // because playback has started.
        view.loadingIndicator.setVisibility(View.INVISIBLE);
        view.playOverlay.setImageResource(FlipboardApplication.instance.tvMode ?
                R.drawable.video_focus_pause_overlay : R.drawable.video_pause_overlay);
        view.audioState = FLAudioManager.AudioState.PLAYING;
    }

    // Shows the stopped state
    static void showNotPlaying(AudioView view) {
        // the play icon is only set again when the view was not already stopped
        if (view.audioState != FLAudioManager.AudioState.NOT_PLAYING) {
            view.playOverlay.setImageResource(FlipboardApplication.instance.tvMode ?
                    R.drawable.video_focus_play_overlay : R.drawable.video_play_overlay);
        }
        view.loadingIndicator.setVisibility(View.INVISIBLE);
        view.audioState = FLAudioManager.AudioState.NOT_PLAYING;
    }

    // Shows the buffering state
    static void showBuffering(AudioView view) {
        // The buffering overlay shows the delete icon, which matches the click listener's
        // BUFFERING case, where a tap stops the song.
        view.loadingIndicator.setVisibility(View.VISIBLE);
        view.playOverlay.setImageResource(FlipboardApplication.instance.tvMode ?
                R.drawable.video_focus_delete_overlay : R.drawable.video_delete_overlay);
        view.audioState = FLAudioManager.AudioState.BUFFERING;
    }

    @Override
    public void notify(Object observable, Object message, Object arg) {
        // The cast holds because the view registers itself only with the audio manager, in
        // onAttachedToWindow.
        final FLAudioManager manager = (FLAudioManager) observable;
        // The callback changes views, so the work is posted to the main thread instead of running
        // on the caller's thread.
        flipboardManager.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // A null overlay means the views were never injected, so there is nothing to
                // update yet.
                if (playOverlay == null) {
                    return;
                }
                boolean isPlaying = feedItem.equals(manager.getCurrentFeedItem()) &&
                        manager.isPlaying();
                // Unlike the show helpers, this always uses the non-tvMode drawables.
                playOverlay.setImageResource(isPlaying ? R.drawable.video_pause_overlay :
                        R.drawable.video_play_overlay);
                // Only PLAYING is downgraded when playback stops, so a BUFFERING state stays until
                // one of the show helpers changes it.
                if (isPlaying) {
                    audioState = FLAudioManager.AudioState.PLAYING;
                } else if (audioState == FLAudioManager.AudioState.PLAYING) {
                    audioState = FLAudioManager.AudioState.NOT_PLAYING;
                }
            }
        });
    }

    public AudioView(Context context) {
        super(context);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);

        audioManager = flipboardManager.getAudioManager();

        // Tints the indeterminate spinner opaque white.
        loadingIndicator.getIndeterminateDrawable()
                .setColorFilter(ColorFilterUtil.getColorFilter(0xffffffff));
    }

    Section section;

    @Override
    public final void bind(Section section, final FeedItem item) {
        this.section = section;
        this.feedItem = item;

        titleView.setText(item.title);

        // The int cast drops fractional seconds, so a duration of 0.6 becomes 0. When the
        // formatted text is "00:00", the duration view is hidden instead of showing a zero length.
        String formattedDuration = JavaUtil.formatElapsedTime((long) (int) item.duration).toString();
        if (!formattedDuration.equals("00:00")) {
            durationView.setText(JavaUtil.formatElapsedTime((long) (int) item.duration));
            durationView.setVisibility(VISIBLE);
        } else {
            durationView.setVisibility(GONE);
        }

        imageView.setImage(item.getImage());
        // Each delivered bitmap handle starts a new blur task; if the image is cleared, the
        // background is left as it was and only an error is logged.
        imageView.setListener(new FLImageView.Listener() {
            @Override
            public void onHandle(BitmapManager$Handle handle) {
                new BlurTask(AudioView.this).execute(handle);
            }

            @Override
            public void onCleared() {
                android.util.Log.e("Blur", "onDownloadFailed, no bitmap to blur with.");
            }

            @Override
            public void onStatus(Download$Status status) {
            }
        });

        String subtitle = ItemDisplayUtil.getSubtitle(item);
        if (subtitle != null) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(VISIBLE);
        } else {
            subtitleView.setVisibility(GONE);
        }

        // Both bars are inverted so they read against the dark, blurred background.
        attributionService.bind(section, item);
        attributionService.setInverted(true);

        itemActionBar.setInverted(true);
        itemActionBar.bind(section, item);

        // Uses the same rule as notify to pick the first overlay icon, but audioState is not reset
        // here, so it keeps the value from any earlier binding.
        FLAudioManager manager = flipboardManager.getAudioManager();
        boolean isPlaying = item.equals(manager.getCurrentFeedItem()) && manager.isPlaying();
        playOverlay.setImageResource(isPlaying ? R.drawable.video_pause_overlay :
                R.drawable.video_play_overlay);

        if (clickEnabled) {
            playOverlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (audioManager != null) {
                        // BUFFERING stops the song, PLAYING calls playSong with a pause reason,
                        // and any other state starts this item in the bound section.
                        switch (audioState) {
                            case BUFFERING:
                                audioManager.stopSong("bufferingFromTimeline");
                                break;
                            case PLAYING:
                                audioManager.playSong("pauseFromTimeline");
                                break;
                            default:
                                audioManager.playFeedItem(feedItem, AudioView.this.section,  "playFromTimeline");
                                break;
                        }

                        // On the tablet section screen, every handled tap also reattaches the
                        // section callbacks.
                        if (getContext() instanceof SectionTabletActivity) {
                            ((SectionTabletActivity) getContext()).attachSectionCallbacks();
                        }
                    }
                }
            });
        }
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observer registration follows window attachment, so notify is only delivered while the
        // view is on screen.
        flipboardManager.getAudioManager().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        flipboardManager.getAudioManager().removeObserver(this);
    }

    /**
     * Zero means not yet computed; it is filled once on the first measure pass and then reused.
     */
    public int maxHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!clickEnabled) {
            if (maxHeight == 0) {
                // The cast assumes the view lives directly in an Activity's context.
                maxHeight = AndroidUtil.getContentHeight((Activity) getContext())
                        - getPaddingTop() - getPaddingBottom();
            }
            // The card height is the sum of the attribution bar, the content block and the action
            // bar, ignoring the height super measured.
            int measuredHeight = attributionService.getMeasuredHeight() + contentContainer.getMeasuredHeight() +
                    itemActionBar.getMeasuredHeight();
            // For example, with maxHeight 1000 a content height of 750 gives 0.75 and is stretched
            // to 1000, a height of 500 stays at 500, and a height of 1200 is too high and stays at
            // 1200.
            float multi = (float) measuredHeight / maxHeight;
            boolean tooHigh = measuredHeight > maxHeight;

            // content that nearly fills the available height is stretched to fill it
            if (multi >= 0.7 && !tooHigh) {
                measuredHeight = maxHeight;
            }

            // Reached only when clicks are disabled; otherwise the measurement from super is kept.
            setMeasuredDimension(getMeasuredWidth(), measuredHeight);
        }
    }

    /**
     * A static class that holds only this view, so the task keeps no hidden reference to an
     * enclosing instance.
     */
    private static class BlurTask extends AsyncTask<BitmapManager$Handle, Void, Bitmap> {
        final AudioView view;

        private BlurTask(AudioView v) {
            this.view = v;
        }

        @Override
        protected Bitmap doInBackground(BitmapManager$Handle... params) {
            // Both loading the bitmap and blurring it run on the background thread.
            return ItemDisplayUtil.blurBitmap(view.getContext(), params[0].loadBitmap());
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A successful blur is darkened with the gray alpha color; a null result falls back to
            // an opaque black background.
            if (result != null) {
                BitmapDrawable bd = new BitmapDrawable(view.getResources(), result);
                bd.setColorFilter(view.getResources().getColor(R.color.gray_background_alpha),
                        PorterDuff.Mode.DARKEN);
                view.setBackgroundDrawable(bd);
            } else {
                view.setBackgroundColor(0xff000000);
            }
        }
    }
}
