/*
 * Delayed hover check that shows a tile's section preview only if the pen still hovers over the
 * tile when the task runs.
 */
package flipboard.gui.toc;

import android.annotation.SuppressLint;
import android.view.View;

class TileHoverRunnable implements Runnable {
    final TOCPage page;
    final View view;

    TileHoverRunnable(TOCPage page, View view) {
        this.page = page;
        this.view = view;
    }

    @Override
    @SuppressLint("NewApi")
    public void run() {
        if (view.isHovered()) {
            page.showSectionPreview(view);
        }
    }
}
