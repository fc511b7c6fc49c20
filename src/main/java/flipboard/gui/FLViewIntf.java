/*
 * Declares a state-change callback taking a modified flag and an observer int.
 */
package flipboard.gui;

public interface FLViewIntf {
    void onStateChanged(boolean modified, int observer);
}
