/*
 * State change that removes the given domains from the user's muted source domains. It changes
 * nothing and returns false when the user state, its state or its data is null.
 */
package flipboard.service;

import java.util.List;

public class UserUnmuteDomainsChanger implements User$StateChanger {

    final User user;
    final List domains;

    public UserUnmuteDomainsChanger(User user, List domains) {
        this.user = user;
        this.domains = domains;
    }

    @Override
    public final boolean apply() {
        boolean applied = this.user.userState != null && this.user.userState.state != null && this.user.userState.state.data != null;
        if (applied) {
            this.user.userState.state.data.mutedSourceDomains.removeAll(this.domains);
        }
        return applied;
    }
}
