/*
 * Shows a magazine tile made of an image with a shadow overlay, a title, an optional author line
 * and a selection indicator. Each setter looks up its child by id at call time and updates it in
 * place, so the layout must contain those ids.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.R;
import flipboard.model.Image;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;

/**
 * View with image, title and author.
 */
public class MagazineThumbView extends FLRelativeLayout {
    /**
     * Mirrors the last value applied, so the indicator is only touched when the state actually
     * changes.
     */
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
            View v = findViewById(R.id.selected_indicator);
            // A layout without selected_indicator still records the state, but nothing is shown.
            if (v != null) {
                AndroidUtil.setVisibilityIfChanged(v, isSelected ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setAuthor(String author) {
        // A null author leaves the author view exactly as it was, including its visibility.
        if (author != null) {
            FLTextIntf authorView = (FLTextIntf) findViewById(R.id.magazine_thumb_view_author);
            AndroidUtil.setTextIntfVisibility(authorView, View.VISIBLE);
            // The author name is inserted into the by_author string through Format.format.
            authorView.setText(Format.format(getResources().getString(R.string.by_author), author));
        }
    }

    public void setTitle(String title) {
        ((FLTextIntf) findViewById(R.id.title)).setText(title);
    }

    public void setImage(Image image) {
        setImageWithPlaceholder(image, true);
    }

    /**
     * Three cases: with an image it is shown and the shadow made visible; with null and
     * usePlaceholder the placeholder drawable is shown and the shadow hidden; with null and no
     * placeholder both image and placeholder are cleared and the shadow shown. setImage always
     * takes the placeholder path for null.
     */
    public final void setImageWithPlaceholder(Image image, boolean usePlaceholder) {
        FLImageView imageView = (FLImageView) findViewById(R.id.magazine_thumb_image);
        View shadowOverlayView = findViewById(R.id.shadow_overlay);
        if (image != null) {
            imageView.setImage(image);
            shadowOverlayView.setVisibility(VISIBLE);
        } else if (usePlaceholder) {
            imageView.setPlaceholder(getResources().getDrawable(R.drawable.magazine_thumb_placeholder));
            shadowOverlayView.setVisibility(View.GONE);
        } else {
            imageView.setImage(image);
            imageView.setPlaceholder(null);
            shadowOverlayView.setVisibility(VISIBLE);
        }
    }
}
