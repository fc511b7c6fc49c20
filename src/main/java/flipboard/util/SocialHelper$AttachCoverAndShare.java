/*
 * Download observer that acts once an image download is Ready. It decodes the bytes, saves them as
 * cover.jpg in the activity's external cache directory, attaches that file to the share intent as
 * its stream extra, and then launches a chooser for the intent. The chooser is started in a
 * finally block, so the share still opens without an attachment when decoding fails, the cache
 * directory is missing, or reading throws an IOException.
 */
package flipboard.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.flipping.ViewScreenshotCreator;
import flipboard.io.Download;
import flipboard.io.Download$Data;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Status;

import java.io.File;
import java.io.IOException;

final class SocialHelper$AttachCoverAndShare extends Download$Observer {
    final FlipboardActivity activity;
    final Intent intent;

    @Override
    public final void notify(Download download, Download$Status status, Download$Data data) {
        // Other statuses are ignored, so nothing is shared until Ready arrives.
        if (status == Download$Status.Ready) {
            download.removeObserver(this);

            try {
                Bitmap scaled;
                byte bytes[] = data.readBytes();
                Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                File cacheDir = activity.getExternalCacheDir();
                // A null bitmap from undecodable bytes, or a null cache directory, skips the
                // attachment but still reaches the chooser.
                if (decoded != null && cacheDir != null) {
                    File coverFile = new File(cacheDir.toString() + "/cover.jpg");
                    // Scale wide images down to a width of 600
                    if (decoded.getWidth() > 600) {
                        // The height keeps the aspect ratio with integer math: a 1200x800 image
                        // becomes 600 wide and 800*600/1200 = 400 high.
                        scaled = Bitmap.createScaledBitmap(decoded, 600, decoded.getHeight() * 600 / decoded.getWidth(), true);
                        ViewScreenshotCreator.saveJpeg(scaled, coverFile);
                        // Only the scaled copy is recycled after saving, not the decoded original.
                        scaled.recycle();
                    } else {
                        ViewScreenshotCreator.saveJpeg(decoded, coverFile);
                    }
                    intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(coverFile));
                }
            } catch (IOException e) {
                Log.mainLog.warn(e);
            } finally {
                activity.startActivity(Intent.createChooser(intent, FlipboardApplication.instance.getResources().getString(R.string.email)));
            }
        }
    }

    SocialHelper$AttachCoverAndShare(FlipboardActivity activity, Intent intent) {
        super(5000);
        this.activity = activity;
        this.intent = intent;
    }
}
