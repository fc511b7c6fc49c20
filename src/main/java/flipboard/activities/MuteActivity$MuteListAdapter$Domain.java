/*
 * Holds one muted source domain name for the mute list, with a muted flag that starts true.
 */
package flipboard.activities;

class MuteActivity$MuteListAdapter$Domain {
    final MuteActivity$MuteListAdapter adapter;
    String domain;
    boolean muted;

    MuteActivity$MuteListAdapter$Domain(MuteActivity$MuteListAdapter adapter, String s) {
        super();
        this.adapter = adapter;
        muted = true;
        domain = s;
    }
}
