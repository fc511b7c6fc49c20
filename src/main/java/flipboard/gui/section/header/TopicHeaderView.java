package flipboard.gui.section.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

/**
 * Header of a topic's first page: the topic's title and its follow button.
 */
public class TopicHeaderView extends LinearLayout {
    private final FLTextView titleView;
    private final FollowButton followButton;

    public TopicHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        titleView = new FLTextView(context);
        titleView.setTextSize(24);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        followButton = new FollowButton(context);
        addView(followButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The header holds no action bar of its own: the page shows this header where it hides its
     * action bar, so the follow button stays shown.
     */
    public void setShowActionBar(boolean show) {
    }

    public void setItem(Section section) {
        titleView.setText(section.getDisplayTitle());
        followButton.setSectionLink(new FeedSectionLink(section, section.tocSection.feedType));
    }
}
