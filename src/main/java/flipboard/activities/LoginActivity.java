/*
 * Signs a user in through one of several routes: email and password, Facebook, Google Plus,
 * Twitter, or a Samsung account. onCreate wires up each button and hides routes depending on the
 * China build flag, where the screen was opened from, Google Play Services availability and server
 * settings. onActivityResult routes the results of external sign-in screens by request code, and
 * every token-based route ends in loginWithToken, which shows progress and sends a Flap login
 * request with an observer. The signedIn, returnedFromFacebook and showConnectingDialog flags are
 * shared between the lifecycle callbacks and decide which usage events are logged on entering and
 * leaving the screen.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLTwitterLoginButton;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.model.ConfigService;
import flipboard.model.ConfigSetting;
import flipboard.service.DialogHandler;
import flipboard.service.Flap;
import flipboard.service.Flap$LoginOrCreateRequestWithServiceWithTokenRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.service.SamsungHelper;
import flipboard.usage.UsageEvent;



import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.GooglePlusSignInClient;

import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.TOCBuilder;


import java.util.concurrent.atomic.AtomicReference;

public class LoginActivity extends FlipboardActivity implements GooglePlusSignInClient.GooglePlusSignInListener {
    Button loginButton;
    TextView emailField;
    TextView passwordField;
    FacebookAuthenticateFragment facebookFragment;
    GooglePlusSignInClient googlePlusClient;
    private FLTwitterLoginButton twitterButton;

    /**
     * Observer for the latest credentials login; each new attempt in signInWithEnteredCredentials
     * replaces it.
     */
    Observer<FlipboardManager, FlipboardManager$LoginMessage, Object> loginObserver;
    /**
     * Set when the Facebook request (7738) returns without RESULT_OK; the next onResume consumes
     * it and resets signedIn.
     */
    private boolean returnedFromFacebook;

    /**
     * While false, onResume logs an enter event and onPause logs an exit event with success 0;
     * several paths reset it to false after a failed or abandoned attempt.
     */
    boolean signedIn;
    Log log = Log.getLogger("login");
    FLProgressDialogFragment progressDialog;
    /**
     * Set when request 7737 or 9000 comes back cancelled; the next onResume dismisses the
     * "connecting_google" dialog, clears this flag and resets signedIn.
     */
    private boolean showConnectingDialog = false;

    /**
     * Either briefing or flipboard, taken from an intent extra; briefing hides Facebook, can
     * enable the Samsung button and adds nav_from to usage events.
     */
    LoginActivity$LoginInitFrom initFrom;
    /**
     * Stays app unless the intent marks a first launch, and selects between generic enter/exit
     * actions and the signin-specific ones.
     */
    UsageEvent.EventCategory eventCategory = UsageEvent.EventCategory.app;

    /**
     * Dismissal goes through the manager's runOnMainThread, so the dialog is touched on the main
     * thread whatever thread the caller is on.
     */
    static void dismissProgressDialog(LoginActivity activity, FLProgressDialogFragment fragment) {
        activity.flipboardManager.runOnMainThread(new LoginActivity$DismissProgressDialog(activity, fragment));
    }

    /**
     * Static entry to the private loginWithToken with no server URL.
     */
    static void loginWithServiceToken(LoginActivity activity, String service, String token) {
        activity.loginWithToken(service, token, null);
    }

    /**
     * The email is trimmed but the password is not, so spaces inside or around a password are sent
     * as typed.
     */
    static void signInWithEnteredCredentials(LoginActivity activity) {
        String email = activity.emailField.getText().toString().trim();
        String password = activity.passwordField.getText().toString();
        activity.emailField.clearFocus();
        activity.passwordField.clearFocus();
        // Starts empty and is shared with both the cancel listener and the observer, so they can
        // reach the pending request once it exists.
        AtomicReference reference = new AtomicReference<>();
        activity.progressDialog = new FLProgressDialogFragment();
        activity.progressDialog.setTitle(R.string.app_task_signing_in);
        activity.progressDialog.listener = new LoginActivityLoginRequestCanceller(activity, reference);
        activity.progressDialog.show(activity.getSupportFragmentManager(), "progress");
        // The observer must exist before the login call because loginWithCredentials takes it as
        // an argument.
        activity.loginObserver = new LoginActivity$CredentialsLoginObserver(activity, reference, email, password);
        // The reference is filled only after loginWithCredentials returns, so the canceller and
        // observer see it empty until then.
        reference.set(activity.flipboardManager.loginWithCredentials(email, password, false, activity.loginObserver));
    }

    static void buildTocAfterSignIn(LoginActivity activity) {
        // Any exception from loading the first-launch config or building the TOC shows the
        // maintenance dialog instead.
        try {
            TOCBuilder.buildFlipboard(activity, FlipboardManager.instance.loadFirstLaunchConfig(), new TOCBuilder.TOCBuilderObserver(activity));
        } catch (Exception exception) {
            DialogHandler.showMaintenanceDialog(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base onCreate already finished the activity, none of the view setup below runs.
        if (isFinishing()) {
            return;
        }
        Intent intent = getIntent();
        // Both extras default to false, so a plain intent gives category app and origin flipboard.
        if (intent.getBooleanExtra("in_first_launch", false)) {
            eventCategory = UsageEvent.EventCategory.firstlaunch;
        }
        if (intent.getBooleanExtra("extra_initialized_from_briefing", false)) {
            initFrom = LoginActivity$LoginInitFrom.briefing;
        } else {
            initFrom = LoginActivity$LoginInitFrom.flipboard;
        }
        setContentView(R.layout.login);
        String screenTitle = intent.getStringExtra("extra_flipboard_login_screen_title");
        if (screenTitle != null) {
            getFLToolbar().setTitle(screenTitle);
        }

        // Facebook is hidden in China builds and when opened from briefing; the button is fetched
        // again below, and its GONE state feeds the social-section check.
        if (FlipboardManager.isChinaBuild || initFrom == LoginActivity$LoginInitFrom.briefing) {
            findViewById(R.id.login_facebook_signin).setVisibility(View.GONE);
        }
        // The Samsung button appears only if all three hold: briefing origin, Samsung device, and
        // the Samsung sign-in package installed.
        if (initFrom == LoginActivity$LoginInitFrom.briefing && SamsungHelper.isSamsungDevice && AndroidUtil.isPackageInstalled("com.osp.app.signin")) {
            // show the Samsung account login button
            Button tSigninSamsungAccountButton = (Button) findViewById(R.id.login_samsung_signin);
            // Three leading spaces: the ImageSpan over index 0 to 1 replaces the first space with
            // the icon, and the other two pad the label. The same pattern is used for each
            // provider button.
            Spannable spannable = new SpannableString("   " + getString(R.string.samsung_account_sign_in_button_label));
            spannable.setSpan(new ImageSpan(getApplicationContext(), R.drawable.samsung, 0), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tSigninSamsungAccountButton.setText(spannable);
            tSigninSamsungAccountButton.setVisibility(View.VISIBLE);
            tSigninSamsungAccountButton.setOnClickListener(new LoginActivity$SamsungSignInClick(this));
        }

        loginButton = (Button) findViewById(R.id.login_flipboard_button);

        LoginActivityCredentialsWatcher credentialsWatcher = new LoginActivityCredentialsWatcher(this, this);

        this.emailField = (TextView) findViewById(R.id.email_field);
        this.emailField.addTextChangedListener(credentialsWatcher);

        this.passwordField = (TextView) findViewById(R.id.password_field);
        this.passwordField.addTextChangedListener(credentialsWatcher);
        this.passwordField.setOnEditorActionListener(new LoginActivityPasswordDoneAction(this));

        // Starts disabled; the text watcher attached to both fields is what can change this.
        loginButton.setEnabled(false);

        ConfigSetting settings = flipboardManager.getSettings();
        // The forgot-password link is set only when a help URL is configured, and the URL gets the
        // Flap parameters appended before it goes into the anchor.
        if (settings.AccountHelpURLString != null) {
            AndroidUtil.setHtmlText((TextView) findViewById(R.id.forgot_password_link), Format.format("<a href=%s>%s</a>", flipboardManager.appendFlapParams(settings.AccountHelpURLString), getResources().getString(R.string.forgot_your_password)));
        }

        loginButton.setOnClickListener(new LoginActivityLoginButtonClick(this));

        final FLButton googleSignInButton = (FLButton) findViewById(R.id.login_google_signin);
        googleSignInButton.setEnabled(true);
        String serviceName = getString(R.string.service_name_google);
        String signInText = Format.format(getString(R.string.signin_via_service), serviceName);
        Spannable spannable = new SpannableString("   " + signInText);
        spannable.setSpan(new ImageSpan(getApplicationContext(), R.drawable.google, 0), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        googleSignInButton.setText(spannable);
        if (FlipboardManager.isChinaBuild) {
            googleSignInButton.setVisibility(View.GONE);
        }

        final FLButton facebookSignInButton = (FLButton) findViewById(R.id.login_facebook_signin);
        ConfigService facebookService = flipboardManager.getConfigService("facebook");
        // Falls back to "facebook" when the service config is missing or has no display name;
        // Twitter below does the same with "twitter".
        serviceName = facebookService != null && facebookService.displayName() != null ?
                facebookService.displayName() : "facebook";
        signInText = Format.format(getString(R.string.signin_via_service), serviceName);
        spannable = new SpannableString("   " + signInText);
        spannable.setSpan(new ImageSpan(getApplicationContext(), R.drawable.follow_facebook, 0), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        facebookSignInButton.setText(spannable);

        final FLTwitterLoginButton twitterSignInButton = this.twitterButton = (FLTwitterLoginButton) findViewById(R.id.login_twitter_signin);

        twitterButton.setCallback(new LoginActivityTwitterCallback(this));
        ConfigService twitterService = flipboardManager.getConfigService("twitter");
        serviceName = twitterService != null && twitterService.displayName() != null ?
                twitterService.displayName() : "twitter";
        signInText = Format.format(getString(R.string.signin_via_service), serviceName);
        spannable = new SpannableString("   " + signInText);
        spannable.setSpan(new ImageSpan(getApplicationContext(), R.drawable.twitter, 0), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        twitterSignInButton.setText(spannable);
        // Twitter is shown only outside China builds, and only when useTrackedTasks or the
        // TwitterSSOEnabled setting is true.
        if (!FlipboardManager.isChinaBuild && (FlipboardManager.instance.useTrackedTasks || FlipboardManager.instance.getSettings().TwitterSSOEnabled)) {
            twitterSignInButton.setVisibility(View.VISIBLE);
        } else {
            twitterSignInButton.setVisibility(View.GONE);
        }

        // The whole social sign-in section is hidden only when all three provider buttons are GONE
        // at this point.
        if (facebookSignInButton.getVisibility() == View.GONE && googleSignInButton.getVisibility() == View.GONE && twitterSignInButton.getVisibility() == View.GONE) {
            findViewById(R.id.login_social_signin).setVisibility(View.GONE);
        }
        int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // Without Play Services the Google button is hidden and never gets a click listener.
        if (availability != ConnectionResult.SUCCESS) {
            googleSignInButton.setVisibility(View.GONE);
        } else {
            googleSignInButton.setOnClickListener(new LoginActivityGoogleSignInClick(this));
        }
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // On a fresh start a new Facebook fragment is created with the LOGIN_TO_FLIPBOARD action
        // and added to the content container; on recreation the existing one is looked up in that
        // same container rather than adding a second.
        if (savedInstanceState == null) {
            this.facebookFragment = new FacebookAuthenticateFragment();
            this.facebookFragment.eventCategory = this.eventCategory;
            Bundle args = new Bundle();
            FacebookAuthenticateFragment$FragmentAction fragmentAction = FacebookAuthenticateFragment$FragmentAction.LOGIN_TO_FLIPBOARD;
            args.putSerializable("fragmentAction", fragmentAction);
            this.facebookFragment.setArguments(args);
            this.facebookFragment.loginInitFrom = initFrom;
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, this.facebookFragment).commit();
        } else {
            this.facebookFragment = (FacebookAuthenticateFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }

        facebookSignInButton.setOnClickListener(new LoginActivityFacebookSignInClick(this));
        // Reassigned on every create, including recreation, so the fragment found after a restore
        // also reports cancels here.
        this.facebookFragment.cancelListener = new LoginActivityFacebookCancelListener(this);
        // Right-aligns both fields for right-to-left locales.
        if (AndroidUtil.isRtlLocale()) {
            emailField.setGravity(Gravity.RIGHT);
            passwordField.setGravity(Gravity.RIGHT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // First launch logs the generic enter action tagged with type signin; otherwise
        // enter_signin. This mirrors the exit logic in logSignInEvent.
        if (!signedIn) {
            UsageEvent eventEnterSignIn;
            if (this.eventCategory == UsageEvent.EventCategory.firstlaunch) {
                eventEnterSignIn = new UsageEvent(UsageEvent.EventAction.enter, this.eventCategory);
                eventEnterSignIn.set(UsageEvent.CommonEventData.type, "signin");
            } else {
                eventEnterSignIn = new UsageEvent(UsageEvent.EventAction.enter_signin, this.eventCategory);
            }
            if (this.initFrom == LoginActivity$LoginInitFrom.briefing) {
                eventEnterSignIn.set(UsageEvent.CommonEventData.nav_from, this.initFrom);
            }
            eventEnterSignIn.submit();
        }
        // Coming back from Facebook without success means the attempt ended, so signedIn is
        // cleared.
        if (this.returnedFromFacebook) {
            this.signedIn = false;
            this.returnedFromFacebook = false;
        }
        if (this.showConnectingDialog) {
            DialogHandler.dismissDialog(this, "connecting_google");
            this.showConnectingDialog = false;
            this.signedIn = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fires on any pause while not signed in, including leaving for an external sign-in
        // screen, and logs an exit with success 0.
        if (!this.signedIn) {
            logSignInEvent(0, null, this.eventCategory, initFrom);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Reports the search request as handled without starting a search.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook result: success logs a Facebook sign-in with success 1, restarts the launch
        // activity with CLEAR_TOP and finishes this one; any other result is left for onResume.
        if (requestCode == 7738) {
            if (resultCode == RESULT_OK) {
                logSignInEvent(1, LoginActivity$SignInMethod.facebook, this.eventCategory, this.initFrom);
                Intent startMain = LaunchActivity.createLaunchIntent(this);
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finish();
                return;
            }
            // the return is only remembered here and handled in the next onResume
            this.returnedFromFacebook = true;
            return;
        }
        if (requestCode == 7737 && resultCode == RESULT_OK) {
            if (this.googlePlusClient != null) {
                // With the Google client present, the auth token is fetched on a background task
                // rather than here.
                FlipboardManager.instance.runInBackground("LoginActivity:onActivityResult", new LoginActivity$FetchGoogleAuthToken(this));
            }
        } else if (requestCode == 9000 && resultCode == RESULT_OK) {
            if (this.googlePlusClient != null) {
                this.googlePlusClient.disconnect();
            }
        } else if (requestCode == 9000 && resultCode == RESULT_CANCELED) {
            // Both cancelled Google results only set the flag; the dialog is dismissed in the next
            // onResume.
            this.showConnectingDialog = true;
        } else if (requestCode == 7737 && resultCode == RESULT_CANCELED) {
            this.showConnectingDialog = true;
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                boolean isAgreeToDisclaimer = data != null && data.getBooleanExtra("is_agree_to_disclaimer", false);
                if (isAgreeToDisclaimer) {
                    SamsungHelper.signIn(this);
                } else {
                    getToast().show(R.drawable.ic_alert_warning, getResources().getString(R.string.samsung_disagree_disclaimer_message));
                }
            } else {
                getToast().show(R.drawable.ic_alert_warning, getResources().getString(R.string.samsung_disagree_terms_message));
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                // Samsung sign-in result: the access token is sent to loginWithToken as service
                // "samsung" along with the API server URL.
                String access_token = data.getStringExtra("access_token");
                String api_server_url = data.getStringExtra("api_server_url");
                if (api_server_url != null && !api_server_url.startsWith("http")) {
                    api_server_url = "https://" + api_server_url;
                }
                String auth_server_url = data.getStringExtra("auth_server_url");
                String login_id = data.getStringExtra("login_id");
                String login_id_type = data.getStringExtra("login_id_type");
                loginWithToken("samsung", access_token, api_server_url);
            }
        } else {
            // Any request code not handled above goes to the Twitter button, which handles its own
            // sign-in results.
            twitterButton.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final String getScreenName() {
        return "login";
    }

    private void loginWithToken(String service, String token, String serverUrl) {
        // Progress is posted to the main thread first; the request is then built with the current
        // user and sent to the SSO-with-token endpoint, and tokenObserver receives the result
        // together with the service and token.
        FlipboardManager.instance.postToMainThread(new LoginActivity$ShowSigningInProgress(this));
        Flap flap = FlipboardManager.instance.getFlap();
        LoginActivity$TokenLoginObserver tokenObserver = new LoginActivity$TokenLoginObserver(this, service, token);
        Flap$LoginOrCreateRequestWithServiceWithTokenRequest request = new Flap$LoginOrCreateRequestWithServiceWithTokenRequest(flap, flap.flipboardManager.user);
        request.login(service, token, serverUrl, "/v1/flipboard/connectWithSSOWithToken", tokenObserver);
    }

    @Override
    public final void onGooglePlusSignInSucceeded(int statusCode, String token) {
        // Google Plus tokens use the shared token path under the service name "googleplus" with no
        // server URL.
        loginWithToken("googleplus", token, null);
    }

    @Override
    public final void onGooglePlusSignInFailed(String errorMessage) {
        String dialogMessage;
        dialogMessage = errorMessage;
        String title = getString(R.string.dialog_error_title_signin);
        // The alert is shown only while the activity is resumed, otherwise the message is dropped;
        // signedIn is reset either way.
        if (this.resumed) {
            DialogHandler.showAlertDialog(this, title, dialogMessage, false);
        }
        this.signedIn = false;

    }

    @Override
    public final void onGooglePlusSignInStarted() {
        // Dismisses the "connecting_google" dialog once the Google sign-in has started.
        DialogHandler.dismissDialog(this, "connecting_google");
    }

    /**
     * Static so it can log without an instance; success is 1 or 0, and the method and nav_from
     * fields are added only when a method is given and the origin is briefing.
     */
    public static void logSignInEvent(int success, LoginActivity$SignInMethod signInMethod, UsageEvent.EventCategory eventCategory, LoginActivity$LoginInitFrom initFrom) {
        UsageEvent eventExitSignIn;
        if (eventCategory == UsageEvent.EventCategory.firstlaunch) {
            // First launch uses the generic exit action with type signin, matching the enter event
            // logged in onResume.
            eventExitSignIn = new UsageEvent(UsageEvent.EventAction.exit, eventCategory);
            eventExitSignIn.set(UsageEvent.CommonEventData.type, "signin");
        } else {
            eventExitSignIn = new UsageEvent(UsageEvent.EventAction.exit_signin, eventCategory);
        }

        eventExitSignIn.set(UsageEvent.CommonEventData.success, Integer.valueOf(success));
        if (initFrom == LoginActivity$LoginInitFrom.briefing) {
            eventExitSignIn.set(UsageEvent.CommonEventData.nav_from, initFrom);
        }
        if (signInMethod != null) {
            eventExitSignIn.set(UsageEvent.CommonEventData.method, signInMethod);
        }
        eventExitSignIn.submit();
    }
}
