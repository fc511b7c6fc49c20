/*
 * Contract for adapters that can be switched into or out of editing mode.
 */
package flipboard.gui;

public interface EditableAdapter
{
    public void setEditing(boolean paramBoolean);
}
