/*
 * Debug screen listing every page template through one adapter that also serves as the click
 * listener, shown as a two-column grid in TV mode and as the layout's list otherwise.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;

public class DebugLayoutActivity extends FlipboardActivity {
   int templateMargin;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Read before the adapter is built, since its rows use this margin in TV mode.
      this.templateMargin = this.getResources().getDimensionPixelSize(R.dimen.spacing_small);
      this.setContentView(R.layout.list_with_toolbar);
      ViewGroup root = (ViewGroup) View.inflate(this, R.layout.list_with_toolbar, (ViewGroup)null);
      DebugLayoutActivity$Adapter adapter = new DebugLayoutActivity$Adapter(this, (byte) 0);
      if(FlipboardApplication.instance.tvMode) {
         // The list is removed from the root and a grid takes its place at the end of the root.
         root.removeView(root.findViewById(R.id.share_to_list));
         GridView gridView = new GridView(this);
         gridView.setAdapter(adapter);
         gridView.setNumColumns(2);
         gridView.setOnItemClickListener(adapter);
         root.addView(gridView);
      } else {
         ListView listView = (ListView)root.findViewById(R.id.share_to_list);
         listView.setAdapter(adapter);
         listView.setOnItemClickListener(adapter);
      }

      this.getFLToolbar().setTitle("Layout templates");
      this.setContentView(root);
   }
}
