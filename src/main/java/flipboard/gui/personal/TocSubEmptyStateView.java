/*
 * Fills an empty-state view for the topics or people filter and routes its taps. refreshContent
 * chooses the title, body and button strings and the background image URL from the current filter
 * in content; onClick launches the matching screen through GenericFragmentActivity. The button and
 * the background image share one click listener, so tapping either has the same effect.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.gui.GenericEducationView;

public class TocSubEmptyStateView extends GenericEducationView<TocDrawerListFragment.Filter> implements View.OnClickListener {
    public TocSubEmptyStateView(Context context) {
        super(context);
    }

    public TocSubEmptyStateView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TocSubEmptyStateView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Injection runs before the listeners are set, since they go on the inherited buttonView
        // and backgroundImageView.
        ButterKnife.inject(this);
        buttonView.setOnClickListener(this);
        backgroundImageView.setOnClickListener(this);
    }

    @Override
    public final void refreshContent() {
        String backgroundUrl;
        int titleRes;
        int bodyRes;
        // Starts at 0 so filters other than TOPICS and PEOPLE fall through with no button text id.
        int buttonRes = 0;
        switch (this.content) {
            case TOPICS:
                titleRes = R.string.topics_empty_title;
                bodyRes = R.string.topics_empty_body;
                buttonRes = R.string.explore_topics;
                // The topics state hides the icon container; only the people state sets a header
                // icon.
                this.iconContainerView.setVisibility(View.GONE);
                backgroundUrl = "http://cdn.example/emptystates/empty-topics-background.jpg";
                break;
            case PEOPLE:
                titleRes = R.string.people_empty_title;
                bodyRes = R.string.people_empty_body;
                buttonRes = R.string.find_people;
                this.headerIconView.setImageResource(R.drawable.toc_sub_empty_icon);
                backgroundUrl = "http://cdn.example/emptystates/empty-following-background.jpg";
                break;
            // Other filters get 0 for every resource id and an empty background URL.
            default:
                backgroundUrl = "";
                titleRes = 0;
                bodyRes = 0;
                break;
        }
        this.titleTextView.setText(titleRes);
        this.bodyTextView.setText(bodyRes);
        this.buttonView.setText(buttonRes);
        this.backgroundImageView.setImage(backgroundUrl);
    }

    @Override
    public void onClick(View view) {
        switch (this.content) {
            case TOPICS:
                // Uses the same code 11 and null title as the topic-picker tile in
                // TocGridFragment.
                Intent topicsIntent = GenericFragmentActivity.createFragmentIntent(getContext(), null, 11);
                getContext().startActivity(topicsIntent);
                return;
            case PEOPLE:
                String string = getResources().getString(R.string.find_people);
                // Passes the find-people string as the title, along with code 5.
                Intent peopleIntent = GenericFragmentActivity.createFragmentIntent(getContext(), string, 5);
                getContext().startActivity(peopleIntent);
                return;
            // Taps under any other filter do nothing.
            default:
                return;
        }
    }
}
