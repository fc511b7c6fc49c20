package flipboard.activities;

import flipboard.util.Observer;

class FlipboardActivityNetworkReconnectObserver
  implements Observer
{
  final FlipboardActivity activity;

  FlipboardActivityNetworkReconnectObserver(FlipboardActivity paramFlipboardActivity)
  {
    activity = paramFlipboardActivity;
  }

  @Override
  public void notify(Object paramObject1, Object paramObject2, Object paramObject3)
  {
    if (((Boolean)paramObject2).booleanValue())
      activity.handleNetworkReconnect();
  }
}
