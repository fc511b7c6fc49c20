/*
 * Compiles patterns into one nondeterministic state machine that starts at state 0 and gives each
 * pattern its own final state carrying a 1-based action number. parse turns each atom into two
 * fresh states joined by a character edge, linked from the current position by an epsilon edge,
 * and lets ?, * and + add epsilon edges around the last atom; groups recurse with their own start
 * and accept states. The syntax covers literals, backslash escapes, bracket classes, '.', groups,
 * '|', a leading '^' and a final '$', the last two matching the pseudo characters '\001' and
 * '\002'.
 */
package flipboard.regex;

import flipboard.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.BitSet;

/**
 * A small regular expression compiler that builds a state machine from patterns.
 */
public final class Regex {
    /**
     * Every state's id equals its index here, which newState keeps by using the list size as the
     * id.
     */
    public ArrayList<Regex$State> states;
    public ArrayList<Regex$Action> actions;
    /**
     * Once true, addPattern throws.
     */
    public boolean compiled;

    public Regex () {
        states = new ArrayList<Regex$State>();
        actions = new ArrayList<Regex$Action>();
        // State 0 is the shared start state every pattern is parsed from.
        newState();
    }

    public final Regex$State newState() {
        Regex$State s = new Regex$State(states.size());
        states.add(s);
        return s;
    }

    /**
     * prev is the state the next atom attaches to and prev2 the state just before the last atom's
     * character edge, so quantifiers know what to wrap; prev2 is null at the start and after '|',
     * where a quantifier is rejected.
     */
    private void parse(Reader rdr, Regex$State start, Regex$State accept) throws IOException {
        Regex$State prev, prev2;

        prev = newState();
        start.addEdge(new Regex$Edge(prev));

        prev2 = null;

        // '^' is special only as the first character of a pattern or group; elsewhere it reaches
        // the default case and matches a literal '^'.
        int ch = rdr.read();

        // special handling for catching ^ at the start
        if (ch == '^') {
            // line begins ... add a pseudo character class
            BitSet bs = new BitSet();
            bs.set('\001');

            prev2 = newState();
            prev.addEdge(new Regex$Edge(prev2));
            prev = newState();
            prev2.addEdge(new Regex$Edge(prev, false, bs));

            // advance to the next real character
            ch = rdr.read();
        }

        while (ch >= 0) {
            switch (ch) {
                case '?':
                    if (prev2 == null) {
                        throw new IllegalArgumentException("invalid regex at ?");
                    }
                    // For "a?" this epsilon edge reaches the state after 'a' without consuming it.
                    prev2.addEdge(new Regex$Edge(prev));
                    break;
                case '*':
                    if (prev2 == null) {
                        throw new IllegalArgumentException("invalid regex at *");
                    }
                    // The back edge allows repeats and the forward edge allows none, so "a*"
                    // matches "", "a", "aa" and so on.
                    prev.addEdge(new Regex$Edge(prev2));
                    prev2.addEdge(new Regex$Edge(prev));
                    break;
                case '+':
                    if (prev2 == null) {
                        throw new IllegalArgumentException("invalid regex at +");
                    }
                    // Only the back edge is added, so at least one occurrence is required.
                    prev.addEdge(new Regex$Edge(prev2));
                    break;
                // The group's entry and exit become prev2 and prev, so a quantifier after ')'
                // applies to the whole group, as in "(ab)*".
                case '(':
                    prev2 = newState();
                    prev.addEdge(new Regex$Edge(prev2));
                    prev = newState();
                    parse(rdr, prev2, prev);
                    break;
                // Ends a nested call; in a top-level call it links to the pattern's final state
                // and stops reading, so anything after an unmatched ')' is ignored.
                case ')':
                    prev.addEdge(new Regex$Edge(accept));
                    // this is our match
                    return;
                // The new branch starts from this call's start state, so inside a group
                // alternation stays within the group, and "a|b" at top level gives two branches
                // from state 0.
                case '|':
                    // close the current branch and start a new one from the start state
                    prev.addEdge(new Regex$Edge(accept));

                    prev2 = null;
                    prev = newState();
                    start.addEdge(new Regex$Edge(prev));
                    break;
                case '\\':
                    BitSet bs = new BitSet();
                    ch = rdr.read();
                    switch (ch) {
                        case 'n': ch = '\n'; break;
                        case 'r': ch = '\r'; break;
                        case 't': ch = '\t'; break;
                        case 'f': ch = '\f'; break;
                        // Other escaped characters are taken literally, so "\." matches only '.'.
                        default: break;
                    }
                    bs.set(ch);
                    prev2 = newState();
                    prev.addEdge(new Regex$Edge(prev2));
                    prev = newState();
                    prev2.addEdge(new Regex$Edge(prev, false, bs));
                    break;
                case '[':
                    bs = new BitSet();
                    ch = rdr.read();
                    boolean negated = ch == '^';
                    if (negated) {
                        ch = rdr.read();
                        // negated classes also exclude the line-start and line-end pseudo characters
                        bs.set('\001');
                        bs.set('\002');
                    }
                    // old holds the previous member so "a-c" sets a, b and c; a '-' with no
                    // previous member is literal, and a '-' just before ']' is added as '-'.
                    int old = -1;
                    while (ch >= 0 && ch != ']') {
                        if (ch == '-' && old != -1) {
                            ch = rdr.read();
                            if (ch == ']') {
                                bs.set('-');
                                continue;
                            }
                            // A reversed range such as "c-a" sets nothing because old already
                            // exceeds ch.
                            for ( ; old <= ch; old++) {
                                bs.set(old);
                            }
                            old = -1;
                            ch = rdr.read();
                            continue;
                        }
                        if (ch == '\\') {
                            ch = rdr.read();
                            switch (ch) {
                                case 'n': ch = '\n'; break;
                                case 'r': ch = '\r'; break;
                                case 't': ch = '\t'; break;
                                case 'f': ch = '\f'; break;
                                default: break;
                            }
                        }
                        bs.set(ch);
                        old = ch;
                        ch = rdr.read();
                    }
                    // A class left open at the end of input keeps the characters read so far.
                    prev2 = newState();
                    prev.addEdge(new Regex$Edge(prev2));
                    prev = newState();
                    prev2.addEdge(new Regex$Edge(prev, negated, bs));
                    break;
                case '.':
                    // any character except '\n' and the pseudo characters '\001' and '\002'
                    bs = new BitSet();
                    bs.set('\n');
                    bs.set('\001');
                    bs.set('\002');
                    prev2 = newState();
                    prev.addEdge(new Regex$Edge(prev2));
                    prev = newState();
                    prev2.addEdge(new Regex$Edge(prev, true, bs));
                    break;
                case '$':
                    // line ends ... add a pseudo EOF character class ( just '\002' )
                    bs = new BitSet();
                    bs.set('\002');

                    prev2 = newState();
                    prev.addEdge(new Regex$Edge(prev2));
                    prev = newState();
                    prev2.addEdge(new Regex$Edge(prev, false, bs));

                    // '$' must be the last character, so a '$' inside a group, before its ')',
                    // throws.
                    if (rdr.read() >= 0) {
                        throw new IllegalArgumentException("stuff after $");
                    }
                    break;
                default:
                    bs = new BitSet();
                    bs.set(ch);
                    prev2 = newState();
                    prev.addEdge(new Regex$Edge(prev2));
                    prev = newState();
                    prev2.addEdge(new Regex$Edge(prev, false, bs));
                    break;
            }
            ch = rdr.read();
        }
        // Reached at end of input; it also closes a group whose ')' is missing.
        prev.addEdge(new Regex$Edge(accept));
    }

    /**
     * Add a character pattern to the Regex
     * @param pattern The pattern.
     * @param action The action to return when pattern matches.
     */
    public final boolean addPattern(String pattern, int action) {
        if (compiled) {
            throw new RuntimeException("Regex already compiled");
        }

        Regex$Action a = new Regex$Action(pattern, action);
        actions.add(a);

        // For the first pattern actions.size() is 1, so its final state carries action 1, the same
        // number dump prints.
        Regex$State s = new Regex$State(states.size(), actions.size());
        states.add(s);

        // Only IOException is caught; IllegalArgumentException from a misplaced quantifier or '$'
        // reaches the caller.
        try {
            Reader rdr = new StringReader(pattern);
            Regex$State start = states.get(0);
            parse(rdr, start, s);
            return true;
        } catch (IOException e) {
            Log.mainLog.error("invalid regular expression: '%s', %s", pattern, e.getMessage());
            return false;
        }
    }

    /**
     * Prints each pattern as "<n> = /pattern/ --> action" with its 1-based number n, then every
     * state through its toString.
     */
    public final void dump(String label) {
        System.out.println("---- " + label + " ----");
        for (int i = 0; i < actions.size(); i++) {
            System.out.println("<" + (i + 1) + "> = /" + actions.get(i).pattern + "/" + " --> " + actions.get(i).action);
        }
        for (int i = 0; i < states.size(); i++) {
            System.out.println(states.get(i));
        }
    }
}
