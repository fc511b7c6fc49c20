package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.model.Image;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;

/**
 * View with image, title and author.
 */
public class MagazineThumbView extends FLRelativeLayout {
    private boolean selected;

    public MagazineThumbView(Context context) {
        super(context);
    }

    public MagazineThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagazineThumbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelected(boolean isSelected) {
        if (selected != isSelected) {
            selected = isSelected;
            View v = findViewById(2131493504);
            if (v != null) {
                AndroidUtil.setVisibilityIfChanged(v, isSelected ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setAuthor(String author) {
        if (author != null) {
            FLTextIntf authorView = (FLTextIntf) findViewById(2131493392);
            AndroidUtil.setTextIntfVisibility(authorView, View.VISIBLE);
            authorView.setText(Format.format(getResources().getString(2131690333), author));
        }
    }

    public void setTitle(String title) {
        ((FLTextIntf) findViewById(2131492910)).setText(title);
    }

    public void setImage(Image image) {
        setImageWithPlaceholder(image, true);
    }

    public final void setImageWithPlaceholder(Image image, boolean usePlaceholder) {
        FLImageView imageView = (FLImageView) findViewById(2131493545);
        View shadowOverlayView = findViewById(2131493389);
        if (image != null) {
            imageView.setImage(image);
            shadowOverlayView.setVisibility(VISIBLE);
        } else if (usePlaceholder) {
            imageView.setPlaceholder(getResources().getDrawable(2130837903));
            shadowOverlayView.setVisibility(View.GONE);
        } else {
            imageView.setImage(image);
            imageView.setPlaceholder(null);
            shadowOverlayView.setVisibility(VISIBLE);
        }
    }
}
