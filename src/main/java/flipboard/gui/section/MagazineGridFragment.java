/*
 * Shows the feed items of a section's first sidebar group in a dynamic grid. newInstance stores
 * the section id and the origin in the arguments. onCreate resolves the Section from the current
 * user, creating and registering a pending one if the user does not have it. onCreateView builds
 * the grid, wraps it in a MagazineGridComponent and fills it when the section's sidebar groups
 * arrive; it relies on the section that onCreate set.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

import java.util.List;

import rx.functions.Action1;

public class MagazineGridFragment extends FlipboardFragment {
    private String navFrom;
    private Section section;
    public static MagazineGridFragment newInstance(String sectionId, String navFrom) {
        MagazineGridFragment fragment = new MagazineGridFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_section_id", sectionId);
        bundle.putString("extra_nav_from", navFrom);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load section
        Bundle args = getArguments();
        if (args != null) {
            navFrom = args.getString("extra_nav_from");
            final String sectionId = args.getString("extra_section_id");
            User user = FlipboardManager.instance.user;
            Section sec = user.getSectionByRemoteId(sectionId);
            // A section the user lacks is built from its id alone and added as pending, so its
            // sidebar groups can still be observed.
            if (sec == null) {
                sec = new Section(sectionId, null, null, null, false);
                user.addPendingSection(sec);
            }
            section = sec;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        FLDynamicGridView dynamicGridView = new FLDynamicGridView(getActivity());
        final MagazineGridComponent component = new MagazineGridComponent((FlipboardActivity) getActivity(),dynamicGridView);
        // The component's sectionId receives the navFrom value, not the section id.
        component.sectionId = navFrom;
        section.observeSidebarGroups().subscribe(new Action1<List<SidebarGroup>>() {
            @Override
            public void call(List<SidebarGroup> sidebarGroups) {
                // An emission is ignored unless the first group exists and has items; only that
                // first group is ever shown.
                if (sidebarGroups == null) return;
                if (sidebarGroups.isEmpty()) return;
                SidebarGroup sidebarGroup = sidebarGroups.get(0);
                if (sidebarGroup == null) return;
                if (sidebarGroup.items == null) return;
                if (sidebarGroup.items.isEmpty()) return;
                List<FeedItem> items = sidebarGroup.items;
                // For example, groups [A with 6 items, B] put A's 6 items in the grid and ignore
                // B.
                component.showingFeedItems = true;
                component.gridView.setItems(items);
            }
        });
        return dynamicGridView;
    }

}
