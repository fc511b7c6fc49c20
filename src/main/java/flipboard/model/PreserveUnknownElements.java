/*
 * Getter and setter pair for an FLObject of unknown elements held by an implementing model.
 */
package flipboard.model;

public interface PreserveUnknownElements {
    public FLObject getUnknownElements();
    public void setUnknownElements(FLObject unknownElements);
}
