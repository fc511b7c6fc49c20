/*
 * Maps each follow-list kind to the endpoint path that FollowListRequest passes to buildUrl.
 */
package flipboard.service;

public enum Flap$FollowListType {
    FOLLOWERS("/v1/social/followers"),
    FOLLOWING("/v1/social/follows"),
    SUGGESTED_FOLLOWERS("/v1/social/suggestedFollows"),
    SUGGESTED_FOLLOWERS_FROM_EMAIL("/v1/social/suggestedFollowsFromEmail");
    
    public String endpoint;

    private Flap$FollowListType(String endpoint) {
        this.endpoint = endpoint;
    }
}
