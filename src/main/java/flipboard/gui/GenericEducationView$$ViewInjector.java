/*
 * Binds the six views of the education layout to the matching public fields of a
 * GenericEducationView by id, and reset sets all six back to null. findRequiredView is the
 * ButterKnife lookup for views that must exist, and the string names the field for its error
 * message when an id is missing.
 */
package flipboard.gui;

import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import flipboard.app.R;

public class GenericEducationView$$ViewInjector implements butterknife.ButterKnife.Injector<flipboard.gui.GenericEducationView> {
  /**
   * source is the object searched for views; GenericEducationView passes the root returned by
   * inflate.
   */
  public void inject(ButterKnife.Finder finder, final flipboard.gui.GenericEducationView target, Object source) {
    target.titleTextView = (FLTextView) finder.findRequiredView(source, R.id.title, "field 'titleTextView'");
    target.bodyTextView = (FLTextView) finder.findRequiredView(source, R.id.body, "field 'bodyTextView'");
    target.backgroundImageView = (FLImageView) finder.findRequiredView(source, R.id.background_image_view, "field 'backgroundImageView'");
    target.buttonView = (FLButton) finder.findRequiredView(source, R.id.button_view, "field 'buttonView'");
    target.headerIconView = (ImageView) finder.findRequiredView(source, R.id.header_icon, "field 'headerIconView'");
    target.iconContainerView = (FrameLayout) finder.findRequiredView(source, R.id.icon_container, "field 'iconContainerView'");
  }

  /**
   * Nulling the fields lets the target drop its references to the views.
   */
  public void reset(flipboard.gui.GenericEducationView target) {
    target.titleTextView = null;
    target.bodyTextView = null;
    target.backgroundImageView = null;
    target.buttonView = null;
    target.headerIconView = null;
    target.iconContainerView = null;
  }
}
