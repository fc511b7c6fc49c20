/*
 * Marker annotation with no members, placed on the parameter of Metric.isType.
 */
package flipboard.model;

public @interface Metric$Type {

}
