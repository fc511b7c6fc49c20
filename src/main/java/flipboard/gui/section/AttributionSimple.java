/*
 * A one-line attribution with the author name followed by the date. bind chooses the name and sets
 * a tap listener that opens the social card for the primary item. onMeasure sizes the date first
 * so the author gets the remaining width. onLayout places the two in that order via
 * layoutChildrenRow.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.util.JavaUtil;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;

/** Displays the author name and time. */
public class AttributionSimple extends AttributionBase {
    private FLTextView authorView;
    private FLLabelTextView dateLabel;
    /**
     * The order of the list sets the row order: author first, then date.
     */
    private List<View> childViews = new ArrayList<View>(3);

    public AttributionSimple(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.attribution_simple, this);

        authorView = (FLTextView) findViewById(R.id.service_info_author);
        childViews.add(authorView);

        dateLabel = (FLLabelTextView) findViewById(R.id.time_label);
        childViews.add(dateLabel);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int maxWidth = 0;
        int maxHeight = 0;

        if (dateLabel.getVisibility() != GONE) {
            dateLabel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            // Reserves the date width plus one itemSpacing gap before measuring the author. For
            // example, width 200 and a date of 40 with spacing 8 leave 152 for the author.
            maxWidth += dateLabel.getMeasuredWidth() + itemSpacing;
            maxHeight = Math.max(maxHeight, dateLabel.getMeasuredHeight());
        }

        authorView.measure(MeasureSpec.makeMeasureSpec(width-maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        maxWidth += authorView.getMeasuredWidth();
        maxHeight = Math.max(maxHeight, authorView.getMeasuredHeight());

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        // Takes the exact width when the parent demands one, otherwise the summed content width,
        // with the height of the taller child.
        setMeasuredDimension(widthSpecMode == MeasureSpec.EXACTLY ? width : maxWidth, maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildrenRow(0, 0, childViews);
    }

    @Override
    public final void bind(final Section section, FeedItem item) {
        setTag(item);

        final FeedItem primaryItem = item.getPrimaryItem();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialHelper.openSocialCard(primaryItem, section, (FlipboardActivity) getContext(), UsageEvent.SocialCardNavFrom.layout_button);
            }
        });

        FeedSectionLink link = item.getAuthorSectionLink();
        // Uses the author name when the item wraps another one or has no author link; otherwise it
        // uses the link title.
        if (item != primaryItem || link == null) {
            authorView.setText(primaryItem.getAuthorDisplayName());
        } else {
            authorView.setText(link.title);
        }

        if (item.hideTimelineDate()) {
            dateLabel.setVisibility(View.GONE);
        } else {
            // Converts seconds to milliseconds as a long to avoid int overflow.
            String date = JavaUtil.formatSmartTime(getContext(), item.dateCreated * 1000L).toString();
            dateLabel.setText(date);
            dateLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setInverted(boolean inverted) {
        // Only the background changes; text colors stay as they are.
        setBackgroundResource(inverted ? R.drawable.tile_bg_invert : R.drawable.tile_bg);
    }
}
