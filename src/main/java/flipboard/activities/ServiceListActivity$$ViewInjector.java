/*
 * Binds ServiceListActivity's fragmentContainer to the view with id
 * conversation_fragment_container, and clears it on reset.
 */
package flipboard.activities;

import butterknife.ButterKnife;
import flipboard.app.R;

public class ServiceListActivity$$ViewInjector implements butterknife.ButterKnife.Injector<ServiceListActivity>
{
    public void inject(ButterKnife.Finder finder, final ServiceListActivity target, Object source)
    {
        target.fragmentContainer = finder.findRequiredView(source, R.id.conversation_fragment_container, "field 'fragmentContainer'");
    }

    public void reset(ServiceListActivity target)
    {
        // Resetting drops the reference so the activity no longer holds the view.
        target.fragmentContainer = null;
    }
}
