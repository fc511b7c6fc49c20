/*
 * Debug page that shows a section page template as JSON text. The template is serialized once in
 * the constructor and stored in the fragment arguments, so onCreateView only reads the string
 * back.
 */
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
    DebugLayoutActivity$Adapter adapter;

    /**
     * The framework uses the empty public constructor when it recreates the fragment. The JSON
     * then comes from the saved arguments.
     */
    public DebugLayoutActivity$Adapter$TemplateJsonFragment() {
    }

    DebugLayoutActivity$Adapter$TemplateJsonFragment(DebugLayoutActivity$Adapter adapter, SectionPageTemplate sectionPageTemplate) {
        this.adapter = adapter;
        Bundle args = new Bundle();
        args.putString("template_json", JavaUtil.toJson(sectionPageTemplate));
        setArguments(args);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FLStaticTextView textView = new FLStaticTextView(inflater.getContext());
        textView.setBackgroundResource(R.color.app_background);
        textView.setText(getArguments().getString("template_json"));
        return textView;
    }
}
