/*
 * Calls the activity's reconnect handler only when the second notify argument is Boolean true.
 * That argument must be a non-null Boolean, and false is ignored.
 */
package flipboard.activities;

import flipboard.util.Observer;

class FlipboardActivityNetworkReconnectObserver
  implements Observer
{
  final FlipboardActivity activity;

  FlipboardActivityNetworkReconnectObserver(FlipboardActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void notify(Object sender, Object connected, Object argument)
  {
    if (((Boolean)connected).booleanValue())
      activity.handleNetworkReconnect();
  }
}
