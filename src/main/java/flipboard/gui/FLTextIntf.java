package flipboard.gui;

/**
 * What the app's text views (FLTextView, FLStaticTextView, FLLabelTextView, FLEditText...) have in common.
 */
public interface FLTextIntf {

    void setText(CharSequence text);

    CharSequence getText();

    void setTextColor(int color);

    void setTextSize(int unit, int size);

    float getTextSize();

    void setShadowLayer(float radius, float dx, float dy, int color);

    void setVisibility(int visibility);
}
