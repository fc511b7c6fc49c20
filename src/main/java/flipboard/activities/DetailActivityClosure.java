package flipboard.activities;

import android.content.Context;

import flipboard.gui.flipping.FlipTransitionViews;

class DetailActivityClosure extends FlipTransitionViews {

    final DetailActivity activity;

    DetailActivityClosure(DetailActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected final void onFlipBegin() {}

    @Override
    protected int getDesiredNumberOfTextures() { return 4; }

    @Override
    protected final boolean isFlipEnabled() { return false; }

    @Override
    protected int getCancelDistance() { return cancelDistance; }
}
