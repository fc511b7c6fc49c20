package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import flipboard.app.FlipboardApplication;
import flipboard.gui.FLStaticTextView;
import flipboard.model.SectionPageTemplate;

import java.util.List;

class DebugLayoutActivity$Adapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    final DebugLayoutActivity activity;
    List<SectionPageTemplate> templates = FlipboardApplication.instance.sectionPageTemplates;

    private DebugLayoutActivity$Adapter(DebugLayoutActivity debugLayoutActivity) {
        this.activity = debugLayoutActivity;
    }

    DebugLayoutActivity$Adapter(DebugLayoutActivity debugLayoutActivity, byte marker) {
        this(debugLayoutActivity);
    }

    private SectionPageTemplate getTemplate(int index) {
        return this.templates.get(index);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public Object getItem(int position) {
        return getTemplate(position);
    }

    @Override
    public int getCount() {
        return this.templates.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionPageTemplate t = getTemplate(position);
        LinearLayout v = new LinearLayout(this.activity);
        v.setOrientation(1);
        int padding = this.activity.getResources().getDimensionPixelSize(2131427497);
        v.setPadding(padding, padding, padding, padding);
        FLStaticTextView nameView = new FLStaticTextView(this.activity);
        nameView.setText("Name: " + t.name);
        v.addView(nameView);
        FLStaticTextView descriptionView = new FLStaticTextView(this.activity);
        descriptionView.setText("Description: " + t.description);
        v.addView(descriptionView);
        LinearLayout demo = new LinearLayout(this.activity);
        demo.setOrientation(0);
        demo.setGravity(16);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 10.0f);
        demo.addView(new DebugLayoutActivity$DebugTemplateView(this.activity, this.activity, t, true), layoutParams);
        if (FlipboardApplication.instance.tvMode) {
            layoutParams = new LinearLayout.LayoutParams(0, -2, 15.0f);
            layoutParams.leftMargin = this.activity.templateMargin;
            demo.addView(new DebugLayoutActivity$DebugTemplateView(this.activity, this.activity, t, false), layoutParams);
        }
        v.addView(demo);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        SectionPageTemplate t = getTemplate(position);
        DebugLayoutActivity$Adapter$TemplateJsonFragment f = new DebugLayoutActivity$Adapter$TemplateJsonFragment(this, t);
        this.activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
    }
}
