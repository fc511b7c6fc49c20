/*
 * Runs on the main thread when the subsection list can't be loaded. It shows a load-error toast,
 * closes the activity and plays a slide-down exit animation with no enter animation.
 */
package flipboard.activities;

import flipboard.app.R;

class SubsectionActivity$SubsectionsObserver$ShowLoadError implements Runnable {
    final SubsectionActivity$SubsectionsObserver outer;

    SubsectionActivity$SubsectionsObserver$ShowLoadError(SubsectionActivity$SubsectionsObserver outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.getToast().show(R.drawable.toast_x, outer.activity.getString(R.string.remote_load_error));
        outer.activity.finish();
        // Called right after finish() so that this exit animation takes the place of the default
        // transition.
        outer.activity.overridePendingTransition(0, R.anim.activity_slide_out_down_std_duration);
    } 
}
