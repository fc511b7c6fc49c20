package flipboard.service;

import flipboard.util.Observer;

/**
 * Observer that the user attaches to each of its sections. A RELOGIN message starts a
 * UserReloginTask with the section and the message data, and other messages are ignored.
 */
class UserSectionObserver implements Observer {

    final User user;

    UserSectionObserver(User user) {
        this.user = user;
    }

    @Override
    public void notify(Object observable, Object message, Object data) {
        Section section = (Section) observable;
        Section$Message sectionMessage = (Section$Message) message;
        switch (sectionMessage) {
            case RELOGIN:
                new UserReloginTask(this, section, data).execute(new Object[0]);
                break;
            default:
                break;
        }
    }
}
