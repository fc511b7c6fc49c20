/*
 * Holds a topic picker reply parsed from JSON: success flag, code, pageKey, time and TopicInfo
 * results.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class ServerTopicPickerResponse extends JsonSerializable {
	public boolean success;
	public int code;
	public String pageKey;
	public List<TopicInfo> results;
	public long time;

	public ServerTopicPickerResponse() {
	}
}
