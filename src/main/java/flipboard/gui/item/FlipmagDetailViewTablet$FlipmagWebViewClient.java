/*
 * Drives the tablet flipmag web view by reacting to page load and errors, deciding what happens
 * when the page navigates, answering custom URL messages from the page and serving font files from
 * bundled assets. The handlers read and update state on the owning FlipmagDetailViewTablet, such
 * as its item, audio manager, flipmag proxy and source magazine URL map. handleFlipboardUrl and
 * handleFlipmagUrl override hooks of FLWebViewClient; each lets the base class try first and acts
 * only when that returns false. Both hooks and shouldOverrideUrlLoading always return true, so the
 * web view never follows these URLs itself.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ImagePopupActivity;
import flipboard.activities.VideoActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.MediaPlayerService;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;



import flipboard.usage.UsageTracker;
import flipboard.util.AndroidUtil;
import flipboard.util.FLWebViewClient;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class FlipmagDetailViewTablet$FlipmagWebViewClient extends FLWebViewClient {
    /**
     * Owning view whose fields these handlers read, and whose audioObserver, pageVisibility and
     * content height they update.
     */
    final /* synthetic */ FlipmagDetailViewTablet tablet;

    public FlipmagDetailViewTablet$FlipmagWebViewClient(FlipmagDetailViewTablet tablet, Context context) {
        super(context);
        this.tablet = tablet;
    }

    public void onPageFinished(WebView webView, String url) {
        Log log = FlipmagDetailViewTablet.log;
        Object[] logArgs = new Object[]{url};
        this.tablet.requestContentSize();
        // After a load, the content size is requested again. URL resolution runs only under the
        // same flag that gates the sourceMagazineURLs lookup in shouldOverrideUrlLoading.
        if (this.tablet.flipmagToFlipmagLinks) {
            this.tablet.resolveSourceMagazineURLs();
        }
    }

    /**
     * A failed load still hides the loading indicator after the base class has handled the error,
     * so the spinner does not stay up.
     */
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        Log log = FlipmagDetailViewTablet.log;
        Object[] logArgs = new Object[]{Integer.valueOf(errorCode), description};
        super.onReceivedError(webView, errorCode, description, failingUrl);
        Object[] errorArgs = new Object[]{Integer.valueOf(errorCode), description};
        this.tablet.hideLoadingIndicator();
    }

    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Object[] logArgs = new Object[]{url, Boolean.valueOf(this.tablet.touchIntercept)};
        // Cart tracking runs for any URL containing flipCart=1, before and regardless of whether
        // the link is opened. It increments pendingCount and submits an add_to_cart event with the
        // item's partner id, source URL and id.
        if (url != null && url.contains("flipCart=1")) {
            FlipboardManager.instance.pendingCount++;
            UsageEvent usageEvent = new UsageEvent(UsageEvent.EventAction.add_to_cart, UsageEvent.EventCategory.general);
            usageEvent.set(UsageEvent.CommonEventData.item_partner_id, this.tablet.item.getPartnerID());
            usageEvent.set(UsageEvent.CommonEventData.url, this.tablet.item.sourceURL);
            usageEvent.set(UsageEvent.CommonEventData.item_id, this.tablet.item.id);
            usageEvent.submit();
        }
        // The link opens in a new screen only if the base class did not consume it and touch
        // interception is off; otherwise it is dropped.
        if (!super.shouldOverrideUrlLoading(webView, url) && !this.tablet.touchIntercept) {
            // A URL with an entry in sourceMagazineURLs opens the mapped flipmag article only when
            // tracked tasks and flipmag links are both enabled; every other URL opens a detail
            // activity in the item's section.
            if (FlipboardManager.instance.useTrackedTasks && this.tablet.flipmagToFlipmagLinks && this.tablet.sourceMagazineURLs.containsKey(url)) {
                AndroidUtil.openFlipmagArticle(this.tablet.getContext(), (String) this.tablet.sourceMagazineURLs.get(url));
            } else {
                AndroidUtil.openDetailActivity(this.tablet.getContext(), url, this.tablet.item.sectionID);
            }
        }
        return true;
    }

    @Override
    public final boolean handleFlipboardUrl(String url, WebView webView) throws UnsupportedEncodingException {
        Log log = FlipmagDetailViewTablet.log;
        Object[] logArgs = new Object[]{url};
        if (!super.handleFlipboardUrl(url, webView) && url.startsWith("//audio")) {
            String audioUrl;
            String action;
            // The incoming URL has no scheme, so flipboard: is prefixed to let Uri parse its query
            // parameters.
            Uri uri = Uri.parse("flipboard:" + url);
            Log uriLog = FLAudioManager.log;
            Object[] uriArgs = new Object[]{uri};
            String audioUrlParameter = uri.getQueryParameter("audioURL");
            Log audioUrlParameterLog = FLAudioManager.log;
            Object[] audioUrlParameterArgs = new Object[]{audioUrlParameter};
            if (audioUrlParameter == null && url.contains("audioURL=")) {
                int audioUrlStart = "audioURL=".length() + url.indexOf("audioURL=");
                if (audioUrlStart >= 0) {
                    int audioUrlEnd = url.indexOf("&", audioUrlStart);
                    if (audioUrlEnd >= 0) {
                        audioUrl = url.substring(audioUrlStart, audioUrlEnd);
                    } else {
                        audioUrl = url.substring(audioUrlStart);
                    }
                } else {
                    audioUrl = null;
                }
            } else if (audioUrlParameter != null) {
                try {
                    audioUrl = URLDecoder.decode(audioUrlParameter, "UTF-8");
                } catch (IllegalArgumentException e) {
                    Log.mainLog.error(e);
                    audioUrl = null;
                }
            } else {
                audioUrl = null;
            }
            Log audioUrlLog = FLAudioManager.log;
            Object[] audioUrlArgs = new Object[]{audioUrlParameter, audioUrl};
            // The action parameter wins. For URLs starting //audio?title= a missing parameter
            // stays null; otherwise the raw text after action= up to the next & is used. A bare
            // action= yields the empty string, which the branches below treat differently from
            // null.
            String actionParameter = uri.getQueryParameter("action");
            if (actionParameter != null || url.startsWith("//audio?title=")) {
                action = actionParameter;
            } else {
                int actionStart = url.indexOf("action=");
                if (actionStart >= 0) {
                    actionStart += "action=".length();
                    int actionEnd = url.indexOf("&", actionStart);
                    if (actionEnd >= 0) {
                        action = url.substring(actionStart, actionEnd);
                    } else {
                        action = url.substring(actionStart);
                    }
                } else {
                    action = actionParameter;
                }
            }
            Log actionLog = FLAudioManager.log;
            Object[] actionArgs = new Object[]{audioUrlParameter, action};
            // With neither value an error toast is shown, and processing continues only if
            // playFeedItem below could still play the item's inline items from its section.
            if (audioUrl == null && action == null) {
                FLToast.showError((FlipboardActivity) this.tablet.getContext(), this.tablet.getResources().getString(R.string.audio_not_available));
                if (this.tablet.audioManager == null || this.tablet.item == null || this.tablet.item.inlineItems == null || this.tablet.item.inlineItems.size() == 0 || this.tablet.item.sectionID == null) {
                    return true;
                }
            }
            if (this.tablet.audioManager == null) {
                if (audioUrl == null) {
                    return true;
                }
                // no in-app player: hand the audio to an external app
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(audioUrl), "audio/*");
                this.tablet.getContext().startActivity(intent);
                this.tablet.flipmag.onAudioOpenedExternally();
            } else {
                // The state observer is created once, with the audio URL of the first command, and
                // kept on the view so later commands do not register duplicates.
                if (this.tablet.audioObserver == null) {
                    FlipmagDetailViewTablet flipmagDetailViewTablet = this.tablet;
                    Observer observer = new FlipmagDetailViewTablet$FlipmagWebViewClient$AudioStateObserver(this, audioUrl);
                    flipmagDetailViewTablet.audioObserver = observer;
                    flipmagDetailViewTablet.audioManager.addObserver(observer);
                }
                // A null action means play: the whole feed item in its section when it has inline
                // items and a section id, otherwise the single URL with title and artist from the
                // query.
                if (action == null) {
                    if (this.tablet.item != null && this.tablet.item.inlineItems != null && this.tablet.item.inlineItems.size() > 0 && this.tablet.item.sectionID != null) {
                        this.tablet.audioManager.playFeedItem(this.tablet.item, this.tablet.flipboardManager.user.getSectionByRemoteId(this.tablet.item.sectionID), "playFromFlipmag");
                    } else {
                        this.tablet.audioManager.playUrl(audioUrl, uri.getQueryParameter("title"), uri.getQueryParameter("artist"), "playFromFlipmag");
                    }
                } else if (action.equals("pause")) {
                    this.tablet.audioManager.stopSong("pauseFromFlipmag");
                } else if (action.equals("")) {
                    FLAudioManager audioManager = this.tablet.audioManager;
                    if (audioManager.isServiceBound()) {
                        MediaPlayerService service = audioManager.mediaPlayerService;
                        if (audioManager.getCurrentFeedItem() != null && audioManager.getCurrentFeedItem().url.equals(audioUrl)) {
                            service.resumePlayback();
                        } else {
                            service.playSong(audioUrl, null, null);
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public final boolean handleFlipmagUrl(String url, Uri uri, WebView webView) throws UnsupportedEncodingException {
        if (!super.handleFlipmagUrl(url, uri, webView)) {
            Object[] logArgs = new Object[]{url};
            this.tablet.setContentHeight((int) Math.ceil((double) (((float) this.tablet.webView.getContentHeight()) * this.tablet.density)));
            // When pagination finishes, the loading indicator is hidden and the size requested
            // again; with flipmag links enabled, a no-op page-ready callback is installed.
            if (url.equals("pagination-did-finish")) {
                this.tablet.hideLoadingIndicator();
                this.tablet.requestContentSize();
                if (this.tablet.flipmagToFlipmagLinks) {
                    this.tablet.flipmag.setPageReadyCallback(new FlipmagDetailViewTablet$NoOpPageReadyCallback(this.tablet));
                }
            } else if (url.equals("pageready")) {
                boolean isLastTappedArticle;
                System.out.println("Page ready");
                // Load time is reported only for the article last tapped in a flipmag, and only
                // while a tap time is recorded. A tap at 10000 ms and ready at 12500 ms submits
                // 2500 ms, named by whether article markup was present. Resetting the tap time to
                // 0 stops a second report.
                if (UsageTracker.lastFlipmagArticleTapItemId != null && this.tablet.item != null && this.tablet.item.id.equals(UsageTracker.lastFlipmagArticleTapItemId)) {
                    isLastTappedArticle = true;
                } else {
                    isLastTappedArticle = false;
                }
                if (isLastTappedArticle && UsageTracker.lastFlipmagArticleTap > 0) {
                    long loadTimeMillis = System.currentTimeMillis() - UsageTracker.lastFlipmagArticleTap;
                    String metricName = (this.tablet.item.articleMarkupEscaped == null || this.tablet.item.articleMarkupEscaped.length() <= 0) ? "flipmag_load_no_aml" : "flipmag_load_with_aml";
                    FlipboardUsageManager.submitPerformanceMetricDelay(UsageEvent.EventAction.timing, metricName, loadTimeMillis);
                    UsageTracker.lastFlipmagArticleTap = 0;
                }
            } else if (url.startsWith("//log?msg=")) {
                url.substring(10);
            } else if (url.startsWith("//play-video")) {
                String videoPath = url.substring(12);
                String videoType;
                if (videoPath.endsWith(".mp4") || videoPath.contains("html5")) {
                    videoType = "h264";
                } else {
                    videoType = "video";
                }
                Uri videoUri = Uri.parse("flvideo://" + videoType + videoPath);
                Intent intent = new Intent(this.tablet.getContext(), VideoActivity.class);
                intent.putExtra("uri", videoUri);
                this.tablet.getContext().startActivity(intent);
            } else if (url.startsWith("//showHTML")) {
                Object[] showHtmlArgs = new Object[]{url};
                // Everything after //showHTML?url= is passed undecoded as the flipmag_show_html
                // extra.
                this.tablet.getContext().startActivity(new Intent(this.tablet.getContext(), DetailActivityStayOnRotation.class).putExtra("flipmag_show_html", url.replace("//showHTML?url=", "")));
            } else if (url.startsWith("//showImage")) {
                try {
                    // Without clientRect the image opens in the view's own detail display. With
                    // it, the rect JSON is scaled by density into pixel bounds for the popup, so
                    // left 10, top 20, width 100, height 50 at density 2 gives Rect(20, 40, 220,
                    // 140); invalid JSON falls back to the detail display.
                    String imageUrl = uri.getQueryParameter("url");
                    Object[] imageArgs = new Object[]{url, imageUrl};
                    String clientRect = uri.getQueryParameter("clientRect");
                    if (clientRect == null) {
                        this.tablet.showImageDetail(imageUrl);
                    } else {
                        try {
                            JSONObject clientRectJson = new JSONObject(clientRect);
                            float density = this.tablet.getContext().getResources().getDisplayMetrics().density;
                            int left = (int) (((float) clientRectJson.getInt("left")) * density);
                            int top = (int) (((float) clientRectJson.getInt("top")) * density);
                            int width = (int) (((float) clientRectJson.getInt("width")) * density);
                            int height = (int) (density * ((float) clientRectJson.getInt("height")));
                            Rect rect = new Rect(left, top, width + left, height + top);
                            Intent imagePopupIntent = new Intent(this.tablet.getContext(), ImagePopupActivity.class);
                            imagePopupIntent.putExtra("extra_image_url", imageUrl);
                            imagePopupIntent.putExtra("extra_image_rect", rect);
                            imagePopupIntent.putExtra("extra_background_color", this.tablet.getResources().getColor(R.color.app_background));
                            // The following overridePendingTransition(0, 0) turns off the default
                            // activity animation, which requires the client's context to be an
                            // Activity.
                            this.tablet.getContext().startActivity(imagePopupIntent);
                            ((Activity) this.context).overridePendingTransition(0, 0);
                        } catch (JSONException e) {
                            FlipmagDetailViewTablet.log.error(e);
                            this.tablet.showImageDetail(imageUrl);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    Log.mainLog.error(e);
                }
            } else {
                int pageNumber;
                // A page count message triggers another content size request only after its number
                // parses; unparsable numbers here and in the page index and snapshot messages are
                // logged.
                if (url.startsWith("//update-pagecount?pageCount=")) {
                    try {
                        pageNumber = Integer.parseInt(url.substring("//update-pagecount?pageCount=".length()));
                        Object[] pageNumberArgs = new Object[]{Integer.valueOf(pageNumber)};
                        this.tablet.requestContentSize();
                    } catch (NumberFormatException e) {
                        FlipmagDetailViewTablet.log.error(e);
                    }
                } else if (url.startsWith("//update-pageindex?pageIndex=")) {
                    try {
                        pageNumber = Integer.parseInt(url.substring("//update-pageindex?pageIndex=".length()));
                        Object[] pageNumberArgs = new Object[]{Integer.valueOf(pageNumber)};
                    } catch (NumberFormatException e) {
                        FlipmagDetailViewTablet.log.error(e);
                    }
                } else if (url.startsWith("//update-snapshot?pageIndex=")) {
                    try {
                        pageNumber = Integer.parseInt(url.substring("//update-snapshot?pageIndex=".length()));
                        Object[] pageNumberArgs = new Object[]{Integer.valueOf(pageNumber)};
                    } catch (NumberFormatException e) {
                        FlipmagDetailViewTablet.log.error(e);
                    }
                } else if (!url.startsWith("//update-stats?stats=")) {
                    // Social bar styles arrive as URL-encoded JSON keyed by page index, so
                    // {"0":"dark"} stores dark under 0 in pageVisibility. Stats messages skip this
                    // branch. Any failure, such as a non-numeric key, is logged and ends the loop,
                    // keeping the entries already stored.
                    if (url.startsWith("//set-socialbar-styles?barstyles=")) {
                        try {
                            JSONObject barStyles = new JSONObject(URLDecoder.decode(url.substring("//set-socialbar-styles?barstyles=".length()), "UTF-8"));
                            Iterator keys = barStyles.keys();
                            while (keys.hasNext()) {
                                String pageIndex = (String) keys.next();
                                this.tablet.pageVisibility.put(Integer.parseInt(pageIndex), barStyles.get(pageIndex).toString());
                            }
                        } catch (Exception e) {
                            Log.mainLog.error(e);
                        }
                    } else if (url.startsWith("//request-jsonp?url=")) {
                        try {
                            String decodedUrl = URLDecoder.decode(url.substring("//request-jsonp?url=".length()), "UTF-8");
                            Object[] decodedUrlArgs = new Object[]{decodedUrl};
                        } catch (IllegalArgumentException e) {
                            Log.mainLog.error(e);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Requests whose URL contains /assets/fonts/ are served from the fonts asset folder by file
     * name, trying the other of .otf and .ttf if the exact name is missing, so Foo.otf absent with
     * Foo.ttf present serves fonts/Foo.ttf. A miss on both names, or an IOException, leaves the
     * request to the base class.
     */
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        if (url.contains("/assets/fonts/")) {
            try {
                String fontFileName = url.substring(url.lastIndexOf("/") + 1);
                if (hasFontAsset(fontFileName)) {
                    return new WebResourceResponse("text/css", "UTF-8", this.tablet.getContext().getAssets().open("fonts/" + fontFileName));
                }
                // fall back to the same font with the other extension
                if (fontFileName.endsWith(".otf")) {
                    fontFileName = fontFileName.replace(".otf", ".ttf");
                } else {
                    fontFileName = fontFileName.replace(".ttf", ".otf");
                }
                if (hasFontAsset(fontFileName)) {
                    return new WebResourceResponse("text/css", "UTF-8", this.tablet.getContext().getAssets().open("fonts/" + fontFileName));
                }
            } catch (IOException e) {
                Log.mainLog.error(e);
            }
        }
        return super.shouldInterceptRequest(webView, url);
    }

    /**
     * Lists the fonts asset folder on every call and checks for an exact name match.
     */
    private boolean hasFontAsset(String fontFileName) throws IOException {
        return Arrays.asList(this.tablet.getResources().getAssets().list("fonts")).contains(fontFileName);
    }
}
