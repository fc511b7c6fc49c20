/*
 * State change that adds the domain to mutedSourceDomains. It returns false and changes nothing
 * when the user state, its state or its data is null.
 */
package flipboard.service;

public class UserMuteDomainChanger implements User$StateChanger {

    final User user;
    final String domain;

    public UserMuteDomainChanger(User user, String domain) {
        this.user = user;
        this.domain = domain;
    }

    @Override
    public final boolean apply() {
        boolean applied = this.user.userState != null && this.user.userState.state != null && this.user.userState.state.data != null;
        if (applied) {
            this.user.userState.state.data.mutedSourceDomains.add(this.domain);
        }
        return applied;
    }
}
