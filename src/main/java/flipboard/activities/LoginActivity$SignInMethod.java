/*
 * Declares five constants with no fields or methods: flipboard, google, facebook, twitter and
 * samsung.
 */
package flipboard.activities;

public enum LoginActivity$SignInMethod {
	flipboard,
	google,
	facebook,
	twitter,
	samsung
}
