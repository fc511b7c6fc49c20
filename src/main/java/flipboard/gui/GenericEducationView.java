/*
 * An abstract base for education cards of content type E: it inflates the shared layout into
 * itself, binds its views with ButterKnife and sends taps on the background image and the button
 * to the subclass's onClick. Subclasses show content in refreshContent, which setContent calls
 * after each assignment.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import flipboard.app.R;

public abstract class GenericEducationView<E> extends FrameLayout implements View.OnClickListener {
    public FLTextView titleTextView;
    public FLTextView bodyTextView;
    public FLImageView backgroundImageView;
    public FLButton buttonView;
    public ImageView headerIconView;
    public FrameLayout iconContainerView;

    public E content;

    public GenericEducationView(Context context) {
        this(context, null);
    }

    public GenericEducationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenericEducationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // inflate attaches the layout to this view and returns it, and injection must run before
        // the listeners below, or those fields would still be null.
        ButterKnife.inject(inflate(getContext(), R.layout.generic_education, this));
        backgroundImageView.setOnClickListener(this);
        buttonView.setOnClickListener(this);
    }

    /**
     * Final so that every content change is followed by a refresh.
     */
    public final void setContent(E content) {
        this.content = content;
        refreshContent();
    }

    protected abstract void refreshContent();
}
