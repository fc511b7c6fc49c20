/*
 * Shows the user's sections as a list, filtered to all sections, people or topics by a Filter
 * stored in the fragment arguments. onCreateView builds a SectionAdapter and fills it from the
 * user's current sections. The fragment observes the user, and on a sections-changed message it
 * posts a SectionsRefresher to the main thread to refilter. The people and topics lists get an add
 * header that opens another screen, plus an education view shown while the list is empty. Tapping
 * a row opens that section.
 */
package flipboard.gui.personal;

import flipboard.service.User$Message;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.gui.EditableListView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.GenericEducationView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list fragment for showing the table of contents, topics, or people.
 */
public class TocDrawerListFragment extends FlipboardFragment implements AdapterView.OnItemClickListener, Observer {

    /**
     * The data is cast to User$Message and every other message is ignored. The refresh is posted
     * rather than run here, so the adapter and list are only touched on the main thread.
     */
    @Override
    public void notify(Object observable, Object data, Object arg) {
        User$Message message = (User$Message) data;
        if (message == User$Message.SECTIONS_CHANGED) {
            FlipboardManager.instance.runOnMainThread(new SectionsRefresher(this));
        }
    }

    /**
     * The fragment registers only when a user with state exists, while onDestroy always tries to
     * remove it from the current user.
     */
    public TocDrawerListFragment() {
        User user = FlipboardManager.instance.user;
        // register so that this fragment refreshes when sections change
        if (user != null && user.hasUserState()) {
            user.addObserver(this);
        }
    }


    SectionAdapter sectionAdapter;
    Filter filter;

    /**
     * Stores the enum's name as a string. onCreate turns it back with valueOf, so fragments must
     * be built here or onCreate throws.
     */
    public static TocDrawerListFragment newInstance(Filter filter) {
        Bundle arguments = new Bundle();
        arguments.putString("filter", filter.name());
        TocDrawerListFragment fragment = new TocDrawerListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        // filter must be set before onCreateView, because filterSections switches on it.
        filter = Filter.valueOf(getArguments().getString("filter"));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        final Context context = inflater.getContext();
        final EditableListView editableListView = (EditableListView) View.inflate(context, R.layout.fragment_editable_list_view, null);

        // The adapter is filled right away from the current sections; later changes arrive through
        // notify.
        sectionAdapter = new SectionAdapter(this);
        sectionAdapter.filterSections(FlipboardManager.instance.user.sections);

        //  add header for certain types of tabs
        if (filter == Filter.TOPICS || filter == Filter.PEOPLE) {
            View headerView = View.inflate(context, R.layout.simple_list_item_add_new, null);
            FLTextView headerText = (FLTextView) headerView.findViewById(R.id.textView1);
            if (filter == Filter.TOPICS) {
                headerText.setText(R.string.toc_topics_header);
            } else if (filter == Filter.PEOPLE) {
                headerText.setText(R.string.toc_people_header);
            }
            // Only the header's text is clickable. A tap elsewhere on the header row reaches
            // onItemClick, which gets null and does nothing.
            headerText.setOnClickListener(new HeaderClickListener(this));
            editableListView.setDivider(null);
            editableListView.addHeaderView(headerView);
        }

        editableListView.setAdapter(sectionAdapter);
        editableListView.setOnItemClickListener(this);

        if (filter == Filter.TOPICS) {
            editableListView.setSelector(R.drawable.table_of_contents_ics_background_bgstate);
            editableListView.setDrawSelectorOnTop(true);
        }

        //  add empty state screen for certain types of tabs
        if (filter == Filter.TOPICS || filter == Filter.PEOPLE) {
            // The empty view has to be in the layout to be shown. Both views are stacked in one
            // frame, and the list switches which one is visible as the adapter empties or fills.
            FrameLayout frameLayout = new FrameLayout(context);
            GenericEducationView<Filter> educationView = new TocSubEmptyStateView(getActivity());
            educationView.setContent(filter);
            editableListView.setEmptyView(educationView);
            frameLayout.addView(educationView);
            frameLayout.addView(editableListView);
            return frameLayout;
        }

        return editableListView;
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter makes SectionsRefresher skip refreshes while no view exists.
        sectionAdapter = null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        FlipboardManager.instance.user.removeObserver(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition accounts for the header, returning null for it and the section for
        // real rows.
        Section section = (Section) parent.getItemAtPosition(position);
        if (section != null) {
            ActivityUtil.openSection((FlipboardActivity) getActivity(), section, UsageEvent.SectionNavFrom.toc.toString());
        }
    }

    /**
     * Filter that controls which sections this view is showing
     */
    public enum Filter {
        /**
         * Constant names are saved in the arguments as strings, so renaming one breaks fragments
         * restored with old arguments.
         */
        ALL,
        PEOPLE,
        TOPICS,
    }

    /**
     * A row's cached views, filled by the view injector and kept as the row view's tag.
     */
    public static class Holder {
        FLImageView image;
        FLTextView text;
    }

    /**
     * onClick for the header view in list fragment, for adding people/topics
     */
    static class HeaderClickListener implements View.OnClickListener {

        final TocDrawerListFragment fragment;

        HeaderClickListener(TocDrawerListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // Topics open a generic fragment screen with code 11. Any other filter opens one with
            // code 5 and passes the user's uid.
            if (fragment.filter == Filter.TOPICS) {
                ((FlipboardActivity) fragment.getActivity()).startActivity(
                        GenericFragmentActivity.createFragmentIntent(
                                (FlipboardActivity) fragment.getActivity(), null, 11));
            } else {
                ((FlipboardActivity) fragment.getActivity()).startActivity(
                        GenericFragmentActivity.createFragmentIntent(
                                (FlipboardActivity) fragment.getActivity(), null, 5)
                                .putExtra("uid", FlipboardManager.instance.user.uid));
            }
        }

    }

    /**
     * Holds the filtered, displayed sections for the fragment's list and builds a row view for
     * each.
     */
    static class SectionAdapter extends BaseAdapter {

        final TocDrawerListFragment fragment;

        private SectionAdapter(TocDrawerListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public Object getItem(int position) {
            return getSection(position);
        }

        //  filter should be one of ALL, PEOPLE, or TOPICS
        public final void filterSections(List<Section> sections) {
            // Each call builds a new list and swaps it in whole; the previous list is never
            // changed in place.
            List<Section> filtered = new ArrayList<Section>();
            switch (fragment.filter) {
                // ALL keeps every section that is not hidden, in the user's own order.
                case ALL:
                    for (Section section : sections) {
                        if (!section.isHidden()) {
                            filtered.add(section);
                        }
                    }
                    break;
                // PEOPLE keeps profile sections that are not hidden and have a title. Dropping
                // null titles also keeps the comparator from calling compareTo on null.
                case PEOPLE:
                    for (Section section : sections) {
                        if (!section.isHidden()) {
                            if (section.isProfile()) {
                                if (section.getDisplayTitle() != null) {
                                    // TODO: maybe we should show sections with null titles somewhere
                                    filtered.add(section);
                                }
                            }
                        }
                    }
                    break;
                // TOPICS keeps topic sections with a title and does not check whether they are
                // hidden.
                case TOPICS:
                    for (Section section : sections) {
                        if (section.isTopic()) {
                            if (section.getDisplayTitle() != null) {
                                filtered.add(section);
                            }
                        }
                    }
                    break;
                // Reached only if Filter gains a constant with no case here; a null filter fails
                // earlier, at the switch itself.
                default:
                    throw new IllegalStateException("Unknown filter: " + fragment.filter);
            }

            // should sort people / topics
            if (fragment.filter == Filter.PEOPLE || fragment.filter == Filter.TOPICS) {
                Collections.sort(filtered, new SectionComparator(this));
            }

            this.sections = filtered;
            // Notifying makes the list redraw, and toggle its empty view, against the new list.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before the first filter the count is 0, because sections starts as an empty list.
            return sections.size();
        }

        private Section getSection(int position) {
            return sections.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids do not follow a section across refilters.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Section section = getSection(position);
            Holder holder;
            if (convertView != null) {
                // Recycled rows keep their Holder in the tag. The image is reset so the previous
                // section's picture is not left showing while the new one is set.
                holder = (Holder) convertView.getTag();
                holder.image.reset();
            } else {
                LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
                View rowView;
                // The row layout depends on the filter. Recycled rows can be reused as-is because
                // one adapter always serves one filter, which is also why there is a single view
                // type.
                if (fragment.filter == Filter.PEOPLE) {
                    rowView = inflater.inflate(R.layout.table_of_contents_people_cell, parent, false);
                } else {
                    rowView = inflater.inflate(R.layout.table_of_contents_topic_cell, parent, false);
                }
                holder = new Holder();
                // The tag is set and the views injected once, when the row is created; reuse skips
                // both.
                rowView.setTag(holder);
                ButterKnife.inject(holder, rowView);
                holder.image.setDisableLoadingView(true);
                convertView = rowView;
            }
            holder.text.setText(section.getDisplayTitle());
            if (fragment.filter == Filter.PEOPLE) {
                // People rows show the section's image; other rows show its brick image.
                holder.image.setImage(section.tocSection.getImage());
            } else {
                holder.image.setImage(section.tocSection.brick);
            }
            return convertView;
        }


        /**
         * Starts as an empty list so getCount works before filterSections runs; filterSections
         * replaces it.
         */
        List<Section> sections = Collections.emptyList();

    }

}
