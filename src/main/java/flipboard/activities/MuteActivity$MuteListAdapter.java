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
    List<MuteActivity$MuteListAdapter$Domain> domains = new ArrayList<MuteActivity$MuteListAdapter$Domain>();
    List<MuteActivity$MuteListAdapter$Author> authors;
    List<MuteActivity$MuteListAdapter$Author> sectionAuthors;

    MuteActivity$MuteListAdapter(MuteActivity muteActivity) {
        super(muteActivity, 0, 0);
        activity = muteActivity;
        if (!activity.userState.data.mutedSourceDomains.isEmpty()) {
            add(new MuteActivity$MuteListAdapter$Header(this, activity.getString(R.string.muted_sources)));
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
        List<UserState$MutedAuthor> list = activity.userState.data.mutedAuthorsForSectionIdentifiers.get(Section.COVER_STORIES_REMOTE_ID);
        if (list != null && list.size() > 0) {
            add(new MuteActivity$MuteListAdapter$Header(this, Format.format(activity.getString(R.string.muted_in_section), activity.getString(R.string.cover_stories))));
            sectionAuthors = buildAuthorItems(list);
        }
    }

    private List<MuteActivity$MuteListAdapter$Author> buildAuthorItems(List<UserState$MutedAuthor> list) {
        List<MuteActivity$MuteListAdapter$Author> items = new ArrayList<>(list.size());
        for (UserState$MutedAuthor mutedAuthor : list) {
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
        View view1;
        view1 = null;
        layoutinflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        Object item = getItem(position);
        if (item instanceof MuteActivity$MuteListAdapter$Header) {
            view1 = layoutinflater.inflate(R.layout.contributor_header_row, viewgroup, false);
            FLTextIntf titleView = (FLTextIntf) view1.findViewById(R.id.title);
            titleView.setText(((MuteActivity$MuteListAdapter$Header) item).title);
        }
        else if (item instanceof MuteActivity$MuteListAdapter$Author) {
            MuteActivity$MuteListAdapter$Author author = (MuteActivity$MuteListAdapter$Author) item;
            view1 = layoutinflater.inflate(R.layout.mute_list_item, viewgroup, false);
            ConfigService service = activity.flipboardManager.getConfigService(author.mutedAuthor.serviceName);
            FLImageView flimageview = (FLImageView) view1.findViewById(R.id.avatar);
            if (flimageview != null && service.icon64URL != null) {
                flimageview.setImage(service.icon64URL);
            }
            FLTextIntf nameView = (FLTextIntf) view1.findViewById(R.id.source_name);
            nameView.setText(author.getDisplayName());
            CheckBox checkbox = (CheckBox) view1.findViewById(R.id.checkBox);
            checkbox.setChecked(author.muted);
            checkbox.setOnClickListener(new AuthorCheckListener(this, author, checkbox));
        }
        else if (item instanceof MuteActivity$MuteListAdapter$Domain) {
            MuteActivity$MuteListAdapter$Domain domain = (MuteActivity$MuteListAdapter$Domain) item;
            view1 = layoutinflater.inflate(R.layout.mute_list_item, viewgroup, false);
            FLImageView flimageview = (FLImageView) view1.findViewById(R.id.avatar);
            flimageview.setVisibility(View.GONE);
            FLTextIntf nameView = (FLTextIntf) view1.findViewById(R.id.source_name);
            nameView.setText(domain.domain);
            CheckBox checkbox = (CheckBox) view1.findViewById(R.id.checkBox);
            checkbox.setChecked(domain.muted);
            checkbox.setOnClickListener(new DomainCheckListener(this, domain, checkbox));
        }
        return view1;
    }

    @Override
    public boolean isEnabled(int i) {
        return getItem(i) instanceof MuteActivity$MuteListAdapter$Author;
    }
}
