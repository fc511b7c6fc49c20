/*
 * A versioned state record made of a type, a modification time, a string revision and the Data
 * payload. The copy constructor gives the copy its own outer containers for hidden URLs, muted
 * authors, muted domains and the per-section mute map. It shares the remaining references and
 * always starts the copy with an empty section list. applySectionPages later appends to that list
 * by converting raw section page objects through a JSON round trip.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.json.JsonSerializationWrapper;
import flipboard.json.TypeDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserState$State extends JsonSerializable {
        public String type;
        public long dateModified;
        public String revision;
        public boolean unmodified;

        public UserState$Data data;

        public UserState$State() {
        }

        /**
         * copy constructor -- copies data, but not recursively into the other directly-referenced objects
         * (e.g. hiddenURLStrings is a new object, but the items in it are not).
         */
        public UserState$State(UserState$State src) {
            // A new Data is created even when src is null, so the result always has non-null data.
            data = new UserState$Data();
            if (src != null) {
                type = src.type;
                dateModified = src.dateModified;
                revision = src.revision;
                if (src.data != null) {
                    if (src.data.hiddenURLStrings != null)
                        data.hiddenURLStrings = new ArrayList<String>(src.data.hiddenURLStrings);
                    if (src.data.mutedAuthors != null)
                        data.mutedAuthors = new ArrayList<UserState$MutedAuthor>(src.data.mutedAuthors);
                    // Requires the source mutedSourceDomains to be non-null, because it is copied
                    // without a check.
                    data.mutedSourceDomains = new ArrayList<String>(src.data.mutedSourceDomains);
                    if (src.data.mutedAuthorsForSectionIdentifiers != null) {
                        // Shallow map copy: the map is new, but each per-section list is the same
                        // object as in the source, so adding to an existing section's list changes
                        // both states.
                        data.mutedAuthorsForSectionIdentifiers = new HashMap<String, List<UserState$MutedAuthor>>(src.data.mutedAuthorsForSectionIdentifiers);
                    }

                    // These references are shared with the source, not duplicated.
                    data.pushNotificationSettings = src.data.pushNotificationSettings;
                    data.emailsForBugReporting = src.data.emailsForBugReporting;
                    data.prominenceOverrideType = src.data.prominenceOverrideType;
                    data.selectedShareServices = src.data.selectedShareServices;
                    data.coverStoriesHidden = src.data.coverStoriesHidden;
                    // Unknown elements go through clone instead of sharing the reference.
                    if (src.data._more != null)
                        data._more = (FLObject) src.data._more.clone();
                }
            }
            // Fills in empty containers for anything the source lacked, so a copy of null, or of a
            // state with no data, still has these non-null.
            if (data.hiddenURLStrings == null)
                data.hiddenURLStrings = new ArrayList<String>();
            if (data.mutedAuthors == null)
                data.mutedAuthors = new ArrayList<UserState$MutedAuthor>();
            if (data.mutedAuthorsForSectionIdentifiers == null)
                data.mutedAuthorsForSectionIdentifiers = new HashMap<String, List<UserState$MutedAuthor>>();
            // Sections are never copied; the copy always starts with an empty list.
            data.tocSections = new ArrayList<TocSection>();
        }

        public int getRevision() {
            // A null revision gives -1; otherwise the string must parse as an int, so "42" gives
            // 42 and a non-numeric value throws NumberFormatException.
            return revision == null ? -1 : Integer.parseInt(revision);
        }

        /**
         * Each page of raw FLObjects is written to JSON and read back as TocSection items, which
         * are appended in page order after any existing sections. A null argument does nothing.
         */
        public void applySectionPages(List<List<FLObject>> sectionPages) {
            if (sectionPages != null) {
                if (data.tocSections == null) {
                    data.tocSections = new ArrayList<TocSection>();
                }
                for (List<FLObject> sectionPage : sectionPages) {
                    String s = JsonSerializationWrapper.toJson(sectionPage);
                    data.tocSections.addAll(JsonSerializationWrapper.readList(s, new TypeDescriptor<List<TocSection>>() {
                    }));
                }
            }
        }
    }
