/*
 * Holds a user's preference payload as a JSON-serializable object: hidden URLs, muted authors
 * globally and per section, muted source domains, share services, push settings and
 * table-of-contents sections. Elements the model does not declare are stored in and read from
 * _more through the PreserveUnknownElements accessors. The muted-author getters create and store
 * empty containers on first use, so callers can add to them without null checks.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserState$Data extends JsonSerializable implements PreserveUnknownElements {
        public boolean coverStoriesHidden;
        public List<String> hiddenURLStrings;
        public List<String> emailsForBugReporting;
        public String prominenceOverrideType;
        public List<String> selectedShareServices;
        public FLObject pushNotificationSettings;
        public List<UserState$MutedAuthor> mutedAuthors;
        /**
         * The only container set at construction; the State copy constructor copies it without a
         * null check.
         */
        public List<String> mutedSourceDomains = new ArrayList<String>();
        public List<TocSection> tocSections;
        public FLObject _more;
        public Map<String, List<UserState$MutedAuthor>> mutedAuthorsForSectionIdentifiers;

        /**
         * Creates and stores an empty map on the first call, so later calls and direct reads of
         * the field see that same instance.
         */
        Map<String, List<UserState$MutedAuthor>> getMutedAuthorsForSectionIdentifiers() {
            if (mutedAuthorsForSectionIdentifiers == null) {
                mutedAuthorsForSectionIdentifiers = new HashMap<String, List<UserState$MutedAuthor>>();
            }
            return mutedAuthorsForSectionIdentifiers;
        }

        List<UserState$MutedAuthor> getMutedAuthors() {
            if (mutedAuthors == null) {
                mutedAuthors = new ArrayList<UserState$MutedAuthor>();
            }
            return mutedAuthors;
        }

        /**
         * Unlike the muted-author getters, this may return null.
         */
        List<String> getSelectedShareServices() {
            return selectedShareServices;
        }

        /**
         * Never returns null: builds an empty FLObject when nothing is set, otherwise a new
         * FLObject from the stored settings.
         */
        FLObject getPushNotificationSettings() {
            return pushNotificationSettings == null ? new FLObject() : new FLObject(pushNotificationSettings);
        }

        @Override
        public FLObject getUnknownElements() {
            return _more;
        }

        @Override
        public void setUnknownElements(FLObject object) {
            _more = object;
        }
    }
