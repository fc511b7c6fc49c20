/*
 * Shows a single RSS feed item in a web view by filling an HTML template with the item's fields. A
 * static initializer builds the placeholder matcher once: it registers the placeholder patterns
 * and turns their states into a deterministic automaton, which a Tokenizer then runs over the
 * template text. The constructor picks the template URL, wires link, bridge and full-screen video
 * handling into the web view, and then either downloads an overriding template or watches the
 * shared one. The download calls onContent directly, and the watched file reports through this
 * class's RemoteWatchedFile.Observer methods. onContent expands the template off the main thread
 * and loads the page, while onError and onFailure hand the item's source URL to an external viewer
 * instead.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLToast;
import flipboard.gui.FLWebChromeClient;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.FLVideoDialogFragment;
import flipboard.io.Download;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Data;
import flipboard.io.Download$Status;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.regex.Regex;
import flipboard.regex.Regex$State;
import flipboard.regex.Tokenizer;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.util.AndroidUtil;
import flipboard.util.FLWebViewClient;
import flipboard.util.Format;
import flipboard.util.HttpUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Locale;

public class RssDetailView extends InflateableDetailView implements RemoteWatchedFile.Observer {
    /**
     * Shared by every instance and built once in the static block below; buildPageHtml refuses to
     * run unless its compiled flag is set.
     */
    final static Regex templateRegex;

    static {
        // Template placeholders and the token type each one produces.
        templateRegex = new Regex();
        // Each number is the token type the Tokenizer reports, and the switch in buildPageHtml
        // dispatches on it, so the two must change together.
        templateRegex.addPattern("{language}", 1);
        templateRegex.addPattern("{custom}", 2);
        templateRegex.addPattern("{title}", 3);
        templateRegex.addPattern("{feedTitle}", 4);
        templateRegex.addPattern("{date}", 5);
        templateRegex.addPattern("{sourceURL}", 6);
        templateRegex.addPattern("{author}", 7);
        templateRegex.addPattern("{text}", 8); // body of RSS item
        templateRegex.addPattern("<head>", 9);
        // Fallback that matches a lone '{' or '<', or a run of other characters, so any text that
        // is not a placeholder comes out as type 0 and is copied as is.
        templateRegex.addPattern("({|<)|[^{<]+", 0);

        // Turn the pattern states into a deterministic automaton, one state per set of pattern states.
        if (!templateRegex.compiled) {
            System.currentTimeMillis();
            // Keeps the pattern states, because the loop below refers to them by index while
            // templateRegex.states is replaced by the new automaton states.
            ArrayList<Regex$State> patternStates = templateRegex.states;
            BitSet significant = new BitSet();
            // Each pattern state stores its epsilon closure as a bit set of pattern-state indexes,
            // and states whose isAccepting() is true are gathered in significant.
            for (int i = patternStates.size() - 1; i >= 0; i--) {
                Regex$State state = patternStates.get(i);
                BitSet closure = new BitSet();
                state.epsilonClosure(closure);
                state.members = closure;
                if (state.isAccepting()) {
                    significant.set(i);
                }
            }
            for (int i = patternStates.size() - 1; i >= 0; i--) {
                // Masking with significant keeps only those states in each closure, so closures
                // that differ only in other states map to the same automaton state.
                patternStates.get(i).members.and(significant);
            }
            templateRegex.states = new ArrayList<>();
            // The start state stands for the closure of pattern state 0.
            Regex$State start = templateRegex.newState();
            start.members = patternStates.get(0).members;
            // BitSet compares by content, so this map finds an existing automaton state for any
            // member set that has been seen before.
            HashMap<BitSet, Regex$State> statesByMembers = new HashMap<>();
            statesByMembers.put(start.members, start);
            // The list grows while it is walked: each new member set adds a state that is
            // processed later, and the loop ends once no unseen set appears.
            for (int i = 0; i < templateRegex.states.size(); i++) {
                Regex$State state = templateRegex.states.get(i);
                BitSet members = state.members;
                BitSet symbols = new BitSet();
                BitSet otherSymbols = new BitSet();
                int action = 0;
                for (int j = members.length() - 1; j >= 0; j--) {
                    if (members.get(j)) {
                        Regex$State member = patternStates.get(j);
                        // When several members carry a nonzero action, the smallest one wins; for
                        // example, members with actions 3 and 7 give the state action 3.
                        if (member.action != 0 && (action == 0 || member.action < action)) {
                            action = member.action;
                        }
                        member.collectCharSets(symbols, otherSymbols);
                    }
                }
                // Explicit edges are built for every symbol named by any member, both the plain
                // and the other char sets.
                symbols.or(otherSymbols);
                state.action = action;
                for (int symbol = symbols.length() - 1; symbol >= 0; symbol--) {
                    if (symbols.get(symbol)) {
                        BitSet targets = new BitSet();
                        for (int j = members.length() - 1; j >= 0; j--) {
                            if (members.get(j)) {
                                // Targets is the union of every member's moves on this symbol,
                                // which becomes the member set of the next automaton state.
                                patternStates.get(j).collectReachable(symbol, targets);
                            }
                        }
                        if (!targets.isEmpty()) {
                            Regex$State target = statesByMembers.get(targets);
                            if (target == null) {
                                target = templateRegex.newState();
                                statesByMembers.put(targets, target);
                                target.members = targets;
                            }
                            state.addCharEdge(target, symbol);
                        }
                    }
                }
                // After this, otherSymbols holds every symbol that now has an explicit edge, and
                // it is passed with the default edge built below.
                otherSymbols.or(symbols);
                BitSet defaultTargets = new BitSet();
                for (int j = members.length() - 1; j >= 0; j--) {
                    if (members.get(j)) {
                        // Default targets come from each member's collectNegatedTargets, and they
                        // get their own automaton state like any other member set.
                        patternStates.get(j).collectNegatedTargets(defaultTargets);
                    }
                }
                if (!defaultTargets.isEmpty()) {
                    Regex$State target = statesByMembers.get(defaultTargets);
                    if (target == null) {
                        target = templateRegex.newState();
                        statesByMembers.put(defaultTargets, target);
                        target.members = defaultTargets;
                    }
                    state.addSetEdge(target, otherSymbols);
                }
            }
            // Bit action-1 is set for every action that some automaton state reports, so the check
            // below can log patterns that no state ever yields.
            BitSet matchedActions = new BitSet();
            for (int i = 0; i < templateRegex.states.size(); i++) {
                Regex$State state = templateRegex.states.get(i);
                if (state.action > 0) {
                    matchedActions.set(state.action - 1);
                }
                // Member sets are needed only during construction, so they are dropped once each
                // state's edges exist.
                state.members = null;
                Regex$State next = templateRegex.states.get(i).step(2);
                if (next != null && next.action == 0) {
                    templateRegex.dump("compiled");
                    Log.mainLog.warn("invalid action after $ (state %d)", i);
                }
            }
            for (int i = 0; i < templateRegex.actions.size(); i++) {
                if (!matchedActions.get(i)) {
                    Log.mainLog.info("pattern never matched: %s", templateRegex.actions.get(i).pattern);
                }
            }
            // Marks the automaton ready, so a second pass through this block only logs and leaves
            // the states alone.
            templateRegex.compiled = true;
        } else {
            Log.mainLog.info("Regex already compiled");
        }
    }

    /**
     * Read once at construction; it picks the layout, whether the action bar is set up, and the
     * form factor given to the page script.
     */
    boolean isTablet = FlipboardApplication.instance.tvMode;
    FLWebView webView;
    FlipboardManager flipboardManager = FlipboardManager.instance;
    RemoteWatchedFile remoteFile;
    /**
     * Set by the first <head> token and never reset, so the style block is written once per view
     * and later <head> tokens are copied unchanged.
     */
    boolean headInjected;
    /**
     * Created on the first full-screen video and reused afterwards.
     */
    FLVideoDialogFragment videoDialog;

    private View loadingView;
    private FLBusyView busyView;

    @Override
    protected int getLayoutId() {
        return isTablet ? R.layout.detail_rss_tablet : R.layout.detail_rss;
    }

    public RssDetailView(Context context, FeedItem item) {
        super(context, item);
        inflateLayout();

        // Without a network the view stops here, before the web view gets any clients or a
        // template is requested.
        if (!NetworkManager.sharedInstance.isUsable()) {
            final FlipboardActivity activity = (FlipboardActivity) getContext();
            FLToast.showError(activity, getContext().getResources().getString(R.string.no_network));
            hideLoadingIndicator();
            return;
        }

        SharedPreferences settings = context.getSharedPreferences("flipboard_settings", 0);
        // A template URL saved under override_rss_html replaces the one from the app settings.
        final String feedTemplateHTMLURLString = settings
                .getString("override_rss_html", flipboardManager.getSettings().FeedTemplateHTMLURLString);

        // With no template at all, the item opens in an external app if one can handle its URL, or
        // else in the in-app detail activity.
        if (feedTemplateHTMLURLString == null) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.sourceURL));
            if (AndroidUtil.isIntentResolvable(context, i)) {
                getContext().startActivity(i);
            } else {
                AndroidUtil.openDetailActivity(getContext(), item.sourceURL, item.sectionID);
            }
            return;
        }

        webView.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        busyView = (FLBusyView) findViewById(R.id.busy_view);
        loadingView = findViewById(R.id.loading_image);

        showLoadingIndicator();

        // Every link the page opens is handled outside this web view, so the template page itself
        // stays loaded.
        webView.setWebViewClient(new FLWebViewClient(getContext()) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!super.shouldOverrideUrlLoading(view, url)) {
                    url = url.replaceAll("/%23", "/#");

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (AndroidUtil.isIntentResolvable(this.context, i)) {
                        getContext().startActivity(i);
                    } else {
                        AndroidUtil.openDetailActivity(getContext(), url, RssDetailView.this.item.sectionID);
                    }
                }

                // Returning true stops the web view from navigating itself in every case.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hideLoadingIndicator();
                LOG.warn("error received %s - %s - %s", errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoadingIndicator();
            }

            @Override
            public final boolean handleFlipmagUrl(String s, Uri reqHeadUri, WebView view) throws UnsupportedEncodingException {
                if (!super.handleFlipmagUrl(s, reqHeadUri, view)) {
                    String urlString;
                    if (s.startsWith("//showHTML")) {
                        if (s.contains("%3Cimg")) {
                            urlString = s.substring(s.indexOf("src%3D%22") + 9, s.indexOf("%22", s.indexOf("src%3D%22") + 9));
                            getContext().startActivity(new Intent(getContext(), DetailActivityStayOnRotation.class)
                                    .putExtra("detail_image_url", HttpUtil.urlDecode(urlString)));
                            ((FlipboardActivity) getContext()).overridePendingTransition(R.anim.detail_open_enter, R.anim.detail_open_exit);
                        } else {
                            // Any other showHTML request passes the rest of the string, after the
                            // prefix, as is.
                            getContext().startActivity(new Intent(getContext(), DetailActivityStayOnRotation.class)
                                    .putExtra("flipmag_show_html", s.replace("//showHTML?url=", "")));
                        }
                    } else if (s.startsWith("//showImage")) {
                        if (reqHeadUri != null) {
                            // A parsed request URI already decodes the query, so only the raw
                            // string path needs URLDecoder.
                            urlString = reqHeadUri.getQueryParameter("url");
                        } else {
                            urlString = URLDecoder.decode(s.replace("//showImage?url=", ""), "UTF-8");
                        }
                        getContext().startActivity(new Intent(getContext(), DetailActivityStayOnRotation.class)
                                .putExtra("detail_image_url", urlString));
                        ((FlipboardActivity) getContext()).overridePendingTransition(R.anim.detail_open_enter, R.anim.detail_open_exit);
                    }
                    // Tells the page's script bridge that the app is ready again after a request
                    // the base client did not handle.
                    view.loadUrl("javascript:FLBridge.setReady(true);");
                }
                return true;
            }

            @Override
            public final boolean handleFlipboardUrl(String s, WebView view) throws UnsupportedEncodingException {
                if (!super.handleFlipboardUrl(s, view)) {
                    view.loadUrl("javascript:FLBridge.setReady(true);");
                }
                return true;
            }
        });

        FLWebChromeClient chromeClient = new FLWebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                final FlipboardActivity activity = (FlipboardActivity) getContext();
                // Full-screen video is shown only while the activity is resumed, since the dialog
                // needs its fragment manager.
                if (activity == null || !activity.resumed)
                   return;
                if (videoDialog == null) {
                    videoDialog = new FLVideoDialogFragment();
                    videoDialog.listener = new FLDialogAdapter() {
                        @Override
                        public final void onDismiss(DialogFragment fragment) {
                            // Dismissing the dialog also clears the custom view through
                            // onHideCustomView.
                            onHideCustomView();
                        }
                    };
                }
                FLVideoDialogFragment fragment = videoDialog;
                if (fragment.customView != null) {
                    // If the dialog already holds a view, that view's callback is told it was
                    // hidden and the new view is not stored.
                    fragment.customViewCallback.onCustomViewHidden();
                } else {
                    fragment.customView = view;
                    fragment.customViewCallback = callback;
                }
                videoDialog.show(activity.getSupportFragmentManager(), "video_fragment");

            }

            @Override
            public void onHideCustomView() {
                if (videoDialog != null) {
                    videoDialog.hideCustomView();
                    videoDialog.dismissAllowingStateLoss();
                }
            }
        };
        webView.setWebChromeClient(chromeClient);

        // A different instance than the settings' string means the override preference is set.
        if (feedTemplateHTMLURLString != flipboardManager.getSettings().FeedTemplateHTMLURLString) {
            // Only the override URL is downloaded directly; its result goes straight to onContent
            // with isLocal set to true.
            Download d = flipboardManager.downloadManager.download(feedTemplateHTMLURLString, true, true);

            d.addObserver(new Download$Observer(100) {
                @Override
                public void notify(Download sender, Download$Status what, Download$Data extra) {
                    Download download = (Download) sender;
                    Download$Status status = (Download$Status) what;
                    Download$Data data = (Download$Data) extra;
                    // Ready and the two failure statuses each remove this observer and release the
                    // download; any other status keeps waiting.
                    if (status == Download$Status.Ready) {
                        try {
                            onContent(download.url, data.readBytes(), true);
                        } catch (IOException e) {
                            // The observer may be called off the main thread, so the toast is
                            // posted to it.
                            flipboardManager.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), Format.format("downloading the local templated failed, is the url correct? %s", feedTemplateHTMLURLString), Toast.LENGTH_LONG).show();
                                }
                            });

                            Log.mainLog.error(e);
                        }

                        download.removeObserver(this);
                        download.release();
                    } else if (status == Download$Status.Failed || status == Download$Status.NotFound) {
                        flipboardManager.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), Format.format("downloading the local templated failed, is the url correct? %s", feedTemplateHTMLURLString), Toast.LENGTH_LONG).show();
                            }
                        });

                        download.removeObserver(this);
                        download.release();
                    }
                }
            });
        } else {
            // The shared template is watched instead, and this view is notified through onContent,
            // onError or onFailure.
            remoteFile = flipboardManager.getWatchedFile(feedTemplateHTMLURLString, this);

        }

    }

    /**
     * Looks up the action bar (phones only) and the web view.
     */
    @Override
    protected final void initViews() {
        // The constructor uses webView right after inflateLayout(), so this lookup has to have run
        // by then.
        super.initViews();

        if (!isTablet) {
            // Tablets use a layout without the standalone action bar, so it is looked up only on
            // phones.
            FLActionBar actionBar = (FLActionBar) findViewById(R.id.standalone_action_bar);
            actionBar.updateBackground();
            actionBar.addDefaultHomeButton();
        }

        webView = (FLWebView) findViewById(R.id.web_view);
    }

    /**
     * Expands the template in the background and loads the resulting page into the web view.
     *
     * @param htmlBytes File contents of the template file.
     */
    @Override
    public final void onContent(String url, final byte[] htmlBytes, boolean isLocal) {
        // Filled in the background task and read in onPostExecute; AsyncTask runs onPostExecute
        // only after doInBackground returns, so the fragment is complete when read.
        final StringBuilder jsFragment = new StringBuilder("javascript:");
        AndroidUtil.executeOnSharedExecutor(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return buildPageHtml();
            }

            @Override
            protected void onPostExecute(Object o) {
                StringBuilder html = (StringBuilder) o;
                if (html != null) {
                    // The template was expanded; display it.
                    String loadFromURL = null;
                    // A base URL is passed only when the feed gives one that differs from the
                    // item's source URL; otherwise relative links resolve against none.
                    if (item.rssBaseURL != null && !item.rssBaseURL.equals(item.sourceURL)) {
                        loadFromURL = item.rssBaseURL;
                    }

                    int head = html.indexOf("<head>");
                    // The script goes right after the first <head> (6 characters), or at the very
                    // start of the page when there is none; the javascript: prefix is removed
                    // first.
                    html.insert(head < 0 ? 0 : head + 6, "<script>" + jsFragment.substring("javascript:".length()) + "</script>");
                    webView.loadDataWithBaseURL(loadFromURL, html.toString(), "text/html", "utf-8", null);
                }
            }

            private StringBuilder buildPageHtml() {
                try {
                    // Parse the template.
                    String templateString = new String(htmlBytes);
                    Tokenizer t = new Tokenizer(templateString);
                    // The template cannot be tokenized until the static automaton is finished.
                    if (!templateRegex.compiled) {
                        throw new RuntimeException("Regex not compiled: " + templateRegex);
                    }
                    t.regexStack.push(templateRegex);
                    // Room for half again the template's size, as placeholders expand; a 1,000
                    // character template starts with 1,500.
                    StringBuilder html = new StringBuilder((int) (templateString.length() * 1.5f));
                    while (true) {
                        t.nextToken();
                        // Type -1 marks the end of the template and stops the loop.
                        if (t.tokenType == -1) {
                            break;
                        }
                        switch (t.tokenType) {
                            case 0:
                                html.append(t.text.toString());
                                break;
                            case 1:
                                html.append(Locale.getDefault().getLanguage());
                                break;
                            case 2:
                                html.append(HttpUtil.htmlEncode(getCustomClasses()));
                                break;
                            case 3:
                                html.append(item.title != null ? HttpUtil.htmlEncode(item.title) : "");
                                break;
                            case 4:
                                html.append(item.feedTitle != null ? HttpUtil.htmlEncode(item.feedTitle) : "");
                                break;
                            case 5:
                                html.append(HttpUtil.htmlEncode(
                                        String.valueOf(JavaUtil.formatDateTime(getContext(), 1000L * (long)item.dateCreated))));
                                break;
                            case 6:
                                // Every "/#" in the source URL is written as "/%23", which
                                // shouldOverrideUrlLoading turns back before opening it.
                                html.append(item.sourceURL != null ? HttpUtil.htmlEncode(item.sourceURL.replaceAll("/#", "/%23")) : "");
                                break;
                            case 7:
                                html.append(item.authorDisplayName != null ? HttpUtil.htmlEncode(item.authorDisplayName) : "");
                                break;
                            case 8:
                                // The item body is added without HTML encoding, so its markup is
                                // rendered as part of the page.
                                html.append(item.rssText);
                                break;
                            case 9:
                                if (!headInjected) {
                                    // Replaces the first <head> with a head that starts with
                                    // font-face rules for fonts bundled in the app's assets.
                                    html.append("<head><style type=\"text/css\">" +
                                            "@font-face{font-family: HelveticaNeueLTW1G-MdCn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-MdCn.otf)}" +
                                            "@font-face{font-family: HelveticaNeueLTW1G-LtCn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-LtCn.otf)}" +
                                            "@font-face{font-family: HelveticaNeueLTW1G-Cn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-Cn.otf)}" +
                                            "@font-face{font-family: HelveticaNeueLTW1G-BdCn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-BdCn.otf)}" +
                                            "</style>");
                                    headInjected = true;
                                } else {
                                    html.append(t.text.toString());
                                }
                                break;
                        }
                    }
                    // These globals let the page script know that image viewing is on and whether
                    // it is running on a tablet or a phone.
                    jsFragment.append("window.flipboardShowImageEnabled = true;");
                    jsFragment.append("window.flipboardFormFactor = ");
                    if (isTablet) {
                        jsFragment.append("'tablet'");
                    } else {
                        jsFragment.append("'phone'");
                    }
                    jsFragment.append(";");
                    return html;
                } finally {
                    // Stops observing the watched file whether or not the build succeeded, so it
                    // does not deliver again to this view.
                    if (remoteFile != null) {
                        remoteFile.removeObserver(RssDetailView.this);
                    }

                }
            }
        });
    }

    /**
     * Opens the item's source URL in an external viewer and closes the activity.
     */
    @Override
    public final void onError(String url) {
        // Runs on the main thread because the remote file may report from elsewhere; the item then
        // leaves this view for an external viewer.
        flipboardManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.sourceURL)));
                ((FlipboardActivity) getContext()).finish();
            }
        });
        if (remoteFile != null) {
            remoteFile.removeObserver(this);
        }
    }

    /**
     * Opens the item's source URL in an external viewer and closes the activity.
     */
    @Override
    public final void onFailure(String url) {
        // Same handling as onError: open the source URL, finish the activity and stop observing.
        flipboardManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.sourceURL)));
                ((FlipboardActivity) getContext()).finish();
            }
        });
        if (remoteFile != null) {
            remoteFile.removeObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached view no longer wants template updates, and loading stops so the web view does
        // not keep working unseen.
        if (remoteFile != null) {
            remoteFile.removeObserver(this);
        }
        webView.stopLoading();
    }

    /**
     * @return The item's custom CSS classes, if any, followed by "fullscreen".
     */
    final String getCustomClasses() {
        // For example, rssCustomClasses "dark serif" gives "dark serif fullscreen", while null or
        // an empty string gives just "fullscreen".
        StringBuilder classString = new StringBuilder();
        if (item.rssCustomClasses != null) {
            classString.append(item.rssCustomClasses);
        }
        if (classString.length() > 0) {
            classString.append(" ");
        }
        classString.append("fullscreen");
        return classString.toString();
    }

    final void showLoadingIndicator() {
        // Must run on the UI thread, as it changes view visibility directly.
        FlipboardManager.checkUIThread("RSSDetailView:showLoadingIndicator");
        // TV mode uses the loading image, other modes use the busy view; either may be null if the
        // layout lacks it.
        View loadingView = FlipboardApplication.instance.tvMode
                ? this.loadingView
                : busyView;
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            // The fade only plays when this page is the one showing in the flipper, and the view
            // is made visible either way.
            if (isActiveInFlipper()) {
                Animation fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                loadingView.startAnimation(fadeIn);
            }
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    final void hideLoadingIndicator() {
        // The visibility check runs on the calling thread, which may be a web client callback, and
        // the change itself is posted to the main thread.
        final View loadingView = FlipboardApplication.instance.tvMode
                ? this.loadingView
                : busyView;
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            flipboardManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    int delay = 0;
                    if (isActiveInFlipper()) {
                        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
                        loadingView.startAnimation(fadeOut);
                        // Hiding waits for the fade-out to finish, or happens at once with a delay
                        // of 0 when the page is not showing.
                        delay = (int) fadeOut.getDuration();
                    }
                    flipboardManager.postDelayedOnMainThread(delay, new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

}
