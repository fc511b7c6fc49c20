/*
 * Implements the ButterKnife Injector for MetricBar$MetricItemViewHolder: inject looks up the name
 * and value text views under the source through the finder, and reset nulls them again.
 */
package flipboard.gui;

import android.widget.TextView;

import butterknife.ButterKnife;
import flipboard.app.R;

public class MetricBar$MetricItemViewHolder$$ViewInjector implements butterknife.ButterKnife.Injector<MetricBar$MetricItemViewHolder> {
  public void inject(ButterKnife.Finder finder, MetricBar$MetricItemViewHolder target, Object source) {
    // findRequiredView fails with this field description if the id is absent under source.
    target.nameTextView = (TextView) finder.findRequiredView(source, R.id.metric_bar_name, "field 'nameTextView'");
    target.valueTextView = (TextView) finder.findRequiredView(source, R.id.value, "field 'valueTextView'");
  }

  public void reset(MetricBar$MetricItemViewHolder target) {
    target.nameTextView = null;
    target.valueTextView = null;
  }
}
