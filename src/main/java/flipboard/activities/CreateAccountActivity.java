/*
 * Runs the sign-up screen. A user either fills in name, email and password fields, or goes through
 * a facebook, googleplus, twitter or samsung sign-in whose token is passed to signUp, which asks
 * FlipboardManager to create the account. onCreate sets up the views, listeners and a
 * FacebookAuthenticateFragment. Validation lives in updateFieldErrors, updateCreateButton and
 * isEmailValid. The handedOff flag is shared by every flow: it is set when control leaves for an
 * outside sign-in, so that onResume and onPause skip their enter and exit usage events, and it is
 * cleared when that flow is cancelled or fails. onActivityResult sends each returning result by
 * its request code to the matching provider branch.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLTwitterLoginButton;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.DialogHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$CreateAccountMessage;
import flipboard.service.SamsungHelper;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.GooglePlusSignInClient;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.Random;

public class CreateAccountActivity extends ChooseAvatarActivity implements GooglePlusSignInClient.GooglePlusSignInListener {
    /**
     * Logger for this screen, obtained under the name "create account".
     */
    Log createAccountLog = Log.getLogger("create account");

    Button createButton;
    View signInView;

    Button signUpButton;
    EditText nameField;
    EditText emailField;
    EditText passwordField;
    TextView nameError;
    TextView emailError;
    TextView passwordError;
    Button toolbarButton;
    /**
     * The three touched flags gate the error messages in updateFieldErrors. Until a field is
     * marked touched, its error stays invisible.
     */
    boolean passwordTouched;
    boolean nameTouched;
    boolean emailTouched;
    String inviteCode;
    FacebookAuthenticateFragment facebookFragment;
    LoginActivity$LoginInitFrom loginInitFrom;
    /**
     * When true, onCreate fills all three fields with generated test values.
     */
    public static boolean testMode = false;
    private FLTwitterLoginButton twitterButton;
    /**
     * Set when the facebook request comes back without RESULT_OK, and read once in onResume to
     * clear handedOff.
     */
    private boolean facebookCancelled;
    GooglePlusSignInClient googlePlusClient;
    /**
     * Set when a google request is cancelled. The next onResume then dismisses the
     * "connecting_google" dialog and clears handedOff.
     */
    private boolean googleConnecting = false;
    FLProgressDialogFragment progressDialog;
    /**
     * True while an outside sign-in or a finished account creation owns the flow, so lifecycle
     * callbacks do not log enter or exit events.
     */
    boolean handedOff;
    /**
     * Stays app unless the starting intent carries in_first_launch, in which case onCreate
     * switches it to firstlaunch.
     */
    UsageEvent.EventCategory eventCategory = UsageEvent.EventCategory.app;

    // Shows or hides the validation messages under the name, email and password fields.
    static void updateFieldErrors(CreateAccountActivity activity) {
        // The name error only appears after the field has been touched and has lost focus. Empty
        // text shows field_required, and more than 64 characters shows name_too_long; for example,
        // a 65-character name turns the message on.
        if (!activity.nameField.isFocused() && activity.nameTouched) {
            int length;
            if (activity.nameField.getText() != null) {
                length = activity.nameField.getText().length();
            } else {
                length = 0;
            }
            if (length == 0) {
                activity.nameError.setVisibility(View.VISIBLE);
                activity.nameError.setText(activity.getString(R.string.field_required));
                activity.nameError.setTextColor(Color.RED);
            } else if (length > 64) {
                activity.nameError.setVisibility(View.VISIBLE);
                activity.nameError.setText(activity.getString(R.string.name_too_long));
                activity.nameError.setTextColor(Color.RED);
            } else {
                activity.nameError.setVisibility(View.INVISIBLE);
            }
        } else {
            activity.nameError.setVisibility(View.INVISIBLE);
        }
        // Email follows the same pattern: empty shows field_required, and otherwise a failed
        // isEmailValid shows email_invalid.
        if (!activity.emailField.isFocused() && activity.emailTouched) {
            if ((activity.emailField.getText() != null ? activity.emailField.getText().length() : 0) == 0) {
                activity.emailError.setVisibility(View.VISIBLE);
                activity.emailError.setText(activity.getString(R.string.field_required));
                activity.emailError.setTextColor(Color.RED);
            } else if (!activity.isEmailValid()) {
                activity.emailError.setVisibility(View.VISIBLE);
                activity.emailError.setText(activity.getString(R.string.email_invalid));
                activity.emailError.setTextColor(Color.RED);
            } else {
                activity.emailError.setVisibility(View.INVISIBLE);
            }
        } else {
            activity.emailError.setVisibility(View.INVISIBLE);
        }
        // Password differs from the other two. While the field is focused, the too-short hint
        // updates live in the error_text colour, for example after three typed characters. Once it
        // is unfocused and touched, empty shows field_required and fewer than 6 characters shows
        // password_too_short in red.
        if (activity.passwordField.isFocused()) {
            if (activity.passwordField.getText().length() < 6) {
                activity.passwordError.setVisibility(View.VISIBLE);
                activity.passwordError.setText(activity.getString(R.string.password_too_short));
                activity.passwordError.setTextColor(activity.getResources().getColor(R.color.error_text));
            } else {
                activity.passwordError.setVisibility(View.INVISIBLE);
            }
        } else if (activity.passwordTouched) {
            if (activity.passwordField.getText() != null && activity.passwordField.getText().length() != 0) {
                if (activity.passwordField.getText().length() < 6) {
                    activity.passwordError.setVisibility(View.VISIBLE);
                    activity.passwordError.setText(activity.getString(R.string.password_too_short));
                    activity.passwordError.setTextColor(Color.RED);
                } else {
                    activity.passwordError.setVisibility(View.INVISIBLE);
                }
            } else {
                activity.passwordError.setVisibility(View.VISIBLE);
                activity.passwordError.setText(activity.getString(R.string.field_required));
                activity.passwordError.setTextColor(Color.RED);
            }
        } else {
            activity.passwordError.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Static entry point to the private signUp, always with no API server.
     */
    static void signUpWithToken(CreateAccountActivity activity, String service, String token) {
        activity.signUp(service, token, null);
    }

    /**
     * Posts a retry prompt to the main thread, carrying the same service and token so a retry can
     * resend them.
     */
    static void offerSignUpRetry(CreateAccountActivity activity, String service, String token) {
        FlipboardManager.instance.runOnMainThread(new CreateAccountActivitySignUpRetryPrompt(activity, service, token));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If super.onCreate has already started finishing the activity, none of the screen is
        // built.
        if (!isFinishing()) {
            setContentView(R.layout.create_account);
            // Fills createButton and signInView through the generated injector.
            ButterKnife.inject(this);
            loginInitFrom = LoginActivity$LoginInitFrom.flipboard;

            Intent intent = getIntent();
            if (intent != null) {
                inviteCode = intent.getStringExtra("extra_invite");
                // A first-launch start changes the usage events logged in onResume, onPause and
                // logExit.
                eventCategory = intent.getBooleanExtra("in_first_launch", false) ? UsageEvent.EventCategory.firstlaunch : UsageEvent.EventCategory.app;
                if (intent.getBooleanExtra("extra_initialized_from_briefing", false)) {
                    loginInitFrom = LoginActivity$LoginInitFrom.briefing;
                } else {
                    loginInitFrom = LoginActivity$LoginInitFrom.flipboard;
                }
            }

            String signupTitle = intent.getStringExtra("extra_flipboard_signup_screen_title");
            if (signupTitle != null) {
                getFLToolbar().setTitle(signupTitle);
            }
            String signupButtonText = intent.getStringExtra("extra_flipboard_signup_screen_button_text");
            if (signupButtonText != null) {
                createButton.setText(signupButtonText);
            }

            // The facebook button is hidden on China builds and when the screen was opened from
            // briefing.
            if (FlipboardManager.isChinaBuild || loginInitFrom == LoginActivity$LoginInitFrom.briefing) {
                View facebookButtonView = findViewById(R.id.facebook_button);
                facebookButtonView.setVisibility(View.GONE);
            }

            // Only a briefing start shows the sign-in link. The link returns result code 102 to
            // the caller, then closes with a fade.
            if (loginInitFrom == LoginActivity$LoginInitFrom.briefing) {
                signInView.setVisibility(View.VISIBLE);
                signInView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(102);
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
                // The extra sign-in button appears only when the device helper flag is set and the
                // named package is installed.
                if (SamsungHelper.isSamsungDevice && AndroidUtil.isPackageInstalled("com.osp.app.signin")) {
                    Button samsungButton = (Button) findViewById(R.id.samsung_sign_in);
                    // The three leading spaces leave room for the icon: the span replaces the
                    // first space (0 to 1) with the image, and two spaces remain as a gap before
                    // the label.
                    SpannableString samsungString = new SpannableString("   " + getString(R.string.samsung_sign_in));
                    samsungString.setSpan(new ImageSpan(getApplicationContext(), R.drawable.sign_up_email_icon, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    samsungButton.setText(samsungString);
                    samsungButton.setVisibility(View.VISIBLE);
                    samsungButton.setOnClickListener(new CreateAccountActivitySamsungSignInClick(this));
                }
            }

            // R.id.create_button is the same view that createButton was injected from.
            signUpButton = (Button) findViewById(R.id.create_button);
            toolbarButton = (Button)findViewById(R.id.toolbar_create_button);

            // In right-to-left locales the toolbar create button is moved to the left edge.
            Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) toolbarButton.getLayoutParams();
            if (AndroidUtil.isRtlLocale()) {
                layoutParams.gravity = Gravity.LEFT;
                toolbarButton.setLayoutParams(layoutParams);
            }

            // Each EditText sits inside its own container view, so the lookup goes through the
            // container first.
            emailField = (EditText)findViewById(R.id.email).findViewById(R.id.email_field);
            passwordField = (EditText)findViewById(R.id.password).findViewById(R.id.password_field);
            nameField = (EditText)findViewById(R.id.name).findViewById(R.id.name_field);
            nameError = (TextView)findViewById(R.id.name_error);
            emailError  = (TextView)findViewById(R.id.email_error);
            passwordError  = (TextView)findViewById(R.id.password_error);

            TextView legal = (TextView) findViewById(R.id.signup_private_legal);
            if (FlipboardApplication.instance.tvMode) {
                legal.setText(getString(R.string.legal_tv));
            } else {
                legal.setText(getString(R.string.legal_line_1) + '\n' + getString(R.string.legal_line_2));
            }

            emailField.setHint(R.string.email);
            emailField.setOnFocusChangeListener(new CreateAccountActivityEmailFocusListener(this));
            // Prefills the email with the device's Google account address when one is found.
            String googleAccountEmail = AndroidUtil.getGoogleAccountEmail();
            if (googleAccountEmail != null) {
                emailField.setText(googleAccountEmail);
            }

            emailField.addTextChangedListener(new CreateAccountActivityEmailWatcher(this));

            passwordField.setHint(R.string.password);
            passwordField.setOnFocusChangeListener(new CreateAccountActivityPasswordFocusListener(this));

            passwordField.addTextChangedListener(new CreateAccountActivityPasswordWatcher(this));

            nameField.setHint(R.string.full_name);
            nameField.setOnFocusChangeListener(new CreateAccountActivityNameFocusListener(this));

            nameField.addTextChangedListener(new CreateAccountActivityNameWatcher(this));

            // The form button and the toolbar button share one click handler, so both start the
            // same email sign-up.
            CreateAccountActivitySignUpClick signUpClicked = new CreateAccountActivitySignUpClick(this);
            signUpButton.setOnClickListener(signUpClicked);
            toolbarButton.setOnClickListener(signUpClicked);
            FLButton googleButton = (FLButton) findViewById(R.id.google_button);
            googleButton.setEnabled(true);

            String googleLabel = getString(R.string.google);
            googleLabel = Format.format(getString(R.string.sign_up_with), googleLabel);
            SpannableString googleString = new SpannableString("   " + googleLabel);
            googleString.setSpan(new ImageSpan(getApplicationContext(), R.drawable.sign_up_google_icon, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            googleButton.setText(googleString);
            if (FlipboardManager.isChinaBuild) {
                googleButton.setVisibility(View.GONE);
            }

            FLButton facebookButton = (FLButton) findViewById(R.id.facebook_button);
            // The label uses the configured display name and falls back to "facebook" when the
            // config or its name is missing.
            ConfigService facebookService = flipboardManager.getConfigService("facebook");
            String faceBookName = (facebookService != null && facebookService.displayName() != null) ?
                    facebookService.displayName() : "facebook";

            String facebookLabel = Format.format(getString(R.string.sign_up_with), faceBookName);
            SpannableString facebookString = new SpannableString("   " + facebookLabel);
            facebookString.setSpan(new ImageSpan(getApplicationContext(), R.drawable.sign_up_facebook_icon, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            facebookButton.setText(facebookString);

            twitterButton = (FLTwitterLoginButton) findViewById(R.id.twitter_button);
            twitterButton.setCallback(new Callback<TwitterSession>() {
                @Override
                public final void success(Result<TwitterSession> result) {
                    TwitterSession session = result.data;
                    TwitterAuthToken token = session.getAuthToken();
                    // Packs the token, secret, numeric user id and screen name into a query-string
                    // form, which becomes the token for the "twitter" service.
                    String authTokenString = String.format("oauth_token=%s&oauth_token_secret=%s&user_id=%d&screen_name=%s", token.token, token.secret, session.getUserId(), session.getUserName());
                    signUp("twitter", authTokenString, null);
                }

                // Failure is ignored, so the screen stays as it was and the user can pick another
                // method.
                @Override
                public final void failure(TwitterException exception) {

                }
            });

            ConfigService twitterService = flipboardManager.getConfigService("twitter");
            String twitterName = (twitterService != null && twitterService.displayName() != null) ?
                    twitterService.displayName() : "twitter";

            String twitterLabel = Format.format(getString(R.string.sign_up_with), twitterName);
            SpannableString twitterString = new SpannableString("   " + twitterLabel);
            twitterString.setSpan(new ImageSpan(getApplicationContext(), R.drawable.sign_up_twitter_icon, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            twitterButton.setText(twitterString);
            // Twitter is hidden on China builds, and also when useTrackedTasks and
            // TwitterSSOEnabled are both false.
            if (FlipboardManager.isChinaBuild || (!FlipboardManager.instance.useTrackedTasks && !FlipboardManager.instance.getSettings().TwitterSSOEnabled)) {
                twitterButton.setVisibility(View.GONE);
            } else {
                twitterButton.setVisibility(View.VISIBLE);
            }


            // Hide the header if none of the sign-in buttons are shown
            if (facebookButton.getVisibility() == View.GONE && googleButton.getVisibility() == View.GONE && twitterButton.getVisibility() == View.GONE) {
                // Runs only when all three provider buttons are GONE.
                View signInHeader = findViewById(R.id.header_sign_in);
                signInHeader.setVisibility(View.GONE);
            }

            // A result of 0 is ConnectionResult.SUCCESS. Without Play Services, the google button
            // is hidden instead.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == 0) {
                googleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the flow as handed off before leaving the screen, so onPause does
                        // not log an exit.
                        handedOff = true;
                        if (googlePlusClient == null) {
                            // The client is created on the first click and reused on later ones.
                            googlePlusClient = new GooglePlusSignInClient(CreateAccountActivity.this, 1, CreateAccountActivity.this);
                        }

                        Resources resources = getResources();
                        // The "connecting_google" tag is the one dismissed again by
                        // onGooglePlusSignInStarted and onResume.
                        DialogHandler.showProgressDialog(CreateAccountActivity.this, resources.getString(R.string.connecting_google), "connecting_google");
                        googlePlusClient.resolveConnection();
                    }
                });
            } else {
                googleButton.setVisibility(View.GONE);
            }

            // Keeps the keyboard closed when the screen opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Sets the starting button state, which matters when the email or test values were
            // prefilled.
            updateCreateButton();

            // On a fresh start the facebook fragment is created with its arguments and added under
            // the content view. After recreation the fragment manager has already restored it, so
            // it is looked up by the same container id.
            if (savedInstanceState == null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("fragmentAction",
                        FacebookAuthenticateFragment$FragmentAction.CREATE_FLIPBOARD_ACCOUNT);
                bundle.putString("invteString", inviteCode);
                facebookFragment = new FacebookAuthenticateFragment();
                facebookFragment.setArguments(bundle);
                facebookFragment.eventCategory = eventCategory;
                facebookFragment.loginInitFrom = loginInitFrom;

                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(android.R.id.content, facebookFragment).commit();
            } else {
                facebookFragment = (FacebookAuthenticateFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            }

            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the device clock is earlier than the app's build time, a date warning is
                    // shown and login does not start.
                    if (!FlipboardApplication.instance.isAfterBuildTime()) {
                        FLAlertDialogFragment alertDialogFragment = new FLAlertDialogFragment();
                        alertDialogFragment.setPositiveTextResId(R.string.ok);
                        alertDialogFragment.setTitle(R.string.date_wrong_message);
                        alertDialogFragment.show(getSupportFragmentManager(), "date");

                        return;
                    }
                    handedOff = true;
                    facebookFragment.login();
                }
            });

            // If the facebook flow is cancelled, handedOff is cleared so lifecycle logging
            // resumes.
            facebookFragment.cancelListener = new FacebookAuthenticateFragment$CancelListener() {
                @Override
                public final void onCancel() {
                    handedOff = false;
                }
            };

            if (testMode) {
                // Builds a unique test address each time from a seven-digit random suffix.
                emailField.setText("null+" + randomSuffix() + "@mail.example");
                passwordField.setText("password");
                nameField.setText("Test Account");
            }

            if (AndroidUtil.isRtlLocale()) {
                passwordField.setGravity(Gravity.RIGHT);
                emailField.setGravity(Gravity.RIGHT);
                nameField.setGravity(Gravity.RIGHT);
                passwordError.setGravity(Gravity.RIGHT);
                emailError.setGravity(Gravity.RIGHT);
                nameError.setGravity(Gravity.RIGHT);
            }

            // The inherited upgrade check runs only when readDefaultBoolean is false and the
            // device is on wifi.
            if (!AndroidUtil.readDefaultBoolean() && NetworkManager.sharedInstance.isOnWifi()) {
                checkHiddenLauncherIconUpgrade();
            }
        }
    }

    /**
     * Both create buttons are enabled only when the password has at least 6 characters, the email
     * passes isEmailValid and the name has 1 to 64 characters. A 5-character password keeps them
     * disabled even with a valid email and name.
     */
    final void updateCreateButton() {
        boolean enabled = passwordField.getText().toString().length() >= 6 && isEmailValid();
        if (enabled) {
            Editable firstName = nameField.getText();
            enabled = firstName != null && firstName.length() > 0 && firstName.length() <= 64;
        }
        signUpButton.setEnabled(enabled);
        toolbarButton.setEnabled(enabled);

        // The toolbar button stays visible either way; only its text colour shows whether it is
        // enabled.
        if (enabled) {
            signUpButton.setBackgroundResource(R.drawable.sign_up_button_enabled);
            signUpButton.setTextAppearance(this, R.style.TextAppearance_SignUpButton_Enabled);
            signUpButton.setTypeface(FlipboardManager.instance.normalTypeface);
            toolbarButton.setTextColor(getResources().getColor(R.color.follow_button_text));
        } else {
            signUpButton.setBackgroundResource(R.drawable.sign_up_button_disabled);
            signUpButton.setTextAppearance(this, R.style.TextAppearance_SignUpButton_Disabled);
            signUpButton.setTypeface(FlipboardManager.instance.normalTypeface);
            toolbarButton.setTextColor(getResources().getColor(R.color.error_text));
        }
    }

    final boolean isEmailValid() {
        String email = emailField.getText().toString().trim();
        int at = email.indexOf('@');
        if (at > 0) {
            int dot = email.lastIndexOf('.');
            if (dot > at + 1 && dot < email.length() - 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs entry to sign-up unless the user is coming back from a handed-off flow. First launch
     * uses the generic enter action with type signup.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!handedOff) {
            UsageEvent event;
            if (eventCategory == UsageEvent.EventCategory.firstlaunch) {
                event = new UsageEvent(UsageEvent.EventAction.enter, eventCategory);
                event.set(UsageEvent.CommonEventData.type, "signup");
            } else {
                event = new UsageEvent(UsageEvent.EventAction.enter_signup, eventCategory);
            }

            if (loginInitFrom == LoginActivity$LoginInitFrom.briefing) {
                event.set(UsageEvent.CommonEventData.nav_from, loginInitFrom);
            }
            event.submit();
        }
        // Once a facebook cancel has been seen, the flow is no longer handed off.
        if (facebookCancelled) {
            handedOff = false;
            facebookCancelled = false;
        }
        // A cancelled google request leaves the connecting dialog open, so it is closed here.
        if (googleConnecting) {
            DialogHandler.dismissDialog(this, "connecting_google");
            googleConnecting = false;
            handedOff = false;
        }
    }

    /**
     * Leaving the screen without handing off counts as an unsuccessful exit with no method.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!handedOff) {
            logExit(0, null, eventCategory, loginInitFrom);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the user's facebook account is read. If there is none the activity just
        // finishes; otherwise an account is created from its userid.
        if (requestCode == 7738) {
            if (resultCode == RESULT_OK) {
                final String service = "facebook";
                final Account account = flipboardManager.user.getAccount(service);
                if (account == null) {
                    finish();
                } else {
                    final String userId = account.userService.userid;
                    Observer observer = new Observer() {
                        @Override
                        public void notify(Object sender, Object message, final Object result) {
                            // The observer may be called off the main thread, so the outcome is
                            // handled in a posted Runnable.
                            final FlipboardManager$CreateAccountMessage createMessage = (FlipboardManager$CreateAccountMessage) message;
                            FlipboardManager.instance.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (createMessage == FlipboardManager$CreateAccountMessage.SUCCEEDED) {
                                        // On success the invite code is returned to the caller and
                                        // a successful exit is logged. handedOff is then set so
                                        // the following onPause does not log a second, failed
                                        // exit.
                                        setResult(RESULT_OK,
                                                new Intent().putExtra("extra_invite", inviteCode));
                                        logExit(1,
                                                signInMethodFor(service), eventCategory, loginInitFrom);
                                        handedOff = true;
                                        finish();
                                    } else {
                                        // Shows the error text returned by the server, or
                                        // create_account_failed when there is none.
                                        String errorString = (String)result;
                                        if (errorString == null) {
                                            errorString = getString(R.string.create_account_failed);
                                        }
                                        String title = getString(R.string.create_account_error_title);
                                        DialogHandler.showAlertDialog(CreateAccountActivity.this, title, errorString, true);
                                    }
                                }
                            });
                        }
                    };
                    if ("facebook".equals(service)) {
                        FlipboardManager.instance.createFacebookAccount(userId, loginInitFrom.name(), observer);
                    } else {
                        FlipboardManager.instance.createAccountWithToken(service, null, null, loginInitFrom.name(), observer);
                    }
                }
            } else {
                // Any non-OK result from this request only marks the facebook flow as cancelled,
                // for onResume to handle.
                facebookCancelled = true;
            }
        } else if (requestCode == 7737 && resultCode == RESULT_OK) {
            if (googlePlusClient != null) {
                // Fetching the google auth token runs on a background thread, not the main thread.
                FlipboardManager.instance.runInBackground(
                        "CreateAccountActivity:onActivityResult",
                        new Runnable() {
                            @Override
                            public void run() {
                                googlePlusClient.fetchAuthToken();
                            }
                        });
            }
        } else if (requestCode == 9000 && resultCode == RESULT_OK) {
            if (googlePlusClient != null) {
                // An OK result for 9000 disconnects the existing google client.
                googlePlusClient.disconnect();
            }
        } else if (requestCode == 9000 && resultCode == RESULT_CANCELED) {
            // Both google cancel cases only set googleConnecting; cleanup waits for onResume.
            googleConnecting = true;
        } else if (requestCode == 7737 && resultCode == RESULT_CANCELED) {
            googleConnecting = true;
        } else if (requestCode == 100) {
            // Sign-in starts only when the returned data confirms the disclaimer was accepted.
            if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("is_agree_to_disclaimer", false)) {
                SamsungHelper.signIn(this);
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                String accessToken = data.getStringExtra("access_token");
                String apiServerUrl = data.getStringExtra("api_server_url");
                if (apiServerUrl != null && !apiServerUrl.startsWith("http")) {
                    apiServerUrl = "https://" + apiServerUrl;
                }
                data.getStringExtra("auth_server_url");
                data.getStringExtra("login_id");
                data.getStringExtra("login_id_type");
                signUp("samsung", accessToken, apiServerUrl);
            }
        } else {
            // Any request code not handled above is passed to the twitter button, which finishes
            // its own login and calls the callback set in onCreate.
            twitterButton.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * "facebook" maps to the facebook method, and any other string maps to google.
     */
    static LoginActivity$SignInMethod signInMethodFor(String service) {
        return service.equals("facebook") ? LoginActivity$SignInMethod.facebook : LoginActivity$SignInMethod.google;
    }

    private void signUp(String service, String token, String apiServer) {
        FlipboardManager.instance.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is shown only while the activity and its fragments are
                // resumed, because showing a dialog fragment after state has been saved throws.
                if (resumed && fragmentsResumed) {
                    progressDialog = new FLProgressDialogFragment();
                    progressDialog.setTitle(R.string.creating_account);
                    progressDialog.show(getSupportFragmentManager(), "progress");
                }
            }
        });
        // The observer receives the service and token, so the outcome of this attempt can be
        // handled with the same values.
        CreateAccountActivityTokenSignUpObserver observer = new CreateAccountActivityTokenSignUpObserver(this, service, token);
        FlipboardManager.instance.createAccountWithToken(service, token, apiServer, loginInitFrom.name(), observer);
    }

    @Override
    public final void onGooglePlusSignInSucceeded(int requestCode, String token) {
        // A google token goes through the shared token sign-up under the "googleplus" service.
        signUp("googleplus", token, null);
    }

    @Override
    public final void onGooglePlusSignInFailed(String error) {
        final String title = getString(R.string.create_account_error_title);
        // The alert is shown only while resumed. handedOff is cleared either way, so the next
        // pause logs an exit.
        if (resumed) {
            DialogHandler.showAlertDialog(this, title, error, true);
        }
        handedOff = false;
    }

    @Override
    public final void onGooglePlusSignInStarted() {
        // Once sign-in has really started, the connecting progress dialog opened by the google
        // button is no longer needed.
        DialogHandler.dismissDialog(this, "connecting_google");
    }

    private static String randomSuffix() {
        String result = "";
        Random random = new Random();
        // Appends seven digits, each from 0 to 8 because of nextInt(9), for example "3071852".
        for (int i = 0; i < 7; i++) {
            result += random.nextInt(9);
        }
        return result;
    }

    /**
     * Sends the matching exit event: first launch uses exit with type signup, and other starts use
     * exit_signup. success is 1 or 0, nav_from is added only for briefing, and method only when
     * known. onPause passes 0 with no method, and the facebook success path passes 1.
     */
    public static void logExit(int success, LoginActivity$SignInMethod method, UsageEvent.EventCategory eventCategory, LoginActivity$LoginInitFrom initFrom) {
        UsageEvent event;
        if (eventCategory == UsageEvent.EventCategory.firstlaunch) {
            event = new UsageEvent(UsageEvent.EventAction.exit, eventCategory);
            event.set(UsageEvent.CommonEventData.type, "signup");
        } else {
            event = new UsageEvent(UsageEvent.EventAction.exit_signup, eventCategory);
        }
        event.set(UsageEvent.CommonEventData.success, Integer.valueOf(success));
        if (initFrom == LoginActivity$LoginInitFrom.briefing) {
            event.set(UsageEvent.CommonEventData.nav_from, initFrom);
        }

        if (method != null) {
            event.set(UsageEvent.CommonEventData.method, method);
        }

        event.submit();
    }

}
