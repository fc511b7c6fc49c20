/*
 * An ImageView that is also Checkable and tints its drawable with a color filter picked by checked
 * and pressed state. Colors come from XML attributes or the setter methods, and each setter ends
 * by calling updateTint. That method either applies one fixed filter (solid mode) or builds a
 * ColorStateList. drawableStateChanged then turns the current state into a filter on every state
 * change. Without a default color, no tint is applied at all.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.util.ColorFilterUtil;

public class FLCameleonImageView extends ImageView implements Checkable {
    private static final int[] CHECKED_STATE = {16842912};
    private ColorStateList tintStateList;
    public int defaultColor = -7829368;
    private int inactiveColor = -12303292;
    /**
     * Takes defaultColor's value at field init, so it does not follow later changes unless set
     * again.
     */
    public int activeColor = this.defaultColor;
    private int pressedColor = this.inactiveColor;
    public boolean hasDefaultColor = false;
    public boolean hasInactiveColor = false;
    public boolean hasPressedColor = false;
    /**
     * When true, the default color is applied as one filter regardless of state.
     */
    private boolean solidColor = false;
    private boolean checked = false;

    public FLCameleonImageView(Context paramContext) {
        super(paramContext);
        updateTint();
    }

    public FLCameleonImageView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        readAttributes(paramContext, paramAttributeSet);
        updateTint();
    }

    public FLCameleonImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        readAttributes(paramContext, paramAttributeSet);
        updateTint();
    }

    private void readAttributes(Context paramContext, AttributeSet paramAttributeSet) {
        if (paramAttributeSet != null) {
            TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.FLCameleonImageView);
            this.solidColor = localTypedArray.getBoolean(0, false);
            if (localTypedArray.hasValue(1)) {
                this.defaultColor = localTypedArray.getColor(1, this.defaultColor);
                this.hasDefaultColor = true;
            }
            if (localTypedArray.hasValue(2)) {
                this.inactiveColor = localTypedArray.getColor(2, this.inactiveColor);
                this.hasInactiveColor = true;
            }
            // Attribute 3 falls back to the default color, which may have just been read from
            // attribute 1.
            this.activeColor = localTypedArray.getColor(3, this.defaultColor);
            if (localTypedArray.hasValue(4)) {
                this.pressedColor = localTypedArray.getColor(4, this.pressedColor);
                this.hasPressedColor = true;
            }
            localTypedArray.recycle();
        }
    }

    /**
     * Missing inactive and pressed colors are derived by dimming the default and active colors,
     * then marked as set. The state list is matched in order and the first match wins:
     * checked+pressed uses pressedColor, checked uses activeColor, pressed alone uses
     * inactiveColor, and anything else uses defaultColor. refreshDrawableState applies the new
     * list at once.
     */
    public final void updateTint() {
        if (this.hasDefaultColor) {
            if (this.solidColor) {
                setColorFilter(ColorFilterUtil.getColorFilter(this.defaultColor));
                return;
            }
            if (!this.hasInactiveColor) {
                this.inactiveColor = ColorFilterUtil.dimColor(this.defaultColor);
                this.hasInactiveColor = true;
            }
            if (!this.hasPressedColor) {
                this.pressedColor = ColorFilterUtil.dimColor(this.activeColor);
                this.hasPressedColor = true;
            }
            int[][] arrayOfInt = new int[4][];
            arrayOfInt[0] = new int[]{android.R.attr.state_checked, android.R.attr.state_pressed};
            arrayOfInt[1] = new int[]{android.R.attr.state_checked};
            arrayOfInt[2] = new int[]{android.R.attr.state_pressed};
            arrayOfInt[3] = new int[0];
            int[] arrayOfInt2 = {this.pressedColor, this.activeColor, this.inactiveColor, this.defaultColor};
            this.tintStateList = new ColorStateList(arrayOfInt, arrayOfInt2);
            refreshDrawableState();
            return;
        }
        // With no default color, all flags reset and the filter is removed, so
        // drawableStateChanged does nothing.
        this.tintStateList = null;
        this.hasDefaultColor = false;
        this.hasInactiveColor = false;
        this.hasPressedColor = false;
        clearColorFilter();
    }

    public void setDefaultColor(int paramInt) {
        // Takes a color resource id, not a color value. Clearing the flags makes updateTint
        // re-derive the dimmed inactive and pressed colors.
        this.defaultColor = getResources().getColor(paramInt);
        this.hasDefaultColor = true;
        this.activeColor = this.defaultColor;
        this.hasInactiveColor = false;
        this.hasPressedColor = false;
        updateTint();
    }

    public final void setColors(int paramInt1, int paramInt2) {
        this.defaultColor = getResources().getColor(paramInt1);
        this.hasDefaultColor = true;
        this.activeColor = this.defaultColor;
        this.inactiveColor = getResources().getColor(paramInt2);
        this.hasInactiveColor = true;
        // Pressed and inactive share one color here.
        this.pressedColor = this.inactiveColor;
        this.hasPressedColor = true;
        updateTint();
    }

    public final void setColorsWithStates(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        this.defaultColor = getResources().getColor(paramInt1);
        this.hasDefaultColor = true;
        this.activeColor = getResources().getColor(paramInt2);
        this.inactiveColor = getResources().getColor(paramInt3);
        this.hasInactiveColor = true;
        this.pressedColor = getResources().getColor(paramInt4);
        this.hasPressedColor = true;
        updateTint();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Solid mode already has its fixed filter from updateTint.
        if ((!this.solidColor) && (this.tintStateList != null)) {
            setColorFilter(ColorFilterUtil.getColorFilter(this.tintStateList.getColorForState(getDrawableState(), this.defaultColor)));
        }
    }

    @Override
    public int[] onCreateDrawableState(int paramInt) {
        // Reserves extra slots so mergeDrawableStates has room for CHECKED_STATE.
        int[] arrayOfInt = super.onCreateDrawableState(paramInt + CHECKED_STATE.length);
        if (isChecked())
            mergeDrawableStates(arrayOfInt, CHECKED_STATE);
        return arrayOfInt;
    }

    @Override
    public void setChecked(boolean paramBoolean) {
        this.checked = paramBoolean;
        // Rebuilds the drawable state, which triggers drawableStateChanged and updates the tint.
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void toggle() {
        if (!this.checked) {
            setChecked(true);
            return;
        }
        setChecked(false);
    }
}
