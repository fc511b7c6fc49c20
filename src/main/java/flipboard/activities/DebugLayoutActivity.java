package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import flipboard.app.FlipboardApplication;

public class DebugLayoutActivity extends FlipboardActivity {
   int templateMargin;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.templateMargin = this.getResources().getDimensionPixelSize(2131427496);
      this.setContentView(2130903315);
      ViewGroup root = (ViewGroup) View.inflate(this, 2130903315, (ViewGroup)null);
      DebugLayoutActivity$Adapter adapter = new DebugLayoutActivity$Adapter(this, (byte) 0);
      if(FlipboardApplication.instance.tvMode) {
         root.removeView(root.findViewById(2131493633));
         GridView gridView = new GridView(this);
         gridView.setAdapter(adapter);
         gridView.setNumColumns(2);
         gridView.setOnItemClickListener(adapter);
         root.addView(gridView);
      } else {
         ListView listView = (ListView)root.findViewById(2131493633);
         listView.setAdapter(adapter);
         listView.setOnItemClickListener(adapter);
      }

      this.getFLToolbar().setTitle("Layout templates");
      this.setContentView(root);
   }
}
