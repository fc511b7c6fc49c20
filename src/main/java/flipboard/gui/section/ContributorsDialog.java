/*
 * Dialog fragment that lists a section's owner and contributors, under an action bar titled with
 * the section's display title. The section field must be assigned before onCreate, because both
 * creation callbacks read its commentary. When that commentary is null, onCreate dismisses the
 * dialog and onCreateView returns no view. The list is backed by a new adapter built from this
 * dialog each time the view is created. The change listener is dropped when the view is destroyed.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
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
        // Uses the normal dialog style with the list dialog theme.
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_List);
        // Nothing to show without a contributor list
        if (this.section.commentary == null) {
            dismiss();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // This repeats the null check from onCreate, because dismiss does not stop onCreateView
        // from running.
        if (this.section.commentary != null) {
            v = View.inflate(inflater.getContext(), R.layout.contributors_dialog, null);
            FLActionBar bar = (FLActionBar) v.findViewById(R.id.contributors_action_bar);
            bar.addHomeButton(false, false);
            bar.setHost((FlipboardActivity) this.getActivity(), this);
            ((FLTextIntf) bar.findViewById(R.id.action_bar_title)).setText(Format.format(inflater.getContext().getResources().getString(R.string.contributors_title), this.section.getDisplayTitle()));
            ListView listView = (ListView) v.findViewById(R.id.list);
            // The adapter reads this dialog's section in its constructor, so it is rebuilt from
            // the current commentary each time the view is created.
            this.adapter = new ContributorsDialog$Adapter(this);
            listView.setAdapter(this.adapter);
        }
        return v;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the listener means that no change callback reaches its target once the view is
        // gone.
        this.contributorChangedListener = null;
    }

    @Override
    public final boolean shouldAllowDismiss() {
        // Always closes the dialog itself and reports true.
        dismiss();
        return true;
    }
}
