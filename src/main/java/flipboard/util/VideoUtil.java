package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.VideoActivity;
import flipboard.activities.VideoAdActivity;
import flipboard.activities.YouTubePlayerActivity;
import flipboard.app.R;
import flipboard.model.Ad.VideoInfo;
import flipboard.model.FeedItem;

import java.util.regex.Pattern;

public class VideoUtil {
    /**
     * The YouTube branch casts activity to FlipboardActivity to add an enter animation, so callers
     * on that path must pass one.
     */
    public static void playVideo(Activity activity, FeedItem feedItem, String sectionId, boolean fromSection) {
        String url;
        if (YouTubeHelper.isAvailable() && feedItem.service.equals("youtube")) {
            if (feedItem.videoSiteURL != null) {
                url = feedItem.videoSiteURL;
            } else {
                url = feedItem.sourceURL;
            }
            // For a URL like watch?v=abc the id is "abc"; a URL without a v parameter gives a null
            // id.
            String videoId = Uri.parse(url).getQueryParameter("v");
            Intent intent = new Intent(activity, YouTubePlayerActivity.class);
            intent.putExtra("youtube_video_id", videoId);
            intent.putExtra("sid", sectionId);
            intent.putExtra("extra_current_item", feedItem.getIdString());
            intent.putExtra("fromSection", fromSection);
            // A non-null sectionID on the item replaces the sid the caller passed.
            if (feedItem.sectionID != null) {
                intent.putExtra("sid", feedItem.sectionID);
            }
            intent.putExtra("extra_current_item", feedItem.id);
            FlipboardActivity flipboardActivity = (FlipboardActivity) activity;
            flipboardActivity.startActivity(intent);
            flipboardActivity.overridePendingTransition(R.anim.detail_open_enter, 0);
            return;
        }
        Log.getLogger("usage");
        if (feedItem.videoSiteURL != null) {
            url = feedItem.videoSiteURL;
        } else {
            url = feedItem.sourceURL;
        }
        if (url.contains("player.vimeo.com")) {
            int videoIndex = url.indexOf("video/");
            if (videoIndex != -1) {
                url = url.substring(videoIndex + 6);
                videoIndex = url.indexOf(63);
                if (videoIndex != -1) {
                    url = url.substring(0, videoIndex);
                }
                url = "http://vimeo.com/" + url;
            }
        }
        // h264 is chosen when a direct h264URL exists or the page URL ends in ".mp4". The URI
        // carries h264URL when present, else the page URL, encoded inside the url parameter.
        String protocol = feedItem.h264URL == null && !url.endsWith(".mp4") ? "video" : "h264";
        Uri uri = Uri.parse("flvideo://" + protocol + "?url=" + Uri.encode(feedItem.h264URL != null ? feedItem.h264URL : url));
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("extra_current_item", feedItem.id);
        if (feedItem.videoEmbedHTML != null && feedItem.h264URL == null) {
            intent.putExtra("videoEmbedHTML", feedItem.videoEmbedHTML);
        }
        // Size is passed only when both values are positive; otherwise neither is passed.
        if (feedItem.original_width > 0 && feedItem.original_height > 0) {
            intent.putExtra("height", feedItem.original_height);
            intent.putExtra("width", feedItem.original_width);
        }
        boolean shouldLoop;
        // Pattern.matches needs a whole-string match and '.' does not cross line breaks, so only
        // single-line HTML with a whitespace-separated loop attribute inside a video tag turns
        // looping on.
        if (feedItem.videoEmbedHTML != null) {
            shouldLoop = Pattern.matches(".*<video.*\\s+loop\\s*.*>.*", feedItem.videoEmbedHTML);
        } else {
            shouldLoop = false;
        }
        if (shouldLoop) {
            intent.putExtra("should_loop", true);
        }
        intent.putExtra("fromSection", fromSection);
        activity.startActivityForResult(intent, 101);
    }

    public static void openVideoAd(Context context, VideoInfo videoInfo) {
        Intent intent = new Intent(context, VideoAdActivity.class);
        intent.putExtra("url", videoInfo.url);
        intent.putExtra("impressionValues", videoInfo.metric_values);
        context.startActivity(intent);
    }

    /**
     * Embed HTML comes first, then a direct h264 or .mp4 source, then youtube.com URLs by
     * YouTubeHelper's cached state, and anything else is WEBVIEW. An item with both embed HTML and
     * h264URL is EMBEDDED_WEBVIEW.
     */
    public static VideoType getVideoType(FeedItem feedItem) {
        String url;
        VideoType videoType;
        if (feedItem.videoSiteURL != null) {
            url = feedItem.videoSiteURL;
        } else {
            url = feedItem.sourceURL;
        }
        String protocol = feedItem.h264URL == null && !url.endsWith(".mp4") ? "video" : "h264";
        if (feedItem.videoEmbedHTML != null) {
            videoType = VideoType.EMBEDDED_WEBVIEW;
        } else if ("h264".equals(protocol)) {
            videoType = VideoType.NATIVE;
        } else if (url.indexOf("youtube.com") != -1) {
            // State 1 means only the YouTube app is present and 2 means the API service works; 0
            // falls to default.
            switch (YouTubeHelper.getApiState()) {
                case 1:
                    videoType = VideoType.YOUTUBE_APP;
                    break;
                case 2:
                    videoType = VideoType.YOUTUBE_API;
                    break;
                default:
                    videoType = VideoType.YOUTUBE_WEBVIEW;
                    break;
            }
        } else {
            videoType = VideoType.WEBVIEW;
        }
        return videoType;
    }

    /**
     * A null videoType throws NullPointerException at the switch; every current constant has its
     * own label.
     */
    public static String getVideoTypeName(VideoType videoType) {
        switch (videoType) {
            case EMBEDDED_WEBVIEW:
                return "embedded_webview";
            case NATIVE:
                return "native";
            case YOUTUBE_WEBVIEW:
                return "youtubeWebview";
            case YOUTUBE_APP:
                return "youtubeApp";
            case YOUTUBE_API:
                return "youtubeApi";
            case WEBVIEW:
                return "webview";
            default:
                return "unknown";
        }
    }

    public enum VideoType {
        EMBEDDED_WEBVIEW,
        NATIVE,
        YOUTUBE_API,
        YOUTUBE_APP,
        YOUTUBE_WEBVIEW,
        WEBVIEW
    }
}
