/*
 * Holds one cookie parsed from JSON and compares cookies by value.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.util.JavaUtil;

public class UserService$Cookie extends JsonSerializable {
	public String name;
	public String domain;
	public String value;

	@Override
	public boolean equals(Object o) {
		if (o instanceof UserService$Cookie) {
			UserService$Cookie cookie = (UserService$Cookie) o;
			// Two cookies are equal only when name, domain and value all match through
			// JavaUtil.equalsNullSafe.
			return JavaUtil.equalsNullSafe(name, cookie.name) && JavaUtil.equalsNullSafe(domain, cookie.domain)
				&& JavaUtil.equalsNullSafe(value, cookie.value);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal cookies hash equally; with all three null
		// the result is (69 * 23) * 23 = 36501.
		int hash = 69 + (name != null ? name.hashCode() : 0);
		hash = hash * 23 + (domain != null ? domain.hashCode() : 0);
		hash = hash * 23 + (value != null ? value.hashCode() : 0);
		return hash;
	}
}
