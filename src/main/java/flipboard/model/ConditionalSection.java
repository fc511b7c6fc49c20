/*
 * Pairs a first-run section with an index, -1 by default, and locale, brand, device and
 * manufacturer lists as conditions.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class ConditionalSection extends JsonSerializable {
    public int index = -1;
    public Conditions conditions;
    public FirstRunSection section;

    public static class Conditions extends JsonSerializable {
        public List<String> locales;
        public List<String> brands;
        public List<String> devices;
        public List<String> manufacturers;
    }
}
