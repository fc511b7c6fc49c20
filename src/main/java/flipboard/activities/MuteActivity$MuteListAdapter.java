/*
 * Builds and renders the mute screen's mixed list from the activity's copied user state: header
 * rows, muted domain rows and muted author rows all live in one ArrayAdapter and are told apart by
 * type in getView. The constructor adds items in a fixed order, domains, then authors muted
 * everywhere, then authors muted in cover stories, each group behind its own header. It also keeps
 * typed lists of the domain and author entries, which the activity reads in onPause. Checkbox
 * listeners write straight into those same entry objects, so adapter items and typed lists share
 * state.
 */
package flipboard.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.model.ConfigService;
import flipboard.model.UserState$MutedAuthor;
import flipboard.service.Section;
import flipboard.util.Format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MuteActivity$MuteListAdapter extends ArrayAdapter<Object> {
    final MuteActivity activity;
    /**
     * Filled alongside the adapter items; stays empty, never null, when no domains are muted, so
     * onPause can loop over it without a check.
     */
    List<MuteActivity$MuteListAdapter$Domain> domains = new ArrayList<MuteActivity$MuteListAdapter$Domain>();
    /**
     * Null unless at least one author is muted globally; onPause checks for null before reading
     * it, and sectionAuthors follows the same rule.
     */
    List<MuteActivity$MuteListAdapter$Author> authors;
    List<MuteActivity$MuteListAdapter$Author> sectionAuthors;

    MuteActivity$MuteListAdapter(MuteActivity muteActivity) {
        super(muteActivity, 0, 0);
        activity = muteActivity;
        if (!activity.userState.data.mutedSourceDomains.isEmpty()) {
            add(new MuteActivity$MuteListAdapter$Header(this, activity.getString(R.string.muted_sources)));
            // Snapshots the domain collection into an array; each name becomes one entry added
            // both to domains and to the adapter.
            String[] domainNames = (String[]) activity.userState.data.mutedSourceDomains.toArray(new String[activity.userState.data.mutedSourceDomains.size()]);
            for (String s : domainNames) {
                MuteActivity$MuteListAdapter$Domain domain = new MuteActivity$MuteListAdapter$Domain(this, s);
                domains.add(domain);
                add(domain);
            }

        }
        if (activity.userState.data.mutedAuthors.size() > 0) {
            add(new MuteActivity$MuteListAdapter$Header(this, activity.getString(R.string.muted_authors)));
            authors = buildAuthorItems(activity.userState.data.mutedAuthors);
        }
        // The per-section map can lack the cover stories key, so both null and empty mean there is
        // nothing to show.
        List<UserState$MutedAuthor> coverStoriesAuthors = activity.userState.data.mutedAuthorsForSectionIdentifiers.get(Section.COVER_STORIES_REMOTE_ID);
        if (coverStoriesAuthors != null && coverStoriesAuthors.size() > 0) {
            // Format.format inserts the localized cover stories name into the muted_in_section
            // string.
            add(new MuteActivity$MuteListAdapter$Header(this, Format.format(activity.getString(R.string.muted_in_section), activity.getString(R.string.cover_stories))));
            sectionAuthors = buildAuthorItems(coverStoriesAuthors);
        }
    }

    /**
     * Sorts the new entries by display name and appends them to the adapter right after the header
     * the caller just added; the same list is returned so the caller can keep it for onPause.
     */
    private List<MuteActivity$MuteListAdapter$Author> buildAuthorItems(List<UserState$MutedAuthor> mutedAuthors) {
        List<MuteActivity$MuteListAdapter$Author> items = new ArrayList<>(mutedAuthors.size());
        for (UserState$MutedAuthor mutedAuthor : mutedAuthors) {
            items.add(new MuteActivity$MuteListAdapter$Author(this, mutedAuthor));
        }
        Collections.sort(items, new AuthorNameComparator(this));
        for (MuteActivity$MuteListAdapter$Author author : items) {
            add(author);
        }

        return items;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {
        LayoutInflater layoutinflater;
        View row;
        row = null;
        // Each call inflates a new row and ignores the recycled view argument, so rows of the two
        // different layouts never get mixed.
        layoutinflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        Object item = getItem(position);
        if (item instanceof MuteActivity$MuteListAdapter$Header) {
            row = layoutinflater.inflate(R.layout.contributor_header_row, viewgroup, false);
            FLTextIntf titleView = (FLTextIntf) row.findViewById(R.id.title);
            titleView.setText(((MuteActivity$MuteListAdapter$Header) item).title);
        }
        else if (item instanceof MuteActivity$MuteListAdapter$Author) {
            MuteActivity$MuteListAdapter$Author author = (MuteActivity$MuteListAdapter$Author) item;
            row = layoutinflater.inflate(R.layout.mute_list_item, viewgroup, false);
            // Shows the author's service icon as the avatar; it is left unset when the layout has
            // no avatar view or the service has no 64px icon URL.
            ConfigService service = activity.flipboardManager.getConfigService(author.mutedAuthor.serviceName);
            FLImageView avatarView = (FLImageView) row.findViewById(R.id.avatar);
            if (avatarView != null && service.icon64URL != null) {
                avatarView.setImage(service.icon64URL);
            }
            FLTextIntf nameView = (FLTextIntf) row.findViewById(R.id.source_name);
            nameView.setText(author.getDisplayName());
            CheckBox checkbox = (CheckBox) row.findViewById(R.id.checkBox);
            // Reflects the entry's current muted flag, so a row rebuilt after scrolling keeps the
            // user's choice; the listener writes back into that same entry.
            checkbox.setChecked(author.muted);
            checkbox.setOnClickListener(new AuthorCheckListener(this, author, checkbox));
        }
        else if (item instanceof MuteActivity$MuteListAdapter$Domain) {
            MuteActivity$MuteListAdapter$Domain domain = (MuteActivity$MuteListAdapter$Domain) item;
            row = layoutinflater.inflate(R.layout.mute_list_item, viewgroup, false);
            FLImageView avatarView = (FLImageView) row.findViewById(R.id.avatar);
            // Domain rows have no service icon, so the avatar slot is removed from the layout.
            avatarView.setVisibility(View.GONE);
            FLTextIntf nameView = (FLTextIntf) row.findViewById(R.id.source_name);
            nameView.setText(domain.domain);
            CheckBox checkbox = (CheckBox) row.findViewById(R.id.checkBox);
            checkbox.setChecked(domain.muted);
            checkbox.setOnClickListener(new DomainCheckListener(this, domain, checkbox));
        }
        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only author rows report enabled; headers and domain rows report disabled, although
        // domain checkboxes still get their own click listener.
        return getItem(position) instanceof MuteActivity$MuteListAdapter$Author;
    }
}
