/*
 * prepare must run first: it takes the user's cover section and adds a full-size image with a
 * title laid over its bottom edge. activate(true) shows the next item at once, then again every
 * SHOW_TIME_MS through the showNext runnable posted on this view. activate(false) or detaching
 * from the window stops the cycle. Each step rebuilds the list of the section's items that have an
 * image and moves index round it.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen page showing the user's cover stories one after the other, each by its image and
 * title.
 */
public class CoverPage extends FrameLayout {
    /**
     * Ten seconds per story.
     */
    private static final int SHOW_TIME_MS = 10000;

    private Section section;
    private FLImageView imageView;
    private FLTextView titleView;
    private FeedItem current;
    /**
     * Starts at -1 so that the first step shows item 0.
     */
    private int index = -1;
    private boolean active;

    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            showNextItem();
            if (active) {
                // Reposts itself only while active; activate(false) both clears the flag and
                // removes any pending post.
                postDelayed(this, SHOW_TIME_MS);
            }
        }
    };

    public CoverPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the user's cover stories section and adds the views that show its items. */
    public void prepare() {
        section = FlipboardManager.instance.user.coverSection;
        imageView = new FLImageView(getContext());
        imageView.setAlign(FLImageView.Align.FILL);
        addView(imageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new FLTextView(getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(28);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding * 3);
        addView(titleView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** While active, the page moves on to the next cover story every few seconds. */
    public void activate(boolean active, int pageOffset) {
        this.active = active;
        // Removing the pending step first keeps repeated activate(true) calls from running two
        // cycles at once.
        removeCallbacks(showNext);
        if (active) {
            showNext.run();
        }
    }

    final void showNextItem() {
        List<FeedItem> items = new ArrayList<FeedItem>();
        if (section != null) {
            for (FeedItem item : section.getItems()) {
                if (item.hasImage()) {
                    items.add(item);
                }
            }
        }
        // With no image items nothing changes, and current keeps its last value, which is null
        // before any item has been shown.
        if (items.isEmpty()) {
            return;
        }
        // Wraps around a list rebuilt on each step, so index stays in range even if items went
        // away: index 4 with 3 items gives 5 % 3 = 2.
        index = (index + 1) % items.size();
        current = items.get(index);
        imageView.setImage(current.getImage());
        titleView.setText(current.title);
    }

    public FeedItem getCurrent() {
        return current;
    }

    public Section getSection() {
        return section;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the posted cycle so it doesn't keep running on a detached view.
        activate(false, 0);
    }
}
