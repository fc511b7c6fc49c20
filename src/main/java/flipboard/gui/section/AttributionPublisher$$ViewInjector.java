/*
 * Binds AttributionPublisher's two text fields to views found by id in source, failing when either
 * is missing; reset nulls both fields.
 */
package flipboard.gui.section;

import butterknife.ButterKnife.Finder;

import flipboard.app.R;
import flipboard.gui.FLTextView;

public class AttributionPublisher$$ViewInjector implements butterknife.ButterKnife.Injector<AttributionPublisher> {
    public void inject(Finder finder, AttributionPublisher target, Object source) {
        target.publisherTextView = (FLTextView) finder.findRequiredView(source, R.id.publisher, "field 'publisherTextView'");
        target.timeSpanTextView = (FLTextView) finder.findRequiredView(source, R.id.time_span, "field 'timeSpanTextView'");
    }

    public void reset(AttributionPublisher target) {
        target.publisherTextView = null;
        target.timeSpanTextView = null;
    }
}
