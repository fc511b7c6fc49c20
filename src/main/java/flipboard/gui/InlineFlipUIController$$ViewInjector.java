/*
 * Binds and releases the inline flip controller's view fields for ButterKnife. inject looks up
 * each view in the inflated layout by resource id and casts it to the field's type where needed.
 * reset sets the same fields back to null so the controller stops holding those views. The two
 * methods must list the same fields: a field added to only one is either never bound or left
 * pointing at old views. Each lookup passes a field description that ButterKnife uses in its error
 * message when an id is missing.
 */
package flipboard.gui;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Space;

import butterknife.ButterKnife;

import flipboard.app.R;

public class InlineFlipUIController$$ViewInjector implements butterknife.ButterKnife.Injector<InlineFlipUIController> {
  /**
   * Called through ButterKnife.inject with the layout root as source. All fourteen lookups are
   * required, so the layout must contain every one of these ids or binding fails at the first
   * missing one.
   */
  public void inject(ButterKnife.Finder finder, final InlineFlipUIController target, Object source) {
    target.background = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.snapshot = (ImageView) finder.findRequiredView(source, R.id.snapshot, "field 'snapshot'");
    target.header = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.gridActionBar = finder.findRequiredView(source, R.id.caption_bar_action_buttons, "field 'gridActionBar'");
    target.userAvatar = (FLImageView) finder.findRequiredView(source, R.id.caption_bar_avatar, "field 'userAvatar'");
    target.magazineGrid = (FLDynamicGridView) finder.findRequiredView(source, R.id.caption_bar_magazine_grid, "field 'magazineGrid'");
    target.magazineUiWrapper = finder.findRequiredView(source, R.id.magazine_ui_wrapper, "field 'magazineUiWrapper'");
    target.headerDivider = finder.findRequiredView(source, R.id.header_divider, "field 'headerDivider'");
    target.caption = (EditText) finder.findRequiredView(source, R.id.caption_bar_edit_text, "field 'caption'");
    target.gridBackground = finder.findRequiredView(source, R.id.grid_background, "field 'gridBackground'");
    target.topView = finder.findRequiredView(source, R.id.flyin_wrapper, "field 'topView'");
    target.twitterShareToggle = (FLCameleonImageView) finder.findRequiredView(source, R.id.caption_bar_share_twitter, "field 'twitterShareToggle'");
    target.facebookShareToggle = (FLCameleonImageView) finder.findRequiredView(source, R.id.caption_bar_share_facebook, "field 'facebookShareToggle'");
    target.gridSpace = (Space) finder.findRequiredView(source, R.id.grid_background_space, "field 'gridSpace'");
  }

  /**
   * Clears exactly the fields that inject assigns, in the same order, so the two methods are easy
   * to compare.
   */
  public void reset(InlineFlipUIController target) {
    target.background = null;
    target.snapshot = null;
    target.header = null;
    target.gridActionBar = null;
    target.userAvatar = null;
    target.magazineGrid = null;
    target.magazineUiWrapper = null;
    target.headerDivider = null;
    target.caption = null;
    target.gridBackground = null;
    target.topView = null;
    target.twitterShareToggle = null;
    target.facebookShareToggle = null;
    target.gridSpace = null;
  }
}
