/*
 * Fills a MetricBar with profile metrics from a commentary request and forwards taps on them to an
 * optional OnMetricClickListener. The commentaryObserver is handed to whoever issues the request.
 * On success it posts the metric list to the main thread, where showMetrics builds or refreshes
 * the bar's item views. Each item view gets this component as its click listener, and onClick
 * expects the tapped view's tag to be a Metric.
 */
package flipboard.gui.section.component;

import android.view.View;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.MetricBar;
import flipboard.gui.MetricBar$MetricItemViewHolder;
import flipboard.model.CommentaryResult;
import flipboard.model.Metric;
import flipboard.service.Flap$CommentaryObserver;
import flipboard.service.FlipboardManager;

import java.util.List;

public class MetricBarComponent implements View.OnClickListener {
    public final MetricBar metricBar;
    public final Flap$CommentaryObserver commentaryObserver;

    public OnMetricClickListener metricClickListener;

    // Shows at most the first three metrics, reusing the item view already made for a metric type.
    @SuppressWarnings("unchecked")
    static void showMetrics(MetricBarComponent component, List list) {
        component.metricBar.clearItems();
        // Example: five metrics give metric_count 3, so only the first three in list order are
        // shown; an empty list shows none.
        int metric_count = Math.min(3, list.size());
        int i = 0;
        for (Metric metric : (List<Metric>) list) {
            if (i < metric_count) {
                MetricBar bar = component.metricBar;
                // Holders are cached in the bar by metric type. A type seen before reuses its
                // holder, and only its texts, listener and colors are refreshed.
                MetricBar$MetricItemViewHolder holder = bar.viewHolders.get(metric.type);
                if (holder != null) {
                    MetricBar$MetricItemViewHolder.setTexts(holder, (CharSequence) metric.displayName,
                            (CharSequence) metric.value);
                    MetricBar$MetricItemViewHolder.setClickListener(holder, component);
                    MetricBar$MetricItemViewHolder.setTextColors(holder, bar.nameColor, bar.valueColor);
                } else {
                    // A new type gets a freshly inflated item, styled with the bar's sizes,
                    // typefaces, background and colors, then cached and added to the bar.
                    LinearLayout layout = (LinearLayout) View.inflate(bar.getContext(), R.layout.metric_bar_item, null);
                    MetricBar$MetricItemViewHolder newHolder = new MetricBar$MetricItemViewHolder(bar, metric, layout);
                    MetricBar$MetricItemViewHolder.setTextSizes(newHolder, bar.nameTextSize, bar.valueTextSize);
                    MetricBar$MetricItemViewHolder.setTypefaces(newHolder, bar.nameTypeface, bar.valueTypeface);
                    MetricBar$MetricItemViewHolder.setBackgroundColorResource(newHolder, bar.styleResId);
                    MetricBar$MetricItemViewHolder.setTexts(newHolder, (CharSequence) metric.displayName,
                            (CharSequence) metric.value);
                    MetricBar$MetricItemViewHolder.setClickListener(newHolder, component);
                    MetricBar$MetricItemViewHolder.setTextColors(newHolder, bar.nameColor, bar.valueColor);
                    bar.viewHolders.put(metric.type, newHolder);
                    bar.addView(layout);
                }
                // i counts only shown metrics; the loop still walks the rest of the list without
                // using it.
                i++;
            }
        }
    }

    public MetricBarComponent(MetricBar metricBar) {
        this.commentaryObserver = new Flap$CommentaryObserver() {
            @Override
            public void notifySuccess(CommentaryResult result) {
                final List<Metric> profileMetrics = result.getProfileMetrics();
                // A result without profile metrics leaves the bar unchanged.
                if (profileMetrics != null) {
                    // showMetrics changes views, so it is posted to the main thread.
                    FlipboardManager.instance.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showMetrics(MetricBarComponent.this, profileMetrics);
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
        // With no listener set, taps are ignored.
        if (metricClickListener != null) {
            metricClickListener.onMetricClick((Metric) v.getTag());
        }
    }
}
