/*
 * Holds the title text for one section header row in the mute list.
 */
package flipboard.activities;

class MuteActivity$MuteListAdapter$Header {
    final MuteActivity$MuteListAdapter adapter;
    String title;

    MuteActivity$MuteListAdapter$Header(MuteActivity$MuteListAdapter adapter, String s) {
        super();
        this.adapter = adapter;
        title = s;
    }
}
