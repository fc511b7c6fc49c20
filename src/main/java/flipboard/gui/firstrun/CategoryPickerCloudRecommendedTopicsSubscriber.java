/*
 * Receives the server's topic picker response for the category cloud. A usable response is
 * successful and has a non-empty result list. It is installed as the cloud's first-tranche topics,
 * with the other tranches and the hierarchy left empty. Any other response, or an error, falls
 * back to cloud.fetchTopics. On completion the cloud loads topics with a null selection.
 */
package flipboard.gui.firstrun;

import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.ServerTopicPickerResponse;
import flipboard.model.TopicInfo;

import java.util.ArrayList;
import java.util.Collections;

import rx.Subscriber;

/**
 * Subscriber for the topic picker fetch
 */
public class CategoryPickerCloudRecommendedTopicsSubscriber extends Subscriber<ServerTopicPickerResponse> {
    final CategoryPickerCloud cloud;

    public CategoryPickerCloudRecommendedTopicsSubscriber(CategoryPickerCloud cloud) {
        this.cloud = cloud;
    }


    @Override
    public final void onCompleted() {
        cloud.loadTopics(null);
    }

    @Override
    public final void onError(Throwable error) {
        cloud.fetchTopics();
    }

    @Override
    public final void onNext(ServerTopicPickerResponse serverTopicPickerResponse) {
        if (serverTopicPickerResponse.success && serverTopicPickerResponse.results != null && !serverTopicPickerResponse.results.isEmpty()) {
            // Shuffling works in place on the response list, so the recommended topics appear in
            // random order.
            Collections.shuffle(serverTopicPickerResponse.results);
            cloud.launchInfo = new FirstLaunchTopicInfo();
            cloud.launchInfo.alwaysFirstTrancheTopics = serverTopicPickerResponse.results;
            cloud.launchInfo.secondTrancheTopics = new ArrayList<TopicInfo>();
            cloud.launchInfo.thirdTrancheTopics = new ArrayList<TopicInfo>();
            cloud.launchInfo.topicHierarchy = new ArrayList<TopicInfo>();
        } else {
            cloud.fetchTopics();
        }
    }
}
