package flipboard.service;

class UserClosure35 extends DatabaseHandler {

    final User user;
    final Section section;

    UserClosure35(User user, Section section) {
        this.user = user;
        this.section = section;
    }

    @Override
    public final void setUp() {
        delete("id = ?", new String[]{String.valueOf(this.section.databaseId)});
    }
}
