/*
 * Callback contract that delivers an activity result as a request code plus its data.
 */
package flipboard.activities;

import android.content.Intent;

public abstract interface FlipboardActivity$ActivityResultListener
{
  public abstract void onActivityResult(int paramInt, Intent paramIntent);
}
