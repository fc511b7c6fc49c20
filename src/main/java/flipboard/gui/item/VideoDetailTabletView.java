/*
 * Shows a video item's image, title and source name in a tablet detail layout. onFinishInflate
 * resolves the child views and sets up the image, so it must run before setItem.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextIntf;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.io.BitmapManager;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

public class VideoDetailTabletView extends FLRelativeLayout implements DetailView {
    private FeedItem item;
    String title;

    FLImageView image;
    private FLTextIntf titleView;
    private FLTextIntf subtitleView;
    private View tagContainer;

    public VideoDetailTabletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(FeedItem item) {
        this.item = item;

        // Null when either the item or its title is null.
        title = item != null && item.title != null ? item.title : null;
        image.setImage(item.getImage());

        titleView.setText(title);
        // Both the image and the tag container carry the item as their tag, so code holding either
        // view can get it back.
        image.setTag(item);
        tagContainer.setTag(item);

        subtitleView.setText(ItemDisplayUtil.getSourceName(item));
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (FLImageView) findViewById(R.id.cover_image);
        image.setListener(new FLImageView.Listener() {
            @Override
            public void onCleared() {}
            @Override public void onStatus(Download$Status status) { }

            @Override
            public void onHandle(BitmapManager$Handle handle) {
                // When the loaded bitmap has an alpha channel, a black background is set on the
                // main thread so transparent parts show black.
                if (handle != null && handle.hasAlpha()) {
                    FlipboardManager.instance.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            image.setBackgroundColor(getContext().getResources().getColor(R.color.black));
                        }
                    });
                }
            }
        });
        // Fades in, is not scaled, and uses FIT alignment.
        image.setFade(true);
        image.setScaling(false);
        image.setAlign(FLImageView.Align.FIT);
        titleView = (FLTextIntf) findViewById(R.id.title);
        subtitleView = (FLTextIntf) findViewById(R.id.subheading);
        tagContainer = findViewById(R.id.tag_container);
    }
}
