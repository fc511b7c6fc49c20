/*
 * A node of the regex state machine whose id is its index in Regex.states. Edges are created
 * lazily through addEdge, addCharEdge or addSetEdge, and step follows the last-added edge that
 * matches a character. When members is set the node stands for a set of state ids, and the collect
 * and closure methods OR such sets into a caller's BitSet, so edge targets must have members set
 * before collectReachable or collectNegatedTargets runs on them.
 */
package flipboard.regex;

import java.util.ArrayList;
import java.util.BitSet;

public final class Regex$State {
    int id;
    /**
     * Zero means no pattern ends here; Regex.addPattern sets it to the pattern's 1-based position
     * in Regex.actions.
     */
    public int action;
    ArrayList<Regex$Edge> edges;
    public BitSet members;

    Regex$State(int id, int action) {
        this.id = id;
        this.action = action;
    }

    Regex$State(int id) {
        this.id = id;
    }

    final void addEdge(Regex$Edge e) {
        if (edges == null) {
            edges = new ArrayList<Regex$Edge>();
        }
        edges.add(e);
    }

    /**
     * An existing edge to the same target, searched from the last, gets ch added to its set; that
     * edge must have a non-null set.
     */
    public final void addCharEdge(Regex$State target, int ch) {
        if (edges == null) {
            edges = new ArrayList<Regex$Edge>();
        }
        for (int i = edges.size(); --i >= 0; ) {
            Regex$Edge e = edges.get(i);
            if (e.target == target) {
                e.chars.set(ch);
                return;
            }
        }
        BitSet bs = new BitSet();
        bs.set(ch);
        edges.add(new Regex$Edge(target, false, bs));
    }

    /**
     * bs holds excluded characters and is kept or changed in place, so the caller gives it up. An
     * existing negated edge to target intersects the excluded sets; a plain edge with set A
     * becomes negated over bs minus A, e.g. plain [ab] plus excluded {a, c} accepts everything
     * except c.
     */
    public final void addSetEdge(Regex$State target, BitSet bs) {
        if (edges == null) {
            edges = new ArrayList<Regex$Edge>();
        }
        for (int i = edges.size(); --i >= 0; ) {
            Regex$Edge e = edges.get(i);
            if (e.target == target) {
                if (e.negated) {
                    e.chars.and(bs);
                } else{
                    e.negated = true;
                    bs.andNot(e.chars);
                    e.chars = bs;
                }
                return;
            }
        }
        edges.add(new Regex$Edge(target, true, bs));
    }

    /**
     * Edges are tried from last to first, so a later edge wins when several match; null means no
     * transition.
     */
    public final Regex$State step(int ch) {
        if (edges != null) {
            for (int i = edges.size(); --i >= 0; ) {
                Regex$Edge e = edges.get(i);
                if (e.matches(ch)) {
                    return e.target;
                }
            }
        }
        return null;
    }

    /** Collect all of the reachable partial nodes for a given {@code chr} */
    public final void collectReachable(int chr, BitSet states) {
        // Every matching edge's target must have members set, since those sets are ORed into
        // states.
        Regex$Edge e;
        int i;
        if (edges != null) {
            for (i = edges.size(); --i >= 0; ) {
                e = edges.get(i);
                if (e.matches(chr)) {
                    states.or(e.target.members);
                }
            }
        }
    }

    /** collect all of the negated targets for this node */
    public final void collectNegatedTargets(BitSet states) {
        Regex$Edge e;
        int i;
        if (edges != null) {
            // Negated edges are included whatever character they would consume.
            for (i = edges.size(); --i >= 0; ) {
                e = edges.get(i);
                if (e.negated) {
                    states.or(e.target.members);
                }
            }
        }
    }

    /** Collect epsilon-reachable nodes */
    public final void epsilonClosure(BitSet states) {
        Regex$Edge e;
        int i;

        // prevent cycles
        if (members != null) {
            // A node with members contributes that set and its edges are not followed.
            states.or(members);
        } else {
            // Marking id before recursing stops endless recursion on epsilon cycles such as those
            // '*' creates.
            if (!states.get(id)) {
                states.set(id);
                if (edges != null) {
                    for (i = edges.size(); --i >= 0; ) {
                        e = edges.get(i);
                        if (e.chars == null) {
                            e.target.epsilonClosure(states);
                        }
                    }
                }
            }
        }
    }

    /**
     * True when a pattern ends here or the node has any character edge; a node with only epsilon
     * edges and no action gives false.
     */
    public final boolean isAccepting() {
        if (action != 0) return true;
        if (edges != null) {
            for (int i = edges.size(); --i >= 0; ) {
                Regex$Edge e = edges.get(i);
                if (e.chars != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Collect the character classes we may need to build a new node */
    public final void collectCharSets(BitSet non, BitSet neg) {
        int i;

        // Plain edge sets go into non and negated edge sets into neg; epsilon edges add nothing.
        if (edges != null) {
            for (i = edges.size(); --i >= 0; ) {
                Regex$Edge e = edges.get(i);
                if (e.chars != null) {
                    if (e.negated) {
                        neg.or(e.chars);
                    } else {
                        non.or(e.chars);
                    }
                }
            }
        }
    }

    /**
     * For id 3, action 1, members {0, 2} and one [a] edge to state 4 this gives "3: <1> {0,2}
     * [a]:4"; the four spaces keep columns aligned when there is no action.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(id).append(":");
        if (action != 0) {
            sb.append(" ").append("<").append(action).append(">");
        } else {
            sb.append("    ");
        }
        if (members != null) {
            sb.append(" {");
            int count = 0;
            int i, max;
            for (i = 0, max = members.length(); i < max; i++) {
                if (members.get(i)) {
                    if (count++ > 0) sb.append(",");
                    sb.append(i);
                }
            }
            sb.append("}");
        }
        if (edges != null) {
            for (int i = 0; i < edges.size(); i++) {
                sb.append(' ').append(edges.get(i));
            }
        }
        return sb.toString();
    }
}
