/*
 * Sets PostItemPhone's publisher from the view with id publisher_attribution, and reset sets it
 * back to null.
 */
package flipboard.gui.section.item;


import flipboard.app.R;
import butterknife.ButterKnife.Finder;

import flipboard.gui.section.AttributionPublisher;

public class PostItemPhone$$ViewInjector implements butterknife.ButterKnife.Injector<PostItemPhone>
{
    public void inject(Finder finder, PostItemPhone target, Object source)
    {
        // findRequiredView fails if the layout lacks this id.
        target.publisher = (AttributionPublisher)finder.findRequiredView(source, R.id.publisher_attribution, "field 'publisher'");
    }

    public void reset(PostItemPhone target)
    {
        target.publisher = null;
    }
}
