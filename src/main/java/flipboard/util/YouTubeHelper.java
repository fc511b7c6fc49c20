/*
 * Works out once how YouTube playback can be offered, and creates player fragments. Both public
 * queries run the same lazy detection, which stores its result in apiState so later calls skip the
 * service and package checks. Detection needs FlipboardApplication.instance to be set.
 */
package flipboard.util;

import android.content.pm.PackageManager;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import flipboard.app.FlipboardApplication;

public class YouTubeHelper {
    public static final Log log = Log.getLogger("youtube");
    // -1 = not yet checked, 0 = neither available, 1 = YouTube app installed, 2 = YouTube API service available
    private static int apiState = -1;

    public static boolean isAvailable() {
        detectApiState();
        return apiState == 2;
    }

    public static int getApiState() {
        detectApiState();
        return apiState;
    }

    /**
     * A successful API service check takes priority and returns early as 2. Otherwise an installed
     * YouTube package gives 1, and NameNotFoundException gives 0. Once set, the state does not
     * change for the rest of the process.
     */
    private static void detectApiState() {
        if (apiState == -1) {
            if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(FlipboardApplication.instance).equals(YouTubeInitializationResult.SUCCESS)) {
                apiState = 2;
                return;
            }
            PackageManager packageManager = FlipboardApplication.instance.getPackageManager();
            try {
                packageManager.getPackageInfo("com.google.android.youtube", 1);
                apiState = 1;
            } catch (PackageManager.NameNotFoundException e) {
                apiState = 0;
            }
        }
    }

    /**
     * Initialization reports success or failure through the given listener rather than through the
     * returned fragment.
     */
    public static YouTubePlayerSupportFragment createPlayerFragment(OnInitializedListener onInitializedListener) {
        YouTubePlayerSupportFragment playerSupportFragment = YouTubePlayerSupportFragment.newInstance();
        playerSupportFragment.initialize("YOUR_YOUTUBE_DEVELOPER_KEY", onInitializedListener);
        return playerSupportFragment;
    }
}
