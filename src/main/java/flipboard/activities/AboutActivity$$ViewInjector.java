/*
 * Binds the five text fields of an AboutActivity to views found by id in the given source, and
 * releases those references again in reset.
 */
package flipboard.activities;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLTextView;

public class AboutActivity$$ViewInjector implements butterknife.ButterKnife.Injector<AboutActivity>
{
    /**
     * Uses findRequiredView, so a missing id fails the whole injection; the quoted field name only
     * labels that failure.
     */
    public void inject(ButterKnife.Finder finder, AboutActivity activity, Object source)
    {
        activity.flipboardVersion = ((FLTextView)finder.findRequiredView(source, R.id.app_version, "field 'flipboardVersion'"));
        activity.flipboardCopyright = ((FLTextView)finder.findRequiredView(source, R.id.app_copyright, "field 'flipboardCopyright'"));
        activity.buildDate = ((FLTextView)finder.findRequiredView(source, R.id.build_date, "field 'buildDate'"));
        activity.udid = ((FLTextView)finder.findRequiredView(source, R.id.udid, "field 'udid'"));
        activity.userId = ((FLTextView)finder.findRequiredView(source, R.id.user_id, "field 'userId'"));
    }

    /**
     * Nulling each field drops the activity's hold on the views.
     */
    public void reset(AboutActivity activity)
    {
        activity.flipboardVersion = null;
        activity.flipboardCopyright = null;
        activity.buildDate = null;
        activity.udid = null;
        activity.userId = null;
    }
}
