package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class ImageSave$1$2$1 extends FLDialogAdapter
{
  final ImageSave$1$2 outer;

  ImageSave$1$2$1(ImageSave$1$2 outer)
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
