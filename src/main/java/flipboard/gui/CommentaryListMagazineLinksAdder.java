/*
 * Runnable that fills a link container with one magazine thumbnail per FeedSectionLink. It then
 * labels the row with the linked-from text, adds the row view to its parent container, and
 * switches the row's header from the top item to the top details.
 */
package flipboard.gui;

import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.model.FeedSectionLink;

import java.util.Iterator;
import java.util.List;

class CommentaryListMagazineLinksAdder implements Runnable {
    final CommentaryList commentaryList;
    final List links;
    final ViewGroup linkContainer;
    final View view;
    final ViewGroup container;

    CommentaryListMagazineLinksAdder(CommentaryList commentaryList, List links, ViewGroup linkContainer, View view, ViewGroup container) {
        this.commentaryList = commentaryList;
        this.links = links;
        this.linkContainer = linkContainer;
        this.view = view;
        this.container = container;
    }

    @Override
    public void run() {
        Iterator iterator = this.links.iterator();
        while (true) {
            // Once the links run out, the row is finished and attached; with an empty list, only
            // the label, the attach and the visibility changes happen.
            if (!iterator.hasNext()) {
                ((FLTextIntf) this.view.findViewById(R.id.commentary_author_detail)).setText(this.commentaryList.getContext().getResources().getString(R.string.linked_from));
                this.container.addView(this.view);
                this.view.findViewById(R.id.commentary_item_top).setVisibility(View.GONE);
                this.view.findViewById(R.id.commentary_item_top_details).setVisibility(View.VISIBLE);
                // The top divider is hidden along with the top item, so only the details header
                // stays visible.
                this.view.findViewById(R.id.commentary_divider_top).setVisibility(View.GONE);
                return;
            }
            // Each element must be a FeedSectionLink; any other type fails this cast.
            FeedSectionLink link = (FeedSectionLink) iterator.next();
            this.linkContainer.addView(CommentaryList.createMagazineThumb(this.commentaryList, link));
        }
    }
}
