/*
 * JSON-mapped topic lists for first launch: three tranches of TopicInfo plus a topic hierarchy.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class FirstLaunchTopicInfo extends JsonSerializable {
    public List<TopicInfo> alwaysFirstTrancheTopics;
    public List<TopicInfo> secondTrancheTopics;
    public List<TopicInfo> thirdTrancheTopics;
    public List<TopicInfo> topicHierarchy;

}
