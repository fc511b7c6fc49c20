/*
 * Inflater factory that builds TextView, Button and their FLTextView and FLButton subclasses
 * itself, instead of letting the inflater call their XML constructors. For those four tag names it
 * creates the view with only a Context, then copies the layout's attributes onto it by hand:
 * visibility, then text color, size, gravity, padding, font and text from the FLStaticTextView
 * styleable, then id, background and onClick from the framework attributes, and finally layout
 * params from the parent. Any other tag yields null so the inflater creates the view its own way.
 * Click handling goes through FixSamsungCrashFactory$OnClickMethodInvoker, which calls the named method reflectively.
 */
package flipboard.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLTextView;
import flipboard.service.FlipboardManager;

public class FixSamsungCrashFactory implements LayoutInflater.Factory2 {
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The parentless Factory variant delegates with a null parent, which only skips the
        // layout-params step.
        return onCreateView(null, name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // is the view allowed? If so, set it to be inflated
        TextView textView = null;
        Button button = null;
        View view = null;
        // Each branch sets exactly one of textView or button, so the later "button first, else
        // textView" chains always reach the created view.
        if (name.equals("flipboard.gui.FLTextView")) {
            view = textView = new FLTextView(context);
        } else if (name.equals("TextView")) {
            textView = new TextView(context);
            view = textView;
        } else if (name.equals("flipboard.gui.FLButton")) {
            view = button = new FLButton(context);
        } else if (name.equals("Button")) {
            view = button = new Button(context);
        }

        // view stays null for unrecognised names, which tells the inflater to create the view
        // itself.
        if (view != null) {

            // fix visibility of the views
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                // Only the first visibility attribute is read; 1 makes the view INVISIBLE and 2
                // makes it GONE, and otherwise the view keeps its default visibility.
                if (attrs.getAttributeName(i).equals("visibility")) {
                    int visibility = attrs.getAttributeIntValue(i, 0);
                    if (visibility == 1) {
                        view.setVisibility(View.INVISIBLE);
                    } else if (visibility == 2) {
                        view.setVisibility(View.GONE);
                    }
                    break;
                }
            }

            int padding = 0, paddingTop = 0, paddingLeft = 0, paddingRight = 0, paddingBottom = 0;

            int textSize = 0;
            CharSequence text = null;
            int textColor = 0;
            // Kept only when the styleable has no gravity entry.
            int gravity = Gravity.LEFT;
            String fontName = null;

            // Reads the layout's FLStaticTextView attributes, with the given style resource
            // supplying defaults.
            TypedArray customAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FLStaticTextView, R.style.Widget_FLStaticTextView, R.style.Widget_FLStaticTextView);
            for (int i = 0; i < customAttributes.getIndexCount(); i++) {
                int attr = customAttributes.getIndex(i);
                switch (attr) {
                // Text color is applied at once, while the other attributes are collected and
                // applied after the loop.
                case 1: // text color
                    textColor = customAttributes.getColor(attr, 0);
                    if (button != null) {
                        button.setTextColor(textColor);
                    } else if (textView != null) {
                        textView.setTextColor(textColor);
                    }
                    break;
                case 20: // typeface name
                    fontName = customAttributes.getString(attr);
                    break;
                case 0: // text size
                    textSize = customAttributes.getDimensionPixelSize(attr, textSize);
                    break;
                case 9: // text
                    text = customAttributes.getText(attr);
                    break;
                case 3: // gravity
                    gravity = customAttributes.getInt(attr, 0);
                    break;
                // Sets all four sides; a side-specific padding handled after this case replaces
                // its side, while one handled before it is overwritten here.
                case 4: // padding on all sides
                    padding = customAttributes.getDimensionPixelSize(attr, 0);
                    paddingTop = paddingLeft = paddingRight = paddingBottom = padding;
                    break;
                case 6: // top padding
                    paddingTop = customAttributes.getDimensionPixelSize(attr, 0);
                    break;
                case 8: // bottom padding
                    paddingBottom = customAttributes.getDimensionPixelSize(attr, 0);
                    break;
                case 5: // left padding
                    paddingLeft = customAttributes.getDimensionPixelSize(attr, 0);
                    break;
                case 7: // right padding
                    paddingRight = customAttributes.getDimensionPixelSize(attr, 0);
                    break;
                }
            }
            // Padding is always applied, so a view with no padding attributes gets zero on every
            // side.
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            // A size of zero leaves the widget's default text size in place.
            if (textSize > 0) {
                if (button != null) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                } else if (textView != null) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }

            if (button != null) {
                button.setGravity(gravity);
            } else if (textView != null) {
                textView.setGravity(gravity);
            }

            if (fontName != null) {
                // FlipboardManager resolves the typeface name from the layout to a Typeface.
                Typeface typeface = FlipboardManager.instance.getTypeface(fontName);
                if (button != null) {
                    button.setTypeface(typeface);
                } else if (textView != null) {
                    textView.setTypeface(typeface);
                }
            }

            if (text != null) {
                if (button != null) {
                    button.setText(text);
                } else if (textView != null) {
                    textView.setText(text);
                }
            }

            // The order matters: indices 0, 1 and 2 below read id, background and onClick from
            // this array.
            int[] androidAttrIds = new int[] {
                            android.R.attr.id,
                            android.R.attr.background,
                            android.R.attr.onClick };

            TypedArray androidAttributes = context.obtainStyledAttributes(attrs, androidAttrIds);
            context.getTheme().obtainStyledAttributes(androidAttrIds);
            if (androidAttributes.hasValue(0)) {
                view.setId(androidAttributes.getResourceId(0, 0));
            }
            if (androidAttributes.hasValue(1)) {
                view.setBackgroundDrawable(androidAttributes.getDrawable(1));
            }

            // Layout params come from the parent ViewGroup's generateLayoutParams on the same
            // attrs; with no parent the view gets none here.
            if (parent != null) {
                view.setLayoutParams(((ViewGroup) parent).generateLayoutParams(attrs));
            }

            String onClick = androidAttributes.getString(2);
            if (onClick != null) {
                // Only the method name is stored; the method is looked up when the view is
                // clicked.
                view.setOnClickListener(new FixSamsungCrashFactory$OnClickMethodInvoker(this, onClick));
            }
        }
        return view;
    }
}
