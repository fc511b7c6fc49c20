/*
 * Pairs a pattern with the caller's action number; Regex.addPattern creates one per pattern.
 */
package flipboard.regex;

public final class Regex$Action {
    public String pattern;
    int action;

    Regex$Action(String pattern, int action) {
        this.pattern = pattern;
        this.action = action;
    }
}
