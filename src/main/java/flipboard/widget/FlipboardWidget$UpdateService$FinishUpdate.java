package flipboard.widget;

import flipboard.util.Log;

class FlipboardWidget$UpdateService$2
  implements Runnable
{
  final FlipboardWidget$UpdateService service;

  FlipboardWidget$UpdateService$2(FlipboardWidget$UpdateService service)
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
