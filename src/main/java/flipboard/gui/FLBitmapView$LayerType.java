/*
 * Enumerates three layer choices, none, software and hardware, with no behavior attached.
 */
package flipboard.gui;

enum FLBitmapView$LayerType
{
    none,
    software,
    hardware
}
