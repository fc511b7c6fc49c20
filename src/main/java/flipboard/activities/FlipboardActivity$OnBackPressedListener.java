/*
 * Callback for back presses that returns a boolean result to whoever dispatches them.
 */
package flipboard.activities;

public abstract interface FlipboardActivity$OnBackPressedListener
{
  public abstract boolean onBackPressed();
}
