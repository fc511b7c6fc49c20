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
  final boolean refresh;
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
        UsageEvent event = new UsageEvent(UsageEvent.EventAction.enter, UsageEvent.EventCategory.widget);
        FlipboardWidget$FLWidgetSize size = FlipboardWidget.getWidgetSize(appWidgetManager, widgetId);
        String sizeName = size == FlipboardWidget$FLWidgetSize.Small ? "small"
            : size == FlipboardWidget$FLWidgetSize.Large ? "large" : "medium";
        event.set(UsageEvent.CommonEventData.type, sizeName);
        String target = itemSelection == 2 ? "next" : "previous";
        event.set(UsageEvent.CommonEventData.target_id, target);
        event.submit();
      }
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
          int position = manager.pendingCounts.get(widgetId);
          item = manager.widgetItems.get(position);
          Object[] itemArgs = { position, widgetId, item.item.getTitle() };
        }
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
                if (position < 0)
                {
                  position = manager.widgetItems.size() - 1;
                }
                manager.pendingCounts.put(widgetId, position);
                item = manager.widgetItems.get(position);
                item.waitForImages(60000L);
                Object[] itemArgs = { position, widgetId, item.item.getTitle() };
              }
              break;
            case 2:
              item = null;
              if (!manager.widgetItems.isEmpty())
              {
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
              if (!item.waitForImages(imageTimeout))
              {
                (new Object[1])[0] = feedItem != null ? feedItem : "null";
              }
              BitmapManager$Handle thumbnailHandle = FlipboardWidgetManager.WidgetItem.loadBitmap(item.imageUrl);
              BitmapManager$Handle avatarHandle = FlipboardWidgetManager.WidgetItem.loadBitmap(item.authorImageUrl);
              if (FlipboardWidget.getWidgetSize(appWidgetManager, widgetId) != FlipboardWidget$FLWidgetSize.Small)
              {
                User user = FlipboardManager.instance.user;
                if (user.getMagazines() != null && !user.getMagazines().isEmpty())
                {
                  if (!FlipboardManager.isMagazineDisabled())
                  {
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
                    views.setViewVisibility(2131493003, 0);
                    views.setOnClickPendingIntent(2131493003, PendingIntent.getActivity(context, widgetId, flipIntent, 134217728));
                  }
                  else
                  {
                    views.setViewVisibility(2131493003, 8);
                  }
                }
                else
                {
                  views.setViewVisibility(2131493003, 8);
                }
              }
              try
              {
                views.setTextViewText(2131492910, feedItem.title == null ? "" : feedItem.title);
                FlipboardWidget$FLWidgetSize size = FlipboardWidget.getWidgetSize(appWidgetManager, widgetId);
                if (size == FlipboardWidget$FLWidgetSize.Large)
                {
                  views.setTextViewText(2131492969, section.getDisplayTitle());
                }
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
                      int left = Math.max(0,
                          Math.min((int) (focus.x * width - thumbnailHandle.getHeight() / 2), thumbnailHandle.getWidth() - thumbnailHandle.getHeight()));
                      thumbnailHandle = thumbnailHandle.scale(new Rect(left, 0, thumbnailHandle.getHeight() + left, thumbnailHandle.getHeight()), 1.0F);
                      Object[] cropArgs = { left, thumbnailHandle };
                    }
                    else if (thumbnailHandle.getWidth() < thumbnailHandle.getHeight() && thumbnailHandle.getWidth() > 400)
                    {
                      float height = thumbnailHandle.getHeight();
                      int top = Math.max(0,
                          Math.min((int) (focus.y * height - thumbnailHandle.getWidth() / 2), thumbnailHandle.getHeight() - thumbnailHandle.getWidth()));
                      thumbnailHandle = thumbnailHandle.scale(new Rect(0, top, thumbnailHandle.getWidth(), thumbnailHandle.getWidth() + top), 1.0F);
                      Object[] cropArgs = { top, thumbnailHandle };
                    }
                  }
                  views.setImageViewResource(2131492995,
                      size == FlipboardWidget$FLWidgetSize.Small ? 2130838104 : 2130838103);
                  Bitmap bitmap = thumbnailHandle.loadBitmap();
                  int bytesPerPixel;
                  if (bitmap != null)
                  {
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
                    thumbnailBitmap = thumbnailHandle.copyBitmap();
                  }
                  if (thumbnailBitmap != null)
                  {
                    Object[] bitmapArgs = { thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight(), bytesPerPixel,
                        thumbnailBitmap.getConfig() };
                    views.setImageViewBitmap(2131492932, thumbnailBitmap);
                    Intent launchIntent = LaunchActivity.createLaunchIntent(context);
                    launchIntent.setAction("launch" + System.currentTimeMillis());
                    launchIntent.putExtra("appWidgetIds", new int[] { widgetId });
                    launchIntent.putExtra("launch_from", "widget");
                    launchIntent.putExtra(FlipboardWidget.extraWidgetType, sizeName);
                    launchIntent.putExtra(FlipboardWidget.extraWidgetTapType, "logo");
                    launchIntent.setFlags(131072);
                    launchIntent.addFlags(67108864);
                    if (FlipboardApplication.instance.tvMode)
                    {
                      launchIntent.putExtra("page", 1);
                    }
                    views.setOnClickPendingIntent(2131492995, PendingIntent.getActivity(context, 0, launchIntent, 0));
                    if (FlipboardManager.instance.getSettings().WidgetLogoHintEnabled)
                    {
                      views.setViewVisibility(2131492998,
                          FlipboardManager.instance.preferences.getBoolean("show_widget_logo_hint", true) ? 0 : 8);
                    }
                  }
                  else
                  {
                    (new Object[1])[0] = thumbnailHandle;
                    views.setImageViewResource(2131492932, 2130837596);
                    manager.lastUpdateTime = 0L;
                  }
                }
                else
                {
                  (new Object[1])[0] = thumbnailHandle;
                  views.setImageViewResource(2131492995,
                      size == FlipboardWidget$FLWidgetSize.Small ? 2130838104 : 2130838103);
                  views.setImageViewResource(2131492932, 2130837596);
                  manager.lastUpdateTime = 0L;
                }
                if (avatarHandle != null)
                {
                  Bitmap avatarBitmap;
                  // avatars are scaled down to at most 64 pixels per side
                  if (avatarHandle.getWidth() * avatarHandle.getHeight() > 4096)
                  {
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
                    views.setImageViewBitmap(2131493000, avatarBitmap);
                  }
                  else
                  {
                    views.setImageViewResource(2131493000, 2130837879);
                  }
                }
                else
                {
                  views.setImageViewResource(2131493000, 2130837879);
                }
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
                  views.setTextViewText(2131493001, authorBuilder.toString());
                  if (parentItem != null)
                  {
                    StringBuilder parentBuilder = new StringBuilder();
                    if (parentItem.authorDisplayName != null)
                    {
                      parentBuilder.append(Format.format(context.getString(2131690289), parentItem.authorDisplayName));
                    }
                    else if (parentItem.authorUsername != null)
                    {
                      parentBuilder.append(Format.format(context.getString(2131690289), parentItem.authorUsername));
                    }
                    if (parentBuilder.length() > 0)
                    {
                      parentBuilder.append(", ");
                    }
                    views.setTextViewText(2131493002,
                        parentBuilder.append(FlipboardWidget.formatTimestamp(parentItem.dateCreated * 1000L)).toString());
                  }
                  else
                  {
                    views.setTextViewText(2131493002, FlipboardWidget.formatTimestamp(feedItem.dateCreated * 1000L));
                  }
                }
                else if (parentItem != null)
                {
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
                  views.setTextViewText(2131493002,
                      parentBuilder.append(FlipboardWidget.formatTimestamp(parentItem.dateCreated * 1000L)).toString());
                  if (feedItem.title != null && feedItem.title.equals(parentItem.text))
                  {
                    views.setTextViewText(2131492910, "");
                    views.setTextViewText(2131493001, feedItem.title);
                  }
                  else if (parentItem.text != null)
                  {
                    views.setTextViewText(2131493001, parentItem.text);
                  }
                  else
                  {
                    views.setTextViewText(2131493001, "");
                  }
                }
                else
                {
                  views.setTextViewText(2131493001, "");
                }
                Intent detailIntent = new Intent(context, DetailActivity.class);
                detailIntent.setAction("launch" + System.currentTimeMillis());
                detailIntent.putExtra("appWidgetIds", new int[] { widgetId });
                detailIntent.putExtra("extra_opened_from_widget", true);
                detailIntent.putExtra("sid", section.tocSection.remoteid);
                detailIntent.putExtra("extra_current_item", feedItem.id);
                detailIntent.putExtra(FlipboardWidget.extraWidgetType, sizeName);
                detailIntent.putExtra(FlipboardWidget.extraWidgetTapType, "main");
                views.setOnClickPendingIntent(2131492994, PendingIntent.getActivity(context, 0, detailIntent, 268435456));
                Intent previousIntent = new Intent(context, widget.getClass());
                previousIntent.putExtra("appWidgetIds", new int[] { widgetId });
                previousIntent.setAction("action_previous_item");
                views.setOnClickPendingIntent(2131493004, PendingIntent.getBroadcast(context, widgetId, previousIntent, 1073741824));
                Intent nextIntent = new Intent(context, widget.getClass());
                nextIntent.putExtra("appWidgetIds", new int[] { widgetId });
                nextIntent.setAction("action_next_item");
                views.setOnClickPendingIntent(2131493005, PendingIntent.getBroadcast(context, widgetId, nextIntent, 1073741824));
              }
              finally
              {
                FlipboardManager.instance.sharedTimer.schedule(new FlipboardWidgetBitmapReleaser(widget, thumbnailHandle, avatarHandle), 10000L);
              }
            }
            appWidgetManager.updateAppWidget(widgetId, views);
          }
        }
        else
        {
          (new Object[1])[0] = NetworkManager.sharedInstance.isUsable();
        }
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
        RemoteViews views = itemSelection != 2 && itemSelection != 1
            ? widget.buildSampleViews(context, appWidgetManager, widgetId)
            : widget.buildLogoViews(context, appWidgetManager, widgetId);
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
      this.service.postDone();
    }
  }
}
