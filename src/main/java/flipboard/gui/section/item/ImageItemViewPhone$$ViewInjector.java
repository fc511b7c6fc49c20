/*
 * Copies four child views of an ImageItemViewPhone, looked up by resource id in the given source,
 * into that view's fields, and reset sets the same four fields back to null. ImageItemViewPhone
 * runs this through ButterKnife.inject(this) in onFinishInflate.
 */
package flipboard.gui.section.item;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.section.AttributionSocial;
import flipboard.gui.section.ItemActionBar;

public class ImageItemViewPhone$$ViewInjector implements butterknife.ButterKnife.Injector<ImageItemViewPhone> {
    public void inject(ButterKnife.Finder finder, ImageItemViewPhone target, Object source) {
        // findRequiredView throws when the id is absent, with the quoted field name in its
        // message, so a layout lacking any of these four views fails inside onFinishInflate.
        target.topGradient = finder.findRequiredView(source, R.id.top_gradient, "field 'topGradient'");
        target.bottomGradient = finder.findRequiredView(source, R.id.bottom_gradient, "field 'bottomGradient'");
        target.itemActionBar = (ItemActionBar) finder.findRequiredView(source, R.id.item_actionbar, "field 'itemActionBar'");
        target.socialAttribution = (AttributionSocial) finder.findRequiredView(source, R.id.attribution_social, "field 'attributionSocial'");
    }

    public void reset(ImageItemViewPhone target) {
        target.topGradient = null;
        target.bottomGradient = null;
        target.itemActionBar = null;
        target.socialAttribution = null;
    }
}
