package flipboard.activities;

import android.content.Intent;

class LoginActivity$13$1$1 implements Runnable {
    LoginActivity$13$1$1(LoginActivity$13$1 parent) {
        this.parent = parent;
    }

    final LoginActivity$13$1 parent;

    @Override
    public void run() {
        if (this.parent.parent.activity != null) {
            this.parent.parent.activity.setResult(-1);
            boolean needsToc = !this.parent.info.hasToc;
            if (this.parent.parent.activity.initFrom == LoginActivity$LoginInitFrom.briefing) {
                this.parent.parent.activity.flipboardManager.clearFirstLaunch();
                LoginActivity.logSignInEvent(1, this.parent.parent.signInMethod(), this.parent.parent.activity.eventCategory, this.parent.parent.activity.initFrom);
                this.parent.parent.activity.signedIn = true;
                this.parent.parent.activity.finish();
            } else if (needsToc) {
                LoginActivity.access$4000(this.parent.parent.activity);
            } else {
                this.parent.parent.activity.flipboardManager.clearFirstLaunch();
                Intent i = LaunchActivity.createLaunchIntent(this.parent.parent.activity);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.parent.parent.activity.startActivity(i);
                LoginActivity.logSignInEvent(1, this.parent.parent.signInMethod(), this.parent.parent.activity.eventCategory, this.parent.parent.activity.initFrom);
                this.parent.parent.activity.signedIn = true;
                this.parent.parent.activity.finish();
            }
        }
    }
}
