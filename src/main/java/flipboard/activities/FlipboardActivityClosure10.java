package flipboard.activities;

import android.view.View;

class FlipboardActivityClosure10
  implements View.OnClickListener
{
  final FlipboardActivity activity;

  FlipboardActivityClosure10(FlipboardActivity paramFlipboardActivity)
  {
    activity = paramFlipboardActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    activity.navigateUp();
  }
}
