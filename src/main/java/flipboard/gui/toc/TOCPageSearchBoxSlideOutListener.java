/*
 * Follows the search box slide-out started by TOCPage$SearchBoxOnClickListener, and acts only at
 * its end. It hides the search box and the shadow, then starts SearchTabletActivity from the
 * page's context.
 */
package flipboard.gui.toc;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

import flipboard.activities.SearchTabletActivity;

class TOCPageSearchBoxSlideOutListener implements Animation.AnimationListener {
    final TOCPage$SearchBoxOnClickListener listener;

    TOCPageSearchBoxSlideOutListener(TOCPage$SearchBoxOnClickListener searchBoxOnClickListener) {
        this.listener = searchBoxOnClickListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A view animation doesn't move the view itself, so without this the box would show again
        // in its old place once the slide ends.
        listener.page.searchBox.setVisibility(View.INVISIBLE);
        listener.page.shadowView.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(listener.page.getContext(), SearchTabletActivity.class);
        listener.page.getContext().startActivity(intent);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
