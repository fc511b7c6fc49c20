package flipboard.service;

import java.util.List;

/**
 * Sets the e-mails used for bug reporting in the user's current state
 */
public class EmailsForBugReportingChanger implements User$StateChanger {
    final User owner;
    final List emails;

    public EmailsForBugReportingChanger(User user, List emails) {
        owner = user;
        this.emails = emails;
    }

    @Override
    public final boolean apply() {
        if (owner.userState != null) {
            owner.userState.state.data.emailsForBugReporting = emails;
            owner.userState.state.unmodified = false;
        }
        return true;
    }
}
