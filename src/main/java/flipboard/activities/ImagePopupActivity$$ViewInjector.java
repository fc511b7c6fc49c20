/*
 * Binds the popup activity's views after inflation. It stores the chrome group in the activity and
 * wires the download button, so that a click wraps the activity's image URL in a new FeedItem as
 * its large image and hands it to the image saver. reset drops the chrome reference again.
 */
package flipboard.activities;


import flipboard.app.R;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.util.ImageSave;

public class ImagePopupActivity$$ViewInjector implements butterknife.ButterKnife.Injector<ImagePopupActivity> {
    public void inject(ButterKnife.Finder finder, final ImagePopupActivity target, Object source) {
        target.chrome = (ViewGroup) finder.findRequiredView(source, R.id.chrome, "field 'chrome'");
        // Debounced listener, so rapid repeat taps do not start several saves.
        finder.<View>findRequiredView(source, R.id.download, "method 'downloadImage'").setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public final void doClick(View view) {
                        FeedItem item = new FeedItem();
                        item.image = new Image();
                        item.image.largeURL = target.imageUrl;
                        ImageSave.saveImage(target, item, null);
                    }
                });
    }

    public void reset(ImagePopupActivity target) {
        target.chrome = null;
    }
}
