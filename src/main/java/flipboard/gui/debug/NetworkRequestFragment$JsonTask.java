/*
 * Debug task that turns the fragment's request log entry into JSON off the main thread. Back on
 * the main thread, onPostExecute shows the resulting string in the given text view.
 */
package flipboard.gui.debug;

import android.os.AsyncTask;

import flipboard.gui.FLTextView;
import flipboard.util.JavaUtil;

class NetworkRequestFragment$JsonTask extends AsyncTask {
    final NetworkRequestFragment fragment;
    final FLTextView view;

    NetworkRequestFragment$JsonTask(NetworkRequestFragment fragment, FLTextView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return JavaUtil.toJson(fragment.entry);
    }

    @Override
    protected void onPostExecute(Object result) {
        String json = (String) result;
        super.onPostExecute(json);
        view.setText(json);
    }
}
