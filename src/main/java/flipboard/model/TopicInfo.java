/*
 * A topic from JSON with title, ids, service, feed type, an isSelected flag and nested child
 * topics.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class TopicInfo extends JsonSerializable {
	public String title;
	public String remoteid;
	public String service;
	public String feedType;
	public List<TopicInfo> children;
	public boolean isSelected;

	public TopicInfo() {
	}
}
