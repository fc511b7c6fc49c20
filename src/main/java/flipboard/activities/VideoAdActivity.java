/*
 * Plays a video ad from the "url" extra in a VideoView and reports playback metrics from the
 * "impressionValues" extra. Once the player is prepared, progressCheck polls the position every
 * 500 ms and sends each quarter impression reached. Completion sends the rest and closes; an error
 * just closes. nextQuarter and watchedMillis are shared by these callbacks and by onDestroy, which
 * stops polling and, if playback was reported at all, sends the time watched.
 */
package flipboard.activities;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;

/**
 * Plays a video ad full screen and reports its playback (start, each quarter, the end, and the time watched)
 * through the ad's metric values.
 */
public class VideoAdActivity extends FlipboardActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    VideoView videoView;
    Ad.MetricValues impressionValues;
    // the next playback quarter (0 = start .. 4 = end) to report
    int nextQuarter;
    /**
     * The furthest playback position seen, in milliseconds; it only grows.
     */
    int watchedMillis;
    final Handler handler = new Handler();
    final Runnable progressCheck = new Runnable() {
        @Override
        public void run() {
            // getDuration is not positive until the video's length is known; no quarter is
            // reported then, but polling goes on.
            int duration = videoView.getDuration();
            if (duration > 0) {
                watchedMillis = Math.max(watchedMillis, videoView.getCurrentPosition());
                // The position is turned into a quarter and capped at 3, so the end (4) is sent
                // only by onCompletion. Example: 15,000 ms into a 40,000 ms video gives
                // 4*15000/40000 = 1, which reports quarters 0 and 1. The long arithmetic keeps 4
                // times the position from overflowing.
                reportQuartersUpTo(Math.min(3, (int) (4L * videoView.getCurrentPosition() / duration)));
            }
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        impressionValues = getIntent().getParcelableExtra("impressionValues");
        FrameLayout container = new FrameLayout(this);
        container.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        container.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(container);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        videoView.start();
        handler.post(progressCheck);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        watchedMillis = Math.max(watchedMillis, videoView.getDuration());
        reportQuartersUpTo(4);
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        finish();
        return true;
    }

    final void reportQuartersUpTo(int quarter) {
        // Each quarter is sent at most once because nextQuarter only moves forward; a null
        // impressionValues sends nothing.
        while (impressionValues != null && nextQuarter <= quarter) {
            String impression = impressionValues.getImpressionForPosition(nextQuarter++);
            if (impression != null) {
                FLAdManager.sendMetric(impression);
            }
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(progressCheck);
        // nextQuarter > 0 means the start was reported, so the watched time is sent only for an ad
        // that began playing.
        if (impressionValues != null && impressionValues.playback_duration != null && nextQuarter > 0) {
            FLAdManager.sendMetric(impressionValues.playback_duration, watchedMillis);
        }
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "video_ad";
    }
}
