package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.Download;
import flipboard.io.Download$Observer;

final class ImageSave$RemoveObserverOnCancel extends FLDialogAdapter
{
  final Download download;
  final Download$Observer observer;

  ImageSave$RemoveObserverOnCancel(Download download, Download$Observer observer)
  {
    this.download = download;
    this.observer = observer;
  }

  @Override
  public final void onCancel(DialogFragment dialog)
  {
    this.download.removeObserver(this.observer);
  }
}
