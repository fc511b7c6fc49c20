/*
 * Runs a Facebook SDK login and turns the resulting access token into a Flipboard login, a new
 * Flipboard account, or a Facebook service link on the current user, depending on the action read
 * from the fragment arguments. onCreateView reads the arguments and may call login, which either
 * opens an SDK session (when the Facebook app is installed) or launches SSOLoginActivity. Every
 * SDK state change reaches onSessionStateChanged, which checks the granted permissions, may reopen
 * the session for publish permissions, and then calls loginWithFacebookToken. The server reply
 * comes back through createLoginObserver to handlers that show dialogs, switch users or finish the
 * activity. The lifecycle overrides do the UiLifecycleHelper work by hand: callbacks and the
 * broadcast receiver are registered in onResume and removed in onPause, and results and saved
 * state are forwarded to the session.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;
import com.facebook.Session.Builder;
import com.facebook.Session.OpenRequest;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import flipboard.app.R;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.UserInfo;
import flipboard.service.Account;
import flipboard.service.DialogHandler;
import flipboard.service.Flap;
import flipboard.service.Flap$LoginOrCreateRequestWithServiceWithTokenRequest;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$CreateAccountMessage;
import flipboard.service.Section;
import flipboard.service.ServiceReloginObserver;

import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.Callback;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookAuthenticateFragment extends Fragment
{
    public static final Log log = Log.getLogger("servicelogin");
    public final FlipboardManager flipboardManager;
    /**
     * Section returned by followService after a successful link; startSectionAndFinish opens it.
     */
    Section section;
    String inviteString;
    boolean startSectionAfterSuccess;
    boolean finishOnComplete;
    /**
     * Set to true when loginWithFacebookToken starts a server request and reset by the result
     * handlers; while it is true, onSessionStateChanged ignores every session event, so a token
     * update or a replay from onResume cannot start a second request.
     */
    AtomicBoolean loginInProgress;
    FacebookAuthenticateFragment$FragmentAction fragmentAction;
    FacebookAuthenticateFragment$CancelListener cancelListener;
    public ServiceReloginObserver reloginObserver;
    private UiLifecycleHelper uiLifecycleHelper;
    private final List<String> publishPermissions;
    private final List<String> readPermissions;
    /**
     * Recomputed on each handled session event from the permissions the session currently holds;
     * openFacebookSession uses it to choose between a read open and a publish open.
     */
    private boolean hasReadPermissions;
    private boolean hasPublishPermissions;
    /**
     * When true and publish permissions are missing, the session is reopened to request them
     * instead of logging in with read permissions only.
     */
    private boolean requestAllPermissions;
    private boolean openNewSession;
    /**
     * Only true for a relogin until a session opens without publish permissions; it decides
     * whether an opened session with both permission sets notifies the relogin observer of
     * failure.
     */
    private boolean reloginPending;
    /**
     * Set when SSOLoginActivity is launched; a closed-session replay from onResume finishes the
     * activity only when this is set.
     */
    private boolean ssoLaunched;
    public String errorMessage;
    public LoginActivity$LoginInitFrom loginInitFrom;
    public UsageEvent.EventCategory eventCategory;
    private Session.StatusCallback sessionCallback;

    public FacebookAuthenticateFragment() {
        super();
        this.flipboardManager = FlipboardManager.instance;
        // Both permission lists come from comma-separated settings, so a value of "a,b" gives [a,
        // b]; Arrays.asList makes fixed-size lists that containsAll compares against the session's
        // granted permissions.
        this.readPermissions = Arrays.asList(this.flipboardManager.getSettings().FacebookSingleSignOnReadPermissions.split(","));
        this.publishPermissions = Arrays.asList(this.flipboardManager.getSettings().FacebookSingleSignOnPublishPermissions.split(","));
        this.loginInProgress = new AtomicBoolean();
        // One callback instance routes every SDK state change to onSessionStateChanged; it is
        // shared by the lifecycle helper and by every OpenRequest built below.
        this.sessionCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                FacebookAuthenticateFragment.this.onSessionStateChanged(session, state, exception);
            }
        };
        this.reloginObserver = null;
        this.eventCategory = UsageEvent.EventCategory.app;
    }

    /**
     * Makes sure an active session exists, restoring it from saved state when possible, and then
     * closes it so each login starts without a cached token.
     */
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.uiLifecycleHelper = new UiLifecycleHelper(this.getActivity(), this.sessionCallback);
        UiLifecycleHelper helper = this.uiLifecycleHelper;
        // Restore the active session from the saved state, or create a new one
        Session session = Session.getActiveSession();
        if(session == null) {
            if(savedInstanceState != null) {
                session = Session.restoreSession(helper.activity, helper.callback, savedInstanceState);
            }
            // Falls back to a fresh session when nothing could be restored, so the active session
            // is non-null after this block whenever it was null before.
            Session.setActiveSession(session == null ? new Session(helper.activity) : session);
        }

        if(savedInstanceState != null) {
            // Restores the pending dialog call stored under the same key by onSaveInstanceState.
            helper.pendingFacebookDialogCall = (FacebookDialog.PendingCall) savedInstanceState.getParcelable("com.facebook.UiLifecycleHelper.pendingFacebookDialogCallKey");
        }

        Session activeSession = Session.getActiveSession();
        if(activeSession != null && activeSession.getState() != null) {
            SessionState state = activeSession.getState();
            // Any session that is not already closed is closed and its token cleared, which forces
            // the user through a new login rather than reusing a cached one.
            if(state != SessionState.CLOSED && state != SessionState.CLOSED_LOGIN_FAILED) {
                activeSession.closeAndClearTokenInformation();
            }
        }
    }

    /**
     * The fragment has no UI and returns null; it only reads its arguments and may start the login
     * at once.
     */
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(this.getArguments() != null) {
            this.fragmentAction = ((FacebookAuthenticateFragment$FragmentAction)this.getArguments().getSerializable("fragmentAction"));
            this.startSectionAfterSuccess = this.getArguments().getBoolean("startSectionAfterSuccess", true);
            this.finishOnComplete = this.getArguments().getBoolean("finishActivityOnComplete", true);
            this.openNewSession = this.getArguments().getBoolean("openNewSessionOnCreate", false);
            this.requestAllPermissions = this.getArguments().getBoolean("getAllPermissions", false);
            this.inviteString = this.getArguments().getString("invteString");
            // A missing invite string becomes empty, so the value passed back as extra_invite on
            // account creation is never null.
            String value = this.inviteString == null ? "" : this.inviteString;
            this.inviteString = value;
            value = this.getArguments().getString("errorMessage");
            if(value == null) {
                value = "";
            }

            this.errorMessage = value;
        } else {
            // Without arguments the fragment defaults to logging in to Flipboard, and every flag
            // keeps its field default of false.
            this.fragmentAction = FacebookAuthenticateFragment$FragmentAction.LOGIN_TO_FLIPBOARD;
        }

        // A relogin overrides the arguments: it always starts a session, asks for all permissions,
        // stays open after completion and opens no section.
        if(this.fragmentAction == FacebookAuthenticateFragment$FragmentAction.RELOGIN_TO_FACEBOOK_SERVICE) {
            this.requestAllPermissions = true;
            this.openNewSession = true;
            this.finishOnComplete = false;
            this.startSectionAfterSuccess = false;
            this.reloginPending = true;
        }

        if(this.openNewSession) {
            this.login();
        }

        return null;
    }

    public final void login() {
        // When the Facebook app is installed the SDK session is opened directly; otherwise
        // SSOLoginActivity is started for a result with request code 7738.
        if(AndroidUtil.isPackageInstalled("com.facebook.katana")) {
            this.openFacebookSession();
        }
        else {
            this.ssoLaunched = true;
            Intent intent = new Intent(this.getActivity(), SSOLoginActivity.class);
            this.getActivity().startActivityForResult(intent, 7738);
            this.getActivity().overridePendingTransition(R.anim.detail_open_enter, 0);
        }
    }

    /**
     * Replaces the active session with a newly built one for this app id and opens it. The first
     * call opens for read permissions; once a session event has recorded that read permissions are
     * granted, the next call opens for publish permissions.
     */
    private void openFacebookSession() {
        Session activeSession = Session.getActiveSession();
        if(activeSession.isOpened()) {
            activeSession.closeAndClearTokenInformation();
        }

        String applicationId = this.getActivity().getString(R.string.facebook_app_id);
        Session.Builder builder = new Session.Builder(this.getActivity());
        builder.setApplicationId(applicationId);
        Session session = builder.build();
        Session.setActiveSession(session);
        if(this.hasReadPermissions) {
            session.openForPublish(new Session.OpenRequest(this).setCallback(this.sessionCallback).setPermissions(this.publishPermissions));
        }
        else {
            session.openForRead(new Session.OpenRequest(this).setCallback(this.sessionCallback).setPermissions(this.readPermissions));
        }
    }

    protected final void onSessionStateChanged(Session session, SessionState state, Exception exception) {
        new StringBuilder("Facebook Login Session Changed to ").append(session.getState());
        // Every branch below is skipped while a server login is in flight.
        if(!this.loginInProgress.get()) {
            boolean isOpenState = false;
            // For example, with read permissions [a, b] and granted permissions [a, b, c],
            // containsAll gives hasReadPermissions true; granted [a] alone gives false.
            if(session != null && session.getPermissions() != null) {
                if(session.getPermissions().containsAll(this.readPermissions)) {
                    this.hasReadPermissions = true;
                }
                else {
                    this.hasReadPermissions = false;
                }

                if(session.getPermissions().containsAll(this.publishPermissions)) {
                    this.hasPublishPermissions = true;
                }
                else {
                    this.hasPublishPermissions = false;
                }
            }

            if(session.isOpened()) {
                // Only OPENED and OPENED_TOKEN_UPDATED count as open; other opened states fall
                // through without starting a login.
                if(state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) {
                    isOpenState = true;
                }

                if(isOpenState && this.hasReadPermissions) {
                    if(this.hasPublishPermissions) {
                        // If both permission sets are already granted while a relogin is still
                        // pending, the relogin observer receives the stored error message and no
                        // Flipboard request is made.
                        if(this.reloginPending) {
                            if(this.fragmentAction == FacebookAuthenticateFragment$FragmentAction.RELOGIN_TO_FACEBOOK_SERVICE) {
                                if(this.reloginObserver != null) {
                                    this.reloginObserver.notifyFailure(this.errorMessage);
                                }

                                return;
                            }
                        }

                        this.loginWithFacebookToken(session.getAccessToken());
                    }
                    else {
                        // Read permissions without publish permissions: either the session is
                        // reopened for publish (openFacebookSession now takes the publish branch)
                        // or the token is used as it is.
                        this.reloginPending = false;
                        if(this.requestAllPermissions) {
                            this.openFacebookSession();
                        }
                        else {
                            this.loginWithFacebookToken(session.getAccessToken());
                        }
                    }
                }
            }

            // A failed login is handled by its exception message: both cancel messages and the
            // denied message finish the activity only when adding to an existing account; the
            // marker from onResume finishes it only if the SSO activity was launched; a null
            // message always finishes it.
            if(session.isClosed() && state == SessionState.CLOSED_LOGIN_FAILED) {
                if(exception != null) {
                    String message = exception.getMessage();
                    if(message != null) {
                        if(!message.equals("User canceled operation.") && !message.equals("User canceled log in.")) {
                            if(message.equals("The user denied the app")) {
                                if(this.fragmentAction == FacebookAuthenticateFragment$FragmentAction.ADD_TO_EXISTING_ACCOUNT) {
                                    this.finishActivity();
                                }
                            }
                            else if(message.equals("called from onResume()")) {
                                if(this.fragmentAction == FacebookAuthenticateFragment$FragmentAction.ADD_TO_EXISTING_ACCOUNT && this.ssoLaunched) {
                                    this.finishActivity();
                                }
                            }
                        }
                        else if(this.fragmentAction == FacebookAuthenticateFragment$FragmentAction.ADD_TO_EXISTING_ACCOUNT) {
                            this.finishActivity();
                        }
                    }
                    else {
                        FacebookAuthenticateFragment.log.error("FacebookAuthenticateFragment - failed with no error message, exception: " + exception);
                        this.finishActivity();
                    }
                }

                // The cancel listener runs for every CLOSED_LOGIN_FAILED event, whatever the
                // message and even when there is no exception.
                if(this.cancelListener != null) {
                    this.cancelListener.onCancel();
                }
            }
        }
    }

    private void finishActivity() {
        if(this.getActivity() != null) {
            this.getActivity().finish();
        }
    }

    public final void onResume() {
        super.onResume();
        Session session = Session.getActiveSession();
        if(session != null && (session.isOpened() || session.isClosed())) {
            // Replays the current state of an opened or closed session; the marker exception lets
            // the failure branch tell this replay apart from a real SDK error.
            this.onSessionStateChanged(session, session.getState(), new Exception("called from onResume()"));
        }

        UiLifecycleHelper helper = this.uiLifecycleHelper;
        Session activeSession = Session.getActiveSession();
        if(activeSession != null) {
            if(helper.callback != null) {
                activeSession.addCallback(helper.callback);
            }

            // A session whose token was loaded from the cache is opened for read with no request,
            // matching what UiLifecycleHelper does on resume.
            if(SessionState.CREATED_TOKEN_LOADED.equals(activeSession.getState())) {
                activeSession.openForRead((Session.OpenRequest) null);
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.facebook.sdk.ACTIVE_SESSION_SET");
        filter.addAction("com.facebook.sdk.ACTIVE_SESSION_UNSET");
        // Active-session broadcasts are received only between onResume and onPause, where the
        // receiver is unregistered.
        helper.broadcastManager.registerReceiver(helper.receiver, filter);
    }

    private void loginWithFacebookToken(String token) {
        // Set before any request is sent so that session events arriving during the request are
        // ignored.
        this.loginInProgress.set(true);
        DialogHandler.showLoadingDialog(((FlipboardActivity)this.getActivity()), "facebook", "native");
        switch(this.fragmentAction) {
            // Adding Facebook to an existing account and relogging in both send the token through
            // loginWithToken; the success handler then links the service instead of switching
            // users.
            case ADD_TO_EXISTING_ACCOUNT: {
                this.flipboardManager.loginWithToken("facebook", token, this.createLoginObserver());
                break;
            }
            case RELOGIN_TO_FACEBOOK_SERVICE: {
                this.flipboardManager.loginWithToken("facebook", token, this.createLoginObserver());
                break;
            }
            case LOGIN_TO_FLIPBOARD: {
                Flap flap = this.flipboardManager.getFlap();
                Flap$TypedResultObserver<UserInfo> observer = this.createLoginObserver();
                Flap$LoginOrCreateRequestWithServiceWithTokenRequest request = new Flap$LoginOrCreateRequestWithServiceWithTokenRequest(flap, flap.flipboardManager.user);
                // Plain Flipboard login sends the token to the SSO login endpoint with a fresh
                // login-or-create request bound to the current user.
                request.login("facebook", token, null, "/v1/flipboard/loginWithSSOWithToken", observer);
                break;
            }
            case CREATE_FLIPBOARD_ACCOUNT: {
                // If the current user already has a Facebook account, a Flipboard account is
                // created from that account's user id; otherwise the token goes to the
                // create-with-token endpoint below.
                if(this.flipboardManager.user.getAccount("facebook") != null) {
                    DialogHandler.dismissDialog(((FlipboardActivity)this.getActivity()), "loading");
                    Account account = this.flipboardManager.user.getAccount("facebook");
                    if(account == null) {
                        this.loginInProgress.set(false);
                    }
                    else {
                        String userid = account.userService.userid;
                        FlipboardManager.instance.createFacebookAccount(userid, this.loginInitFrom.name(), new Observer() {
                            public void notify(Object source, Object message, final Object arg) {
                                final FlipboardManager$CreateAccountMessage createMessage = (FlipboardManager$CreateAccountMessage)message;
                                // The result is handled on the main thread because it touches the
                                // activity and toasts; it is dropped when the activity is gone or
                                // not resumed, but loginInProgress is still reset.
                                FlipboardManager.instance.runOnMainThread(new Runnable() {
                                    public void run() {
                                        FacebookAuthenticateFragment.this.loginInProgress.set(false);
                                        FlipboardActivity activity = (FlipboardActivity)FacebookAuthenticateFragment.this.getActivity();
                                        if(activity != null && activity.resumed) {
                                            if(createMessage == FlipboardManager$CreateAccountMessage.SUCCEEDED) {
                                                // A result code of -1 is Activity.RESULT_OK, and the
                                                // invite string goes back to the caller as
                                                // extra_invite.
                                                activity.setResult(-1, new Intent().putExtra("extra_invite", FacebookAuthenticateFragment.this.inviteString));
                                                activity.finish();
                                            }
                                            else {
                                                // The observer's third argument is used as the error
                                                // text, with a generic create-account error when it
                                                // is null.
                                                String text = ((String)arg);
                                                if(text != null) {
                                                    activity.getToast().show(R.drawable.toast_error, text);
                                                }
                                                else {
                                                    activity.getToast().show(R.drawable.toast_error, activity.getString(R.string.create_account_error_title));
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }

                    break;
                }

                Flap createFlap = this.flipboardManager.getFlap();
                Flap$TypedResultObserver<UserInfo> createObserver = this.createLoginObserver();
                Flap$LoginOrCreateRequestWithServiceWithTokenRequest createRequest = new Flap$LoginOrCreateRequestWithServiceWithTokenRequest(createFlap, createFlap.flipboardManager.user);
                createRequest.login("facebook", token, null, "/v1/flipboard/createWithSSOWithToken", createObserver);
                break;
            }
            default:
                break;
        }
    }

    private Flap$TypedResultObserver<UserInfo> createLoginObserver() {
        // Each call returns a new observer that casts the untyped success value to UserInfo and
        // forwards both outcomes to the handlers below.
        return new Flap$TypedResultObserver() {
            public void notifySuccess(Object object) {
                FacebookAuthenticateFragment.this.createLoginObserverNotifySuccess(((UserInfo)object));
            }

            public void notifyFailure(String message) {
                FacebookAuthenticateFragment.this.createLoginObserverNotifyFailure(message);
            }
        };
    }

    private void createLoginObserverNotifyFailure(String message) {
        this.loginInProgress.set(false);
        DialogHandler.dismissDialog(((FlipboardActivity)this.getActivity()), "loading");
        // A failure message of "418" shows the maintenance dialog; any other message is replaced
        // by the generic login error text, shown only while the activity is resumed.
        if(!message.equals("418")) {
            FlipboardActivity activity = (FlipboardActivity)this.getActivity();
            if(activity != null && activity.resumed) {
                message = activity.getString(R.string.login_error_message);
                DialogHandler.showAlertDialog(activity, activity.getString(R.string.login_error_title), message, true);
            }
        }
        else {
            DialogHandler.showMaintenanceDialog(((FlipboardActivity)this.getActivity()));
        }
    }

    private void createLoginObserverNotifySuccess(final UserInfo response) {
        this.loginInProgress.set(false);
        // A reply with success false closes the active session and shows an error whose title
        // depends on the action: login and create have their own titles, while add and relogin get
        // a null title.
        if(response.success) {
            if(this.getActivity() != null) {
                // Result -1 is RESULT_OK, set before any follow-up so the caller sees success even
                // if the activity finishes later.
                this.getActivity().setResult(-1);
                if(this.fragmentAction == FacebookAuthenticateFragment$FragmentAction.ADD_TO_EXISTING_ACCOUNT || this.fragmentAction == FacebookAuthenticateFragment$FragmentAction.RELOGIN_TO_FACEBOOK_SERVICE) {
                    // Every existing Facebook section of the user is refreshed so it picks up the
                    // new token.
                    for(Section userSection : this.flipboardManager.user.sections) {
                        if(userSection.tocSection.service.equals("facebook")) {
                            userSection.fetchUpdate(true, (Callback) null, (Bundle) null);
                        }
                    }

                    // followService reports the manager as source and the resulting section as the
                    // message; a null section finishes the activity only when finishOnComplete is
                    // set.
                    this.flipboardManager.followService("facebook", response, UsageEvent.FollowFrom.social_login, new Observer() {
                        // Opens the new section if requested, then finishes or dismisses the loading dialog
                        private void startSectionAndFinish(FlipboardActivity activity) {
                            // Relies on section being set just before in the follow callback.
                            if(FacebookAuthenticateFragment.this.startSectionAfterSuccess) {
                                Bundle extras = new Bundle();
                                extras.putString("source", "serviceSignIn");
                                extras.putString("serviceIdentifier", "facebook");
                                activity.startActivity(FacebookAuthenticateFragment.this.section.getIntent(activity, extras));
                            }

                            if(FacebookAuthenticateFragment.this.finishOnComplete) {
                                activity.finish();
                            }
                            else {
                                DialogHandler.dismissDialog(activity, "loading");
                            }
                        }

                        public void notify(Object source, Object sectionObject, Object observerActivityObject) {
                            final FlipboardManager manager = ((FlipboardManager)source);
                            final Section resultSection = ((Section)sectionObject);
                            manager.runOnMainThread(new Runnable() {
                                public void run() {
                                    final FlipboardActivity activity = (FlipboardActivity)FacebookAuthenticateFragment.this.getActivity();
                                    if(activity != null && activity.resumed) {
                                        if(resultSection != null) {
                                            FacebookAuthenticateFragment.this.section = resultSection;
                                            // When tryShowLimitedAccessAlert returns false, the
                                            // section is opened straight away; otherwise opening
                                            // waits until the dialog adapter's onDismiss runs.
                                            if(!manager.tryShowLimitedAccessAlert(activity, "facebook", false, new FLDialogAdapter() {
                                                public final void onDismiss(DialogFragment dialog) {
                                                    startSectionAndFinish(activity);
                                                }
                                            })) {
                                                startSectionAndFinish(activity);
                                            }
                                        }
                                        else if(FacebookAuthenticateFragment.this.finishOnComplete) {
                                            activity.finish();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
                else {
                    // Login and create switch the app to the returned user, then clear the
                    // first-launch state, log the sign-in, restart LaunchActivity with CLEAR_TOP
                    // and finish with RESULT_OK.
                    FlipboardManager.instance.switchToUser(response, new Observer() {
                        public void notify(Object source, Object message, Object arg) {
                            FacebookAuthenticateFragment.this.flipboardManager.runOnMainThread(new Runnable() {
                                public void run() {
                                    FragmentActivity activity = FacebookAuthenticateFragment.this.getActivity();
                                    if(activity != null) {
                                        FacebookAuthenticateFragment.this.flipboardManager.clearFirstLaunch();
                                        LoginActivity.logSignInEvent(1, LoginActivity$SignInMethod.facebook, FacebookAuthenticateFragment.this.eventCategory, FacebookAuthenticateFragment.this.loginInitFrom);
                                        Intent intent = LaunchActivity.createLaunchIntent(activity);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        FacebookAuthenticateFragment.this.startActivity(intent);
                                        FacebookAuthenticateFragment.this.getActivity().setResult(-1);
                                        FacebookAuthenticateFragment.this.getActivity().finish();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
        else {
            Session session = Session.getActiveSession();
            if(session != null) {
                session.close();
            }

            FlipboardActivity activity = (FlipboardActivity)this.getActivity();
            if(activity != null && activity.resumed) {
                DialogHandler.dismissDialog(activity, "loading");
                String title = null;
                if(this.fragmentAction.equals(FacebookAuthenticateFragment$FragmentAction.LOGIN_TO_FLIPBOARD)) {
                    title = activity.getString(R.string.login_error_title);
                }
                else if(this.fragmentAction.equals(FacebookAuthenticateFragment$FragmentAction.CREATE_FLIPBOARD_ACCOUNT)) {
                    title = activity.getString(R.string.create_account_error_title);
                }

                // The server's error message is shown when present, with the generic login error
                // text as the fallback.
                String text = response.errormessage;
                if(text == null) {
                    text = activity.getString(R.string.login_error_message);
                }

                DialogHandler.showAlertDialog(activity, title, text, false);
            }
        }
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UiLifecycleHelper helper = this.uiLifecycleHelper;
        Session session = Session.getActiveSession();
        if(session != null) {
            // Forwarding the result lets the session opened with OpenRequest(this) finish its
            // login and fire the state callback; pending Facebook dialog results are handled
            // afterwards.
            session.onActivityResult(helper.activity, requestCode, resultCode, data);
        }

        helper.handleFacebookDialogActivityResult(requestCode, data);
    }

    public final void onPause() {
        super.onPause();
        UiLifecycleHelper helper = this.uiLifecycleHelper;
        // Undoes the registrations made in onResume, so no session events reach this fragment
        // while it is paused.
        helper.broadcastManager.unregisterReceiver(helper.receiver);
        if(helper.callback != null) {
            Session session = Session.getActiveSession();
            if(session != null) {
                session.removeCallback(helper.callback);
            }
        }
    }

    public final void onDestroy() {
        super.onDestroy();
    }

    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            UiLifecycleHelper helper = this.uiLifecycleHelper;
            // Saves the session and the pending dialog call under the key onCreate reads; a
            // RuntimeException is logged instead of being thrown, so a failed save does not stop
            // the state being saved.
            Session.saveSession(Session.getActiveSession(), outState);
            outState.putParcelable("com.facebook.UiLifecycleHelper.pendingFacebookDialogCallKey", helper.pendingFacebookDialogCall);
        } catch(RuntimeException e) {
            Log.mainLog.error(e);
        }
    }
}
