package flipboard.service;

import java.util.List;

public class UserClosure38 implements User$StateChanger {

    final User user;
    final List domains;

    public UserClosure38(User user, List domains) {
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
