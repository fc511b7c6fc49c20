/*
 * Binds the four view fields of a suggested-follow item to child views looked up by resource id,
 * using findRequiredView so that each lookup is required, and clears them again on reset.
 */
package flipboard.gui.section.item;

import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.app.R;

public class GenericSuggestedFollowItemView$$ViewInjector implements butterknife.ButterKnife.Injector<flipboard.gui.section.item.GenericSuggestedFollowItemView> {
  public void inject(ButterKnife.Finder finder, final flipboard.gui.section.item.GenericSuggestedFollowItemView target, Object source) {
    // Each result is cast to the field's declared type, so a view of another class under that id
    // throws ClassCastException during inject.
    target.suggestedUserList = (flipboard.gui.swipe.SwipeableLinearLayout) finder.findRequiredView(source, R.id.suggested_user_list, "field 'suggestedUserList'");
    target.headerTitle = (flipboard.gui.FLTextView) finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.backgroundImage = (flipboard.gui.FLImageView) finder.findRequiredView(source, R.id.suggested_background_image, "field 'backgroundImage'");
    target.rowContainer = (LinearLayout) finder.findRequiredView(source, R.id.row_container, "field 'rowContainer'");
  }

  /**
   * Nulling the fields drops the view references held by the target.
   */
  public void reset(flipboard.gui.section.item.GenericSuggestedFollowItemView target) {
    target.suggestedUserList = null;
    target.headerTitle = null;
    target.backgroundImage = null;
    target.rowContainer = null;
  }
}
