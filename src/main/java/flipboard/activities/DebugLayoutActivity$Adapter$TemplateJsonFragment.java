package flipboard.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.model.SectionPageTemplate;
import flipboard.util.JavaUtil;

public class DebugLayoutActivity$Adapter$TemplateJsonFragment extends FlipboardFragment {
    final SectionPageTemplate template;
    final DebugLayoutActivity$Adapter adapter;

    DebugLayoutActivity$Adapter$TemplateJsonFragment(DebugLayoutActivity$Adapter adapter, SectionPageTemplate sectionPageTemplate) {
        this.adapter = adapter;
        this.template = sectionPageTemplate;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FLStaticTextView textView = new FLStaticTextView(inflater.getContext());
        textView.setBackgroundResource(R.color.app_background);
        textView.setText(JavaUtil.toJson(this.template));
        return textView;
    }
}
