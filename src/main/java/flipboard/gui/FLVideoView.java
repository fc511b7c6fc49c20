/*
 * A VideoView that sizes itself to a fixed frame derived from the screen, forwards touches to a
 * callback, reports playback percentage every 400 ms and totals the time the video was watched.
 * Watch time is kept as closed segments in accumulatedWatchTime plus an open segment starting at
 * segmentStartTime, where zero means none is open. start opens a segment when a duration callback
 * is set; pause and the start of a seek-bar drag close it, and the end of a drag reopens it.
 * Progress polling begins in start and reposts itself while the video plays.
 */
package flipboard.gui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

import flipboard.app.FlipboardApplication;

public class FLVideoView extends VideoView {

    public FLVideoView$TouchEventCallback touchCallback;

    public FLVideoView$DurationCallback durationCallback;

    /**
     * Size reported by onMeasure until setVideoSize computes one from the screen.
     */
    int videoWidth = 480;
    int videoHeight = 360;

    private int duration = -1;
    long segmentStartTime;
    private long accumulatedWatchTime;

    private final Handler handler = new Handler();

    public FLVideoView(Context context, FLVideoView$TouchEventCallback touchEventCallback) {
        this(context, touchEventCallback, null);
    }

    public FLVideoView(Context context, FLVideoView$TouchEventCallback touchEventCallback, FLVideoView$DurationCallback durationCallback) {
        super(context);
        touchCallback = touchEventCallback;
        this.durationCallback = durationCallback;
    }

    public final void setVideoSize(int width, int height, int mode) {
        // Zero dimensions are ignored, which also keeps the divisions below from dividing by zero.
        if (width != 0 && height != 0) {
            // The side on which the video is relatively longer takes the screen's matching extent:
            // on a 1080x1920 screen a 400x100 video gives 400*1080 > 100*1920, so 1920x480, while
            // 300x400 falls to the else branch and gives 810x1080.
            if ( mode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING ) {
                int min = Math.min(FlipboardApplication.instance.screenWidth, FlipboardApplication.instance.screenHeight);
                int max = Math.max(FlipboardApplication.instance.screenWidth, FlipboardApplication.instance.screenHeight);
                if ( width * min > height * max ) {
                    videoWidth = max;
                    videoHeight = max * height / width;
                }
                else {
                    videoWidth = min * width / height;
                    videoHeight = min;
                }

            } else {
                // Otherwise the width is the screen's short side and the height keeps the aspect,
                // so 640x360 with a 1080 short side gives 1080x607 after integer division.
                videoWidth = Math.min(FlipboardApplication.instance.screenWidth, FlipboardApplication.instance.screenHeight);
                videoHeight = videoWidth * height / width;
            }

            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touchCallback is called unguarded, so it must be set; returning false leaves the event
        // unconsumed.
        touchCallback.onTouch();
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and always uses the computed video size.
        setMeasuredDimension(videoWidth, videoHeight);
    }

    // For tracking video watch time
    @Override
    public void start() {
        // Calls while already playing are ignored, so a running segment isn't restarted.
        if (!isPlaying()) {
            super.start();
            if (durationCallback != null) {
                duration = getDuration();
                updateProgress();
                segmentStartTime = SystemClock.elapsedRealtime();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        accumulateWatchedTime();
    }

    final void accumulateWatchedTime() {
        // Adds the open segment once and clears it, so repeated calls don't double count; a
        // segment opened at 10000 ms and closed at 16500 adds 6500.
        if (segmentStartTime != 0) {
            accumulatedWatchTime += SystemClock.elapsedRealtime() - segmentStartTime;
        }
        segmentStartTime = 0;
    }

    public long getTotalWatchedTime() {
        accumulateWatchedTime();
        // Closes the open segment first so time up to now is counted, then caps the total at the
        // cached duration.
        return Math.min(duration, accumulatedWatchTime);
    }

    @Override
    public void setMediaController(final MediaController controller) {
        super.setMediaController(controller);

        // Finds the platform controller's progress bar by its framework id name.
        SeekBar seekBar = (SeekBar) controller.findViewById(
                getResources().getIdentifier("mediacontroller_progress", "id", "android"));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // this listener replaces the controller's own, so it seeks as the controller would
                if (fromUser) {
                    // Long math keeps duration times progress from overflowing: duration 600000
                    // with progress 500 of max 1000 seeks to 300000.
                    seekTo((int) ((long) getDuration() * progress / seekBar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Closes the watch segment while the user drags, so skipped time isn't counted.
                accumulateWatchedTime();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reopens a watch segment when the drag ends.
                segmentStartTime = SystemClock.elapsedRealtime();
            }
        });
    }

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    final void updateProgress() {
        if (isPlaying()) {
            if (durationCallback != null) {
                // Current position over the cached duration, times 100; 45000 of 180000 gives 25.
                durationCallback.onProgress(getCurrentPosition() * 100 / duration);
                handler.postDelayed(progressRunnable, 400); // Check progress again in 400ms
            }
        }
    }
}
