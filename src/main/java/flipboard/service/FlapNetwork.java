/*
 * Declares the Flap HTTP endpoints as a Retrofit interface, implemented by the proxy from
 * FlapClient.getNetwork. The {uid} path segment is not a method parameter; the interceptor fills
 * it with the current user id. Methods taking a Callback run asynchronously and report there,
 * while methods returning Observable give an rx stream of the parsed body.
 */
package flipboard.service;

import flipboard.model.FlapObjectResult;
import flipboard.model.MagazineListResult;
import flipboard.model.ServerTopicPickerResponse;
import flipboard.model.UserInfo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface FlapNetwork {

    @GET("/v1/social/follow/{uid}")
    public void follow(@Query("serviceUserid") List<String> ids, @Query("service")
            String service, @Query("username") String contributorId,
            FollowUsageCallBack callback);

    @GET("/v1/social/unfollow/{uid}")
    public void unfollow(@Query("serviceUserid") List<String> ids, @Query("service")
            String service, @Query("username") String contributorId,
            Callback<FlapObjectResult> callback);

    @GET("/v1/curator/magazines/{uid}")
    public void getUserMagazines(@Query("ownerid") String userId,
            Callback<MagazineListResult> callback);

    @GET("/v1/curator/contributorMagazines/{uid}")
    public void getContributorMagazines(@Query("contributorid") String contributorId,
            Callback<MagazineListResult> callback);

    /**
     * The states=user query is fixed in the path, and the revisions parameter is appended to it.
     */
    @GET("/v1/flipboard/userInfo/{uid}?states=user")
    public Observable<UserInfo> userInfo(@Query("revisions") int revisions);

    @GET("/v1/flipboard/authorizeToken")
    public Observable<FlapObjectResult> authorizeToken(@Query("token") String token);

    @GET("/v1/social/recommendedTopics/{uid}")
    public Observable<ServerTopicPickerResponse> getRecommendedTopics(
            @Query("picker") boolean usertopicpicker,
            @Query("limit") int topicBatchSize);
}
