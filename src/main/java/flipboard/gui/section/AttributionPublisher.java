/*
 * Attribution line showing who published an item and how long ago. update prefers the item's
 * author section link, building text from the link title and the author's display name. It sets
 * plain text when the current section already matches that link, and otherwise sets linked text
 * that carries extras describing where the link came from. Without a link, it falls back to
 * ItemDisplayUtil's combined author and source string. Views are bound by ButterKnife after
 * inflation, and setInverted does nothing.
 */
package flipboard.gui.section;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.util.Format;
import flipboard.util.JavaUtil;
import flipboard.util.SocialHelper;

public class AttributionPublisher extends FLRelativeLayout implements Attribution {
    FLTextView publisherTextView;
    FLTextView timeSpanTextView;

    public AttributionPublisher(Context context) {
        super(context);
    }

    public AttributionPublisher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttributionPublisher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds publisherTextView and timeSpanTextView; both are required, so update must only run
        // after inflation.
        ButterKnife.inject(this);
    }

    @Override
    public void setInverted(boolean inverted) {
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        FeedSectionLink link = item.getAuthorSectionLink();
        if (link != null) {
            String sourceName = link.title;
            // Titles pointing at the CDN host are not shown
            if (sourceName != null && sourceName.contains("cdn.app.example")) {
                sourceName = null;
            }
            String authorName = item.getAuthorDisplayName();
            boolean hasSourceName = !TextUtils.isEmpty(sourceName);
            boolean hasAuthorName = !TextUtils.isEmpty(authorName);

            String text;
            // Both names are shown only when they differ: source "A" with author "B" goes through
            // the format string, but if the source equals the author, only the source is shown.
            boolean bothAvailable = hasSourceName && hasAuthorName && !sourceName.equals(authorName);
            if (bothAvailable) {
                text = Format.format(getResources().getString(R.string.attribution_source_author), sourceName, authorName);
            } else {
                // A missing source falls back to the author; if both are null, text is null and
                // the whole view is hidden below.
                if (!hasSourceName) {
                    sourceName = authorName;
                }
                text = sourceName;
            }

            if (text == null) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
                // Inside the linked section itself, the name is shown without a link.
                if (section.matchesLink(link)) {
                    publisherTextView.setText(text);
                } else {
                    // Extras mark the link as a section link of type author and record the remote
                    // id of the section it was opened from.
                    Bundle sectionLinkExtras = new Bundle();
                    sectionLinkExtras.putString("source", "sectionLink");
                    sectionLinkExtras.putString("originSectionIdentifier", section.tocSection.remoteid);
                    sectionLinkExtras.putString("linkType", "author");
                    SocialHelper.setLinkedText(publisherTextView, text, item.sectionLinks, sectionLinkExtras);
                }
            }

            // No time is shown for items with a service item or with the timeline date hidden.
            if (item.hasServiceItem() || item.hideTimelineDate()) {
                timeSpanTextView.setVisibility(GONE);
            } else {
                // dateCreated is in seconds; multiplying by the long 1000L gives milliseconds
                // without int overflow, e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms.
                CharSequence smartTime = JavaUtil.formatSmartTime(getContext(), item.dateCreated * 1000L);
                timeSpanTextView.setText(smartTime.toString());
                timeSpanTextView.setVisibility(VISIBLE);
            }
        } else {
            // This path shows no time, so the time label is hidden.
            timeSpanTextView.setVisibility(GONE);
            String publisherFromItem = ItemDisplayUtil.getAuthorAndSource(item);
            if (publisherFromItem != null) {
                publisherTextView.setText(publisherFromItem);
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        }
    }

    /**
     * Lets a parent hide or show the time on its own; a later update call resets it.
     */
    public void setTimeSpanVisible(boolean visible) {
        timeSpanTextView.setVisibility(visible ? VISIBLE : GONE);
    }
}
