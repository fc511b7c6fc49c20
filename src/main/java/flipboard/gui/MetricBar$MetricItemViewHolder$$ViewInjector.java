package flipboard.gui;

import android.widget.TextView;

import butterknife.ButterKnife;

public class MetricBar$MetricItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, MetricBar$MetricItemViewHolder target, Object source) {
    target.nameTextView = (TextView) finder.findRequiredView(source, 2131493503, "field 'nameTextView'");
    target.valueTextView = (TextView) finder.findRequiredView(source, 2131493502, "field 'valueTextView'");
  }

  public static void reset(MetricBar$MetricItemViewHolder target) {
    target.nameTextView = null;
    target.valueTextView = null;
  }
}
