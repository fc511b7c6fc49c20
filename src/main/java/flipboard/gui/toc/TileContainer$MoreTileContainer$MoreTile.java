package flipboard.gui.toc;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.FlipboardActivity;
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
        this.setBackgroundColor(this.getResources().getColor(2131361945));
        this.label = new FLStaticTextView(context, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(14);
        params.addRule(15);

        this.label.setLayoutParams(params);
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(2131427693) - AndroidUtil.dpToPx(2.0f, context));
        this.label.setTextColor(this.getResources().getColor(2131361946));
        this.label.setId(1);

        this.label.setPadding(0, 0, 10, 0);
        this.addView(this.label);

        View separator = new View(context);
        separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        separator.setBackgroundResource(2130838055);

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
            label.setText(Format.format(getResources().getString(2131690334), count));
        } else {
            label.setText(getResources().getString(2131689529));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
