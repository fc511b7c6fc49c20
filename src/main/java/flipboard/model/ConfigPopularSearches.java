/*
 * Holds a titled list of search categories, each with a title and example search strings.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class ConfigPopularSearches extends JsonSerializable {
    public String title;
    public List<Category> categories;

    public static class Category extends JsonSerializable {
        public String title;
        public List<String> examples;
    }
}
