package flipboard.util;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.io.Download;
import flipboard.io.Download$Observer;

class ImageSave$CopyToGallery$OfferRetry
  implements Runnable
{
  final ImageSave$CopyToGallery copyTask;
  final Download$Observer observer;

  ImageSave$CopyToGallery$OfferRetry(ImageSave$CopyToGallery copyTask, Download$Observer observer)
  {
    this.copyTask = copyTask;
    this.observer = observer;
  }

  @Override
  public void run()
  {
    if (this.copyTask.activity.resumed)
    {
      FLDialogFragment dialog = (FLDialogFragment)this.copyTask.activity.getSupportFragmentManager().findFragmentByTag("saving_image");
      if (dialog != null) {
        dialog.dismiss();
      }
      FLAlertDialogFragment alertDialog = new FLAlertDialogFragment();
      alertDialog.setTitleResId(R.string.image_save_unsuccessful);
      alertDialog.canceledOnTouchOutside = false;
      alertDialog.setPositiveTextResId(R.string.rotation_try_again);
      alertDialog.setNegativeTextResId(R.string.cancel_button_title);
      alertDialog.listener = new ImageSave$CopyToGallery$OfferRetry$RetryDialogListener(this);

      alertDialog.show(this.copyTask.activity.getSupportFragmentManager(), "save_failed");
    }
  }
}
