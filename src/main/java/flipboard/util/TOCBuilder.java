/*
 * Builds a new user's first set of sections on first launch and fetches their first content. Both
 * entry points fill the user's section list and then queue one update request for the cover
 * section plus the first few sections. buildFromSelectedSections hands its list to
 * buildWithSections, while buildFlipboard does this itself in a background task once settings are
 * available. A TOCBuilderObserver watches the requested sections and, as each one finishes, may
 * open the launch screen, a governor alert or a failure dialog. The static completionReported
 * flag, reset by both entry points, limits the completion hook and usage event to one report per
 * build.
 */
package flipboard.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.NetworkManager;
import flipboard.model.ConditionalSection;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FeedItem;
import flipboard.model.FirstRunSection;
import flipboard.service.DialogHandler;
import flipboard.service.Flap$GovernorException;
import flipboard.service.Flap$ServiceDownForMaintenanceException;
import flipboard.service.Flap$UpdateRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$SectionsAndAccountMessage;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.service.User;
import flipboard.usage.UsageEvent;




import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimerTask;

public class TOCBuilder {
    /**
     * Shared by all observers. It is set when the completion path first runs, so later finishing
     * sections or another observer do not call onComplete or submit the activation event again.
     */
    static boolean completionReported = false;
    /**
     * Tag of the progress dialog that buildFlipboard shows and that the observer dismisses on
     * success.
     */
    public static String dialogTag = "dialog_building_toc";

    /**
     * Requests content for the cover section and the first sections of the given list, and
     * attaches observer (which may be null) to each requested section. When firstSectionOnly is
     * true the list must not be empty, because index 0 is always fetched.
     */
    public static void buildWithSections(final FlipboardActivity activity, final List<Section> sections, final TOCBuilderObserver observer, boolean firstSectionOnly) {
        int i = 0;
        FlipboardManager flipboardManager = FlipboardManager.instance;
        final User user = flipboardManager.user;
        for (Section section : sections) {
            // Every given section is marked loaded, including the ones this request does not
            // fetch.
            section.loaded = true;
        }
        Flap$UpdateRequest createUpdateRequest = flipboardManager.getFlap().createUpdateRequest(user, false);
        if (observer != null) {
            user.coverSection.addObserver(observer);
        }
        createUpdateRequest.addSection(user.coverSection, null, null);
        // Highest list index to fetch: 0 when only the first section is wanted, otherwise at most
        // 2, so at most three sections besides the cover. With 5 sections min is 2 (indices 0 to
        // 2); with 2 sections it is 1; with an empty list it is -1 and the loop adds nothing.
        int min = firstSectionOnly ? 0 : Math.min(2, sections.size() - 1);
        while (i <= min) {
            Section section = sections.get(i);
            createUpdateRequest.addSection(section, null, null);
            if (observer != null) {
                section.addObserver(observer);
            }
            i++;
        }
        user.updateLastRefreshTime();
        // The request is given the whole list as cover sections, even though only some of them
        // were added above.
        createUpdateRequest.setCoverSections(sections);
        // Whenever the request invokes its callback, the maintenance dialog is shown on activity,
        // called directly on the thread that runs the callback.
        createUpdateRequest.callback = new Callback<Object>() {
            public final void call(Object obj) {
                DialogHandler.showMaintenanceDialog(activity);
            }
        };
        createUpdateRequest.enqueue();
    }

    /**
     * Turns the topics picked in the first-run picker into the user's sections, merges in default
     * and conditional sections, then fetches content through buildWithSections. Sections backed by
     * a service are added to the user but are not passed on for fetching.
     */
    public static void buildFromSelectedSections(final FlipboardActivity activity, ConfigFirstLaunch configFirstLaunch, Set<FirstRunSection> selectedSections, TOCBuilderObserver observer) {
        // Next insertion position for service-backed default sections, which go into consecutive
        // slots starting at index 2.
        int i = 2;
        FlipboardManager flipboardManager = FlipboardManager.instance;
        User user = flipboardManager.user;
        completionReported = false;
        ArrayList firstRunSections = new ArrayList();
        // In TV mode the picker's own order is kept by walking SectionsToChooseFrom and keeping
        // the selected entries; otherwise the order is the set's iteration order.
        if (FlipboardApplication.instance.tvMode) {
            for (FirstRunSection firstRunSection : configFirstLaunch.SectionsToChooseFrom) {
                if (selectedSections.contains(firstRunSection)) {
                    firstRunSections.add(firstRunSection);
                }
            }
        } else {
            firstRunSections.addAll(selectedSections);
        }
        // TopicPickerDefaultSections is used only outside TV mode and only when it is present;
        // otherwise DefaultSections is used.
        List<FirstRunSection> defaultSections = (FlipboardApplication.instance.tvMode || configFirstLaunch.TopicPickerDefaultSections == null) ? configFirstLaunch.DefaultSections : configFirstLaunch.TopicPickerDefaultSections;
        for (FirstRunSection defaultSection : defaultSections) {
            if (flipboardManager.hasService(defaultSection.remoteid)) {
                // The position is clamped to the list size, so a short list gets the section
                // appended. Example: picks [A,B,C] and defaults [S1 with service, D without, S2
                // with service]. S1 goes in at 2, giving [A,B,S1,C]; D is appended, giving
                // [A,B,S1,C,D]; S2 goes in at 3, giving [A,B,S1,S2,C,D]. With only [A] picked, S1
                // lands at index 1.
                firstRunSections.add(i <= firstRunSections.size() ? i : firstRunSections.size(), defaultSection);
                i++;
            } else {
                // Defaults without a service go to the end, after every picked section.
                firstRunSections.add(defaultSection);
            }
        }
        List<ConditionalSection> conditionalSections = flipboardManager.getSettings().ConditionalFirstLaunchSections;
        if (conditionalSections != null) {
            for (ConditionalSection conditionalSection : conditionalSections) {
                // A section with no conditions always matches. With conditions, one matching list
                // is enough: device model, brand, default locale string or manufacturer, each
                // compared as a whole value and ignoring case. A conditions object whose lists are
                // all null never matches.
                boolean matches = conditionalSection.conditions == null;
                if (!matches) {
                    if (!(conditionalSection.conditions.devices == null || Build.MODEL == null)) {
                        matches = containsIgnoreCase(Build.MODEL, conditionalSection.conditions.devices);
                    }
                    if (!(matches || conditionalSection.conditions.brands == null || Build.BRAND == null)) {
                        matches = containsIgnoreCase(Build.BRAND, conditionalSection.conditions.brands);
                    }
                    if (!(matches || conditionalSection.conditions.locales == null)) {
                        matches = containsIgnoreCase(Locale.getDefault().toString(), conditionalSection.conditions.locales);
                    }
                    if (!(matches || conditionalSection.conditions.manufacturers == null || Build.MANUFACTURER == null)) {
                        matches = containsIgnoreCase(Build.MANUFACTURER, conditionalSection.conditions.manufacturers);
                    }
                }
                if (matches) {
                    // An index outside 0..size, including a negative one, appends the section
                    // instead of inserting it.
                    if (conditionalSection.index < 0 || conditionalSection.index > firstRunSections.size()) {
                        firstRunSections.add(conditionalSection.section);
                    } else {
                        firstRunSections.add(conditionalSection.index, conditionalSection.section);
                    }
                }
            }
        }
        List newSections = new ArrayList();
        int index = 0;
        // Entries become user sections in final list order. isLast is true only for the final
        // entry and is passed on to user.addSection.
        for (FirstRunSection firstRunSection : (List<FirstRunSection>) firstRunSections) {
            boolean isLast = index == firstRunSections.size() + -1;
            // A service-backed section is built from its remote id, marked loaded and added with
            // false. It is left out of newSections, so it is not fetched.
            if (flipboardManager.hasService(firstRunSection.remoteid)) {
                Section section = new Section(firstRunSection.remoteid, firstRunSection.title, firstRunSection.remoteid, null, false);
                section.loaded = true;
                user.addSection(section, false, isLast, UsageEvent.FollowFrom.first_launch);
            } else {
                // Other sections are added with true, and the section returned by addSection is
                // the one that gets fetched.
                newSections.add(user.addSection(new Section(firstRunSection, firstRunSection.title), true, isLast, UsageEvent.FollowFrom.first_launch));
            }
            index++;
        }
        // Of these non-service sections, at most the first three are requested, along with the
        // cover.
        buildWithSections(activity, newSections, observer, false);
    }

    /**
     * Tests for an exact match ignoring case, not a substring. A null value returns false, null
     * candidates are skipped, and collection itself must be non-null.
     */
    private static boolean containsIgnoreCase(String value, Collection<String> collection) {
        if (value != null) {
            for (String candidate : collection) {
                if (candidate != null && value.equalsIgnoreCase(candidate)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a default set of sections without a topic picker. It shows a progress dialog, waits
     * for settings if needed, then adds pre-selected and default sections in a background task and
     * fetches the cover plus the first two sections. Without a usable network it only shows an
     * error dialog.
     */
    public static void buildFlipboard(final FlipboardActivity activity, final ConfigFirstLaunch configFirstLaunch, final TOCBuilderObserver observer) {
        final FlipboardManager flipboardManager = FlipboardManager.instance;
        completionReported = false;
        final Runnable buildTask = new Runnable() {
            public void run() {
                try {
                    int i = 0;
                    final FlipboardManager manager = FlipboardManager.instance;
                    User user = manager.user;
                    // Reset again inside the task, because with polling the task may start well
                    // after buildFlipboard has returned.
                    TOCBuilder.completionReported = false;
                    // i counts the pre-selected sections added so far.
                    for (FirstRunSection firstRunSection : configFirstLaunch.SectionsToChooseFrom) {
                        // This check runs at the top of an entry, so service-backed defaults are
                        // added only if another entry follows the point where two pre-selected
                        // sections have been added. With fewer than two, or when the second is the
                        // last entry, no defaults are added. Defaults without a service are never
                        // added here.
                        if (i == 2) {
                            for (FirstRunSection defaultSection : configFirstLaunch.DefaultSections) {
                                if (FlipboardManager.instance.hasService(defaultSection.remoteid)) {
                                    Section section = new Section(defaultSection.remoteid, defaultSection.title, defaultSection.remoteid, null, false);
                                    section.loaded = true;
                                    user.addSection(section, false, true, UsageEvent.FollowFrom.first_launch);
                                }
                            }
                        }
                        if (firstRunSection.selectedIfNoCategoryPicker) {
                            Section selectedSection = new Section(firstRunSection, firstRunSection.title);
                            user.addSection(selectedSection, false, true, UsageEvent.FollowFrom.first_launch);
                            selectedSection.loaded = true;
                            i++;
                        }
                    }
                    List sections = user.sections;
                    Flap$UpdateRequest createUpdateRequest = manager.getFlap().createUpdateRequest(user, false);
                    // Only the cover section is observed here, so the observer reacts to the cover
                    // alone, and observer must be non-null.
                    user.coverSection.addObserver(observer);
                    createUpdateRequest.addSection(user.coverSection, null, null);
                    // Fetches at most the first two entries of user.sections, whatever is at the
                    // front of that list, not only the sections added above.
                    for (int index = 0; index < 2 && index < sections.size(); index++) {
                        createUpdateRequest.addSection((Section) sections.get(index), null, null);
                    }
                    user.updateLastRefreshTime();
                    createUpdateRequest.setCoverSections(sections);
                    createUpdateRequest.callback = new Callback<Object>() {
                        public final void call(Object obj) {
                            manager.runOnMainThread(new Runnable() {
                                public void run() {
                                    DialogHandler.showMaintenanceDialog(activity);
                                }
                            });
                        }
                    };
                    createUpdateRequest.enqueue();
                } catch (Exception e) {
                    Log.mainLog.error(e.toString());
                }
            }
        };
        if (NetworkManager.sharedInstance.isUsable()) {
            // When settings are absent and their load has already failed, only the maintenance
            // dialog is shown.
            if (!flipboardManager.hasSettings() && flipboardManager.settingsLoadFailed) {
                flipboardManager.runOnMainThread(new Runnable() {
                    public void run() {
                        DialogHandler.showMaintenanceDialog(activity);
                    }
                });
            } else {
                DialogHandler.showProgressDialog(activity, activity.getResources().getString(R.string.updating_sections), dialogTag);
                // Marks the user as fresh with a synchronous commit before any section is built.
                flipboardManager.preferences.edit().putBoolean("fresh_user", true).commit();
                if (flipboardManager.hasSettings()) {
                    flipboardManager.runInBackground("TOCBuilder:buildFlipboardWithDefaultCategories", buildTask);
                } else {
                    Log log = Log.mainLog;
                    // Poll until the settings are loaded, or stop once the observer was stopped
                    flipboardManager.sharedTimer.schedule(new TimerTask() {
                        // Runs on the shared timer every 500 ms after a first 500 ms delay.
                        // observer must be non-null here, because its stopped flag is read on
                        // every tick.
                        public void run() {
                            if (flipboardManager.hasSettings()) {
                                cancel();
                                // Cancelling before starting the task keeps later ticks from
                                // starting the build a second time.
                                flipboardManager.runInBackground("TOCBuilder:buildFlipboardWithDefaultCategories:TimerTask:run", buildTask);
                            } else if (observer.stopped) {
                                cancel();
                            }
                        }
                    }, 500, 500);
                }
            }
        } else {
            flipboardManager.runOnMainThread(new Runnable() {
                public void run() {
                    String message = activity.getString(R.string.dialog_internet_error_message);
                    FLAlertDialogFragment fLAlertDialogFragment = new FLAlertDialogFragment();
                    fLAlertDialogFragment.setTitleResId(R.string.dialog_uh_oh_title);
                    fLAlertDialogFragment.title = message;
                    fLAlertDialogFragment.setNeutralTextResId(R.string.close_button_title);
                    fLAlertDialogFragment.show(activity.getSupportFragmentManager(), "error");
                }
            });
        }
    }

    /**
     * Watches section updates during a build, and subclasses can override onComplete and
     * onFailure. The first exception reported is kept for the rest of the build and decides which
     * branch each finishing section takes.
     */
    public static class TOCBuilderObserver implements Observer {
        FlipboardActivity activity;
        /**
         * First exception reported by any watched section. It is never cleared, so once a governor
         * or maintenance exception is recorded, no later section opens the launch screen.
         */
        Exception exception;
        /**
         * Becomes true once any finished section has content, after which later sections skip all
         * handling.
         */
        boolean completed;
        /**
         * Set from outside to suppress dialogs and navigation, and to stop the settings poll in
         * buildFlipboard.
         */
        public boolean stopped;

        public TOCBuilderObserver(FlipboardActivity flipboardActivity) {
            this.activity = flipboardActivity;
        }

        public void onComplete() {
        }

        public void onFailure() {
        }

        /**
         * Called for each watched section, with the Section as source and a Section$Message as
         * message.
         */
        @Override
        public void notify(Object source, Object message, Object argument) {
            final Section section = (Section) source;
            final FlipboardManager flipboardManager = FlipboardManager.instance;
            switch ((Section$Message) message) {
                case EXCEPTION:
                    // Only the first exception is kept; later ones are dropped.
                    if (this.exception == null) {
                        this.exception = (Exception) argument;
                        return;
                    }
                    return;
                case IN_PROGRESS:
                    // Acts only when loading ends (argument false), and the observer then detaches
                    // from that section.
                    if (!((Boolean) argument).booleanValue()) {
                        section.removeObserver((Observer) this);
                        if (!this.completed) {
                            // Completion means the finished section is not empty. Because the
                            // observer is shared, a section that finishes empty before any section
                            // has content shows the failure dialog and calls onFailure, yet a
                            // later non-empty section can still open the launch screen.
                            this.completed = !section.isEmpty();
                            if (!this.stopped) {
                                if (this.exception instanceof Flap$GovernorException) {
                                    final FeedItem feedItem = ((Flap$GovernorException) this.exception).item;
                                    // The alert is shown only when the governor's item has the
                                    // "alert" action and carries a message; otherwise nothing is
                                    // shown. Either way, this section does not open the launch
                                    // screen.
                                    if (!(feedItem == null || feedItem.action == null || !feedItem.action.equals("alert") || feedItem.alertMessage == null)) {
                                        flipboardManager.runOnMainThread(new Runnable() {
                                            public void run() {
                                                FLAlertDialogFragment fLAlertDialogFragment = new FLAlertDialogFragment();
                                                fLAlertDialogFragment.setTitleResId(R.string.dialog_uh_oh_title);
                                                fLAlertDialogFragment.title = feedItem.alertMessage;
                                                fLAlertDialogFragment.setPositiveTextResId(R.string.close_button_title);
                                                fLAlertDialogFragment.setNeutralTextResId(R.string.more_info);
                                                fLAlertDialogFragment.listener = new FLDialogAdapter() {
                                                    public final void onNeutral(DialogFragment fragment) {
                                                        super.onNeutral(fragment);
                                                        // The more-info button opens help at the item's
                                                        // alert link.
                                                        HelpshiftHelper.showHelp(activity, feedItem.alertLink);
                                                    }
                                                };
                                                fLAlertDialogFragment.show(activity.getSupportFragmentManager(), "governor");
                                            }
                                        });
                                        return;
                                    }
                                    return;
                                } else if (this.exception instanceof Flap$ServiceDownForMaintenanceException) {
                                    // A maintenance outage shows nothing from here.
                                    return;
                                } else {
                                    if (this.completed) {
                                        flipboardManager.runOnMainThread(new Runnable() {
                                            public void run() {
                                                // Dismisses the progress dialog, clears the
                                                // first-launch state, replaces this activity with
                                                // the launch screen (page 1 in TV mode), then
                                                // announces the created sections.
                                                DialogHandler.dismissDialog(activity, TOCBuilder.dialogTag);
                                                flipboardManager.clearFirstLaunch();
                                                Intent createLaunchIntent = LaunchActivity.createLaunchIntent(activity);
                                                if (FlipboardApplication.instance.tvMode) {
                                                    createLaunchIntent.putExtra("page", 1);
                                                }
                                                activity.finish();
                                                activity.startActivity(createLaunchIntent);
                                                flipboardManager.observableProxy.notifyObservers(FlipboardManager$SectionsAndAccountMessage.TOC_SECTIONS_CREATED, flipboardManager.user.sections);
                                                // The static flag limits onComplete and the
                                                // activation event to one run per build, even if
                                                // several completions reach this point.
                                                if (!TOCBuilder.completionReported) {
                                                    TOCBuilder.completionReported = true;
                                                    TOCBuilderObserver.this.onComplete();
                                                    new UsageEvent(UsageEvent.EventAction.activated, UsageEvent.EventCategory.firstlaunch).submit();
                                                }
                                            }
                                        });
                                        return;
                                    } else {
                                        flipboardManager.runOnMainThread(new Runnable() {
                                            public void run() {
                                                // Generic failure dialog with a close button and a
                                                // contact-us button that opens help without a link.
                                                FLAlertDialog$Builder builder = new FLAlertDialog$Builder(activity).setTitle(R.string.dialog_uh_oh_title).setTitle(R.string.dialog_uh_oh_title).setContent(R.string.dialog_get_started_failure).setPositiveButton(R.string.close_button_title, null);
                                                builder.setNeutralButton(R.string.contact_us, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        HelpshiftHelper.showHelp((Activity) activity, null);
                                                    }
                                                });
                                                activity.showAlertDialog(builder);
                                            }
                                        });
                                        // onFailure is called directly on the notifying thread,
                                        // not from the posted runnable.
                                        onFailure();
                                        return;
                                    }
                                }
                            }
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
