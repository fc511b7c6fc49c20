/*
 * Per-account settings serialized as JSON: tokens, a read-later flag and chosen share targets,
 * plus a modified flag that Account.scheduleMetaSave sets.
 */
package flipboard.service;

import flipboard.json.JsonSerializable;
import flipboard.model.FLObject;
import flipboard.util.JavaUtil;

public class Account$Meta extends JsonSerializable {
	public String accessToken;
	public String refreshToken;
	public boolean isReadLaterService;
	public FLObject selectedShareTargets;
	transient boolean modified;

	/**
	 * Equality and hashing use only the flag and the share targets, not the tokens. With the flag
	 * set and no targets: 79*7+1 = 554, then 79*554 = 43766.
	 */
	@Override
	public int hashCode() {
		int result = 7;
		result = 79 * result + (this.isReadLaterService ? 1 : 0);
		result = 79 * result + (this.selectedShareTargets != null ? this.selectedShareTargets.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof Account$Meta) {
			Account$Meta other = (Account$Meta)o;
			return other.isReadLaterService == this.isReadLaterService && JavaUtil.equalsNullSafe(other.selectedShareTargets, this.selectedShareTargets);
		} else {
			return false;
		}
	}
}
