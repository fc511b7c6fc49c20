/*
 * A single status row: a fixed-size author image on the left, the author name with a right-aligned
 * date and social line beside it, and the status text beneath the author. bind fills the child
 * views from a FeedItem and subscribes to commentary changes on its primary item. Each change
 * refreshes the date line on the main thread, and the subscription is dropped on detach.
 * setLineCount caps the text, and compareTo orders rows by visible line count so ListItemView can
 * sort them and trim the longest rows first.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.SocialFormatter;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.JavaUtil;

/**
 * A row in the list item view. Corresponds to one status.
 */
public class ListItemView$ListItemRow extends ViewGroup implements ItemView, HasCommentaryItem$CommentaryChangedObserver, Comparable<Object> {
    private FLImageView imageView;
    private FLLabelTextView authorView;
    private FLLabelTextView dateView;
    FLStaticTextView textView;
    private FeedItem item;

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException for anything but another row. Subtracting this from
        // other gives descending order, so a row showing 5 lines sorts before one showing 3.
        ListItemView$ListItemRow other = (ListItemView$ListItemRow) another;
        return other.getLineCount() - this.getLineCount();
    }

    public ListItemView$ListItemRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity)getContext()).registerForContextMenu(this);
        imageView = (FLImageView) findViewById(R.id.list_item_view_image) ;
        authorView = (FLLabelTextView) findViewById(R.id.author);
        dateView = (FLLabelTextView) findViewById(R.id.magazine_thumb_view_author);
        textView = (FLStaticTextView) findViewById(R.id.list_item_view_text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int padH = getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        int w = width - getPaddingLeft() - getPaddingRight();
        int h = height - getPaddingTop() - getPaddingBottom();

        // The image is measured at exactly its layout-params width and height, so those must be
        // concrete pixel sizes.
        imageView.measure(MeasureSpec.makeMeasureSpec(imageView.getLayoutParams().width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageView.getLayoutParams().height, MeasureSpec.EXACTLY));

        // The text column is what remains beside the image and its gap, clamped at zero on narrow
        // rows.
        int textWidth = Math.max(0, w - imageView.getMeasuredWidth() - padH);
        authorView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        dateView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));

        // Author and date don't fit side by side: narrow the wider one, or both
        if (authorView.getMeasuredWidth() + dateView.getMeasuredWidth() > (textWidth - padH)) {
            // Each label gets half of the usable width unless the other is already shorter.
            // Example: textWidth 300 and padH 10 leave 290. Author 200 and date 150 overflow, and
            // maxWidth is 145. Neither is below it, so both are capped at 145. With an author of
            // 100, the date is instead capped at 300 - 100 - 10 = 190.
            int maxWidth = (textWidth - padH)/2;
            if (authorView.getMeasuredWidth() < maxWidth) {
                dateView.measure(MeasureSpec.makeMeasureSpec(textWidth - authorView.getMeasuredWidth() - padH, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            } else if (dateView.getMeasuredWidth() < maxWidth) {
                authorView.measure(MeasureSpec.makeMeasureSpec(textWidth - dateView.getMeasuredWidth() - padH, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            } else {
                authorView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
                dateView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            }
        }
        // The text sits below the author line, so only the height left after it is offered to the
        // text.
        h = Math.max(0, h - authorView.getMeasuredHeight());
        textView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));

        // The row shrinks by the height the text did not use. Example: a 200 px spec with 10 px
        // padding each side gives h 180. A 30 px author leaves 150, and text measuring 90 leaves
        // 60 unused, so the row reports 140.
        setMeasuredDimension(width, height - Math.max(0, (h - textView.getMeasuredHeight())));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Image on the left; author and date on top, the text below the author
        int w = r - l;
        int padH = getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        int h = getPaddingTop();
        int left = getPaddingLeft();
        imageView.layout(left, h,
                left + imageView.getMeasuredWidth(), h + imageView.getMeasuredHeight());
        left += imageView.getMeasuredWidth() + padH;
        authorView.layout(left, h,
                left + authorView.getMeasuredWidth(), h + authorView.getMeasuredHeight());
        dateView.layout(w - getPaddingRight() - dateView.getMeasuredWidth(), h,
                w - getPaddingRight(), h + dateView.getMeasuredHeight());
        h += authorView.getMeasuredHeight();
        textView.layout(left, h,
                left + textView.getMeasuredWidth(),
                h + textView.getMeasuredHeight());
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.item = item;
        // The observer is added on every bind and removed only in onDetachedFromWindow.
        item.getPrimaryItem().addObserver(this);
        setTag(item);

        String textToShow = item.getStrippedText();
        if (textToShow == null) {
            textToShow = item.getStrippedExcerptText();
        }
        textView.setText(textToShow);
        imageView.setImage(item.authorImage);
        authorView.setText(item.getAuthorDisplayName());
        updateDateAndSocial();
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    final void updateDateAndSocial() {
        // dateCreated is in seconds, and widening to long before multiplying by 1000 keeps the
        // millisecond value from overflowing an int.
        String dateToShow = JavaUtil.formatDateTime(getContext(), ((long) item.dateCreated) * 1000).toString();

        String socialText = SocialFormatter.formatActivityCounts(getContext(), item.getPrimaryItem());
        // The separator and social counts are appended only when the formatter returns non-empty
        // text.
        if (socialText != null && socialText.length() > 0) {
            dateToShow = dateToShow + " \u00b7 " + socialText;
        }
        dateView.setText(dateToShow);
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem source) {
        // Posting defers updateDateAndSocial to the main thread, where Android requires view
        // changes to happen, whatever thread delivered the notification.
        FlipboardManager.instance.postToMainThread(new ListItemView$ListItemRow$UpdateDateAndSocial(this));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // item is null when the row was never bound, so there is no observer to remove.
        if (item != null) {
            item.getPrimaryItem().removeObserver(this);
        }
    }

    void setLineCount(int lines) {
        textView.setMaxLines(lines);
    }

    int getLineCount() {
        // Reports the lines actually shown. Text of 8 lines capped at 5 reports 5, and text of 2
        // lines under a cap of 5 reports 2.
        return Math.min(textView.getMaxLines(), textView.getLineCount());
    }
}
