package flipboard.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.io.Download;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Data;
import flipboard.io.Download$Status;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

final class ImageSave$CopyToGallery extends Download$Observer
{
  final FeedItem item;
  final FlipboardActivity activity;
  final FlipboardManager manager;
  int timeoutMs = 500;

  ImageSave$CopyToGallery(FeedItem item, FlipboardActivity activity, FlipboardManager manager)
  {
    super(500);
    this.item = item;
    this.activity = activity;
    this.manager = manager;
  }

  @Override
  public final void notify(Download download, Download$Status status, Download$Data data)
  {
    if (status == Download$Status.Ready) {
      download.removeObserver(this);

      FileChannel srcChannel = null;
      FileChannel dstChannel = null;

      try
      {
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // If the folder can't be created nothing is copied and the save is reported as failed
        if (picturesDir.exists() || picturesDir.mkdirs()) {
          String fileName = data.getFile().getName();
          String mimeType = data.getContentType();
          String extension = null;
          if ((mimeType != null) && (mimeType.contains("image/"))) {
            extension = ImageSave.fileExtension(mimeType);
          }
          if (extension != null) {
            fileName = fileName + extension;
          }

          File dstFile = new File(picturesDir, fileName);
          dstFile.createNewFile();
          srcChannel = new FileInputStream(data.getFile()).getChannel();
          dstChannel = new FileOutputStream(dstFile).getChannel();
          dstChannel.transferFrom(srcChannel, 0L, srcChannel.size());

          ContentValues values = new ContentValues();
          values.put("title", ItemDisplayUtil.getDisplayTitle(this.item));
          values.put("_display_name", ItemDisplayUtil.getDisplayTitle(this.item));
          values.put("description", this.item.description);
          values.put("mime_type", HttpUtil.getMimeType(data.getFile()));
          File parentFile = dstFile.getParentFile();
          String dstPath = parentFile.getAbsolutePath().toLowerCase();
          String bucketName = parentFile.getName().toLowerCase();
          values.put("bucket_id", Integer.valueOf(dstPath.hashCode()));
          values.put("bucket_display_name", bucketName);
          values.put("_size", Long.valueOf(dstFile.length()));
          values.put("_data", dstFile.getAbsolutePath());
          FlipboardApplication.instance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

          Uri uri = Uri.fromFile(dstFile);

          Intent intentView = new Intent("android.intent.action.VIEW");
          intentView.setDataAndType(uri, "image/*");
          PendingIntent viewPendingIntent = PendingIntent.getActivity(this.activity, 0, intentView, 0);

          Intent intentShare = new Intent("android.intent.action.SEND");
          intentShare.setType("image/*");
          intentShare.putExtra("android.intent.extra.STREAM", uri);
          PendingIntent sharePendingIntent = PendingIntent.getActivity(this.activity, 0, intentShare, 0);

          Bitmap bitmap = BitmapFactory.decodeFile(dstFile.getAbsolutePath());

          NotificationCompat.Builder builder = new NotificationCompat.Builder(this.activity);
          builder.setContentIntent(viewPendingIntent);
          builder.setAutoCancel(true);
          builder = builder.setContentTitle(this.activity.getString(R.string.image_saved_title)).addAction(R.drawable.ic_action_share, this.activity.getString(R.string.share_current), sharePendingIntent);
          builder.setColor(this.activity.getResources().getColor(R.color.brand_red));

          if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

            int x = 0; int y = 0; int length = 0;
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int height;
            int width;
            if (bitmapWidth > bitmapHeight) {
              width = height = length = bitmapHeight;
              x = (bitmapWidth - length) / 2;
            } else {
              width = height = length = bitmapWidth;
              y = (bitmapHeight - length) / 2;
            }

            bigPictureStyle.bigLargeIcon(Bitmap.createBitmap(bitmap, x, y, width, height, null, true));
            bigPictureStyle.bigPicture(bitmap);

            builder = builder.setStyle(bigPictureStyle);
          }

          ((NotificationManager) this.activity.getSystemService("notification")).notify(522592, builder.build());
        } else {
          throw new IOException("Unable to create downloads directory");
        }
        this.manager.runOnMainThread(new ImageSave$CopyToGallery$ReportResult(this));
      }
      catch (IOException e) {
        Log.mainLog.warn(e);
        this.manager.runOnMainThread(new ImageSave$CopyToGallery$ReportResult(this, false));
      } finally {
        try {
          srcChannel.close();
          dstChannel.close();
        } catch (Exception e) {
          Log.mainLog.warn(e);
        }
      }
    } else if ((status == Download$Status.Failed) || (status == Download$Status.NotFound) || (status == Download$Status.Timeout))
    {
      this.manager.runOnMainThread(new ImageSave$CopyToGallery$OfferRetry(this, this));
    }
  }
}
