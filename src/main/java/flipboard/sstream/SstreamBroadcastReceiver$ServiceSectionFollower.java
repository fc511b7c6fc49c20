/*
 * Result observer that, when its request succeeds, follows the section of the user's account for
 * the given service. The section is flagged as followed from sstream and attributed to the stored
 * origin. The result itself is never read, and a failure does nothing.
 */
package flipboard.sstream;

import flipboard.service.Account;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;

class SstreamBroadcastReceiver$ServiceSectionFollower implements Flap$TypedResultObserver {
    final SstreamBroadcastReceiver receiver;
    final User user;
    final String serviceName;
    final UsageEvent.FollowFrom followFrom;

    SstreamBroadcastReceiver$ServiceSectionFollower(SstreamBroadcastReceiver receiver, User user, String serviceName, UsageEvent.FollowFrom followFrom) {
        this.receiver = receiver;
        this.user = user;
        this.serviceName = serviceName;
        this.followFrom = followFrom;
    }

    @Override
    public void notifySuccess(Object result) {
        Account account = this.user.getAccount(this.serviceName);
        // Without an account for the service there is no user service to build the section from,
        // so nothing is followed.
        if (account != null) {
            Section serviceSection = new Section(account.userService);
            serviceSection.followedFromSstream = true;
            this.user.followSection(serviceSection, this.followFrom);
        }
    }

    @Override
    public void notifyFailure(String errorMessage) {
    }
}
