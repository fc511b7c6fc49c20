// Stand-in for the Facebook ads SDK: its internal base of native ads (the caller names it by this shrunk
// name), which ties an ad to the views that show it.
package com.facebook.ads.a;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ac {

    /** Adds the view and all views inside it to the list. */
    public void collectViews(List<View> views, View view) {
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectViews(views, group.getChildAt(i));
            }
        }
    }

    public abstract void registerViewForInteraction(View view, List<View> clickableViews);
}
