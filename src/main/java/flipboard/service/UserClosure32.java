package flipboard.service;

import java.util.List;

class UserClosure32 implements Runnable {

    final User user;
    final List sections;

    UserClosure32(User user, List sections) {
        this.user = user;
        this.sections = sections;
    }

    @Override
    public void run() {
        this.user.manager.accessDatabaseTable("sections", true, new UserSectionPositionWriter(this));
    }
}
