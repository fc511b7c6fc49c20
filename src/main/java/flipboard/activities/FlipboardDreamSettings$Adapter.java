/*
 * Supplies the two rows of the daydream settings list for its owning FlipboardDreamSettings
 * activity. Row 0 is a button layout, and row 1 shows the update label with the current choice.
 * Row 1's text is read from the activity's updateLabelIds and updateType fields on every getView
 * call, so the activity's notifyDataSetChanged shows a new choice at once.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.app.R;
import flipboard.gui.FLTextIntf;

class FlipboardDreamSettings$Adapter extends BaseAdapter {
    final FlipboardDreamSettings settings;

    FlipboardDreamSettings$Adapter(FlipboardDreamSettings activity) {
        super();
        settings = activity;
    }

    @Override
    public int getCount() {
        // The count is fixed at two rows, and getItem returns null, so callers go by position and
        // view type rather than item objects.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The position doubles as the view type, which lets the activity's click handler pick out
        // the update row as type 1.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View button;
        if (position == 0) {
            if (convertView == null) {
                button = settings.getLayoutInflater().inflate(R.layout.dream_settings_button, parent, false);
            } else {
                button = convertView;
            }
            ((FLTextIntf) button.findViewById(R.id.dream_preview)).setText("");
            return button;
        } else if (position != 1) {
            return convertView;
        } else {
            View cell = settings.getLayoutInflater().inflate(R.layout.dream_settings_item, parent, false);
            FLTextIntf title = (FLTextIntf) cell.findViewById(R.id.title);
            FLTextIntf value = (FLTextIntf) cell.findViewById(R.id.value);
            title.setText(settings.getResources().getString(R.string.dream_update_label));
            // The labels are indexed by enum ordinal, so NEVER (ordinal 2) shows the third label
            // id.
            value.setText(settings.getResources().getString(settings.updateLabelIds[settings.updateType.ordinal()]));
            value.setVisibility(View.VISIBLE);
            return cell;
        }
    }
}
