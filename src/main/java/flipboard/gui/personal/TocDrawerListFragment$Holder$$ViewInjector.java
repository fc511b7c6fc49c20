package flipboard.gui.personal;

import butterknife.ButterKnife;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

public class TocDrawerListFragment$Holder$$ViewInjector implements butterknife.ButterKnife.Injector<TocDrawerListFragment.Holder> { public void inject(ButterKnife.Finder finder, TocDrawerListFragment.Holder target, Object source) { target.text = (FLTextView)finder.findRequiredView(source, 2131493715, "field 'text'");target.image = (FLImageView)finder.findRequiredView(source, 2131493714, "field 'image'");}

    public void reset(TocDrawerListFragment.Holder target) {
        target.text = null;
        target.image = null;
    }
}
