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
    final /* synthetic */ FlipmagDetailViewTablet tablet;

    public FlipmagDetailViewTablet$FlipmagWebViewClient(FlipmagDetailViewTablet flipmagDetailViewTablet, Context context) {
        super(context);
        this.tablet = flipmagDetailViewTablet;
    }

    public void onPageFinished(WebView webView, String str) {
        Log log = FlipmagDetailViewTablet.log;
        Object[] objArr = new Object[]{str};
        this.tablet.requestContentSize();
        if (this.tablet.flipmagToFlipmagLinks) {
            this.tablet.resolveSourceMagazineURLs();
        }
    }

    public void onReceivedError(WebView webView, int i, String str, String str2) {
        Log log = FlipmagDetailViewTablet.log;
        Object[] objArr = new Object[]{Integer.valueOf(i), str};
        super.onReceivedError(webView, i, str, str2);
        Object[] objArr2 = new Object[]{Integer.valueOf(i), str};
        this.tablet.hideLoadingIndicator();
    }

    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        Object[] objArr = new Object[]{str, Boolean.valueOf(this.tablet.touchIntercept)};
        if (str != null && str.contains("flipCart=1")) {
            FlipboardManager.instance.pendingCount++;
            UsageEvent usageEvent = new UsageEvent(UsageEvent.EventAction.add_to_cart, UsageEvent.EventCategory.general);
            usageEvent.set(UsageEvent.CommonEventData.item_partner_id, this.tablet.item.getPartnerID());
            usageEvent.set(UsageEvent.CommonEventData.url, this.tablet.item.sourceURL);
            usageEvent.set(UsageEvent.CommonEventData.item_id, this.tablet.item.id);
            usageEvent.submit();
        }
        if (!super.shouldOverrideUrlLoading(webView, str) && !this.tablet.touchIntercept) {
            if (FlipboardManager.instance.useTrackedTasks && this.tablet.flipmagToFlipmagLinks && this.tablet.sourceMagazineURLs.containsKey(str)) {
                AndroidUtil.openFlipmagArticle(this.tablet.getContext(), (String) this.tablet.sourceMagazineURLs.get(str));
            } else {
                AndroidUtil.openDetailActivity(this.tablet.getContext(), str, this.tablet.item.sectionID);
            }
        }
        return true;
    }

    @Override
    public final boolean handleFlipboardUrl(String str, WebView webView) throws UnsupportedEncodingException {
        Log log = FlipmagDetailViewTablet.log;
        Object[] objArr = new Object[]{str};
        if (!super.handleFlipboardUrl(str, webView) && str.startsWith("//audio")) {
            String audioUrl;
            String str3;
            Uri parse = Uri.parse("flipboard:" + str);
            Log log2 = FLAudioManager.log;
            Object[] objArr2 = new Object[]{parse};
            String queryParameter = parse.getQueryParameter("audioURL");
            Log log3 = FLAudioManager.log;
            Object[] objArr3 = new Object[]{queryParameter};
            if (queryParameter == null && str.contains("audioURL=")) {
                int indexOf = "audioURL=".length() + str.indexOf("audioURL=");
                if (indexOf >= 0) {
                    int indexOf2 = str.indexOf("&", indexOf);
                    if (indexOf2 >= 0) {
                        audioUrl = str.substring(indexOf, indexOf2);
                    } else {
                        audioUrl = str.substring(indexOf);
                    }
                } else {
                    audioUrl = null;
                }
            } else if (queryParameter != null) {
                try {
                    audioUrl = URLDecoder.decode(queryParameter, "UTF-8");
                } catch (IllegalArgumentException e) {
                    Log.mainLog.error(e);
                    audioUrl = null;
                }
            } else {
                audioUrl = null;
            }
            Log log4 = FLAudioManager.log;
            Object[] objArr4 = new Object[]{queryParameter, audioUrl};
            String queryParameter2 = parse.getQueryParameter("action");
            if (queryParameter2 != null || str.startsWith("//audio?title=")) {
                str3 = queryParameter2;
            } else {
                int indexOf3 = str.indexOf("action=");
                if (indexOf3 >= 0) {
                    indexOf3 += "action=".length();
                    int indexOf4 = str.indexOf("&", indexOf3);
                    if (indexOf4 >= 0) {
                        str3 = str.substring(indexOf3, indexOf4);
                    } else {
                        str3 = str.substring(indexOf3);
                    }
                } else {
                    str3 = queryParameter2;
                }
            }
            Log log5 = FLAudioManager.log;
            Object[] objArr5 = new Object[]{queryParameter, str3};
            if (audioUrl == null && str3 == null) {
                FLToast.showError((FlipboardActivity) this.tablet.getContext(), this.tablet.getResources().getString(2131689551));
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
                if (this.tablet.audioObserver == null) {
                    FlipmagDetailViewTablet flipmagDetailViewTablet = this.tablet;
                    Observer observer = new FlipmagDetailViewTablet$FlipmagWebViewClient$AudioStateObserver(this, audioUrl);
                    flipmagDetailViewTablet.audioObserver = observer;
                    flipmagDetailViewTablet.audioManager.addObserver(observer);
                }
                if (str3 == null) {
                    if (this.tablet.item != null && this.tablet.item.inlineItems != null && this.tablet.item.inlineItems.size() > 0 && this.tablet.item.sectionID != null) {
                        this.tablet.audioManager.playFeedItem(this.tablet.item, this.tablet.flipboardManager.user.getSectionByRemoteId(this.tablet.item.sectionID), "playFromFlipmag");
                    } else {
                        this.tablet.audioManager.playUrl(audioUrl, parse.getQueryParameter("title"), parse.getQueryParameter("artist"), "playFromFlipmag");
                    }
                } else if (str3.equals("pause")) {
                    this.tablet.audioManager.stopSong("pauseFromFlipmag");
                } else if (str3.equals("")) {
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
    public final boolean handleFlipmagUrl(String str, Uri uri, WebView webView) throws UnsupportedEncodingException {
        if (!super.handleFlipmagUrl(str, uri, webView)) {
            Object[] objArr = new Object[]{str};
            this.tablet.setContentHeight((int) Math.ceil((double) (((float) this.tablet.webView.getContentHeight()) * this.tablet.density)));
            if (str.equals("pagination-did-finish")) {
                this.tablet.hideLoadingIndicator();
                this.tablet.requestContentSize();
                if (this.tablet.flipmagToFlipmagLinks) {
                    this.tablet.flipmag.setPageReadyCallback(new FlipmagDetailViewTablet$NoOpPageReadyCallback(this.tablet));
                }
            } else if (str.equals("pageready")) {
                boolean z;
                System.out.println("Page ready");
                if (UsageTracker.lastFlipmagArticleTapItemId != null && this.tablet.item != null && this.tablet.item.id.equals(UsageTracker.lastFlipmagArticleTapItemId)) {
                    z = true;
                } else {
                    z = false;
                }
                if (z && UsageTracker.lastFlipmagArticleTap > 0) {
                    long currentTimeMillis = System.currentTimeMillis() - UsageTracker.lastFlipmagArticleTap;
                    String str2 = (this.tablet.item.articleMarkupEscaped == null || this.tablet.item.articleMarkupEscaped.length() <= 0) ? "flipmag_load_no_aml" : "flipmag_load_with_aml";
                    FlipboardUsageManager.submitPerformanceMetricDelay(UsageEvent.EventAction.timing, str2, currentTimeMillis);
                    UsageTracker.lastFlipmagArticleTap = 0;
                }
            } else if (str.startsWith("//log?msg=")) {
                str.substring(10);
            } else if (str.startsWith("//play-video")) {
                String str2 = str.substring(12);
                String videoType;
                if (str2.endsWith(".mp4") || str2.contains("html5")) {
                    videoType = "h264";
                } else {
                    videoType = "video";
                }
                Uri parse = Uri.parse("flvideo://" + videoType + str2);
                Intent intent = new Intent(this.tablet.getContext(), VideoActivity.class);
                intent.putExtra("uri", parse);
                this.tablet.getContext().startActivity(intent);
            } else if (str.startsWith("//showHTML")) {
                Object[] objArr2 = new Object[]{str};
                this.tablet.getContext().startActivity(new Intent(this.tablet.getContext(), DetailActivityStayOnRotation.class).putExtra("flipmag_show_html", str.replace("//showHTML?url=", "")));
            } else if (str.startsWith("//showImage")) {
                try {
                    String queryParameter = uri.getQueryParameter("url");
                    Object[] objArr2 = new Object[]{str, queryParameter};
                    String clientRect = uri.getQueryParameter("clientRect");
                    if (clientRect == null) {
                        this.tablet.showImageDetail(queryParameter);
                    } else {
                        try {
                            JSONObject jSONObject = new JSONObject(clientRect);
                            float f = this.tablet.getContext().getResources().getDisplayMetrics().density;
                            int i = (int) (((float) jSONObject.getInt("left")) * f);
                            int i2 = (int) (((float) jSONObject.getInt("top")) * f);
                            int i3 = (int) (((float) jSONObject.getInt("width")) * f);
                            int i4 = (int) (f * ((float) jSONObject.getInt("height")));
                            Rect rect = new Rect(i, i2, i3 + i, i4 + i2);
                            Intent intent2 = new Intent(this.tablet.getContext(), ImagePopupActivity.class);
                            intent2.putExtra("extra_image_url", queryParameter);
                            intent2.putExtra("extra_image_rect", rect);
                            intent2.putExtra("extra_background_color", this.tablet.getResources().getColor(2131361804));
                            this.tablet.getContext().startActivity(intent2);
                            ((Activity) this.context).overridePendingTransition(0, 0);
                        } catch (JSONException e) {
                            FlipmagDetailViewTablet.log.error(e);
                            this.tablet.showImageDetail(queryParameter);
                        }
                    }
                } catch (IllegalArgumentException e2) {
                    Log.mainLog.error(e2);
                }
            } else {
                int parseInt;
                if (str.startsWith("//update-pagecount?pageCount=")) {
                    try {
                        parseInt = Integer.parseInt(str.substring("//update-pagecount?pageCount=".length()));
                        Object[] objArr2 = new Object[]{Integer.valueOf(parseInt)};
                        this.tablet.requestContentSize();
                    } catch (NumberFormatException e3) {
                        FlipmagDetailViewTablet.log.error(e3);
                    }
                } else if (str.startsWith("//update-pageindex?pageIndex=")) {
                    try {
                        parseInt = Integer.parseInt(str.substring("//update-pageindex?pageIndex=".length()));
                        Object[] objArr2 = new Object[]{Integer.valueOf(parseInt)};
                    } catch (NumberFormatException e32) {
                        FlipmagDetailViewTablet.log.error(e32);
                    }
                } else if (str.startsWith("//update-snapshot?pageIndex=")) {
                    try {
                        parseInt = Integer.parseInt(str.substring("//update-snapshot?pageIndex=".length()));
                        Object[] objArr2 = new Object[]{Integer.valueOf(parseInt)};
                    } catch (NumberFormatException e322) {
                        FlipmagDetailViewTablet.log.error(e322);
                    }
                } else if (!str.startsWith("//update-stats?stats=")) {
                    if (str.startsWith("//set-socialbar-styles?barstyles=")) {
                        try {
                            JSONObject jSONObject2 = new JSONObject(URLDecoder.decode(str.substring("//set-socialbar-styles?barstyles=".length()), "UTF-8"));
                            Iterator keys = jSONObject2.keys();
                            while (keys.hasNext()) {
                                String str3 = (String) keys.next();
                                this.tablet.pageVisibility.put(Integer.parseInt(str3), jSONObject2.get(str3).toString());
                            }
                        } catch (Exception e4) {
                            Log.mainLog.error(e4);
                        }
                    } else if (str.startsWith("//request-jsonp?url=")) {
                        try {
                            String decodedUrl = URLDecoder.decode(str.substring("//request-jsonp?url=".length()), "UTF-8");
                            Object[] objArr2 = new Object[]{decodedUrl};
                        } catch (IllegalArgumentException e5) {
                            Log.mainLog.error(e5);
                        }
                    }
                }
            }
        }
        return true;
    }

    public WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        if (str.contains("/assets/fonts/")) {
            try {
                String substring = str.substring(str.lastIndexOf("/") + 1);
                if (hasFontAsset(substring)) {
                    return new WebResourceResponse("text/css", "UTF-8", this.tablet.getContext().getAssets().open("fonts/" + substring));
                }
                // fall back to the same font with the other extension
                if (substring.endsWith(".otf")) {
                    substring = substring.replace(".otf", ".ttf");
                } else {
                    substring = substring.replace(".ttf", ".otf");
                }
                if (hasFontAsset(substring)) {
                    return new WebResourceResponse("text/css", "UTF-8", this.tablet.getContext().getAssets().open("fonts/" + substring));
                }
            } catch (IOException e) {
                Log.mainLog.error(e);
            }
        }
        return super.shouldInterceptRequest(webView, str);
    }

    private boolean hasFontAsset(String str) throws IOException {
        return Arrays.asList(this.tablet.getResources().getAssets().list("fonts")).contains(str);
    }
}
