/*
 * Redraws one home-screen widget from the update service. It logs next and previous taps as usage
 * events, moves the widget's stored position through the shared item list, and fills a RemoteViews
 * with the chosen item's title, thumbnail, avatar, byline and tap targets. The per-widget position
 * lives in the widget manager's pendingCounts map and the items live in widgetItems, both shared
 * with other widgets and tasks. With no item, a failed layout build or an empty manager, it falls
 * back to logo or sample views and clears lastUpdateTime. Bitmap handles go to a timer task for
 * release, and the service is always told the task is done.
 */
package flipboard.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.RemoteViews;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipItActivity;
import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.io.BitmapManager$Handle;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;




import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.HttpUtil;
import flipboard.util.Log;
import flipboard.util.SocialHelper;

class FlipboardWidget$UpdateService$UpdateWidgetTask
  implements Runnable
{
  final FlipboardWidget$UpdateService service;
  final FlipboardWidget widget;
  final int widgetId;
  /**
   * When true, the task also asks the user to refresh if stale, stamps lastSectionRefresh and
   * waits up to 90 s rather than 30 s for images.
   */
  final boolean refresh;
  /**
   * 0 keeps the current item, 1 steps back and 2 steps forward; any other value leaves the item as
   * it was.
   */
  final int itemSelection;

  FlipboardWidget$UpdateService$UpdateWidgetTask(FlipboardWidget$UpdateService service, FlipboardWidget widget, int widgetId, boolean refresh, int itemSelection)
  {
    this.service = service;
    this.widget = widget;
    this.widgetId = widgetId;
    this.refresh = refresh;
    this.itemSelection = itemSelection;
  }

  @Override
  public void run()
  {
    // The service itself is the Context for the views, intents and resources below.
    Context context = this.service;
    try
    {
      FlipboardWidget widget = this.widget;
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      FlipboardWidgetManager manager = FlipboardWidgetManager.getInstance();
      int widgetId = this.widgetId;
      boolean refresh = this.refresh;
      int itemSelection = this.itemSelection;
      Object[] startArgs = { widgetId, widget.getClass().getName() };
      // 2 = next item, 1 = previous item
      if (itemSelection == 2 || itemSelection == 1)
      {
        // Only navigation taps are logged: one enter event in the widget category that carries the
        // widget's size name and the direction tapped.
        UsageEvent event = new UsageEvent(UsageEvent.EventAction.enter, UsageEvent.EventCategory.widget);
        FlipboardWidget$FLWidgetSize size = FlipboardWidget.getWidgetSize(appWidgetManager, widgetId);
        String sizeName = size == FlipboardWidget$FLWidgetSize.Small ? "small"
            : size == FlipboardWidget$FLWidgetSize.Large ? "large" : "medium";
        event.set(UsageEvent.CommonEventData.type, sizeName);
        String target = itemSelection == 2 ? "next" : "previous";
        event.set(UsageEvent.CommonEventData.target_id, target);
        event.submit();
      }
      // The section may be null; the flip intent then skips its id, and the no-items branch
      // refreshes only when a section exists.
      Section section = manager.getSection();
      if (section != null)
      {
        Object[] sectionArgs = { section, section.items == null ? 0 : section.items.size() };
      }
      if (manager.hasItems())
      {
        FlipboardWidgetManager.WidgetItem item = null;
        if (manager.hasItems())
        {
          // pendingCounts maps a widget id to the index in widgetItems last shown on that widget,
          // so the saved position picks the item before any navigation.
          int position = manager.pendingCounts.get(widgetId);
          item = manager.widgetItems.get(position);
          Object[] itemArgs = { position, widgetId, item.item.getTitle() };
        }
        // Navigation re-picks the item even when one was found, and an unset item with selection 0
        // simply stays unset.
        if (item == null || itemSelection != 0)
        {
          switch (itemSelection)
          {
            case 0:
              break;
            case 1:
              item = null;
              if (!manager.widgetItems.isEmpty())
              {
                int position = manager.pendingCounts.get(widgetId) - 1;
                // Stepping back from index 0 wraps to the last item: with 5 items, position 0
                // becomes 4.
                if (position < 0)
                {
                  position = manager.widgetItems.size() - 1;
                }
                // The new position is saved before the item is read, so the next tap steps from
                // here.
                manager.pendingCounts.put(widgetId, position);
                item = manager.widgetItems.get(position);
                // Waits up to 60 s for this item's images before drawing it.
                item.waitForImages(60000L);
                Object[] itemArgs = { position, widgetId, item.item.getTitle() };
              }
              break;
            case 2:
              item = null;
              if (!manager.widgetItems.isEmpty())
              {
                // Stepping forward wraps with the modulo: with 5 items, position 4 gives (4 + 1) %
                // 5 = 0.
                int position = (manager.pendingCounts.get(widgetId) + 1) % manager.widgetItems.size();
                manager.pendingCounts.put(widgetId, position);
                item = manager.widgetItems.get(position);
                item.waitForImages(60000L);
                Object[] itemArgs = { position, widgetId, item.item.getTitle() };
              }
              break;
            default:
              (new Object[1])[0] = itemSelection;
              break;
          }
        }
        if (item != null)
        {
          RemoteViews views;
          try
          {
            // A failure to build the layout is logged and turns into no item, which sends the task
            // to the logo or sample fallback further down.
            views = widget.buildWidgetViews(context, appWidgetManager, widgetId);
          }
          catch (RuntimeException ex)
          {
            Log.mainLog.warn(ex);
            item = null;
            views = null;
          }
          if (views != null && item != null)
          {
            // Only refresh passes stamp lastSectionRefresh; the no-items branch compares against
            // that stamp to hold back repeat section refreshes for five minutes.
            if (refresh)
            {
              FlipboardManager.instance.user.refreshIfStale(600000L);
              manager.lastSectionRefresh = System.currentTimeMillis();
            }
            long imageTimeout = refresh ? 90000L : 30000L;
            if (context != null)
            {
              FeedItem feedItem = item.item;
              FeedItem parentItem = item.referrer;
              (new Object[1])[0] = feedItem != null && feedItem.id != null ? feedItem.id : "null";
              // A timeout does not stop drawing: it goes on with whatever bitmaps the handles
              // below yield, and a missing one gets a placeholder.
              if (!item.waitForImages(imageTimeout))
              {
                (new Object[1])[0] = feedItem != null ? feedItem : "null";
              }
              // Both handles go to the releaser in the finally below, so they are released even if
              // filling the views throws.
              BitmapManager$Handle thumbnailHandle = FlipboardWidgetManager.WidgetItem.loadBitmap(item.imageUrl);
              BitmapManager$Handle avatarHandle = FlipboardWidgetManager.WidgetItem.loadBitmap(item.authorImageUrl);
              // The flip button is set up only on medium and large widgets; it is shown when the
              // user has at least one magazine and magazines are not disabled, and hidden
              // otherwise.
              if (FlipboardWidget.getWidgetSize(appWidgetManager, widgetId) != FlipboardWidget$FLWidgetSize.Small)
              {
                User user = FlipboardManager.instance.user;
                if (user.getMagazines() != null && !user.getMagazines().isEmpty())
                {
                  if (!FlipboardManager.isMagazineDisabled())
                  {
                    // The flip intent carries the reference fields built from the item and
                    // section, plus the item's section and partner ids.
                    Intent flipIntent = new Intent(context, FlipItActivity.class);
                    Bundle bundle = SocialHelper.buildReferenceBundle(feedItem, section);
                    flipIntent.putExtra("flipboard.extra.reference", bundle.getString("flipboard.extra.reference"));
                    flipIntent.putExtra("flipboard.extra.reference.author", bundle.getString("flipboard.extra.reference.author"));
                    flipIntent.putExtra("flipboard.extra.reference.link", bundle.getString("flipboard.extra.reference.link"));
                    flipIntent.putExtra("flipboard.extra.reference.service", bundle.getString("flipboard.extra.reference.service"));
                    flipIntent.putExtra("flipboard.extra.navigating.from", UsageEvent.FlipItemNavFrom.widget.toString());
                    flipIntent.putExtra("flipboard.extra.reference.title", bundle.getString("flipboard.extra.reference.title"));
                    if (section != null)
                    {
                      flipIntent.putExtra("extra_section_id", section.tocSection.remoteid);
                    }
                    flipIntent.putExtra("flipboard.extra.magazine.share.item.section.id", feedItem.sectionID);
                    flipIntent.putExtra("flipboard.extra.magazine.share.item.partner.id", feedItem.partnerID);
                    views.setViewVisibility(R.id.widget_flip_button, 0);
                    // Using the widget id as request code keeps each widget's flip intent apart
                    // from the others'.
                    views.setOnClickPendingIntent(R.id.widget_flip_button, PendingIntent.getActivity(context, widgetId, flipIntent, 134217728));
                  }
                  else
                  {
                    views.setViewVisibility(R.id.widget_flip_button, 8);
                  }
                }
                else
                {
                  views.setViewVisibility(R.id.widget_flip_button, 8);
                }
              }
              try
              {
                views.setTextViewText(R.id.title, feedItem.title == null ? "" : feedItem.title);
                FlipboardWidget$FLWidgetSize size = FlipboardWidget.getWidgetSize(appWidgetManager, widgetId);
                // Only the large size shows the section title.
                if (size == FlipboardWidget$FLWidgetSize.Large)
                {
                  views.setTextViewText(R.id.widget_section_title, section.getDisplayTitle());
                }
                // This size name goes into the launch and detail intents as the widget type extra.
                String sizeName;
                if (size == FlipboardWidget$FLWidgetSize.Small)
                {
                  sizeName = "small";
                }
                else if (size == FlipboardWidget$FLWidgetSize.Large)
                {
                  sizeName = "large";
                }
                else
                {
                  sizeName = "medium";
                }
                if (thumbnailHandle != null)
                {
                  PointF focus = null;
                  Image image = feedItem.getImage();
                  if (image != null)
                  {
                    focus = image.getFocus();
                  }
                  if (focus != null)
                  {
                    Object[] focusArgs = { focus.x, focus.y };
                    // crop large images to a square around the focus point
                    if (thumbnailHandle.getWidth() > thumbnailHandle.getHeight() && thumbnailHandle.getHeight() > 400)
                    {
                      float width = thumbnailHandle.getWidth();
                      // Example: a 1200x600 image with focus x 0.75 gives 0.75 * 1200 - 300 = 600,
                      // capped at 1200 - 600 = 600, so the 600x600 square from left 600 is kept;
                      // the clamps keep the square inside the image.
                      int left = Math.max(0,
                          Math.min((int) (focus.x * width - thumbnailHandle.getHeight() / 2), thumbnailHandle.getWidth() - thumbnailHandle.getHeight()));
                      thumbnailHandle = thumbnailHandle.scale(new Rect(left, 0, thumbnailHandle.getHeight() + left, thumbnailHandle.getHeight()), 1.0F);
                      Object[] cropArgs = { left, thumbnailHandle };
                    }
                    else if (thumbnailHandle.getWidth() < thumbnailHandle.getHeight() && thumbnailHandle.getWidth() > 400)
                    {
                      // Portrait images get the same crop along y around focus.y; square images,
                      // and images whose short side is 400 pixels or less, stay whole.
                      float height = thumbnailHandle.getHeight();
                      int top = Math.max(0,
                          Math.min((int) (focus.y * height - thumbnailHandle.getWidth() / 2), thumbnailHandle.getHeight() - thumbnailHandle.getWidth()));
                      thumbnailHandle = thumbnailHandle.scale(new Rect(0, top, thumbnailHandle.getWidth(), thumbnailHandle.getWidth() + top), 1.0F);
                      Object[] cropArgs = { top, thumbnailHandle };
                    }
                  }
                  views.setImageViewResource(R.id.logo,
                      size == FlipboardWidget$FLWidgetSize.Small ? R.drawable.widget_logo_small : R.drawable.widget_logo);
                  Bitmap bitmap = thumbnailHandle.loadBitmap();
                  int bytesPerPixel;
                  if (bitmap != null)
                  {
                    // Bytes per pixel come from the decoded bitmap's config; 4 is assumed when it
                    // cannot be loaded.
                    bytesPerPixel = AndroidUtil.getBytesPerPixel(bitmap.getConfig());
                  }
                  else
                  {
                    bytesPerPixel = 4;
                  }
                  // keep the bitmap within a screen-sized memory budget
                  int maxBytes = Math.min(320, context.getResources().getDisplayMetrics().widthPixels)
                      * Math.min(480, context.getResources().getDisplayMetrics().heightPixels) * 4;
                  Bitmap thumbnailBitmap;
                  // Example: on a 1080x1920 screen the budget is 320 * 480 * 4 = 614,400 bytes; a
                  // 1000x800 image at 4 bytes per pixel needs 3,200,000, so scale =
                  // sqrt(3,200,000) / sqrt(614,400), about 2.28, and the copy becomes 438x350,
                  // just under the budget.
                  if (thumbnailHandle.getWidth() * thumbnailHandle.getHeight() * bytesPerPixel > maxBytes)
                  {
                    double scale = Math.sqrt(thumbnailHandle.getWidth() * thumbnailHandle.getHeight() * bytesPerPixel) / Math.sqrt(maxBytes);
                    int scaledWidth = (int) (thumbnailHandle.getWidth() / scale);
                    int scaledHeight = (int) (thumbnailHandle.getHeight() / scale);
                    Object[] scaleArgs = { thumbnailHandle, thumbnailHandle.getWidth(), thumbnailHandle.getHeight(), scaledWidth, scaledHeight };
                    thumbnailBitmap = thumbnailHandle.createScaledCopy(scaledWidth, scaledHeight, true);
                  }
                  else
                  {
                    // Within budget the bitmap is copied at full size.
                    thumbnailBitmap = thumbnailHandle.copyBitmap();
                  }
                  if (thumbnailBitmap != null)
                  {
                    Object[] bitmapArgs = { thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight(), bytesPerPixel,
                        thumbnailBitmap.getConfig() };
                    views.setImageViewBitmap(R.id.icon, thumbnailBitmap);
                    Intent launchIntent = LaunchActivity.createLaunchIntent(context);
                    // A time-stamped action keeps this intent from matching an earlier one, so its
                    // extras are not taken from an older pending intent.
                    launchIntent.setAction("launch" + System.currentTimeMillis());
                    launchIntent.putExtra("appWidgetIds", new int[] { widgetId });
                    launchIntent.putExtra("launch_from", "widget");
                    launchIntent.putExtra(FlipboardWidget.extraWidgetType, sizeName);
                    launchIntent.putExtra(FlipboardWidget.extraWidgetTapType, "logo");
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // In TV mode the launch also asks for page 1.
                    if (FlipboardApplication.instance.tvMode)
                    {
                      launchIntent.putExtra("page", 1);
                    }
                    views.setOnClickPendingIntent(R.id.logo, PendingIntent.getActivity(context, 0, launchIntent, 0));
                    // The logo hint is shown only when the setting enables it, and then follows
                    // the show_widget_logo_hint preference, which defaults to shown.
                    if (FlipboardManager.instance.getSettings().WidgetLogoHintEnabled)
                    {
                      views.setViewVisibility(R.id.widget_logo_hint,
                          FlipboardManager.instance.preferences.getBoolean("show_widget_logo_hint", true) ? 0 : 8);
                    }
                  }
                  else
                  {
                    (new Object[1])[0] = thumbnailHandle;
                    views.setImageViewResource(R.id.icon, R.drawable.widget_thumbnail_placeholder);
                    // lastUpdateTime is cleared whenever a placeholder thumbnail is drawn, here
                    // and when the handle is missing.
                    manager.lastUpdateTime = 0L;
                  }
                }
                else
                {
                  (new Object[1])[0] = thumbnailHandle;
                  views.setImageViewResource(R.id.logo,
                      size == FlipboardWidget$FLWidgetSize.Small ? R.drawable.widget_logo_small : R.drawable.widget_logo);
                  views.setImageViewResource(R.id.icon, R.drawable.widget_thumbnail_placeholder);
                  manager.lastUpdateTime = 0L;
                }
                if (avatarHandle != null)
                {
                  Bitmap avatarBitmap;
                  // avatars are scaled down to at most 64 pixels per side
                  if (avatarHandle.getWidth() * avatarHandle.getHeight() > 4096)
                  {
                    // Above 4,096 pixels (64x64) the longer side is scaled to 64: a 200x100 avatar
                    // gives scale 3.125 and becomes 64x32.
                    float scale = Math.max(avatarHandle.getWidth(), avatarHandle.getHeight()) / 64.0F;
                    int scaledWidth = (int) (avatarHandle.getWidth() / scale);
                    int scaledHeight = (int) (avatarHandle.getHeight() / scale);
                    Object[] scaleArgs = { avatarHandle, avatarHandle.getWidth(), avatarHandle.getHeight(), scaledWidth, scaledHeight };
                    avatarBitmap = avatarHandle.createScaledCopy(scaledWidth, scaledHeight, true);
                  }
                  else
                  {
                    avatarBitmap = avatarHandle.copyBitmap();
                  }
                  if (avatarBitmap != null)
                  {
                    views.setImageViewBitmap(R.id.image, avatarBitmap);
                  }
                  else
                  {
                    views.setImageViewResource(R.id.image, R.drawable.widget_avatar_placeholder);
                  }
                }
                else
                {
                  views.setImageViewResource(R.id.image, R.drawable.widget_avatar_placeholder);
                }
                // With an author, the text line shows the author and source host, and the meta
                // line shows the parent's via credit and time, or the item's own time when there
                // is no parent.
                if (feedItem.authorDisplayName != null)
                {
                  StringBuilder authorBuilder = new StringBuilder();
                  authorBuilder.append(feedItem.authorDisplayName);
                  if (feedItem.sourceURL != null)
                  {
                    authorBuilder.append(", ");
                    String host = HttpUtil.getHost(feedItem.sourceURL);
                    authorBuilder.append(host.startsWith("www.") ? host.substring(4) : host);
                  }
                  views.setTextViewText(R.id.widget_item_text, authorBuilder.toString());
                  if (parentItem != null)
                  {
                    StringBuilder parentBuilder = new StringBuilder();
                    if (parentItem.authorDisplayName != null)
                    {
                      parentBuilder.append(Format.format(context.getString(R.string.via_author), parentItem.authorDisplayName));
                    }
                    else if (parentItem.authorUsername != null)
                    {
                      parentBuilder.append(Format.format(context.getString(R.string.via_author), parentItem.authorUsername));
                    }
                    if (parentBuilder.length() > 0)
                    {
                      parentBuilder.append(", ");
                    }
                    // dateCreated is in seconds and is multiplied by 1000 for the formatter; a
                    // parent with no author name or username gets just the time.
                    views.setTextViewText(R.id.widget_item_meta,
                        parentBuilder.append(FlipboardWidget.formatTimestamp(parentItem.dateCreated * 1000L)).toString());
                  }
                  else
                  {
                    views.setTextViewText(R.id.widget_item_meta, FlipboardWidget.formatTimestamp(feedItem.dateCreated * 1000L));
                  }
                }
                else if (parentItem != null)
                {
                  // Without an author but with a parent, the parent's name or username and time
                  // fill the meta line.
                  StringBuilder parentBuilder = new StringBuilder();
                  if (parentItem.authorDisplayName != null)
                  {
                    parentBuilder.append(parentItem.authorDisplayName);
                  }
                  else if (parentItem.authorUsername != null)
                  {
                    parentBuilder.append(parentItem.authorUsername);
                  }
                  if (parentBuilder.length() > 0)
                  {
                    parentBuilder.append(", ");
                  }
                  views.setTextViewText(R.id.widget_item_meta,
                      parentBuilder.append(FlipboardWidget.formatTimestamp(parentItem.dateCreated * 1000L)).toString());
                  // When the title repeats the parent's text, it moves to the text line and the
                  // title is blanked, so it is not shown twice.
                  if (feedItem.title != null && feedItem.title.equals(parentItem.text))
                  {
                    views.setTextViewText(R.id.title, "");
                    views.setTextViewText(R.id.widget_item_text, feedItem.title);
                  }
                  else if (parentItem.text != null)
                  {
                    views.setTextViewText(R.id.widget_item_text, parentItem.text);
                  }
                  else
                  {
                    views.setTextViewText(R.id.widget_item_text, "");
                  }
                }
                else
                {
                  // With neither author nor parent, the text line is blanked and the meta line
                  // keeps what the layout has.
                  views.setTextViewText(R.id.widget_item_text, "");
                }
                // Tapping the item opens the detail screen on this section and item; the
                // time-stamped action keeps each such intent distinct.
                Intent detailIntent = new Intent(context, DetailActivity.class);
                detailIntent.setAction("launch" + System.currentTimeMillis());
                detailIntent.putExtra("appWidgetIds", new int[] { widgetId });
                detailIntent.putExtra("extra_opened_from_widget", true);
                detailIntent.putExtra("sid", section.tocSection.remoteid);
                detailIntent.putExtra("extra_current_item", feedItem.id);
                detailIntent.putExtra(FlipboardWidget.extraWidgetType, sizeName);
                detailIntent.putExtra(FlipboardWidget.extraWidgetTapType, "main");
                views.setOnClickPendingIntent(R.id.widget_item, PendingIntent.getActivity(context, 0, detailIntent, 268435456));
                // Previous and next taps are broadcasts back to this widget's own class carrying
                // its id; the widget id as request code keeps them apart per widget.
                Intent previousIntent = new Intent(context, widget.getClass());
                previousIntent.putExtra("appWidgetIds", new int[] { widgetId });
                previousIntent.setAction("action_previous_item");
                views.setOnClickPendingIntent(R.id.widget_previous, PendingIntent.getBroadcast(context, widgetId, previousIntent, 1073741824));
                Intent nextIntent = new Intent(context, widget.getClass());
                nextIntent.putExtra("appWidgetIds", new int[] { widgetId });
                nextIntent.setAction("action_next_item");
                views.setOnClickPendingIntent(R.id.widget_next, PendingIntent.getBroadcast(context, widgetId, nextIntent, 1073741824));
              }
              finally
              {
                // Runs whether or not filling the views throws, and releases both handles 10 s
                // later on the shared timer.
                FlipboardManager.instance.sharedTimer.schedule(new FlipboardWidgetBitmapReleaser(widget, thumbnailHandle, avatarHandle), 10000L);
              }
            }
            // The views are pushed even when the thumbnail or avatar fell back to a placeholder.
            appWidgetManager.updateAppWidget(widgetId, views);
          }
        }
        else
        {
          (new Object[1])[0] = NetworkManager.sharedInstance.isUsable();
        }
        // No item here means none was chosen or building views failed: the logo shows when the
        // network is usable, sample views otherwise, and an update is marked pending while
        // offline.
        if (item == null)
        {
          appWidgetManager.updateAppWidget(widgetId, NetworkManager.sharedInstance.isUsable()
              ? widget.buildLogoViews(context, appWidgetManager, widgetId)
              : widget.buildSampleViews(context, appWidgetManager, widgetId));
          manager.lastUpdateTime = 0L;
          manager.pendingUpdate = !NetworkManager.sharedInstance.isUsable();
        }
      }
      else
      {
        // With no items, a navigation tap gets the logo views and any other update gets the sample
        // views.
        RemoteViews views = itemSelection != 2 && itemSelection != 1
            ? widget.buildSampleViews(context, appWidgetManager, widgetId)
            : widget.buildLogoViews(context, appWidgetManager, widgetId);
        // Example: a refresh 4 minutes ago is 240,000 ms, under 300,000, so no new section refresh
        // starts.
        boolean recentlyRequested = System.currentTimeMillis() - manager.lastSectionRefresh < 300000L;
        if (section != null && !recentlyRequested)
        {
          manager.refreshSection();
        }
        appWidgetManager.updateAppWidget(widgetId, views);
        manager.lastUpdateTime = 0L;
        manager.pendingUpdate = !NetworkManager.sharedInstance.isUsable();
      }
      Object[] doneArgs = { widgetId, widget.getClass().getName() };
    }
    finally
    {
      // The service is told this task finished even when drawing threw.
      this.service.postDone();
    }
  }
}
