package flipboard.gui.section.component;

import android.view.View;
import android.widget.LinearLayout;

import flipboard.gui.MetricBar;
import flipboard.gui.MetricBar.MetricItemViewHolder;
import flipboard.model.CommentaryResult;
import flipboard.model.Metric;
import flipboard.service.Flap.CommentaryObserver;
import flipboard.service.FlipboardManager;

import java.util.List;

public class MetricBarComponent implements View.OnClickListener {
    public final MetricBar metricBar;
    public final CommentaryObserver commentaryObserver;

    public OnMetricClickListener metricClickListener;

    // Shows at most the first three metrics, reusing the item view already made for a metric type.
    @SuppressWarnings("unchecked")
    static void access$2700(MetricBarComponent component, List list) {
        component.metricBar.clearItems();
        int metric_count = Math.min(3, list.size());
        int i = 0;
        for (Metric metric : (List<Metric>) list) {
            if (i < metric_count) {
                MetricBar bar = component.metricBar;
                MetricItemViewHolder holder = bar.itemHolders.get(metric.type);
                if (holder != null) {
                    MetricItemViewHolder.setTexts(holder, (CharSequence) metric.displayName,
                            (CharSequence) metric.value);
                    MetricItemViewHolder.setOnClickListener(holder, component);
                    MetricItemViewHolder.setTextColor(holder, bar.textColor);
                } else {
                    LinearLayout layout = (LinearLayout) View.inflate(bar.getContext(), 2130903260, null);
                    MetricItemViewHolder newHolder = new MetricItemViewHolder(bar, metric, layout);
                    MetricItemViewHolder.setTextSizes(newHolder, bar.labelTextSize, bar.valueTextSize);
                    MetricItemViewHolder.setTypefaces(newHolder, bar.labelTypeface, bar.valueTypeface);
                    MetricItemViewHolder.setTextStyles(newHolder, bar.labelTextStyle, bar.valueTextStyle);
                    MetricItemViewHolder.setTexts(newHolder, (CharSequence) metric.displayName,
                            (CharSequence) metric.value);
                    MetricItemViewHolder.setOnClickListener(newHolder, component);
                    MetricItemViewHolder.setTextColor(newHolder, bar.textColor);
                    bar.itemHolders.put(metric.type, newHolder);
                    bar.addView(layout);
                }
                i++;
            }
        }
    }

    public MetricBarComponent(MetricBar metricBar) {
        this.commentaryObserver = new CommentaryObserver() {
            @Override
            public void notifySuccess(Object result) {
                final List<Metric> profileMetrics = ((CommentaryResult) result).getProfileMetrics();
                if (profileMetrics != null) {
                    FlipboardManager.instance.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            access$2700(MetricBarComponent.this, profileMetrics);
                        }
                    });
                }
            }

            @Override
            public void notifyFailure(String errorMessage) {

            }
        };
        this.metricBar = metricBar;
    }

    @Override
    public void onClick(View v) {
        if (metricClickListener != null) {
            metricClickListener.onMetricClick((Metric) v.getTag());
        }
    }
}
