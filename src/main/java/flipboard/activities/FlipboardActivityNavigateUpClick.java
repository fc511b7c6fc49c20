package flipboard.activities;

import android.view.View;

class FlipboardActivityNavigateUpClick
  implements View.OnClickListener
{
  final FlipboardActivity activity;

  FlipboardActivityNavigateUpClick(FlipboardActivity paramFlipboardActivity)
  {
    activity = paramFlipboardActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    activity.navigateUp();
  }
}
