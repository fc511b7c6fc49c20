/*
 * Size buckets that getWidgetSize picks from a widget's minimum dimensions.
 */
package flipboard.widget;

public enum FlipboardWidget$FLWidgetSize {
        Small,
        Medium,
        MedLarge,
        Large
    }
