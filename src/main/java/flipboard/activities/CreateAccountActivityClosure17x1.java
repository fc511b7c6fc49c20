package flipboard.activities;

class CreateAccountActivityClosure17x1 implements Runnable {
    final CreateAccountActivityClosure17 outer;

    CreateAccountActivityClosure17x1(CreateAccountActivityClosure17 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (this.outer.activity.progressDialog != null) {
            this.outer.activity.progressDialog.dismiss();
        }
    }
}
