/*
 * A placeholder SectionPage that holds only a NoContentView for the section until onLoadFinished
 * switches its loading state off. It disables debug score drawing, hint updates and item
 * recording.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.NoContentView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

public class LoadingPage extends SectionPage {
    NoContentView noContentView;

    public LoadingPage(Context context, Section section) {
        // The superclass needs a Group, so one is built from the first section page template and
        // an empty FeedItem.
        super(context, new Group(null, FlipboardApplication.instance.sectionPageTemplates.get(0), new FeedItem(), false), section);
        setBackgroundColor(getResources().getColor(R.color.gray_cc));

        noContentView = (NoContentView) View.inflate(context, R.layout.no_content, null);
        noContentView.setSection(section);
        addItemView(noContentView);
    }

    public final void onLoadFinished() {
        // The change is posted to the main thread, so callers may invoke this from any thread.
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                noContentView.setLoading(false);
            }
        });
    }

    @Override
    protected final void drawDebugScores(Canvas canvas) {
        //do nothing
    }

    @Override
    public final void updateHints() {
        //do nothing
    }

    @Override
    public final boolean canRecordItems() {
        return false;
    }
}
