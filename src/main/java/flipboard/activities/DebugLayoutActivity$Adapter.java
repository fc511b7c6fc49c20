/*
 * List adapter over the application's page templates that also handles item clicks. Each row shows
 * a template's name and description above one or two preview views. Tapping a row opens a fragment
 * for that template on top of the activity's content. Position, item id and list index all
 * coincide.
 */
package flipboard.activities;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.model.SectionPageTemplate;

import java.util.List;

class DebugLayoutActivity$Adapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    final DebugLayoutActivity activity;
    /**
     * Read once at construction from the application-wide field; a later reassignment of that
     * field is not seen here.
     */
    List<SectionPageTemplate> templates = FlipboardApplication.instance.sectionPageTemplates;

    private DebugLayoutActivity$Adapter(DebugLayoutActivity debugLayoutActivity) {
        this.activity = debugLayoutActivity;
    }

    /**
     * The byte argument is unused; this constructor only forwards to the private one.
     */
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
        SectionPageTemplate template = getTemplate(position);
        // A new row is built on every call, with the activity as context.
        LinearLayout itemView = new LinearLayout(this.activity);
        itemView.setOrientation(1);
        int padding = this.activity.getResources().getDimensionPixelSize(R.dimen.spacing_large);
        itemView.setPadding(padding, padding, padding, padding);
        FLStaticTextView nameView = new FLStaticTextView(this.activity);
        nameView.setText("Name: " + template.name);
        itemView.addView(nameView);
        FLStaticTextView descriptionView = new FLStaticTextView(this.activity);
        descriptionView.setText("Description: " + template.description);
        itemView.addView(descriptionView);
        LinearLayout demo = new LinearLayout(this.activity);
        demo.setOrientation(0);
        demo.setGravity(Gravity.CENTER_VERTICAL);
        // Outside TV mode the portrait preview is the only weighted child and takes the full row
        // width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 10.0f);
        demo.addView(new DebugLayoutActivity$DebugTemplateView(this.activity, this.activity, template, true), layoutParams);
        if (FlipboardApplication.instance.tvMode) {
            // In TV mode a landscape preview with weight 15 sits beside the portrait one with
            // weight 10, splitting the row 2:3 after the margin.
            layoutParams = new LinearLayout.LayoutParams(0, -2, 15.0f);
            layoutParams.leftMargin = this.activity.templateMargin;
            demo.addView(new DebugLayoutActivity$DebugTemplateView(this.activity, this.activity, template, false), layoutParams);
        }
        itemView.addView(demo);
        return itemView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SectionPageTemplate template = getTemplate(position);
        DebugLayoutActivity$Adapter$TemplateJsonFragment fragment = new DebugLayoutActivity$Adapter$TemplateJsonFragment(this, template);
        // The fragment is added over android.R.id.content, covering the list without replacing it.
        this.activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
