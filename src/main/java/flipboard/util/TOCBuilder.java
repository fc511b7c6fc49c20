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
    static boolean completionReported = false;
    public static String dialogTag = "dialog_building_toc";

    public static void buildWithSections(final FlipboardActivity activity, final List<Section> list, final TOCBuilderObserver observer, boolean z) {
        int i = 0;
        FlipboardManager flipboardManager = FlipboardManager.instance;
        final User user = flipboardManager.user;
        for (Section section : list) {
            section.loaded = true;
        }
        Flap$UpdateRequest createUpdateRequest = flipboardManager.getFlap().createUpdateRequest(user, false);
        if (observer != null) {
            user.coverSection.addObserver(observer);
        }
        createUpdateRequest.addSection(user.coverSection, null, null);
        int min = z ? 0 : Math.min(2, list.size() - 1);
        while (i <= min) {
            Section section2 = list.get(i);
            createUpdateRequest.addSection(section2, null, null);
            if (observer != null) {
                section2.addObserver(observer);
            }
            i++;
        }
        user.updateLastRefreshTime();
        createUpdateRequest.setCoverSections(list);
        createUpdateRequest.callback = new Callback<Object>() {
            public final void call(Object obj) {
                DialogHandler.showMaintenanceDialog(activity);
            }
        };
        createUpdateRequest.enqueue();
    }

    public static void buildFromSelectedSections(final FlipboardActivity activity, ConfigFirstLaunch configFirstLaunch, Set<FirstRunSection> set, TOCBuilderObserver observer) {
        int i = 2;
        FlipboardManager flipboardManager = FlipboardManager.instance;
        User user = flipboardManager.user;
        completionReported = false;
        ArrayList arrayList = new ArrayList();
        if (FlipboardApplication.instance.tvMode) {
            for (FirstRunSection firstRunSection : configFirstLaunch.SectionsToChooseFrom) {
                if (set.contains(firstRunSection)) {
                    arrayList.add(firstRunSection);
                }
            }
        } else {
            arrayList.addAll(set);
        }
        List<FirstRunSection> list = (FlipboardApplication.instance.tvMode || configFirstLaunch.TopicPickerDefaultSections == null) ? configFirstLaunch.DefaultSections : configFirstLaunch.TopicPickerDefaultSections;
        for (FirstRunSection firstRunSection2 : list) {
            if (flipboardManager.hasService(firstRunSection2.remoteid)) {
                arrayList.add(i <= arrayList.size() ? i : arrayList.size(), firstRunSection2);
                i++;
            } else {
                arrayList.add(firstRunSection2);
            }
        }
        List<ConditionalSection> list2 = flipboardManager.getSettings().ConditionalFirstLaunchSections;
        if (list2 != null) {
            for (ConditionalSection conditionalSection : list2) {
                boolean z = conditionalSection.conditions == null;
                if (!z) {
                    if (!(conditionalSection.conditions.devices == null || Build.MODEL == null)) {
                        z = containsIgnoreCase(Build.MODEL, conditionalSection.conditions.devices);
                    }
                    if (!(z || conditionalSection.conditions.brands == null || Build.BRAND == null)) {
                        z = containsIgnoreCase(Build.BRAND, conditionalSection.conditions.brands);
                    }
                    if (!(z || conditionalSection.conditions.locales == null)) {
                        z = containsIgnoreCase(Locale.getDefault().toString(), conditionalSection.conditions.locales);
                    }
                    if (!(z || conditionalSection.conditions.manufacturers == null || Build.MANUFACTURER == null)) {
                        z = containsIgnoreCase(Build.MANUFACTURER, conditionalSection.conditions.manufacturers);
                    }
                }
                if (z) {
                    if (conditionalSection.index < 0 || conditionalSection.index > arrayList.size()) {
                        arrayList.add(conditionalSection.section);
                    } else {
                        arrayList.add(conditionalSection.index, conditionalSection.section);
                    }
                }
            }
        }
        List arrayList2 = new ArrayList();
        int i2 = 0;
        for (FirstRunSection firstRunSection3 : (List<FirstRunSection>) arrayList) {
            boolean z2 = i2 == arrayList.size() + -1;
            if (flipboardManager.hasService(firstRunSection3.remoteid)) {
                Section section = new Section(firstRunSection3.remoteid, firstRunSection3.title, firstRunSection3.remoteid, null, false);
                section.loaded = true;
                user.addSection(section, false, z2, UsageEvent.FollowFrom.first_launch);
            } else {
                arrayList2.add(user.addSection(new Section(firstRunSection3, firstRunSection3.title), true, z2, UsageEvent.FollowFrom.first_launch));
            }
            i2++;
        }
        buildWithSections(activity, arrayList2, observer, false);
    }

    private static boolean containsIgnoreCase(String str, Collection<String> collection) {
        if (str != null) {
            for (String str2 : collection) {
                if (str2 != null && str.equalsIgnoreCase(str2)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void buildFlipboard(final FlipboardActivity activity, final ConfigFirstLaunch configFirstLaunch, final TOCBuilderObserver observer) {
        final FlipboardManager flipboardManager = FlipboardManager.instance;
        completionReported = false;
        final Runnable buildTask = new Runnable() {
            public void run() {
                try {
                    int i = 0;
                    final FlipboardManager manager = FlipboardManager.instance;
                    User user = manager.user;
                    TOCBuilder.completionReported = false;
                    for (FirstRunSection firstRunSection : configFirstLaunch.SectionsToChooseFrom) {
                        if (i == 2) {
                            for (FirstRunSection firstRunSection2 : configFirstLaunch.DefaultSections) {
                                if (FlipboardManager.instance.hasService(firstRunSection2.remoteid)) {
                                    Section section = new Section(firstRunSection2.remoteid, firstRunSection2.title, firstRunSection2.remoteid, null, false);
                                    section.loaded = true;
                                    user.addSection(section, false, true, UsageEvent.FollowFrom.first_launch);
                                }
                            }
                        }
                        if (firstRunSection.selectedIfNoCategoryPicker) {
                            Section section2 = new Section(firstRunSection, firstRunSection.title);
                            user.addSection(section2, false, true, UsageEvent.FollowFrom.first_launch);
                            section2.loaded = true;
                            i++;
                        }
                    }
                    List list = user.sections;
                    Flap$UpdateRequest createUpdateRequest = manager.getFlap().createUpdateRequest(user, false);
                    user.coverSection.addObserver(observer);
                    createUpdateRequest.addSection(user.coverSection, null, null);
                    for (int i2 = 0; i2 < 2 && i2 < list.size(); i2++) {
                        createUpdateRequest.addSection((Section) list.get(i2), null, null);
                    }
                    user.updateLastRefreshTime();
                    createUpdateRequest.setCoverSections(list);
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
                } catch (Exception e2) {
                    Log.mainLog.error(e2.toString());
                }
            }
        };
        if (NetworkManager.sharedInstance.isUsable()) {
            if (!flipboardManager.hasSettings() && flipboardManager.settingsLoadFailed) {
                flipboardManager.runOnMainThread(new Runnable() {
                    public void run() {
                        DialogHandler.showMaintenanceDialog(activity);
                    }
                });
            } else {
                DialogHandler.showProgressDialog(activity, activity.getResources().getString(R.string.updating_sections), dialogTag);
                flipboardManager.preferences.edit().putBoolean("fresh_user", true).commit();
                if (flipboardManager.hasSettings()) {
                    flipboardManager.runInBackground("TOCBuilder:buildFlipboardWithDefaultCategories", buildTask);
                } else {
                    Log log = Log.mainLog;
                    // Poll until the settings are loaded, or stop once the observer was stopped
                    flipboardManager.sharedTimer.schedule(new TimerTask() {
                        public void run() {
                            if (flipboardManager.hasSettings()) {
                                cancel();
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
                    String string = activity.getString(R.string.dialog_internet_error_message);
                    FLAlertDialogFragment fLAlertDialogFragment = new FLAlertDialogFragment();
                    fLAlertDialogFragment.setTitleResId(R.string.dialog_uh_oh_title);
                    fLAlertDialogFragment.title = string;
                    fLAlertDialogFragment.setNeutralTextResId(R.string.close_button_title);
                    fLAlertDialogFragment.show(activity.getSupportFragmentManager(), "error");
                }
            });
        }
    }

    public static class TOCBuilderObserver implements Observer {
        FlipboardActivity activity;
        Exception exception;
        boolean completed;
        public boolean stopped;

        public TOCBuilderObserver(FlipboardActivity flipboardActivity) {
            this.activity = flipboardActivity;
        }

        public void onComplete() {
        }

        public void onFailure() {
        }

        @Override
        public void notify(Object obj, Object obj2, Object obj3) {
            final Section section = (Section) obj;
            final FlipboardManager flipboardManager = FlipboardManager.instance;
            switch ((Section$Message) obj2) {
                case EXCEPTION:
                    if (this.exception == null) {
                        this.exception = (Exception) obj3;
                        return;
                    }
                    return;
                case IN_PROGRESS:
                    if (!((Boolean) obj3).booleanValue()) {
                        section.removeObserver((Observer) this);
                        if (!this.completed) {
                            this.completed = !section.isEmpty();
                            if (!this.stopped) {
                                if (this.exception instanceof Flap$GovernorException) {
                                    final FeedItem feedItem = ((Flap$GovernorException) this.exception).item;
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
                                    return;
                                } else {
                                    if (this.completed) {
                                        flipboardManager.runOnMainThread(new Runnable() {
                                            public void run() {
                                                DialogHandler.dismissDialog(activity, TOCBuilder.dialogTag);
                                                flipboardManager.clearFirstLaunch();
                                                Intent createLaunchIntent = LaunchActivity.createLaunchIntent(activity);
                                                if (FlipboardApplication.instance.tvMode) {
                                                    createLaunchIntent.putExtra("page", 1);
                                                }
                                                activity.finish();
                                                activity.startActivity(createLaunchIntent);
                                                flipboardManager.observableProxy.notifyObservers(FlipboardManager$SectionsAndAccountMessage.TOC_SECTIONS_CREATED, flipboardManager.user.sections);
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
                                                FLAlertDialog$Builder builder = new FLAlertDialog$Builder(activity).setTitle(R.string.dialog_uh_oh_title).setTitle(R.string.dialog_uh_oh_title).setContent(R.string.dialog_get_started_failure).setPositiveButton(R.string.close_button_title, null);
                                                builder.setNeutralButton(R.string.contact_us, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        HelpshiftHelper.showHelp((Activity) activity, null);
                                                    }
                                                });
                                                activity.showAlertDialog(builder);
                                            }
                                        });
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
