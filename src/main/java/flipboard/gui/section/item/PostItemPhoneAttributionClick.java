/*
 * Opens the post's social card when the attribution is clicked, through the phone layout's
 * openSocialCard.
 */
package flipboard.gui.section.item;

import android.view.View;

class PostItemPhoneAttributionClick implements View.OnClickListener {
    final PostItemPhone phone;

    PostItemPhoneAttributionClick(PostItemPhone phone) {
        this.phone = phone;
    }

    @Override
    public void onClick(View v) {
        PostItemPhone.openSocialCard(phone);
    }
}
