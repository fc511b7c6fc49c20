/*
 * A two-state follow control for one section link: a text view is shown while the section is not
 * followed, and an icon view is shown while it is. Tapping the text follows the section at once;
 * tapping the icon asks for confirmation before unfollowing; profile links for users without an
 * account get a sign-in dialog instead. setFollowing does not swap the views itself. While
 * attached to a window the button observes the user object, and notify swaps the views when a
 * matching section changes, or undoes the optimistic follow flag and shows an error when a sync
 * fails.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.FeedSectionLink;
import flipboard.model.TocSection;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.User$Message;
import flipboard.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.Format;
import flipboard.util.Observer;

public class FollowButton extends FrameLayout implements Observer {
    /**
     * The link this button represents, set through setSectionLink; setFollowing reads it without a
     * null check, so it must be set before any tap.
     */
    private FeedSectionLink sectionLink;
    /**
     * Extra listener run after each tap, receiving this FollowButton rather than the tapped child.
     */
    View.OnClickListener clickListener;
    public TextView textView;
    public FLCameleonImageView iconView;
    /**
     * Passed to followSection as the follow origin; stays null unless setFrom is called.
     */
    UsageEvent.FollowFrom followFrom;

    @Override
    public void notify(Object o, Object property, Object arg) {
        // Only the four cases below react; every other message is ignored.
        switch ((User$Message) property) {
            case SECTION_ADDED:
            case SECTION_REMOVED:
            case FOLLOWING_CHANGED:
                Section changedSection = (Section) arg;
                // A null section or one that does not match this link leaves the views as they
                // are.
                if (changedSection != null && changedSection.matchesLink(sectionLink)) {
                    animateToggle(changedSection.isFollowing());
                }
                break;
            case SYNC_FAILED:
                Section section = (Section) arg;
                // Matched by remote id; flipping isFollowingAuthor undoes the optimistic change
                // made in setFollowing, and copying it to the section's toc entry keeps both flags
                // equal.
                if (section != null && section.tocSection.remoteid.equals(sectionLink.remoteid)) {
                    TocSection link = section.tocSection;
                    sectionLink.isFollowingAuthor = !sectionLink.isFollowingAuthor;
                    link.isFollowingAuthor = sectionLink.isFollowingAuthor;
                    // The cast requires the button to live inside a FlipboardActivity.
                    FLToast.showError((FlipboardActivity) getContext(), getResources().getString(R.string.error_generic));
                }
                break;
        }
    }

    public FollowButton(Context context) {
        super(context);
        initViews(context);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inflates the layout and adds the click listeners.
     *
     * @param context required for LayoutInflater
     */
    private void initViews(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this FrameLayout and
        // can be found with findViewById.
        inflater.inflate(R.layout.follow_button, this, true);
        textView = (TextView) findViewById(R.id.follow_button_textview);
        iconView = (FLCameleonImageView) findViewById(R.id.follow_button_icon);
        // The text view is the follow target and the icon view is the unfollow target; each runs
        // setFollowing before the outside listener.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFollowing(true);
                if (clickListener != null) {
                    clickListener.onClick(FollowButton.this);
                }
            }
        });
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFollowing(false);
                if (clickListener != null) {
                    clickListener.onClick(FollowButton.this);
                }
            }
        });
    }

    public void setInverted(boolean inverted) {
        if (inverted) {
            textView.setBackgroundResource(R.drawable.follow_button_text_inverted);
            textView.setTextColor(getResources().getColor(R.color.follow_button_text_inverted));
            iconView.setBackgroundResource(R.drawable.follow_button_icon_inverted);
            iconView.setDefaultColor(R.color.action_bar_background_inverted);
        } else {
            textView.setBackgroundResource(R.drawable.follow_button_text);
            textView.setTextColor(getResources().getColor(R.color.follow_button_text));
            iconView.setBackgroundResource(R.drawable.follow_button_icon);
            iconView.setDefaultColor(R.color.icon_default_light);
        }
    }

    public void setFrom(UsageEvent.FollowFrom followFrom) {
        this.followFrom = followFrom;
    }

    final void setFollowing(final boolean follow) {
        final FeedSectionLink link = sectionLink;
        // Profile feeds need a Flipboard account; without one the user only gets a dialog whose OK
        // opens the home screen, and nothing is followed.
        if ("profile".equals(link.feedType) && FlipboardManager.instance.user.hasNoFlipboardAccount()) {
            final FlipboardActivity flipboardActivity = (FlipboardActivity) getContext();
            FLAlertDialogFragment loginDialog = new FLAlertDialogFragment();
            loginDialog.setTitleResId(R.string.sign_in_required);
            loginDialog.setTitle(R.string.follow_needs_account_message);
            loginDialog.setPositiveTextResId(R.string.ok);
            loginDialog.setNegativeTextResId(R.string.cancel);
            loginDialog.listener = new FLDialogAdapter() {
                @Override
                public final void onPositive(DialogFragment dialogFragment) {
                    ActivityUtil.openHomeScreen((Activity) flipboardActivity);
                }
            };
            loginDialog.show(flipboardActivity.getSupportFragmentManager(), "login");
        } else {
            // Reuses the user's own Section for this remote id when there is one, otherwise builds
            // a fresh Section from the link.
            Section section = FlipboardManager.instance.user.getSectionByRemoteId(link.remoteid);
            if (section == null) {
                section = new Section(link);
            }
            final Section targetSection = section;
            // Follow sets the link flag at once and runs followSection on a background thread; a
            // later SYNC_FAILED notify reverts the flag.
            if (follow) {
                link.isFollowingAuthor = true;
                FlipboardManager.instance.runInBackground("FollowButton:setFollowing", new Runnable() {
                    @Override
                    public void run() {
                        FlipboardManager.instance.user.followSection(targetSection, followFrom);
                    }
                });
                HintManager.instance.recordAction("sectionAddButtonTapped");
            } else {
                // Unfollow changes nothing until the user confirms in this dialog.
                FLAlertDialogFragment confirmUnFollowDialog = new FLAlertDialogFragment();
                confirmUnFollowDialog.setTitleResId(R.string.unfollow_title);
                confirmUnFollowDialog.message = Format.format(getResources().getString(R.string.unfollow_message), link.title);
                confirmUnFollowDialog.setPositiveTextResId(R.string.unfollow);
                confirmUnFollowDialog.setNegativeTextResId(R.string.cancel);
                confirmUnFollowDialog.listener = new FLDialogAdapter() {
                    @Override
                    public final void onPositive(DialogFragment dialogFragment) {
                        link.isFollowingAuthor = false;
                        FlipboardManager.instance.user.saveSection(targetSection);
                        FlipboardManager.instance.user.removeSection(targetSection);
                    }
                };
                confirmUnFollowDialog.showIfActive((FlipboardActivity) getContext(), "unfollow_confirmation");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach means a detached button gets no more notifications.
        FlipboardManager.instance.user.removeObserver(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Changes made while detached were missed, so attaching re-reads the current follow state
        // first.
        if (sectionLink != null) {
            animateToggle(isFollowing(sectionLink));
        }
        FlipboardManager.instance.user.addObserver(this);
    }

    /**
     * Sets the link and immediately shows the view matching the user's current state.
     */
    public void setSectionLink(FeedSectionLink sectionLink) {
        this.sectionLink = sectionLink;
        animateToggle(isFollowing(sectionLink));
    }

    /**
     * Counts as followed only when the user holds a section with that remote id and it reports
     * following; an unknown section counts as not followed.
     */
    private static boolean isFollowing(FeedSectionLink sectionLink) {
        final Section s = FlipboardManager.instance.user.getSectionByRemoteId(sectionLink.remoteid);
        return (s != null && s.isFollowing());
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // A null listener is ignored, so once set the listener cannot be cleared this way.
        if (listener != null) {
            clickListener = listener;
        }
    }

    /**
     * Uses zero-length alpha animations whose end callbacks do the real swap. For example,
     * isProminent true makes the icon visible and clickable and the text invisible and
     * unclickable, so only the visible child takes taps. The animations are started through
     * runOnMainThread.
     */
    private void animateToggle(boolean isProminent) {
        final View showView = isProminent ? iconView : textView;
        final View hideView = isProminent ? textView : iconView;
        Animation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(0);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                hideView.setVisibility(INVISIBLE);
                hideView.setClickable(false);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        Animation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(0);
        fadeInAnimation.setStartOffset(0);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                showView.setVisibility(VISIBLE);
                showView.setClickable(true);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        final Animation finalFadeOutAnimation = fadeOutAnimation;
        final Animation finalFadeInAnimation = fadeInAnimation;
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override public void run() {
                hideView.startAnimation(finalFadeOutAnimation);
                showView.startAnimation(finalFadeInAnimation);
            }
        });
    }

    /**
     * The cast relies on the icon being a direct child of this FrameLayout; centring overrides the
     * gravity from the layout file.
     */
    public final void centerIcon() {
        LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        iconView.setLayoutParams(layoutParams);
    }
}
