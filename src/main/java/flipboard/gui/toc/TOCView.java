/*
 * Keeps one TOCPage for each screenful of the user's sections in the flip container; updatePages
 * builds them. A DynamicGridLayout.DragManager runs over the pages' grids and is replaced whenever
 * the pages, the current page or the editing state change. Touches reach the drag manager before
 * the flip container, and during a drag they go nowhere else. While attached, it observes the
 * user: section changes rebuild the pages on the main thread unless a drag is under way, and sync
 * results end the refresh asked of TOCActivity. onGridChanged turns a drop into a move in the
 * user's section list.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.TOCActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.flipping.FlipTransitionBase;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.User$Message;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's table of contents: a tile for each followed section, in pages that flip. A long press
 * on a tile starts editing: tiles can then be dragged to another place or removed.
 */
public class TOCView extends FlipTransitionViews implements DynamicGridLayout.DragContainer, Observer<User, User$Message, Object> {
    /**
     * Built for the current page and state, and replaced through newDragManager rather than kept
     * across page or section changes.
     */
    public DynamicGridLayout.DragManager dragManager;
    private final List<TOCPage> pages = new ArrayList<TOCPage>();
    private final User user = FlipboardManager.instance.user;
    /**
     * Set while a refresh asked of TOCActivity is pending, so repeated refresh triggers don't ask
     * again; cleared by a sync result or by setRefreshing.
     */
    private boolean refreshing;

    public TOCView(Context context) {
        super(context);
        updatePages();
        // The pages must exist first, because the manager is built over their grids.
        newDragManager(DynamicGridLayout.State.normal);
    }

    public List<TOCPage> getPages() {
        return pages;
    }

    /** Fills the pages with the user's sections in order, the "more" tile last; tiles are reused. */
    final void updatePages() {
        // Existing tiles are keyed by section so that setSections can reuse them; tiles still left
        // in the map at the end are removed from their grids.
        Map<Section, TileContainer> tiles = new HashMap<Section, TileContainer>();
        for (TOCPage page : pages) {
            for (int i = page.gridLayout.getChildCount() - 1; i >= 0; i--) {
                View child = page.gridLayout.getChildAt(i);
                if (child instanceof TileContainer) {
                    tiles.put(((TileContainer) child).section, (TileContainer) child);
                }
            }
        }
        List<Section> sections = new ArrayList<Section>(user.sections);
        // In TV mode, when the first section holds cover stories, page 0 uses the cover-story page
        // layout.
        boolean coverPage = FlipboardApplication.instance.tvMode && !sections.isEmpty() && sections.get(0).isCoverStories();
        List<List<Section>> pageSections = new ArrayList<List<Section>>();
        // One slot more than the sections, for the trailing tile: 10 sections need 11 slots.
        int total = sections.size() + 1;
        // Fills the slots page by page and creates pages as needed. With 3x3 grids and 10
        // sections, page 0 takes slots 0-8 and page 1 takes slot 9 plus the extra slot. A
        // cover-story page holds one fewer.
        for (int start = 0, n = 0; start < total; n++) {
            TOCPage page = n < pages.size() ? pages.get(n) : addPage(n == 0 && coverPage);
            int capacity = page.gridLayout.rowCount * page.gridLayout.columnCount;
            if (page instanceof TOCCoverStoryPageTablet) {
                capacity -= 1;
            }
            int end = Math.min(total, start + capacity);
            // A page whose slots reach the extra slot gets only its real sections; the sublist
            // views the copied list, not user.sections.
            pageSections.add(sections.subList(start, Math.min(end, sections.size())));
            start = end;
        }
        // Pages beyond those needed are dropped from the end and from the flip container.
        while (pages.size() > pageSections.size()) {
            removeFlippableView(pages.remove(pages.size() - 1));
        }
        for (int n = 0; n < pages.size(); n++) {
            TOCPage page = pages.get(n);
            page.setSections(pageSections.get(n), tiles);
            // Only the final page is marked last, and each page is told its 1-based number and the
            // page count.
            page.setLast(n == pages.size() - 1);
            page.setPageInfo(n + 1, pages.size());
        }
        // tiles of sections the user no longer follows
        for (TileContainer tile : tiles.values()) {
            ((ViewGroup) tile.getParent()).removeView(tile);
        }
    }

    private TOCPage addPage(boolean coverStoryPage) {
        // Inflated with no parent; addFlippableView then adds it to the flip container.
        TOCPage page = (TOCPage) View.inflate(getContext(), coverStoryPage ? R.layout.toc_cover_story_page_tablet : R.layout.toc_page, null);
        page.setTocView(this);
        pages.add(page);
        addFlippableView(-1, page);
        return page;
    }

    private void newDragManager(DynamicGridLayout.State state) {
        List<DynamicGridLayout> grids = new ArrayList<DynamicGridLayout>(pages.size());
        for (TOCPage page : pages) {
            grids.add(page.gridLayout);
        }
        // The manager gets the grids in page order and the current page index, so a flip or a
        // change of pages needs a new one.
        dragManager = new DynamicGridLayout.DragManager(this, grids, getCurrentViewIndex(), state);
    }

    public boolean isEditing() {
        // Any state other than normal counts as editing, dragging included.
        return dragManager != null && dragManager.state != DynamicGridLayout.State.normal;
    }

    public void stopEditing() {
        if (isEditing()) {
            // The candidates are returned to normal before a fresh manager in the normal state
            // replaces the old one.
            dragManager.updateCandidateStates(DynamicGridLayout.State.normal, DynamicGridLayout.State.normal);
            newDragManager(DynamicGridLayout.State.normal);
        }
    }

    /** A tile was dropped on the current page: the user's section order follows the grid. */
    @Override
    public void onGridChanged() {
        // The finished manager is kept so the drop position can be read from it, while a new one
        // in the editing state keeps editing going.
        DynamicGridLayout.DragManager manager = dragManager;
        newDragManager(DynamicGridLayout.State.editing);
        TOCPage page = pages.get(manager.pageIndex);
        // On a cover-story page the drop index is shifted by one, so grid index 2 becomes section
        // 3 there.
        int target = manager.dragIndex + (page instanceof TOCCoverStoryPageTablet ? 1 : 0);
        // Only a tile dropped onto a real section counts; a drop past the page's last section
        // changes nothing.
        if (manager.dragView instanceof TileContainer && target < page.getSections().size()) {
            int from = user.sections.indexOf(((TileContainer) manager.dragView).section);
            int to = user.sections.indexOf(page.getSections().get(target));
            // When moveSection returns false, updatePages rebuilds the grids from user.sections.
            if (from != to && !user.moveSection(from, to, false)) {
                updatePages();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dragManager != null) {
            // Read before the event is passed on, so the event that ends a drag is still kept from
            // the flip container.
            boolean dragging = dragManager.isDragging();
            dragManager.onTouchEvent(event);
            if (dragging) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onFlipEnd(FlipTransitionBase.Direction direction) {
        super.onFlipEnd(direction);
        // The current page changed, so a manager is built for the new page with the same editing
        // state.
        newDragManager(dragManager.state);
    }

    @Override
    public void onRefreshTriggered() {
        super.onRefreshTriggered();
        if (!refreshing) {
            refreshing = true;
            ((TOCActivity) getContext()).refresh();
        }
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observes the user only while attached; onDetachedFromWindow removes the observer.
        user.addObserver(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        user.removeObserver(this);
    }

    @Override
    public void notify(User sender, User$Message message, Object arg) {
        switch (message) {
            case SECTION_ADDED:
            case SECTION_REMOVED:
            case SECTIONS_CHANGED:
                // The rebuild changes views, so it is posted to the main thread.
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped during a drag so the grids aren't rebuilt under the dragged
                        // tile.
                        if (!dragManager.isDragging()) {
                            updatePages();
                            newDragManager(dragManager.state);
                        }
                    }
                });
                break;
            case SYNC_SUCCEEDED:
            case SYNC_FAILED:
                // Any sync result ends the pending refresh, so onRefreshTriggered can ask for one
                // again.
                refreshing = false;
                break;
            default:
                break;
        }
    }
}
