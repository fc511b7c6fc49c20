package flipboard.gui.section.item;

import android.view.View;

class PostItemPhoneClosure implements View.OnClickListener {
    final PostItemPhone phone;

    PostItemPhoneClosure(PostItemPhone phone) {
        this.phone = phone;
    }

    @Override
    public void onClick(View v) {
        PostItemPhone.access$2700(phone);
    }
}
