/*
 * Decides whether to show a configured hint next to a registered on-screen view, and shows it as a
 * pulse overlay, an alert dialog or a lightbox activity. Callers register views under trigger
 * keys; showHint checks global settings and the view's visibility, then takes the first hint for
 * that trigger that passes animation, condition and frequency-cap checks. The hintPending flag
 * lets one hint be in flight at a time, and markShown clears it and, for hints actually presented,
 * updates the session counters and records usage. Conditions read numbers through
 * getValueForAction, including per-action counters and timestamps that recordAction writes to a
 * private preferences file. While hintsByTrigger is null, showHint returns without showing
 * anything.
 */
package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LightBoxHintActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.flipping.FlipUtil;
import flipboard.gui.hints.DismissHintRunnable;
import flipboard.gui.hints.PulseHintView;
import flipboard.gui.hints.ShowHintRunnable;
import flipboard.model.ConfigHints;
import flipboard.model.Magazine;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HintManager {
    public static final Log LOG = Log.getLogger("hint");
    /**
     * Global switch checked on every showHint call; while true, no hint of any type is shown.
     */
    public static boolean hintsSuppressed = false;
    /**
     * Points at the most recently constructed manager, since the constructor overwrites it.
     */
    public static HintManager instance;
    /**
     * Supplies the session cap and separation interval; when null, frequency caps are not applied
     * at all.
     */
    ConfigHints config;
    /**
     * Anchor views keyed by trigger id; registering a second view under the same key replaces the
     * first.
     */
    HashMap<String, View> views = new HashMap<String, View>();
    /**
     * Candidate hints per trigger id, tried in list order, so earlier entries take priority when
     * several fit.
     */
    Map<String, List<ConfigHints.Hint>> hintsByTrigger;
    /**
     * Counts only hints that markShown reports as presented, and is compared against the
     * per-session cap.
     */
    private int sessionHintCount;
    /**
     * Epoch millis of the last presented hint; zero means none yet, which turns off the separation
     * check.
     */
    private long lastHintTime;
    /**
     * Volatile so the unlocked fast-path read in showHint sees a value that markShown cleared on
     * another thread.
     */
    private volatile boolean hintPending;
    /**
     * Holds "<action>__count_" and "<action>__updated_" entries written by recordAction and read
     * back by getValueForAction.
     */
    final SharedPreferences prefs;


    /**
     * Requires the application instance to exist already, because the preferences file is opened
     * from it.
     */
    public HintManager() {
        instance = this;
        this.prefs = FlipboardApplication.instance.getSharedPreferences("flipboard_local_usage", Context.MODE_PRIVATE);
    }

    public final void registerView(View v, String key) {
        views.put(key, v);
    }

    public final void unregisterView(String key) {
        views.remove(key);
    }

    /**
     * Each lookup may return null, which makes showHint return at once; if the first call claims
     * the pending slot, the second finds hintPending still set and returns.
     */
    public final void showTabHints() {
        showHint(views.get("homeTabHint"), "homeTabHint");
        showHint(views.get("searchTabHint"), "searchTabHint");
    }

    /**
     * Runs a chain of early returns, picks the first fitting hint, claims the single pending slot,
     * then presents it by type; every path that claims the slot ends in markShown immediately or
     * once the hint is dismissed.
     */
    public final void showHint(final View view, String triggerId) {
        if (!FlipboardManager.instance.preferences.getBoolean("show_hints", true)) {
            return;
        }

        if (!FlipboardManager.instance.user.isSyncable()) {
            return;
        }

        if (hintsSuppressed) {
            return;
        }

        // A view that is detached, hidden or scrolled off screen cannot anchor a hint.
        if (view == null || !view.isShown() || hintsByTrigger == null) {
            return;
        }

        if (!AndroidUtil.isViewOnScreen(view)) {
            return;
        }

        List<ConfigHints.Hint> hints = hintsByTrigger.get(triggerId);
        if (hints == null) {
            return;
        }

        // pick a hint to show
        ConfigHints.Hint hint = null;
        // The animation check does not depend on the hint, so while any flip animation runs every
        // candidate is rejected.
        for (ConfigHints.Hint allegedHint : hints) {
            boolean fitsAllRestrictions = true;

            // restriction: Animations
            if (FlipUtil.getRunningAnimations() != 0) {
                fitsAllRestrictions = false;
            }

            // restriction: Evaluate conditions
            if (fitsAllRestrictions && !evaluateConditions(allegedHint.conditions)) {
                fitsAllRestrictions = false;
            }

            // restriction: Frequency caps
            if (fitsAllRestrictions && config != null && !allegedHint.ignoresGlobalCaps) {
                // A cap of zero or less means unlimited; with a cap of 3 and three hints already
                // shown, the fourth is blocked unless the override preference is set.
                if (config.hintsPerSessionFrequencyCap > 0 && sessionHintCount >= config.hintsPerSessionFrequencyCap) {
                    if (!FlipboardManager.instance.preferences.getBoolean("ignore_hint_session_freq_cap", false)) {
                        fitsAllRestrictions = false;
                    }
                }

                // Compares whole elapsed seconds, so with a 60 second interval a hint 45000 ms or
                // 60999 ms after the last is blocked, and one at 61000 ms is allowed.
                if (lastHintTime > 0 && (System.currentTimeMillis() - lastHintTime)/1000 <= config.hintSeparationTimeInterval) {
                    if (!FlipboardManager.instance.preferences.getBoolean("ignore_hint_time_freq_cap", false)) {
                        fitsAllRestrictions = false;
                    }
                }
            }

            if (fitsAllRestrictions) {
                hint = allegedHint;
                break;
            }
        }

        // no hint fits all restrictions
        if (hint == null) {
            return;
        }

        // The unlocked read skips the lock in the common busy case; the second read under the lock
        // stops two threads from both claiming the slot.
        boolean hasPermissionToShowHint = false;
        if (!hintPending) {
            synchronized (this) {
                if (!hintPending) {
                    hasPermissionToShowHint = true;
                    hintPending = true;
                }
             }
        }

        if (!hasPermissionToShowHint) {
            return;
        }

        // Assumes the anchor view's context is the activity; when it is paused, markShown with
        // false frees the slot without counting the hint.
        FlipboardActivity flipboardActivity = (FlipboardActivity) view.getContext();
        if (!flipboardActivity.resumed) {
            markShown(hint, false);
            return;
        }

        // Sizes come in density-independent units, so a pulseSize of 40 on a density of 2 gives an
        // 80 pixel pulse.
        if (JavaUtil.equalsNullSafe(hint.type, ConfigHints.Hint.TYPE_PULSE)) {
            PulseHintView ph = (PulseHintView) View.inflate(view.getContext(), R.layout.pulse_hint, null);
            ph.anchorView = view;
            ph.hint = hint;
            ph.hintManager = this;
            ViewGroup.LayoutParams layoutParams = ph.pulseView.getLayoutParams();
            layoutParams.width = layoutParams.height = (int) (hint.pulseSize * ph.density);
            ph.bubbleOffset = (int) (hint.bubbleDistance * ph.density);

            String title = hint.title();
            if (title != null) {
                ph.titleView.setText(title);
            }

            String subtitle = hint.subtitle();
            if (subtitle != null) {
                ph.bodyView.setText(subtitle);
            }

            // Both parts stay invisible until ShowHintRunnable runs after the delay, so nothing
            // flashes before it.
            if (hint.presentationDelay > 0) {
                ph.pulseView.setVisibility(View.INVISIBLE);
                ph.bubbleView.setVisibility(View.INVISIBLE);
            }
            // Seconds become millis, so a presentationDelay of 1.5 posts the show at 1500 ms.
            int effectStartTime = (int) (hint.presentationDelay * 1000);
            FlipboardManager.instance.postDelayedOnMainThread(effectStartTime, new ShowHintRunnable(ph));

            // The dismiss is timed from the start, so delay 1.5 and duration 4 dismiss at 5500 ms;
            // a zero duration posts no timed dismissal.
            if (hint.duration > 0) {
                int effectEndTime = (int) ((hint.presentationDelay + hint.duration) * 1000);
                FlipboardManager.instance.postDelayedOnMainThread(effectEndTime, new DismissHintRunnable(ph));
            }

            // The pulse view fills the activity content as an overlay so it can position itself
            // around the anchor.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            flipboardActivity.addContentView(ph, params);
        } else if (JavaUtil.equalsNullSafe(hint.type, ConfigHints.Hint.TYPE_ALERT)) {

            // Missing button titles fall back to the standard cancel and OK strings.
            String actionTitle = hint.actionTitle();
            String cancelTitle = hint.cancelTitle();
            Context context = view.getContext();
            FLAlertDialogFragment alertDialog = new FLAlertDialogFragment();
            alertDialog.heading = hint.title();
            alertDialog.message = hint.subtitle();
            alertDialog.negativeText = (cancelTitle != null) ? cancelTitle : context.getResources().getString(R.string.cancel);
            alertDialog.positiveText = (actionTitle != null) ? actionTitle : context.getResources().getString(R.string.ok);
            // Not cancelable, so the dialog closes only through its buttons, and the slot stays
            // claimed until then.
            alertDialog.setCancelable(false);
            final ConfigHints.Hint alertHint = hint;
            alertDialog.listener = new FLDialogAdapter() {
                @Override
                public final void onDismiss(DialogFragment dialog) {
                    // The hint counts as presented when the dialog closes, whichever button was
                    // pressed.
                    super.onDismiss(dialog);
                    markShown(alertHint, true);
                }

                @Override
                public final void onPositive(DialogFragment dialog) {
                    super.onPositive(dialog);
                    Bundle extras = new Bundle();
                    extras.putString("source", "hintDialog");
                    // The in-app URL handler gets the first chance; when it reports it did not
                    // handle the link, a generic view intent opens it instead.
                    if (alertHint.url != null) {
                        if (!FlipboardUrlHandler.handleUrl(view.getContext(), Uri.parse(alertHint.url), extras, null)) {
                            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(alertHint.url)));
                        }
                    }
                }
            };
            alertDialog.show(((FlipboardActivity) view.getContext()).getSupportFragmentManager(), "dialog_hint");

        } else if (JavaUtil.equalsNullSafe(hint.type, ConfigHints.Hint.TYPE_LIGHTBOX)) {
            // A lightbox needs a url; the title is optional and is simply left out of the intent
            // when absent.
            Intent intent = new Intent(view.getContext(), LightBoxHintActivity.class);
            if (hint.title() != null) {
                intent.putExtra("extra_title", hint.title());
            }
            if (hint.url != null) {
                intent.putExtra("extra_url", hint.url);
                flipboardActivity.startActivity(intent);
                flipboardActivity.overridePendingTransition(R.anim.hint_open_enter, R.anim.hint_open_exit);
                // The lightbox counts as presented as soon as the activity is started, not when it
                // closes.
                markShown(hint, true);
            } else {
                Log.mainLog.warn("Trying to show a lightbox without a url, that can't work. Id: %s", hint.id);
                markShown(hint, false);
            }
        } else {
            // An unknown type still frees the pending slot but is not counted.
            Log.mainLog.warn("Trying to show hint with unrecognized type: %s", hint.type);
            markShown(hint, false);
        }
    }

    /**
     * A null list counts as met, while an empty list is not met because the loop returns false.
     * Items are ORed: the first condition whose own comparison and nested list both hold makes the
     * result true. For example [launches > 3 with nested [hasFlipboardAccount == 0]] passes on the
     * fifth launch only without an account.
     */
    final boolean evaluateConditions(List<ConfigHints.Condition> conditions) {
        if (conditions != null) {
            for (ConfigHints.Condition condition : conditions) {
                boolean conditionMet = false;

                // make sure condition is well formed
                if (condition.type != null && condition.action != null && condition.comparison != null) {
                    float value = 0.0f;

                    // extract value
                    value = getValueForAction(condition.action, condition.type);

                    // compare value
                    float compareWith = condition.value;
                    // An unrecognised operator leaves conditionMet false, so that condition never
                    // matches.
                    if (condition.comparison.equals("<")) {
                        conditionMet = value < compareWith;
                    } else if (condition.comparison.equals(">")) {
                        conditionMet = value > compareWith;
                    } else if (condition.comparison.equals("<=")) {
                        conditionMet = value <= compareWith;
                    } else if (condition.comparison.equals(">=")) {
                        conditionMet = value >= compareWith;
                    } else if (condition.comparison.equals("==") || condition.comparison.equals("=")) {
                        // Both "=" and "==" mean exact float equality, which suits whole-number
                        // counts.
                        conditionMet = value == compareWith;
                    } else if (condition.comparison.equals("!=")) {
                        conditionMet = value != compareWith;
                    }

                    if (conditionMet) {
                        // A nested list is ANDed with its parent, and a null nested list means no
                        // further restriction.
                        conditionMet = evaluateConditions(condition.conditions);
                    }
                } else {
                    LOG.warn("bad EVAL: %s", condition);
                    conditionMet = false;
                }

                // any met condition (including its nested ones) is enough
                if (conditionMet) {
                    return true;
                }
            }

            return false;
        }
        return true;
    }

    /**
     * Always frees the pending slot; openedDialog false means the hint was not presented and
     * leaves caps and counters untouched.
     */
    public final void markShown(ConfigHints.Hint hint, boolean openedDialog) {
        synchronized (this) {
            hintPending = false;
        }
        if (openedDialog) {
            sessionHintCount++;
            lastHintTime = System.currentTimeMillis();
            // Stored as "hint-<id>", so later conditions can test how often a hint was shown or
            // how long ago with that action name.
            recordAction("hint-" + hint.id);

            UsageEvent event = new UsageEvent(UsageEvent.EventAction.hint, UsageEvent.EventCategory.general);
            event.set(UsageEvent.CommonEventData.type, hint.id);
            event.submit();
        }
    }

    /**
     * Runs off the main thread. It reads the counter and writes it back plus one, along with the
     * current epoch millis, so an action recorded twice reads back as 2.
     */
    public final void recordAction(final String action) {
        FlipboardManager.instance.runInBackground("UsageManager:logAction", new Runnable() {
            @Override
            public void run() {
                String countKey = action + "__count_";
                String updatedKey = action + "__updated_";

                int currentCount = prefs.getInt(countKey, 0);
                prefs.edit().putInt(countKey, currentCount+1).putLong(updatedKey, System.currentTimeMillis()).apply();
            }
        });
    }

    /**
     * Removes every entry in the local preferences file, counters and timestamps alike, and
     * returns how many keys were present beforehand.
     */
    public final int clearCachedKeys() {
        Set<String> keys = prefs.getAll().keySet();
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            editor.remove(key);
            LOG.warn("removed cached key: %s", key);
        }
        editor.apply();
        return keys.size();
    }

    /**
     * Turns a condition action into a number: "count" covers flags as 0 or 1, sizes and stored
     * counters, "timeInterval" gives whole elapsed seconds, and any other type yields 0.
     */
    private float getValueForAction(final String action, final String type) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        FlipboardApplication app = FlipboardApplication.instance;
        float value = 0.0f;

        if (action == null || type == null) {
            return 0;
        }

        if (type.equals("count")) {
            if (action.equals("currentVersionLaunches")) {
                value = FlipboardApplication.getCurrentVersionLaunchCount();
            } else if (action.equals("hasFlipboardAccount")) {
                value = flipboardManager.user.hasNoFlipboardAccount() ? 0 : 1;
            } else if (action.equals("numberOfTiles")) {
                User user = flipboardManager.user;
                List<Section> sections = new ArrayList<Section>();
                // Counts only sections that are not hidden.
                for (Section section : user.sections) {
                    if (!section.isHidden()) {
                        sections.add(section);
                    }
                }
                value = sections.size();
            } else if (action.equals("numberOfMagazines")) {
                User user = FlipboardManager.instance.user;
                if (user != null) {
                    List<Magazine> magazines = user.getMagazines();
                    value = (magazines == null) ? 0 : magazines.size();
                }
            } else if (action.equals("canCompose")) {
                value = 0.0f;
                for (Account account : flipboardManager.user.accounts.values()) {
                    if (flipboardManager.getConfigService(String.valueOf(account.getService())).canCompose) {
                        value = 1.0f;
                        break;
                    }
                }
            } else if (action.equals("currentSectionIsPrivate")) {
                Section currentSection = flipboardManager.getCurrentSection();
                value = currentSection != null && currentSection.tocSection._private ? 1.0f : 0.0f;
            } else if (action.equals("currentSectionIsPartner")) {
                Section section = flipboardManager.getCurrentSection();
                value = section != null && section.meta.partnerId != null ? 1.0f : 0.0f;
            } else if (action.startsWith("currentSection=")) {
                // The prefix "currentSection=" is 15 characters, so the rest of the action is the
                // exact section id to match.
                String currentSectionId = action.substring(15);
                Section currentSection = flipboardManager.getCurrentSection();
                value = currentSection != null && currentSection.tocSection.remoteid.equals(currentSectionId) ? 1.0f : 0.0f;
            } else if (action.startsWith("currentSectionHasPrefix:")) {
                // The prefix "currentSectionHasPrefix:" is 24 characters; the rest is matched as
                // the start of the current section id.
                String sectionIdPrefix = action.substring(24);
                Section currentSection = flipboardManager.getCurrentSection();
                value = currentSection != null && currentSection.tocSection.remoteid.startsWith(sectionIdPrefix) ? 1.0f : 0.0f;
            } else if (action.equals("appHasBeenUpdated")) {
                // Total launches differ from current-version launches once an earlier version has
                // been launched.
                value = FlipboardApplication.getLaunchCount() != FlipboardApplication.getCurrentVersionLaunchCount() ? 1.0f : 0.0f;
            } else if (action.equals("isPopoverShown")) {
                // Reports 1 on any device that is not a phone.
                value = FlipboardApplication.instance.isPhone() ? 0.0f : 1.0f;
            } else if (action.equals("uuid")) {
                value = Integer.parseInt(flipboardManager.user.uid);
            } else if (action.equals("uiid")) {
                value = flipboardManager.udidSeed;
            } else if (action.equals("appVariantIsChina")) {
                value = FlipboardManager.isChinaBuild ? 1 : 0;
            } else {
                // Unknown count actions read recordAction's counter, e.g. "hint-abc" recorded
                // twice yields 2, and a never recorded action yields 0.
                value = prefs.getInt(action + "__count_", 0);
            }
        } else if (type.equals("timeInterval")) {
            if (action.equals("timeSinceFirstLaunch")) {
                // Whole seconds since the first recorded launch.
                value = (System.currentTimeMillis() - FlipboardApplication.getFirstLaunchTime()) / 1000;
            } else {
                // Seconds since recordAction last stored this action; if it never did, the stored
                // time defaults to 0, giving seconds since the epoch, so a "greater than" test
                // passes.
                value = (System.currentTimeMillis() - prefs.getLong(action + "__updated_", 0))/1000;
            }
        }

        return value;
    }
}
