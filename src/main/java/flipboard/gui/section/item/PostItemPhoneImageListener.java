/*
 * Listens to a post image load and, when a bitmap handle arrives, picks the post's topic color
 * from the decoded bitmap; cleared and status events are ignored.
 */
package flipboard.gui.section.item;

import android.graphics.Bitmap;

import flipboard.gui.FLImageView;
import flipboard.io.BitmapManager;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download;
import flipboard.io.Download$Status;

class PostItemPhoneImageListener implements FLImageView.Listener {
    final PostItemPhone phone;

    PostItemPhoneImageListener(PostItemPhone phone) {
        this.phone = phone;
    }

    @Override
    public final void onHandle(BitmapManager$Handle handle) {
        // A null handle, or a bitmap that fails to load, leaves the colors unchanged.
        if (handle != null) {
            Bitmap bitmap = handle.loadBitmap();
            if (bitmap != null) {
                PostItemPhone.pickTopicColor(phone, bitmap);
            }
        }
    }

    @Override
    public final void onCleared() {
    }

    @Override
    public final void onStatus(Download$Status status) {
    }
}
