/*
 * Shows and edits the user's muted domains and authors, then applies the edits when the screen
 * pauses. onCreate takes a copy of the user state and builds the adapter from it, so checkbox
 * toggles change only the adapter's entries, not the live user. onPause turns those entries into
 * calls on User: unchecked domains go through one pushed changer, and changed authors become add
 * or unmute calls, first with no section and then for the cover stories section. Each sent
 * author's changed flag is cleared so a later pause does not send it again.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.model.UserState$MutedAuthor;
import flipboard.model.UserState$State;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.UserUnmuteDomainsChanger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MuteActivity extends FlipboardActivity {

    User user;
    UserState$State userState;
    MuteActivity$MuteListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops when the activity is already finishing after super.onCreate, leaving user,
        // userState and adapter unset.
        if (isFinishing()) {
            return;
        }

        this.user = this.flipboardManager.user;
        // The adapter reads this copy, not the user's live state.
        this.userState = this.user.copyUserState().state;
        this.adapter = new MuteActivity$MuteListAdapter(this);

        setContentView(R.layout.list_with_toolbar);
        getFLToolbar().setTitle(getText(R.string.muted_sources));

        ListView listView = (ListView) findViewById(R.id.share_to_list);
        View emptyView = View.inflate(this, R.layout.mute_empty, null);
        ((ViewGroup) findViewById(R.id.share_to_empty_view_container)).addView(emptyView);
        // The list shows the mute_empty view when the adapter has no items, that is, when nothing
        // is muted.
        listView.setEmptyView(emptyView);
        listView.setAdapter(this.adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        List<UserState$MutedAuthor> mutedAuthors = null;
        List<UserState$MutedAuthor> unmutedAuthors = null;
        // Splits changed global authors into those to mute and those to unmute. Lists are created
        // lazily and stay null when empty, which skips the matching call below. Example:
        // unchecking then rechecking leaves changed true with muted true, so the author goes to
        // addMutedAuthors.
        if (this.adapter.authors != null) {
            for (MuteActivity$MuteListAdapter$Author item : this.adapter.authors) {
                if (!item.changed) {
                    continue;
                }

                item.changed = false;
                if (item.muted) {
                    if (mutedAuthors == null) {
                        mutedAuthors = new ArrayList<>();
                    }
                    mutedAuthors.add(item.mutedAuthor);
                } else {
                    if (unmutedAuthors == null) {
                        unmutedAuthors = new ArrayList<>();
                    }
                    unmutedAuthors.add(item.mutedAuthor);
                }
            }
        }

        // Unchecked domains are removed from the list and unmuted
        List<MuteActivity$MuteListAdapter$Domain> unmutedDomains = new LinkedList<>();
        List<String> unmutedDomainNames = new LinkedList<>();
        for (MuteActivity$MuteListAdapter$Domain item : this.adapter.domains) {
            if (!item.muted) {
                unmutedDomains.add(item);
                unmutedDomainNames.add(item.domain);
            }
        }

        if (!unmutedDomains.isEmpty()) {
            // Removing them from domains keeps a later onPause from unmuting them again; their
            // rows stay in the adapter.
            this.adapter.domains.removeAll(unmutedDomains);
            this.adapter.activity.user.pushUserState(new UserUnmuteDomainsChanger(this.adapter.activity.user, unmutedDomainNames));
        }

        if (mutedAuthors != null) {
            // The null second argument applies the change outside any section, matching the list
            // built from mutedAuthors.
            this.adapter.activity.user.addMutedAuthors(mutedAuthors, null);
        }

        if (unmutedAuthors != null) {
            this.adapter.activity.user.unmuteAuthors(unmutedAuthors, null);
        }

        if (this.adapter.sectionAuthors != null) {
            // Resets both lists so the section pass does not resend the global authors.
            mutedAuthors = null;
            unmutedAuthors = null;
            for (MuteActivity$MuteListAdapter$Author item : this.adapter.sectionAuthors) {
                if (!item.changed) {
                    continue;
                }

                item.changed = false;
                if (item.muted) {
                    if (mutedAuthors == null) {
                        mutedAuthors = new ArrayList<>();
                    }
                    mutedAuthors.add(item.mutedAuthor);
                } else {
                    if (unmutedAuthors == null) {
                        unmutedAuthors = new ArrayList<>();
                    }
                    unmutedAuthors.add(item.mutedAuthor);
                }
            }

            if (mutedAuthors != null) {
                this.adapter.activity.user.addMutedAuthors(mutedAuthors, Section.COVER_STORIES_REMOTE_ID);
            }

            if (unmutedAuthors != null) {
                this.adapter.activity.user.unmuteAuthors(unmutedAuthors, Section.COVER_STORIES_REMOTE_ID);
            }
        }

        // Sets RESULT_OK on every pause, whether or not anything changed.
        this.adapter.activity.setResult(RESULT_OK);
    }
}
