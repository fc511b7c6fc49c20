/*
 * Runs a developer action for a label chosen from a debug menu. The actions log views,
 * preferences, bitmaps, downloads, network state or sections; prune and refresh sections; purge
 * caches; run a test search; or write a heap dump. The label at the clicked index is compared with
 * fixed strings, so menu labels and these literals must match exactly, and a label that matches
 * none does nothing. Deferred actions run on the manager's shared timer and move back to the main
 * thread before they touch views, dialogs or toasts.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.os.Debug;
import android.os.Environment;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.gui.flipping.FlipTransitionBase;
import flipboard.io.BitmapManager;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.service.Flap$SearchObserver;
import flipboard.service.Flap$SearchType;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionRefreshTask;
import flipboard.service.User;
import flipboard.util.AndroidUtil;
import flipboard.util.Callback;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

class FlipboardActivityDebugMenuClick
  implements DialogInterface.OnClickListener
{
  final FlipboardActivity activity;
  /**
   * Menu labels, in the order the dialog lists them.
   */
  final CharSequence[] sequences;

  FlipboardActivityDebugMenuClick(FlipboardActivity activity, CharSequence[] items)
  {
    this.activity = activity;
    sequences = items;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // which indexes sequences directly, so this array must be ordered exactly like the items shown
    // in the dialog.
    CharSequence choice = sequences[which];
    if ("Dump Views".equals(choice))
    {
      // 16908290 is android.R.id.content. Its first child is the root of the activity's own
      // layout, and that tree is what gets logged.
      ViewGroup content = (ViewGroup)activity.findViewById(16908290);
      AndroidUtil.logViewTree(content.getChildAt(0));
    }
    else if ("Fake New TOC Items".equals(choice))
    {
      User user = FlipboardManager.instance.user;
      // Only sections holding more than two items lose their first item. Each such section then
      // gets its own refresh, at a random delay from 1000 to 1999 ms. For example, Math.random()
      // of 0.42 gives 420 + 1000 = 1420 ms, so the refreshes are spread out rather than fired
      // together.
      for (Section section : user.sections)
      {
        if (section.getItems().size() > 2)
        {
          section.items.remove(0);
          user.manager.postDelayedOnHandler((int)(Math.random() * 1000.0D) + 1000, new SectionRefreshTask(user, section));
        }
      }
    }
    else if ("Sync Down User State".equals(choice))
    {
      FlipboardManager.instance.user.addSyncObserver((Observer)null);
    }
    else if ("Clear Watched Files".equals(choice))
    {
      File sharedDir = FlipboardManager.instance.getSharedDirectory();
      // Deletes each name listed in the shared directory. File.delete fails on a subdirectory that
      // is not empty, and such a subdirectory is left in place.
      for (String fileName : sharedDir.list())
      {
        Log localLog = Log.mainLog;
        Object[] arrayOfObject = { fileName, Boolean.valueOf(new File(sharedDir, fileName).delete()) };
      }
    }
    else if ("Dump SharedPrefs".equals(choice))
    {
      // Reads every stored preference key and value from the activity's prefs.
      for (Map.Entry entry : activity.prefs.getAll().entrySet())
      {
        Log localLog = Log.mainLog;
        Object[] arrayOfObject = { entry.getKey(), entry.getValue() };
      }
    }
    else if ("Delete All Section Items".equals(choice))
    {
      FlipboardManager.instance.user.clearSectionItems();
    }
    else if ("Refresh One Section".equals(choice))
    {
      FlipboardManager.instance.user.refreshFirstEmptySection();
    }
    else if ("Debugger Breakpoint".equals(choice))
    {
      FlipboardManager localFlipboardManager = FlipboardManager.instance;
      FlipboardManager.initLogger();
    }
    else if ("Dump Bitmaps".equals(choice))
    {
      BitmapManager.instance.dumpHandles();
    }
    else if ("Garbage Collect".equals(choice))
    {
      BitmapManager.instance.measureHeapUsage();
    }
    else if ("Dump Downloads".equals(choice))
    {
      DownloadManager.instance.logStats();
    }
    else if ("Dump Network".equals(choice))
    {
      NetworkManager.sharedInstance.logNetworkStatus("network info");
    }
    else if ("Purge Bitmaps".equals(choice))
    {
      BitmapManager bitmapManager = BitmapManager.instance;
      bitmapManager.evictUnused(0, true);
      bitmapManager.trimToBudget(0, true);
    }
    else if ("Purge Downloads".equals(choice))
    {
      DownloadManager.instance.evictToSize(0L);
    }
    else if ("Test Search".equals(choice))
    {
      // Starts a full search for the fixed query "cars" as the current user, with null and -1 as
      // the trailing arguments. The observer only writes results, category counts and failures to
      // the activities log.
      activity.flipboardManager.getFlap().createSearchRequest(activity.flipboardManager.user, "cars", Flap$SearchType.FULL, new Flap$SearchObserver()
      {
        @Override
        public final void onItemFound(String query, SearchResultItem item)
        {
          Log localLog = FlipboardActivity.activitiesLog;
          Object[] arrayOfObject = { item };
        }

        @Override
        public final void onCategoriesFound(String query, List<SearchResultCategory> categories, long time)
        {
          Log localLog = FlipboardActivity.activitiesLog;
          Object[] arrayOfObject = { Integer.valueOf(categories.size()) };
        }

        @Override
        public final void onCategoryPage(String query, List<SearchResultCategory> categories, int page, long time)
        {
          Log localLog = FlipboardActivity.activitiesLog;
          Object[] arrayOfObject = { Integer.valueOf(categories.size()) };
        }

        @Override
        public final void onSearchStarted(String query, long time)
        {
          Log localLog = FlipboardActivity.activitiesLog;
        }

        @Override
        public final void onSearchFailed(Throwable error, String query, long time)
        {
          FlipboardActivity.activitiesLog.warn("Unexpected exception: %E", new Object[] { error });
        }
      }
      , null, -1);
    }
    else if ("Dump Sections".equals(choice))
    {
      activity.flipboardManager.user.logSections();
    }
    else if ("Dump memory to sd".equals(choice))
    {
      // Resolved once and captured as final, so the progress text and the timer task name the same
      // file: dump.hprof under external storage.
      final String path = Environment.getExternalStorageDirectory().getPath();
      final FLProgressDialog progressDialog = new FLProgressDialog(activity, "Dumping memory to " + path + "/dump.hprof");
      activity.showDialogSafely(progressDialog);
      // The task starts after 500 ms and then sleeps another 500 ms. This gives the progress
      // dialog about a second to appear before Debug.dumpHprofData blocks the timer thread.
      activity.flipboardManager.sharedTimer.schedule(new TimerTask()
      {
        @Override
        public void run()
        {
          try
          {
            Thread.sleep(500L);
          }
          catch (InterruptedException interrupted)
          {
            // An interrupt only cuts the wait short; the dump still runs afterwards.
            FlipboardActivity.activitiesLog.error(interrupted);
          }
          String result = "Dump successful, use adb pull to get it";
          try
          {
            Debug.dumpHprofData(path + "/dump.hprof");
          }
          catch (IOException ioException)
          {
            FlipboardActivity.activitiesLog.error(ioException);
            // On an IOException the message shown becomes the failure text instead of the success
            // text.
            result = "Dump failed";
          }
          // Copied into a final local so the main-thread runnable can capture it.
          final String message = result;
          activity.flipboardManager.runOnMainThread(new Runnable()
          {
            @Override
            public void run()
            {
              // The dialog is dismissed and the toast shown only if the activity is still resumed.
              // Otherwise the runnable does nothing.
              if (activity.resumed)
              {
                activity.dismissDialogSafely((DialogInterface)progressDialog);
                activity.getToast().show(R.drawable.toast_success, message);
              }
            }
          });
        }
      }
      , 500L);
    }
    else if (choice.equals("Dump gl"))
    {
      Log localLog = Log.mainLog;
      // After 5000 ms, on the main thread, every FlipTransitionBase under the content view is
      // asked to log its state.
      activity.flipboardManager.sharedTimer.schedule(new TimerTask()
      {
        @Override
        public void run()
        {
          activity.flipboardManager.runOnMainThread(new Runnable()
          {
            @Override
            public void run()
            {
              AndroidUtil.forEachChildOfType((ViewGroup)activity.findViewById(16908290), FlipTransitionBase.class, new Callback()
              {
                @Override
                public final void call(Object transition)
                {
                  ((FlipTransitionBase)transition).logState();
                }
              });
            }
          });
          Log mainLog = Log.mainLog;
        }
      }
      , 5000L);
    }
  }
}
