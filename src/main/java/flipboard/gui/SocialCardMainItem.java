/*
 * Shows a single feed item as a clickable card that opens it in the detail screen. The
 * constructors inflate the card layout into the view itself, onFinishInflate looks up the image,
 * title and byline views, and callers set section and item before a click. A click builds a
 * section for the item and records it as pending if the user lacks it. It then starts
 * DetailActivity on that item, with the card's section id as the origin.
 */
package flipboard.gui;


import flipboard.app.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import flipboard.activities.DetailActivity;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

public class SocialCardMainItem extends FLRelativeLayout {
    public Section section;
    public FeedItem item;

    public FLImageView imageView;
    public FLStaticTextView titleView;
    public FLLabelTextView authorView;

    public SocialCardMainItem(Context context) {
        this(context, null);
    }

    public SocialCardMainItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialCardMainItem(Context context, AttributeSet attrs, int defStyle) {
        // Both shorter constructors chain here, so every construction inflates the layout into
        // this view.
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.social_card_main_item, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageView = (FLImageView) findViewById(R.id.socialcard_main_image);
        titleView = (FLStaticTextView) findViewById(R.id.socialcard_main_title);
        authorView = (FLLabelTextView) findViewById(R.id.socialcard_main_byline);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before an item is set do nothing; section must be set as well, since its
                // remote id is read.
                if (item != null) {
                    Section itemSection = new Section(item);
                    Context context = getContext();
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "authorPopover");
                    bundle.putString("originSectionIdentifier", section.tocSection.remoteid);
                    // The intent carries the item section's remote id as "sid" and the item id,
                    // plus a bundle naming this card's section as the origin.
                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("sid", itemSection.tocSection.remoteid);
                    intent.putExtra("extra_current_item", item.id);
                    intent.putExtra("extra_content_discovery_from_source", bundle);
                    // Register the item's section if it is not known yet
                    if (FlipboardManager.instance.user.getSectionByRemoteId(itemSection.tocSection.remoteid) == null) {
                        FlipboardManager.instance.user.addPendingSection(itemSection);
                    }
                    context.startActivity(intent);
                }
            }
        });
    }
}
