/*
 * Event object that carries one flag saying whether swipe-back gestures are enabled.
 */
package flipboard.activities;

public class FlipboardActivity$ToggleSwipeBackGestureEvent
{
  public boolean swipeBackEnabled;
}
