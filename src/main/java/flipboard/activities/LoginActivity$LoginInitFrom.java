/*
 * Declares two constant values, flipboard and briefing, with no fields or behavior.
 */
package flipboard.activities;

public enum LoginActivity$LoginInitFrom {
	flipboard,
	briefing
}
