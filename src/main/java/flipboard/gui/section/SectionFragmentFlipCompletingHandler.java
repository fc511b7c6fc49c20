/*
 * Runs as a flip completes. It selects the page that is now current in the flip views and moves
 * the scrubber there, hiding the scrubber over ad pages. When ads are active, it tells the ad
 * manager in the background which page was requested.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.gui.flipping.FlipTransitionViews;

class SectionFragmentFlipCompletingHandler implements Runnable {
    final SectionFragment sectionFragment;

    SectionFragmentFlipCompletingHandler(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public void run() {
        FlipTransitionViews baseViews = sectionFragment.getFlipViews();
        if (baseViews != null) {
            sectionFragment.selectPage(baseViews.getCurrentViewIndex());
            if (sectionFragment.scrubber != null) {
                sectionFragment.scrubber.setPosition(sectionFragment.currentViewIndex);
                // INVISIBLE rather than GONE hides the scrubber over ads while keeping its layout
                // space.
                if (baseViews.getFlippableContent(sectionFragment.currentViewIndex) instanceof SectionAdPage) {
                    sectionFragment.scrubber.setVisibility(View.INVISIBLE);
                } else {
                    baseViews.getFlippableContent(baseViews.getCurrentViewIndex());
                    sectionFragment.scrubber.setVisibility(View.VISIBLE);
                }
            }
            if (sectionFragment.adManager != null) {
                // Copied into a local so the background task reports the index as it is now.
                int theCurrentViewIndex = sectionFragment.currentViewIndex;
                sectionFragment.flipboardManager.runInBackground("SectionFragment:notify:FLIP_WILL_COMPLETE", new SectionFragmentAdPageRequestNotifier(this, theCurrentViewIndex));
            }
        }
    }
}
