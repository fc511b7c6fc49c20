package flipboard.activities;

import flipboard.util.Observer;

class FlipboardActivityClosure3
  implements Observer
{
  final FlipboardActivity activity;

  FlipboardActivityClosure3(FlipboardActivity paramFlipboardActivity)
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
