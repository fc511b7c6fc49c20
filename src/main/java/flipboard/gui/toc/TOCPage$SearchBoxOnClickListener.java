package flipboard.gui.toc;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the search box and the top shadow out to the right, then opens the search screen.
 */
public class TOCPage$SearchBoxOnClickListener implements View.OnClickListener {
    final TOCPage page;

    public TOCPage$SearchBoxOnClickListener(TOCPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        animation.setAnimationListener(new TOCPageSearchBoxSlideOutListener(this));
        page.searchBox.startAnimation(animation);
        TOCPage.slideShadowOut(page);
    }
}
