/*
 * Flip view container for the detail screen: it keeps a back-reference to its activity, asks for
 * four textures, reports flipping as not allowed and does nothing when a flip begins.
 */
package flipboard.activities;

import android.content.Context;

import flipboard.gui.flipping.FlipTransitionViews;

class DetailActivityFlipViews extends FlipTransitionViews {

    final DetailActivity activity;

    DetailActivityFlipViews(DetailActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    protected final void onFlipBegin() {}

    @Override
    public int getDesiredNumberOfTextures() { return 4; }

    @Override
    public final boolean isFlipAllowed() { return false; }

    @Override
    public int getCancelDistance() { return super.getCancelDistance(); }
}
