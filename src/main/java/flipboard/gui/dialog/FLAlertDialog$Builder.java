package flipboard.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ScrollView;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * Builds an FLAlertDialog on top of a MaterialDialog builder.
 */
public class FLAlertDialog$Builder {
    public final FLAlertDialog$MaterialDialogBuilder materialBuilder;
    public final Context context;

    public FLAlertDialog$Builder(Context context) {
        materialBuilder = new FLAlertDialog$MaterialDialogBuilder(context);
        this.context = context;

        materialBuilder.a(
                FlipboardManager.instance.mediumTypeface,
                FlipboardManager.instance.normalTypeface);

        materialBuilder.b();
        materialBuilder.c();
        materialBuilder.d();
    }

    public final FLAlertDialog$Builder setTitle(int resourceId) {
        materialBuilder.a(resourceId);
        return this;
    }

    public final FLAlertDialog$Builder setTitle(CharSequence text) {
        materialBuilder.a(text);
        return this;
    }

    public final FLAlertDialog$Builder setContent(int resourceId) {
        materialBuilder.b(resourceId);
        return this;
    }

    public final FLAlertDialog$Builder setContent(CharSequence text) {
        materialBuilder.b(text);
        return this;
    }

    public final FLAlertDialog$Builder setCustomView(View view) {
        // False for views that scroll on their own
        boolean fillView = !(view instanceof ScrollView)
                && !(view instanceof AdapterView)
                && !(view instanceof WebView);
        materialBuilder.a(view, fillView);
        return this;
    }

    public final FLAlertDialog$Builder setItems(
            CharSequence[] items, DialogInterface.OnClickListener listener) {
        materialBuilder.a(items);
        materialBuilder.a(new FLAlertDialog$Builder$1(this, listener));
        return this;
    }

    public final FLAlertDialog$Builder setSingleChoiceItems(
            CharSequence[] items, int selectedIndex, DialogInterface.OnClickListener listener) {
        materialBuilder.a(items);
        materialBuilder.a();
        materialBuilder.a(selectedIndex, new FLAlertDialog$Builder$2(this, listener));
        return this;
    }

    public final FLAlertDialog$Builder setPositiveButton(
            int resourceId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getString(resourceId), listener);
    }

    public final FLAlertDialog$Builder setPositiveButton(
            CharSequence text, DialogInterface.OnClickListener listener) {
        materialBuilder.c(text);
        materialBuilder.positiveListener = listener;
        return this;
    }

    public final FLAlertDialog$Builder setNeutralButton(
            int resourceId, DialogInterface.OnClickListener listener) {
        return setNeutralButton(context.getString(resourceId), listener);
    }

    public final FLAlertDialog$Builder setNeutralButton(
            CharSequence text, DialogInterface.OnClickListener listener) {
        materialBuilder.d(text);
        materialBuilder.neutralListener = listener;
        return this;
    }

    public final FLAlertDialog$Builder setNegativeButton(
            int resourceId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getString(resourceId), listener);
    }

    public final FLAlertDialog$Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        materialBuilder.e(text);
        materialBuilder.negativeListener = listener;
        return this;
    }

    public final FLAlertDialog$Builder setSingleChoiceMode() {
        materialBuilder.e();
        return this;
    }

    public final FLAlertDialog$Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        materialBuilder.a(listener);
        return this;
    }

    public final FLAlertDialog$Builder setAccentColor() {
        int color = context.getResources().getColor(R.color.accent_cyan);
        materialBuilder.e(color);
        return this;
    }

    public final FLAlertDialog showDialog() {
        FLAlertDialog dialog = materialBuilder.createDialog();
        dialog.show();
        return dialog;
    }
}
