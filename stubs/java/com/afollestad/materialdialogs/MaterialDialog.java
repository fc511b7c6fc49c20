// Stand-in for the material-dialogs library (0.7-era API), a small working replacement over the
// framework's AlertDialog: it shows the title, content, custom view or item list and the buttons that
// its Builder was given, and answers button presses and item picks through the callbacks.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * In this stub the dialog extends the framework's AlertDialog and fills in its title, message,
 * view and buttons, unlike the library's dialog, which builds its own Material layout; spacing and
 * styling here therefore follow the platform theme.
 */
public class MaterialDialog extends AlertDialog {
    protected final Builder builder;
    private final TextView titleView;
    private ListView listView;
    private int selectedIndex;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());

        titleView = new TextView(context);
        titleView.setPadding(padding, padding, padding, 0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setGravity(builder.titleGravity.getGravityInt());
        if (builder.mediumFont != null) {
            titleView.setTypeface(builder.mediumFont);
        }
        if (builder.titleColor != 0) {
            titleView.setTextColor(builder.titleColor);
        }
        if (builder.title != null) {
            titleView.setText(builder.title);
            setCustomTitle(titleView);
        }
        if (builder.content != null) {
            super.setMessage(builder.content);
        }

        if (builder.items != null || builder.adapter != null) {
            selectedIndex = builder.selectedIndex;
            boolean singleChoice = builder.singleChoiceCallback != null;
            listView = new ListView(context);
            listView.setAdapter(builder.adapter != null ? builder.adapter : new ArrayAdapter<CharSequence>(context, singleChoice
                    ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, builder.items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView item = (TextView) super.getView(position, convertView, parent);
                    item.setGravity(MaterialDialog.this.builder.itemsGravity.getGravityInt() | Gravity.CENTER_VERTICAL);
                    return item;
                }
            });
            if (singleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (selectedIndex >= 0) {
                    listView.setItemChecked(selectedIndex, true);
                }
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onItemPicked(position);
                }
            });
            setView(listView);
        } else if (builder.customView != null) {
            if (builder.wrapCustomViewInScroll) {
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(builder.customView);
                setView(scrollView);
            } else {
                setView(builder.customView);
            }
        }

        addButton(BUTTON_POSITIVE, builder.positiveText);
        addButton(BUTTON_NEGATIVE, builder.negativeText);
        addButton(BUTTON_NEUTRAL, builder.neutralText);
        setCancelable(builder.cancelable);
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
    }

    private void addButton(final int which, CharSequence text) {
        if (text == null) {
            return;
        }
        setButton(which, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                onButtonPressed(which);
            }
        });
    }

    private void onItemPicked(int position) {
        if (builder.singleChoiceCallback != null) {
            selectedIndex = position;
            if (builder.positiveText == null) {
                // without a button to confirm it, a pick closes the dialog
                dismiss();
                builder.singleChoiceCallback.onSelection(this, position);
            } else if (builder.alwaysCallSingleChoiceCallback) {
                builder.singleChoiceCallback.onSelection(this, position);
            }
        } else {
            dismiss();
            if (builder.listCallback != null) {
                builder.listCallback.onSelection(this, position);
            }
        }
    }

    private void onButtonPressed(int which) {
        if (which == BUTTON_POSITIVE && builder.singleChoiceCallback != null && !builder.alwaysCallSingleChoiceCallback) {
            builder.singleChoiceCallback.onSelection(this, selectedIndex);
        }
        if (builder.callback == null) {
            return;
        }
        if (which == BUTTON_POSITIVE) {
            builder.callback.onPositive(this);
        } else if (which == BUTTON_NEGATIVE) {
            builder.callback.onNegative(this);
        } else {
            builder.callback.onNeutral(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = (TextView) findViewById(android.R.id.message);
        if (message != null) {
            message.setGravity(builder.contentGravity.getGravityInt());
            if (builder.regularFont != null) {
                message.setTypeface(builder.regularFont);
            }
            if (builder.contentColor != 0) {
                message.setTextColor(builder.contentColor);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        int[] buttons = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
        for (int which : buttons) {
            Button button = getButton(which);
            if (button == null) {
                continue;
            }
            if (builder.mediumFont != null) {
                button.setTypeface(builder.mediumFont);
            }
            if (which == BUTTON_POSITIVE && builder.positiveColor != 0) {
                button.setTextColor(builder.positiveColor);
            }
            if (button.getParent() instanceof LinearLayout) {
                ((LinearLayout) button.getParent()).setGravity(builder.buttonsGravity.getGravityInt() | Gravity.CENTER_VERTICAL);
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public ListView getListView() {
        return listView != null ? listView : super.getListView();
    }

    public final void setContent(CharSequence content) {
        super.setMessage(content);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView == null) {
            super.setTitle(title);
            return;
        }
        titleView.setText(title);
        setCustomTitle(titleView);
    }

    public static abstract class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }
    }

    /**
     * In this stub the callback gets only the dialog and the position, unlike the library's list
     * callback, which also passes the clicked item's view and its text.
     */
    public interface ListCallback {
        void onSelection(MaterialDialog dialog, int which);
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected GravityEnum titleGravity = GravityEnum.START;
        protected int titleColor;
        protected CharSequence content;
        protected GravityEnum contentGravity = GravityEnum.START;
        protected int contentColor;
        protected Typeface mediumFont;
        protected Typeface regularFont;
        protected CharSequence[] items;
        protected ListAdapter adapter;
        protected GravityEnum itemsGravity = GravityEnum.START;
        protected ListCallback listCallback;
        protected ListCallback singleChoiceCallback;
        protected int selectedIndex = -1;
        protected boolean alwaysCallSingleChoiceCallback;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected CharSequence neutralText;
        protected int positiveColor;
        protected GravityEnum buttonsGravity = GravityEnum.END;
        protected View customView;
        protected boolean wrapCustomViewInScroll;
        protected ButtonCallback callback;
        protected boolean cancelable = true;
        protected DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleGravity(GravityEnum gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder typeface(Typeface medium, Typeface regular) {
            this.mediumFont = medium;
            this.regularFont = regular;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder contentGravity(GravityEnum gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder contentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder items(CharSequence[] items) {
            this.items = items;
            return this;
        }

        public Builder adapter(ListAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder itemsGravity(GravityEnum gravity) {
            this.itemsGravity = gravity;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            this.singleChoiceCallback = null;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallback callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            this.listCallback = null;
            return this;
        }

        public Builder alwaysCallSingleChoiceCallback() {
            this.alwaysCallSingleChoiceCallback = true;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder neutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder buttonsGravity(GravityEnum gravity) {
            this.buttonsGravity = gravity;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapCustomViewInScroll = wrapInScrollView;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
