package flipboard.gui.section;

import butterknife.ButterKnife.Finder;

import flipboard.app.R;
import flipboard.gui.actionbar.FLActionBar;

/**
 * ButterKnife injector that binds the header's action bar field from contributors_action_bar;
 * reset clears it.
 */
public class SectionHeaderView$$ViewInjector implements butterknife.ButterKnife.Injector<SectionHeaderView> {
    public void inject(Finder finder, SectionHeaderView target, Object source) {
        // findRequiredView throws when the id is absent, naming the field.
        target.flActionBar = (FLActionBar) finder.findRequiredView(source, R.id.contributors_action_bar, "field 'flActionBar'");
    }

    public void reset(SectionHeaderView target) {
        target.flActionBar = null;
    }
}
