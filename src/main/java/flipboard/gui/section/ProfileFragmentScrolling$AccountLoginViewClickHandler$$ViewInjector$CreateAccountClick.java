/*
 * Debounced click listener for the create-account control in the profile's login view. It reaches
 * the fragment through the handler it was bound to and starts CreateAccountActivity with a plain
 * intent that carries no extras.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.CreateAccountActivity;

final class ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewInjector$CreateAccountClick extends DebouncingOnClickListener {
  ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewInjector$CreateAccountClick(ProfileFragmentScrolling$AccountLoginViewClickHandler handler) {
    this.handler = handler;
  }

  final ProfileFragmentScrolling$AccountLoginViewClickHandler handler;

  @Override
  public final void doClick(View view) {
      handler.fragment.startActivity(new Intent(handler.fragment.getActivity(), CreateAccountActivity.class));
    }

}
