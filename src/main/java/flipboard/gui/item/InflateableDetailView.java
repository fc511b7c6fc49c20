/*
 * Base for detail views built from a layout resource, holding the FeedItem they show, which may be
 * null. Subclasses call inflateLayout once their own fields are set; it inflates getLayoutId into
 * this container and then runs initViews. onLayout gives every child the full bounds.
 */
package flipboard.gui.item;

import android.content.Context;

import flipboard.gui.ContainerView;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.model.FeedItem;

/**
 * Base class for detail views that inflate their content from a layout.
 */
public abstract class InflateableDetailView extends ContainerView implements DetailView {
	public final FeedItem item;

	protected InflateableDetailView(Context context, FeedItem item) {
		super(context);
		this.item = item;
	}

	protected final void inflateLayout() {
		int id = getLayoutId();
		inflate(getContext(), id, this);
		// Runs after inflation so findViewById in subclasses finds the inflated children.
		initViews();
	}

	protected abstract int getLayoutId();

	protected void initViews() {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every child fills this view, whatever its measured size; bounds are local, hence r-l and
		// b-t.
		for (int i=getChildCount(); --i>=0;) {
			getChildAt(i).layout(0, 0, r-l, b-t);
		}
	}

	@Override
	public FeedItem getItem() {
		return item;
	}

	public final boolean isActiveInFlipper() {
		// Outside a FlippingContainer the view counts as active; inside one, it follows the
		// container's visible flag.
		return (getParent() instanceof FlippingContainer) ?  ((FlippingContainer)getParent()).visible : true;
	}
}
