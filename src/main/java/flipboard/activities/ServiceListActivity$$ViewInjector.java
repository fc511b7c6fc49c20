package flipboard.activities;

import butterknife.ButterKnife;

public class ServiceListActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final ServiceListActivity target, Object source)
    {
        target.fragmentContainer = finder.findRequiredView(source, 2131492980, "field 'fragmentContainer'");
    }

    public static void reset(ServiceListActivity target)
    {
        target.fragmentContainer = null;
    }
}
