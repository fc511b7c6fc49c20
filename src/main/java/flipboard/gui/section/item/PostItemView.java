package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import flipboard.app.FlipboardApplication;
import flipboard.gui.FLViewIntf;
import flipboard.gui.item.ItemView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The view of a post item; its children are measured and placed by the phone or tablet layout.
 */
public class PostItemView extends ViewGroup implements ItemView, FLViewIntf {

    /**
     * Binds a post item to the children of its PostItemView and lays them out.
     */
    public interface ItemLayout {
        void findViews();

        void setHeaderInset(boolean headerInset);

        void setShowTimeline(boolean showTimeline);

        void setUseCroppedImages(boolean useCroppedImages);

        void bind(Section section, FeedItem feedItem);

        FeedItem getFeedItem();

        int getImageWidth();

        void setImageWidth(int imageWidth);

        PostItemPhone$Layout getLayout();

        void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

        void onLayout(int left, int top, int right, int bottom);

        void onPageOffsetChanged(boolean visible, int offset);

        void showHints();

        /**
         * @return the height that the content took in the last measure
         */
        int getPreferredHeight();

        /**
         * Next measures use at most this height, so that neighbouring items line up.
         */
        void setAverageHeight(int averageHeight);
    }

    public final ItemLayout itemLayout;

    public PostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemLayout = FlipboardApplication.instance.isPhone() ? new PostItemPhone(context, this) : new PostItemTablet(context, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemLayout.findViews();
    }

    public ItemLayout getItemLayout() {
        return itemLayout;
    }

    @Override
    public void bind(Section section, FeedItem item) {
        setTag(item);
        itemLayout.bind(section, item);
    }

    @Override
    public FeedItem getItem() {
        return itemLayout.getFeedItem();
    }

    @Override
    public void onStateChanged(boolean visible, int offset) {
        itemLayout.onPageOffsetChanged(visible, offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        itemLayout.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        itemLayout.onLayout(left, top, right, bottom);
    }
}
