/*
 * Shows the user's sections as a drag-reorderable grid with pull-to-refresh and keeps it in step
 * with the user model. onCreateView builds the grid, wires the adapter and the drag, touch and
 * scroll listeners, fills the grid, and registers as an observer of the user; onDestroyView
 * unregisters. Scrolling to idle, first becoming visible, a sections-changed notice and
 * pull-to-refresh all lead to refreshSections, which requests updates for stale sections near the
 * visible window. showSections drops a leading cover-stories section, so grid position p is
 * treated as user.sections index p + 1 by both refreshSections and the adapter's onDrop. Dropping
 * a dragged tile on the edit button deletes its section; dropping it elsewhere moves it.
 */
package flipboard.gui.personal;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.content.Intent;

import flipboard.app.R;
import org.askerov.dynamicgrid.DynamicGridView;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.FLDynamicGridView;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;
import flipboard.service.Flap$UpdateRequest;
import flipboard.service.FlipboardManager$RootScreenStyle;
import flipboard.service.User$Message;

public class TocGridFragment extends FlipboardFragment implements SwipeRefreshLayout.OnRefreshListener, Observer {
    /**
     * Created in onCreateView; listeners and the adapter read these, so they are null until the
     * view exists.
     */
    FLDynamicGridView gridView;
    SwipeRefreshLayout refreshLayout;
    /** Button to delete a section. */
    ImageButton editButton;
    /** Used to track what the index of the first visible section is. */
    int firstVisibleItem;
    /** Used to track how many sections are visible. */
    int visibleItemCount;
    /** True if a section is currently being ducked into the editButton (delete section). */
    boolean isTouchingButton;
    /**
     * Fixed once in onCreate from the user's locale; the adapter reads it to decide view types and
     * whether the extra topic-picker tile is appended.
     */
    boolean showTopicPicker;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view is built, so getViewTypeCount reports a stable value for the
        // adapter's lifetime.
        this.showTopicPicker = !FlipboardManager.instance.user.isNotTopicLocale();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(inflater.getContext(), R.layout.toc_grid, null);

        editButton = (ImageButton) view.findViewById(R.id.edit_button);
        gridView = (FLDynamicGridView) view.findViewById(R.id.toc_grid_fragment_grid);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);

        refreshLayout.setColorSchemeResources(R.color.brand_accent);
        // Pull-to-refresh calls onRefresh below, which forces every section to count as stale.
        refreshLayout.setOnRefreshListener(this);

        gridView.setViewAdapter(new TocViewAdapter(this));
        // The button starts one width to the left of its resting place and slides in over 225 ms;
        // onDrop reverses this slide.
        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public final void onDragStarted(int position) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setTranslationX(-editButton.getWidth());
                editButton.animate().translationX(0).setDuration(225);
            }
        });
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hit-testing only runs mid-drag; the flag is what onDrop reads to choose delete
                // over move.
                if (gridView.isDragging) {
                    boolean wasTouchingButton = isTouchingButton;
                    // Only the right edge is checked on the x axis, so any touch left of the
                    // button's right edge inside its vertical span counts as over it.
                    isTouchingButton = event.getX() < editButton.getRight() && event.getY() > editButton.getTop() && event.getY() < editButton.getBottom();
                    // The image is swapped only when the state flips, not on every move event.
                    if (wasTouchingButton != isTouchingButton) {
                        if (isTouchingButton) {
                            editButton.setImageResource(R.drawable.toc_edit_button_pressed);
                        } else {
                            editButton.setImageResource(R.drawable.toc_edit_button);
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the grid keeps handling the drag
                // itself.
                return false;
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Refreshing waits until scrolling stops, so the window used by refreshSections
                // matches what is on screen.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    refreshSections(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {
                // Record which items are visible, so that we do a time-gated refresh.
                int previousVisibleItemCount = TocGridFragment.this.visibleItemCount;
                // The old count is read above before these writes, so a change from zero visible
                // items to some can be detected.
                TocGridFragment.this.firstVisibleItem = firstVisible;
                TocGridFragment.this.visibleItemCount = visibleCount;

                // If you just became visible, then consider refreshing.
                if (previousVisibleItemCount == 0 && visibleCount > 0) {
                    TocGridFragment.this.refreshSections(false);
                }
            }
        });
        // The grid is filled before the observer is added; later changes arrive through notify.
        this.showSections(FlipboardManager.instance.user.sections);
        FlipboardManager.instance.user.addObserver(this);

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Matches the addObserver in onCreateView so the user model stops calling back into a
        // fragment whose views are gone.
        FlipboardManager.instance.user.removeObserver(this);
    }

    @Override
    public void notify(Object source, final Object message, Object arg) {
        final User user = (User) source;
        // Other user messages are ignored.
        if ((User$Message) message == User$Message.SECTIONS_CHANGED) {
            // Posted to the main thread because it changes views; it rebuilds the grid and then
            // checks the visible window for stale sections.
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                public void run() {
                    showSections(user.sections);
                    TocGridFragment.this.refreshSections(false);
                }
            });
        }
    }

    private void showSections(List<Section> sections) {
        // Works on a copy, so dropping the first item or appending the picker tile never changes
        // the user's own list.
        List<Section> sectionsCopy = new ArrayList<Section>(sections);
        // get(0) requires at least one section; an empty list throws IndexOutOfBoundsException
        // here.
        Section refreshSentinel = sectionsCopy.get(0);
        if (refreshSentinel != null && refreshSentinel.isCoverStories()) {
            sectionsCopy.remove(0);
        }
        if (showTopicPicker) {
            Section topicPicker = new Section("topic_picker", null, null, null, true);
            topicPicker.tocSection.userid = FlipboardManager.instance.user.uid;
            // Appended last, so it always sits after every real section in the grid.
            sectionsCopy.add(topicPicker);
        }
        gridView.setItems(sectionsCopy);
    }

    final void refreshSections(boolean liberal) {
        Flap$UpdateRequest updateRequest = FlipboardManager.instance.createUpdateRequest(FlipboardManager.instance.user, liberal);
        // Each request is limited to two items per section.
        updateRequest.itemLimit = 2;

        // Refresh every section in the ToC that is visibly on screen, or just before it. If Section TTL is surpassed
        // for a section, refresh it.
        List<Section> sections = new ArrayList<Section>(FlipboardManager.instance.user.sections);
        // Starts two items before the first visible one but never below index 1, the offset for
        // the dropped first section. Example: firstVisibleItem 5 gives 3; firstVisibleItem 0 gives
        // max(-2, 1) = 1.
        int earlyStart = Math.max(firstVisibleItem - 2, 1);  // 1 so that we don't reserve a spot for seen sentinel.
        // Extends two items past the visible count and is capped at the list size. Example: start
        // 3, 6 visible, 20 sections gives min(11, 20) = 11, so indices 3 to 10 are checked.
        int lastVisibleItem = Math.min(earlyStart + visibleItemCount + 2, sections.size());
        Log.getLogger("toc");
        String.format("Attempting to refresh sections %s to %s", earlyStart, lastVisibleItem - 1);

        long now = System.currentTimeMillis();
        for (int i = earlyStart; i < lastVisibleItem; i++) {
            Section section = sections.get(i);
            // Only sections last updated more than ten minutes ago are added; onRefresh zeroes
            // lastUpdatedTime so every section in range passes.
            if (now - section.lastUpdatedTime > 10 * DateUtils.MINUTE_IN_MILLIS) {
                Log.getLogger("toc");
                String.format("Refreshing %s: %s", i, section.getDisplayTitle());
                updateRequest.addSection(section, null, null);
            }
        }

        // Stop the refreshing animation if it is displayed.
        FlipboardManager.instance.postDelayedOnMainThread(800, new Runnable() {
            public void run() {
                if (TocGridFragment.this.refreshLayout.isRefreshing()) {
                    FlipboardManager.instance.runOnMainThread(new Runnable() {
                        public void run() {
                            TocGridFragment.this.refreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });
        // Enqueued after the loop, even when no section was added.
        updateRequest.enqueue();

    }

    @Override
    public final void onRefresh() {
        // Zeroing every timestamp makes the ten-minute check in refreshSections pass for each
        // section in the window.
        for (Section section : FlipboardManager.instance.user.sections) {
            section.lastUpdatedTime = 0;
        }
        refreshSections(true);
    }

    /** An adapter for the TOC grid, that provides the various tiles. */
    static class TocViewAdapter implements FLDynamicGridView.ViewAdapter {
        /** The tile colors that will cycle through the ToC items. */
        public final int[] tileColors;
        /**
         * Back-reference used for the activity, the edit button, the touch flag and
         * showTopicPicker.
         */
        final TocGridFragment fragment;

        private TocViewAdapter(TocGridFragment fragment) {
            this.fragment = fragment;
            this.tileColors = new int[] {
                    R.drawable.toc_tile_gradient_1,
                    R.drawable.toc_tile_gradient_2,
                    R.drawable.toc_tile_gradient_3,
                    R.drawable.toc_tile_gradient_4,
                    R.drawable.toc_tile_gradient_5};
        }

        @Override
        public final int getViewTypeCount() {
            // A second view type exists only while the topic-picker tile can appear.
            return fragment.showTopicPicker ? 2 : 1;
        }

        @Override
        public final int getItemViewType(Object item) {
            // Type 1 is the topic-picker tile, matched by tocSection.remoteid; every other item,
            // including all items when the picker is off, is type 0.
            return fragment.showTopicPicker && ((Section) item).tocSection.remoteid != null && ((Section) item).tocSection.remoteid.equals("topic_picker") ? 1 : 0;
        }

        @Override
        public final View getView(int position, Object item, View view) {
            Section section = (Section) item;
            if (getItemViewType(item) == 1) {
                if (view == null) {
                    // A recycled view of type 1 is returned unchanged, since the special tile
                    // holds no per-item data.
                    view = View.inflate(fragment.getActivity(), R.layout.toc_grid_special_tile, null);
                }
            } else {
                TocGridTile tile;
                if (view == null) {
                    tile = (TocGridTile) View.inflate(fragment.getActivity(), R.layout.toc_grid_tile, null);
                } else {
                    tile = (TocGridTile) view;
                    // A recycled tile's image is reset before it is bound to a new section, so the
                    // previous image is not shown.
                    tile.image.reset();
                }

                // Cycle colors through the tiles, from first to last-1.
                tile.tileColor = this.tileColors[position % (this.tileColors.length - 1)];
                tile.setSection(section);
                view = tile;
            }
            return view;
        }

        @Override
        public final void onItemClick(Object item) {
            // Clicks are ignored once the fragment is detached from its activity.
            if (fragment.getActivity() != null) {
                final Section section = (Section) item;
                if (section.meta.isPlaceHolder) {
                    // Account tile on ToC.
                    Intent intent = new Intent(fragment.getActivity(), ServiceLoginActivity.class);
                    intent.putExtra("service", section.tocSection.service);
                    intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialPane");
                    fragment.startActivity(intent);
                } else if ((section.tocSection.remoteid != null && section.tocSection.remoteid.equals("topic_picker"))) {
                    Intent intent = GenericFragmentActivity.createFragmentIntent(fragment.getActivity(), null, 11);
                    fragment.startActivity(intent);
                } else {
                    // Only the TAB and TOC root styles open the section; any other style does
                    // nothing on click.
                    FlipboardManager$RootScreenStyle style = FlipboardManager.instance.getRootScreenStyle();
                    if (style == FlipboardManager$RootScreenStyle.TAB) {
                        ActivityUtil.openSection((FlipboardActivity) fragment.getActivity(), section, UsageEvent.SectionNavFrom.toc.toString());
                    } else if (style == FlipboardManager$RootScreenStyle.TOC) {
                        Bundle args = new Bundle();
                        args.putString("source", "contentGuide");
                        args.putString("rootGroupIdentifier", "profile");
                        ((ContentDrawerActivity) fragment.getActivity()).openSection(section, args);
                    }
                }
            }
        }

        @Override
        public final void onDrop(int oldPosition, Object fromItem, int newPosition, Object toItem) {
            // Slides the edit button back out over 225 ms; it is hidden a full second later, after
            // the slide has ended.
            fragment.editButton.animate()
                    .translationX(-fragment.editButton.getWidth())
                    .setDuration(225);
            FlipboardManager.instance.postDelayedOnMainThread(1000, new Runnable() {
                public void run() {
                    fragment.editButton.setVisibility(View.INVISIBLE);
                }
            });
            // The touch listener set this flag while the item was held over the button, so the
            // drop counts as a delete.
            if (fragment.isTouchingButton) {
                User user = FlipboardManager.instance.user;
                // oldPosition + 1 maps the grid position to the user list; the size check skips
                // removal when that index is out of range.
                if (oldPosition + 1 < user.sections.size()) {
                    user.removeSection(user.sections.get(oldPosition + 1));
                }
                // Cleared so the next drop is not treated as a delete.
                fragment.isTouchingButton = false;
            } else {
                // Both positions shift by one to skip the first section that the grid leaves out.
                FlipboardManager.instance.user.moveSection(oldPosition + 1, newPosition + 1, false);
            }
        }

        @Override
        public final boolean canDrag(Object item) {
            // Only ordinary section tiles can be dragged; the topic-picker tile stays in place.
            return getItemViewType(item) == 0;
        }
    }
}
