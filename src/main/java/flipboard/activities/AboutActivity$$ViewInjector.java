package flipboard.activities;

import butterknife.ButterKnife;

import flipboard.gui.FLTextView;

public class AboutActivity$$ViewInjector implements butterknife.ButterKnife.Injector<AboutActivity>
{
    public void inject(ButterKnife.Finder finder, AboutActivity activity, Object source)
    {
        activity.flipboardVersion = ((FLTextView)finder.findRequiredView(source, 2131492959, "field 'flipboardVersion'"));
        activity.flipboardCopyright = ((FLTextView)finder.findRequiredView(source, 2131492960, "field 'flipboardCopyright'"));
        activity.buildDate = ((FLTextView)finder.findRequiredView(source, 2131492961, "field 'buildDate'"));
        activity.udid = ((FLTextView)finder.findRequiredView(source, 2131492962, "field 'udid'"));
        activity.userId = ((FLTextView)finder.findRequiredView(source, 2131492963, "field 'userId'"));
    }

    public void reset(AboutActivity activity)
    {
        activity.flipboardVersion = null;
        activity.flipboardCopyright = null;
        activity.buildDate = null;
        activity.udid = null;
        activity.userId = null;
    }
}
