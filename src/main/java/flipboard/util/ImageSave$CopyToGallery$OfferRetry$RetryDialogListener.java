package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class ImageSave$CopyToGallery$OfferRetry$RetryDialogListener extends FLDialogAdapter
{
  final ImageSave$CopyToGallery$OfferRetry outer;

  ImageSave$CopyToGallery$OfferRetry$RetryDialogListener(ImageSave$CopyToGallery$OfferRetry outer)
  {
    this.outer = outer;
  }

  @Override
  public final void onPositive(DialogFragment dialog)
  {
    this.outer.observer.setPriority(++this.outer.outer.timeoutMs);
    ImageSave.showSavingDialog(this.outer.outer.activity, this.outer.outer.download, this.outer.observer);
  }

  @Override
  public final void onCancel(DialogFragment dialog)
  {
    if (this.outer.outer.download != null)
      this.outer.outer.download.removeObserver(this.outer.observer);
  }

  @Override
  public final void onNegative(DialogFragment dialog)
  {
    if (this.outer.outer.download != null)
      this.outer.outer.download.removeObserver(this.outer.observer);
  }
}
