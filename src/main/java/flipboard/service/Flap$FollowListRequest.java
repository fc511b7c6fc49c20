/*
 * Loads a social follow list (followers, following or suggestions) for a service user and reports
 * the result to a typed observer. The two static helpers fill the request's public fields and
 * enqueue it. perform runs later on the network executor: it hashes any email addresses, takes the
 * endpoint from listType and delegates the call to Flap.requestAndNotify.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Flap$FollowListRequest extends Flap$FlapRequest {
    public Flap$FollowListType listType;
    public String serviceUserId;
    public String pageKey;
    /**
     * Default service, kept whenever a caller passes a blank service.
     */
    public String service = "flipboard";
    public boolean showStaffPicks;
    public List<String> emails;
    Flap$TypedResultObserver<FLObject> observer;
    final Flap outerFlap;

    public static void load(Flap$FollowListRequest request, String serviceUserId, String pageKey, Flap$FollowListType listType, boolean showStaffPicks, String service, Flap$TypedResultObserver observer) {
        request.serviceUserId = serviceUserId;
        request.pageKey = pageKey;
        request.listType = listType;
        request.showStaffPicks = showStaffPicks;
        if (!JavaUtil.isBlank(service)) {
            request.service = service;
        }
        request.observer = observer;
        request.enqueue();
    }

    /**
     * Email lookups set listType themselves. pageKey and showStaffPicks are not touched, so they
     * keep whatever this instance already holds.
     */
    public static void loadFromEmail(Flap$FollowListRequest request, String serviceUserId, List emails, String service, Flap$TypedResultObserver observer) {
        request.serviceUserId = serviceUserId;
        request.emails = emails;
        request.listType = Flap$FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL;
        if (!JavaUtil.isBlank(service)) {
            request.service = service;
        }
        request.observer = observer;
        request.enqueue();
    }

    public Flap$FollowListRequest(Flap flap, User user) {
        super(flap, user);
        this.outerFlap = flap;
    }

    @Override
    protected final void perform() {
        // When emails is null, emailHashes stays null and buildUrl receives null for "email".
        ArrayList emailHashes = null;
        if (this.emails != null) {
            emailHashes = new ArrayList();
            for (String email : this.emails) {
                emailHashes.add(JavaUtil.sha1Hex(email.toLowerCase() + "friend"));
            }
        }
        // The hash list goes under a single "email" name, and showStaffPicks is boxed to a
        // Boolean.
        String url = this.outerFlap.buildUrl(this.listType.endpoint, this.user, "pageKey", this.pageKey, "service", this.service, "serviceUserid", this.serviceUserId, "email", emailHashes, "showStaffPicks", Boolean.valueOf(this.showStaffPicks));
        Log log = Flap.log;
        Object[] args = new Object[1];
        args[0] = url;
        Flap.requestAndNotify(this.observer, url);
    }
}
