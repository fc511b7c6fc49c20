/*
 * Builds a demo screen of FLToolbar variants: an action-bar toolbar, a dark toolbar with a custom
 * button and a white-tinted menu icon, an orange toolbar with a category spinner and a loading
 * indicator, and two toolbars built at runtime with FLToolbar$Builder and appended to the root
 * layout. Every menu click on any of them, and on the activity's own options menu, only shows a
 * toast with the item's title.
 */
package flipboard.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.actionbar.FLToolbar$Builder;
import flipboard.util.ColorFilterUtil;

public class TestActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // get the root view
        ViewGroup root = (ViewGroup) findViewById(R.id.root);

        FLToolbar toolbarWithActionBar = (FLToolbar) findViewById(R.id.toolbar_with_actionbar_support);
        // As the support action bar, this toolbar shows the items added in onCreateOptionsMenu.
        setSupportActionBar(toolbarWithActionBar);
        toolbarWithActionBar.setHomeEnabled(true);
        toolbarWithActionBar.setBackgroundColor(getResources().getColor(R.color.white3));

        // toolbar with a custom button and menu
        FLToolbar toolbar = (FLToolbar) findViewById(R.id.toolbar);
        int backgroundColor = getResources().getColor(R.color.black8);
        toolbar.setBackgroundColor(backgroundColor);
        toolbar.setTitle("Hello!");
        // The button layout follows the toolbar's inverted setting; attachToRoot is false so
        // addView below can supply Toolbar layout params. Its top and bottom padding are then set
        // to zero.
        Button button = (Button) toolbar.activity.getLayoutInflater().inflate(toolbar.inverted ?
                R.layout.flip_button_inverted : R.layout.flip_button,
                toolbar, false);
        button.setText("World");
        button.setPadding(button.getPaddingLeft(), 0, button.getPaddingRight(), 0);
        // START | CENTER_VERTICAL puts the button at the leading edge, centred vertically.
        toolbar.addView(button, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        toolbar.setNavigationOnClickListener(toolbar.newNavigationClickListener());

        toolbar.inflateMenu(R.menu.menu);
        // Added after inflateMenu, so "Test" joins the inflated items and is always shown as an
        // action.
        MenuItem item = toolbar.getMenu().add("Test");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        Drawable icon = getResources().getDrawable(R.drawable.ic_stad_tools);
        // The icon is tinted opaque white before it is set on the item.
        icon.setColorFilter(ColorFilterUtil.getColorFilter(0xffffffff));
        item.setIcon(icon);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Toast.makeText(TestActivity.this, "Clicked " + item.getTitle(), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // toolbar with spinner
        FLToolbar spinnerToolbar = (FLToolbar) findViewById(R.id.spinner_toolbar);
        spinnerToolbar.setBackgroundColor(getResources().getColor(R.color.orange));

        String[] categories = new String[]{"category1", "category2", "category3"};
        // This adapter is shared by the spinner toolbar and the inverted toolbar built below.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(TestActivity.this, android.R.layout.simple_list_item_1, categories);

        spinnerToolbar.getSpinner().setAdapter(adapter);
        spinnerToolbar.getLoadingIndicator().setVisibility(View.VISIBLE);

        spinnerToolbar.setDividerEnabled(true);
        spinnerToolbar.setDividerColor(Color.BLACK);

        spinnerToolbar.inflateMenu(R.menu.menu);
        spinnerToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Toast.makeText(TestActivity.this, "Clicked " + item.getTitle(), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // dynamically adding toolbar
        int menuResId = R.menu.menu;
        // The builder takes the root view, and each toolbar it builds is then added to root by
        // hand.
        FLToolbar$Builder builder = new FLToolbar$Builder(root);
        builder.backgroundColor = getResources().getColor(R.color.tan);
        builder.homeEnabled = true;
        builder.logoEnabled = true;
        builder.flags = 257;
        FLToolbar dynamicToolbar = builder.build();
        dynamicToolbar.setTitle("Dynamic!");
        dynamicToolbar.inflateMenu(menuResId);
        dynamicToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Toast.makeText(TestActivity.this, "Clicked " + item.getTitle(), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        // One params object serves both built toolbars; the top margin of one divider height
        // separates each from the view above.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spinnerToolbar.getLayoutParams().height);
        params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.action_bar_divider_height), 0, 0);
        dynamicToolbar.setLayoutParams(params);
        LinearLayout contentView = ((LinearLayout) findViewById(R.id.root));
        contentView.addView(dynamicToolbar);

        // dynamically adding inverted toolbar
        menuResId = R.menu.menu;
        // A new builder is used so the first toolbar's settings such as logoEnabled don't carry
        // over.
        builder = new FLToolbar$Builder(root);
        builder.backgroundColor = getResources().getColor(R.color.white3);
        builder.inverted = true;
        builder.homeEnabled = true;
        builder.flags = 4368;
        builder.dividerEnabled = true;
        builder.dividerColor = Color.WHITE;
        dynamicToolbar = builder.build();
        dynamicToolbar.getSpinner().setAdapter(adapter);
        dynamicToolbar.getLoadingIndicator().setVisibility(View.VISIBLE);
        dynamicToolbar.inflateMenu(menuResId);
        dynamicToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                Toast.makeText(TestActivity.this, "Clicked " + item.getTitle(), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        dynamicToolbar.setLayoutParams(params);
        contentView = ((LinearLayout) findViewById(R.id.root));
        contentView.addView(dynamicToolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.test, menu);
        MenuItem item = menu.add("Test");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_stad_tools);

        menu.findItem(R.id.menu_dynamic_menu_item).setEnabled(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Toast.makeText(this, "Clicked " + menuItem.getTitle(), Toast.LENGTH_SHORT).show();
        return true;
    }
}
