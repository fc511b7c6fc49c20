package flipboard.gui.personal;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.activities.GenericFragmentActivity;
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
        ButterKnife.inject(this);
        buttonView.setOnClickListener(this);
        backgroundImageView.setOnClickListener(this);
    }

    @Override
    public final void refreshContent() {
        String backgroundUrl;
        int titleRes;
        int bodyRes;
        int buttonRes = 0;
        switch (this.content) {
            case TOPICS:
                titleRes = 2131690197;
                bodyRes = 2131690196;
                buttonRes = 2131689723;
                this.iconContainerView.setVisibility(8);
                backgroundUrl = "http://cdn.example/emptystates/empty-topics-background.jpg";
                break;
            case PEOPLE:
                titleRes = 2131690195;
                bodyRes = 2131690194;
                buttonRes = 2131689722;
                this.headerIconView.setImageResource(2130838065);
                backgroundUrl = "http://cdn.example/emptystates/empty-following-background.jpg";
                break;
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
                Intent topicsIntent = GenericFragmentActivity.createFragmentIntent(getContext(), null, 11);
                getContext().startActivity(topicsIntent);
                return;
            case PEOPLE:
                String string = getResources().getString(2131689722);
                Intent peopleIntent = GenericFragmentActivity.createFragmentIntent(getContext(), string, 5);
                getContext().startActivity(peopleIntent);
                return;
            default:
                return;
        }
    }
}
