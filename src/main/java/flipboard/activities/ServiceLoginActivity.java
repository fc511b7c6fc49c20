/*
 * Signs the current user in to one external service, picking a route from the intent's "service"
 * extra and that service's config. If the Facebook app is installed, a Facebook fragment handles
 * Facebook. If Google Play Services is available, googleplus and youtube use a
 * GooglePlusSignInClient. A config with authenticationMode "native" gets a username/password form.
 * Every other case loads the server's login page in a web view. onCreate must finish first,
 * because it sets service and serviceConfig, which later methods read. Login results go to
 * observer objects built with this activity, and onLoginSuccess records the login, refreshes
 * matching sections and follows the service.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLWebViewNoScale;
import flipboard.model.ConfigService;
import flipboard.model.UserInfo;
import flipboard.service.DialogHandler;
import flipboard.service.Flap$ServiceLoginXauthRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;




import flipboard.util.AndroidUtil;
import flipboard.util.Callback;
import flipboard.util.Format;
import flipboard.util.GooglePlusSignInClient;

import flipboard.util.HelpshiftHelper;
import flipboard.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shows web login pages when adding services.
 */
public class ServiceLoginActivity extends FlipboardActivity implements TextWatcher, GooglePlusSignInClient.GooglePlusSignInListener {

    /**
     * Only handleNytimesUrl writes to this logger, for URLs that fail to parse.
     */
    public static Log log = Log.getLogger("servicelogin");

    /**
     * Created lazily by startGooglePlusSignIn and left null on the other routes, which is why
     * onActivityResult checks it first.
     */
    GooglePlusSignInClient googlePlusClient;
    /**
     * Set only on the web route, so a null value tells onBackPressed to skip web history.
     */
    private FLWebViewNoScale webView;
    /**
     * Service id from the intent; onCreate finishes the activity when it is null, so later methods
     * can rely on it being non-null.
     */
    String service;
    String discoverySource;
    /**
     * Defaults to true; it is passed to the Facebook fragment as startSectionAfterSuccess.
     */
    boolean viewSectionAfterSuccess;
    boolean subscribe;
    /**
     * When present, it is appended to the web login URL as a token parameter.
     */
    private String queryToken;

    /**
     * onCreate finishes when no config exists for the service, so applyTabletLayout can
     * dereference this safely afterwards.
     */
    private ConfigService serviceConfig;
    /**
     * These three views are bound only on the native route; afterTextChanged and
     * onNativeSubmitClicked assume that route.
     */
    private EditText usernameField;
    private EditText passwordField;
    private Button submitButton;
    /**
     * Uptime of the last back press that went to the web view; onBackPressed uses it to debounce.
     */
    private long lastBackPressTime;
    /**
     * The section created after login.
     */
    Section section;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The superclass may already have chosen to finish; stop before reading extras or
        // inflating any layout.
        if (isFinishing()) {
            return;
        }
        Intent intent = getIntent();
        service = intent.getStringExtra("service");
        subscribe = intent.getBooleanExtra("subscribe", false);
        viewSectionAfterSuccess = intent.getBooleanExtra("viewSectionAfterSuccess", true);
        discoverySource = intent.getStringExtra("extra_content_discovery_from_source");
        queryToken = intent.getStringExtra("extra_query_parameter_token");

        if (service == null) {
            Log.mainLog.error("missing service for LoginActivity");
            finish();
            return;
        }
        serviceConfig = flipboardManager.getConfigService(String.valueOf(service));
        if (serviceConfig == null) {
            Log.mainLog.error("No service config in LoginActivity for service=%s", service);
            finish();
            return;
        }

        // The Facebook fragment is used only when the Facebook app is installed; otherwise
        // Facebook falls through to the native or web route below.
        if ("facebook".equals(service)) {
            Fragment fragment = null;
            if (service.equals("facebook") && AndroidUtil.isPackageInstalled("com.facebook.katana")) {
                fragment = new FacebookAuthenticateFragment();
                Bundle arguments = new Bundle();
                arguments.putSerializable("fragmentAction", FacebookAuthenticateFragment$FragmentAction.ADD_TO_EXISTING_ACCOUNT);
                arguments.putBoolean("openNewSessionOnCreate", true);
                arguments.putBoolean("startSectionAfterSuccess", this.viewSectionAfterSuccess);
                fragment.setArguments(arguments);
            }

            if (fragment != null) {
                // The fragment is added over the content area, and the return skips all the layout
                // setup below.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
                getSupportFragmentManager().beginTransaction().remove(fragment);
                return;
            }
        }

        // GooglePlus and YouTube use Google Play Services APIs to sign in, and these APIs require Google Play Services
        // to be installed on the device.
        if (("googleplus".equals(service) || "youtube".equals(service)) && GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) ==
                ConnectionResult.SUCCESS) {
            // Scope type 2 means googleplus and 3 means youtube; onGooglePlusSignInSucceeded maps
            // these back. Without Play Services, these services fall through to the native or web
            // route.
            if ("googleplus".equals(service)) {
                startGooglePlusSignIn(2);
            } else {
                startGooglePlusSignIn(3);
            }
            return;
        }

        if (serviceConfig.authenticationMode != null && serviceConfig.authenticationMode.equals("native")) {
            final ConfigService service = serviceConfig;
            setContentView(R.layout.service_login);
            TextView serviceNameTextView = (TextView) findViewById(R.id.service_name);
            serviceNameTextView.setText(service.getName());
            this.usernameField = (EditText) findViewById(R.id.username_field);
            this.usernameField.addTextChangedListener(this);
            this.passwordField = (EditText) findViewById(R.id.password_field);
            this.passwordField.addTextChangedListener(this);
            // Keeps the keyboard open so the user can type straight into the fields.
            getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            this.submitButton = (Button) findViewById(R.id.submit_button);
            // The config rides on the button's tag; onNativeSubmitClicked reads it back from the
            // clicked view.
            this.submitButton.setTag(service);
        } else {
            if (!FlipboardApplication.instance.tvMode) {
                setContentView(R.layout.sso_login);
                // A value of -1 is MATCH_PARENT, so outside TV mode the login window fills the
                // screen.
                getWindow().setLayout(-1, -1);
            } else {
                setContentView(R.layout.sso_login_tv);
                getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                applyTabletLayout();
            }

            interceptTouches = false;
            final User user = flipboardManager.user;

            String nextUrl = null;
            String url = subscribe ? flipboardManager.buildUrl("/v1/users/services", user, "loginService", service, "subscribe", true) : flipboardManager.buildUrl("/v1/users/services", user, "loginService", service);
            if (queryToken != null) {
                // The token is joined with the right separator:
                // "…/v1/users/services?loginService=x" plus token "abc" becomes "…&token=abc", and
                // a URL with no "?" gets "?token=abc".
                nextUrl = url.contains("?") ? "%s&token=%s" : "%s?token=%s";
                url = Format.format(nextUrl, url, queryToken);
            }
            webView = (FLWebViewNoScale) findViewById(R.id.login_webview);
            WebSettings webSettings = webView.getSettings();
            // The web view keeps no passwords, form data or cached pages between logins.
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setAppCacheEnabled(false);
            if (FlipboardManager.instance.getSettings().ModifyUserAgentForTabletServiceLogin) {
                String userAgent = webSettings.getUserAgentString();
                if (userAgent != null) {
                    // The lookbehind inserts "Mobile " only before a "Safari" not already preceded
                    // by it, so "… Safari/534.30" becomes "… Mobile Safari/534.30" and an existing
                    // "Mobile Safari" is left unchanged.
                    webSettings.setUserAgentString(userAgent.replaceAll("(?<!Mobile )Safari", "Mobile Safari"));
                }
            }

            // The CookieSyncManager instance is created before the CookieManager is obtained and
            // used.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            // clear out any previously saved cookies
            cookieManager.removeAllCookie();
            cookieManager.setAcceptCookie(true);

            System.currentTimeMillis();
            FlipboardManager.instance.user.getAccount(service);

            // The client gets this activity and the same user object that handleNytimesUrl takes.
            webView.setWebViewClient(new ServiceLoginActivity$LoginWebViewClient(this, this, user));

            // The loading dialog is shown before the load starts, so it covers the blank page
            // while the URL loads.
            DialogHandler.showLoadingDialog(this, service, "web");
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing while the screen is off ends the login, so a half-finished login page is not
        // left behind.
        if (!((PowerManager) getSystemService(POWER_SERVICE)).isScreenOn()) {
            finish();
        }
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        // Do nothing
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Do nothing
    }

    /**
     * Both fields register this watcher, so an edit in either one re-checks both. For example,
     * username "a" with an empty password keeps submit disabled.
     */
    public void afterTextChanged(Editable editable) {
        Editable username = usernameField.getText();
        Editable password = passwordField.getText();

        boolean hasUsername = username != null && username.length() > 0;
        boolean hasPassword = password != null && password.length() > 0;
        boolean isReadyToSubmit = hasUsername && hasPassword;
        submitButton.setEnabled(isReadyToSubmit);
    }

    public void onNativeSubmitClicked(View view) {
        System.currentTimeMillis();

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the authenticating dialog appears.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        DialogHandler.showAuthenticatingDialog(this, "native", service);
        // This local config shadows the service id field. It comes from the button tag set in
        // onCreate, and it tells the xauth request which service to log in to; the observer gets
        // the result.
        ConfigService service = (ConfigService) view.getTag();
        (new Flap$ServiceLoginXauthRequest(flipboardManager.getFlap(), flipboardManager.user, service)).login(username, password, new ServiceLoginActivity$XauthLoginObserver(this, this));
    }

    public void onHelpClicked(View view) {
        HelpshiftHelper.showHelp(this, null);
    }

    /**
     * Resizes the login window from dp sizes in the config, but only when a portrait width or
     * height is positive. In landscape the landscape values apply, and a zero size means
     * WRAP_CONTENT. For example, 540 dp at density 2.0 gives 1080 px.
     */
    private void applyTabletLayout() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        if (serviceConfig.loginPageTabletPortraitWidth > 0 || serviceConfig.loginPageTabletPortraitHeight > 0) {
            int width, height;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = serviceConfig.loginPageTabletPortraitWidth;
                height = serviceConfig.loginPageTabletPortraitHeight;
            } else {
                width = serviceConfig.loginPageTabletLandscapeWidth;
                height = serviceConfig.loginPageTabletLandscapeHeight;
            }

            // The first child of the content frame is the root of the inflated login layout.
            ViewGroup group = (ViewGroup) findViewById(android.R.id.content);
            if (group != null) {
                View view = group.getChildAt(0);

                if (view != null) {
                    android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                    if (width != 0) {
                        float widthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, displayMetrics);
                        layoutParams.width = (int) widthPx;
                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }

                    if (height != 0) {
                        float heightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, displayMetrics);
                        layoutParams.height = (int) heightPx;
                    } else {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The sizes depend on orientation, so they are recomputed after a rotation.
        applyTabletLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Fetching the Google token runs through runInBackground rather than in this callback, and
        // only when a client exists.
        if (requestCode == 7737 && resultCode == Activity.RESULT_OK) {
            // We've got an account to sign in

            if (googlePlusClient != null) {
                FlipboardManager.instance.runInBackground("ServiceLoginActivity:onActivityResult:REQUEST_GOOGLE_SSO:RESULT_OK", new ServiceLoginActivity$FetchGoogleToken(this));
            }
        } else if (requestCode == 9000 && resultCode == Activity.RESULT_OK) {
            // Close the progress dialog
            DialogHandler.dismissDialog(ServiceLoginActivity.this, "authenticating");
            if (googlePlusClient != null) {
                googlePlusClient.disconnect();
            }
        } else if (requestCode == 9000 && resultCode == Activity.RESULT_CANCELED) {
            // Both cancel results close the activity with the cancel animation; any other
            // combination of codes is ignored.
            overridePendingTransition(R.anim.login_cancel_enter, R.anim.push_right_out);
            finish();
        } else if (requestCode == 7737 && resultCode == Activity.RESULT_CANCELED) {
            overridePendingTransition(R.anim.login_cancel_enter, R.anim.push_right_out);
            finish();
        }
    }

    /**
     * Returns true only for a URL whose path ends in "success.html" and whose query contains
     * "NYT-S=". The whole query is forwarded to the server callback, so "…/success.html?NYT-S=abc"
     * loads nytimesCallback with url "NYT-S=abc". A malformed URL is logged and returns false.
     */
    protected final boolean handleNytimesUrl(String url, final User user) {
        // if the success url is entered, start the callback on our server
        try {
            URL urlObj = new URL(url);
            if (urlObj.getPath().endsWith("success.html") && urlObj.getQuery() != null && urlObj.getQuery().contains("NYT-S=")) {
                String nytimesCallback = flipboardManager.buildUrl("/v1/users/nytimesCallback", user, "url", urlObj.getQuery());
                webView.loadUrl(nytimesCallback);
                return true;
            }
        } catch (MalformedURLException e) {
            log.warn(e);
        }
        return false;
    }

    protected final void onLoginSuccess(UserInfo userInfo) {
        // The usage event is sent before the result is set and before the following work starts.
        UsageEvent usageEvent = new UsageEvent(UsageEvent.EventAction.login, UsageEvent.EventCategory.social);
        usageEvent.set(UsageEvent.CommonEventData.target_id, service);
        usageEvent.set(UsageEvent.CommonEventData.nav_from, discoverySource);
        usageEvent.submit();

        setResult(RESULT_OK);

        AndroidUtil.broadcastUserSync(flipboardManager.user.uid, flipboardManager.tuuid, service);
        // Every section of the user that belongs to this service is refreshed, so it picks up the
        // newly linked account.
        for (Section section : flipboardManager.user.sections) {
            if (section.tocSection.service.equals(service)) {
                section.fetchUpdate(true, (Callback) null, (Bundle) null);
            }
        }
        // Following the service is the last step, and its observer receives this activity.
        flipboardManager.followService(service, userInfo, UsageEvent.FollowFrom.social_login, new ServiceLoginActivity$FollowServiceObserver(this));
    }

    @Override
    public void onBackPressed() {
        // This applies only on the web route. A press goes to the web history when no touch is
        // active and at least 400 ms have passed; otherwise the normal back action runs. For
        // example, a second press 250 ms after the last one closes the activity.
        if (webView != null) {
            long uptimeMillis = SystemClock.uptimeMillis();
            if (!flipboardManager.isTouchActive() && uptimeMillis - lastBackPressTime >= 400L) {
                lastBackPressTime = uptimeMillis;
                if (webView.canGoBack()) {
                    webView.goBack();
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public final String getScreenName() {
        return "service_login";
    }

    private void startGooglePlusSignIn(int authScopeType) {
        // The client is reused, so repeated calls keep the same connection object and scope.
        if (googlePlusClient == null) {
            googlePlusClient = new GooglePlusSignInClient(this, authScopeType, this);
        }
        googlePlusClient.resolveConnection();
    }

    @Override
    public final void onGooglePlusSignInSucceeded(int authScopeType, String token) {
        Bundle bundle = new Bundle();
        String serviceName;
        // Reverses the mapping used in onCreate; any scope type other than 2 or 3 throws.
        if (authScopeType == 2) {
            serviceName = "googleplus";
        } else if (authScopeType == 3) {
            serviceName = "youtube";
        } else {
            throw new RuntimeException("Google plus sign in succeeds with a service that we don't know. authScopeType is " + authScopeType);
        }
        DialogHandler.showAuthenticatingDialog(this, "googleplussso", serviceName);
        // The empty bundle and the token go to the observer that handles the server's reply.
        flipboardManager.getFlap().loginWithToken(serviceName, token, new ServiceLoginActivity$GoogleTokenLoginObserver(this, token, bundle));
    }

    @Override
    public final void onGooglePlusSignInFailed(String errorMessage) {
        // The authenticating dialog is always dismissed, but the error alert is shown only while
        // the activity is resumed.
        DialogHandler.dismissDialog(this, "authenticating");
        String message = errorMessage;
        String title = getString(R.string.service_login_error_title);
        if (this != null && resumed) {
            DialogHandler.showAlertDialog(this, title, message, true);
        }
    }

    @Override
    public final void onGooglePlusSignInCancelled() {
        // Do nothing
    }
}
