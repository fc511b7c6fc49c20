// Stand-in for the maker's GoldenGate WebView bridge library (written from its callers): the bridge to the
// flipmag page's JavaScript. Each call runs the page function of the same name with the arguments as JSON;
// results come back through evaluateJavascript, events through the "FlipmagBridge" JavaScript interface.
package com.flipboard.goldengate.bridge;

import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.flipboard.goldengate.Callback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import flipboard.gui.item.FlipmagDetailViewTablet$Flipmag;
import flipboard.gui.item.FlipmagDetailViewTablet$PageSizes;
import flipboard.util.MeteringHelper;

public class FlipmagBridge implements FlipmagDetailViewTablet$Flipmag {
    private final WebView webView;
    private final Map<String, Callback<String>> stringCallbacks = new HashMap<String, Callback<String>>();
    private final Map<String, Callback<Integer>> intCallbacks = new HashMap<String, Callback<Integer>>();

    public FlipmagBridge(WebView webView) {
        this.webView = webView;
        webView.addJavascriptInterface(new Object() {
            /** The page hands back an event result for the callback registered under this name. */
            @JavascriptInterface
            public void onResult(final String name, final String json) {
                FlipmagBridge.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(name, json);
                    }
                });
            }
        }, "FlipmagBridge");
    }

    private void deliver(String name, String json) {
        if (stringCallbacks.containsKey(name)) {
            stringCallbacks.get(name).onResult(parseString(json));
        } else if (intCallbacks.containsKey(name)) {
            intCallbacks.get(name).onResult(parseInt(json));
        }
    }

    private static String parseString(String json) {
        if (json == null || json.equals("null")) {
            return null;
        }
        if (json.startsWith("\"")) {
            try {
                return new org.json.JSONArray("[" + json + "]").getString(0);
            } catch (org.json.JSONException e) {
                return json;
            }
        }
        return json;
    }

    private static Integer parseInt(String json) {
        try {
            return (int) Double.parseDouble(json);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private static String toJson(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        if (value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        // The app's model objects print as their JSON.
        return value.toString();
    }

    private static String script(String function, Object... args) {
        StringBuilder call = new StringBuilder("(function(){if(typeof ").append(function)
                .append("!=='function')return null;return ").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                call.append(',');
            }
            call.append(toJson(args[i]));
        }
        return call.append(");})()").toString();
    }

    private void call(String function, Object... args) {
        webView.evaluateJavascript(script(function, args), null);
    }

    private void request(String function, final Callback<Integer> callback) {
        webView.evaluateJavascript(script(function), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                callback.onResult(parseInt(value));
            }
        });
    }

    public void requestContentWidth(Callback<Integer> callback) {
        request("requestContentWidth", callback);
    }

    public void requestContentHeight(Callback<Integer> callback) {
        request("requestContentHeight", callback);
    }

    @Override
    public void setPageReadyCallback(Callback<String> callback) {
        stringCallbacks.put("pageReady", callback);
        call("setPageReadyCallback", "pageReady");
    }

    @Override
    public void setPageCountCallback(Callback<Integer> callback) {
        intCallbacks.put("pageCount", callback);
        call("setPageCountCallback", "pageCount");
    }

    @Override
    public void setPageIndexCallback(Callback<Integer> callback) {
        intCallbacks.put("pageIndex", callback);
        call("setPageIndexCallback", "pageIndex");
    }

    @Override public void setTextScale(float scale) { call("setTextScale", scale); }
    @Override public void goToPage(int pageIndex) { call("goToPage", pageIndex); }
    @Override public void setPageSizes(FlipmagDetailViewTablet$PageSizes pageSizes) { call("setPageSizes", pageSizes); }
    @Override public void setMeteringFooter(MeteringHelper.MeteringFooter meteringFooter) { call("setMeteringFooter", meteringFooter); }
    @Override public void setActive(boolean active) { call("setActive", active); }
    @Override public void onAudioOpenedExternally() { call("onAudioOpenedExternally"); }
    @Override public void setOrientation(int orientation) { call("setOrientation", orientation); }
    @Override public void pause() { call("pause"); }
    @Override public void setTopInset(int inset) { call("setTopInset", inset); }
    @Override public void resume() { call("resume"); }
    @Override public void setBottomInset(int inset) { call("setBottomInset", inset); }
    @Override public void nextPage() { call("nextPage"); }
    @Override public void setTheme(String theme) { call("setTheme", theme); }
    @Override public void previousPage() { call("previousPage"); }
    @Override public void setFontFamily(String fontFamily) { call("setFontFamily", fontFamily); }
    @Override public void firstPage() { call("firstPage"); }
    @Override public void setLocale(String locale) { call("setLocale", locale); }
    @Override public void lastPage() { call("lastPage"); }
    @Override public void setUserInfo(String userInfo) { call("setUserInfo", userInfo); }
    @Override public void showSocialBar() { call("showSocialBar"); }
    @Override public void setSectionInfo(String sectionInfo) { call("setSectionInfo", sectionInfo); }
    @Override public void hideSocialBar() { call("hideSocialBar"); }
    @Override public void refreshLayout() { call("refreshLayout"); }
    @Override public void showComments() { call("showComments"); }
    @Override public void hideComments() { call("hideComments"); }
    @Override public void onShown() { call("onShown"); }
    @Override public void onHidden() { call("onHidden"); }
    @Override public void destroy() { call("destroy"); }
    @Override public void onAudioPrepared(String audioUrl) { call("onAudioPrepared", audioUrl); }
    @Override public void onAudioStarted(String audioUrl) { call("onAudioStarted", audioUrl); }
    @Override public void onAudioPaused(String audioUrl) { call("onAudioPaused", audioUrl); }
    @Override public void onAudioStopped(String audioUrl) { call("onAudioStopped", audioUrl); }

    public void sendDeviceInfo() { call("sendDeviceInfo"); }
    public void sendScreenInfo() { call("sendScreenInfo"); }
    public void sendLocale() { call("sendLocale"); }
    public void sendAppVersion() { call("sendAppVersion"); }
    public void sendUserInfo() { call("sendUserInfo"); }
    public void sendNetworkState() { call("sendNetworkState"); }
    public void sendFontSettings() { call("sendFontSettings"); }
    public void sendFeatureFlags() { call("sendFeatureFlags"); }
    public void sendTheme() { call("sendTheme"); }
    public void sendAdSettings() { call("sendAdSettings"); }
    public void sendSharingSettings() { call("sendSharingSettings"); }
    public void sendSettingsComplete() { call("sendSettingsComplete"); }
    public void showAdHitRects() { call("showAdHitRects"); }
    public void setToolbarHeight(float height) { call("setToolbarHeight", height); }
    public void setPartnerUserId(String userId) { call("setPartnerUserId", userId); }
    public void setAnimateLoading(boolean animate) { call("setAnimateLoading", animate); }
    public void setSubscriptionStatus(String status) { call("setSubscriptionStatus", status); }
    public void setEndOfArticleHTML(String html) { call("setEndOfArticleHTML", html); }
    public void setArticleMarkup(String markup) { call("setArticleMarkup", markup); }
    public void setCurrentSong(String title) { call("setCurrentSong", title); }
    public void setAudioState(int state) { call("setAudioState", state); }
    public void setAudioPosition(int seconds) { call("setAudioPosition", seconds); }
    public void setCurrentPage(int page) { call("setCurrentPage", page); }
}
