/*
 * Debounced click listener for the login control in the profile's login view. Through the bound
 * handler's fragment it starts LoginActivity with a plain intent and asks for no result.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.LoginActivity;

final class ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewInjector$LoginClick extends DebouncingOnClickListener {
  ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewInjector$LoginClick(ProfileFragmentScrolling$AccountLoginViewClickHandler handler) {
    this.handler = handler;
  }

  final ProfileFragmentScrolling$AccountLoginViewClickHandler handler;

  @Override
  public final void doClick(View view) {
      handler.fragment.startActivity(new Intent(handler.fragment.getActivity(), LoginActivity.class));
    }

}
