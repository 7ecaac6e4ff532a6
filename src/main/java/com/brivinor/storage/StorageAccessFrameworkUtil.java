/*
 * Obtains and uses Storage Access Framework tree grants so the app can write to removable storage.
 * A grant is requested either through a scoped access intent on the first non-primary volume or
 * through a dialog that opens the document-tree picker. Either way, the result reaches
 * onStorageAccessActivityResult, which stores the tree URI in Settings, takes persistable
 * permission and clears the Storage cache. getDocumentFile later maps a plain File path onto one
 * of the stored tree URIs, then walks or creates the matching DocumentFile chain.
 * needsStorageAccessFramework combines the write permission, the presence of a removable mount and
 * existing access to decide whether to prompt.
 */
package com.brivinor.storage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.Device;
import saf.DocumentFile;
import com.android.easytracker.ActivityResultListener;
import com.android.easytracker.AnalyticsTrackedActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brivinor.lightspeed.R;
import com.brivinor.permission.RuntimePermissions;
import com.brivinor.settings.model.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class StorageAccessFrameworkUtil {
    private static final String TAG = "SAFUtil";

    /**
     * Written through SAF and read back through java.io in isSdCard, to show that both views reach
     * the same file.
     */
    private static final String SD_CARD_TEST_STRING = "test-string";
    /**
     * When overrideRequireSaf is true, needsStorageAccessFramework returns overrideRequireSafValue
     * instead of its computed result.
     */
    private static boolean overrideRequireSaf = false;
    private static boolean overrideRequireSafValue = false;

    /**
     * Always throws IllegalStateException, so calling it never changes either override flag.
     */
    public static void setOverrideRequireSafValue(boolean val) {
        throw new IllegalStateException("StorageAccessFrameworkUtil.setOverrideRequireSafValue(boolean) is only for testing");
    }

    /**
     * The listener is registered before the picker starts, and its requestCode ties the picker's
     * result back to it, which forwards the result to onStorageAccessActivityResult.
     */
    public static void triggerStorageAccessFramework(final AnalyticsTrackedActivity activity) {
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        ActivityResultListener listener = new ActivityResultListener(ActivityResultListener.RequestCodeType.STORAGE_ACCESS_FRAMEWORK) {
            @Override
            public void onActivityResult(AnalyticsTrackedActivity activity, int resultCode, Intent data) {
                onStorageAccessActivityResult(activity, resultCode, data);
            }
        };
        activity.registerActivityResultListener(listener);
        activity.startActivityForResult(intent, listener.requestCode);
    }

    /**
     * Uses the default title and message resources.
     */
    public static void displayStorageAccessDialog(AnalyticsTrackedActivity activity)
    {
        displayStorageAccessDialog(activity, R.string.storage_access_title, R.string.storage_access_message);
    }


    @SuppressLint("NewApi")
    private static void displayStorageAccessDialog(final AnalyticsTrackedActivity activity, final int titleResId, final int messageResId)
    {
        // Runs the checks on a background thread; the dialog branch posts its UI work back with
        // runOnUiThread.
        new Thread(() -> {
            // This device flag chooses between the platform per-volume access intent and the app's
            // own explanatory dialog.
            if (Device.USES_STORAGE_VOLUMES_DIALOG)
            {
                if (needsStorageAccessFramework(activity))
                {
                    StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
                    List<StorageVolume> storageVolumes = sm.getStorageVolumes();
                    // Removing the primary volume leaves only secondary volumes, and the first of
                    // those is targeted. For example, internal storage plus one SD card leaves
                    // just the SD card.
                    storageVolumes.remove(sm.getPrimaryStorageVolume());
                    if (storageVolumes.size() > 0)
                    {
                        StorageVolume volume = storageVolumes.get(0);
                        // A null directory name asks for the whole volume; if no intent comes
                        // back, nothing is shown.
                        Intent intent = volume.createAccessIntent(null);
                        if (intent != null)
                        {
                            ActivityResultListener listener = new ActivityResultListener(ActivityResultListener.RequestCodeType.SCOPED_DIRECTORY_ACCESS)
                            {

                                @Override
                                public void onActivityResult(AnalyticsTrackedActivity activity, int requestCode, Intent data)
                                {
                                    onStorageAccessActivityResult(activity, requestCode, data);
                                }
                            };
                            // If the activity is not visible, the request is dropped without
                            // registering the listener.
                            if (activity.isVisible()) {
                                activity.registerActivityResultListener(listener);
                                activity.startActivityForResult(intent, listener.requestCode);
                            }
                        }
                    }
                }
            } else
            {
                if (needsStorageAccessFramework(activity))
                {
                    activity.runOnUiThread(() -> {
                        // Skips the dialog when the activity is already finishing.
                        if(!activity.isFinishing()) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                            // Positive opens the tree picker, neutral opens the tutorial screen,
                            // and negative only dismisses.
                            alertDialog.setTitle(titleResId)
                                    .setMessage(messageResId)
                                    .setPositiveButton(R.string.storage_access_select,
                                            (dialog, which) -> triggerStorageAccessFramework(activity))
                                    .setNeutralButton(R.string.help, (dialog, which) -> new SelectSdTutorialVideoScreen(activity))
                                    .setNegativeButton(R.string.cancel, null).show();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Acts only on an OK result that carries a URI; a cancelled pick leaves Settings unchanged.
     */
    public static void onStorageAccessActivityResult(AnalyticsTrackedActivity activity, int resultCode, @Nullable Intent data)
    {
        Uri uri;
        if (resultCode == Activity.RESULT_OK && (uri = data.getData()) != null)
        {
            // Every stored URI is later scanned in order by getDocumentFile.
            Settings.addStorageAccessUri(uri.toString());
            // Only the read and write grant bits of the returned intent are persisted; all other
            // flags are masked off.
            final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.getContentResolver().takePersistableUriPermission(uri, takeFlags);

            // Clears Storage's cache so that later lookups see the new grant.
            Storage.clearCache();
        }
    }


    /**
     * Creates a probe file in the removable external files directory and resolves it under the
     * tree without creating anything. It writes the test string through the content resolver, then
     * polls up to 25 times with 10 ms sleeps, about 250 ms in all, for the plain file to hold that
     * string. The probe is deleted on both return paths.
     */
    private static boolean isSdCard(Context context, Uri uri) {
        File storageFile = new File(Storage.getRemovableExternalFilesDir(context), "snasvnosadkm");
        try {
            storageFile.createNewFile();
        } catch (IOException e) {
            logExceptionOnErrorLevel(e);
        }
        // Because createDirectoriesAutomatically is false, the lookup only assumes a URI from the
        // path.
        DocumentFile testFile = getDocumentFile(storageFile, context, uri, false, false);
        if (testFile == null) {
            storageFile.delete();
            return false;
        }
        writeTestStringToDocumentFile(context, testFile);

        boolean canWriteToDocumentFile = false;
        for (int i = 0; i < 25; ++i) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
            if (testFile.exists() && SD_CARD_TEST_STRING.equals(readTestStringFromFile(storageFile))) {
                canWriteToDocumentFile = true;
                break;
            }
        }
        storageFile.delete();
        return canWriteToDocumentFile;
    }

    /**
     * Returns Log.e's result, which callers ignore.
     */
    private static int logExceptionOnErrorLevel(Exception e) {
        return Log.e(TAG, e.toString());
    }

    @Nullable
    private static String readTestStringFromFile(File storageFile) {
        BufferedReader bufferedReader;
        String line;
        FileReader fileReader = null;
        bufferedReader = null;

        try {
            fileReader = new FileReader(storageFile);
            bufferedReader = new BufferedReader(fileReader);
            line = bufferedReader.readLine();
        } catch (IOException e) {
            logExceptionOnErrorLevel(e);
            line = null;
        } finally {
            IOUtils.closeQuietly(bufferedReader);
            IOUtils.closeQuietly(fileReader);
        }
        return line;
    }

    /**
     * Writes the string with no newline; closing the writer flushes it. If the resolver returns no
     * stream, nothing is written. An IOException is rethrown unchecked.
     */
    private static void writeTestStringToDocumentFile(Context context, DocumentFile testFile) {
        OutputStream outputStream = null;
        PrintWriter writer = null;
        try {
            outputStream = context.getContentResolver().openOutputStream(testFile.getUri());
            if (outputStream != null) {
                writer = new PrintWriter(outputStream);
                writer.write(SD_CARD_TEST_STRING);
            }
        } catch (IOException ex) {
            throw new RuntimeException("Something went wrong : " + ex.getMessage(), ex);
        } finally {
            IOUtils.closeQuietly(writer);
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Prompting is needed only when WRITE_EXTERNAL_STORAGE is granted, a removable mount exists
     * and no stored tree resolves the first removable mount. Both lookups run before the override
     * flag is checked.
     */
    public static boolean needsStorageAccessFramework(Context context) {
        // Holds whether any removable mount is present.
        boolean hasNewBuildVersion = hasAnSdCard();
        boolean hasAlreadyGivenAccess = hasSdCardStorageAccess(context);

        boolean shouldDisplaySaf = RuntimePermissions.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasNewBuildVersion && !hasAlreadyGivenAccess;
        boolean result = shouldDisplaySaf;
        if (overrideRequireSaf) {
            return overrideRequireSafValue;
        }
        return result;
    }

    /**
     * True when Storage lists at least one removable mount.
     */
    protected static boolean hasAnSdCard() {
        return Storage.getRemovableMountFiles().size() > 0;
    }

    /**
     * Access counts as granted when the first removable mount resolves through a stored tree; that
     * lookup uses the overload that creates entries.
     */
    public static boolean hasSdCardStorageAccess(Context context) {
        File externalMount = getExternalMount();
        return externalMount != null && getDocumentFile(externalMount, context) != null;
    }

    /**
     * @param file represents the file you want to display from the SD card
     * @param context used to getContentResolver()
     * @return a documentFile representing the file to get created on the SD card, null if you don't
     * have access to the SD card
     */

    public static DocumentFile getDocumentFile(final File file, final Context context) {
        // A path that does not exist yet reads as not a directory, so it is treated as a file.
        boolean isDirectory = file.isDirectory();
        return getDocumentFile(file, context, isDirectory, true);
    }


    public static DocumentFile getDocumentFile(final File file, final Context context, boolean isDirectory, boolean createDirectoriesAutomatically) {
        // Tries each stored tree URI in order; the first whose volume and directory prefix the
        // file path wins, and null means no match.
        for(String storageAccessUriString : Settings.getStorageAccessUris())
        {
            Uri storageAccessUri = Uri.parse(storageAccessUriString);
            // Strips the external storage tree prefix and splits on the encoded colon. For
            // example, ".../tree/primary%3ADownload" gives ["primary", "Download"], while
            // ".../tree/ABCD-1234%3A" gives ["ABCD-1234"] because split drops trailing empty
            // strings.
            String string = storageAccessUriString.replace("content://com.android.externalstorage.documents/tree/", "");
            String[] parts = string.split("%3A");

            String volume = parts[0];

            // One part means a grant on a whole volume: "primary" matches /storage/emulated/0, and
            // any other id matches /storage/<id>. The File overload then makes the path relative
            // to its mount.
            if(parts.length == 1)
            {
                if(volume.equals("primary") && file.getPath().startsWith("/storage/emulated/0"))
                    return getDocumentFile(file, context, storageAccessUri, isDirectory, createDirectoriesAutomatically);

                if(file.getPath().startsWith("/storage/" + volume))
                    return getDocumentFile(file, context, storageAccessUri, isDirectory, createDirectoriesAutomatically);

                continue;
            }

            if (volume.equals("primary"))
                volume = "emulated/0";

            // Only %2F is decoded here, so the root for ["primary", "Download"] becomes
            // /storage/emulated/0/Download.
            String directory = parts[1].replace("%2F", "/");
            String root = "/storage/" + volume + "/" + directory;
            if(file.getPath().startsWith(root))
            {
                // For /storage/emulated/0/Download/a/b.txt this leaves "a/b.txt", relative to the
                // granted directory.
                String remainingPath = file.getPath().replace(root, "");
                if (remainingPath.startsWith("/"))
                    remainingPath = remainingPath.substring(1);
                return getDocumentFile(remainingPath, context, storageAccessUri, isDirectory, createDirectoriesAutomatically);
            }
        }
        return null;
    }


    @Nullable
    public static DocumentFile getDocumentFile(String baseFolder, Context context, Uri storageAccessFrameworkUri, boolean isDirectory, boolean createDirectoriesAutomatically)
    {
        DocumentFile documentFile = null;
        try {
            documentFile = DocumentFile.fromTreeUri(context, storageAccessFrameworkUri);
        } catch (IllegalArgumentException ex) {
            Settings.removeStorageAccessUri(storageAccessFrameworkUri.toString());
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        }
        if (documentFile == null)
            return null;
        DocumentFile nextDocumentFile = null;

        if(!"".equals(baseFolder))
        {
            // Without auto-creation, the URI is assumed from the path without finding or creating
            // anything.
            if (!createDirectoriesAutomatically) {
                nextDocumentFile = documentFile.assumeUriFromPath(baseFolder);
            } else {
                // try to find the one immediately
                File fullFile = new File(baseFolder);
                DocumentFile parentDoc = documentFile.assumeUriFromPath(fullFile.getParent());
                if(parentDoc != null) {
                    // An existing entry is reused, so only a missing one is created.
                    nextDocumentFile = parentDoc.findFile(fullFile.getName());
                    if (nextDocumentFile == null) {
                        if (isDirectory)
                            nextDocumentFile = parentDoc.createDirectory(fullFile.getName());
                        else
                            nextDocumentFile = parentDoc.createFile(FileHelper.getMimeType(fullFile), fullFile.getName());
                    }
                }
            }

            if(nextDocumentFile == null)
            {
                // first try looking for the document leaf by navigating down the list
                String[] parts = baseFolder.split("\\/");
                DocumentFile parentDocumentFile = documentFile;
                for (int i = 0; i < parts.length; i++)
                {
                    // Once a segment resolves to null, the remaining segments are skipped and the
                    // result stays null.
                    if (parentDocumentFile != null)
                    {
                        nextDocumentFile = parentDocumentFile.findFile(parts[i]);

                        // if the file doesn't exist then create it
                        if (nextDocumentFile == null && createDirectoriesAutomatically && (i < parts.length - 1 || isDirectory))
                            nextDocumentFile = parentDocumentFile.createDirectory(parts[i]);

                        if (i == parts.length - 2 && !isDirectory && createDirectoriesAutomatically && nextDocumentFile != null)
                        {
                            String mimeType = FileHelper.getMimeType(baseFolder);
                            i++;
                            nextDocumentFile = nextDocumentFile.createFile(mimeType, parts[i]);
                        }
                        parentDocumentFile = nextDocumentFile;
                    }
                }
                if (nextDocumentFile != null)
                     Log.d("SAF", "used   " + nextDocumentFile.getUri() + " instead");
            }
        } else
        {
            nextDocumentFile = documentFile;
        }
        // A URI ending in "(1)" is logged with a stack trace, but it is still returned.
        if(nextDocumentFile != null && nextDocumentFile.getUri().toString().endsWith("(1)"))
        {
            Log.d("SAF", "accidentally made bad files", new Error());
        }
        return nextDocumentFile;

    }



    public static DocumentFile getDocumentFile(final File file, final Context context, Uri storageAccessFrameworkUri, boolean isDirectory, boolean createDirectoriesAutomatically)
    {
        // Converts the absolute path to one relative to its mount; null means the path is under no
        // known mount.
        String baseFolder = removeMount(file.getPath(), context);

        if (baseFolder == null)
        {
            return null;
        }

        return getDocumentFile(baseFolder, context, storageAccessFrameworkUri, isDirectory, createDirectoriesAutomatically);
    }

    private static String removeMount(String abs, Context context) {
        String base = null;

        // Uses the first mount that prefixes the path and returns the rest without its leading
        // slash. For example, /storage/ABCD-1234/Music/x.mp3 under mount /storage/ABCD-1234 gives
        // "Music/x.mp3", and the mount root itself gives "".
        for (File f : Storage.getAllMountFiles())
        {
            if (abs.startsWith(f.getPath()))
            {
                base = abs.equals(f) ? "" : abs.substring(f.getPath().length(), abs.length());
                break;
            }
        }

        if (base != null && base.startsWith("/")) {
            // make the path relative to the mount
            base = base.substring(1);
        }

        return base;
    }

    /**
     * Returns the first removable mount, or null; when there are several cards, Storage's ordering
     * decides which one.
     */
    public static File getExternalMount() {
        ArrayList<File> files = Storage.getRemovableMountFiles();
        if (files.size() > 0)
        {
            return files.get(0);
        }
        return null;
    }


}
