/*
 * Supplies the three layouts this widget variant draws, namely the item view, the sample view and
 * the logo view, each as a new RemoteViews from the app's own package on every call.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import flipboard.app.R;

// The one-row widget: the small layouts of the medium widget.
public class FlipboardWidgetSmall extends FlipboardWidget {

    /**
     * The update task fills this layout with the current item's title, images and tap targets, so
     * it must hold the view ids that task sets.
     */
    @Override
    final RemoteViews buildWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        return new RemoteViews(context.getPackageName(), R.layout.flipboard_widget_med_small);
    }

    @Override
    final RemoteViews buildSampleLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        return new RemoteViews(context.getPackageName(), R.layout.flipboard_widget_medium_sample_small);
    }

    @Override
    final RemoteViews buildLogoLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        return new RemoteViews(context.getPackageName(), R.layout.flipboard_widget_logo_small);
    }
}
