/*
 * Binds a Holder's text and image fields to a row's views by id, using ButterKnife's required
 * lookup, which fails if either view is absent. reset clears both references.
 */
package flipboard.gui.personal;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

public class TocDrawerListFragment$Holder$$ViewInjector implements butterknife.ButterKnife.Injector<TocDrawerListFragment.Holder> { public void inject(ButterKnife.Finder finder, TocDrawerListFragment.Holder target, Object source) { target.text = (FLTextView)finder.findRequiredView(source, R.id.toc_drawer_text, "field 'text'");target.image = (FLImageView)finder.findRequiredView(source, R.id.toc_drawer_image, "field 'image'");}

    /**
     * After reset the holder keeps no views, so it must be injected again before use.
     */
    public void reset(TocDrawerListFragment.Holder target) {
        target.text = null;
        target.image = null;
    }
}
