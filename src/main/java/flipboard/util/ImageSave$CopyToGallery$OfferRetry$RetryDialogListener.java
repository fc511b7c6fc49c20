package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class ImageSave$CopyToGallery$OfferRetry$RetryDialogListener extends FLDialogAdapter
{
  final ImageSave$CopyToGallery$OfferRetry offerRetry;

  ImageSave$CopyToGallery$OfferRetry$RetryDialogListener(ImageSave$CopyToGallery$OfferRetry offerRetry)
  {
    this.offerRetry = offerRetry;
  }

  @Override
  public final void onPositive(DialogFragment dialog)
  {
    this.offerRetry.observer.setPriority(++this.offerRetry.copyTask.timeoutMs);
    ImageSave.showSavingDialog(this.offerRetry.copyTask.activity, this.offerRetry.copyTask.download, this.offerRetry.observer);
  }

  @Override
  public final void onCancel(DialogFragment dialog)
  {
    if (this.offerRetry.copyTask.download != null)
      this.offerRetry.copyTask.download.removeObserver(this.offerRetry.observer);
  }

  @Override
  public final void onNegative(DialogFragment dialog)
  {
    if (this.offerRetry.copyTask.download != null)
      this.offerRetry.copyTask.download.removeObserver(this.offerRetry.observer);
  }
}
