/*
 * Builds its prompt text and button in code and starts hidden. setService reads the service config
 * and the user's entitlement status to decide whether to show the prompt, and chooses the prompt,
 * its bold part, the button title and the link. The button's click handler opens the stored link,
 * trying the app's URL handler first and falling back to a plain view intent. Nothing shows until
 * setService is called.
 */
package flipboard.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;

/**
 * The call to action of a subscription service above its sections: sign in, subscribe or
 * upgrade, by the user's entitlement, with a button to the service's link. Hidden for other
 * services and for users with full access.
 */
public class ServicePromptView extends LinearLayout {
    private final TextView promptView;
    private final Button actionButton;
    /**
     * Written by every setService call that does not hide the view, possibly to null; the click
     * handler ignores taps while it is null.
     */
    private String link;

    public ServicePromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        promptView = new TextView(context);
        promptView.setGravity(Gravity.CENTER);
        addView(promptView);
        actionButton = new Button(context);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (link != null) {
                    Uri uri = Uri.parse(link);
                    Bundle extras = new Bundle();
                    extras.putString("source", "servicePrompt");
                    // The app's handler gets the first chance, with source servicePrompt in the
                    // extras; only when it returns false is a view intent started, which throws if
                    // no activity can handle the URI.
                    if (!FlipboardUrlHandler.handleUrl(getContext(), uri, extras, null)) {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                }
            }
        });
        addView(actionButton);
        // Stays hidden until setService finds a prompt to show.
        setVisibility(GONE);
    }

    /**
     * @param hasSubscription whether the service sells subscriptions (else the texts without one are shown)
     */
    public void setService(String serviceName, boolean hasSubscription) {
        FlipboardManager manager = FlipboardManager.instance;
        ConfigService service = manager.getConfigService(serviceName);
        String status = manager.user.getEntitlementStatus(serviceName);
        // Hidden when there is no config, when the service is not a subscription service, or when
        // the status is exactly entitled; a null status falls through to the subscribe texts.
        if (service == null || !service.isSubscriptionService || "entitled".equals(status)) {
            setVisibility(GONE);
            return;
        }
        String prompt;
        String bold;
        String buttonTitle;
        // unauthenticated gets the sign-in texts and link; subscribed gets the upgrade prompt; any
        // other status, including null, gets the subscribe prompt. The last two share the
        // non-subscriber button title and link.
        if ("unauthenticated".equals(status)) {
            prompt = service.callToActionLeadPromptSignIn(hasSubscription);
            bold = service.callToActionLeadPromptSignInBoldSubstring(hasSubscription);
            buttonTitle = service.callToActionButtonTitleForNonAuthenticated(hasSubscription);
            link = service.callToActionButtonLinkForNonAuthenticated(hasSubscription);
        } else {
            if ("subscribed".equals(status)) {
                prompt = service.callToActionLeadPromptUpgrade(hasSubscription);
                bold = service.callToActionLeadPromptUpgradeBoldSubstring(hasSubscription);
            } else {
                prompt = service.callToActionLeadPromptSubscribe(hasSubscription);
                bold = service.callToActionLeadPromptSubscribeBoldSubstring(hasSubscription);
            }
            buttonTitle = service.callToActionButtonTitleForNonSubscriber(hasSubscription);
            link = service.callToActionButtonLinkForNonSubscriber(hasSubscription);
        }
        // A null prompt becomes empty text. The bold part is located by its first occurrence: for
        // a prompt "Sign in to read" with bold "Sign in", start is 0 and characters 0 to 7 are
        // bolded.
        SpannableString text = new SpannableString(prompt != null ? prompt : "");
        int start = bold != null ? text.toString().indexOf(bold) : -1;
        // A null bold part, or one that does not appear in the prompt, leaves the text unstyled.
        if (start >= 0) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, start + bold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        promptView.setText(text);
        actionButton.setText(buttonTitle);
        // The button shows only when it has both a title and a link; the prompt text is shown
        // either way.
        actionButton.setVisibility(buttonTitle != null && link != null ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }
}
