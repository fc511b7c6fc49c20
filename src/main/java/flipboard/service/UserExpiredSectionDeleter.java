package flipboard.service;

class UserExpiredSectionDeleter extends DatabaseHandler {

    final UserClosure20 parent;
    final Section section;

    UserExpiredSectionDeleter(UserClosure20 parent, Section section) {
        this.parent = parent;
        this.section = section;
    }

    @Override
    public final void setUp() {
        delete("id = ?", new String[]{String.valueOf(this.section.databaseId)});
    }
}
