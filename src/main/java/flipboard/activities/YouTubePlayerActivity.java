/*
 * Shows a YouTube video, whose id comes in the "youtube_video_id" extra, in a player fragment made
 * by YouTubeHelper, with this activity as the initialization listener. On success the video is
 * loaded unless the player restored its own state. On failure the watch page URL is opened through
 * ACTION_VIEW and this screen closes.
 */
package flipboard.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import flipboard.app.R;
import flipboard.util.YouTubeHelper;

/**
 * Plays a YouTube video ("youtube_video_id") in the YouTube player; where the player can't start,
 * the video opens in whatever else can show it.
 */
public class YouTubePlayerActivity extends FlipboardActivity implements YouTubePlayer.OnInitializedListener {
    String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        videoId = getIntent().getStringExtra("youtube_video_id");
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.youtube_player_container);
        setContentView(container);
        // On a restore the fragment manager brings back the earlier player fragment, so adding
        // another would put two players in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.youtube_player_container, YouTubeHelper.createPlayerFragment(this)).commit();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its video and position, so calling loadVideo would start it
        // over.
        if (!wasRestored) {
            player.loadVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        YouTubeHelper.log.warn("YouTube player failed to start: %s", result);
        // With no id there is nothing to open, but the activity still closes.
        if (videoId != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
        }
        finish();
    }

    @Override
    public String getScreenName() {
        return "youtube_player";
    }
}
