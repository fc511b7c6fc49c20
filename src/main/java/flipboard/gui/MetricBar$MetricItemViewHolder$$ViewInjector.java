package flipboard.gui;

import android.widget.TextView;

import butterknife.ButterKnife;

public class MetricBar$MetricItemViewHolder$$ViewInjector implements butterknife.ButterKnife.Injector<MetricBar$MetricItemViewHolder> {
  public void inject(ButterKnife.Finder finder, MetricBar$MetricItemViewHolder target, Object source) {
    target.nameTextView = (TextView) finder.findRequiredView(source, 2131493503, "field 'nameTextView'");
    target.valueTextView = (TextView) finder.findRequiredView(source, 2131493502, "field 'valueTextView'");
  }

  public void reset(MetricBar$MetricItemViewHolder target) {
    target.nameTextView = null;
    target.valueTextView = null;
  }
}
