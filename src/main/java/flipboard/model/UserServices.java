/*
 * Holds a user's linked services and read-later services, with their userid, name, experiments and
 * state revisions, as parsed from JSON.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class UserServices extends JsonSerializable {
	public int userid;
	public String name;
	public UserServices$StateRevisions stateRevisions;
	public FLObject experiments;
	public List<UserService> myServices;
	public List<UserService> myReadLaterServices;

	public UserServices() {

	}
}
