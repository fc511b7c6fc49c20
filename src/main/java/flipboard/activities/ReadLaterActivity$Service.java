/*
 * Holds the id and display name of one row in the read later list.
 */
package flipboard.activities;

class ReadLaterActivity$Service {
    final ReadLaterActivity activity;
    String id;
    String name;

    ReadLaterActivity$Service(ReadLaterActivity readLaterActivity) {
        super();
        activity = readLaterActivity;
    }
}
