/*
 * Builds one section of the settings screen, chosen by the integer argument given to newInstance,
 * then fills in summaries from live app state and reacts to clicks and value changes. onCreate
 * loads the section's XML and adds or removes entries. If a dialog key was passed, it then replays
 * a click on that entry. Clicks either start activities or show choice dialogs whose button
 * handlers are separate listener classes; those classes reach back in through the package-level
 * static helpers and the final show/reload methods. Settings are read and written through one
 * shared-preferences file. Push-notification changes are kept in memory and sent once, in
 * onDestroy, and the content-guide observer registered here is removed there too.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.WindowManager;
import android.webkit.WebView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.UrlDrawable;
import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.gui.settings.FLCheckBoxPreference;
import flipboard.gui.settings.FLPreference;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigEdition;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.SectionPageTemplate;
import flipboard.model.UserState$MutedAuthor;
import flipboard.model.UserState$State;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.service.RemoteWatchedFile.Observer;
import flipboard.service.Section;
import flipboard.service.SyncJob;
import flipboard.service.User;
import flipboard.util.ActivityUtil;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.HelpshiftHelper;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.widget.FlipboardWidgetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class FLPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * Static, so it is shared by every instance of this fragment; null means no template is
     * forced, and the force-template summary then reads "Not forced".
     */
    public static SectionPageTemplate forcedTemplate;
    // True when the VM may use more than 63 MB of heap
    public static final boolean hasLargeHeap = Runtime.getRuntime().maxMemory() > 66060288L;
    /**
     * The listener that bindPreference attaches; bindPreference also calls it once directly, so a
     * bound entry shows its stored value before the user changes anything.
     */
    final Preference.OnPreferenceChangeListener changeListener = new FLPreferenceFragmentValueChangeListener(this);
    FlipboardActivity activity;
    Context context;
    /**
     * Set together with contentGuideObserver by openContentGuide; onDestroy unregisters the
     * observer and clears both fields only when both are non-null.
     */
    RemoteWatchedFile contentGuideFile;
    RemoteWatchedFile.Observer contentGuideObserver;
    final FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * Turns true only at the end of onCreate; onPreferenceChange reads it so the restart prompt
     * for the topics experiment override cannot appear while the screen is still being built.
     */
    boolean initialized = false;
    /**
     * Set just before onCreate replays the click for a dialog key passed in the arguments.
     */
    boolean openingDialog = false;
    /**
     * Written only through markSettingsChanged.
     */
    boolean settingsChanged = false;
    /**
     * Opened on the same file name that is given to the preference manager, so values the XML
     * entries persist and values this class reads or seeds directly live in one store.
     */
    SharedPreferences prefs;
    /**
     * Loaded only when the notifications section is built; later changes to pushSettingsChanged
     * decide whether onDestroy sends it to the user.
     */
    FLObject pushSettings;
    boolean pushSettingsChanged;

    // Opens the settings screen of a connected service account
    static void openServiceSettings(Activity activity, String accountName, String accountId, Account account) {
        // The account image and screen name are read from the account's user service, so account
        // must be non-null here. Request code 10 is the code that onActivityResult maps to a
        // refresh of the read-later summary.
        Intent intent = new Intent(activity, ServiceSettingsActivity.class);
        intent.putExtra("account_name", accountName);
        intent.putExtra("account_image", account.userService.getProfileImage());
        intent.putExtra("account_username", account.userService.screenname);
        intent.putExtra("account_id", accountId);
        activity.startActivityForResult(intent, 10);
    }

    /**
     * updateSummaryByKey is private, so this static bridge lets other classes in the package ask a
     * fragment to refresh one entry's summary.
     */
    static void refreshSummary(FLPreferenceFragment fragment, String key) {
        fragment.updateSummaryByKey(key);
    }

    // Shows the edition picker, with a system-provided entry placed first
    static void showEditionPicker(FLPreferenceFragment fragment, List<ConfigEdition> editions) {
        // The synthetic entry is inserted into the caller's list at index 0, so every real edition
        // moves up by one and dialog positions match list positions exactly.
        ConfigEdition systemEdition = new ConfigEdition();
        systemEdition.displayName = fragment.getString(R.string.edition_system);
        systemEdition.language = "language_system";
        systemEdition.locale = "locale_system";
        editions.add(0, systemEdition);
        CharSequence[] editionNames = new CharSequence[editions.size()];
        int index = 0;
        // Defaults to 0, the system entry, when no edition is flagged current; if several are
        // flagged, the last one wins. Example: [A, B(current)] becomes [system, A, B] and
        // selection ends at 2.
        int selection = 0;
        for (ConfigEdition edition : editions) {
            editionNames[index] = edition.displayName != null ? edition.displayName : "";
            if (edition.currentEdition) {
                selection = index;
            }
            index++;
        }
        // Captured before the dialog opens and handed to the choice handler along with the full
        // list, so the handler sees which edition was current when the dialog was shown.
        ConfigEdition selectedEdition = editions.get(selection);
        new FLAlertDialog$Builder(fragment.context).setTitle(R.string.choose_edition)
                .setSingleChoiceItems(editionNames, selection,
                        new FLPreferenceFragmentEditionChoice(fragment, editions, selectedEdition)).showDialog();
    }

    /**
     * Always returns true, so a listener can return its result directly as "handled"; the flag
     * makes onDestroy send the push settings.
     */
    static boolean markPushSettingsChanged(FLPreferenceFragment fragment) {
        fragment.pushSettingsChanged = true;
        return true;
    }

    /**
     * Always returns true, like markPushSettingsChanged, so callers can return the call's result
     * as their own.
     */
    static boolean markSettingsChanged(FLPreferenceFragment fragment) {
        fragment.settingsChanged = true;
        return true;
    }

    /**
     * Re-registers the content-guide observer with false, so no guide activity is opened.
     */
    static void reloadContentGuide(FLPreferenceFragment fragment) {
        fragment.openContentGuide(false);
    }

    // Asks for a custom server URL; the cursor starts right after the scheme
    static void showCustomServerUrlDialog(FLPreferenceFragment fragment) {
        FLEditText urlEditText = new FLEditText(fragment.context);
        urlEditText.setInputType(208);
        urlEditText.setSingleLine(true);
        urlEditText.setHorizontallyScrolling(false);
        urlEditText.setMaxLines(Integer.MAX_VALUE);
        urlEditText.setText("https://.newsreader.example");
        urlEditText.setSelection(8);
        // Cancel has no listener, but the dismiss listener still runs whenever the dialog closes,
        // whichever button closed it.
        new FLAlertDialog$Builder(fragment.context).setTitle(R.string.open_url).setCustomView(urlEditText)
                .setPositiveButton(R.string.flip, new FLPreferenceFragmentCustomServerUrlAdd(fragment, urlEditText))
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new FLPreferenceFragmentCustomServerUrlDismiss(fragment)).showDialog();
    }

    // Asks for a custom ad server URL; the cursor starts right after the scheme
    static void showCustomAdServerUrlDialog(FLPreferenceFragment fragment) {
        FLEditText urlEditText = new FLEditText(fragment.context);
        urlEditText.setInputType(208);
        urlEditText.setSingleLine(true);
        urlEditText.setHorizontallyScrolling(false);
        urlEditText.setMaxLines(Integer.MAX_VALUE);
        urlEditText.setText("http://.newsreader.example");
        urlEditText.setSelection(7);
        // Same layout as the server URL dialog, but with the ad-server add and dismiss handlers.
        new FLAlertDialog$Builder(fragment.context).setTitle(R.string.open_url).setCustomView(urlEditText)
                .setPositiveButton(R.string.flip, new FLPreferenceFragmentCustomAdServerUrlAdd(fragment, urlEditText))
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new FLPreferenceFragmentCustomAdServerUrlDismiss(fragment)).showDialog();
    }

    /**
     * sectionKey picks which XML onCreate loads (0 to 7); any other value leaves the screen empty.
     * dialog may be null, or the key of an entry in that section whose click should be replayed on
     * open.
     */
    public static FLPreferenceFragment newInstance(int sectionKey, String dialog) {
        FLPreferenceFragment fragment = new FLPreferenceFragment();
        Bundle args = new Bundle(1);
        args.putInt("pref_section_key", sectionKey);
        args.putString("pref_dialog", dialog);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a FlipboardActivity, or this cast throws; the cache section
        // further requires a SettingsActivity.
        this.context = getActivity();
        this.activity = (FlipboardActivity) this.context;
        // Mode 0 is private mode.
        this.prefs = this.context.getSharedPreferences("flipboard_settings", 0);
        getPreferenceManager().setSharedPreferencesName("flipboard_settings");
        Bundle args = getArguments();
        int header = args.getInt("pref_section_key");
        String dialog = args.getString("pref_dialog");
        switch (header) {
            case 0: {
                addPreferencesFromResource(R.xml.prefs_general);
                PreferenceCategory category = (PreferenceCategory) findPreference("pref_cat_general");
                updateSummary(findPreference("pref_about"));
                Preference updateAccountPref = findPreference("pref_edit_profile");
                Preference signUpPref = findPreference("pref_sign_up");
                Preference logInPref = findPreference("pref_sign_in");
                Preference logOutPref = findPreference("pref_sign_out");
                // Only one pair survives: sign-up and sign-in for users without an account, or
                // edit-profile and sign-out for users with one.
                if (this.flipboardManager.user.hasNoFlipboardAccount()) {
                    category.removePreference(updateAccountPref);
                    category.removePreference(logOutPref);
                } else {
                    category.removePreference(signUpPref);
                    category.removePreference(logInPref);
                }
                // The web-login authorization entry stays only while authorization-code capture is
                // enabled.
                if (!FlipboardAuthenticatorFragment.isAuthorizationCodeCaptureEnabled()) {
                    category.removePreference(findPreference("pref_authorize_web_login"));
                }
                PreferenceCategory optionsCategory = (PreferenceCategory) findPreference("pref_cat_options");
                updateSummary(findPreference("pref_read_later"));
                Preference international = findPreference("pref_international_content_guides");
                // The international guides entry is removed in the China build; in any other build
                // the watched file is registered at once, without opening the guide activity.
                if (FlipboardManager.isChinaBuild) {
                    optionsCategory.removePreference(international);
                } else {
                    openContentGuide(false);
                }
                bindPreference(findPreference("pref_font_size"));
                updateSummary(findPreference("pref_muted_sources"));
                updateSummary(findPreference("pref_widget_updates"));
                updateSummary(findPreference("pref_reduce_data"));
                ListPreference app_mode_preference = (ListPreference) findPreference("pref_app_mode");
                // App mode stays hidden unless the showAppMode flag is true in prefs; when hidden
                // it is removed, not just disabled.
                if (this.prefs.getBoolean("showAppMode", false)) {
                    bindPreference(app_mode_preference);
                } else {
                    optionsCategory.removePreference(app_mode_preference);
                }
                updateSummary(findPreference("pref_content_cache"));
                PreferenceCategory accountCategory = (PreferenceCategory) findPreference("pref_cat_account_settings");
                List<ConfigService> accountServices = null;
                // A service counts only if a class named after its id exists. Example: id "abc"
                // gives the format result flipboard.settings.Abc, and a missing class makes
                // forName throw and skips that service.
                for (ConfigService service : this.flipboardManager.getLoggedInServices()) {
                    String settingsActivityClassName = Format.format("flipboard.settings.%s%s", new Object[]{service.id.substring(0, 1).toUpperCase(), service.id.substring(1)});
                    try {
                        Class.forName(settingsActivityClassName);
                        if (accountServices == null) {
                            accountServices = new ArrayList<>();
                        }
                        accountServices.add(service);
                    } catch (ClassNotFoundException e) {
                    }
                }
                // Only the first service other than the main account gets an entry
                ConfigService accountService = null;
                if (accountServices != null && !accountServices.isEmpty()) {
                    Iterator<ConfigService> iterator = accountServices.iterator();
                    while (accountService == null && iterator.hasNext()) {
                        ConfigService service = iterator.next();
                        if (!"flipboard".equals(service.id)) {
                            accountService = service;
                        }
                    }
                }
                // With no qualifying service, the whole account category is removed instead of
                // being left empty.
                if (accountService == null) {
                    PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preference_screen_general");
                    preferenceScreen.removePreference(accountCategory);
                } else {
                    // The account summary uses account.userService, so the user must hold an
                    // account for the chosen service id.
                    Account account = this.flipboardManager.user.getAccount(accountService.id);
                    Preference pref = new FLPreference(this.context);
                    pref.setTitle(accountService.getName());
                    pref.setSummary(account.userService.screenname);
                    pref.setOnPreferenceClickListener(new FLPreferenceFragmentServiceAccountClick(this, accountService, account));
                    pref.setIcon(new UrlDrawable(getResources(), accountService.getIcon()));
                    accountCategory.addPreference(pref);
                }
                // The internal category is kept only when useTrackedTasks is on; this break skips
                // the removal below. Labs and experiments entries are disabled with a note when
                // their key arrays are empty.
                if (this.flipboardManager.useTrackedTasks) {
                    if (labKeys.length == 0) {
                        Preference labs = findPreference("pref_key_labs");
                        labs.setEnabled(false);
                        labs.setSummary("No labs available right now");
                    }
                    if (experimentKeys.length == 0) {
                        Preference experiments = findPreference("pref_key_experiments");
                        experiments.setEnabled(false);
                        experiments.setSummary("No experiments available right now");
                    }
                    break;
                }
                ((PreferenceScreen) findPreference("preference_screen_general")).removePreference((PreferenceCategory) findPreference("pref_cat_internal"));
                break;
            }
            case 1:
                addPreferencesFromResource(R.xml.prefs_notifications);
                addNotificationPreferences();
                break;
            case 2: {
                addPreferencesFromResource(R.xml.prefs_advanced);
                PreferenceCategory advancedCategory = (PreferenceCategory) findPreference("pref_cat_advanced");
                Preference pref_animate_gifs = findPreference("animate_gifs");
                // The GIF default follows the heap check, and on small heaps the entry is removed
                // altogether, so its default never shows there.
                pref_animate_gifs.setDefaultValue(hasLargeHeap);
                if (!hasLargeHeap) {
                    advancedCategory.removePreference(pref_animate_gifs);
                }
                // Only this entry and the topics override use this fragment as the change
                // listener; onPreferenceChange handles fullscreen by changing the window flags
                // directly.
                findPreference("fullscreen").setOnPreferenceChangeListener(this);
                advancedCategory.removePreference(findPreference("pref_fetch_for_offline"));
                break;
            }
            case 3: {
                addPreferencesFromResource(R.xml.prefs_cache);
                Preference pref_cache_status = findPreference("pref_content_cache_status");
                File dir = DownloadManager.instance.downloadsDir;
                long usedBytes = DownloadManager.instance.totalBytes;
                String usedSize = JavaUtil.formatFileSize(usedBytes);
                String fileCount = String.valueOf(DownloadManager.instance.fileCount);
                // The free figure adds the bytes already used to the free space on the cache's
                // volume, so it shows what the cache could grow to. Example: 100 MB used and 400
                // MB free shows 500 MB.
                String freeSize = JavaUtil.formatFileSize(usedBytes + AndroidUtil.getFreeSpace(dir));
                pref_cache_status.setSummary(Format.format(getString(R.string.cache_status), new Object[]{usedSize, fileCount, freeSize}));
                bindPreference(findPreference("cache_location"));
                bindPreference(findPreference("cache_size"));
                SettingsActivity settingsActivity = (SettingsActivity) this.activity;
                // Records request code 2 with result -1 (Activity.RESULT_OK) on the hosting
                // SettingsActivity; 2 is the code onActivityResult maps to a refresh of the
                // content cache summary.
                settingsActivity.pendingRequestCode = 2;
                settingsActivity.pendingResultCode = -1;
                settingsActivity.hasPendingResult = true;
                break;
            }
            case 4: {
                addPreferencesFromResource(R.xml.prefs_tools);
                Preference baseurlPreference = findPreference("server_baseurl");
                // Each tools URL is seeded into prefs before binding, so bindPreference reads a
                // real URL instead of its empty-string fallback.
                if (!this.prefs.contains("server_baseurl")) {
                    this.prefs.edit().putString("server_baseurl", defaultServerUrl).apply();
                }
                bindPreference(baseurlPreference);
                Preference flipmagProxyPref = findPreference("flipmag_proxy_server");
                if (!this.prefs.contains("flipmag_proxy_server")) {
                    this.prefs.edit().putString("flipmag_proxy_server", "http://cdn.newsreader.example/magazine-beta/magazine").apply();
                }
                bindPreference(flipmagProxyPref);
                Preference adserverBaseurlPreference = findPreference("adserver_baseurl");
                if (!this.prefs.contains("adserver_baseurl")) {
                    this.prefs.edit().putString("adserver_baseurl", defaultAdServerUrl()).apply();
                }
                bindPreference(adserverBaseurlPreference);
                // These three only get summaries; their clicks open custom dialogs in
                // onPreferenceTreeClick rather than a change listener.
                updateSummary(findPreference("locale_override"));
                updateSummary(findPreference("location_override"));
                updateSummary(findPreference("override_rss_html"));
                bindPreference(findPreference("pref_app_mode"));
                bindPreference(findPreference("pref_key_text_override"));
                bindPreference(findPreference("pref_key_flip_orientation"));
                updateSummary(findPreference("pref_key_force_section_template"));
                break;
            }
            case 5:
                addPreferencesFromResource(R.xml.prefs_labs);
                break;
            case 6:
                addPreferencesFromResource(R.xml.prefs_logs);
                addLogPreferences();
                break;
            case 7:
                addPreferencesFromResource(R.xml.prefs_experiments);
                bindPreference(findPreference("pref_key_topics_experiment_type"));
                findPreference("pref_key_topics_experiment_override").setOnPreferenceChangeListener(this);
                break;
            default:
                break;
        }
        // Set before the replayed click below, so a restart prompt triggered from that dialog is
        // not suppressed.
        this.initialized = true;
        if (dialog != null) {
            this.openingDialog = true;
            // The dialog key must name an entry in the section just loaded; findPreference returns
            // null otherwise, and onPreferenceTreeClick reads its key.
            onPreferenceTreeClick(getPreferenceScreen(), findPreference(dialog));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps the watched file from calling back into a destroyed fragment;
        // nulling both makes a second call do nothing.
        if (!(this.contentGuideFile == null || this.contentGuideObserver == null)) {
            this.contentGuideFile.removeObserver(this.contentGuideObserver);
            this.contentGuideFile = null;
            this.contentGuideObserver = null;
        }
        // Push settings go to the user at most once per fragment, and only if a toggle set the
        // flag.
        if (this.pushSettingsChanged) {
            this.flipboardManager.user.updatePushNotificationSettings(this.pushSettings);
        }
    }

    private void addNotificationPreferences() {
        this.pushSettings = this.flipboardManager.user.getPushNotificationSettings();
        // Falls back to an empty object, so every checkbox below reads its state from something
        // non-null.
        if (this.pushSettings == null) {
            this.pushSettings = new FLObject();
        }
        PreferenceCategory notificationsCategory = (PreferenceCategory) findPreference("pref_cat_notifications");
        List<String> pushNotificationSettings = this.flipboardManager.getSettings().PushNotificationSettings;
        // A null server list just leaves the category with only what the XML declares.
        if (pushNotificationSettings != null) {
            for (String notificationKey : pushNotificationSettings) {
                FLCheckBoxPreference permanentNotificationsPreference = new FLCheckBoxPreference(this.context);
                permanentNotificationsPreference.setKey(notificationKey);
                permanentNotificationsPreference.setTitle(this.flipboardManager.getDynamicString(notificationKey));
                // Each checkbox key is the server's setting key, and its title is the dynamic
                // string for the same key, so keys double as string ids.
                permanentNotificationsPreference.setChecked(this.pushSettings.getBoolean(notificationKey));
                permanentNotificationsPreference.setOnPreferenceClickListener(new FLPreferenceFragmentPushNotificationToggle(this));
                notificationsCategory.addPreference(permanentNotificationsPreference);
            }
        }
    }

    private void addLogPreferences() {
        PreferenceCategory logCategory = (PreferenceCategory) findPreference("pref_cat_key_configure_logs");
        for (String name : Log.getLoggerNames()) {
            FLCheckBoxPreference logPreference = new FLCheckBoxPreference(this.context);
            // The key prefix is what onPreferenceChange matches, and the title is the logger name
            // it looks up, so the title must stay exactly the logger's name.
            logPreference.setKey("pref_key_log_" + name);
            logPreference.setTitle(name);
            // Unset logger entries start unchecked.
            logPreference.setDefaultValue(Boolean.valueOf(false));
            logPreference.setOnPreferenceChangeListener(this);
            logCategory.addPreference(logPreference);
        }
    }

    private void updateSummaryByKey(String key) {
        updateSummary(findPreference(key));
    }

    private void updateSummary(Preference pref) {
        // Starts at 3 because the muted-sources case keeps this value without assigning one.
        int summaryType = 3;
        String summary;
        String key = pref.getKey();
        switch (key) {
            case "pref_content_cache":
                summaryType = 6;
                break;
            case "pref_about":
                summaryType = 0;
                break;
            case "override_rss_html":
                summaryType = 9;
                break;
            case "pref_reduce_data":
                summaryType = 5;
                break;
            case "location_override":
                summaryType = 8;
                break;
            case "pref_read_later":
                summaryType = 1;
                break;
            case "locale_override":
                summaryType = 7;
                break;
            case "pref_widget_updates":
                summaryType = 4;
                break;
            case "pref_key_force_section_template":
                summaryType = 10;
                break;
            case "pref_muted_sources":
                break;
            case "pref_international_content_guides":
                summaryType = 2;
                break;
            default:
                // -1 reaches the default branch of the second switch, which returns without
                // touching the summary.
                summaryType = -1;
                break;
        }
        switch (summaryType) {
            case 0:
                // Format: display name, version name, then version code. If the package lookup
                // fails, a warning is logged and the old summary stays.
                try {
                    PackageManager pm = this.context.getPackageManager();
                    PackageInfo info = pm.getPackageInfo(this.context.getPackageName(), 0);
                    String versionStr = info.versionName;
                    int versionCode = info.versionCode;
                    pref.setSummary(Format.format("%s %s, %d", new Object[]{getString(R.string.app_display_name), versionStr, Integer.valueOf(versionCode)}));
                    return;
                } catch (PackageManager.NameNotFoundException e) {
                    FlipboardActivity.activitiesLog.warn(e);
                    return;
                }
            case 1: {
                User user = this.flipboardManager.user;
                StringBuilder sb = new StringBuilder();
                // Lists each logged-in service the user holds an account for, joined with commas;
                // with none, the no-accounts string is shown.
                for (ConfigService service : this.flipboardManager.loggedInServices) {
                    if (user.getAccount(service.id) != null) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(service.getName());
                    }
                }
                if (sb.length() == 0) {
                    sb.append(getResources().getString(R.string.no_accounts));
                }
                summary = sb.toString();
                break;
            }
            case 2:
                // With no current edition the default-edition string is shown.
                summary = this.flipboardManager.currentEdition != null ? this.flipboardManager.currentEdition.displayName : getResources().getString(R.string.edition_default);
                break;
            case 3: {
                int numMuted;
                // Counts muted authors from a copy of the user state: those muted everywhere plus
                // those muted only for the cover-stories section. Example: 2 global and 1
                // cover-stories gives 3, shown with the muted_many string.
                UserState$State newState = this.flipboardManager.user.copyUserState().state;
                if (newState.data != null) {
                    numMuted = 0;
                    if (newState.data.mutedAuthors != null) {
                        numMuted = 0 + newState.data.mutedAuthors.size();
                    }
                    if (newState.data.mutedAuthorsForSectionIdentifiers != null) {
                        List<UserState$MutedAuthor> allMutedAuthors = newState.data.mutedAuthorsForSectionIdentifiers.get(Section.COVER_STORIES_REMOTE_ID);
                        if (allMutedAuthors != null) {
                            numMuted += allMutedAuthors.size();
                        }
                    }
                } else {
                    numMuted = 0;
                }
                // Exactly one uses the singular string, and zero uses muted_none.
                summary = numMuted > 0 ? Format.format(getResources().getString(numMuted == 1 ? R.string.muted_one : R.string.muted_many), new Object[]{Integer.valueOf(numMuted)}) : getResources().getString(R.string.muted_none);
                break;
            }
            case 4: {
                long interval = FlipboardWidgetManager.getInstance().getUpdateInterval();
                // Any interval above 36000000 picks the 12-hour label, any positive value up to
                // that picks hourly, and zero or below picks never.
                summary = interval > 36000000L ? getResources().getString(R.string.widget_update_12h) : interval > 0 ? getResources().getString(R.string.widget_update_hourly) : getResources().getString(R.string.widget_update_never);
                break;
            }
            case 5: {
                String mobileDataSetting = NetworkManager.sharedInstance.mobileDataSetting;
                int dataSetting = 0;
                // The mobile data string maps to 0 for enabled, 1 for on-demand and 2 for
                // disabled; any other value gives -1.
                switch (mobileDataSetting) {
                    case "enabled":
                        break;
                    case "disabled":
                        dataSetting = 2;
                        break;
                    case "ondemand":
                        dataSetting = 1;
                        break;
                    default:
                        dataSetting = -1;
                        break;
                }
                switch (dataSetting) {
                    case 0:
                        summary = getString(R.string.mobile_data_enabled_summary);
                        break;
                    case 1:
                        summary = getString(R.string.mobile_data_on_demand_summary);
                        break;
                    case 2:
                        // The disabled text has a separate China-build wording.
                        summary = FlipboardManager.isChinaBuild ? getString(R.string.mobile_data_disabled_summary_china) : getString(R.string.mobile_data_disabled_summary);
                        break;
                    default:
                        // An unknown setting sets a null summary, clearing any text shown before.
                        summary = null;
                        break;
                }
                pref.setSummary(summary);
                return;
            }
            case 6: {
                // Defaults are external storage and 128MB. Any location other than "external"
                // shows the internal label. Example: internal and 256MB gives "<internal label>,
                // 256MB".
                String cacheLocation = this.prefs.getString("cache_location", "external");
                String cacheSize = this.prefs.getString("cache_size", "128MB");
                String locationString = "external".equals(cacheLocation) ? getResources().getString(R.string.cache_location_external) : getResources().getString(R.string.cache_location_internal);
                summary = locationString + ", " + cacheSize;
                break;
            }
            case 7:
                summary = this.prefs.getString("locale_override", "System Provided");
                break;
            case 8:
                // Any stored value, whatever it is, is shown as China; only a missing value shows
                // Disabled.
                summary = this.prefs.getString("location_override", null) == null ? "Disabled" : "China";
                pref.setSummary(summary);
                return;
            case 9:
                // The stored override wins, then the feed template URL from server settings, then
                // the localhost placeholder.
                summary = this.prefs.getString("override_rss_html", this.flipboardManager.getSettings().FeedTemplateHTMLURLString != null ? this.flipboardManager.getSettings().FeedTemplateHTMLURLString : "http://localhost/template.html");
                break;
            case 10:
                if (forcedTemplate != null) {
                    summary = forcedTemplate.name;
                    break;
                }
                summary = "Not forced";
                break;
            default:
                return;
        }
        pref.setSummary(summary);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Default choice index shared by several cases below: it stays 1 for on-demand data use,
        // for a location override that is set, and for mid-range widget intervals.
        int selection = 1;
        switch (preference.getKey()) {
            case "pref_about":
                startActivity(new Intent(this.context, AboutActivity.class));
                return true;
            case "pref_help":
                HelpshiftHelper.showHelp(this.activity, null);
                return true;
            case "pref_authorize_web_login":
                ActivityUtil.openTokenUriFragment(this.activity, null);
                return true;
            case "pref_edit_profile":
                startActivityForResult(new Intent(this.context, UpdateAccountActivity.class), 7747);
                return true;
            case "pref_sign_up":
                startActivity(new Intent(this.context, CreateAccountActivity.class));
                return true;
            case "pref_sign_in":
                startActivity(new Intent(this.context, LoginActivity.class));
                return true;
            case "pref_sign_out":
                new FLAlertDialog$Builder(this.context).setTitle(Format.format(getString(R.string.sign_out_title_format), new Object[]{"Newsreader"})).setPositiveButton(R.string.sign_out, new FLPreferenceFragmentSignOutConfirm(this)).setNegativeButton(R.string.cancel, null).setContent(R.string.sign_out_confirm_message).showDialog();
                return true;
            case "pref_read_later":
                startActivity(new Intent(this.context, ReadLaterActivity.class));
                return true;
            case "pref_international_content_guides":
                openContentGuide(true);
                return true;
            case "pref_notification_settings":
                ActivityUtil.openSettingsSection(this.context, 1);
                return true;
            case "pref_muted_sources":
                startActivityForResult(new Intent(this.context, MuteActivity.class), 4);
                return true;
            case "pref_advanced":
                ActivityUtil.openSettingsSection(this.context, 2);
                return true;
            case "pref_content_cache":
                ActivityUtil.openSettingsSection(this.context, 3);
                return true;
            case "pref_content_cache_clear":
                new FLAlertDialog$Builder(this.context).setTitle(R.string.clear_cache_title).setContent(R.string.clear_cache_message).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new FLPreferenceFragmentClearCacheConfirm(this)).showDialog();
                return true;
            case "pref_widget_updates":
                // When the data-use dialog flag is set, this click shows nothing here and falls
                // through to return false.
                if (!this.flipboardManager.shouldShowDataUseDialog) {
                    FlipboardWidgetManager widgetManager = FlipboardWidgetManager.getInstance();
                    long updatePeriod = widgetManager.getUpdateInterval();
                    // Maps the interval to a dialog index. Example: 0 gives 0, 3600000 keeps 1,
                    // 7200000 or more gives 2, and a negative interval keeps 1.
                    if (updatePeriod >= 0) {
                        if (updatePeriod == 0) {
                            selection = 0;
                        } else if (updatePeriod <= 0 || updatePeriod >= 7200000) {
                            selection = 2;
                        }
                    }
                    FLAlertDialog$Builder builder = new FLAlertDialog$Builder(this.context).setTitle(R.string.widget_updates);
                    builder.setSingleChoiceItems(builder.context.getResources().getTextArray(R.array.widget_update_interval_options), selection, new FLPreferenceFragmentWidgetUpdatesChoice(this, widgetManager)).showDialog();
                }
                break;
            case "pref_reduce_data": {
                String[] options = FlipboardManager.isChinaBuild ? getResources().getStringArray(R.array.mobile_data_options_china) : getResources().getStringArray(R.array.mobile_data_options);
                // enabled gives 0, ondemand keeps the initial 1, disabled gives 2, and any other
                // value gives -1, so no item starts checked.
                switch (NetworkManager.sharedInstance.mobileDataSetting) {
                    case "enabled":
                        selection = 0;
                        break;
                    case "ondemand":
                        break;
                    case "disabled":
                        selection = 2;
                        break;
                    default:
                        selection = -1;
                        break;
                }
                new FLAlertDialog$Builder(this.context).setTitle(R.string.mobile_data_use).setSingleChoiceItems(options, selection, new FLPreferenceFragmentMobileDataChoice(this)).showDialog();
                break;
            }
            case "pref_fetch_for_offline":
                // Runs a sync job over all of the user's sections, using the activity as context.
                new SyncJob(this.activity, this.flipboardManager.user.sections).perform();
                break;
            case "pref_tools":
                ActivityUtil.openSettingsSection(this.context, 4);
                break;
            case "pref_key_labs":
                ActivityUtil.openSettingsSection(this.context, 5);
                break;
            case "pref_key_experiments":
                ActivityUtil.openSettingsSection(this.context, 7);
                break;
            case "pref_key_requests_log":
                // Opens the request log in a generic fragment host; 3 is passed through as its
                // fragment id.
                startActivity(GenericFragmentActivity.createFragmentIntent(this.context, "Request Log", 3));
                break;
            case "pref_key_configure_logs":
                ActivityUtil.openSettingsSection(this.context, 6);
                break;
            case "pref_key_changelog": {
                // Loads the changelog from the app's bundled assets, not from the network.
                WebView changeLogView = new WebView(this.activity);
                changeLogView.loadUrl("file:///android_asset/changelog.html");
                new FLAlertDialog$Builder(this.activity).setTitle("Changelog").setCustomView(changeLogView).setPositiveButton("Done", null).showDialog();
                break;
            }
            case "server_baseurl":
                showServerUrlDialog();
                break;
            case "flipmag_proxy_server": {
                FLEditText flipmagProxyEditText = new FLEditText(this.context);
                flipmagProxyEditText.setInputType(208);
                flipmagProxyEditText.setSingleLine(true);
                flipmagProxyEditText.setHorizontallyScrolling(false);
                flipmagProxyEditText.setMaxLines(Integer.MAX_VALUE);
                flipmagProxyEditText.setText(this.prefs.getString("flipmag_proxy_server", "http://cdn.newsreader.example/magazine-beta/magazine"));
                new FLAlertDialog$Builder(this.context).setTitle(R.string.magazine_proxy_server).setCustomView(flipmagProxyEditText).setPositiveButton(R.string.save, new FLPreferenceFragmentFlipmagProxySave(this, flipmagProxyEditText)).setNegativeButton(R.string.cancel, null).setNeutralButton(R.string.use_default, new FLPreferenceFragmentFlipmagProxyReset(this)).setAccentColor().showDialog();
                break;
            }
            case "adserver_baseurl":
                showAdServerUrlDialog();
                break;
            case "locale_override":
                showLocaleDialog();
                break;
            case "location_override":
                // With no override set, the first location option is checked; otherwise the
                // second.
                if (NetworkManager.sharedInstance.locationOverride == null) {
                    selection = 0;
                }
                new FLAlertDialog$Builder(this.context).setTitle(R.string.location_override).setSingleChoiceItems(locationOptions, selection, new FLPreferenceFragmentLocationChoice(this)).showDialog();
                break;
            case "override_rss_html": {
                FLEditText rssTemplateEditText = new FLEditText(getActivity());
                // Shows the stored override, or an empty field with the localhost placeholder as
                // hint when none is stored.
                rssTemplateEditText.setText(this.prefs.getString("override_rss_html", ""));
                rssTemplateEditText.setHint("http://localhost/template.html");
                new FLAlertDialog$Builder(this.context).setTitle(R.string.rss_template_override).setCustomView(rssTemplateEditText).setPositiveButton(R.string.ok, new FLPreferenceFragmentRssTemplateSave(this, rssTemplateEditText)).setNeutralButton(R.string.use_default, new FLPreferenceFragmentRssTemplateReset(this, rssTemplateEditText)).setNegativeButton(R.string.cancel, null).showDialog();
                break;
            }
            case "pref_key_crash":
                // Throws an unchecked exception straight out of the click handler, so the app
                // crashes on purpose.
                throw new RuntimeException("Test crash");
            case "pref_key_update_prompt":
                this.flipboardManager.showUpdateDialog(this.activity);
                break;
            case "pref_key_rate_prompt":
                this.flipboardManager.showRateDialog(this.activity);
                break;
            case "pref_key_force_section_template":
                showTemplateDialog();
                break;
            case "pref_key_wipe_hints_usage": {
                // The number of cleared hint keys is reported in a success toast.
                int removedCount = HintManager.instance.clearCachedKeys();
                this.activity.getToast().show(R.drawable.toast_success, Format.format("Removed %d cached events", new Object[]{Integer.valueOf(removedCount)}));
                break;
            }
            case "pref_key_toolbar_lab":
                startActivity(new Intent(this.activity, TestActivity.class));
                break;
            default:
                break;
        }
        // Cases that break instead of returning end here, and false lets PreferenceFragment run
        // its default click handling as well.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        // Per the preference API, returning true lets the new value be stored and shown, and false
        // rejects the change.
        boolean handled = true;
        String key = pref.getKey();
        switch (key) {
            case "pref_key_topics_experiment_override":
                if (this.initialized) {
                    showRestartDialog();
                }
                break;
            case "fullscreen":
                // Both keys handled here are checkboxes, so newValue is a Boolean.
                if (((Boolean) newValue).booleanValue()) {
                    this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;
                }
                // 1024 is the value of WindowManager.LayoutParams.FLAG_FULLSCREEN, so this undoes
                // the flag set above.
                this.activity.getWindow().clearFlags(1024);
                break;
            default:
                // Matches any key containing the log prefix. The logger is looked up by the
                // entry's title, which addLogPreferences set to the logger name.
                if (key.contains("pref_key_log_")) {
                    Log.getLogger(pref.getTitle().toString()).setLoggingEnabled(((Boolean) newValue).booleanValue());
                    break;
                }
                // Keys not handled here return false, so their change is rejected instead of
                // stored.
                handled = false;
                break;
        }
        return handled;
    }

    private void bindPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(this.changeListener);
        // Reads the stored value as a string, with an empty-string fallback; a bound entry's
        // stored value must be a string, because SharedPreferences.getString throws on other
        // types.
        this.changeListener.onPreferenceChange(preference, this.prefs.getString(preference.getKey(), ""));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 comes from openServiceSettings, 2 from the cache section's pending result, and 4 from
        // the muted-sources activity; other codes change nothing.
        if (requestCode == 10) {
            updateSummaryByKey("pref_read_later");
        } else if (requestCode == 2) {
            updateSummaryByKey("pref_content_cache");
        } else if (requestCode == 4) {
            updateSummaryByKey("pref_muted_sources");
        }
    }

    private void openContentGuide(boolean openContentGuideActivity) {
        // The old observer is removed before a new one replaces it, so one fragment never keeps
        // two observers on the content-guide file.
        if (this.contentGuideFile != null) {
            this.contentGuideFile.removeObserver(this.contentGuideObserver);
        }
        this.contentGuideObserver = new FLPreferenceFragmentContentGuideObserver(this, openContentGuideActivity);
        // The true or false flag is passed to the new observer; the watched-file lookup both
        // returns the file and registers the observer.
        this.contentGuideFile = this.flipboardManager.getWatchedFile("contentGuide.json", this.contentGuideObserver);
    }

    /**
     * Checked against zero length only in the internal category of the general section; an empty
     * array disables the matching entry.
     */
    private static final String[] labKeys = {"always_allow_rotation", "detail_to_detail_on_phone", "pref_key_toolbar_lab"};
    private static final String[] experimentKeys = {"pref_key_force_high_density_home_feed_cover"};

    /**
     * Read once when the class loads, so later changes to the API base URL do not change this
     * default.
     */
    public static final String defaultServerUrl = FlipboardManager.getApiBaseUrl();
    /**
     * Built-in server choices; showServerUrlDialog merges them with user-added URLs, so duplicates
     * collapse into one entry.
     */
    public static final HashSet<String> serverBaseUrls = new HashSet<>(Arrays.asList(new String[]{"https://prod.newsreader.example", "https://laika.newsreader.example", "https://bogus.newsreader.example", "https://crystal.newsreader.example", "https://china.newsreader.example", "https://staging.newsreader.example", "https://beta.newsreader.example", "https://prodfosho.newsreader.example"}));

    final void showServerUrlDialog() {
        // Copied because a set returned by SharedPreferences.getStringSet must not be modified in
        // place.
        HashSet<String> userUrls = new HashSet<String>(this.prefs.getStringSet("server_base_urls", new HashSet<String>()));
        userUrls.addAll(serverBaseUrls);
        String currentServerBaseUrl = this.prefs.getString("server_baseurl", defaultServerUrl);
        // The array has one slot more than the set; toArray fills the set's items, and the last
        // slot gets the custom-URL label. Example: 2 user URLs plus 8 built-ins, none shared,
        // gives 10 URLs and an 11-slot array.
        String[] urls = userUrls.toArray(new String[(userUrls.size() + 1)]);
        urls[urls.length - 1] = getString(R.string.custom_url);
        // After sorting, the custom label sits among the URLs alphabetically, so its position
        // depends on its text; handlers must match by value, not by last index.
        Arrays.sort(urls);
        // If the current URL is not in the list, indexOf returns -1 and no item starts checked.
        new FLAlertDialog$Builder(this.context).setTitle(R.string.server_url).setSingleChoiceItems(urls, Arrays.asList(urls).indexOf(currentServerBaseUrl), new FLPreferenceFragmentCustomServerUrlChoice(this)).setPositiveButton(R.string.save, new FLPreferenceFragmentServerUrlApply(this, urls, currentServerBaseUrl, userUrls)).setNegativeButton(R.string.cancel, null).setNeutralButton(R.string.reset, new FLPreferenceFragmentServerUrlReset(this)).setAccentColor().showDialog();
    }

    final void showRestartDialog() {
        // A plain content dialog: Later only closes it, and Restart runs the restart handler.
        new FLAlertDialog$Builder(this.context).setContent("Restart required for settings change.").setNegativeButton("Later", null).setPositiveButton("Restart", new FLPreferenceFragmentRestartConfirm(this)).showDialog();
    }

    /**
     * Built-in ad-server choices; they include both values defaultAdServerUrl can return.
     */
    public static final HashSet<String> adServerBaseUrls = new HashSet<>(Arrays.asList(new String[]{"https://ad-beta.newsreader.example", "https://ad.newsreader.example"}));

    final void showAdServerUrlDialog() {
        // Same steps as showServerUrlDialog, with the ad-server set, key, default and handlers.
        HashSet<String> userUrls = new HashSet<String>(this.prefs.getStringSet("ad_server_base_urls", new HashSet<String>()));
        userUrls.addAll(adServerBaseUrls);
        String currentAdServerBaseUrl = this.prefs.getString("adserver_baseurl", defaultAdServerUrl());
        String[] urls = userUrls.toArray(new String[(userUrls.size() + 1)]);
        urls[urls.length - 1] = getString(R.string.custom_url);
        Arrays.sort(urls);
        new FLAlertDialog$Builder(this.context).setTitle(R.string.ad_server_url).setSingleChoiceItems(urls, Arrays.asList(urls).indexOf(currentAdServerBaseUrl), new FLPreferenceFragmentCustomAdServerUrlChoice(this)).setPositiveButton(R.string.save, new FLPreferenceFragmentAdServerUrlApply(this, urls, currentAdServerBaseUrl, userUrls)).setNegativeButton(R.string.cancel, null).setNeutralButton(R.string.reset, new FLPreferenceFragmentAdServerUrlReset(this)).setAccentColor().showDialog();
    }

    /**
     * Index 0 means no override; showLocaleDialog treats it apart from real locales, and Custom...
     * is a plain entry in the list.
     */
    public static final String[] localeOptions = new String[]{"System Provided", "en_US", "en_UK", "en_AU", "en_CA", "fr_FR", "de_DE", "es_ES", "it_IT", "nl_NL", "ja_JP", "zh_CN", "zh_TW", "zh_HK", "ko_KR", "pt_BR", "pt_PT", "Custom..."};
    /**
     * Order matters: location_override uses index 0 for no override and 1 for China.
     */
    public static final String[] locationOptions = new String[]{"No Override", "China"};

    final void showLocaleDialog() {
        String currentLocaleOverride = this.prefs.getString("locale_override", null);
        String[] options;
        int selection = 0;
        // Starts at 1, so a stored value equal to the first option, or none, leaves selection at
        // 0.
        for (int i = 1; i < localeOptions.length; i++) {
            if (localeOptions[i].equals(currentLocaleOverride)) {
                selection = i;
            }
        }
        // A custom locale that is not in the list is shown as the first option
        if (selection == 0 && currentLocaleOverride != null && !currentLocaleOverride.equals(localeOptions[0])) {
            // Example: a stored sv_SE gives 19 options with sv_SE first, and selection 0 then
            // points at it.
            options = new String[(localeOptions.length + 1)];
            options[0] = currentLocaleOverride;
            System.arraycopy(localeOptions, 0, options, 1, localeOptions.length);
        } else {
            options = localeOptions;
        }
        new FLAlertDialog$Builder(this.context).setTitle(R.string.locale_override).setSingleChoiceItems(options, selection, new FLPreferenceFragmentLocaleChoice(this, options, currentLocaleOverride)).showDialog();
    }

    // Shows this screen again so that it reads the changed settings (without reopening a dialog)
    final void reloadPreferences() {
        // Removing the extra keeps the restarted screen from replaying the dialog click again.
        this.activity.getIntent().removeExtra("pref_dialog");
        this.activity.restartActivity();
    }

    // After a custom server URL was entered, the list is shown again to pick it
    final void onServerDialogDismissed() {
        showServerUrlDialog();
    }

    /**
     * Shows the ad-server list again after the custom ad URL dialog closes, the same way as for
     * the main server.
     */
    final void onAdServerDialogDismissed() {
        showAdServerUrlDialog();
    }

    /**
     * Beta ads when useTrackedTasks is on, production ads otherwise.
     */
    public static String defaultAdServerUrl() {
        return FlipboardManager.instance.useTrackedTasks ? "https://ad-beta.newsreader.example" : "https://ad.newsreader.example";
    }

    private void showTemplateDialog() {
        // One extra slot for the Not forced entry at index 0.
        String[] options = new String[(FlipboardApplication.instance.sectionPageTemplates.size() + 1)];
        options[0] = "Not forced";
        int i = 0;
        // i is incremented first, so the template at list position k lands at option k + 1.
        for (SectionPageTemplate template : FlipboardApplication.instance.sectionPageTemplates) {
            i++;
            options[i] = template.name;
        }
        // A plain item list, so no entry starts checked, even when a template is already forced.
        new FLAlertDialog$Builder(this.context).setTitle(R.string.section_template).setItems(options, new FLPreferenceFragmentSectionTemplateChoice(this)).showDialog();
    }
}
