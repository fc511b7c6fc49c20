package flipboard.activities;

import flipboard.app.R;

class SubsectionActivity$3$2 implements Runnable {
    final SubsectionActivity$3 outer;

    SubsectionActivity$3$2(SubsectionActivity$3 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.getToast().show(R.drawable.toast_x, outer.activity.getString(R.string.remote_load_error));
        outer.activity.finish();
        outer.activity.overridePendingTransition(0, R.anim.activity_slide_out_down_std_duration);
    } 
}
