package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLTextIntf;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.service.Section;
import flipboard.util.Format;

public class ContributorsDialog extends FLDialogFragment {
    public Section section;
    public ContributorsDialog$ContributorChangedListener contributorChangedListener;
    ContributorsDialog$Adapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, 2131755110);
        // Nothing to show without a contributor list
        if (this.section.commentary == null) {
            dismiss();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        if (this.section.commentary != null) {
            v = View.inflate(inflater.getContext(), 2130903141, null);
            FLActionBar bar = (FLActionBar) v.findViewById(2131492975);
            bar.addHomeButton(false, false);
            bar.setHost((FlipboardActivity) this.getActivity(), this);
            ((FLTextIntf) bar.findViewById(2131493196)).setText(Format.format(inflater.getContext().getResources().getString(2131689970), this.section.getDisplayTitle()));
            ListView listView = (ListView) v.findViewById(2131493197);
            this.adapter = new ContributorsDialog$Adapter(this);
            listView.setAdapter(this.adapter);
        }
        return v;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.contributorChangedListener = null;
    }

    @Override
    public final boolean shouldAllowDismiss() {
        dismiss();
        return true;
    }
}
