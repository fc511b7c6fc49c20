/*
 * Holds impression value strings for like, flip, comment and share actions; Ad.metric_values uses
 * this type.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class AdNativeImpressionValues extends JsonSerializable {
    public String like;
    public String flip;
    public String comment;
    public String share;
}
