/*
 * Holds the profile fragment for the login and create-account click listeners bound to it.
 */
package flipboard.gui.section;

public class ProfileFragmentScrolling$AccountLoginViewClickHandler {
    final ProfileFragmentScrolling fragment;

    protected ProfileFragmentScrolling$AccountLoginViewClickHandler(ProfileFragmentScrolling fragment) {
        this.fragment = fragment;
    }
}
