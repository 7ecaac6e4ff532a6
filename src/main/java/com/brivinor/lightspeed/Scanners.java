/*
 * Keeps the app's vault files and its content provider in step with each other. runScanners runs a
 * fixed sequence of repair, migration and import passes over the vault folders on the calling
 * thread, then reconciles provider rows against files on disk and against the MediaStore index.
 * Import work feeds a background thread that bulk-inserts ContentValues, while another background
 * thread drains a file queue into a MediaScannerConnection. Progress flows through shared static
 * atomics (current step, totals, imported count) to one registered UpgradeProgressListener, and
 * isScanning lets only one scan body run at a time.
 */
package com.brivinor.lightspeed;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.util.TimeFormatException;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velrenix.SyncAdapter;
import com.brivinor.data.ContentManager;
import com.brivinor.data.Provider;
import com.brivinor.database.DatabaseHelper;
import com.brivinor.dialog.StaticProgressDialog;
import com.brivinor.help.HelpServiceHelper;
import com.brivinor.helpers.BackgroundTasks;
import com.brivinor.log.DebugLog;
import com.brivinor.log.LogFileHelper;
import com.brivinor.media.ImageManager;
import com.brivinor.media.MediaItem;
import com.brivinor.media.MediaItemRAMDatabase;
import com.brivinor.permission.RuntimePermissions;
import com.brivinor.settings.model.Settings;
import com.brivinor.storage.DocumentFileWrapper;
import com.brivinor.storage.FileHelper;
import com.brivinor.storage.Storage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileProgressListener;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;

/**
 * Every member is static, so all callers share one set of scan flags, progress counters, queues
 * and listener.
 */
public class Scanners{

    /**
     * True while a runScanners call is past its entry guard. runScanners claims it with
     * compareAndSet and clears it near its end, runScannersThreaded skips starting a thread while
     * it is set, and waitForScanner polls it.
     */
    public static final AtomicBoolean isScanning = new AtomicBoolean(false);

    /**
     * Denominator sent to the listener. It starts at 1 and is reset to 1 by updateV3ToV4, and each
     * pass sets it to its own item count: rows to reconcile, names to move, or files to import.
     */
    private static final AtomicInteger totalFilesToImport = new AtomicInteger(1);
    /**
     * Step code sent to the listener. Each pass overwrites it as it begins, and runScanners ends
     * with STEP_COMPLETE.
     */
    private static final AtomicInteger currentStep = new AtomicInteger(UpgradeProgressListener.STEP_SCANNING);
    /**
     * Numerator paired with totalFilesToImport. Each pass resets it or sets it per item.
     */
    private static final AtomicInteger totalFilesImported = new AtomicInteger(0);
    /**
     * The single registered listener, and updateProgress does nothing while it is null.
     * scannerHoneycombPlus and the full-scan branch of scannerGingerbread clear it after reporting
     * completion, so a listener must register again to hear about a later run.
     */
    private static final AtomicReference<UpgradeProgressListener> mUpgradeProgressListener = new AtomicReference<>();
    /**
     * Starts true. runScanners sets it false before its import steps and true again at the end.
     * The media-scan thread from scanPhoto keeps polling scanQueue until this is true and the
     * queue is empty.
     */
    private static AtomicBoolean isFinished = new AtomicBoolean(true);
    /**
     * Files waiting to be handed to the media scanner; the worker thread started by scanPhoto
     * polls it.
     */
    private static LinkedBlockingQueue<File> scanQueue = new LinkedBlockingQueue<>();
    /**
     * Connection shared by scanPhoto, its worker thread and its callbacks. The worker checks it
     * before each scanFile call and sets it to null after disconnecting.
     */
    private static MediaScannerConnection msConn;
    /**
     * Guards cacheImageDimensions so a second call does not start another loader thread while the
     * first is still queueing tasks.
     */
    private static AtomicBoolean isLoadingDimensions = new AtomicBoolean(false);


    /**
     * Runs the whole scan synchronously on the calling thread, which is why runScannersAsync and
     * runScannersThreaded call it from worker threads. It returns at once, without scanning, when
     * the service halt flag is set, storage permission is missing, or another scan already holds
     * isScanning. The compareAndSet both tests and claims the flag, so two concurrent callers
     * cannot both get past it.
     */
    public static void runScanners(final Context context, final boolean checkVaultLocation) {

        if(HideService.haltService.get() || !RuntimePermissions.hasStoragePermissions(context) || !isScanning.compareAndSet(false, true))
            return;

        isScanning.set(true);

        Settings.getDevice();

        // Repairs and migrations come first, in this order. A pending vault move is handled before
        // the 256 data subfolders are prepared, and those subfolders exist before completed
        // downloads and old top-level files are moved into them.
        recoverCorruptedFiles(context);

        moveVaultIfNeeded(context);

        prepVaultDataDirs(context);

        importCompletedDownloads(context);

        migrateVaultDataStructure(context);

        // Settings validates the vault location only when the caller asks for it; the scan runs
        // either way.
        if(checkVaultLocation)
            Settings.validateVaultLocation(context);

        // Passes deleteTree a cutoff of 1000 * 60 * 5 = 300000 ms, which is five minutes before
        // now, for the share folder.
        FileHelper.deleteTree(Settings.getShareLocation(), System.currentTimeMillis() - 1000 * 60 * 5, true, false);

        deleteStaleTempVideos(context);

        fixExtensionlessVaultFiles(context.getContentResolver());

        fixObfuscatedVideos(context);

        // A partial wake lock keeps the CPU running through the import steps even while the screen
        // is off. The tag string is only a label.
        PowerManager.WakeLock wakeLock
                = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Importing Items:");

        recoverCorruptedFiles(context);

        // The finally block releases the wake lock even if an import step throws. In that case the
        // exception propagates, so the steps after the block do not run.
        try {
            wakeLock.acquire();
            // Set false before scannerGingerbread starts the media-scan thread. That thread
            // therefore keeps polling scanQueue until runScanners sets this true again after
            // cacheImageDimensions.
            isFinished.set(false);

            importCapturedMedia(context);

            // Provider rows are reconciled with files first. scannerGingerbread then does the
            // older-layout moves and, when needed, the full scan.
            scannerHoneycombPlus(context);

            scannerGingerbread(context);

            // Checked after scannerGingerbread, which reads the same setting to decide on its full
            // scan. Completion is therefore recorded only after that scan has run, and a sync is
            // then queued.
            if (Settings.isFullScanNeeded(context)) {
                Settings.setFullScanCompleted();
                SyncAdapter.queueSync(context);
            }
        } finally{
            wakeLock.release();
        }

        // Runs after the wake lock is released. It at most starts a low-priority thread and
        // returns, so dimension loading continues after runScanners ends.
        cacheImageDimensions(context);

        currentStep.set(UpgradeProgressListener.STEP_COMPLETE);

        isFinished.set(true);
        isScanning.set(false);

        // Settings keeps the last known item count. The new count is stored and logged only when
        // the provider's count differs from it.
        int vaultItemsCount = ContentManager.getVaultSize(context);
        if(vaultItemsCount != Settings.getVaultItemCount()) {
            Settings.setVaultItemCount(vaultItemsCount);
            LogFileHelper.addLine("vault has " + vaultItemsCount + " items");
        }
    }

    /**
     * Starts one minimum-priority thread that loads rows without resolution data and queues one
     * idle-priority task per item to fill it in through a single shared AsyncUpdater. A countdown
     * shared by the tasks lets whichever task finishes last call finish on the updater. With no
     * rows, no task is queued and finish is not called here. The guard flag is cleared once the
     * tasks are queued, not when they complete, so a later call can queue more tasks while earlier
     * ones are still pending.
     */
    private static void cacheImageDimensions(final Context context) {

        if (!isLoadingDimensions.get()){

            isLoadingDimensions.set(true);

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    Cursor c = ContentManager.getEntriesWithoutResolutionData(context);

                    // The cursor is copied into an array and closed at once, so the queued tasks
                    // never touch it.
                    final MediaItem[] mediaItems = MediaItemRAMDatabase.fillWindow(c, Provider.getContentUri());
                    c.close();

                    final AtomicInteger mediaItemsCount = new AtomicInteger(mediaItems.length);
                    final ContentManager.AsyncUpdater mAsyncUpdater = new ContentManager.AsyncUpdater(context);

                    for (final MediaItem item : mediaItems) {
                        // Each task is keyed by the item id as a string; how BackgroundTasks
                        // treats a repeated key is decided in that class.
                        BackgroundTasks.addIDLEPriorityTask(Integer.toString(item.id), () -> {
                            ImageManager.loadResolutionData(item, mAsyncUpdater);
                            // Example: with 3 items the counter goes 3, 2, 1, 0. The task that
                            // brings it below 1 calls finish, whatever order the tasks ran in.
                            if (mediaItemsCount.decrementAndGet() < 1) {
                                mAsyncUpdater.finish();
                            }
                        });
                    }
                    isLoadingDimensions.set(false);
                }
            });
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }

    /**
     * Moves .vdata files lying directly in the vault data folder into its two-hex-digit subfolders
     * and rewrites each moved file's _data path in the provider. Only files whose exact path has a
     * provider row are moved; the rest stay put. An IOException from a move skips that file and
     * leaves its row unchanged.
     */
    private static void migrateVaultDataStructure(final Context context) {

        File vaultDataDir = Settings.getVaultDataFile(context);
        // listFiles returns null if the folder is missing or unreadable, and then nothing is done.
        File[] mediaFiles =  vaultDataDir.listFiles((pathname) -> pathname.getName().endsWith(".vdata"));
        if(mediaFiles != null){

            ContentResolver resolver = context.getContentResolver();
            Cursor vaultFilesCursor = ContentManager.queryVaultFiles(context, resolver, false, false);
            vaultFilesCursor.moveToFirst();

            // Maps each provider path to its row id so every listed file is matched with one
            // lookup. If a path appears twice, the later row's id wins.
            HashMap<String,Integer> map = new HashMap<>();
            int pathColumnIndex = vaultFilesCursor.getColumnIndex("_data");
            int idColumnIndex = vaultFilesCursor.getColumnIndex("_id");
            while(!vaultFilesCursor.isAfterLast()){

                map.put(vaultFilesCursor.getString(pathColumnIndex), vaultFilesCursor.getInt(idColumnIndex));

                vaultFilesCursor.moveToNext();
            }
            vaultFilesCursor.close();

            ContentManager.AsyncUpdater mAsyncUpdater = new ContentManager.AsyncUpdater(context);

            for(int i = 0, l = mediaFiles.length; i < l; ++i) {
                File oldVaultFile = mediaFiles[i];
                Integer id = map.get(oldVaultFile.getPath());
                if(id != null){
                    // The subfolder comes from the file's position in the listing, not from the
                    // row id. For example, i = 10 gives hex a, padded to 0a, and i = 300 gives 300
                    // % 256 = 44, hex 2c. The index counts every listed file, matched or not.
                    String subDir = Integer.toHexString(i % 256);
                    if(subDir.length() == 1)
                        subDir = "0" + subDir;

                    File newVaultSubDir = new File(vaultDataDir, subDir);
                    File newVaultLocation = new File(newVaultSubDir, oldVaultFile.getName());
                    try {
                        FileHelper.moveFile(oldVaultFile, newVaultLocation, null);
                        ContentValues cv = new ContentValues();
                        cv.put("_data", newVaultLocation.getPath());
                        // The new path is queued on the AsyncUpdater under the row id, and only
                        // after the file move has succeeded.
                        mAsyncUpdater.updateStatus(id, cv);
                    }catch(IOException ignore){

                    }

                }
            }
        }
    }

    /**
     * Applies the same move-and-update pattern as migrateVaultDataStructure, but to every entry of
     * the completed-downloads folder rather than only .vdata files. Entries whose path matches a
     * provider row go into a subfolder picked by index % 256, and the row's _data is updated.
     * Unmatched entries and failed moves stay where they are.
     */
    private static void importCompletedDownloads(Context context) {
        File completedDownloads = Settings.getDownloadCompletedDir(context);
        File vaultDataDir = Settings.getVaultDataFile(context);
        File[] completedDownloadList = completedDownloads.listFiles();
        if(completedDownloadList != null) {
            ContentResolver resolver = context.getContentResolver();

            Cursor vaultFilesCursor = ContentManager.queryVaultFiles(context, resolver, false, false);

            HashMap<String, Integer> map = new HashMap<>();

            vaultFilesCursor.moveToFirst();
            int pathColumnIndex = vaultFilesCursor.getColumnIndex("_data");
            int idColumnIndex = vaultFilesCursor.getColumnIndex("_id");
            while (!vaultFilesCursor.isAfterLast()) {
                map.put(vaultFilesCursor.getString(pathColumnIndex), vaultFilesCursor.getInt(idColumnIndex));

                vaultFilesCursor.moveToNext();
            }
            vaultFilesCursor.close();

            ContentManager.AsyncUpdater mAsyncUpdater = new ContentManager.AsyncUpdater(context);

            for (int i = 0, l = completedDownloadList.length; i < l; ++i) {
                File oldVaultFile = completedDownloadList[i];
                Integer id = map.get(oldVaultFile.getPath());
                if (id != null) {
                    String subDir = Integer.toHexString(i % 256);
                    if (subDir.length() == 1)
                        subDir = "0" + subDir;

                    File newVaultSubDir = new File(vaultDataDir, subDir);
                    File newVaultLocation = new File(newVaultSubDir, oldVaultFile.getName());
                    try {
                        FileHelper.moveFile(oldVaultFile, newVaultLocation, null);
                        ContentValues cv = new ContentValues();
                        cv.put("_data", newVaultLocation.getPath());
                        mAsyncUpdater.updateStatus(id, cv);
                    } catch (IOException ignore) {

                    }
                }
            }
        }
    }

    /**
     * Tries to rebuild vault entries for files left in the vault's .temp folder. For each file it
     * reads up to the last 1024 bytes, scans backwards for a gzip header, and decompresses a
     * rebuilt gzip fragment from that point as a DataInputStream holding a version string and tag
     * data. A decoded item is tagged and vaulted, and the count of successes is saved to Settings
     * only when at least one file succeeded.
     */
    private static void recoverCorruptedFiles(Context context) {
        File failed = new File(Settings.getVaultyFile(context), ".temp");
        File[] files = failed.listFiles();
        int counter = 0;
        if (files != null) {
            for(File file : files){
                try {
                    int nextMemoryBufferSize = 1024;
                    // Start of the tail window: for a 5000-byte file it is 5000 - 1024 = 3976.
                    long startExtractIndex = file.length() - nextMemoryBufferSize;
                    byte[] buffer = new byte[nextMemoryBufferSize];
                    int bytesRead;
                    try (FileInputStream corruptBackupFileStream = new FileInputStream(file)) {
                        corruptBackupFileStream.skip(startExtractIndex);
                        bytesRead = corruptBackupFileStream.read(buffer);
                    }


                    // Scans from bytesRead - 20 down to 0, so the latest header in the tail is
                    // tried first and at least 20 bytes follow any candidate. If read returned -1,
                    // the loop does not run. The first candidate that decodes ends the search for
                    // this file through break. A candidate that throws is skipped, and the scan
                    // continues at earlier offsets.
                    for(int i = bytesRead - 20; i >= 0; i--){
                        //We are looking for the header of a gzip stream
                        if((((short)buffer[i] & 0xff) | (((short)buffer[i + 1] & 0xff) << 8)) == GZIPInputStream.GZIP_MAGIC) {

                            // Example: with bytesRead 1024 and a header at i = 900, the fragment
                            // is 124 bytes. Ten header bytes are copied, the next 4 are dropped,
                            // and the remaining 110 follow them, which leaves the last 4 bytes of
                            // gzipBuffer zero.
                            int fragLength = bytesRead - i;
                            byte[] gzipBuffer = new byte[fragLength];
                            ByteArrayInputStream bs = new ByteArrayInputStream(buffer, i, fragLength);
                            bs.read(gzipBuffer, 0, 10);                     //load header data
                            bs.read(new byte[4]);                        //skip size marker
                            bs.read(gzipBuffer, 10, fragLength - 14);   //load extra header data
                            try {
                                GZIPInputStream gzis = new GZIPInputStream(new ByteArrayInputStream(gzipBuffer));
                                DataInputStream dis = new DataInputStream(gzis);
                                MediaItem mediaItem = new MediaItem();
                                /**
                                 * Step 1. Read & ignore version
                                 */
                                dis.readUTF();
                                // The item is pointed at the temp file itself before its tags are
                                // read, so tagFile and vault act on that file.
                                mediaItem.setFilePath(file.getPath());
                                /**
                                 * Step 2. Recover Tag Data
                                 */
                                mediaItem.readTagData(dis);
                                ContentResolver resolver = context.getContentResolver();
                                mediaItem.tagFile(resolver);

                                MediaItem.ResultCode resultCode = MediaItem.ResultCode.SUCCESS;
                                // vault receives the item's collectionId field, and only a SUCCESS
                                // result counts toward the recovered total.
                                resultCode = mediaItem.vault(resolver, mediaItem.collectionId, null);

                                if(MediaItem.ResultCode.SUCCESS == resultCode)
                                    counter++;

                                break;
                            } catch (NullPointerException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        if(counter > 0)
            Settings.setMistaggedRecoveredCount(counter);

    }

    /**
     * Makes sure the vault data folder has all 256 subfolders, named 00 to ff, which are the names
     * the move steps pick from. A missing folder is created with mkdirs only when the
     * DocumentFileWrapper for that path does not report a document file. For example, i = 15 gives
     * hex f, padded to 0f, and i = 255 gives ff.
     */
    private static void prepVaultDataDirs(Context context){

        File vaultDataDir = Settings.getVaultDataFile(context);

        for(int i = 0; i < 256; i++){
            String subDir = Integer.toHexString(i);
            if(subDir.length() == 1)
                subDir = "0" + subDir;

            File folder = new File(vaultDataDir, subDir);

            if(!folder.exists()){
                if(!new DocumentFileWrapper(context, context.getContentResolver(), folder, true, true).isDocumentFile()) {
                    folder.mkdirs();
                }
            }
        }
    }

    /**
     * Deletes each entry in the temporary external video folder through DocumentFileWrapper, then
     * removes the folder itself along with any parents left empty.
     */
    private static void deleteStaleTempVideos(Context context) {
        File folder = Settings.getTempExternalVideoFileLocation(context);
        File[] files = folder.listFiles();
        if(files != null){
            for(File file : files){
                new DocumentFileWrapper(context, context.getContentResolver(), file, false, false).delete();
            }
        }
        DocumentFileWrapper tempParentFolder = new DocumentFileWrapper(context, context.getContentResolver(), folder, true, false);
        tempParentFolder.deleteFileAndEmptyParents();
    }

    /**
     * Finds provider rows not marked deleted whose _data does not end in a dot followed by exactly
     * five characters. The pattern %._____ has five single-character wildcards, so a path ending
     * .vdata matches it and is left out. Each file found is renamed to a freshly generated vault
     * file name, a row is added for the new file, and the old row is deleted. If the rename fails,
     * the row is left as it is.
     */
    private static void fixExtensionlessVaultFiles(ContentResolver contentResolver) {

        ContentProviderClient client = contentResolver.acquireContentProviderClient(Provider.getContentUri());
        try {
            Cursor cursor = client.query(Provider.getContentUri(), null, "_data NOT LIKE '%._____' AND is_deleted=0", null, null);

            if (cursor != null) {
                DatabaseHelper.MediaColumnIndex vaultFilesColumns = new DatabaseHelper.MediaColumnIndex(cursor);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MediaItem mediaItem = new MediaItem(cursor, vaultFilesColumns);
                    File oldLocation = mediaItem.getFile();
                    // The generated name keeps the old file's parent folder, so the file stays in
                    // its subfolder.
                    File newLocation = FileHelper.uniqueFile(new File(oldLocation.getParentFile(), MediaItem.generateUniqueVaultFile().getName()));
                    if (oldLocation.renameTo(newLocation)) {
                        /**
                         * Add file to content provider.
                         */
                        try {
                            // The new row is added before the old one is deleted. If adding throws
                            // IOException, renaming back restores the file to the path the old row
                            // still holds.
                            new MediaItem(newLocation).addToVaultDB(client, false);
                            /**
                             * Delete old entry
                             */
                            mediaItem.delete(contentResolver);
                        }catch (IOException ignore){
                            newLocation.renameTo(oldLocation);
                        }
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                client.release();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless Settings records a vault folder being moved to. Otherwise it deletes the
     * provider rows under the old data folder and moves that folder's contents into the target's
     * data folder while a progress dialog shows counts. It then moves and merges the logs, deletes
     * the share, mistagged and private capture folders, deletes the old folder, and finally stores
     * the new location and clears the pending move. Until that last step runs, later calls still
     * see a move pending.
     */
    private static void moveVaultIfNeeded(Context context) {

        File vaultLocationBeingMovedTo = Settings.getVaultFolderBeingMovedTo();
        if (vaultLocationBeingMovedTo != null) {
            File oldLocation = Settings.getVaultDataFile(context);
            ContentResolver resolver = context.getContentResolver();
            Uri contentUri = Provider.getContentUri(context);
            // LIKE with the path plus % removes rows for the old folder and everything below it;
            // for example, an old folder /x/data removes /x/data/0a/f.vdata.
            resolver.delete(contentUri, "_data like ?", new String[]{oldLocation.getAbsolutePath() + "%"});

            StaticProgressDialog.ProgressDialogDetails prog = StaticProgressDialog.build(false, "Moving your vault");
            prog.setTotal(100);

            DocumentFileWrapper documentFile = new DocumentFileWrapper(context, resolver, oldLocation, true, false);
            DocumentFileWrapper[] files = documentFile.listDocumentFileWrappers();

            if (files != null) {
                // Work list for a breadth-first walk. Directories are replaced by their children,
                // files are moved, and the loop ends when the list is empty.
                ConcurrentLinkedQueue<DocumentFileWrapper> filesToMove = new ConcurrentLinkedQueue<>();

                Collections.addAll(filesToMove, files);

                DocumentFileWrapper destination = new DocumentFileWrapper(context, resolver, new File(vaultLocationBeingMovedTo, "data"), true, false);

                FileProgressListener listener = prog::updateProgress;

                // total counts moved files only, not directories, and drives both the estimate and
                // the dialog message.
                int total = 0;
                long startTime = System.currentTimeMillis();
                while (!filesToMove.isEmpty()) {
                    if(total > 0) {
                        // The estimate is milliseconds per moved file times the entries still
                        // queued, and it is only logged. For example, 20000 ms for 40 files is 500
                        // ms each, so 60 queued entries give 30000 ms, shown as hours, minutes and
                        // seconds.
                        long rate = (System.currentTimeMillis() - startTime) / total;
                        long remaining = rate * (filesToMove.size());
                        Log.d("eta", DurationFormatUtils.formatDurationHMS(remaining));
                    }
                    DocumentFileWrapper next = filesToMove.poll();
                    // The plural quantity is moved plus queued entries, and the message shows the
                    // entry being handled as total + 1 of that sum. Queued directories count until
                    // they are expanded.
                    prog.setMessage(context.getResources().getQuantityString(R.plurals.dialog_moving_vault_items_msg,filesToMove.size() + total, total + 1, total + filesToMove.size())).update();

                    // A directory that is empty, or whose listing is null, is deleted instead of
                    // queued.
                    if (next.isDirectory()) {
                        DocumentFileWrapper subFiles[] = next.listDocumentFileWrappers();
                        if (subFiles != null && subFiles.length > 0) {
                            Collections.addAll(filesToMove, subFiles);
                        } else {
                            FileHelper.deleteFile(next.file);
                        }
                    } else {
                        try {
                            // Every file goes straight into the single destination folder under a
                            // unique child name, so the old subfolder layout is flattened there.
                            DocumentFileWrapper destinationFile = destination.getUniqueChild(next.getName(), next.isDirectory());

                            // On IOException the file stays where it is but is still counted as
                            // handled.
                            next.moveFile(destinationFile, listener);
                            next.deleteFileAndEmptyParents();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ++total;
                    }
                }
            }

            // LogFileHelper is given the .nomedia path in the new vault folder as its log target.
            // The external log file is deleted afterwards.
            File logInVault = new File(vaultLocationBeingMovedTo, ".nomedia");
            LogFileHelper.moveAndMergeLogsAsNeeded(context, logInVault);

            File logOutOfVault = LogFileHelper.getExternalLogFile();
            logOutOfVault.delete();

            try {
                // An IOException from one of the three deletions skips the ones after it, but the
                // old folder is still deleted and the new location stored below.
                FileUtils.deleteDirectory(Settings.getShareLocation());
                FileUtils.deleteDirectory(Settings.getMisTaggedLocation(context));
                FileUtils.deleteDirectory(Settings.getAppPrivateCaptureLocation(context));
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileHelper.deleteFile(oldLocation);
            /**
             * Save new location of the vault
             */
            Settings.setVaultLocation(vaultLocationBeingMovedTo.getAbsolutePath());
            Settings.setVaultFolderBeingMovedTo(null);

            prog.close();
        }
    }

    /**
     * Looks up every provider row with a video MIME type. For each file whose InputStreamHolder
     * reports it as obscured, it moves the file between the 00 and 01 subfolders of its parent and
     * rewrites that row's _data by _id. A file in 00 goes to 01, and a file in any other folder
     * goes to 00. Paths and ids are copied into a list, and the cursor is closed before any file
     * work.
     */
    private static void fixObfuscatedVideos(Context context){
        ContentResolver contentResolver = context.getContentResolver();

        String[] projection = new String[]{"_data", "_id"};
        String[] selectionArgs = new String[]{"video%"};
        Cursor cursor = contentResolver.query(Provider.getContentUri(context), projection,
                "mime_type like ?", selectionArgs, null);

        ArrayList<Pair<File,Integer>> vaultFiles = new ArrayList<>();

        // The do/while runs only when the cursor has rows, since an empty cursor has no first row
        // to read.
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                File vaultFile = new File(cursor.getString(0));
                Integer id = cursor.getInt(1);

                vaultFiles.add(new Pair<File, Integer>(vaultFile, id));
            }while(cursor.moveToNext());
        }
        cursor.close();

        for(Pair<File,Integer> container : vaultFiles) {
            try {
                // The stream holder is opened only to test isObscured and is closed before the
                // file is moved.
                FileHelper.InputStreamHolder test = FileHelper.InputStreamHolder.getInputStreamHolder(container.first);
                boolean isObscured = test.isObscured();
                test.close();

                if(isObscured){

                    DebugLog.log(DebugLog.Tag.SCAN, "fixing obscured video file " + container.first.getPath());
                    File currentFolder = container.first.getParentFile();
                    File newFolder;
                    if("00".equals(currentFolder.getName())){
                        newFolder = new File(currentFolder.getParent(), "01");
                    }else{
                        newFolder = new File(currentFolder.getParent(), "00");
                    }

                    File newLocation = new File(newFolder, container.first.getName());
                    // If the move throws, the IOException also skips the provider update, so the
                    // row keeps its old path.
                    FileHelper.moveFile(container.first, newLocation, false, null, null, false);

                    // Create DatabaseHelper.MediaColumn values to update.
                    ContentValues val = new ContentValues();
                    val.put("_data", newLocation.getPath());
                    // Selection criteria.
                    String whereTo = "_id = ?";
                    String[] selectArgs = {container.second.toString()};
                    // Update Query
                    contentResolver.update(Provider.getContentUri(), val, whereTo, selectArgs);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reconciles the provider with files on disk and in MediaStore, then reports STEP_COMPLETE
     * with no time estimate and drops the listener.
     */
    private static void scannerHoneycombPlus(Context context) {

        ContentResolver c = context.getContentResolver();
        rebuildDatabaseFromFilesContentProvider(context, c);

        currentStep.set(UpgradeProgressListener.STEP_COMPLETE);
        updateProgress(UpgradeProgressListener.REMAINING_TIME_NO_ESTIMATE);
        mUpgradeProgressListener.set(null);
    }

    /**
     * Moves files from the vault root into its data folder and starts the media-scan consumer
     * thread. On a full scan it also gathers older-layout .vdata files from every mount point,
     * plus plain files directly in the data folder, and imports them. The full-scan flag is read
     * here while it is still set, because runScanners records completion only after this method
     * returns.
     */
    private static void scannerGingerbread(Context context){

        File vaultDir = Settings.getVaultyFile(context);

        updateV3ToV4(vaultDir);

        boolean fullScan = Settings.isFullScanNeeded(context);

        /**
         * Step 1. Start Photo Scanner.
         */

        scanPhoto(context, scanQueue, isFinished);

        /**
         * Step 2. Scan for and import files from older vaults.
         */
        if (fullScan) {

            LogFileHelper.addLine("started full scan");

            // findImportV3Files moves what it can into the data folder while it lists. The
            // returned set therefore holds new paths for moved files and original paths for files
            // that could not be moved.
            Set<File> addedV3FilesList = findImportV3Files(context);

            // Only plain files directly in the data folder are added; subfolders are skipped. A
            // moved file can appear both here and in the set above, and importIntoProvider
            // collapses such pairs because they share a canonical path.
            File[] v4FilesArray = Settings.getVaultDataFile(context).listFiles();

            ArrayList<File> filesToImport = new ArrayList<>(addedV3FilesList.size() + (v4FilesArray != null ? v4FilesArray.length : 0));
            for(File v : addedV3FilesList)
                filesToImport.add(v);
            if(v4FilesArray != null){
                for(File v : v4FilesArray){
                    if(v.isFile())
                        filesToImport.add(v);
                }
            }

            // The listener was already cleared by scannerHoneycombPlus, so these calls only reach
            // one registered in between.
            importIntoProvider(context, filesToImport);
            currentStep.set(UpgradeProgressListener.STEP_COMPLETE);
            updateProgress(UpgradeProgressListener.REMAINING_TIME_NO_ESTIMATE);
            mUpgradeProgressListener.set(null);

            LogFileHelper.addLine("Scan completed");
        }
    }

    /**
     * Connects to the system media scanner. Once connected, a worker thread named scan photos
     * takes files from the queue, resolves each canonical path (falling back to the absolute
     * path), and asks the scanner to scan it. Each completed scan deletes the row at the returned
     * URI, selecting it by the URI's last path segment as _id.
     */
    private static void scanPhoto(final Context context, final LinkedBlockingQueue<File> unvaultedFiles, final AtomicBoolean finished){
        msConn = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                new Thread(() -> {
                    // The worker keeps going while files remain or the producer has not set
                    // finished. When the queue is empty it sleeps 50 ms, and it stops only when
                    // finished is true and the queue is empty, then disconnects.
                    while (!unvaultedFiles.isEmpty() || !finished.get()) {
                        File next = unvaultedFiles.poll();
                        if (next != null) {
                            if (msConn != null) {
                                String canonicalPath = next.getAbsolutePath();
                                try {
                                    canonicalPath = next.getCanonicalPath();
                                } catch (IOException e) {
                                    //Unable to get canonical path so we'll just deal with it
                                }
                                try {
                                    msConn.scanFile(canonicalPath, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                //ignore
                            }
                        }
                    }
                    if (msConn != null)
                        msConn.disconnect();
                    msConn = null;
                }, "scan photos").start();
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                //The last section of the URI is the item's ID.
                List<String> pathSegments = uri.getPathSegments();
                // Example: for a URI whose last segment is 42, the delete targets _id=42 at that
                // URI.
                String id = pathSegments.get(pathSegments.size() - 1);

                String selection = "_id=?";
                String[] selectionArgs = {id};
                context.getContentResolver().delete(uri, selection, selectionArgs);

            }
        });
        msConn.connect();
    }

    /**
     * Imports into the provider every given file that has no row yet. Files are keyed by canonical
     * parent plus name, so two paths to the same file collapse into one entry. Provider paths are
     * then removed from that map, first as stored and, if that misses, in canonical form. What
     * remains is turned into ContentValues on this thread and queued for a background importer.
     * Because the method is synchronized, overlapping calls run one after another.
     */
    private static synchronized void importIntoProvider(Context context, ArrayList<File> filesToImport) {
        ContentResolver contentResolver = context.getContentResolver();

        if (filesToImport != null) {
            HashMap<String, File> removeIfInserted = new HashMap<>(filesToImport.size());

            CanonicalPathCache canonicalPathCache = new CanonicalPathCache();
            for (File v : filesToImport) {
                String canonicalParentPath = canonicalPathCache.getCanonicalParent(v);
                // When the canonical parent cannot be resolved, the absolute path is used as the
                // key.
                if (null == canonicalParentPath)
                    removeIfInserted.put(v.getAbsolutePath(), v);
                else
                    removeIfInserted.put(new File(canonicalParentPath, v.getName()).getPath(), v);
            }

            // Column 0 of this cursor is read as the stored path.
            Cursor cursor = ContentManager.queryVaultFiles(context, contentResolver, null, null);

            // An empty provider skips this loop, so every given file stays in the map and is
            // imported.
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();

                do {
                    String path = cursor.getString(0);
                    if (removeIfInserted.remove(path) == null) {
                        File v = new File(path);
                        String canonicalPath = canonicalPathCache.getCanonicalParent(v);
                        if (canonicalPath != null)
                            removeIfInserted.remove(new File(canonicalPath, v.getName()).getPath());
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();

            StaticProgressDialog.ProgressDialogDetails upgradeProgress = StaticProgressDialog.build(false, context.getString(R.string.import_progress_dialog_importing));

            long t = System.currentTimeMillis();

            int total = removeIfInserted.size();
            totalFilesToImport.set(total);
            currentStep.set(UpgradeProgressListener.STEP_IMPORTING);

            AtomicBoolean finished = new AtomicBoolean(false);
            LinkedBlockingQueue<ContentValues> cvQueue = new LinkedBlockingQueue<>();

            // The importer starts before any values are produced, so inserts overlap with reading
            // files.
            startImporter(contentResolver, cvQueue, finished);

            upgradeProgress.setTotal(total).moveToTop();

            int i = 0;
            for (File file : removeIfInserted.values()) {
                // The reported count is the number of files already handled, set before the index
                // advances: for the first file it is 0.
                totalFilesImported.set(i);
                i++;
                MediaItem mediaItem = null;
                try {
                    // A file that fails to load or to queue is printed and skipped, but it still
                    // counts toward progress.
                    mediaItem = new MediaItem(file);
                    cvQueue.put(mediaItem.getContentValues());
                } catch (InterruptedException | IOException e) {
                    e.printStackTrace();
                }

                long elapsedTime = System.currentTimeMillis() - t;
                // An estimate is given only after 20 s: seconds left = elapsed ms / handled *
                // remaining / 1000. For example, 30000 ms after 100 of 1000 files is 300 ms each,
                // times 900 gives 270000 ms, or 270 seconds. The dialog is also advanced only in
                // this branch.
                if (elapsedTime > 20000) {
                    updateProgress((int) ((elapsedTime / i * (total - i)) / 1000));
                    upgradeProgress.updateProgress(i);
                } else {
                    updateProgress(UpgradeProgressListener.REMAINING_TIME_NO_ESTIMATE);
                }
            }

            // Tells the importer to stop once its queue is empty. Nothing here waits for it, so
            // the last batches may be inserted after this method returns.
            finished.set(true);

            upgradeProgress.close();
        }

        // Reports the run as fully imported even when filesToImport was null, using whatever total
        // the counter held.
        totalFilesImported.set(totalFilesToImport.get());
        updateProgress(UpgradeProgressListener.REMAINING_TIME_NO_ESTIMATE);
    }

    /**
     * Consumer for importIntoProvider. It snapshots the queue size, polls that many values into an
     * array, and bulk-inserts them as one batch. When the queue is empty it sleeps 50 ms. It ends
     * once finished is true and the queue is drained, so values queued before finished is set are
     * still inserted.
     */
    private static void startImporter(final ContentResolver contentResolver, final LinkedBlockingQueue<ContentValues> cvQueue, final AtomicBoolean finished) {
        new Thread(() -> {
            while(!cvQueue.isEmpty() || !finished.get()) {
                int valuesCount = cvQueue.size();
                if(valuesCount > 0) {
                    ContentValues[] cvs = new ContentValues[valuesCount];
                    for(int i = 0; i < valuesCount; i++){
                        /**
                         * FIXME what if a concurrent call is made here.
                         */
                        cvs[i] = cvQueue.poll();
                    }
                    contentResolver.bulkInsert(Provider.getContentUri(), cvs);
                }else{
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        //ignore
                    }
                }
            }
        }, "importer").start();
    }

    /**
     * Sends the shared step, total and imported counts, plus the given seconds estimate, to the
     * registered listener if there is one. REMAINING_TIME_NO_ESTIMATE (-1) means no estimate.
     */
    private static void updateProgress(int remaining) {
        UpgradeProgressListener listener = mUpgradeProgressListener.get();
        if (listener != null) {
            listener.onUpdateProgress(currentStep.get(), Scanners.totalFilesToImport.get(), Scanners.totalFilesImported.get(), remaining);
        }
    }

    /**
     * Does nothing without storage permission. Otherwise it creates and executes an AsyncTask on
     * the UI thread. A dialog is shown before work starts, the background step waits until no scan
     * is running and then runs one, and on completion a toast is shown and the dialog closed.
     * Because it waits rather than returning early, a call made during a scan gets its own scan
     * afterwards, unless another scan claims isScanning first, in which case runScanners returns
     * at once.
     */
    public static void runScannersAsync(final AppCompatActivity context, final boolean checkVaultLocation) {
        if (RuntimePermissions.hasStoragePermissions(context)) {
            context.runOnUiThread(() -> new AsyncTask<Integer, Integer, Integer>() {
                public StaticProgressDialog.ProgressDialogDetails progressDialog;

                @Override
                protected Integer doInBackground(Integer... p) {
                    Scanners.waitForScanner();
                    Scanners.runScanners(context, checkVaultLocation);
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    progressDialog = StaticProgressDialog.build(true, context.getString(R.string.import_progress_dialog_importing)).setMessage(context.getString(R.string.scanning_for_old_vaults)).update();
                }

                @Override
                protected void onProgressUpdate(Integer... values) {

                }

                @Override
                protected void onPostExecute(Integer result) {
                    //TODO force reload of data.
                    Toast.makeText(context, R.string.scan_completed, Toast.LENGTH_LONG).show();
                    progressDialog.close();
                }
            }.execute(null, null));
        }
    }

    /**
     * Starts a scanner thread only when no scan is flagged. If two calls pass that check together,
     * the compareAndSet in runScanners lets only one thread do the work. The priority is
     * NORM_PRIORITY + 3, that is 5 + 3 = 8.
     */
    public static void runScannersThreaded(final Context context, final boolean checkVaultLocation) {
        if(!isScanning.get()) {
            Thread t = new Thread("scanner") {
                @Override
                public void run() {
                    Scanners.runScanners(context, checkVaultLocation);
                }
            };
            t.setPriority(Thread.NORM_PRIORITY + 3);
            t.start();
        }
    }

    /**
     * Searches every mount root from Storage for older-layout vault files, giving each root four
     * further passes into subfolders. Results go into one shared set, so a file reached twice is
     * counted once.
     */
    private static Set<File> findImportV3Files(Context context) {
        ArrayList<File> imogeFiles = Storage.getAllMountFiles();

        Set<File> addedVaultFiles = new HashSet<>();

        for (File file : imogeFiles) {
            findImportV3Files(context, addedVaultFiles, file, 4);
        }
        return addedVaultFiles;
    }

    /**
     * Lists startFolder through DocumentFileWrapper with a filter that accepts only names ending
     * in .vdata. For other names, the filter queues folders for the next pass and deletes the
     * cache and .sdata trees inside recognized old vault folders, so listing has side effects.
     * Accepted files are renamed into the vault data folder and their paths added to the set.
     * Starting at 4, passes run at depths 4, 3, 2, 1 and 0, so five folder levels are read.
     */
    private static Set<File> findImportV3Files(final Context context, Set<File> addedVaultFiles, File startFolder, int passesRemaining) {
        final ArrayList<File> dirsToScanOnNextPass = new ArrayList<>();

        // The step is reported only when it actually changes, avoiding a listener call for every
        // folder.
        if (currentStep.get() != UpgradeProgressListener.STEP_SCANNING) {
            currentStep.set(UpgradeProgressListener.STEP_SCANNING);
            updateProgress(UpgradeProgressListener.REMAINING_TIME_NO_ESTIMATE);
        }

        /**
         * Scan startFolder
         */
        DocumentFileWrapper documentFile = new DocumentFileWrapper(context, context.getContentResolver(), startFolder, true, false);

        String[] fileNames = documentFile.list(new FilenameFilter() {
            File vault = Settings.getVaultyFile(context);

            @Override
            public boolean accept(File dir, String name) {
                // A folder with either of these names (case-insensitive) that is not the current
                // vault and can be listed is queued, along with its .temp, .capture and data
                // subfolders. The name itself is never accepted, because the filter falls through
                // to return false.
                if (name.equalsIgnoreCase(".Vaulty") || name.equalsIgnoreCase("vaulty")) {
                    File file = new File(dir, name);
                    if (!file.getAbsolutePath().equalsIgnoreCase(vault.getAbsolutePath()) && file.list() != null) {
                        dirsToScanOnNextPass.add(file.getAbsoluteFile());
                        dirsToScanOnNextPass.add(new File(file, ".temp"));
                        dirsToScanOnNextPass.add(new File(file, ".capture"));
                        dirsToScanOnNextPass.add(new File(file, "data"));
                        File tempMediaFiles = new File(file, "cache");
                        FileHelper.deleteTree(tempMediaFiles, 0, true, true);
                        File stagingArea = new File(file, ".sdata");
                        FileHelper.deleteTree(stagingArea, 0, true, true);
                    }
                } else {
                    if (name.endsWith(".vdata"))
                        return true;
                    // Dot-less names that are directories are queued for the next pass. A match
                    // with the old vault folder name from Config also queues its .temp and clears
                    // its cache and .sdata.
                    if (!name.contains(".")) {
                        File sub = new File(dir, name);
                        if(sub.isDirectory()) {
                            dirsToScanOnNextPass.add(sub);
                            if(name.equalsIgnoreCase(Config.PATH_VAULT_V3.getName())) {
                                File old_temp = new File(sub, ".temp");
                                dirsToScanOnNextPass.add(old_temp);
                                File tempMediaFiles = new File(sub, "cache");
                                FileHelper.deleteTree(tempMediaFiles, 0, true, true);
                                File stagingArea = new File(sub, ".sdata");
                                FileHelper.deleteTree(stagingArea, 0, true, true);
                            }
                        }
                    }
                }
                return false;
            }
        });
        if (fileNames != null) {
            // Progress is counted per accepted name in this folder and restarts at 0 for each
            // folder scanned.
            totalFilesToImport.set(fileNames.length);
            totalFilesImported.set(0);
            App.getContext().getContentResolver();

            currentStep.set(UpgradeProgressListener.STEP_MOVING);

            File vaultDir = Settings.getVaultDataFile(context);
            Set<String> unmovableRoots = new HashSet<>();
            for (String filename : fileNames) {
                File file = new File(startFolder, filename);
                // Every name here sits directly in startFolder, so this parent is the same for all
                // of them. After one failed rename, the rest of this folder is added in place
                // without trying.
                String canonicalSrcRoot = file.getParent();

                //Check if we know that this can't be moved already
                if(!unmovableRoots.contains(canonicalSrcRoot)) {
                    int i = 0;
                    // Collisions get a growing numeric prefix: if a.vdata exists, 1a.vdata is
                    // tried, then 2a.vdata, and so on.
                    File newLocation = new File(vaultDir, filename);
                    while (newLocation.exists()) {
                        i++;
                        newLocation = new File(vaultDir, i + filename);
                    }

                    // renameTo can fail, for example across file systems. The file is then kept at
                    // its original path in the set.
                    if (file.renameTo(newLocation)) {
                        addedVaultFiles.add(newLocation);
                    } else {
                        /* Add to unmovable list and don't try to move anything else from here*/
                        addedVaultFiles.add(file);
                        unmovableRoots.add(canonicalSrcRoot);
                    }
                    totalFilesImported.incrementAndGet();
                    updateProgress(UpgradeProgressListener.REMAINING_TIME_NO_ESTIMATE);
                }else{
                    addedVaultFiles.add(file);
                }
            }
        }

        /**
         * And then recurse
         */
        if (passesRemaining > 0) {
            for (File dir : dirsToScanOnNextPass) {
                findImportV3Files(context, addedVaultFiles, dir, passesRemaining - 1);
            }
        }
        return addedVaultFiles;
    }

    /**
     * Compares each provider row that has an absolute path against two sources: whether its file
     * exists on disk, and whether MediaStore lists that path as a .vdata file. Row ids are sorted
     * into three lists, and files that should be gone are deleted. MediaStore paths with no row
     * are moved into the vault data folder or imported, and then the lists are applied to the
     * provider. An IllegalStateException while reading rows returns before any of that, after the
     * cursor is closed.
     */
    private static void rebuildDatabaseFromFilesContentProvider(Context context, ContentResolver contentResolver) {
        HashSet<String> remainingVaultFilesThatHaventBeenFound = getVdataFromFilesContentProvider(contentResolver);

        String[] projection = new String[]{"_data", "_id",
                "is_deleted", "is_missing",
                "is_SYNCED"};

        // The selection keeps rows whose _data starts with a slash, which are absolute file paths.
        Cursor cursor = contentResolver.query(Provider.getContentUri(), projection, "_data LIKE \"/%\"", null, null);

        if (cursor != null) {

            ArrayList<Integer> missingItems = new ArrayList<>();
            ArrayList<Integer> missingDeletedItems = new ArrayList<>();
            ArrayList<Integer> itemsReturnedFromMissing = new ArrayList<>();
            try {
                totalFilesToImport.set(cursor.getCount());
                cursor.moveToFirst();

                int dataIndex = cursor.getColumnIndex("_data");
                int isDeletedIndex = cursor.getColumnIndex("is_deleted");
                int isMissingIndex = cursor.getColumnIndex("is_missing");
                int isSyncedIndex = cursor.getColumnIndex("is_SYNCED");
                int idIndex = cursor.getColumnIndex("_id");

                // One listing of the data folder answers existence for files directly in it. Files
                // elsewhere, such as in its subfolders, fall back to one File.exists call each.
                File vaultFolder = Settings.getVaultDataFile(context);

                String vaultFolderPath = vaultFolder.getPath();
                String[] vaultFolderList = vaultFolder.list();

                Set<String> filesThatExist = new HashSet<>();
                if (vaultFolderList != null) {
                    Collections.addAll(filesThatExist, vaultFolderList);
                }

                while (!cursor.isAfterLast()) {

                    // Position is zero-based, so the first row reports 1 imported.
                    totalFilesImported.set(cursor.getPosition() + 1);

                    boolean isDeleted = cursor.getInt(isDeletedIndex) != 0;
                    boolean isMissing = cursor.getInt(isMissingIndex) != 0;
                    boolean isSynced = cursor.getInt(isSyncedIndex) != 0;

                    int id = cursor.getInt(idIndex);
                    String path = cursor.getString(dataIndex);
                    File currentFile = new File(path);
                    boolean fileExists;

                    if (currentFile.getParent().equals(vaultFolderPath)) {
                        fileExists = filesThatExist.contains(currentFile.getName());
                    } else {
                        fileExists = currentFile.exists();
                    }
                    updateProgress(UpgradeProgressListener.REMAINING_TIME_NO_ESTIMATE);

                    // Removing the path here means any MediaStore entry still left in the set
                    // afterwards has no provider row.
                    if (remainingVaultFilesThatHaventBeenFound.remove(path)) {
                        /**
                         * File found in content provider and in the vault folder.
                         */
                        if (isMissing && fileExists) {
                            /**
                             * File was previously missing, but now we've found it.
                             */
                            itemsReturnedFromMissing.add(id);
                        } else if (isMissing == false && fileExists == false) {
                            /**
                             * File was NOT missing, but we've lost it.
                             */
                            if (isDeleted) {
                                //The file has been picked up by android content provider, but we deleted it
                                missingDeletedItems.add(id);
                            } else {
                                //User deleted it, not us
                                missingItems.add(id);
                            }
                        } else {
                            if (fileExists && isDeleted) {
                                //It was deleted previously but still exists
                                new DocumentFileWrapper(context, context.getContentResolver(), currentFile, false, false).delete();
                            }
                        }

                    } else {
                        // For rows MediaStore does not list: a deleted row whose file still exists
                        // has the file removed. A deleted row with no file is marked missing only
                        // if it was synced and not already missing. A live row is marked missing
                        // when its file is gone, or returned when a missing one reappears.
                        // Example: is_deleted 0, is_missing 1 and the file present gives a
                        // returned item, later cleared with setMissing(false).
                        if (true == isDeleted) {
                            /**
                             * This file was marked as deleted, but still exists
                             */
                            if (fileExists) {
                                new DocumentFileWrapper(context, context.getContentResolver(), currentFile, false, false).delete();
                            } else {
                                if (isSynced && !isMissing) {
                                    missingItems.add(id);
                                }
                            }
                        } else {
                            if (!isMissing && !fileExists) {
                                missingItems.add(id);
                            } else if (isMissing && fileExists) {
                                itemsReturnedFromMissing.add(id);
                            }
                        }
                    }

                    cursor.moveToNext();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            } finally {
                cursor.close();
            }

            /**
             * Iterate through any leftover files and see if we can at least move them to where they should be.
             */
            for (Iterator<String> iterator = remainingVaultFilesThatHaventBeenFound.iterator(); iterator.hasNext(); ) {
                String filePath = iterator.next();
                File vaultFile = new File(filePath);
                if (moveToVaultDir(vaultFile)) {
                    iterator.remove();
                }
            }

            ArrayList<File> filesToImport = new ArrayList<>(remainingVaultFilesThatHaventBeenFound.size());
            for(String path : remainingVaultFilesThatHaventBeenFound){
                filesToImport.add(new File(path));
            }
            importIntoProvider(context, filesToImport);

            // Returned items get their missing flag cleared in one call.
            if (itemsReturnedFromMissing.size() > 0) {
                int[] missingIds = new int[itemsReturnedFromMissing.size()];
                for (int i = 0; i < itemsReturnedFromMissing.size(); i++) {
                    missingIds[i] = itemsReturnedFromMissing.get(i);
                }
                ContentManager.setMissing(contentResolver, false, missingIds);
            }

            // Newly missing items are logged, flagged missing and then removed through
            // deleteMissing. Settings is told files went missing, and the last drive update is
            // reset to 0. A TimeFormatException from recording the event is ignored so that these
            // updates still run.
            if (missingItems.size() > 0) {
                int[] missingIds = new int[missingItems.size()];
                for (int i = 0; i < missingItems.size(); i++) {
                    missingIds[i] = missingItems.get(i);
                }

                try {
                    HelpServiceHelper.recordEvent(missingIds.length + " items missing of " + ContentManager.getVaultSize(context));
                }catch (TimeFormatException ignore){

                }
                LogFileHelper.addLine(missingItems.size() + " items went missing");
                ContentManager.setMissing(contentResolver, true, missingIds);

                ContentManager.deleteMissing(contentResolver, missingIds);

                Settings.setFilesMissing(true);
                Settings.setLastDriveUpdate(0);
            }

            // Deleted items whose files vanished are only flagged missing, not removed.
            if (missingDeletedItems.size() > 0) {
                int[] missingIds = new int[missingDeletedItems.size()];
                for (int i = 0; i < missingDeletedItems.size(); i++) {
                    missingIds[i] = missingDeletedItems.get(i);
                }
                ContentManager.setMissing(contentResolver, true, missingIds);
            }
        }

    }

    /**
     * Returns the paths MediaStore's external files table lists ending in .vdata, leaving out any
     * under a /.temp/ folder. It never returns null: a query that throws SQLiteException or
     * returns null yields an empty set. An IllegalStateException while reading keeps the paths
     * read so far.
     */
    private static HashSet<String> getVdataFromFilesContentProvider(ContentResolver contentResolver) {

        String[] projection = new String[]{"_data"};
        Uri uri = MediaStore.Files.getContentUri("external");
        HashSet<String> remainingVaultFilesThatHaventBeenFound = null;

        String vdataSelection = "_data LIKE \"%.vdata\" AND NOT _data LIKE \"%/.temp/%.vdata\"";

        Cursor vdataCursor = null;
        try {
            vdataCursor = contentResolver.query(uri, projection, vdataSelection, null, null);
        } catch(SQLiteException sqle) {}
        if (vdataCursor != null) {
            try {
                remainingVaultFilesThatHaventBeenFound = new HashSet<>(vdataCursor.getCount());
                vdataCursor.moveToFirst();
                int dataIndex = vdataCursor.getColumnIndex("_data");
                while (!vdataCursor.isAfterLast()) {
                    remainingVaultFilesThatHaventBeenFound.add(vdataCursor.getString(dataIndex));
                    vdataCursor.moveToNext();
                }
            } catch (IllegalStateException ignore) {
            } finally {
                vdataCursor.close();
            }
        }
        if (remainingVaultFilesThatHaventBeenFound == null) {
            remainingVaultFilesThatHaventBeenFound = new HashSet<>();
        }
        return remainingVaultFilesThatHaventBeenFound;
    }

    /**
     * The target is the file's name directly in the vault data folder. Returns true if the file is
     * already there or the rename succeeds, and false otherwise. A file in a data subfolder such
     * as 0a is therefore moved up to the top level.
     */
    private static boolean moveToVaultDir(File vaultFile) {
        File dest = new File(Settings.getVaultDataFile(App.getContext()), vaultFile.getName());
        if (dest.equals(vaultFile))
            return true;
        else if (vaultFile.renameTo(dest))
            return true;
        else
            return false;
    }

    /**
     * Copies every column of the current row into ContentValues, using the value type the cursor
     * reports; a null column falls through to the string case.
     */
    private static ContentValues rowToContentValues(Cursor cursor) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String columnName = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    //what do we do here?
                case Cursor.FIELD_TYPE_STRING:
                    cv.put(columnName, cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    cv.put(columnName, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    cv.put(columnName, cursor.getFloat(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    cv.put(columnName, cursor.getBlob(i));
            }
        }
        return cv;
    }

    /**
     * Maps a parent folder's path, as given, to its canonical path, so each folder is resolved
     * once per import. An IOException returns null and stores nothing, so that parent is tried
     * again for the next file.
     */
    private static class CanonicalPathCache extends HashMap<String, String> {
        public String getCanonicalParent(File file) {
            File parentFile = file.getParentFile();
            String parentPath = parentFile.getPath();
            String value = get(parentPath);
            if (value != null)
                return value;
            else {
                try {
                    String canonicalPath = parentFile.getCanonicalPath();
                    put(parentPath, canonicalPath);
                    return canonicalPath;
                } catch (IOException e) {
                    return null;
                }
            }
        }
    }

    /**
     * Moves plain files from the vault root into its data folder, except .nomedia in any case, and
     * reports progress under STEP_MOVING. A file whose move throws is left in the root. When done,
     * the counters are reset to 1 and 0. Nothing happens if the root cannot be listed.
     */
    private static void updateV3ToV4(File vaultDir) {
        File[] v3Files = vaultDir.listFiles();
        if (v3Files != null) {
            File vaultDataDir = new File(vaultDir, "data");
            vaultDataDir.mkdirs();
            totalFilesToImport.set(v3Files.length);
            totalFilesImported.set(0);
            currentStep.set(UpgradeProgressListener.STEP_MOVING);
            for (File v3File : v3Files) {
                if (v3File.isFile() && !v3File.getName().equalsIgnoreCase(".nomedia")) {
                    File v4File = new File(vaultDataDir, v3File.getName());
                    try {
                        FileUtils.moveFile(v3File, v4File, null);
                        totalFilesImported.incrementAndGet();
                        updateProgress(UpgradeProgressListener.REMAINING_TIME_NO_ESTIMATE);
                    } catch (IOException e) {
                    }
                }
            }
            totalFilesToImport.set(1);
            totalFilesImported.set(0);
        }
    }

    /**
     * Blocks the calling thread, checking every 100 ms, until no scan is flagged. Interrupts are
     * swallowed, so an interrupt does not end the wait.
     */
    private static void waitForScanner() {
        while (isScanning.get()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignore) {

            }
        }
    }

    /**
     * Vaults captured media into collection 0.
     */
    static boolean importCapturedMedia(Context context) {
        return importCapturedMedia(context, 0);
    }

    /**
     * Returns an empty list for null, for a path that is not a directory, or when listing fails.
     */
    private static ArrayList<File> listFiles(File directory) {
        ArrayList<File> fileList = new ArrayList<>();
        if(directory != null && directory.isDirectory()){
            File[] fileArray = directory.listFiles();
            if(fileArray != null){
                CollectionUtils.addAll(fileList, fileArray);
            }
        }
        return fileList;
    }

    /**
     * Vaults every file found in the app's external Pictures folder and in the public capture
     * location into the given collection, pairing each with a same-named path under
     * Config.PATH_CAMERA. Returns true when at least one vault call reports SUCCESS. A file that
     * throws IOException is printed and skipped. The vault data folder is then imported into the
     * provider whether or not anything was vaulted.
     */
    public static boolean importCapturedMedia(Context context, int collectionId) {
        boolean vaultedFile = false;

        final File safFP = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        final File cameraFolder = Settings.getPublicCaptureLocation(context);

        final ArrayList<File> scanFiles = listFiles(safFP);
        scanFiles.addAll(listFiles(cameraFolder));

        ContentResolver resolver = context.getContentResolver();
        for(File file : scanFiles) {
            try {
                MediaItem cap = new MediaItem(file, new File(Config.PATH_CAMERA, file.getName()));
                MediaItem.ResultCode resultCode = cap.vault(resolver, collectionId, null);
                if(MediaItem.ResultCode.SUCCESS == resultCode)
                    vaultedFile = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        importVaultIntoProvider(context);

        return vaultedFile;
    }

    /**
     * Collects .vdata files, with the suffix matched case-insensitively, from directly in the
     * vault data folder and one level down in its subfolders. It hands them to importIntoProvider,
     * which skips those already in the provider. Deeper levels are not searched.
     */
    public static void importVaultIntoProvider(Context context) {
        File vaultedFolder = Settings.getVaultDataFile(context);

        /**
         * Initialize the collection files
         */
        ArrayList<File[]> fileCollections = new ArrayList<>();

        /**
         * Files without a sub directory
         */
        fileCollections.add(vaultedFolder.listFiles(File::isFile));

        /**
         * And inside of the sub directories
         */
        File[] subFolders = vaultedFolder.listFiles(File::isDirectory);
        if (subFolders != null) {
            for (File subDir : subFolders) {
                fileCollections.add(subDir.listFiles());
            }
        }

        ArrayList<File> orderedFiles = new ArrayList<>();
        for(File[] fileCollection : fileCollections){
            // listFiles returns null for an unreadable folder, so those entries are skipped.
            if(fileCollection != null){
                for(File f : fileCollection){
                    if(f.getName().toLowerCase().endsWith(".vdata"))
                        orderedFiles.add(f);
                }
            }
        }

        importIntoProvider(context, orderedFiles);
    }

    /**
     * Receives progress as a step code, the two totals, and a seconds estimate. The step codes run
     * from STEP_SCANNING (0) to STEP_COMPLETE (3).
     */
    public interface UpgradeProgressListener {
        int STEP_SCANNING = 0;
        int STEP_MOVING = 1;
        int STEP_IMPORTING = 2;
        int STEP_COMPLETE = 3;
        /**
         * Sentinel passed as timeRemainingSeconds when no estimate is available.
         */
        int REMAINING_TIME_NO_ESTIMATE = -1;

        public void onUpdateProgress(int step, int totalFilesToImport, int totalFilesImported, int timeRemainingSeconds);
    }

    /**
     * Replaces any earlier listener and immediately sends it the current state, so a listener
     * registered mid-scan sees progress at once.
     */
    public static void registerUpgradeProgressListener(UpgradeProgressListener listener) {
        mUpgradeProgressListener.set(listener);
        updateProgress(UpgradeProgressListener.REMAINING_TIME_NO_ESTIMATE);
    }

}
