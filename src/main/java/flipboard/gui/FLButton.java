package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

public class FLButton extends android.widget.Button {
    public FLButton(Context paramContext) {
        super(paramContext, null);
        applyFontAttributes(paramContext, null);
        AndroidUtil.applyTextRenderingFlags(getPaint());
    }

    public FLButton(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        applyFontAttributes(paramContext, paramAttributeSet);
        AndroidUtil.applyTextRenderingFlags(getPaint());
    }

    public FLButton(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        applyFontAttributes(paramContext, paramAttributeSet);
        AndroidUtil.applyTextRenderingFlags(getPaint());
    }

    private void applyFontAttributes(Context paramContext, AttributeSet paramAttributeSet) {
        String str1;
        if (paramAttributeSet != null) {
            TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.FLTextView);
            String str2 = paramAttributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "textAllCaps");
            setAllCaps(str2 != null ? Boolean.valueOf(str2).booleanValue() : false);
            str1 = localTypedArray.getString(0);
            if (str1 == null) {
                String str3 = paramAttributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
                // 0x1 is bold, 0x3 is bold|italic
                if ((str3 == null) || (!("0x1".equals(str3))) && (!("0x3".equals(str3))))
                    str1 = "normal";
                else
                    str1 = "bold";
            }
            localTypedArray.recycle();
        } else {
            setAllCaps(false);
            str1 = "normal";
        }
        setTypeface(FlipboardManager.instance.getTypeface(str1));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getTypeface() == null)
            setTypeface(FlipboardManager.instance.normalTypeface);
        if (View.class.isInstance(getParent())) {
            int i = getResources().getDimensionPixelSize(2131427400);
            FlipboardManager.instance.runOnMainThread(new FLButton$TouchAreaExpander(this, this, i));
        }
    }
}
