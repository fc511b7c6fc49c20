/*
 * A flipping page view for a section that, after each flip end or page change, asks the manager to
 * fetch activity for feed items on nearby pages. It walks each nearby page's view tree for item
 * views and sends the originals of their primary items, and it reports its own size on each
 * layout. A pull-to-refresh goes either to its own fragment or to the hosting activity's fragment,
 * depending on the root screen style.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.SectionTabletActivity;
import flipboard.gui.flipping.FlipTransitionBase;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.gui.item.ItemView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;

import java.util.ArrayList;
import java.util.List;

public class SectionTabletView extends FlipTransitionViews
{

    public SectionTabletView(Context context, SectionFragment sectionfragment)
    {
        super(context);
        fragment = sectionfragment;
    }

    public static void collectItemViews(View view, List<ItemView> list)
    {
        // Depth-first walk that stops at an item view, so item views nested inside another are not
        // collected; views whose item is null are skipped.
        if (view instanceof ItemView)
        {
            if (((ItemView)view).getItem() != null)
            {
                list.add((ItemView)view);
            }
        } else
        if (view instanceof ViewGroup)
        {
            ViewGroup viewgroup = (ViewGroup)view;
            int j = viewgroup.getChildCount();
            int i = 0;
            while (i < j) 
            {
                collectItemViews(viewgroup.getChildAt(i), list);
                i++;
            }
        }
    }

    final List<ItemView> collectItemViewsInRange(int i, int j, List<ItemView> list)
    {
        List<FlippingContainer> list1 = getFlippableViews();
        // Clamps the inclusive range to existing pages; a range fully outside, such as -1 to -1 on
        // the first page, becomes 0 to -1 and adds nothing.
        i = Math.max(i, 0);
        j = Math.min(j, list1.size() - 1);
        for (; i <= j; i++)
        {
            collectItemViews(list1.get(i), list);
        }

        return list;
    }

    public final void fetchActivityForNearbyItems()
    {
        int i = currentIndex;
        // Gathers the current page and the two after it first, then the one before; on page 0 of
        // 10 that is pages 0, 1 and 2 only.
        List<ItemView> list = collectItemViewsInRange(i, i + 2, new ArrayList<ItemView>());
        collectItemViewsInRange(i - 1, i - 1, list);
        // Nothing is fetched when no page in the range holds an item view with an item.
        if (list.size() != 0)
        {
            ArrayList<FeedItem> arraylist = new ArrayList<FeedItem>(3);

            for (ItemView itemview : list)
            {
                arraylist.add(itemview.getItem().getPrimaryItem().getOriginal());
            }
            FlipboardManager flipboardmanager = FlipboardManager.instance;
            flipboardmanager.fetchActivityFor(arraylist);
        }
    }

    @Override
    public final void onFlipEnd(FlipTransitionBase.Direction direction)
    {
        super.onFlipEnd(direction);
        fetchActivityForNearbyItems();
    }

    @Override
    public final void onRefreshTriggered()
    {
        super.onRefreshTriggered();
        FlipboardManager$RootScreenStyle rootscreenstyle = FlipboardManager.instance.getRootScreenStyle();
        // In tab mode the fragment given at construction refreshes; otherwise the context is cast
        // to SectionTabletActivity without a check.
        if (rootscreenstyle == FlipboardManager$RootScreenStyle.TAB)
        {
            fragment.refreshSection();
        } else
        {
            ((SectionTabletActivity)getContext()).sectionFragment.refreshSection();
        }
    }

    public final void onPagesChanged()
    {
        fetchActivityForNearbyItems();
    }

    protected final boolean isLooping()
    {
        return false;
    }

    @Override
    public void onLayout(boolean flag, int i, int j, int k, int l)
    {
        super.onLayout(flag, i, j, k, l);
        FlipboardManager flipboardmanager = FlipboardManager.instance;
        int i1 = k - i;
        l -= j;
        // Reports width and height from the layout bounds on every pass, changed or not.
        flipboardmanager.updateScreenSize(i1, l, getContext());
    }

    SectionFragment fragment;
}
