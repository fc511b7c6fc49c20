/*
 * Builds section pages for a list of groups, leaving out the group at groupIndex, then posts the
 * list to the main thread, where SectionFragmentAdPagesAdder inserts it with a one-slot gap at
 * insertIndex. Ad groups become ad pages holding one inflated ad view sized to the screen width
 * and content height. Other groups are built by the fragment's own page creation.
 */
package flipboard.gui.section;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.item.AdItemView;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;
import flipboard.service.FLAdManager$AdAsset;

class SectionFragmentAdPagesBuilder implements Runnable {
    final SectionFragment sectionFragment;
    /**
     * Position in groups whose page is not built; it arrives as skippedIndex.
     */
    final int groupIndex;
    /**
     * Page position from which the adder places pages one slot later.
     */
    final int insertIndex;
    final List groups;

    SectionFragmentAdPagesBuilder(SectionFragment sectionFragment, List groups, int skippedIndex, int insertIndex) {
        this.sectionFragment = sectionFragment;
        this.groups = groups;
        this.groupIndex = skippedIndex;
        this.insertIndex = insertIndex;
    }

    @Override
    public void run() {
        // Sized to the group count, though the list ends up shorter whenever a group is skipped or
        // dropped.
        List<SectionPage> pages = new ArrayList<>(this.groups.size());
        FragmentActivity activity = this.sectionFragment.getActivity();
        // Without an attached activity nothing is built and the adder is never posted.
        if (activity != null) {
            for (int i = 0; i < this.groups.size(); i++) {
                if (i != this.groupIndex) {
                    Group group = (Group) this.groups.get(i);
                    if (group instanceof Group.AdGroup) {
                        FLAdManager$AdAsset adAsset = ((Group.AdGroup) group).adAsset;
                        SectionPage sectionPage;
                        // An ad group with no bestAsset yields no page, so every later page moves
                        // up one position in the list the adder numbers.
                        if (adAsset.bestAsset != null) {
                            sectionPage = new SectionAdPage(activity, group, this.sectionFragment.section, adAsset.ad);
                            AdItemView adItemView = (AdItemView) View.inflate(activity, R.layout.item_ad_view, null);
                            adItemView.bindAsset(adAsset, AndroidUtil.getScreenWidthPixels(), AndroidUtil.getContentHeight(activity));
                            sectionPage.addItemView(adItemView);
                            sectionPage.overlayHeader = true;
                            pages.add(sectionPage);
                        }
                    } else {
                        pages.add(this.sectionFragment.createPageForGroup(activity, group));
                    }
                }
            }
            // The finished list is handed to the main thread, where it is added to the flip views.
            FlipboardManager.instance.runOnMainThread(new SectionFragmentAdPagesAdder(this, pages));
        }
    }
}
