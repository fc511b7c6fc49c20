/*
 * Toggles a tapped topic tag in the cloud's selectedTopics and the adapter's pending stack, then
 * updates the done button's label, the status text and the button's style from the new selection
 * count.
 */
package flipboard.gui.firstrun;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import flipboard.app.R;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;

/**
 * Click listener for topic item in the CategoryPickerCloud tag cloud
 */
class TopicTagClickListener implements View.OnClickListener {
    final CategoryPickerCloud.CategoryPickerListAdapter adapter;

    TopicTagClickListener(CategoryPickerCloud.CategoryPickerListAdapter a) {
        adapter = a;
    }

    @Override
    public void onClick(View view) {
        Animation fadeIn = AnimationUtils.loadAnimation(adapter.getContext(), R.anim.bounce);
        TopicInfo tag = (TopicInfo) view.getTag();
        // Membership in selectedTopics, keyed by remoteid, decides the toggle; isSelected is kept
        // in step so rebinding shows the same state.
        if (adapter.cloud.selectedTopics.containsKey(tag.remoteid)) {
            view.setBackgroundResource(R.drawable.nux_picker_tag_selector);
            tag.isSelected = false;
            adapter.cloud.selectedTopics.remove(tag.remoteid);
            adapter.pendingTopics.remove(tag);
        } else {
            view.setBackgroundResource(R.drawable.nux_blue_tag_selector);
            tag.isSelected = true;
            adapter.cloud.selectedTopics.put(tag.remoteid, tag);
            // Pushing onto the adapter's stack lets the next page load this topic's children.
            adapter.pendingTopics.add(tag);
        }
        if (adapter.cloud.continueText != null) {
            if (adapter.cloud.selectedTopics.isEmpty()) {
                adapter.cloud.continueText.setText(adapter.cloud.getResources().getString(R.string.continue_button));
            } else {
                adapter.cloud.continueText.setText(adapter.cloud.getResources().getString(R.string.find_sources));
            }
        }
        if (adapter.cloud.statusText != null) {
            if (!adapter.cloud.selectedTopics.isEmpty()) {
                if (adapter.cloud.selectedTopics.size() == 1) {
                    adapter.cloud.statusText.setText(R.string.topic_picker_1_topic);
                } else if (! FlipboardManager.instance.user.isLoggedIn() && adapter.cloud.selectedTopics.size() >= adapter.cloud.minimumCount) {
                    if (adapter.cloud.selectedTopics.size() == adapter.cloud.minimumCount && tag.isSelected) {
                        adapter.cloud.statusText.setText(adapter.cloud.getResources().getString(R.string.good_job_exclaimation));
                        adapter.cloud.statusText.setAnimation(fadeIn);
                    }

                } else {
                    String len = adapter.cloud.getResources().getString(R.string.x_topics_generic);
                    adapter.cloud.statusText.setText(Format.format(len, adapter.cloud.selectedTopics.size()));
                }
            } else {
                Resources resources = adapter.cloud.getResources();
                // With nothing selected it asks for minimumCount topics, unless the user already
                // has sections, in which case the last-step text is shown.
                String minTopicsNeeded = resources.getString(R.string.pick_digit_topics, adapter.cloud.minimumCount);
                minTopicsNeeded = Format.format(minTopicsNeeded);
                if (!FlipboardManager.instance.user.sections.isEmpty()) {
                    minTopicsNeeded = resources.getString(R.string.nuf_last_step);
                }
                adapter.cloud.statusText.setText(minTopicsNeeded);
            }
        }

        if (adapter.cloud.clearButton != null) {
            // setClearButtonAndStatusText sets continueText and clearButton to the same view, so
            // this restyles the button whose text was set above.
            if (adapter.cloud.selectedTopics.size() >= adapter.cloud.minimumCount) {
                adapter.cloud.clearButton.setBackgroundResource(R.drawable.flap_reader_action_ripple);
                adapter.cloud.clearButton.setTextColor(adapter.cloud.getResources().getColor(R.color.flap_dark_gray_7));
            } else if (adapter.cloud.selectedTopics.size() < adapter.cloud.minimumCount) {
                adapter.cloud.clearButton.setTextColor(adapter.cloud.getResources().getColor(R.color.flap_light_gray_text));
                adapter.cloud.clearButton.setBackgroundColor(adapter.cloud.getResources().getColor(android.R.color.transparent));
            }
        }
        // The bounce animation plays on the tapped tag; the same instance is set on the status
        // text when it shows praise.
        view.startAnimation(fadeIn);
    }
}
