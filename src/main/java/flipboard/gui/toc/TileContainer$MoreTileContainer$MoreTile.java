/*
 * Builds the tile that sits inside a MoreTileContainer: a full-size view with a centred text label
 * and a separator drawable, which opens either the favorites list or the content drawer when
 * tapped. The owning container passes a count through setCount, which stores it and requests
 * layout. The label text is chosen in onMeasure, so it follows the latest count on the next
 * measure pass. Taps are ignored while the manager reports touch scrolling, and when the table of
 * contents is in edit mode a tap only ends editing.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLStaticTextView;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;

public class TileContainer$MoreTileContainer$MoreTile extends FLRelativeLayout implements View.OnClickListener {
    final TileContainer$MoreTileContainer container;
    protected FLStaticTextView label;
    private int count;

    public TileContainer$MoreTileContainer$MoreTile(TileContainer$MoreTileContainer container, Context context) {
        super(context);
        this.container = container;

        this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(this.getResources().getColor(R.color.toc_more_tile_background));
        this.label = new FLStaticTextView(context, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(14);
        params.addRule(15);

        this.label.setLayoutParams(params);
        // The body text dimension in pixels minus 2dp converted to pixels, so the label is
        // slightly smaller than body text; both terms are in px to match COMPLEX_UNIT_PX.
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_body) - AndroidUtil.dpToPx(2.0f, context));
        this.label.setTextColor(this.getResources().getColor(R.color.toc_more_tile_text));
        this.label.setId(1);

        this.label.setPadding(0, 0, 10, 0);
        this.addView(this.label);

        View separator = new View(context);
        separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        separator.setBackgroundResource(R.drawable.toc_more_separator);

        // Added after the label and sized to fill the tile, so the separator drawable is drawn
        // over the label.
        this.addView(separator);
        this.setOnClickListener(this);
    }

    void setCount(int count) {
        this.count = count;
        this.requestLayout();
    }

    @Override
    public void onClick(View v) {
        if(!FlipboardManager.instance.isTouchScrolling()) {
            TOCView toc = AndroidUtil.findAncestorOfType(this, TOCView.class);
            if(toc != null && toc.isEditing()) {
                toc.stopEditing();
            } else if(this.count > 0) {
                ContentDrawerActivity.openFavorites((FlipboardActivity) this.getContext(), this.count);
            } else {
                ContentDrawerActivity.openContentDrawer((FlipboardActivity) this.getContext());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (count > 0) {
            label.setText(Format.format(getResources().getString(R.string.more_count), count));
        } else {
            label.setText(getResources().getString(R.string.toc_more_tile_label));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
