/*
 * Clickable span for a section link inside formatted text. Clicking opens a new Section built from
 * the link, and drawing sets the text's color and typeface from the link's settings.
 */
package flipboard.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import flipboard.app.R;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

final class SocialHelper$SectionLinkSpan extends ClickableSpan {

    final FeedSectionLink link;
    final Bundle navFrom;
    final Context context;

    @Override
    public final void onClick(View view) {
        FlipboardManager flipboardmanager;
        // Clicks are dropped while the manager reports touch scrolling, and also when magazines
        // are disabled.
        if (!SocialHelper.manager.isTouchScrolling()) {
            flipboardmanager = FlipboardManager.instance;
            if (!FlipboardManager.isMagazineDisabled())
                SocialHelper.openSectionFromContext(
                    new Section(link), view.getContext(), navFrom);
        }
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        FlipboardManager flipboardmanager;
        flipboardmanager = FlipboardManager.instance;
        // When magazines are disabled the paint keeps its existing color; a linkColor of 0 counts
        // as unset and falls back to a color resource.
        if (!FlipboardManager.isMagazineDisabled()) {
            textPaint.setColor(link.linkColor != 0 ? link.linkColor
                               : context.getResources().getColor(R.color.text_accent));
        }
        // The typeface is set in every case, bold or normal from the link's bold flag.
        textPaint.setTypeface(link.bold ? SocialHelper.manager.boldTypeface
                              : SocialHelper.manager.normalTypeface);
    }

    SocialHelper$SectionLinkSpan(FeedSectionLink link, Bundle returnExtras,
                   Context context) {
        super();
        this.link = link;
        navFrom = returnExtras;
        this.context = context;
    }
}
