/*
 * Counts down the service's outstanding widget updates under its lock and stops the service once
 * the last one finishes, so the service outlives every queued update.
 */
package flipboard.widget;

import flipboard.util.Log;

class FlipboardWidget$UpdateService$FinishUpdate
  implements Runnable
{
  final FlipboardWidget$UpdateService service;

  FlipboardWidget$UpdateService$FinishUpdate(FlipboardWidget$UpdateService service)
  {
    this.service = service;
  }

  @Override
  public void run()
  {
    synchronized (service)
    {
      if (--service.pendingCount == 0)
      {
        Log log = FlipboardWidget.log;
        service.stopSelf();
      }
    }
  }
}
