/*
 * Shows one feed item in a detail layout: its image fitted inside the view, its title, its source
 * name, and a video button for video items. onFinishInflate finds the child views and sets up the
 * image view, so it must run before setItem fills them.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView.Align;
import flipboard.gui.FLImageView.Listener;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextIntf;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download$Status;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

public class ImageDetailTabletView extends FLRelativeLayout implements DetailView {

    /**
     * The title of the image being displayed
     */
    String title;

    /**
     * The view displaying the image
     */
    FLImageView imageView;

    private FeedItem item;

    private ImageButton videoButton;

    private FLTextIntf titleView;

    private FLTextIntf sourceView;

    public ImageDetailTabletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs a non-null item with a set type, since both are dereferenced; title is the item's
     * title or null. The item becomes the image's tag and, for video items, the button's tag.
     */
    public void setItem(FeedItem currentItem) {
        item = currentItem;
        title = item != null ? item.title != null ? item.title : null : null;
        imageView.setImage(item.getImage());
        titleView.setText(title);
        imageView.setTag(item);
        sourceView.setText(ItemDisplayUtil.getSourceName(item));
        if (item.type.equals("video")) {
            videoButton.setVisibility(VISIBLE);
            videoButton.setTag(item);
        }
    }


    /**
     * Called after the view is inflated.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (FLImageView) findViewById(R.id.image);
        imageView.setListener(new FLImageView.Listener() {
            @Override
            public final void onStatus(Download$Status status) {

            }

            @Override
            public final void onHandle(BitmapManager$Handle handle) {
                // An image whose bitmap has alpha gets a checkerboard background, set in a
                // main-thread task because it changes a view.
                if (handle != null && handle.hasAlpha()) {
                    FlipboardManager.instance.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setBackgroundColor(getContext().getResources().getColor(R.color.checkerboard));
                        }
                    });
                }
            }

            @Override
            public final void onCleared() {

            }
        });
        // Set once here, so each image set later fades in and uses FIT alignment.
        imageView.setFade(true);
        imageView.setScaling(false);
        imageView.setAlign(FLImageView.Align.FIT);
        // Found by id and cast, so the layout must hold views of these types.
        titleView = (FLTextIntf) findViewById(R.id.text_title);
        sourceView = (FLTextIntf) findViewById(R.id.text_source);
        videoButton = (ImageButton) findViewById(R.id.shape_btn);

    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
