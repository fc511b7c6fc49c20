/*
 * Wraps a State record with helpers that read and change hidden URLs, global and per-section muted
 * authors, share services and push settings in state.data, setting the transient modified flag
 * when they change something. Every mutator except setPushNotificationSettings dereferences
 * state.data without a check. The share-service and push-setting getters and isAuthorMuted check
 * for null first. Author lookups use the muted-author equals rule, so contains and remove find
 * entries by service plus ID or username.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.List;

public class UserState extends FlapObjectResult {
    static final String USER = "user";
    public String revision;
    public String type = USER;
    public UserState$State state;

    /**
     * Not serialized. muteAuthors and unmuteAuthors overwrite it with whether that call changed
     * anything, so a call that changes nothing clears an earlier true.
     */
    public transient boolean modified;

    public int userid;

    public UserState() {
    }

    public UserState(UserInfo info) {
        // Shares the first entry of the info's states list rather than copying it; the list must
        // be non-empty.
        state = info.get().states.get(0);
    }

    public UserState(UserState userState) {
        // Goes through the State copy constructor, so even a null argument yields a state with
        // non-null data and empty containers.
        this.state = new UserState$State(userState == null ? null : userState.state);
    }

    /**
     * Checks only state; a non-null state whose data is null still counts as non-empty.
     */
    public boolean empty() {
        return state == null;
    }

    public boolean addHiddenURL(String canonicalURL) {
        // The list is not checked for duplicates first, so the same URL can be stored more than
        // once.
        if (state.data.hiddenURLStrings != null && state.data.hiddenURLStrings.add(canonicalURL)) {
            modified = true;
            return true;
        }
        return false;
    }

    public boolean removeHiddenURL(String canonicalURL) {
        // Removes one matching occurrence only; modified is set only if something was removed.
        if (state.data.hiddenURLStrings != null && state.data.hiddenURLStrings.remove(canonicalURL)) {
            modified = true;
            return true;
        }
        return false;
    }

    public boolean isHiddenURL(String canonicalURL) {
        return state.data.hiddenURLStrings != null && state.data.hiddenURLStrings.contains(canonicalURL);
    }

    public void addSection(TocSection section) {
        // Relies on tocSections being non-null, as the State copy constructor ensures.
        state.data.tocSections.add(section);
    }

    public boolean muteAuthors(List<UserState$MutedAuthor> authors, String sectionIdentifier) {
        List<UserState$MutedAuthor> mutedAuthors;
        if (sectionIdentifier != null) {
            // For a section, this uses the lazy map getter, then creates and stores an empty list
            // for a new identifier, so additions below land in the list kept in the map. The field
            // read on the next lines is non-null because the getter has just created the map.
            mutedAuthors = state.data.getMutedAuthorsForSectionIdentifiers().get(sectionIdentifier);
            if (mutedAuthors == null) {
                mutedAuthors = new ArrayList<UserState$MutedAuthor>();
                state.data.mutedAuthorsForSectionIdentifiers.put(sectionIdentifier, mutedAuthors);
            }
        } else {
            mutedAuthors = state.data.getMutedAuthors();
        }
        int c = 0;
        for (UserState$MutedAuthor i : authors) {
            // Skips entries lacking a service name, or lacking both ID and username, because
            // equals could never match them. Entries already present under the equals rule are
            // skipped too; for example, re-muting the same service and username adds nothing.
            if((i.authorID != null || i.authorUsername != null) && i.serviceName != null) {
                if (!mutedAuthors.contains(i)) {
                    if (mutedAuthors.add(i)) {
                        c++;
                    }
                }
            }
        }
        // Reflects only this call: with no additions it becomes false even if earlier changes were
        // pending.
        modified = c > 0;
        return c > 0;
    }



    public boolean unmuteAuthors(List<UserState$MutedAuthor> authors, String sectionIdentifier) {
        List<UserState$MutedAuthor> mutedAuthors;
        // With a null sectionIdentifier, or with no section map at all, the global list is used.
        if (sectionIdentifier != null && state.data.mutedAuthorsForSectionIdentifiers != null) {
            mutedAuthors = state.data.mutedAuthorsForSectionIdentifiers.get(sectionIdentifier);
        } else {
            mutedAuthors = state.data.mutedAuthors;
        }
        int c = 0;
        if (mutedAuthors != null) {
            for (UserState$MutedAuthor i : authors) {
                // Each input author removes at most one entry equal to it under the service plus
                // ID-or-username rule.
                if (mutedAuthors.remove(i)) {
                    c++;
                }
            }
        }

        modified = c > 0;
        return c > 0;
    }

    /**
     * Global mutes apply everywhere, and section mutes are checked only when an identifier is
     * given. A null state or null data gives false.
     */
    public boolean isAuthorMuted(UserState$MutedAuthor mutedAuthor, String sectionIdentifier) {
        if(state != null && state.data != null) {
            // first check the global authors
            if(state.data.mutedAuthors != null && state.data.mutedAuthors.contains(mutedAuthor)) {
                return true;
            }
            // if sectionIdentifier is not null check the section specific authors
            if(sectionIdentifier != null && state.data.mutedAuthorsForSectionIdentifiers != null) {
                List<UserState$MutedAuthor> mutedAuthors = state.data.mutedAuthorsForSectionIdentifiers.get(sectionIdentifier);
                if(mutedAuthors != null && mutedAuthors.contains(mutedAuthor)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getRevision() {
        // Delegates to the state, so a null revision reads as -1.
        return state.getRevision();
    }

    public void setRevision(int revision) {
        // Stores the value as its decimal string, which getRevision parses back; it does not set
        // modified.
        state.revision = String.valueOf(revision);
    }

    public List<String> getSelectedShareServices() {
        // Returns the stored list itself, which may be null.
        return state != null && state.data != null ? state.data.getSelectedShareServices() : null;
    }

    public void setSelectedShareServices(List<String> selectedShareServices) {
        state.data.selectedShareServices = selectedShareServices;
        modified = true;
    }

    public FLObject getPushNotificationSettings() {
        // Null only when state or data is missing; otherwise a fresh object from the data getter.
        return state != null && state.data != null ? state.data.getPushNotificationSettings() : null;
    }

    public void setPushNotificationSettings(FLObject pushNotificationSettings) {
        // Does nothing when state or data is null, and modified is left unchanged.
        if (state != null && state.data != null) {
            state.data.pushNotificationSettings = pushNotificationSettings;
            modified = true;
        }
    }
}
