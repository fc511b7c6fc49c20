/*
 * Dialog fragment styled with Theme_Video. It hosts a view passed in through customView, together
 * with the WebChromeClient callback to notify when that view goes away. If no view was supplied,
 * the fragment removes itself once its own view exists. On destroy it detaches the view and calls
 * onCustomViewHidden.
 */
package flipboard.gui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import flipboard.app.R;

public class FLVideoDialogFragment extends FLDialogFragment {

    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_Video);
        // Undoes the base constructor's retained setting, so the fragment and its customView do
        // not survive activity recreation.
        setRetainInstance(false);
    }

    ViewGroup container;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fl_video_dialog, container, true);
        this.container = (ViewGroup) view.findViewById(R.id.fl_video_dialog_container);
        if (customView != null) {
            this.container.addView(customView);
        }
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        if (customView == null) {
            // nothing to show, remove this fragment
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * The null check makes repeated calls harmless, for example from onDestroy after an earlier
     * explicit hide. customViewCallback must be set whenever customView is.
     */
    public final void hideCustomView() {
        if (customView != null) {
            container.removeView(customView);
            customView = null;
            customViewCallback.onCustomViewHidden();
        }
    }

    @Override
    public final void onDestroy() {
        hideCustomView();
        super.onDestroy();
    }
}
