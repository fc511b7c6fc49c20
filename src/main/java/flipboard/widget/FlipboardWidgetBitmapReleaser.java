/*
 * Timer task that releases up to two bitmap handles when it runs; the widget update task schedules
 * one ten seconds after drawing and passes the thumbnail and avatar handles, either of which may
 * be null.
 */
package flipboard.widget;

import flipboard.io.BitmapManager$Handle;

import java.util.TimerTask;

class FlipboardWidgetBitmapReleaser extends TimerTask {
	final FlipboardWidget widget;
	final BitmapManager$Handle firstHandle;
	final BitmapManager$Handle secondHandle;

	FlipboardWidgetBitmapReleaser(FlipboardWidget widget, BitmapManager$Handle firstHandle, BitmapManager$Handle secondHandle) {
		this.widget = widget;
		this.firstHandle = firstHandle;
		this.secondHandle = secondHandle;
	}

	@Override
	public void run() {
		// releases whichever bitmap handles are set
		if (firstHandle != null) {
			firstHandle.release();
		}
		if (secondHandle != null) {
			secondHandle.release();
		}
	}
}
