package flipboard.activities;

import android.content.DialogInterface;
import android.os.Debug;
import android.os.Environment;
import android.view.ViewGroup;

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
  final CharSequence[] sequences;

  FlipboardActivityDebugMenuClick(FlipboardActivity paramFlipboardActivity, CharSequence[] paramArrayOfCharSequence)
  {
    activity = paramFlipboardActivity;
    sequences = paramArrayOfCharSequence;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    CharSequence localCharSequence = sequences[paramInt];
    if ("Dump Views".equals(localCharSequence))
    {
      ViewGroup localViewGroup = (ViewGroup)activity.findViewById(16908290);
      AndroidUtil.logViewTree(localViewGroup.getChildAt(0));
    }
    else if ("Fake New TOC Items".equals(localCharSequence))
    {
      User localUser = FlipboardManager.instance.user;
      for (Section localSection : localUser.sections)
      {
        if (localSection.getItems().size() > 2)
        {
          localSection.items.remove(0);
          localUser.manager.postDelayedOnHandler((int)(Math.random() * 1000.0D) + 1000, new SectionRefreshTask(localUser, localSection));
        }
      }
    }
    else if ("Sync Down User State".equals(localCharSequence))
    {
      FlipboardManager.instance.user.addSyncObserver((Observer)null);
    }
    else if ("Clear Watched Files".equals(localCharSequence))
    {
      File localFile = FlipboardManager.instance.getSharedDirectory();
      for (String str : localFile.list())
      {
        Log localLog = Log.mainLog;
        Object[] arrayOfObject = { str, Boolean.valueOf(new File(localFile, str).delete()) };
      }
    }
    else if ("Dump SharedPrefs".equals(localCharSequence))
    {
      for (Map.Entry localEntry : activity.prefs.getAll().entrySet())
      {
        Log localLog = Log.mainLog;
        Object[] arrayOfObject = { localEntry.getKey(), localEntry.getValue() };
      }
    }
    else if ("Delete All Section Items".equals(localCharSequence))
    {
      FlipboardManager.instance.user.clearSectionItems();
    }
    else if ("Refresh One Section".equals(localCharSequence))
    {
      FlipboardManager.instance.user.refreshFirstEmptySection();
    }
    else if ("Debugger Breakpoint".equals(localCharSequence))
    {
      FlipboardManager localFlipboardManager = FlipboardManager.instance;
      FlipboardManager.initLogger();
    }
    else if ("Dump Bitmaps".equals(localCharSequence))
    {
      BitmapManager.instance.dumpHandles();
    }
    else if ("Garbage Collect".equals(localCharSequence))
    {
      BitmapManager.instance.measureHeapUsage();
    }
    else if ("Dump Downloads".equals(localCharSequence))
    {
      DownloadManager.instance.logStats();
    }
    else if ("Dump Network".equals(localCharSequence))
    {
      NetworkManager.sharedInstance.logNetworkStatus("network info");
    }
    else if ("Purge Bitmaps".equals(localCharSequence))
    {
      BitmapManager localBitmapManager = BitmapManager.instance;
      localBitmapManager.evictUnused(0, true);
      localBitmapManager.trimToBudget(0, true);
    }
    else if ("Purge Downloads".equals(localCharSequence))
    {
      DownloadManager.instance.evictToSize(0L);
    }
    else if ("Test Search".equals(localCharSequence))
    {
      activity.flipboardManager.getFlap().createSearchRequest(activity.flipboardManager.user, "cars", Flap$SearchType.FULL, new Flap$SearchObserver()
      {
        @Override
        public final void onItemFound(String paramAnonymousString, SearchResultItem paramAnonymousSearchResultItem)
        {
          Log localLog = FlipboardActivity.activitiesLog;
          Object[] arrayOfObject = { paramAnonymousSearchResultItem };
        }

        @Override
        public final void onCategoriesFound(String paramAnonymousString, List<SearchResultCategory> paramAnonymousList, long paramAnonymousLong)
        {
          Log localLog = FlipboardActivity.activitiesLog;
          Object[] arrayOfObject = { Integer.valueOf(paramAnonymousList.size()) };
        }

        @Override
        public final void onCategoryPage(String paramAnonymousString, List<SearchResultCategory> paramAnonymousList, int paramAnonymousInt, long paramAnonymousLong)
        {
          Log localLog = FlipboardActivity.activitiesLog;
          Object[] arrayOfObject = { Integer.valueOf(paramAnonymousList.size()) };
        }

        @Override
        public final void onSearchStarted(String paramAnonymousString, long paramAnonymousLong)
        {
          Log localLog = FlipboardActivity.activitiesLog;
        }

        @Override
        public final void onSearchFailed(Throwable paramAnonymousThrowable, String paramAnonymousString, long paramAnonymousLong)
        {
          FlipboardActivity.activitiesLog.warn("Unexpected exception: %E", new Object[] { paramAnonymousThrowable });
        }
      }
      , null, -1);
    }
    else if ("Dump Sections".equals(localCharSequence))
    {
      activity.flipboardManager.user.logSections();
    }
    else if ("Dump memory to sd".equals(localCharSequence))
    {
      final String path = Environment.getExternalStorageDirectory().getPath();
      final FLProgressDialog localFLProgressDialog = new FLProgressDialog(activity, "Dumping memory to " + path + "/dump.hprof");
      activity.showDialogSafely(localFLProgressDialog);
      activity.flipboardManager.sharedTimer.schedule(new TimerTask()
      {
        @Override
        public void run()
        {
          try
          {
            Thread.sleep(500L);
          }
          catch (InterruptedException localInterruptedException)
          {
            FlipboardActivity.activitiesLog.error(localInterruptedException);
          }
          String result = "Dump successful, use adb pull to get it";
          try
          {
            Debug.dumpHprofData(path + "/dump.hprof");
          }
          catch (IOException localIOException)
          {
            FlipboardActivity.activitiesLog.error(localIOException);
            result = "Dump failed";
          }
          final String message = result;
          activity.flipboardManager.runOnMainThread(new Runnable()
          {
            @Override
            public void run()
            {
              if (activity.resumed)
              {
                activity.dismissDialogSafely((DialogInterface)localFLProgressDialog);
                activity.getToast().show(2130837978, message);
              }
            }
          });
        }
      }
      , 500L);
    }
    else if (localCharSequence.equals("Dump gl"))
    {
      Log localLog = Log.mainLog;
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
                public final void call(Object paramAnonymousObject)
                {
                  ((FlipTransitionBase)paramAnonymousObject).logState();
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
