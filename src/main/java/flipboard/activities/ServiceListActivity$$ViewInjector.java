package flipboard.activities;

import butterknife.ButterKnife;

public class ServiceListActivity$$ViewInjector implements butterknife.ButterKnife.Injector<ServiceListActivity>
{
    public void inject(ButterKnife.Finder finder, final ServiceListActivity target, Object source)
    {
        target.fragmentContainer = finder.findRequiredView(source, 2131492980, "field 'fragmentContainer'");
    }

    public void reset(ServiceListActivity target)
    {
        target.fragmentContainer = null;
    }
}
