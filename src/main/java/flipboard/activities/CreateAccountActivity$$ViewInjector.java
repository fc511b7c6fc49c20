/*
 * Binds the create button and the sign-in layout into a CreateAccountActivity through ButterKnife,
 * and clears both fields again on reset. findRequiredView fails, quoting the field name, when a
 * view id is not in the layout.
 */
package flipboard.activities;

import android.widget.Button;

import butterknife.ButterKnife;

import flipboard.app.R;

public class CreateAccountActivity$$ViewInjector implements butterknife.ButterKnife.Injector<CreateAccountActivity> {
  public void inject(ButterKnife.Finder finder, CreateAccountActivity target, Object source) {
    target.createButton = (Button) finder.findRequiredView(source, R.id.create_button, "field 'createButton'");
    target.signInView = finder.findRequiredView(source, R.id.sign_in_layout, "field 'signInView'");
  }

  public void reset(CreateAccountActivity target) {
    target.createButton = null;
    target.signInView = null;
  }
}
