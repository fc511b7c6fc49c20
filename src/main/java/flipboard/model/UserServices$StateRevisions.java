/*
 * Holds four string fields parsed from JSON for the stateRevisions field of UserServices.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class UserServices$StateRevisions extends JsonSerializable {
	public String user;
	public String coverSections;
	public String flap_coverSections;
	public String flap_curation;
}
