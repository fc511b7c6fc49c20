/*
 * Forwards every click on the view it is attached to to the activity's navigateUp, whichever view
 * that is.
 */
package flipboard.activities;

import android.view.View;

class FlipboardActivityNavigateUpClick
  implements View.OnClickListener
{
  final FlipboardActivity activity;

  FlipboardActivityNavigateUpClick(FlipboardActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    activity.navigateUp();
  }
}
