/*
 * A section page that carries one ad: it hides the inherited header, marks itself as an image
 * page, and turns debug score drawing and hint updates into no-ops.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import flipboard.model.Ad;
import flipboard.service.Section;

/**
 * Page that holds an ad.
 */
public class SectionAdPage extends SectionPage {
    private Ad ad;

    public SectionAdPage(final Context context, Group group, Section section, Ad ad) {
        super(context, group, section);
        this.ad = ad;
        header.getView().setVisibility(View.GONE);
        setIsImagePage(true);
    }

    public Ad getAd() {
        return ad;
    }

    @Override
    protected final void drawDebugScores(Canvas canvas) {
        // Do nothing
    }

    @Override
    public final void updateHints() {
        // Do nothing
    }
}
