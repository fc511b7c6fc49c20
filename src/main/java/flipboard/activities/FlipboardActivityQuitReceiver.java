/*
 * Finishes its activity on any broadcast it receives. The intent is never inspected, so which
 * broadcasts close the activity depends only on the filter used to register this receiver.
 */
package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import flipboard.util.Log;

class FlipboardActivityQuitReceiver
  extends BroadcastReceiver
{
  final FlipboardActivity activity;

  FlipboardActivityQuitReceiver(FlipboardActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Log localLog = FlipboardActivity.activitiesLog;
    Object[] arrayOfObject = { activity };
    activity.finish();
  }
}
