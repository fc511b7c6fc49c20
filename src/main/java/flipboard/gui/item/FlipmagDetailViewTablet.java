/*
 * Shows one feed item's flipmag, a paginated web article, inside a view flipper whose child 0
 * holds the web content. The constructor lays out the views, shows the loading indicator and
 * configures the WebView and the JavaScript bridge. It also rewrites the item URL for form factor,
 * debug proxy and partner template. On a layout that changes the frame, onLayout runs loadFlipmag
 * on a background thread, which pushes page sizes and reader settings through the bridge and then
 * posts the URL load to the main thread. Content sizes arrive later through callbacks, and page
 * indexes count cached native page views as well as flipmag pages, so drawing and navigation
 * subtract the cached views before a page to find the web page offset.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.flipboard.goldengate.bridge.FlipmagBridge;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLToast;
import flipboard.gui.FLViewFlipper;
import flipboard.gui.FLWebView;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBar$HomeButtonStyle;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.Flap$SourceMagazineURLRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager.AudioMessage;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.HttpUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;

import flipboard.util.Observer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlipmagDetailViewTablet extends FLViewFlipper implements DetailView {

    public static final Log log = Log.getLogger("flipmag");

    public final FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * Left null when the constructor returns early for status items or items without a URL.
     */
    public FlipmagBridge flipmag;

    protected FeedItem item;
    /**
     * Maps a flipmag page offset, which excludes cached native pages, to a visibility string; only
     * "hidden" is acted on, and it hides the social bar and footer in TV mode.
     */
    protected Map<Integer, String> pageVisibility;

    /**
     * In TV mode this is the layout's social bar, which drawPage and setCurrentViewIndex cast to
     * SocialBarTablet; otherwise it is the action bar, whose height becomes the toolbar height
     * sent to the flipmag.
     */
    private View socialBarView;
    private View footerView;
    private FLBusyView busyView;
    private View loadingView;
    /**
     * Counts both flipmag pages and cached native pages.
     */
    private int currentViewIndex;
    private int nextViewIndex;
    public FLWebView webView;

    /**
     * Set true in the constructor while loading and cleared by hideLoadingIndicator.
     */
    protected boolean touchIntercept;

    /** When false, the phone form factor of the flipmag is requested. */
    protected boolean isTablet = FlipboardApplication.instance.tvMode;

    /**
     * Replaced in the constructor by the display density; device pixels are divided by it to get
     * CSS pts.
     */
    protected float density = 1.0f;

    /** pageHeight and pageWidth are the height and width (in CSS pts) of logical pages ("flippies")
     *  in the flipmag.
     *  Before pages have been calculated they are 0.0f
     */
    float pageWidth;

    /** pageHeight and pageWidth are the height and width (in CSS pts) of logical pages ("flippies")
     *  in the flipmag.
     *  Before pages have been calculated they are 0.0f
     */
    float pageHeight;

    /** webViewHeight and webViewWidth are the height and width (in device pixels) of web content in
     *  the flipmag
     *  They are 0 until the flipmag has been loaded
     **/
    protected float webViewHeight = 0f;

    /** webViewHeight and webViewWidth are the height and width (in device pixels) of web content in
     *  the flipmag
     *  They are 0 until the flipmag has been loaded
     **/
    protected float webViewWidth = 0f;

    /**
     * In device pixels, set through ContentHeightCallback; divided by webViewHeight to count pages
     * outside TV mode.
     */
    protected float contentHeight = 0f;

    /**
     * In device pixels, set through setContentWidth; divided by webViewWidth to count pages in TV
     * mode.
     */
    protected float contentWidth = 0f;

    final FLAudioManager audioManager = flipboardManager.getAudioManager();
    /**
     * Removed from the audio manager on detach when non-null.
     */
    Observer<FLAudioManager, FLAudioManager.AudioMessage, Object> audioObserver;

    /**
     * Makes loadFlipmag ask the flipmag for a loading animation at most once per view, even if
     * layout reloads it.
     */
    private boolean indicatorShown = false;

    // native views shown in place of flipmag pages, keyed by page index
    public SparseArray<View> cachedPageViews = new SparseArray<View>();

    /**
     * Read for debug toggles: the flipmag proxy, flipmag-to-flipmag links and ad hit rectangles.
     */
    private SharedPreferences preferences;
    boolean flipmagToFlipmagLinks = false;

    /** The url of the flipmag to load. */
    String resolvedUrl;
    /**
     * Maps each looked-up URL to the sourceMagazineURL returned for it; created in
     * resolveSourceMagazineURLs and filled by SourceMagazineURLObserver under a lock on the map
     * itself.
     */
    Map<String, String> sourceMagazineURLs;
    /**
     * URLs that resolveSourceMagazineURLs sends for lookup; null or empty means no requests.
     */
    List<String> pendingURLs;

    /**
     * Builds the view for one item; the URL it settles on is kept in resolvedUrl for onLayout to
     * load once the web view has a size.
     */
    public FlipmagDetailViewTablet(final FlipboardActivity activity, FeedItem item) {
        super(activity);

        this.item = item;
        pageVisibility = new HashMap<Integer, String>();

        // The TV layout has its own social bar and footer; elsewhere the action bar stands in for
        // the social bar.
        if (FlipboardApplication.instance.tvMode) {
            inflate(activity, R.layout.flipmag_view_tablet_for_tv, this);
            socialBarView = findViewById(R.id.view_tablet_social_bar);
            footerView = findViewById(R.id.flipmag_footer);

        } else {
            inflate(activity, R.layout.flipmag_view_tablet, this);
            final FLActionBar actionBar = (FLActionBar)findViewById(R.id.flipmag_view_actionbar);
            actionBar.addHomeButtonStyled(FLActionBar$HomeButtonStyle.REGULAR);
            socialBarView = actionBar;
        }
        busyView = (FLBusyView) findViewById(R.id.flipmag_view_loading);
        loadingView = findViewById(R.id.flipmag_view_loading2);

        // The fade-in is shown only when the view is not inside a FlippingContainer or that
        // container is visible, and it is skipped when the indicator is already visible.
        if (shouldAnimate()) {
            FlipboardManager.checkUIThread("FlipmagDetailViewTablet:showLoadingIndicator");
            final View indicatorView = FlipboardApplication.instance.tvMode ? loadingView : busyView;
            if (indicatorView != null && (indicatorView.getVisibility() != View.VISIBLE)) {
                if (shouldAnimate()) {
                    Animation fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                    indicatorView.startAnimation(fadeIn);
                }
                indicatorView.setVisibility(View.VISIBLE);
            }
        }

        touchIntercept = true;

        String type = item.type;
        String flipmagURL = item.sourceMagazineURL;

        // if we're on the phone (not tablet), ask for a phone flipmag instead.
        if (!isTablet && flipmagURL != null && !flipmagURL.contains("&formFactor=phone")) {
            flipmagURL = flipmagURL + "&formFactor=phone";
        }

        final Resources resources = getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        density = metrics.density;

        preferences = FlipboardManager.instance.preferences;

        // Two proxy modes: a server on the cdn host just swaps the path to the beta flipmag; any
        // other server gets only the part after "/flipmag?url=" (13 characters) wrapped into its
        // article proxy query.
        if (preferences.getBoolean("use_flipmag_proxy", false)) {
            final String flipmagProxyServer = preferences.getString("flipmag_proxy_server", "http://cdn.magazine.example/flipmag-beta/flipmag");
            if (flipmagProxyServer.contains("cdn.magazine.example")) {
                flipmagURL = flipmagURL.replace("http://cdn.magazine.example/flipmag", "http://cdn.magazine.example/flipmag-beta/flipmag");
            } else {
                final int pos = flipmagURL.indexOf("/flipmag?url=");
                if (pos >= 0) {
                    flipmagURL = flipmagURL.substring(pos + 13);
                }
                flipmagURL = flipmagProxyServer + "/?url=tools/articleproxy/proxy.php%3Furl%3D" + flipmagURL;
            }
        }

        if (preferences.getBoolean("flipmag_to_flipmag_links", false)) {
            flipmagToFlipmagLinks = true;
        }

        // Returning here leaves webView, flipmag and resolvedUrl null, so onLayout never loads
        // anything for status items or items without a URL.
        if ("status".equals(type) || flipmagURL == null) {
            return;
        }

        webView = (FLWebView) findViewById(R.id.flipmag_view_webview);
        // A true return consumes the touch, so while loading the web page gets no input.
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return touchIntercept;
            }
        });

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setPadding(0, 0, 0, 0);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHapticFeedbackEnabled(false);
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Zoom and wide viewport are off, so the page lays out at exactly the view's size, which
        // the page size math in loadFlipmag relies on.
        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);

        // With a usable network the cache is bypassed; offline the default mode lets cached
        // content load.
        if (NetworkManager.sharedInstance.isUsable()) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        // Appends "/RELEASE(SDK_INT)/MANUFACTURER/MODEL" to the default user agent string.
        String userAgent = webSettings.getUserAgentString();
        userAgent += "/" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")/" +
                Build.MANUFACTURER + "/" + Build.MODEL;
        webSettings.setUserAgentString(userAgent);

        // Page scripts reach this bridge as the global FLBridgeAndroid.
        FlipmagDetailViewTablet$FLBridge bridge = new FlipmagDetailViewTablet$FLBridge(this);
        webView.addJavascriptInterface(bridge, "FLBridgeAndroid");

        webView.setWebViewClient(new FlipmagDetailViewTablet$FlipmagWebViewClient(this, getContext()));

        // Consumes only ACTION_MOVE events, so drags never reach the WebView while taps and other
        // actions still do.
        webView.setOnTouchListener( new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return (motionEvent.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        // Instantiate the bridge between Java and the JavaScript flipmag
        flipmag = new FlipmagBridge(webView);
        // Page count results come back through this requester.
        flipmag.setPageCountCallback(new FlipmagDetailViewTablet$PageCountSizeRequester(this));

        // Some partners have their own flipmag templates.
        String partnerID = item.getPartnerID();
        // For nytimes and ft items a generic.html template becomes nyt.html or
        // financialtimes.html; other partners keep the generic template.
        if (partnerID != null && (partnerID.equals("nytimes") || partnerID.equals("ft")) &&
                flipmagURL.indexOf("generic.html") >= 0) {
            flipmagURL = flipmagURL.replace("generic.html", partnerID.equals("nytimes") ? "nyt.html" :
                    "financialtimes.html");
        }
        // Set only after all rewrites, so onLayout loads the final URL.
        resolvedUrl = flipmagURL;
    }

    /**
     * Opens DetailActivity for the image with the item's section ID; the context must be a
     * FlipboardActivity because of the cast and the transition call.
     */
    void showImageDetail(String imageUrl) {
        FlipboardActivity activity = (FlipboardActivity) getContext();
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("detail_image_url", imageUrl);
        intent.putExtra("sid", item.sectionID);
        getContext().startActivity(intent);
        activity.overridePendingTransition(R.anim.detail_open_enter, R.anim.detail_open_exit);
    }

    /**
     * Sends one lookup per pending URL; responses are stored by SourceMagazineURLObserver, and
     * failures add nothing. The map is created before the first lookup so the observer can lock on
     * it. A duplicate URL sends a second lookup, and the later response overwrites the entry.
     */
    void resolveSourceMagazineURLs() {
        if (pendingURLs != null && !pendingURLs.isEmpty()) {
            for (String url : pendingURLs) {
                if (sourceMagazineURLs == null) {
                    sourceMagazineURLs = new HashMap<String, String>();
                }
                SourceMagazineURLObserver observer = new SourceMagazineURLObserver(this, url);
                FlipboardManager manager = FlipboardManager.instance;
                User user = FlipboardManager.instance.user;
                String encodedUrl = HttpUtil.urlEncode(url);
                new Flap$SourceMagazineURLRequest(manager, user).lookup(encodedUrl, observer);
            }
        }
    }

    /**
     * Both requests are asynchronous; contentWidth and contentHeight stay at their old values
     * until the callbacks run, and getNumberOfPages reads them.
     */
    void requestContentSize() {
        flipmag.requestContentWidth(new ContentWidthCallback(this));
        flipmag.requestContentHeight(new ContentHeightCallback(this));
    }

    public void setContentHeight(int height) {
        contentHeight = height;
    }

    /**
     * Runs on a background thread from onLayout and needs the web view already measured. Offline,
     * it hides the indicator, shows an error toast and loads nothing.
     */
    public final void loadFlipmag(final String flipmagURL) {
        if (!NetworkManager.sharedInstance.isUsable()) {
            hideLoadingIndicator();
            FLToast.showError((FlipboardActivity)getContext(),
                getContext().getResources().getString( R.string.network_not_reachable));
            return;
        }

        // Page size in CSS pts, rounded up; a 1200 px wide view at density 2 gives 600.
        pageWidth = FloatMath.ceil(webView.getWidth() / density);
        pageHeight = FloatMath.ceil(webView.getHeight() / density);
        webViewHeight = webView.getHeight();
        webViewWidth = webView.getWidth();

        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Point realDisplaySize = AndroidUtil.getRealDisplaySize((Activity) getContext());

        int fullScreenHeight = realDisplaySize.y;

        // Height of the OS status bar:
        int fullScreenStatusBarHeight = AndroidUtil.getStatusBarHeight((Activity) getContext());

        // Height of the social bar or action bar:
        int fullScreenCardToolbarHeight = socialBarView.getHeight();

        // Screen height covered neither by this view nor by the status bar
        int navigationBarHeight = fullScreenHeight - getHeight() - fullScreenStatusBarHeight;

        // On large screens (Jelly Bean and up) the toolbar only counts in landscape
        int toolbarFactor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            toolbarFactor = portrait ? 0 : 1;
        } else {
            toolbarFactor = 1;
        }

        float currentWidth = webView.getWidth();
        float currentHeight = webView.getHeight();
        // Page size in the other orientation, estimated from the current one
        float rotatedWidth = webView.getHeight() + navigationBarHeight + fullScreenStatusBarHeight
                + fullScreenCardToolbarHeight * toolbarFactor;
        float rotatedHeight = webView.getWidth() - navigationBarHeight - fullScreenStatusBarHeight
                - toolbarFactor * fullScreenCardToolbarHeight;

        FlipmagDetailViewTablet$Size portraitSize = new FlipmagDetailViewTablet$Size(this, currentWidth / density, currentHeight / density);
        FlipmagDetailViewTablet$Size landscapeSize = new FlipmagDetailViewTablet$Size(this, rotatedWidth / density, rotatedHeight / density);
        FlipmagDetailViewTablet$PageSizes pageSizes = new FlipmagDetailViewTablet$PageSizes(this, portraitSize, landscapeSize);

        FlipmagDetailViewTablet$PageSizes ps;
        // The current size goes into the first slot only in portrait; in landscape the rotated
        // estimate goes first, so the first entry is always the taller shape.
        if (pageWidth > pageHeight) {
            // Swap sizes if we're wider than we are tall
            ps = new FlipmagDetailViewTablet$PageSizes(this, landscapeSize, portraitSize);
        } else {
            ps = pageSizes;
        }

        flipmag.setPageSizes(ps);
        // Orientation is sent in degrees.
        flipmag.setOrientation(portrait ? 0 /* Portrait */ : 90 /* Landscape */);
        flipmag.sendDeviceInfo();
        flipmag.sendScreenInfo();
        flipmag.sendLocale();
        flipmag.sendAppVersion();
        flipmag.sendUserInfo();
        flipmag.sendNetworkState();
        flipmag.sendFontSettings();
        flipmag.sendFeatureFlags();
        flipmag.sendTheme();
        flipmag.sendAdSettings();
        flipmag.sendSharingSettings();

        // Toolbar height is sent in CSS pts.
        flipmag.setToolbarHeight(fullScreenCardToolbarHeight / density);

        MeteringHelper.MeteringFooter footer = MeteringHelper.getMeteringFooter(getContext(), this.item);
        if (footer != null)
            flipmag.setMeteringFooter(footer);

        // This is for debugging and making sure hit rectangles are working correctly.
        if(preferences.getBoolean("show_hitrects_for_ads", false))
            flipmag.showAdHitRects();

        // For ft articles with an ft account, the account's user ID is sent, and an empty ID is
        // sent as null.
        if (this.item.article != null && this.item.article.partnerID != null && this.item.article.partnerID.equals("ft")) {
            Account account = FlipboardManager.instance.user.getAccount("ft");
            if (account != null) {
                String userId = account.userService.userid;
                flipmag.setPartnerUserId(userId != null && userId.length() > 0 ? userId : null);
            }
        }

        // Only the first load of a visible view asks for the loading animation.
        boolean useConnectionAnimation = shouldAnimate() && !indicatorShown;
        if (useConnectionAnimation) {
            flipmag.setAnimateLoading(true);
            indicatorShown = true;
        } else {
            flipmag.setAnimateLoading(false);
        }

        String status = null;
        if (this.item != null && this.item.contentService != null) {
            status = flipboardManager.user.getSubscriptionStatus(this.item.contentService);
        }
        // An empty subscription status is sent as null.
        flipmag.setSubscriptionStatus(status != null && status.length() > 0 ? status : null);

        // End-of-article HTML is picked only for server-provided subscription services, by account
        // state: full access gets none; subscribed but not entitled and signed in without a
        // subscription each get their own callout; no account on an Amazon device gets the Kindle
        // callout; otherwise the unauthenticated callout. Phone or tablet variants are chosen by
        // isPhone.
        String endHTML = null;
        if (this.item != null) {
            if (!JavaUtil.isBlank(this.item.contentService)) {
                User user = flipboardManager.user;
                ConfigService service = flipboardManager.getConfigService(this.item.contentService);
                if (service.fromServer && service.isSubscriptionService) {
                    boolean smartphone = FlipboardApplication.instance.isPhone();
                    Account account = user.getAccount(service.id);
                    // Subscribing is offered only on standard devices, and only when there is no
                    // account or the account allows it.
                    boolean allowedToSubscribe = FlipboardManager.isStandardDevice && (account == null || account.userService.allowedToSubscribe);
                    if (account != null) {
                        if (account.hasSubscription()) {
                            if (account.hasFullAccess()) {
                                // full access, leave endHTML blank
                            } else {
                                // signed in but not entitled, show "not entitled" callout
                                endHTML = smartphone ? service.stateAuthenticatedNonEntitledSmartphoneHTML(allowedToSubscribe) : service.stateAuthenticatedNonEntitledTabletHTML(allowedToSubscribe);
                            }
                        } else {
                            // signed in but no subscription, show "sign in/subscribe" callout
                            endHTML = smartphone ? service.stateAuthenticatedNonSubscriberSmartphoneHTML(allowedToSubscribe) : service.stateAuthenticatedNonSubscriberTabletHTML(allowedToSubscribe);
                        }
                    } else if (FlipboardManager.isAmazonDevice) {
                        // "Kindle" callout
                        endHTML = Format.format("<div class='fl-signin-callout ipad case1'>" +
                                "<div class='message1'>" +
                                "<strong>Sign in with your NYTimes.com subscription account</strong> for full access to " +
                                "<span class='no-break'>The New York Times</span>." +
                                "</div>" +
                                "<a class='fl-signin-button fl-button' href='flipboard://showSignIn?service=nytimes&from=flipmagEndOfArticleHTML'>Sign In to The New York Times</a>" +
                                "<div class='message2'>Not a subscriber? " +
                                "<a href='flipboard://openUrl?url=%s'>Download the NYTimes for Kindle Fire</a> to subscribe via Amazon Appstore." +
                                "</div>" +
                                "</div>", FlipboardManager.instance.getSettings().NYTSubscribeLinkKindle);
                    } else {
                        // unauthenticated user, show "sign in/subscribe" callout
                        endHTML = smartphone ? service.stateNonAuthenticatedSmartphoneHTML(allowedToSubscribe) : service.stateNonAuthenticatedTabletHTML(allowedToSubscribe);

                        // Falls back to the service's dynamic string when no form-factor-specific
                        // HTML exists.
                        if (endHTML == null) {
                            endHTML = FlipboardManager.instance.getDynamicString(service.stateNonAuthenticatedHTML);
                        }
                    }
                }
            } else if (!JavaUtil.isBlank(this.item.endOfArticleHTML)) {
                // per-item override
                endHTML = this.item.endOfArticleHTML;
            }
        }
        // Nothing is sent for null or empty HTML.
        if (endHTML != null && endHTML.length() > 0) {
            flipmag.setEndOfArticleHTML(endHTML);
        }

        // Closes the settings sequence; article markup, audio state and the page load follow it.
        flipmag.sendSettingsComplete();

        // Pass the escaped article markup to the flipmag
        if (item.articleMarkupEscaped != null && item.articleMarkupEscaped.length() > 0) {
            flipmag.setArticleMarkup(item.articleMarkupEscaped);
        }

        // Send song data to the flipmag
        if (audioManager != null && audioManager.hasSong() && audioManager.getCurrentSong() != null) {
            flipmag.setCurrentSong(audioManager.getCurrentSong().title);
            int playerState = 1;
            if (audioManager.isPlaying()) {
                playerState = 3;
            } else if (audioManager.isAudioPlaying()) {
                playerState = 2;
            }
            flipmag.setAudioState(playerState);
            int pageSeconds = 0;
            if (audioManager.isPlaying()) {
                final int millis = audioManager.getPlaybackPosition();
                pageSeconds = millis / 1000;
            }
            flipmag.setAudioPosition(pageSeconds);
        }

        // WebView calls must run on the UI thread, but this method runs in the background.
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(flipmagURL);
            }
        });
    }

    /**
     * Every layout that changes the frame, such as a rotation, reloads the flipmag with freshly
     * measured sizes.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int childCount = getChildCount();
        while (--childCount >= 0) getChildAt(childCount).layout(0, 0, r - l, b - t);

        // load once per new frame; a status item or one without a url has no web view to load into
        if (!changed || resolvedUrl == null) {
            return;
        }
        // Loading runs off the UI thread; loadFlipmag posts the actual URL load back to it.
        flipboardManager.runInBackground("loadUrl", new Runnable() {
            @Override
            public void run() {
                loadFlipmag(resolvedUrl);
            }
        });
    }

    /**
     * Safe to call from a background thread: only the visibility change is posted to the main
     * thread, while touchIntercept is cleared at once.
     */
    final void hideLoadingIndicator() {
        final View indicatorView = FlipboardApplication.instance.tvMode ? loadingView : busyView;
        if (indicatorView != null && (indicatorView.getVisibility() == View.VISIBLE)) {
            flipboardManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    indicatorView.setAnimation(null);
                    indicatorView.clearAnimation();
                    indicatorView.setVisibility(View.GONE);
                }
            });
        }

        touchIntercept = false;
    }

    /**
     * Stops audio updates and pauses the WebView once the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (audioManager != null && audioObserver != null) {
            audioManager.removeObserver(audioObserver);
        }

        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Counts cached native pages with a smaller index; with cached pages at 2 and 5, pageIndex 6
     * gives 2.
     */
    private int countPagesBefore(int pageIndex) {
        int offset = 0;
        for (int i = 0; i < cachedPageViews.size(); i++) {
            if (cachedPageViews.keyAt(i) < pageIndex) {
                offset += 1;
            }
        }
        return offset;
    }

    /**
     * Renders one page onto a canvas: a cached native view is drawn as it is, otherwise the web
     * view is shifted so only the wanted flipmag page shows. Pages stack vertically outside TV
     * mode and horizontally in TV mode.
     */
    public final void drawPage(Canvas canvas, int pageIndex) {
        View cachedPage = cachedPageViews.get(pageIndex);
        if (cachedPage != null) {
            cachedPage.draw(canvas);
        } else {
            canvas.save();
            int offset = countPagesBefore(pageIndex);

            // Flipmag page offset: pageIndex 3 with a cached page at 1 gives 2, so outside TV mode
            // the web view shifts up by 2 * webViewHeight.
            int translateX = pageIndex - offset;
            if (FlipboardApplication.instance.tvMode) {
                canvas.translate(-webViewWidth * translateX, 0);
            } else {
                socialBarView.draw(canvas);
                // Draws the social bar at the top, then clips to the strip below it one web page
                // tall, so the shifted web content cannot draw over the bar.
                canvas.clipRect(0, socialBarView.getHeight(), canvas.getWidth(), socialBarView.getHeight() + webViewHeight);
                canvas.translate(0, -webViewHeight * translateX);
            }
            webView.draw(canvas);
            canvas.restore();

            // Don't render the social bar when the flipmag page is hidden in TV mode
            if (FlipboardApplication.instance.tvMode
                    && (!pageVisibility.containsKey(translateX) || !pageVisibility.get(translateX).equals("hidden"))) {
                if (socialBarView != null) {
                    // The action bar is drawn on every page after the first.
                    boolean darkSharingBar = (translateX > 0) ? true : false;
                    canvas.save();
                    canvas.translate(0, canvas.getHeight() - socialBarView.getHeight());
                    SocialBarTablet sisBar = (SocialBarTablet) socialBarView;
                    // The flag is set only for this draw and then restored, so the live bar keeps
                    // its own state.
                    boolean showActionBar = sisBar.showActionBar;
                    sisBar.showActionBar = darkSharingBar;
                    sisBar.draw(canvas);
                    sisBar.showActionBar = showActionBar;
                    canvas.restore();
                }

                if (footerView != null) {
                    footerView.draw(canvas);
                }
            }
        }
    }

    /**
     * Pages are content size divided by the web view size, rounded, plus cached native pages:
     * 2400/1000 rounds to 2, and one cached view makes 3. Before any sizes are set, 0/0 is NaN,
     * which rounds to 0.
     */
    public int getNumberOfPages() {
        int numberOfPages;

        if (FlipboardApplication.instance.tvMode) {
            numberOfPages = Math.round((float) contentWidth / webViewWidth) + cachedPageViews.size();
        } else {
            numberOfPages = Math.round((float) contentHeight / webViewHeight) + cachedPageViews.size();
        }

        return numberOfPages;
    }

    public void setNextViewIndex(int index) {
        nextViewIndex = index;
    }

    public int getNextViewIndex() {
        return nextViewIndex;
    }

    public void setContentWidth(int width) {
        contentWidth = width;
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    public int getCurrentViewIndex() {
        return currentViewIndex;
    }

    /**
     * Shows the page at index, which counts both flipmag pages and cached native pages. A cached
     * view whose offset is k is expected at child k+1, after the web content at child 0. For a
     * flipmag page, the bridge and, in TV mode, the horizontal scroll are moved to it.
     */
    public void setCurrentViewIndex(int index) {
        currentViewIndex = index;

        View cachedView = cachedPageViews.get(index);
        int offset = countPagesBefore(index);
        int translateX = index - offset;

        if (cachedView != null) {
            setDisplayedChild(offset + 1);
        } else {
            setDisplayedChild(0);
            flipmag.setCurrentPage(translateX);
            if (FlipboardApplication.instance.tvMode) {
                webView.scrollTo((int) (webViewWidth * translateX), 0);
            }

            if (FlipboardApplication.instance.tvMode) {
                SocialBarTablet sisBar = (SocialBarTablet) socialBarView;
                // A missing entry is treated as visible.
                String hiddenMessage = (pageVisibility.containsKey(translateX)) ? pageVisibility.get(translateX) : "";
                if (hiddenMessage.equals("hidden")) {
                    AndroidUtil.setVisibilityIfChanged(sisBar, View.GONE);
                    AndroidUtil.setVisibilityIfChanged(footerView, View.GONE);
                } else {
                    AndroidUtil.setVisibilityIfChanged(sisBar, View.VISIBLE);
                    AndroidUtil.setVisibilityIfChanged(footerView, View.VISIBLE);
                    // The first page shows no action bar; every later page does.
                    if (translateX == 0) {
                        sisBar.setShowActionBar(false);
                    } else {
                        sisBar.setShowActionBar(true);
                    }
                }
            }
        }
    }

    /**
     * True unless the parent is a FlippingContainer that is not visible; used to skip the loading
     * animations.
     */
    public final boolean shouldAnimate() {
        return (getParent() instanceof FlippingContainer) ? ((FlippingContainer) getParent()).visible : true;
    }
}
