/*
 * Binds the create-account and login buttons found in a source view to click listeners that hold
 * an AccountLoginViewClickHandler; no view is stored on the handler, so reset has nothing to
 * clear.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewInjector implements butterknife.ButterKnife.Injector<ProfileFragmentScrolling$AccountLoginViewClickHandler> {
  public void inject(ButterKnife.Finder finder, ProfileFragmentScrolling$AccountLoginViewClickHandler target, Object source) {
    View view;
    // Both ids are required, so the source layout must contain each of them.
    view = finder.findRequiredView(source, R.id.create_account, "method 'onClickCreateAccount'");
    view.setOnClickListener(new ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewInjector$CreateAccountClick(target));
    view = finder.findRequiredView(source, R.id.login, "method 'onClickLogin'");
    view.setOnClickListener(new ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewInjector$LoginClick(target));
  }

  public void reset(ProfileFragmentScrolling$AccountLoginViewClickHandler target) {
  }
}
