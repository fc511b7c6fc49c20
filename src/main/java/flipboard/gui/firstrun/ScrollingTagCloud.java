/*
 * Builds the first-run cover around a tag cloud taken from a comma-separated string resource. It
 * adds a sign-in line whose trailing link text is coloured and clickable, and three pulsing images
 * started with staggered delays. Once tagsLayout has been laid out, a global layout listener is
 * given tagsLayout and textLayout. The static addTagRows fills a container with repeated rows of
 * tags. Detaching cancels the scroll animator and the three pulse animators.
 */
package flipboard.gui.firstrun;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.activities.FirstRunActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;

public class ScrollingTagCloud extends FrameLayout {
    /**
     * addTagRows reads indexes up to 29 from this array, so the resource needs at least 30
     * entries.
     */
    String[] tags;
    int scrollDistance;
    ObjectAnimator scrollAnimator;
    /**
     * Height of the first row built. Every row is assumed to have this height.
     */
    int rowHeight;
    boolean measured = false;

    private ObjectAnimator pulseAnimatorA;
    private ObjectAnimator pulseAnimatorB;
    private ObjectAnimator pulseAnimatorC;

    // fills the container with rows of tags until it is twice the viewport height
    static void addTagRows(ScrollingTagCloud cloud, ViewGroup tagsLayout, LayoutInflater layoutInflater, int viewportHeight) {
        // Worked example: a viewport of 800 with rows 100 high gives a goal of 1600, so 16 rows
        // are added, two full cycles of 6 plus 4. A viewport height of 0 adds no rows.
        int heightGoal = viewportHeight * 2;
        int height = 0;
        while (height < heightGoal) {
            for (int row = 0; row < 6; row += 1) {
                LinearLayout horzLayout = (LinearLayout) layoutInflater.inflate(R.layout.tag_cloud_row, null);
                int rowTagIndex = row;
                for (int tag_in_row = 0; tag_in_row < 5; tag_in_row++) {
                    FLTextView tagText = (FLTextView) layoutInflater.inflate(R.layout.tag_cloud_tag, horzLayout,
                            false);
                    horzLayout.addView(tagText);
                    // row is always below 6, so the modulo leaves it unchanged. Row r shows tags
                    // r*5 through r*5+4; for example, row 2 shows tags 10 to 14.
                    rowTagIndex = rowTagIndex % 6;
                    tagText.setText(cloud.tags[rowTagIndex * 5 + tag_in_row]);
                }
                // Only the first row is measured, with unspecified specs. After that, height grows
                // by that one rowHeight per row.
                if (!cloud.measured) {
                    cloud.measured = true;
                    horzLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                    cloud.rowHeight = horzLayout.getMeasuredHeight();
                }

                tagsLayout.addView(horzLayout);
                height += cloud.rowHeight;
                // Breaks out of the six-row cycle as soon as the goal is met, so the last cycle
                // can be partial.
                if (height >= heightGoal) {
                    break;
                }
            }
        }
    }

    public ScrollingTagCloud(Context context) {
        super(context);
        // This constructor fills the view from first_run_cover itself. The attribute constructor
        // relies on XML inflation, after which onFinishInflate looks up the children.
        inflate(getContext(), R.layout.first_run_cover, this);
    }

    public ScrollingTagCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (FlipboardManager.isSamsungBuild) {
            ImageView coverLogo = (ImageView)findViewById(R.id.cover_logo);
            coverLogo.setImageResource(R.drawable.cover_logo_samsung);
        }

        tags = FlipboardApplication.instance.getString(R.string.tag_cloud_topics).split(",");

        final ScrollingLinearLayout tagsLayout = (ScrollingLinearLayout) findViewById(R.id.tags_layout);
        final ViewGroup textLayout = (ViewGroup) findViewById(R.id.text_layout);
        Context context = getContext();

        final FLTextView signInText = (FLTextView) textLayout.findViewById(R.id.sign_in_text);
        final String openLink = FlipboardApplication.instance.getString(R.string.have_account_sign_in);
        final String link = FlipboardApplication.instance.getString(R.string.sign_in_link);
        String format = Format.format(openLink, link);
        SpannableString signInLabel = new SpannableString(format);
        final ScrollingTagCloud$SignInSpan clickableSpan = new ScrollingTagCloud$SignInSpan(this, context);
        // The range simplifies to the last link.length() characters of format. For example, with a
        // format of 30 characters and a link of 7, the range is 23 to 30, so the link text must
        // come last in the formatted string.
        signInLabel.setSpan(new ForegroundColorSpan(FlipboardApplication.instance.getResources().getColor(R.color.link_text)), format.length() - link.length(),
                format.length() - link.length() + link.length(), 0);
        signInLabel.setSpan(clickableSpan, format.length() - link.length(), format.length() - link.length() + link.length(), 0);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan.
        signInText.setMovementMethod(LinkMovementMethod.getInstance());
        signInText.setText(signInLabel, TextView.BufferType.SPANNABLE);
        signInText.setOnClickListener(new ScrollingTagCloud$SignInClick(this, clickableSpan));
        FirstRunActivity.setTOSLinks(textLayout);

        ImageView pulseA = (ImageView) textLayout.findViewById(R.id.pulse_a);
        ImageView pulseB = (ImageView) textLayout.findViewById(R.id.pulse_b);
        ImageView pulseC = (ImageView) textLayout.findViewById(R.id.pulse_c);
        // Different delays stagger the pulses, so C starts first and A starts last.
        pulseAnimatorA = startPulse(pulseA, 1800L);
        pulseAnimatorB = startPulse(pulseB, 1500L);
        pulseAnimatorC = startPulse(pulseC, 1200L);

        // Deferred to a global layout callback, which runs after tagsLayout has measured and
        // stored its viewport size.
        tagsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollingTagCloud$StartScrollOnLayout(this, tagsLayout, textLayout));
    }

    private static ObjectAnimator startPulse(ImageView view, long delay) {
        // Set before start so the view stays dim during the start delay.
        view.setAlpha(0.1f);
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0.1f, 0.7f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(1000L);
        // -1 repeats forever, and mode 2 reverses direction on each repeat, so the alpha swings
        // between 0.1 and 0.7 every second.
        anim.setRepeatCount(-1);
        anim.setRepeatMode(2);
        anim.setStartDelay(delay);
        anim.start();
        return anim;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // scrollAnimator is not set in this class and may still be null; cancelAnimator skips
        // null.
        cancelAnimator(scrollAnimator);
        cancelAnimator(pulseAnimatorA);
        cancelAnimator(pulseAnimatorB);
        cancelAnimator(pulseAnimatorC);
    }

    private static void cancelAnimator(ObjectAnimator anim) {
        if (anim != null) {
            anim.cancel();
        }
    }
}
