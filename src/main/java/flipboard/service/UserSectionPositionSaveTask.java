/*
 * Runnable that opens the sections table with the true flag and runs UserSectionPositionWriter,
 * which is given this task and its sections.
 */
package flipboard.service;

import java.util.List;

class UserSectionPositionSaveTask implements Runnable {

    final User user;
    final List sections;

    UserSectionPositionSaveTask(User user, List sections) {
        this.user = user;
        this.sections = sections;
    }

    @Override
    public void run() {
        this.user.manager.accessDatabaseTable("sections", true, new UserSectionPositionWriter(this));
    }
}
