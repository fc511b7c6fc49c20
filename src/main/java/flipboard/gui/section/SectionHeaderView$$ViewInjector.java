package flipboard.gui.section;

import butterknife.ButterKnife.Finder;

import flipboard.gui.actionbar.FLActionBar;

public class SectionHeaderView$$ViewInjector {
    public static void inject(Finder finder, SectionHeaderView target, Object source) {
        target.flActionBar = (FLActionBar) finder.findRequiredView(source, 2131492975, "field 'flActionBar'");
    }

    public static void reset(SectionHeaderView target) {
        target.flActionBar = null;
    }
}
