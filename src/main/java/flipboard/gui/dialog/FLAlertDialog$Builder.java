/*
 * Gives an AlertDialog-style fluent API over a MaterialDialog builder subclass. Each setter
 * forwards to materialBuilder and returns this for chaining. The button setters also store their
 * DialogInterface listeners on that builder. The constructor fixes typefaces, start-aligned
 * content and items, and end-aligned buttons. showDialog goes through createDialog, so the button
 * forwarding is attached before the dialog is shown.
 */
package flipboard.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.afollestad.materialdialogs.GravityEnum;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * Builds an FLAlertDialog on top of a MaterialDialog builder.
 */
public class FLAlertDialog$Builder {
    /**
     * Public so callers can reach options this wrapper lacks; FLAlertDialogFragment uses it to set
     * an adapter and an item click listener.
     */
    public final FLAlertDialog$MaterialDialogBuilder materialBuilder;
    /**
     * Used to turn string resource ids into text for the buttons, and by callers to inflate custom
     * views.
     */
    public final Context context;

    public FLAlertDialog$Builder(Context context) {
        materialBuilder = new FLAlertDialog$MaterialDialogBuilder(context);
        this.context = context;

        materialBuilder.typeface(
                FlipboardManager.instance.mediumTypeface,
                FlipboardManager.instance.normalTypeface);

        materialBuilder.contentGravity(GravityEnum.START);
        materialBuilder.itemsGravity(GravityEnum.START);
        materialBuilder.buttonsGravity(GravityEnum.END);
    }

    public final FLAlertDialog$Builder setTitle(int resourceId) {
        materialBuilder.title(resourceId);
        return this;
    }

    public final FLAlertDialog$Builder setTitle(CharSequence text) {
        materialBuilder.title(text);
        return this;
    }

    public final FLAlertDialog$Builder setContent(int resourceId) {
        materialBuilder.content(resourceId);
        return this;
    }

    public final FLAlertDialog$Builder setContent(CharSequence text) {
        materialBuilder.content(text);
        return this;
    }

    public final FLAlertDialog$Builder setCustomView(View view) {
        // False for views that scroll on their own
        boolean fillView = !(view instanceof ScrollView)
                && !(view instanceof AdapterView)
                && !(view instanceof WebView);
        // The flag is the library's wrap-in-scroll-view switch, so a plain LinearLayout is wrapped
        // (true) while a ListView, being an AdapterView, is not (false), which avoids putting one
        // scrolling view inside another.
        materialBuilder.customView(view, fillView);
        return this;
    }

    public final FLAlertDialog$Builder setItems(
            CharSequence[] items, DialogInterface.OnClickListener listener) {
        materialBuilder.items(items);
        // The listener is not passed to the library directly; an adapter that also holds this
        // builder receives the library's item callback.
        materialBuilder.itemsCallback(new FLAlertDialog$Builder$ItemsCallback(this, listener));
        return this;
    }

    public final FLAlertDialog$Builder setSingleChoiceItems(
            CharSequence[] items, int selectedIndex, DialogInterface.OnClickListener listener) {
        materialBuilder.items(items);
        // Makes the library report every selection change as it happens, not only when the
        // positive button is pressed.
        materialBuilder.alwaysCallSingleChoiceCallback();
        materialBuilder.itemsCallbackSingleChoice(selectedIndex, new FLAlertDialog$Builder$SingleChoiceCallback(this, listener));
        return this;
    }

    public final FLAlertDialog$Builder setPositiveButton(
            int resourceId, DialogInterface.OnClickListener listener) {
        // The id is resolved to text first, so both overloads store the listener the same way; the
        // same pattern applies to the neutral and negative buttons.
        return setPositiveButton(context.getString(resourceId), listener);
    }

    public final FLAlertDialog$Builder setPositiveButton(
            CharSequence text, DialogInterface.OnClickListener listener) {
        materialBuilder.positiveText(text);
        // Stored as a plain field rather than a library callback; createDialog installs one
        // forwarder if any of the three button listeners is non-null.
        materialBuilder.positiveListener = listener;
        return this;
    }

    public final FLAlertDialog$Builder setNeutralButton(
            int resourceId, DialogInterface.OnClickListener listener) {
        return setNeutralButton(context.getString(resourceId), listener);
    }

    public final FLAlertDialog$Builder setNeutralButton(
            CharSequence text, DialogInterface.OnClickListener listener) {
        materialBuilder.neutralText(text);
        materialBuilder.neutralListener = listener;
        return this;
    }

    public final FLAlertDialog$Builder setNegativeButton(
            int resourceId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getString(resourceId), listener);
    }

    public final FLAlertDialog$Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        materialBuilder.negativeText(text);
        materialBuilder.negativeListener = listener;
        return this;
    }

    public final FLAlertDialog$Builder setSingleChoiceMode() {
        // Its only effect here is to mark the builder not cancelable; item selection is not
        // changed.
        materialBuilder.cancelable(false);
        return this;
    }

    public final FLAlertDialog$Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        materialBuilder.dismissListener(listener);
        return this;
    }

    public final FLAlertDialog$Builder setAccentColor() {
        int color = context.getResources().getColor(R.color.accent_cyan);
        // Only the positive button takes the accent color; the other buttons keep their default
        // color.
        materialBuilder.positiveColor(color);
        return this;
    }

    public final FLAlertDialog showDialog() {
        // createDialog, not the library's own build, is what yields an FLAlertDialog and registers
        // the button forwarder.
        FLAlertDialog dialog = materialBuilder.createDialog();
        dialog.show();
        return dialog;
    }
}
