/*
 * Holds hint definitions plus a per-session frequency cap and the separation interval between
 * hints. Each Hint carries language, locale and idiom targeting lists, nested Conditions, timing
 * and pulse-drawing values with initial defaults. Its text is given either directly or as keys.
 * The title(), subtitle(), actionTitle() and cancelTitle() methods resolve those keys through
 * FlipboardManager.instance.getDynamicString, so that instance must exist before they are called.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.service.FlipboardManager;

import java.util.List;

public class ConfigHints extends JsonSerializable {
    public List<Hint> hints;

    public float hintsPerSessionFrequencyCap;
    public float hintSeparationTimeInterval;

    public static class Condition extends JsonSerializable {
        public String type;
        public String comparison;
        public float value;
        public String action;
        /**
         * Conditions nest, so one condition can hold a tree of sub-conditions.
         */
        public List<Condition> conditions;
    }

    public static class Hint extends JsonSerializable {
        public static final String TYPE_PULSE = "pulse";
        public static final String TYPE_ALERT = "alert";
        public static final String TYPE_LIGHTBOX = "lightbox";

        public boolean enabled = true;
        public String id;
        public String type;

        public int minVersion = -1;
        public int maxVersion = -1;
        public boolean ignoresGlobalCaps;

        public List<String> languages;
        public List<String> locales;

        public List<String> idioms;

        public float duration = 8.0f;
        public float presentationDelay;

        public float backgroundOpacity;

        public float pulseOpacity = 0.7f;
        public float pulseSize = 90.0f;
        public float bubbleDistance = 40.0f;
        public boolean touchInitiallyEnabled = true;

        public String tag;
        public List<String> tags;

        public List<Condition> conditions;
        public List<Condition> inclusionConditions;

        public boolean modal;
        public boolean hidePulse;
        public float postPresentationDelay;

        public String titleKey;
        public String title;
        public String subtitleKey;
        public String subtitle;

        public String actionTitleKey;
        public String actionTitle;
        public String cancelTitleKey;

        public String url;
        public String overlay;

        /**
         * Reads titleKey only and does not look at the plain title field; subtitle() and
         * actionTitle() work the same way.
         */
        public String title() {
            return FlipboardManager.instance.getDynamicString(titleKey);
        }

        public String subtitle() {
            return FlipboardManager.instance.getDynamicString(subtitleKey);
        }

        public String actionTitle() {
            return FlipboardManager.instance.getDynamicString(actionTitleKey);
        }

        /**
         * cancelTitle exists only in key form, with no plain field.
         */
        public String cancelTitle() {
            return FlipboardManager.instance.getDynamicString(cancelTitleKey);
        }
    }
}
