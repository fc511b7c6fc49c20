/*
 * Android service that rebuilds home-screen widgets on request: each start command names a widget
 * class, id and options, the class is created by reflection, and an update task is queued on the
 * manager's background runner. A counter records start commands, and the null-intent and failing
 * paths call postDone directly so a finish task is still queued.
 */
package flipboard.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import flipboard.service.FlipboardManager;
import flipboard.util.Log;

public class FlipboardWidget$UpdateService extends Service
{
  /**
   * Raised by one for each start command, under this object's lock.
   */
  int pendingCount;

  @Override
  public void onCreate()
  {
    Log log = FlipboardWidget.log;
    (new Object[1])[0] = hashCode();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    synchronized (this)
    {
      pendingCount++;
    }
    // Android restarts a sticky service with a null intent, so nothing is updated and finishing is
    // queued at once.
    if (intent == null)
    {
      Log log = FlipboardWidget.log;
      postDone();
    }
    else
    {
      int id = intent.getIntExtra("id", -1);
      String widgetClass = intent.getStringExtra("widget");
      boolean refresh = intent.getBooleanExtra("refresh", false);
      int itemSelection = intent.getIntExtra("item_selection", 0);
      try
      {
        // A missing "widget" extra makes forName throw, which the catch below handles.
        FlipboardWidget widget = (FlipboardWidget) Class.forName(widgetClass).newInstance();
        Log log = FlipboardWidget.log;
        Object[] startArgs = { intent, flags, startId, id, pendingCount, widgetClass };
        FlipboardManager.instance.runInBackground("FlipboardWidget:UpdateService:onStartCommand",
            new FlipboardWidget$UpdateService$UpdateWidgetTask(this, widget, id, refresh, itemSelection));
      }
      catch (Throwable e)
      {
        Log.mainLog.warn(e);
        postDone();
      }
    }
    // 1 is START_STICKY.
    return 1;
  }

  final void postDone()
  {
    Log log = FlipboardWidget.log;
    (new Object[1])[0] = pendingCount;
    FlipboardManager.instance.runInBackground("FlipboardWidget:UpdateService:done", new FlipboardWidget$UpdateService$FinishUpdate(this));
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    Log log = FlipboardWidget.log;
    (new Object[1])[0] = intent;
    // Binding is not supported.
    return null;
  }

  @Override
  public void onDestroy()
  {
    Log log = FlipboardWidget.log;
    (new Object[1])[0] = hashCode();
  }
}
