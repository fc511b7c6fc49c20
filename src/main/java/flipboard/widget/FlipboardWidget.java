/*
 * Base for home-screen widget providers that turns widget broadcasts into start requests for
 * FlipboardWidget$UpdateService, one per widget id, each carrying the id, the concrete subclass
 * name, a refresh flag and an item selection. onReceive maps the custom next and previous actions
 * onto the standard update action and stores refresh and itemSelection in fields before the
 * superclass dispatch hands updates to onUpdate, which reads them. Subclasses supply the
 * RemoteViews layouts. Shared helpers pick a size bucket, format author lists and timestamps, and
 * wire tap targets to LaunchActivity. Enabling and deleting widgets make FlipboardWidgetManager
 * recount them.
 */
package flipboard.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;
import flipboard.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class FlipboardWidget extends AppWidgetProvider {
    static Log log = Log.getLogger("widget");

    private static final SimpleDateFormat dayDateFormat = new SimpleDateFormat("EEE hh:mm a");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

    /**
     * Intent extra keys used by the launch intents built below; extraWidgetGetNextItem is read in
     * onReceive as the refresh request.
     */
    static String extraWidgetType = "extra_widget_type";
    static String extraWidgetTapType = "extra_widget_tap_type";
    static String extraWidgetGetNextItem = "extra_widget_get_next_item";

    /**
     * State written by onReceive and read by onUpdate within the same broadcast; itemSelection
     * uses the codes noted in onReceive, and refresh is passed on to the update service.
     */
    int itemSelection;
    boolean refresh;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Keeps FlipboardWidgetManager's widget count in step, as onDeleted does after a removal.
        FlipboardWidgetManager.getInstance().countWidgets();
    }

    public FlipboardWidget() {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        FlipboardWidgetManager widgetManager = FlipboardWidgetManager.getInstance();
        // An explicit refresh request only stamps lastUpdateTime. Otherwise refresh is derived
        // from staleness: a last section refresh 13 hours ago gives true, and one 2 hours ago
        // gives false. In this branch lastUpdateTime is left unchanged.
        if (!refresh) {
            // refresh when the last section refresh is older than 12 hours
            refresh = widgetManager.lastSectionRefresh < System.currentTimeMillis() - 43200000L;
        } else {
            widgetManager.lastUpdateTime = System.currentTimeMillis();
        }

        for (int i = 0; i < appWidgetIds.length; ++i) {
            int appWidgetId = appWidgetIds[i];

            Intent intent = new Intent(context, FlipboardWidget$UpdateService.class);
            intent.putExtra("id", appWidgetId);
            intent.putExtra("widget", this.getClass().getName());
            intent.putExtra("refresh", refresh);
            intent.putExtra("item_selection", itemSelection);
            context.startService(intent);
        }
    }

    @Override
    @TargetApi(16)
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // A resize reuses the update service with no refresh extra and resets the selection to the
        // current item.
        Intent intent = new Intent(context, FlipboardWidget$UpdateService.class);
        intent.putExtra("id", appWidgetId);
        intent.putExtra("widget", this.getClass().getName());
        intent.putExtra("item_selection", 0);
        context.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        switch (action) {
            case "android.appwidget.action.APPWIDGET_UPDATE":
            case "action_next_item":
            case "action_previous_item":
                // Rewriting the custom next and previous actions to the standard update action
                // lets super.onReceive treat them as updates and reach onUpdate with the fields
                // set here.
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                refresh = intent.getBooleanExtra(extraWidgetGetNextItem, false);
                // On a true refresh, the periodic alarm starts only when a widget_updates
                // preference already exists and no data-use dialog is pending; otherwise the
                // settings section for that preference is opened instead.
                if (refresh) {
                    FlipboardWidgetManager widgetManager = FlipboardWidgetManager.getInstance();
                    if (widgetManager.prefs.contains("widget_updates")
                            && !FlipboardManager.instance.shouldShowDataUseDialog) {
                        widgetManager.startAlarm();
                    } else {
                        ActivityUtil.showSettingsSection(widgetManager.context, 0, "pref_widget_updates");
                    }
                }
                // 2 = next item, 1 = previous item, 0 = current item
                switch (action) {
                    case "action_next_item":
                        itemSelection = 2;
                        break;
                    case "action_previous_item":
                        itemSelection = 1;
                        break;
                    default:
                        itemSelection = 0;
                        break;
                }
                break;
        }

        // Must stay last, because onUpdate relies on refresh and itemSelection already being set
        // for this broadcast.
        super.onReceive(context, intent);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        FlipboardWidgetManager.getInstance().countWidgets();
    }

    /**
     * Lists up to four uppercased author names, one per line, taken from the primary items of the
     * section's items, and adds the localized more-authors line when a fifth name exists.
     * Collection stops at five names, enough to know whether there are more than four. Items
     * without a primary item or an author are skipped, and duplicates are kept. Example: authors A
     * to F give four lines plus the more line, two authors give two lines, and none gives an empty
     * string.
     */
    static String getAuthorNames(Section section, Context context) {
        ArrayList<String> authorNames = new ArrayList<String>();
        section.getItems();
        for (FeedItem item : section.items) {
            FeedItem primaryItem = item.getPrimaryItem();
            if (primaryItem != null) {
                if (primaryItem.authorDisplayName != null) {
                    authorNames.add(primaryItem.authorDisplayName.toUpperCase());
                }
            }
            if (authorNames.size() == 5) {
                break;
            }
        }

        StringBuilder names = new StringBuilder();
        for (int i = 0; i < Math.min(4, authorNames.size()); i++) {
            if (i > 0) names.append('\n');
            names.append(authorNames.get(i));
        }
        if (authorNames.size() > 4) {
            names.append('\n');
            names.append(context.getResources().getString(R.string.widget_more_authors));
        }
        return names.toString();
    }

    /**
     * Falls back to Medium below API 16 or when no options bundle comes back. Otherwise the first
     * matching rule on the minimum sizes in dp wins: width over 380 and height over 420 is Large,
     * width over 300 and height over 200 is MedLarge, height under 130 is Small, and anything else
     * is Medium. Example: 400x300 misses Large on height and lands on MedLarge, 250x100 is Small,
     * and 250x150 is Medium.
     */
    @TargetApi(16)
    public static FlipboardWidget$FLWidgetSize getWidgetSize(AppWidgetManager appWidgetManager, int appWidgetId) {
        FlipboardWidget$FLWidgetSize size = FlipboardWidget$FLWidgetSize.Medium;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                String brand = Build.MANUFACTURER.toLowerCase();
                String model = Build.MODEL.toLowerCase();

                if (brand != null && brand.equals("sony") && model != null && (model.startsWith("c660") || model.startsWith("c650"))) {
                    // Sony c660x / c650x models always get the MedLarge layout
                    size = FlipboardWidget$FLWidgetSize.MedLarge;

                } else if (minWidth > 380 && minHeight > 420) {
                    size = FlipboardWidget$FLWidgetSize.Large;
                } else if (minWidth > 300 && minHeight > 200) {
                    size = FlipboardWidget$FLWidgetSize.MedLarge;
                } else if (minHeight < 130) {
                    size = FlipboardWidget$FLWidgetSize.Small;
                } else {
                    size = FlipboardWidget$FLWidgetSize.Medium;
                }
            }
        }

        return size;
    }

    /**
     * Shows only the 12-hour time when the timestamp falls on today's calendar date in the default
     * time zone, and otherwise prefixes the abbreviated weekday; the comparison looks only at day,
     * month and year.
     */
    static String formatTimestamp(long timestamp) {
        Date now = new Date();
        Date date = new Date(timestamp);
        String formatted;
        if (now.getDate() != date.getDate() || now.getMonth() != date.getMonth() || now.getYear() != date.getYear()) {
            // SimpleDateFormat is not thread-safe, so each shared static instance is locked while
            // it formats.
            synchronized (dayDateFormat) {
                formatted = dayDateFormat.format(date);
            }
        } else {
            synchronized (timeFormat) {
                formatted = timeFormat.format(date);
            }
        }
        return formatted;
    }

    /**
     * Builds the sample layout, whose tap area opens LaunchActivity marked as a sample tap, and
     * makes the sample label visible.
     */
    final RemoteViews buildSampleViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = buildSampleLayout(context, appWidgetManager, appWidgetId);
        String extra = "medium";
        Intent intent;
        intent = new Intent(context, LaunchActivity.class);
        // A unique action per build stops PendingIntent matching, which compares actions, from
        // handing back an earlier intent with stale extras.
        intent.setAction("launch" + System.currentTimeMillis());
        intent.putExtra("appWidgetIds", new int[]{appWidgetId});
        intent.putExtra("launch_from", "widget");

        // MedLarge and Medium both report medium; only Small and Large get their own value.
        FlipboardWidget$FLWidgetSize size = getWidgetSize(appWidgetManager, appWidgetId);
        if (size == FlipboardWidget$FLWidgetSize.Small) {
            extra = "small";
        } else if (size == FlipboardWidget$FLWidgetSize.Large) {
            extra = "large";
        }

        intent.putExtra(extraWidgetType, extra);
        intent.putExtra(extraWidgetTapType, "sample");

        // Uses request code 0, unlike the per-widget code in buildLogoViews, so distinctness here
        // rests on the unique action.
        PendingIntent appOnClickPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.sample_click_area, appOnClickPendingIntent);
        views.setViewVisibility(R.id.widget_sample_label, View.VISIBLE);
        return views;
    }

    final RemoteViews buildLogoViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = buildLogoLayout(context, appWidgetManager, appWidgetId);
        String extra = "medium";

        FlipboardWidget$FLWidgetSize size = getWidgetSize(appWidgetManager, appWidgetId);
        if (size == FlipboardWidget$FLWidgetSize.Small) {
            extra = "small";
        } else if (size == FlipboardWidget$FLWidgetSize.Large) {
            extra = "large";
        }

        Intent appIntent = LaunchActivity.createLaunchIntent(context);
        appIntent.setAction("launch" + System.currentTimeMillis());
        appIntent.putExtra("appWidgetIds", new int[]{appWidgetId});
        appIntent.putExtra("launch_from", "widget");
        appIntent.putExtra(extraWidgetType, extra);
        appIntent.putExtra(extraWidgetTapType, "logo");
        // setFlags replaces any flags createLaunchIntent may have set, so CLEAR_TOP has to be
        // added after it.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // In TV mode the launch opens at page 1.
        if (FlipboardApplication.instance.tvMode) {
            appIntent.putExtra("page", 1);
        }

        PendingIntent appOnClickPendingIntent = PendingIntent.getActivity(context, appWidgetId, appIntent, 0);
        views.setOnClickPendingIntent(R.id.widget_logo, appOnClickPendingIntent);
        return views;
    }

    /**
     * Subclasses supply the layouts. buildSampleLayout's views must contain sample_click_area and
     * widget_sample_label, and buildLogoLayout's must contain widget_logo, because the builders
     * above attach to those ids.
     */
    abstract RemoteViews buildWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    abstract RemoteViews buildSampleLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    abstract RemoteViews buildLogoLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId);
}
