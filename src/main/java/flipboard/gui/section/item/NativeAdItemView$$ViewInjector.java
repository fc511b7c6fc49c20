/*
 * Fills NativeAdItemView's fields from the inflated layout by id. inject casts the found views,
 * stores them on the target and attaches a click listener to the button, and reset nulls both
 * fields.
 */
package flipboard.gui.section.item;


import flipboard.app.R;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife.Finder;

import flipboard.gui.FLButton;

public class NativeAdItemView$$ViewInjector implements butterknife.ButterKnife.Injector<NativeAdItemView>
{
    public void inject(Finder finder, NativeAdItemView target, Object source)
    {
        View view;

        // findRequiredView fails when the id is missing, and the string names the field and method
        // that need the view.
        view = finder.findRequiredView(source, R.id.call_to_action_button,"field 'callToActionButton' and method 'onCallToActionClick'");
        target.callToActionButton = (FLButton)view;
        view.setOnClickListener(new NativeAdItemView$$ViewInjector$CallToActionClick(target));
        target.container = (ViewGroup)finder.findRequiredView(source, R.id.container,"field 'container'");
    }

    public void reset(NativeAdItemView target)
    {
        target.callToActionButton = null;
        target.container = null;
    }
}
