package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.app.R;

class ImageSave$CopyToGallery$ReportResult
  implements Runnable
{
  final ImageSave$CopyToGallery observer;
  final boolean saved;

  ImageSave$CopyToGallery$ReportResult(ImageSave$CopyToGallery observer)
  {
    this(observer, true);
  }

  ImageSave$CopyToGallery$ReportResult(ImageSave$CopyToGallery observer, boolean saved)
  {
    this.observer = observer;
    this.saved = saved;
  }

  @Override
  public void run()
  {
    if (this.observer.activity.resumed)
    {
      DialogFragment dialog = (DialogFragment)this.observer.activity.getSupportFragmentManager().findFragmentByTag("saving_image");
      if (dialog != null) {
        dialog.dismiss();
      }
    }

    if (this.saved) {
      this.observer.activity.getToast().show(R.drawable.ic_notification_default, this.observer.activity.getString(R.string.image_saved_title));
    } else {
      this.observer.activity.getToast().show(R.drawable.ic_notification_error, this.observer.activity.getString(R.string.image_save_unsuccessful));
    }
  }
}
