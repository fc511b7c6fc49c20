package flipboard.gui;

/**
 * Told when the inline flip UI has gone.
 */
public interface InlineFlipUIController$OnDismissListener {
    void onDismiss();
}
