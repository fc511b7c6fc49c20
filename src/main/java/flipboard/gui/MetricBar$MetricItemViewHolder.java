/*
 * Holds one metric item's root view group and its name and value text views. The constructor tags
 * the root with its Metric and has ButterKnife fill the two text fields. Static helpers then apply
 * texts, colours, sizes, typefaces, background and a click listener to a holder, and each assumes
 * the constructor has already run.
 */
package flipboard.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.model.Metric;
import flipboard.service.FlipboardManager;

public class MetricBar$MetricItemViewHolder {
    /**
     * Owning bar; stored but not read by any code here.
     */
    final MetricBar bar;
    protected TextView nameTextView;
    protected TextView valueTextView;
    protected ViewGroup root;

    // accessible constructor delegating to the private one
    public MetricBar$MetricItemViewHolder(MetricBar bar, Metric metric, ViewGroup root, byte unused) {
        this(bar, metric, root);
    }

    public static void setTextSizes(MetricBar$MetricItemViewHolder viewHolder, int nameTextSize, int valueTextSize) {
        viewHolder.nameTextView.setTextSize(nameTextSize);
        viewHolder.valueTextView.setTextSize(valueTextSize);
    }

    public static void setTypefaces(MetricBar$MetricItemViewHolder viewHolder, String nameTypeface, String valueTypeface) {
        // Typefaces are resolved by name through FlipboardManager, such as the bar's "normal"
        // default.
        viewHolder.nameTextView.setTypeface(FlipboardManager.instance.getTypeface(nameTypeface));
        viewHolder.valueTextView.setTypeface(FlipboardManager.instance.getTypeface(valueTypeface));
    }

    public static void setTexts(MetricBar$MetricItemViewHolder viewHolder, CharSequence name, CharSequence value) {
        viewHolder.nameTextView.setText(name);
        viewHolder.valueTextView.setText(value);
    }

    public static void setClickListener(MetricBar$MetricItemViewHolder viewHolder, View.OnClickListener listener) {
        // The listener goes on the whole root, whose tag holds the Metric, so a click handler can
        // read it from the view.
        viewHolder.root.setOnClickListener(listener);
    }

    public MetricBar$MetricItemViewHolder(final MetricBar bar, Metric metric, ViewGroup root) {
        this.bar = bar;
        this.root = root;

        // The tag is set before injection, so it is in place as soon as the holder exists.
        root.setTag(metric);

        ButterKnife.inject(this, root);
    }

    public static void setBackgroundColorResource(MetricBar$MetricItemViewHolder viewHolder, int resId) {
        viewHolder.root.setBackgroundResource(resId);
    }

    public static void setTextColors(MetricBar$MetricItemViewHolder viewHolder, int nameColor, int valueColor) {
        viewHolder.nameTextView.setTextColor(nameColor);
        viewHolder.valueTextView.setTextColor(valueColor);
    }
}
