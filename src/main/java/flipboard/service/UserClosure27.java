package flipboard.service;

class UserClosure27 implements User$StateChanger {

    final User user;

    UserClosure27(User user) {
        this.user = user;
    }

    @Override
    public final boolean apply() {
        for (int i = this.user.sections.size() - 1; i >= 0; i--) {
            this.user.removeSection(this.user.sections.get(i));
        }
        return true;
    }
}
