/*
 * Binds the reason text field, reason divider and reply view of an AttributionServiceInfo by
 * resource id, and clears them again. Each lookup goes through findRequiredView, so inject fails
 * if any of the three views is absent.
 */
package flipboard.gui.section;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLTextView;

public class AttributionServiceInfo$$ViewInjector implements butterknife.ButterKnife.Injector<AttributionServiceInfo> {
    public void inject(ButterKnife.Finder finder, AttributionServiceInfo target, Object source) {
        target.reasonTextField = (FLTextView) finder.findRequiredView(source, R.id.service_info_reason, "field 'reasonTextField'");
        target.reasonDivider = finder.findRequiredView(source, R.id.reason_divider, "field 'reasonDivider'");
        target.reply = (FLTextView) finder.findRequiredView(source, R.id.author_reply, "field 'reply'");
    }

    /**
     * Sets the three injected fields back to null, so the target holds no view references after
     * reset.
     */
    public void reset(AttributionServiceInfo target) {
        target.reasonTextField = null;
        target.reasonDivider = null;
        target.reply = null;
    }
}
