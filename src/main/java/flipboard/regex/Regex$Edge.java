/*
 * One transition of the regex state machine: with chars null it is an epsilon edge followed only
 * during closure, otherwise it consumes one character from a set that negated may invert. toString
 * renders it for Regex.dump.
 */
package flipboard.regex;

import java.util.BitSet;

final class Regex$Edge {
    Regex$State target;
    // negated means that the character class does not include the characters
    boolean negated;
    BitSet chars;

    Regex$Edge(Regex$State target) {
        this.target = target;
    }

    Regex$Edge(Regex$State target, boolean negated, BitSet chars) {
        this.target = target;
        this.negated = negated;
        this.chars = chars;
    }

    /**
     * Epsilon edges never match; otherwise negated flips membership, so a negated edge on {'\n'}
     * matches 'a' but not '\n'.
     */
    final boolean matches(int ch) {
        return chars != null && (negated ^ chars.get(ch));
    }

    private static String escapeChar(int ch) {
        String s = null;
        switch (ch) {
            case '\n': s = "\\n"; break;
            case '\r': s = "\\r"; break;
            case '\t': s = "\\t"; break;
            case '\f': s = "\\f"; break;
            case '-':  s = "\\-"; break;
            case ']':  s = "\\]"; break;
            case '[':  s = "\\["; break;
            default:
                if (ch < ' ') {
                    s = "\\" + ch;
                } else if (ch > 255) {
                    s = String.format("\\u%04x", ch);
                } else {
                    s = String.valueOf((char)ch);
                }
                break;
        }
        return s;
    }

    /**
     * Consecutive members collapse into runs: a run of two prints both characters, a longer run
     * prints start-end, so {a, b, c, x, y} gives "a-cxy".
     */
    private static String describeChars(BitSet chars) {
        StringBuilder sb = new StringBuilder();
        int max = chars.length();
        int start, end;
        for (start = 0; start < max; start++) {
            if (!chars.get(start))
                continue;
            end = start;
            while (end + 1 < max && chars.get(end + 1)) {
                end++;
            }
            if (start < end) {
                if (start + 1 == end) {
                    sb.append(escapeChar(start)).append(escapeChar(end));
                } else {
                    sb.append(escapeChar(start)).append("-").append(escapeChar(end));
                }
            } else {
                sb.append(escapeChar(start));
            }
            // Setting start to the run's end lets the loop increment skip the whole run.
            start = end;
        }
        return sb.toString();
    }

    @Override
    public final String toString() {
        // The '.' edge, negated over {1, 2, '\n'}, prints as [^\1\2\n] then a colon and the target
        // id; an epsilon edge prints as * and the id.
        return chars == null ? "*" + ":" + target.id : ((negated ? "[^" : "[") + describeChars(chars) + "]:" + target.id);
    }
}
