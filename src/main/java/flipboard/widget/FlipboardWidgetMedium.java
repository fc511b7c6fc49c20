/*
 * Picks RemoteViews layouts for the medium widget from the size getWidgetSize reports: full
 * content, sample placeholder and logo. Large and MedLarge share the larger layouts, Small gets
 * compact ones, and any other size falls back to the default medium layout.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

import java.util.Locale;

public class FlipboardWidgetMedium extends FlipboardWidget {

    @Override
    final RemoteViews buildWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        FlipboardWidget$FLWidgetSize widgetSize = getWidgetSize(appWidgetManager, appWidgetId);
        if (widgetSize == FlipboardWidget$FLWidgetSize.Large || widgetSize == FlipboardWidget$FLWidgetSize.MedLarge)
            return new RemoteViews(context.getPackageName(), R.layout.flipboard_widget_medlarge);
        if (widgetSize == FlipboardWidget$FLWidgetSize.Small)
            return new RemoteViews(context.getPackageName(), R.layout.flipboard_widget_med_small);
        return new RemoteViews(context.getPackageName(), R.layout.flipboard_widget_medium);
    }

    @Override
    final RemoteViews buildSampleLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views;
        FlipboardWidget$FLWidgetSize widgetSize = getWidgetSize(appWidgetManager, appWidgetId);
        if (widgetSize == FlipboardWidget$FLWidgetSize.Large || widgetSize == FlipboardWidget$FLWidgetSize.MedLarge) {
            views = new RemoteViews(context.getPackageName(), R.layout.flipboard_widget_medium_sample_large);
            if (FlipboardManager.isChinaBuild)
                views.setTextViewText(R.id.flipboard_item_title, context.getString(R.string.flipboard_widget_cn_medium_feature));
            else
                views.setTextViewText(R.id.flipboard_item_title, context.getString(R.string.flipboard_widget_medium_large_feature));
            // The country code is compared ignoring case, and only the large sample swaps its
            // image.
            if ("us".equalsIgnoreCase(Locale.getDefault().getCountry())) {
                views.setImageViewResource(R.id.medium_large_flipboard,
                        R.drawable.widget169x240image);
            }
        } else if (widgetSize == FlipboardWidget$FLWidgetSize.Small) {
            views = new RemoteViews(context.getPackageName(), R.layout.flipboard_widget_medium_sample_small);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.flipboard_widget_medium_sample);
            if (FlipboardManager.isChinaBuild)
                views.setTextViewText(R.id.flipboard_item_title, context.getString(R.string.flipboard_widget_cn_medium_feature));
        }
        return views;
    }

    @Override
    public final RemoteViews buildLogoLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        FlipboardWidget$FLWidgetSize widgetSize = getWidgetSize(appWidgetManager, appWidgetId);

        int xml = R.layout.flipboard_widget_logo_medium;
        if (widgetSize == FlipboardWidget$FLWidgetSize.Small) {
            xml = R.layout.flipboard_widget_logo_small;
        }

        return new RemoteViews(context.getPackageName(), xml);
    }
}
