/*
 * Runs batched actions on media items off the UI thread: delete, hide into the vault, unhide back
 * to the gallery, share, move to an album, and a periodic cache cleanup. The static initializer
 * starts a looper thread that creates workerHandler, and callers reach it only through
 * getWorkerHandler, which waits until that handler exists. Most actions first build a
 * StaticProgressDialog, then post their work to the front of the worker queue or start their own
 * thread. Moves run as a BackgroundTasks realtime task and hand vault database updates to a second
 * thread through a blocking queue. Single-item entry points wrap the item in a list and delegate
 * to the multi-item methods.
 */
package com.brivinor.database;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.InputType;
import android.util.Pair;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brivinor.albums.model.Album;
import com.brivinor.data.ContentManager;
import com.brivinor.data.ShareProvider;
import com.brivinor.dialog.IconListDialog;
import com.brivinor.dialog.StaticProgressDialog;
import com.brivinor.helpers.AsyncPhotoScanner;
import com.brivinor.helpers.BackgroundTasks;
import com.brivinor.lightspeed.App;
import com.brivinor.lightspeed.BuildConfig;
import com.brivinor.lightspeed.Config;
import com.brivinor.lightspeed.HideService;
import com.brivinor.lightspeed.R;
import com.brivinor.log.LogFileHelper;
import com.brivinor.media.AlbumArrayList;
import com.brivinor.media.MediaItem;
import com.brivinor.settings.model.Settings;
import com.brivinor.storage.FileHelper;
import com.brivinor.storage.Storage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileProgressListener;

/**
 * Utility functions to batch together actions on multiple database items.
 */
public class DatabaseWorker {
  /**
   * Assigned once, on the worker thread, inside run(); volatile so the polling loop in
   * getWorkerHandler on other threads sees the assignment.
   */
  private static volatile Handler workerHandler;

  // Looper thread that runs queued database work.
  public static final Thread databaseWorkerThread = new Thread("databaseWorker") {
    @Override
    public void run() {
      // prepare must come before the Handler is created, because the no-argument Handler
      // constructor binds to the current thread's looper and fails without one.
      Looper.prepare();
      workerHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
          // 16: rotate the media item in message.obj
          if (message.what == 16) {
            // Messages of this kind whose obj is not a MediaItem are dropped without any effect.
            if (message.obj instanceof MediaItem) {
              MediaItem item = (MediaItem) message.obj;
              ContentResolver resolver = App.getContext().getContentResolver();
              // arg2 is passed through unchanged to MediaItem.rotate, together with the
              // application's content resolver.
              item.rotate(message.arg2, resolver);
            }
          }
        }
      };
      // loop blocks for the life of the thread, dispatching both posted runnables and messages
      // handled above.
      Looper.loop();
    }
  };

  static {
    // The static block runs on first use of any DatabaseWorker member, so the worker thread starts
    // and a cache cleanup check happens at that moment.
    databaseWorkerThread.setPriority(Thread.NORM_PRIORITY - 1);
    databaseWorkerThread.start();
    queueCacheCleanup();
  }

  public static void delete(MediaItem item) {
    delete(item, null);
  }

  /**
   * postDeleteTask runs through the dialog's dismiss listener, which is registered before
   * deleteMultiple builds the dialog and closes it once HideService has finished deleting.
   */
  public static void delete(MediaItem item, final Runnable postDeleteTask) {
    StaticProgressDialog.setOnDismissListener(dialog -> {
      if (postDeleteTask != null) {
        postDeleteTask.run();
      }
    });

    ArrayList<MediaItem> items = new ArrayList<>();
    items.add(item);
    // The item's own vault flag only selects which progress message deleteMultiple shows.
    deleteMultiple(item.isVaulted(), items);
  }

  public static Handler getWorkerHandler() {
    // Busy-waits in 50 ms steps until the worker thread has built its handler; an interrupt is
    // printed and the wait simply continues, so a call made right after class load can block
    // briefly.
    while (workerHandler == null) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    return workerHandler;
  }

  public static void hide(AppCompatActivity activity, MediaItem item, File cacheLocation) {
    hide(activity, item, null, cacheLocation);
  }

  public static void hide(AppCompatActivity activity,
      MediaItem item,
      Runnable postHideTask,
      File cacheLocation) {
    StaticProgressDialog.setOnDismissListener(dialog -> {
      if (postHideTask != null) {
        postHideTask.run();
      }
    });

    ArrayList<MediaItem> items = new ArrayList<>();
    items.add(item);
    // A weak reference lets the background work finish without keeping the activity alive; results
    // are shown only if the activity still exists.
    WeakReference<AppCompatActivity> activityWeakReference = new WeakReference<>(activity);
    // Acts as a toggle: a vaulted item goes back to the gallery, any other item is hidden into the
    // vault.
    if (item.isVaulted()) {
      unhideMultiple(activityWeakReference, items, cacheLocation);
    } else {
      hideMultiple(activityWeakReference, items);
    }
  }

  public static void share(final AppCompatActivity context, final ArrayList<MediaItem> items) {
    final StaticProgressDialog.ProgressDialogDetails progressDialog = StaticProgressDialog.build(
        true, R.string.dialog_share_preparing);
    progressDialog.update();
    // postAtFrontOfQueue puts the share ahead of work already waiting on the worker thread.
    getWorkerHandler().postAtFrontOfQueue(new Runnable() {
      @Override
      public void run() {
        if (items != null) {
          final ArrayList<Uri> uris = new ArrayList<>();
          final ArrayList<File> files = new ArrayList<>();
          for (MediaItem item : items) {
            // Each item is registered with ShareProvider to get a URI, while its restore path is
            // kept only to derive the MIME type.
            uris.add(ShareProvider.addSharedItem(context, item));
            files.add(item.getRestorePath());
          }

          final String mimeType = buildMIMEtype(files);
          Intent sendIntent = getIntentWithAdExtras(context);
          if (uris.size() > 1) {
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setType(mimeType);
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
          } else if (uris.size() == 1) {
            sendIntent.setType(mimeType);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            // With exactly one item, activities matching this custom action are looked up first.
            // Only if there are any are the ACTION_SEND targets appended and shown in the custom
            // list; sendIntent is then nulled so the system chooser is skipped.
            sendIntent.setAction("android.intent.action.SEND_MSG");
            ArrayList<ShareTarget> targets = getShareTargets(sendIntent, context);
            // The action is switched before the second lookup. getShareTargets clones the intent
            // per target, so targets from the first lookup keep the custom action.
            sendIntent.setAction(Intent.ACTION_SEND);
            if (targets.size() > 0) {
              targets.addAll(getShareTargets(sendIntent, context));
              showCustomChooser(context, targets);
              sendIntent = null;
            }
          }

          progressDialog.close();
          if (sendIntent != null) {
            try {
              // Request code 2 is what the activity receives in onActivityResult for this chooser.
              context.startActivityForResult(Intent.createChooser(sendIntent, context.getText(R.string.share_title)),
                  2);
            } catch (ActivityNotFoundException e) {
              Toast.makeText(App.getContext(), R.string.share_no_ways_to_share, Toast.LENGTH_LONG).show();
            }
          }
        }
      }

      private String buildMIMEtype(ArrayList<File> files) {
        String type = null;
        String subtype = null;
        for (File file : files) {
          String extension = FileHelper.getExtension(file);
          String category = FileHelper.getMimeCategory(extension);
          if (type == null) {
            type = category;
            subtype = extension;
          } else {
            if (category.equalsIgnoreCase(type)) {
              if (!extension.equalsIgnoreCase(subtype)) {
                subtype = "*";
              }
            } else {
              return "multipart/mixed";
            }
          }
        }

        return type + "/" + subtype;
      }

      private ArrayList<ShareTarget> getShareTargets(Intent intent, AppCompatActivity context) {
        ArrayList<ShareTarget> shareTargets = new ArrayList<>();
        // MATCH_DEFAULT_ONLY limits results to activities that accept the default category. Each
        // result gets its own cloned intent, so the later setAction and setPackage calls do not
        // leak between targets.
        List<ResolveInfo> targets = context.getPackageManager().queryIntentActivities(intent,
            PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo targetInfo : targets) {
          shareTargets.add(new ShareTarget((Intent) intent.clone(), targetInfo));
        }

        return shareTargets;
      }

      private void showCustomChooser(final AppCompatActivity context, final ArrayList<ShareTarget> targets) {
        IconListDialog dialog = new IconListDialog(context, 10);
        PackageManager packageManager = context.getPackageManager();
        for (ShareTarget target : targets) {
          // Each row's id is the target's position in the list, which the click listener uses to
          // find it again.
          dialog.addItem(target.target.loadLabel(packageManager),
              target.target.activityInfo.loadIcon(packageManager), targets.indexOf(target));
        }

        dialog.setOnClickListener(which -> {
          ShareTarget target = targets.get(which);
          Intent toSend = target.intent;
          // setPackage pins the cloned intent to the chosen app, and the same intent is then both
          // broadcast and started as an activity.
          toSend.setPackage(target.target.activityInfo.packageName);
          context.sendBroadcast(toSend);
          context.startActivity(toSend);
        });

        dialog.createMenu(context.getString(R.string.share_title)).show();
      }

      // Pairs one resolved activity with the intent copy that will be sent to it.
      class ShareTarget {
        final ResolveInfo target;

        final Intent intent;

        public ShareTarget(Intent intent, ResolveInfo target) {
          this.intent = intent;
          this.target = target;
        }
      }
    });
  }

  public static void shareSingle(AppCompatActivity activity, MediaItem item) {
    ArrayList<MediaItem> items = new ArrayList<>();
    items.add(item);
    share(activity, items);
  }

  /**
   * Non-PRO builds attach one string, picked at random from the share_media_viral_ad array, as
   * both sms_body and EXTRA_TEXT. PRO builds get a bare intent.
   */
  private static Intent getIntentWithAdExtras(Context c) {
    Intent intent = new Intent();
    if (BuildConfig.APP_VERSION != Config.VERSION.PRO) {
      // check for pro
      String[] possibleStrings = c.getResources().getStringArray(R.array.share_media_viral_ad);
      String msg = possibleStrings[new Random(System.currentTimeMillis()).nextInt(possibleStrings.length)];
      intent.putExtra("sms_body", msg);
      intent.putExtra(Intent.EXTRA_TEXT, msg);
    }
    return intent;
  }

  /**
   * Blocks the calling thread until every item has been attempted and the update thread has
   * drained its queue. It is meant to be called off the UI thread, as move does.
   */
  private static void moveMultiple(final Album newAlbum, final AppCompatActivity activity, final ArrayList<MediaItem> items) {
    final StaticProgressDialog.ProgressDialogDetails progressDialog = StaticProgressDialog.build(false,
        R.string.progress_dialog_move_title);
    progressDialog.setMessage(String.format(activity.getString(R.string.progress_dialog_move_message),
        newAlbum.getFolderName()));
    progressDialog.setTotal(items.size());
    progressDialog.update();

    // Database updates for moved vault items are queued and applied in bulk
    // on a separate thread, so they don't block the moving process.
    final LinkedBlockingQueue<Pair<Integer, ContentValues>> queuedUpdates = new LinkedBlockingQueue<>();
    // Starts false and is set true only in the finally block. The update thread loops while it is
    // false or entries remain, so it keeps draining until the moves are over and the queue is
    // empty.
    final AtomicBoolean keepRunning = new AtomicBoolean(false);
    final Thread updateThread = new Thread(() -> {
      while (!queuedUpdates.isEmpty() || !keepRunning.get()) {
        // Takes exactly the snapshot count. Entries added meanwhile wait for the next pass, and
        // poll cannot come back empty because only this thread removes entries.
        final int numQueued = queuedUpdates.size();
        if (numQueued > 0) {
          // Queue locally.
          ArrayList<Pair<Integer, ContentValues>> localUpdates = new ArrayList<>(numQueued);
          for (int i = 0; i < numQueued; i++) {
            localUpdates.add(queuedUpdates.poll());
          }

          // Run the local queue.
          ContentManager.bulkUpdate(activity, localUpdates);
        } else {
          // Nothing to do.
          try {
            // While idle it checks once a second, so the final join can wait up to about a second
            // after the last item.
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            // silently fail.
          }
        }
      }
    }
    );
    updateThread.start();

    File newAlbumFile = new File(newAlbum.getOriginalPath());
    int moveFailures = 0;
    ContentResolver resolver = activity.getContentResolver();
    PowerManager umbrella = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
    // A partial wake lock keeps the CPU running if the screen turns off during a long move; it is
    // released in finally.
    PowerManager.WakeLock wl = umbrella.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Moving Items");
    // The scanner rescans files whose move succeeded but whose content provider update failed.
    AsyncPhotoScanner scanner = new AsyncPhotoScanner(App.getContext());
    int moveCompleted = 0;
    int moved = 0;
    try {
      wl.acquire();
      LogFileHelper.addLine("moving " + items.size() + " items");
      FileProgressListener progressListener = new FileProgressListener() {
        @Override
        public void onFileProgress(int processed) {
          // Per-file progress switches the dialog to a 0 to 100 scale, replacing the item-count
          // total until the next item starts.
          progressDialog.setTotal(100);
          // Per-file progress switches the total to 100, so the bar shows the percentage of the
          // current file.
          progressDialog.updateProgress(processed);
        }
      };

      for (MediaItem item : items) {
        moved++;
        // Before each item the total is reset to the item count. Example: the fourth of ten items
        // shows 4 of 10 before its file progress takes over.
        progressDialog.setTotal(items.size());
        progressDialog.updateProgress(moved);
        MediaItem.MoveResult result = item.move(newAlbumFile, resolver, progressListener);
        switch (result) {
          case FAILED_ON_MOVE:
            moveFailures++;
            break;
          case FAILED_ON_CONTENTPROVIDER:
            scanner.scanFile(item.getRestorePath());
            break;
          case SUCCESS:
            // Only vaulted items queue a database update: new path, a bucket_id equal to the
            // parent folder path's hashCode, and the item's versionId.
            if(item.isVaulted()) {
              ContentValues contentValues = new ContentValues();
              contentValues.put("path", item.getRestorePath().getAbsolutePath());
              contentValues.put("bucket_id",
                  item.getRestorePath().getAbsoluteFile().getParent().hashCode());
              contentValues.put("version_id", item.versionId);
              try {
                // put on this unbounded queue does not wait for space; an interrupt is dropped and
                // that item's update is lost.
                queuedUpdates.put(new Pair<>(item.id, contentValues));
              } catch (final InterruptedException e) {
                // ignore.
              }
            }
            moveCompleted++;
            break;

        }
      }
      LogFileHelper.addLine("moved " + moveCompleted + " items");
    } finally {
      // Set in finally so the update thread stops even when a move throws; without it the join
      // below would never return.
      keepRunning.set(true); // let the update thread terminate.
      wl.release();
      progressDialog.close();
      scanner.finish();
    }

    try {
      // Joined only after the dialog is closed and the wake lock released; an interrupt re-sets
      // the thread's flag rather than being swallowed.
      updateThread.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }

    // Only FAILED_ON_MOVE results count here; content provider failures are handled by the rescan
    // and produce no toast.
    if (moveFailures != 0) {
      toast(activity, R.string.toast_unable_to_move_some_items);
    }
  }

  public static void queueCacheCleanup() {
    // Starts a cleanup only when the stored next-cleanup time has passed.
    if (Settings.getNextCacheCleanup() < System.currentTimeMillis()) {
      Thread cleanup = new Thread(() -> {
        // Remove everything from temp storage that is older than 4 weeks.
        File cacheTempLocation = Settings.getCacheLocation();
        // Only two-character subdirectories of the cache location are examined. If listing fails,
        // nothing is deleted and no new time is stored.
        File[] shardedDirectories = cacheTempLocation.listFiles(file -> file.getName().length() == 2 && file.isDirectory());
        if (shardedDirectories != null) {
          // 28 days matches the four weeks in the comment above.
          long expiredTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(28);
          Deque<File> folders = new ArrayDeque();
          Collections.addAll(folders, shardedDirectories);
          long currentActivity = System.currentTimeMillis();
          // pollLast treats the deque as a stack, so the contents of a directory that could not be
          // deleted are handled right after it, depth first.
          for (File folder = folders.pollLast(); folder != null; folder = folders.pollLast()) {
            long lastModified = folder.lastModified();
            if (lastModified < expiredTime) {
              // File.delete fails on a non-empty directory. Its contents are then pushed so that
              // expired children are removed one by one.
              if (!folder.delete() && folder.isDirectory()) {
                File[] contents = folder.listFiles();
                if (contents != null) {
                  Collections.addAll(folders, contents);
                }
              }
            } else if (lastModified < currentActivity) {
              // Tracks the oldest modification time among entries that have not expired. Example:
              // with unexpired entries changed 10 and 20 days ago, the 20-day-old time is stored.
              currentActivity = lastModified;
            }
          }

          Settings.setNextCacheCleanup(currentActivity);
        }
      }, "cache cleanup");
      cleanup.setPriority(Thread.MIN_PRIORITY);
      cleanup.start();
    }
  }

  private static void toast(AppCompatActivity activity, final int resourceId) {
    // Lets background threads such as the move task show a toast by posting it to the UI thread.
    activity.runOnUiThread(() -> Toast.makeText(activity, resourceId, Toast.LENGTH_LONG).show());
  }

  public static void deleteMultiple(boolean fromVault, final ArrayList<MediaItem> items) {
    // A null list does nothing: no dialog is built and no dismiss listener fires.
    if (items != null) {
      final StaticProgressDialog.ProgressDialogDetails progressDialog = StaticProgressDialog.build(true, R.string.deleting_item);
      int message = fromVault ? R.string.deleting_n_items_from_vault : R.string.deleting_n_items_from_gallery;
      progressDialog.setMessage(String.format(App.getContext().getString(message), items.size()));
      progressDialog.update();

      // The dialog is passed to HideService for progress and closed on the worker thread
      // afterwards. Closing it triggers any listener set by delete.
      DatabaseWorker.getWorkerHandler().postAtFrontOfQueue(() -> {
        Context context = App.getContext();
        HideService.deleteItems(context, context.getContentResolver(), items, progressDialog);
        progressDialog.close();
      });
    }
  }

  public static void hideMultiple(final WeakReference<AppCompatActivity> activity, final ArrayList<MediaItem> items) {
    int length = items.size();
    // The copy protects the background thread from changes the caller makes to its list after this
    // returns.
    final ArrayList<MediaItem> copy = new ArrayList<>();
    copy.addAll(items);
    if (length > 0) {
      Resources resources = App.getContext().getResources();
      StaticProgressDialog.ProgressDialogDetails dialog = StaticProgressDialog.build(false,
          resources.getQuantityString(R.plurals.dialog_hiding_items, length));
      dialog.setMessage(resources.getString(R.string.moving_selected_items_to_vault));
      dialog.setTotal(100).update();

      // Runs on its own "mover" thread rather than the worker handler, so a hide does not queue
      // behind other database work.
      new Thread(() -> {
        Context context = App.getContext();
        HideService.HideFailures failures = HideService.hideAndQueue(context, copy, dialog);
        final AppCompatActivity activity1 = activity.get();
        // Out-of-space failures take precedence and show a dialog when the activity is still
        // alive. Otherwise copy failures outrank delete failures for the toast, and rid 0 means no
        // toast.
        if (failures.failedOutOfSpaceFiles.size() > 0 && activity1 != null) {
          HideService.showOutOfSpaceDialog(activity1,
              Settings.getVaultyMount(activity1),
              failures.failedOutOfSpaceFiles);
        } else {
          int rid = 0;
          if (failures.failedToCopy > 0) {
            rid = R.string.some_items_cant_be_vaulted;
          } else if (failures.failedToDelete > 0) {
            rid = R.string.item_couldnt_be_removed_from_gallery;
          }

          final int show = rid;
          Activity a = activity.get();
          if (a != null) {
            // The toast is posted only while the activity still exists; it uses the application
            // context.
            a.runOnUiThread(() -> {
              if (show != 0) {
                Toast.makeText(App.getContext(),
                    App.getContext().getString(show),
                    Toast.LENGTH_LONG).show();
              }
            });
          }
        }
      }, "mover").start();
    }
  }

  public static void unhideMultiple(final WeakReference<AppCompatActivity> activity,
                                    final ArrayList<MediaItem> items,
                                    final File scanTarget) {
    int length = items.size();
    final ArrayList<MediaItem> copy = new ArrayList<>();
    copy.addAll(items);
    if (length > 0) {
      Resources resources = App.getContext().getResources();
      StaticProgressDialog.ProgressDialogDetails dialog = StaticProgressDialog.build(false,
          resources.getQuantityString(R.plurals.dialog_unhiding_items, length));
      dialog.setMessage(resources.getString(R.string.moving_selected_items_back_to_gallery));
      dialog.setTotal(100).update();

      // Unlike hideMultiple, this goes through the worker handler at the front of its queue.
      // scanTarget is passed through to HideService unchanged.
      getWorkerHandler().postAtFrontOfQueue(() -> {
        Context context = App.getContext();
        HideService.unhideAndScan(context, copy, activity, scanTarget, dialog);
      });
    }
  }

  public static void move(final AppCompatActivity activity,
                          final Album newAlbum,
                          final ArrayList<MediaItem> items,
                          final Runnable postMoveTask) {
    BackgroundTasks.addREALTIMEPriorityTask(null, () -> {
      try {
        // The list is cloned so the caller's later changes do not affect the running move.
        moveMultiple(newAlbum, activity, (ArrayList<MediaItem>) items.clone());
        // Both paths call hideProgressDialog with postMoveTask, so the follow-up runs whether or
        // not moveMultiple threw a RuntimeException.
        FileHelper.hideProgressDialog(activity, null, false, postMoveTask);
      } catch (RuntimeException re) {
        // Report the failure and still finish up.
        toast(activity, R.string.toast_unable_to_move_some_items);
        FileHelper.hideProgressDialog(activity, null, false, postMoveTask);
      }
    });
  }

  public static void selectFolderAndMove(final AppCompatActivity activity,
                                         String currentAlbumPath,
                                         final ArrayList<MediaItem> media,
                                         final Runnable postMoveTask,
                                         final AlbumArrayList displayAlbums) {
    // Cloned so removing destinations never alters the caller's album list.
    AlbumArrayList moveDestinations = (AlbumArrayList) displayAlbums.clone();
    int albumNum = moveDestinations.size();
    // The first album is dropped only when more than one exists and the show-all-items setting is
    // on.
    if (albumNum > 1) {
      if (Settings.getShowAllItemsAlbum()) {
        // remove all items folder (always the first in the list)
        moveDestinations.remove(0);
      }
    }

    // Iterate the arrayList and remove the current folder that we are viewing
    for (Album album : moveDestinations) {
      if (album.getOriginalPath().equals(currentAlbumPath)) {
        moveDestinations.remove(album);
        // break is required: removing from the list inside a for-each loop and then continuing
        // would throw ConcurrentModificationException.
        break;
      }
    }
    albumNum = moveDestinations.size();

    if (albumNum < 1) {
      // When no destination remains, the user goes straight to naming a new album.
      newFolderDialog(activity, media, postMoveTask);
    } else {
      // Slot 0 is the "new album" entry, so a choice at index which maps to destination which - 1.
      // Example: which = 2 picks the second destination.
      String[] items = new String[albumNum + 1];
      items[0] = activity.getResources().getString(R.string.move_dialog_new_album);

      for (int i = 0; i < albumNum; i++) {
        items[i + 1] = moveDestinations.get(i).getFolderName();
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      DialogInterface.OnClickListener mListener = (dialog, which) -> {
        if (which == 0) {
          newFolderDialog(activity, media, postMoveTask);
        } else {
          DatabaseWorker.move(activity, moveDestinations.get(which - 1), media, postMoveTask);
        }
      };
      builder.setTitle(R.string.dialog_title_move_selected);
      builder.setItems(items, mListener);
      builder.create().show();
    }
  }

  private static void newFolderDialog(final AppCompatActivity activity,
                                      final ArrayList<MediaItem> media,
                                      final Runnable postMoveTask) {
    final EditText mInput = new EditText(activity);

    mInput.setHint(R.string.dialog_new_album_name);
    mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setTitle(R.string.dialog_new_album).setView(mInput)
        .setCancelable(true)
        .setPositiveButton(R.string.dialog_create, (dialogInterface, i) -> {
          File dest;
          // Input starting with "/" is taken as an absolute path; anything else goes under
          // Config.PATH_DCIM. Example: "Trips" becomes PATH_DCIM/Trips.
          if (mInput.getText().toString().startsWith("/")) {
            dest = new File(mInput.getText().toString());
          } else {
            dest = new File(Config.PATH_DCIM, mInput.getText().toString());
          }
          String asString = FileHelper.getValidFilePath(dest.getAbsolutePath());
          // Assumes media is non-empty. When the first item is vaulted, the mount prefix is
          // stripped, and the resulting string's hashCode becomes the album id.
          if (media.get(0).isVaulted()) {
            asString = Storage.stripMount(asString);
          }
          Album mediaAlbum = new Album(null, asString, asString.hashCode());
          DatabaseWorker.move(activity, mediaAlbum, media, postMoveTask);
        })
        .setNegativeButton(R.string.cancel, (dialog12, id) -> dialog12.cancel());
    AlertDialog alert = dialog.create();
    // Skips showing the dialog for an activity that is already finishing, since its window is
    // going away.
    if (!activity.isFinishing()) {
      alert.show();
    }
  }
}
