/*
 * Drives the first-launch flow, choosing in onCreate among three layouts: a FirstRunView category
 * grid, a single cover page that hands off to LaunchActivity, or a vertical pager whose page 0 is
 * the cover and page 1 a category picker. Tile taps fill selectedSections. For a syncable user,
 * doneSelecting adds those sections through an Rx chain; for other users it opens
 * CreateAccountActivity and, once an account exists, builds the table of contents through
 * TOCBuilder. Lifecycle callbacks log enter and exit usage events, and waitingForAccount and the
 * static succeeded flag decide which of them are sent. Leaving while first run is still needed
 * schedules a reminder alarm under a wake lock, and the next onResume cancels it.
 */
package flipboard.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import flipboard.abtest.testcase.SplashScreenTest;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.firstrun.FirstRunView;
import flipboard.gui.firstrun.FirstRunView$PageType;
import flipboard.gui.firstrun.SelectCategoriesGrid;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigSetting;
import flipboard.model.FirstRunSection;
import flipboard.notifications.FLNotification;
import flipboard.service.DialogHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.Log;
import flipboard.util.TOCBuilder;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimerTask;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FirstRunActivity extends FlipboardActivity {
    /**
     * Static so the static setTOSLinks span handler can set it. onResume clears it and onPause
     * sends it as the success value of the exit event, so a visit counts as successful only if a
     * link or sign-in was tapped after the last resume.
     */
    static boolean succeeded;

    /**
     * Minimum number of selected sections before the Next control is enabled; with the value 1, an
     * empty selection keeps it disabled.
     */
    private static int minCategories = 1;

    /**
     * Sections the user has picked. onTileClicked toggles entries, FirstRunView shows them and the
     * TOC build reads them, and the set survives rotation through DataHolder.
     */
    Set<FirstRunSection> selectedSections;

    ConfigFirstLaunch firstLaunchConfig;
    /**
     * Created in tryBeginBuildingFlipboard and carried across configuration changes with the other
     * DataHolder fields; its stopped flag ends the settings poll.
     */
    TOCBuilder.TOCBuilderObserver tocObserver;

    private FirstRunView firstRunView;
    VerticalViewPager pager;
    /**
     * True in TV mode, or in a non-topic locale with a non-syncable user. It selects the
     * FirstRunView grid layout and is also the only case in which onSaveInstanceState and
     * logCategorySelectorExit act.
     */
    private boolean useFirstRunView;
    /**
     * True for a phone in a non-topic locale with a syncable user, or forced on in onCreate; the
     * activity then shows only the cover, whose button leaves for LaunchActivity.
     */
    boolean showCoverPage;

    /**
     * Guards onDestroy so the reminder alarm is scheduled at most once per instance; onResume
     * resets it after cancelling the alarm.
     */
    private boolean stayAwakeScheduled;
    /**
     * Set while the account flow is open so onResume and onPause skip their usage events; cleared
     * when account creation returns without an account.
     */
    boolean waitingForAccount;

    /**
     * Time of the first tap in the current hidden tap sequence; later taps are measured against
     * it, not against the previous tap.
     */
    private long lastTapTime = 0;
    private int tapCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only marks the activity as finishing, so the setup below is skipped by the
        // isFinishing check rather than by returning here.
        if (!LaunchActivity.shouldShowFirstRun()) {
            finish();
        }

        if (!isFinishing()) {

            // Worked case: on a phone in a non-topic locale with a syncable user and tvMode off,
            // useFirstRunView is false and showCoverPage true, so only the cover view is shown.
            useFirstRunView = FlipboardApplication.instance.tvMode || (User.isNotTopicLocale() && !flipboardManager.user.isSyncable());
            showCoverPage = FlipboardApplication.instance.isPhone() && (User.isNotTopicLocale() && flipboardManager.user.isSyncable());
            // A topic locale with a syncable user also gets the cover-only layout when the splash
            // test does not ask for the topic picker.
            if (!SplashScreenTest.shouldShowTopicPicker() && (!User.isNotTopicLocale() && flipboardManager.user.isSyncable())) {
                showCoverPage = true;
            }

            interceptTouches = false;

            // A retained DataHolder means this is a recreation after a configuration change, so
            // the saved selection, config and observer are reused and the first-launch reset of
            // the user below is not repeated.
            DataHolder dataHolder = (DataHolder) getLastCustomNonConfigurationInstance();
            if (dataHolder != null) {
                selectedSections = dataHolder.selectedSections;
                firstLaunchConfig = dataHolder.firstLaunchConfig;
                tocObserver = dataHolder.tocObserver;
            } else {
                try {
                    firstLaunchConfig = FlipboardManager.instance.loadFirstLaunchConfig();
                } catch (IOException e) {
                    Log.mainLog.error("Exception loading first launch config, can't create a new flipboard now");
                    finish();
                    return;
                }

                // On a fresh install the user's sections are reset and no sync is pending.
                // Otherwise a local user who no longer needs first run is cleared and pendingSync
                // is set, which makes doneSelecting build the TOC directly instead of opening
                // CreateAccountActivity.
                if (flipboardManager.isFirstLaunch()) {
                    if (flipboardManager.isFreshInstall()) {
                        flipboardManager.user.resetSections();
                        flipboardManager.pendingSync = false;
                    } else {
                        boolean firstLaunch = !flipboardManager.user.needsFirstRun();
                        if (firstLaunch) {
                            flipboardManager.clearLocalUser();
                        }
                        flipboardManager.pendingSync = true;
                    }
                }

                selectedSections = new HashSet<FirstRunSection>();
                // Only the grid layout starts with the config's preselected sections; the pager
                // and cover layouts start with an empty set.
                if (useFirstRunView){
                    for (FirstRunSection firstRunSection: firstLaunchConfig.SectionsToChooseFrom) {
                        if (firstRunSection.preselected) {
                            selectedSections.add(firstRunSection);
                        }
                    }
                }
                if (!flipboardManager.user.needsFirstRun() && !FlipboardManager.isBarnesNobleDevice) {
                    flipboardManager.clearLocalUser();
                }
            }

            Intent intent = getIntent();
            if (useFirstRunView) {
                firstRunView = new FirstRunView(this);
                firstRunView.populateSections(firstLaunchConfig, selectedSections);
                // The intent's start page is applied first, and a saved flip_position, when
                // present, overrides it.
                firstRunView.setCurrentViewIndex(intent.getIntExtra("extra_first_run_start_page", 0));
                if (savedInstanceState != null) {
                    int position = savedInstanceState.getInt("flip_position");
                    firstRunView.setCurrentViewIndex(position);
                }
                setContentView(firstRunView);
                // Example: with no preselected sections the size is 0, below minCategories of 1,
                // so Next starts disabled.
                firstRunView.setNextEnabled(selectedSections.size() < minCategories ? false : true);
            } else if (showCoverPage) {
                setContentView(createCoverView(getLayoutInflater()));
            } else {
                setContentView(R.layout.fragment_pager);
                pager = (VerticalViewPager) findViewById(R.id.pager);
                // Page 0 of this pager is the cover and page 1 the category picker;
                // getCurrentPageType and onBackPressed rely on these positions.
                FirstRunActivity$PhoneFirstRunPagerAdapter adapter = new FirstRunActivity$PhoneFirstRunPagerAdapter(this, getSupportFragmentManager());
                pager.setAdapter(adapter);
                pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // For a non-syncable user, reaching page 1 counts as leaving the cover, so
                        // a successful cover exit is logged here.
                        if (!FlipboardManager.instance.user.isSyncable() && position == 1) {
                            UsageEvent event = new UsageEvent(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
                            event.set(UsageEvent.CommonEventData.type, FirstRunView$PageType.cover);
                            event.set(UsageEvent.CommonEventData.success, 1);
                            event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
                            event.submit();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }
            // The account dialog is shown only on the first creation, not again after rotation,
            // because savedInstanceState is then non-null.
            if (savedInstanceState == null && getIntent().getBooleanExtra("extra_show_invite_dialog", false)) {
                FLAlertDialogFragment fragment = new FLAlertDialogFragment();
                fragment.setTitle(R.string.need_account_required);
                fragment.setTitleResId(R.string.need_account_required_detail);
                fragment.setPositiveTextResId(R.string.ok);
                fragment.show(getSupportFragmentManager(), "account_required");
            }

            // The extra is removed once the log is scheduled, so later reads of this intent no
            // longer see it and the click is not logged again from it.
            if (intent.getBooleanExtra("extra_submit_reminder_notification_usage", false)) {
                FlipboardManager.instance.appEnterNavFrom = UsageEvent.AppEnterNavFrom.reminder_notification;
                FlipboardManager.instance.runInBackground("FirstRunActivity:onCreate:EXTRA_SUBMIT_REMINDER_NOTIFICATION_USAGE", new Runnable() {
                    @Override
                    public void run() {
                        logReminderEvent(UsageEvent.EventAction.click_notification);
                    }
                });
                intent.removeExtra("extra_submit_reminder_notification_usage");
            }
        }
    }

    /**
     * Inflates the cover layout, wires the terms links and gives the button one of two roles. In
     * cover-only mode it clears the first-launch flag and restarts through LaunchActivity;
     * otherwise it scrolls the pager to the category picker.
     */
    View createCoverView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.first_run_cover_view, null);
        FLButton coverButton = (FLButton) root.findViewById(R.id.first_run_cover_next_button);

        setTOSLinks(root);

        // Cover-only mode swaps in the get started and title texts and hides the logo.
        if (showCoverPage) {
            coverButton.setText(getString(R.string.get_started));
            FLTextView titleText = (FLTextView) root.findViewById(R.id.first_run_cover_title);
            titleText.setText(getString(R.string.cover_page_title));
            root.findViewById(R.id.first_run_logo).setVisibility(View.GONE);
        }
        coverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showCoverPage) {
                    flipboardManager.clearFirstLaunch();
                    startActivity(LaunchActivity.createLaunchIntent(FirstRunActivity.this));
                    finish();
                } else {
                    pager.setCurrentItem(1);
                    return;
                }
            }
        });
        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fl_fade_in);
        coverButton.startAnimation(fadeIn);
        return root;
    }

    /**
     * Fills the terms text with the configured terms and privacy URLs. It then replaces every link
     * span with one that opens the URL in DetailActivityStayOnRotation inside the app, rather than
     * with the default URLSpan view intent.
     */
    public static void setTOSLinks(View parentView) {
        String termsOfService = FlipboardManager.instance.getSettings().TermsOfUseURLString;
        String privacyPolicy = FlipboardManager.instance.getSettings().PrivacyPolicyURLString;

        final FLTextView text = (FLTextView) parentView.findViewById(R.id.first_launch_terms_of_service_text);
        String fullText = parentView.getResources().getString(R.string.first_launch_terms_of_service_text);
        // The formatted string is parsed as HTML, so any anchors it holds become URLSpans to
        // replace below.
        fullText = Format.format(fullText, termsOfService, privacyPolicy);
        Spanned html = Html.fromHtml(fullText);
        // The length check keeps the end index html.length() - 1 from going negative on an empty
        // string.
        if (html.length() > 0) {
            URLSpan[] spans = html.getSpans(0, html.length() - 1, URLSpan.class);
            if (spans.length > 0) {
                SpannableString ss = new SpannableString(html);
                // Each replacement keeps the original start, end and flags, so the new link covers
                // exactly the same text.
                for (URLSpan span : spans) {
                    int start = html.getSpanStart(span);
                    int end = html.getSpanEnd(span);
                    int flag = html.getSpanFlags(span);
                    URLSpan newSpan = new URLSpan(span.getURL()) {
                        @Override
                        public void onClick(View widget) {
                            // Marks the visit as successful so onPause reports success. The
                            // widget's context is cast to FlipboardActivity to start the detail
                            // screen with request code 101, so the text must sit in such an
                            // activity.
                            FirstRunActivity.succeeded = true;
                            ((FlipboardActivity) widget.getContext()).startActivityForResult(new Intent(widget.getContext(), DetailActivityStayOnRotation.class).putExtra("detail_open_url", getURL()), 101);
                        }
                    };
                    ss.removeSpan(span);
                    ss.setSpan(newSpan, start, end, flag);
                }
                text.setText(ss);
                text.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the picker page, back first closes the picker's search and returns to the cover only
        // when no search was open; on other pages normal back handling applies.
        if (pager != null && pager.getCurrentItem() == 1) {
            CategoryPickerFragment picker = (CategoryPickerFragment) ((FirstRunActivity$PhoneFirstRunPagerAdapter) pager.getAdapter()).getCategoryFragment();
            if (!picker.closeSearch()) {
                pager.setCurrentItem(0);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only one of the two delayed actions runs: when the one-time smartlink dialog is shown,
        // its OK button calls postDelayedAction(300) in place of the default call below.
        boolean smartlinkMessageWasShown = false;
        if (flipboardManager.preferences.getBoolean("show_firstlaunch_smartlink_message", false)) {
            // The preference is removed before the dialog is shown, so the message appears only
            // once.
            flipboardManager.preferences.edit().remove("show_firstlaunch_smartlink_message").apply();
            FLAlertDialogFragment fragment = new FLAlertDialogFragment();
            fragment.setTitleResId(R.string.get_started);
            fragment.setTitle(R.string.smartlink_welcome_message);
            fragment.setPositiveTextResId(R.string.ok);
            fragment.canceledOnTouchOutside = false;
            fragment.listener = new FLDialogAdapter() {
                @Override
                public void onPositive(DialogFragment dialogFragment) {
                    super.onPositive(dialogFragment);
                    postDelayedAction(300);
                }
            };
            fragment.show(getSupportFragmentManager(), "smartlink_message");
            smartlinkMessageWasShown = true;
        }

        if (!smartlinkMessageWasShown) {
            postDelayedActionDefault();
        }

        // Same receiver class and request code as the reminder alarm set in onDestroy.
        // PendingIntent matching ignores extras, so this cancels that alarm even though this
        // intent lacks the action extra.
        Intent notificationAlarm = new Intent(FlipboardApplication.instance, FirstRunActivity$AlarmReceiver.class);
        PendingIntent alarmSender = PendingIntent.getBroadcast(FlipboardApplication.instance, 270101, notificationAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmSender);
        stayAwakeScheduled = false;
        succeeded = false;
        FLNotification.cancel2(this, 4);

        boolean flipboardAccount = !FlipboardManager.instance.user.isSyncable();
        if (!waitingForAccount) {
            FirstRunView$PageType type = getCurrentPageType();
            // By operator precedence this reads as (non-syncable and cover) or category selector,
            // so the category selector enter event is logged for every user.
            if (flipboardAccount && FirstRunView$PageType.cover == type || FirstRunView$PageType.category_selector == type) {
                UsageEvent event = new UsageEvent(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch);
                event.set(UsageEvent.CommonEventData.type, type);
                if (flipboardAccount && FirstRunView$PageType.cover == getCurrentPageType()) {
                    // The view count is raised only for non-syncable users on the cover page; for
                    // example, a stored 2 becomes 3 and is sent with the event.
                    int viewCount = prefs.getInt("app_view_count", 0) + 1;
                    prefs.edit().putInt("app_view_count", viewCount).apply();
                    event.set(UsageEvent.CommonEventData.view_count, viewCount);
                }
                if (flipboardAccount) {
                    event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
                } else {
                    event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
                }
                event.submit();
            }
        }
        // If first run stopped being needed while this activity was in the background, control
        // returns to LaunchActivity.
        if (!LaunchActivity.shouldShowFirstRun()) {
            startActivity(LaunchActivity.createLaunchIntent(this));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FirstRunView$PageType type = getCurrentPageType();

        boolean flipboardAccount = !FlipboardManager.instance.user.isSyncable();
        // Only non-syncable users in the grid layout or on the cover are logged. Success is 1 only
        // if a link or sign-in was tapped since onResume; for example, pausing on the cover
        // without taps sends success 0.
        if (!waitingForAccount && flipboardAccount && (useFirstRunView || type == FirstRunView$PageType.cover)) {
            // If we are waiting for user to create flipboard account don't submit cover page event
            UsageEvent event = new UsageEvent(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
            event.set(UsageEvent.CommonEventData.type, type);
            if (!succeeded) {
                event.set(UsageEvent.CommonEventData.success, 0);
            } else {
                event.set(UsageEvent.CommonEventData.success, 1);
            }
            event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
            event.submit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reminder scheduling runs at most once per instance, only while first run is still needed
        // and only on API 16 and above, on a background thread under a wake lock.
        if (!stayAwakeScheduled && LaunchActivity.shouldShowFirstRun() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
            stayAwakeScheduled = true;
            stayAwakeAndRun(this, new Runnable() {
                @Override
                public void run() {
                    // schedule a local reminder notification
                    final ConfigSetting settings = FlipboardManager.instance.getRefreshedSettings();
                    FlipboardApplication.instance.defaultLocale.equals(Locale.US);
                    if (settings.FirstRunNotificationEnabled) {
                        // Both delays are multiplied by 1000 to milliseconds; for example, an
                        // initial delay of 3600 becomes 3,600,000 ms after the current elapsed
                        // time.
                        long initialDelay = settings.FirstRunNotificationInitialDelay * 1000L;
                        long repeatDelay = settings.FirstRunNotificationRepeatDelay * 1000L;
                        Intent notificationAlarm = new Intent(FlipboardApplication.instance, FirstRunActivity$AlarmReceiver.class);
                        notificationAlarm.putExtra("extra_alarm_action", "alarm_action_reminder");
                        PendingIntent alarmSender = PendingIntent.getBroadcast(FlipboardApplication.instance, 270101, notificationAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager am = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
                        // A positive repeat delay makes the reminder repeat inexactly, while zero
                        // or less schedules a single alarm. ELAPSED_REALTIME alarms do not wake
                        // the device and are delivered when it next wakes.
                        if (repeatDelay > 0) {
                            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + initialDelay, repeatDelay, alarmSender);
                        } else {
                            am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + initialDelay, alarmSender);
                        }
                        logReminderEvent(UsageEvent.EventAction.schedule_notification);
                    }
                }
            });
        }
    }

    /**
     * The wake lock is acquired before the handoff, so the device stays awake until the background
     * task runs; StayAwakeTask releases it when the runnable finishes.
     */
    static void stayAwakeAndRun(Context context, Runnable runnable) {
        PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wake = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FLIPBOARD");
        wake.acquire();
        FlipboardManager.instance.runInBackground("FirstRunActivity:stayAwakeAndRun", new StayAwakeTask(runnable, wake));
    }

    /**
     * Both the notification click and the scheduling action are logged under the firstlaunch
     * category with type reminder.
     */
    static void logReminderEvent(UsageEvent.EventAction action) {
        UsageEvent event = new UsageEvent(action, UsageEvent.EventCategory.firstlaunch);
        event.set(UsageEvent.CommonEventData.type, "reminder");
        event.submit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (useFirstRunView) {
            // Only the grid layout saves its page; onCreate restores it from flip_position.
            outState.putInt("flip_position", firstRunView.getCurrentViewIndex());
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the selection, config and observer to the next instance after a configuration
        // change; onCreate reads them back through getLastCustomNonConfigurationInstance.
        return new DataHolder(selectedSections, firstLaunchConfig, tocObserver);
    }

    /**
     * Hidden gesture that sets pendingSync when tracked tasks are on and no sync is pending. The
     * first tap records the time and sets tapCount to 1. Taps two to four within 7000 ms of that
     * first tap raise it to 2, 3 and 4, with toasts showing 3, 2 and 1 taps remaining, and the
     * fifth tap enables pendingSync and resets the count. A tap after the 7 s window resets the
     * count and is not itself counted.
     */
    public void onFirstLaunchClick(View view) {
        if (FlipboardManager.instance.useTrackedTasks && !FlipboardManager.instance.pendingSync) {
            if (lastTapTime > System.currentTimeMillis() - 7000) {
                if (tapCount == 4) {
                    FLToast.showSuccess(this, "Build Flipboard Enabled");
                    FlipboardManager.instance.pendingSync = true;
                    tapCount = 0;
                } else {
                    tapCount++;
                    if (tapCount > 1) {
                        FLToast.showSuccess(this, "Tap " + (5 - tapCount) + " more times to enable Build Flipboard");
                    }
                }
            } else {
                if (tapCount == 0) {
                    lastTapTime = System.currentTimeMillis();
                    tapCount++;
                    return;
                }
                tapCount = 0;
            }
        }
    }

    /**
     * Sign-in counts as success for the exit event. launchExtras is cleared before LoginActivity
     * starts with request code 1, and an OK result from it finishes this activity.
     */
    public void onSignInClicked(View view) {
        succeeded = true;
        FlipboardManager.instance.launchExtras = null;
        Intent intent = new Intent(this, LoginActivity.class).putExtra("in_first_launch", true);
        startActivityForResult(intent, 1);
    }

    public void doneSelecting(View view) {
        // A device clock earlier than the build time stops the flow with a date message.
        if (!FlipboardApplication.instance.isAfterBuildTime()) {
            FLAlertDialogFragment fragment = new FLAlertDialogFragment();
            fragment.setPositiveTextResId(R.string.ok);
            fragment.setTitle(R.string.invalid_date_message);
            fragment.show(getSupportFragmentManager(), "date");
            return;
        }
        final FlipboardManager flipboardManager = FlipboardManager.instance;

        // flipboardAccount is true when the user is not syncable.
        boolean flipboardAccount = !flipboardManager.user.isSyncable();
        if (!flipboardAccount) {
            // For a syncable user the selected sections are added on an io thread. Completion
            // finishes first run through FirstRunActivity$FinishFirstRun, and any error shows a
            // sync error dialog on the main thread.
            Observable.just(flipboardManager.user).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FirstRunActivity$AddSelectedSections(this), new Action1<Throwable>() {
                @Override
                public void call(Throwable error) {
                    FLAlertDialogFragment fragment = new FLAlertDialogFragment();
                    fragment.setPositiveTextResId(R.string.ok);
                    fragment.setTitle(R.string.syncing_error);
                    fragment.show(FirstRunActivity.this.getSupportFragmentManager(), "error");
                }
            }, new FirstRunActivity$FinishFirstRun(this));
        } else {
            // pendingSync, set in onCreate or by the tap gesture, skips account creation and
            // builds the TOC at once, then clears the first-launch flag and the pending flag.
            if (flipboardManager.pendingSync) {
                tryBeginBuildingFlipboard();
                flipboardManager.clearFirstLaunch();
                flipboardManager.pendingSync = false;
            } else {
                // The argument is always false here, since this branch runs only when
                // flipboardAccount is true, so the exit is logged with method new_user.
                logCategorySelectorExit(!flipboardAccount);
                Intent intent = new Intent(FirstRunActivity.this, CreateAccountActivity.class).putExtra("in_first_launch", true);
                startActivityForResult(intent, 7737);
            }
        }
    }

    /**
     * Logs a successful category selector exit and sets waitingForAccount, both only in the grid
     * layout.
     */
    final void logCategorySelectorExit(boolean flipboardAccount) {
        if (useFirstRunView) {
            UsageEvent event = new UsageEvent(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
            event.set(UsageEvent.CommonEventData.type, FirstRunView$PageType.category_selector);
            if (flipboardAccount) {
                event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
            } else {
                event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
            }
            event.set(UsageEvent.CommonEventData.success, 1);
            event.submit();
            waitingForAccount = true;
        }
    }

    final void tryBeginBuildingFlipboard() {
        // The syncable state at the start tells the observer whether an initial build was already
        // under way.
        final boolean initialBuildAlreadyInProgress = FlipboardManager.instance.user.isSyncable();

        // The observer is assigned even when the network check below fails, and it is retained
        // across configuration changes; the settings poll reads its stopped flag.
        tocObserver = new FirstRunActivity$TocBuildObserver(this, this, initialBuildAlreadyInProgress);

        if (!NetworkManager.sharedInstance.isUsable()) {
            String message = getString(R.string.sync_first_launch_requires_network);
            FLAlertDialogFragment fragment = new FLAlertDialogFragment();
            fragment.setTitleResId(R.string.need_connection);
            fragment.title = message;
            fragment.setNegativeTextResId(R.string.ok);
            fragment.show(getSupportFragmentManager(), "error");
            return;
        }

        // The loading detail screen opens before the maintenance check, so it is also started when
        // that check ends the build.
        AndroidUtil.openDetailActivityForResult(this, getString(R.string.detail_title_loading));

        // Settings that have finished loading yet are absent mean none are available, so the
        // maintenance dialog is shown instead of building.
        if (!flipboardManager.hasSettings() && flipboardManager.settingsLoaded) {
            DialogHandler.showMaintenanceDialog(FirstRunActivity.this);
            return;
        }

        final Runnable buildTask = new Runnable() {
            @Override
            public void run() {
                TOCBuilder.buildFromSelectedSections(FirstRunActivity.this, firstLaunchConfig, selectedSections, tocObserver);
            }
        };

        // fresh_user is written before the build starts, whether or not settings are ready.
        FlipboardManager.instance.preferences.edit().putBoolean("fresh_user", true).apply();

        if (!flipboardManager.hasSettings()) {
            // if settings are not loaded yet, wait until they are loaded before continuing
            flipboardManager.sharedTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (flipboardManager.hasSettings()){
                        cancel();
                        flipboardManager.runInBackground("FirstRunActivity:tryBeginBuildingFlipboard:TimerTask:run", buildTask);
                    } else if (tocObserver.stopped) {
                        cancel();
                    }
                }
            }, 500L, 500L);
        } else {
            flipboardManager.runInBackground("FirstRunActivity:tryBeginBuildingFlipboard:configSettingsLoaded", buildTask);
        }
    }

    /**
     * The tile's tag holds its FirstRunSection. If remove returns true the section was selected,
     * so the tap deselects it; otherwise the tap selects it, and then the Next state and the tile
     * are rebound.
     */
    public void onTileClicked(View view) {
        FirstRunSection section = (FirstRunSection) view.getTag();
        boolean selected;
        if (selectedSections.remove(section)) {
            selected = false;
        } else {
            selectedSections.add(section);
            selected = true;
        }
        // Example: deselecting the only selected tile leaves 0 sections, below minCategories,
        // which disables Next.
        firstRunView.setNextEnabled(selectedSections.size() < minCategories ? false : true);
        FLStaticTextView titleView = (FLStaticTextView) view.findViewById(R.id.first_run_view_title);
        SelectCategoriesGrid.bindSection(this, view, titleView, section, selected);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 7737 is the CreateAccountActivity result started from doneSelecting.
        if (requestCode == 7737) {
            if (resultCode == Activity.RESULT_OK) {
                // On OK with an account, the build is posted to the main thread and
                // waitingForAccount stays set, so lifecycle events are not sent; without an
                // account, waiting ends.
                boolean flipboardAccount = !FlipboardManager.instance.user.hasNoFlipboardAccount();
                if (flipboardAccount) {
                    waitingForAccount = true;
                    FlipboardManager.instance.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            tryBeginBuildingFlipboard();
                        }
                    });
                }  else {
                    waitingForAccount = false;
                }
            } else {
                // A result extra of 101 from the account screen sends the user to LoginActivity
                // with request code 1.
                if (intent != null && intent.getIntExtra("result", 0) == 101) {
                    succeeded = true;
                    FlipboardManager.instance.launchExtras = null;
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivityForResult(loginIntent, 1);
                }
                // The picker's pickerCompleted flag is cleared when account creation returns to
                // the picker page without an OK result.
                if (pager != null && pager.getCurrentItem() == 1) {
                    CategoryPickerFragment picker = (CategoryPickerFragment) ((FirstRunActivity$PhoneFirstRunPagerAdapter) pager.getAdapter()).getCategoryFragment();
                    if (picker != null) {
                        picker.pickerCompleted = false;
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Any other request that returns OK, such as login with request code 1, ends this
            // activity.
            finish();
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true without starting a search consumes the search request while first run is
        // shown.
        return true;
    }

    /**
     * Maps the current layout to a page type. The grid asks FirstRunView and cover-only mode is
     * always cover, while the pager maps position 0 to cover and 1 to category_selector and leaves
     * null for any other position.
     */
    private FirstRunView$PageType getCurrentPageType() {
        FirstRunView$PageType type = null;
        if (useFirstRunView) {
            type = firstRunView.getCurrentPageType();
        } else if (showCoverPage) {
            type = FirstRunView$PageType.cover;
        } else {
            int position = pager.getCurrentItem();
            if (position == 0) {
                type = FirstRunView$PageType.cover;
            } else if (position == 1) {
                type = FirstRunView$PageType.category_selector;
            }
        }
        return type;
    }

    /**
     * Holder passed to the next instance across configuration changes; its fields are final and
     * set once in the constructor.
     */
    private class DataHolder {
        final ConfigFirstLaunch firstLaunchConfig;
        final Set<FirstRunSection> selectedSections;
        final TOCBuilder.TOCBuilderObserver tocObserver;

        public DataHolder(Set<FirstRunSection> selectedSections, ConfigFirstLaunch firstLaunchConfig, TOCBuilder.TOCBuilderObserver tocObserver) {
            this.selectedSections = selectedSections;
            this.firstLaunchConfig = firstLaunchConfig;
            this.tocObserver = tocObserver;
        }
    }

    /**
     * Wraps a runnable so the wake lock is released in finally, even if the runnable throws,
     * pairing each acquire in stayAwakeAndRun with one release.
     */
    public static class StayAwakeTask implements Runnable {
        private Runnable runnable;
        private PowerManager.WakeLock wake;

        public StayAwakeTask(Runnable runnable, PowerManager.WakeLock wake) {
            this.runnable = runnable;
            this.wake = wake;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } finally {
                wake.release();
            }
        }
    }
}
