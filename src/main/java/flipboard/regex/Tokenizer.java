package flipboard.regex;

import java.util.Stack;

/**
 * Splits a text into tokens with the compiled Regex on top of regexStack: at each position the
 * longest match wins, and the action of its pattern is the tokenType; -1 marks the end of the text.
 */
public final class Tokenizer {
    public final Stack<Regex> regexStack = new Stack<Regex>();
    public int tokenType;
    public CharSequence text;
    private final String input;
    private int pos;

    public Tokenizer(String input) {
        this.input = input;
    }

    public final void nextToken() {
        if (pos >= input.length()) {
            tokenType = -1;
            text = null;
            return;
        }
        Regex regex = regexStack.peek();
        Regex$State state = regex.states.get(0);
        int end = -1;
        int action = 0;
        for (int i = pos; i < input.length() && (state = state.step(input.charAt(i))) != null; i++) {
            if (state.action != 0) {
                end = i + 1;
                action = state.action;
            }
        }
        if (end < 0) {
            // no pattern matches here: the character passes as plain text
            end = pos + 1;
            tokenType = 0;
        } else {
            tokenType = regex.actions.get(action - 1).action;
        }
        text = input.substring(pos, end);
        pos = end;
    }
}
