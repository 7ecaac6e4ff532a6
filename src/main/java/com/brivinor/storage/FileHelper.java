package com.brivinor.storage;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brivinor.helpers.BufferManager;
import com.brivinor.helpers.CachedBufferInputStream;
import com.brivinor.helpers.CachedBufferOutputStream;
import app.streams.FileOps;
import app.streams.IoUtils;
import com.brivinor.lightspeed.App;
import com.brivinor.lightspeed.Exceptions;
import com.brivinor.lightspeed.R;
import com.brivinor.media.MediaItem;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileProgressListener;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class FileHelper {
    private static final String TAG = "FileHelper";

    public final static String DEFAULT_DATE_FORMAT = "MMM dd,yyyy HH:mm";

    public static final String[] IMAGE_EXTENSIONS_STRINGS = {"png", "jpeg", "jpg", "webp", "gif", "bmp",
            "dcm", "jp2", "jps", "jpx", "mng", "srf", "tif", "tiff", "tga", "heif", "heic"};
    public static final String[] VIDEO_EXTENSIONS_STRINGS = {"avi", "3gp", "mp4", "asf", "flv", "mkv",
            "3gpp", "ram", "rm", "mpg", "mpeg", "ts", "webm", "ogm", "3g2", "3gp2", "mov", "wmv", "3gpp",
            "3p2", "divx", "f4v", "hdmov", "m4v", "mjpg", "mpeg4", "mpg2", "ogv", "ogx", "qtm", "rmvb",
            "rv", "vid", "vob", "vp6", "vp7", "xvid"};

    /**
     * The largest chunk passed to one transferFrom call, which also sets how often progress is
     * reported.
     */
    private static final long FILE_COPY_BUFFER_SIZE = 2 * 1024 * 1024; // 2 MB i.e 2 * 1024 * 1024

    // Caches if directory at a path contains a .nomedia file.
    private static final HashMap<File, Boolean> dirContainsNoMediaFile = new HashMap<>();

    private static final String[] FILE_SIZE_UNITS = new String[]{"B", "kB", "MB", "GB", "TB"};

    public static int countExistingFiles(final ArrayList<File> files) {
        int count = 0;
        for (final File file : files) {
            // Null entries in the list are skipped rather than counted.
            if (file != null && file.exists()) {
                count++;
            }
        }
        return count;
    }

    /// <summary>
    /// Returns a human readable (and rounded) version of the size.
    /// Useful for onscreen output of a file size.
    /// </summary>
    public static String getReadableFileSize(final long lengthInBytes) {
        // Zero and negative sizes both give "0", with no unit.
        if (lengthInBytes <= 0) {
            return "0";
        }

        // The unit index is the base-1024 logarithm, rounded down. For 1536 bytes it is 1, giving
        // "1.5 kB". For 1023 it is 0, giving "1,023 B".
        final int unit = (int) (Math.log10(lengthInBytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(lengthInBytes / Math.pow(1024, unit)) + " " + FILE_SIZE_UNITS[unit];
    }

    /**
     * Builds a path in which the topmost parent directory containing a .nomedia file
     * is replaced by its name followed by a space.
     *
     * @param file file whose path is to be changed
     * @return the changed path, or {@code file} if no parent contains a .nomedia file
     */
    public static File makePathWithoutNomediaFiles(final File file) {
        File topNoMediaDir = null;
        // Walks up to the filesystem root. Each higher directory with .nomedia overwrites the
        // earlier match, so the topmost one wins. Each directory's answer is stored in the static
        // map on first lookup and read from there afterwards.
        for (File dir = file.getParentFile(); dir != null; dir = dir.getParentFile()) {
            Boolean containsNoMedia = dirContainsNoMediaFile.get(dir);
            if (containsNoMedia == null) {
                containsNoMedia = new File(dir, ".nomedia").exists();
                dirContainsNoMediaFile.put(dir, containsNoMedia);
            }
            if (containsNoMedia) {
                topNoMediaDir = dir;
            }
        }
        if (topNoMediaDir == null) {
            return file;
        }
        // For /a/b/c/x.jpg with .nomedia in /a/b, "/a/b" is replaced by "b ", giving "b /c/x.jpg".
        // Resolved against /a, that becomes /a/b /c/x.jpg.
        final String newPath = file.getPath().replace(topNoMediaDir.getPath(), topNoMediaDir.getName() + " ");
        return new File(topNoMediaDir.getParentFile(), newPath);
    }

    public static File copyFile(final File sourceFile, final File destFile,
                                boolean shouldObscure, final FileProgressListener fileProgressListener,
                                ByteArrayOutputStream tos, boolean makeUnique) throws IOException {
        return processFile(sourceFile, destFile, false, shouldObscure, fileProgressListener, tos, makeUnique);
    }

    /**
     * Delete file from filesystem, then delete the parent directories that are left empty.
     *
     * @param file file to be deleted
     */
    public static void deleteFile(File file) {
        if (file != null) {
            // StorageAccessFramework
            final DocumentFileWrapper dFile = new DocumentFileWrapper(App.getContext(), App.getContext().getContentResolver(), file, file.isDirectory(), false);
            // Document files are deleted at once. Climbing up to remove emptied parents runs on a
            // separate thread, so this method returns before that finishes.
            if (dFile.isDocumentFile()) {
                if (!dFile.isDirectory()) {
                    dFile.delete();
                }
                // delete the directories left empty in a background thread
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (dFile.isDirectory()) {
                            DocumentFileWrapper p = dFile;
                            while (p != null && !p.hasChildren()) {
                                p.delete();
                                p = p.getParent();
                            }
                        } else {
                            // will delete an empty directory (if present) from the file tree
                            DocumentFileWrapper p = dFile.getParent();
                            while (p != null && !p.hasChildren()) {
                                p.delete();
                                p = p.getParent();
                            }
                        }
                    }
                }, "DocFileEmptyDirCheckAndDelete")).start();
            } else {
                // JAVA IO API
                while (file != null) {
                    // File.delete fails on a non-empty directory, so climbing stops at the first
                    // parent that still has content.
                    if (file.delete()) {
                        file = file.getParentFile();
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Delete directory with all files and subdirectories from filesystem.
     * Returns true only if the entire tree has been deleted.
     */
    public static boolean deleteTree(final File path, final long olderThan,
                                     final boolean onlyDeleteIfEmpty, final boolean zombie) {
        // Recursively deletes contents of the directory
        final File[] files = path.listFiles();
        boolean deleted = true;
        if (files != null) {
            for (final File file : files) {
                if (file.isDirectory()) {
                    // Subdirectories are deleted once they are empty.
                    if (!deleteTree(file, olderThan, true, zombie)) {
                        deleted = false;
                    }
                } else if (file.lastModified() < olderThan || zombie) {
                    if (!file.delete()) {
                        deleted = false;
                    }
                } else {
                    deleted = false;
                }
            }
        }
        // Finally, delete the (empty) directory itself.
        if (deleted && onlyDeleteIfEmpty) {
            if (path.lastModified() >= olderThan && !path.isDirectory()) {
                return false;
            }
            deleteFile(path);
        }
        return deleted;
    }

    @SuppressWarnings("deprecation")
    public static int getBlockCount(final File file) {
        try {
            final StatFs stats = new StatFs(file.getAbsolutePath());
            stats.restat(file.getAbsolutePath());
            return stats.getBlockCount();
        } catch (final Exception e) {
            return 0;
        }
    }

    public static String getExtension(final File file) {
        return getExtension(file.getName());
    }

    public static String getExtension(final String path) {
        // Without a dot, lastIndexOf gives -1 and the whole name is returned lowercased, so
        // "Photo" gives "photo". A dot in a directory name counts too, so "/a.b/c" gives "b/c".
        return path.substring(path.lastIndexOf(".") + 1).toLowerCase(Locale.ENGLISH);
    }

    public static String getFileName(String fileName) {
        // Without a slash the whole string is returned.
        return fileName.substring(fileName.lastIndexOf("/") + 1);
    }

    public static String getMimeCategory(final String extension) {
        if (isVideo(extension)) {
            return "video";
        }
        if (isImage(extension)) {
            return "image";
        }
        return "*";
    }

    public static String getMimeType(final File file) {
        return getFormattedMimeType(getExtension(file));
    }

    public static String getMimeType(final String path) {
        return getFormattedMimeType(getExtension(path));
    }

    public static String getFileDate(long date) {
        // Uses the default locale, so month names follow the device language.
        return new SimpleDateFormat(DEFAULT_DATE_FORMAT).format(new Date(date));
    }

    /**
     * Can be used strip invalid characters from file name
     * Note: if file name is invalid for example // ..
     * "IllegalStateException" will be thrown
     *
     * @param fileName file name to be sanitised
     * @return valid file name
     */
    public static String getValidFileName(final String fileName) {
        // The leading slash makes the "/." rule strip leading dots from the name, so ".hidden"
        // becomes "hidden". Because that slash is never removed, getValidFilePath always has
        // something left. Input made only of removable characters therefore comes back as an empty
        // string here instead of throwing.
        return getValidFilePath("/" + fileName).replace("/", "");
    }

    /**
     * Can be used strip invalid characters from a file PATH
     * Note: if file PATH is invalid for example /Android/media ///.... ///
     * "IllegalStateException" will be thrown
     *
     * @param filePath file PATH to be sanitised
     * @return valid file PATH
     */
    public static String getValidFilePath(final String filePath) {
        // Removes the characters " * : < > ? \ and |, but keeps slashes and dots.
        String fixedFilePath = filePath.replaceAll("[\"\\*:\\<\\>\\?\\\\\\|]", "");
        // Each replacement only shortens the string, so the loop stops once a pass changes
        // nothing. For example, "/a /..b" becomes "/a /.b", then "/a/.b", then "/a/b". Dots right
        // after a slash are stripped, so "/.nomedia" becomes "/nomedia".
        while (true) {
            // fix PATH always before BUT if path is invalid it cant be fixed by this
            final String newFixedFilePath = fixedFilePath.replace("..", ".").replace("  ", " ")
                    .replace(" /", "/").replace("/.", "/");
            if (!fixedFilePath.equals(newFixedFilePath)) {
                //update and repeat
                fixedFilePath = newFixedFilePath;
            } else {
                // break out of loop if nothing left to fix
                break;
            }
        }
        fixedFilePath = fixedFilePath.trim();
        // check if fileName is still valid
        if (fixedFilePath.length() == 0) {
            // not good bad IllegalStateException will be thrown
            throw new IllegalStateException("File Name " + filePath + " results in a empty fileName!");
        }
        return fixedFilePath;
    }

    /**
     * Shows the progressDialog and triggers a media scan, which dismisses it when finished,
     * or dismisses the progressDialog right away.
     * postScan is run on the UI thread after the progressDialog has been dismissed.
     *
     * @param progressDialog ProgressDialog to be shown
     * @param show           whether to show or hide
     */
    public static void hideProgressDialog(
            final AppCompatActivity activity, final ProgressDialog progressDialog, final boolean show,
            final Runnable postScan
    ) {
        if (show) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.show();
                    progressDialog.setTitle(activity.getString(R.string.please_wait));
                    progressDialog.setMessage(activity.getString(R.string.refreshing_gallery));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);
                }
            });

            // The receiver is registered before the scan is triggered, so its finished broadcast
            // cannot be missed. It dismisses the dialog and runs postScan.
            final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            intentFilter.addDataScheme("file");

            activity.registerReceiver(new CustomReceiver(activity, progressDialog, postScan), intentFilter);

            final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            activity.sendBroadcast(intent);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) progressDialog.dismiss();
                    // This already runs on the UI thread, so postScan runs immediately after the
                    // dismiss.
                    if (postScan != null) activity.runOnUiThread(postScan);
                }
            });
        }
    }

    public static boolean isGif(final String extension) {
        return "gif".equalsIgnoreCase(extension);
    }

    public static boolean isImage(final String extension) {
        for (final String format : IMAGE_EXTENSIONS_STRINGS) {
            // Matching ignores case. A null extension matches nothing.
            if (format.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMedia(final String extension) {
        return isImage(extension) || isVideo(extension);
    }

    public static boolean isVideo(final String extension) {
        for (final String format : VIDEO_EXTENSIONS_STRINGS) {
            if (format.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    public static File moveFile(final File sourceFile, final File destFile,
                                boolean shouldObscure, final FileProgressListener fileProgressListener,
                                ByteArrayOutputStream tos, boolean makeUnique) throws IOException {
        return processFile(sourceFile, destFile, true, shouldObscure, fileProgressListener, tos, makeUnique);
    }

    public static boolean renameFile(final File file, final File destFile) {
        final String fileAbsolutePathBeforeRenamed = file.getAbsolutePath();
        destFile.getParentFile().mkdirs();
        boolean renamed = file.renameTo(destFile);

        // might return false if we're copying across filesystems
        if (!renamed) {
            file.renameTo(new File(fileAbsolutePathBeforeRenamed));
        }

        return renamed;
    }

    /**
     * A dialog box that allows a a user to rename a {@link MediaItem}
     *
     * @param context        context the dialog is shown in
     * @param oldMediaItem   old MediaItem
     * @param afterRenamed A runnable to run after the MediaItem has been renamed
     */
    public static void renameMediaItem(final Context context,
                                       final MediaItem oldMediaItem, final Runnable afterRenamed) {
        final EditText alertTextBox = new EditText(context);
        alertTextBox.setText(oldMediaItem.getNameForRename());
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog
                .setTitle(context.getString(R.string.rename) + " " + oldMediaItem.getName())
                .setView(alertTextBox)
                .setCancelable(true)
                .setPositiveButton(R.string.rename, (dialog, which) -> {
                    // The typed name is sanitised before renaming, with the same stripping as
                    // getValidFileName.
                    final String value = getValidFileName(alertTextBox.getText().toString());
                    if (oldMediaItem.renameFile(context, value)) {
                        Toast.makeText(context, R.string.rename_successful, Toast.LENGTH_LONG).show();
                        afterRenamed.run();
                    } else {
                        Toast.makeText(context, R.string.unable_to_rename, Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.cancel();
                });

        final AlertDialog dialog = alertDialog.create();
        try {
            // Exceptions from show are ignored, so a dialog that cannot be attached is simply not
            // shown.
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    public static File unhideExtension(final File file) {
        return new File(file.getParent(), unhideExtension(file.getName()));
    }

    /**
     * Removes the last extension of a file name if it is not a media extension
     * while the extension before it is one.
     *
     * @param fileName fileName
     * @return fileName with the trailing non-media extension removed
     */
    public static String unhideExtension(final String fileName) {
        String hiddenFileExt = getExtension(fileName);
        // "clip.mp4.bin" gives "clip.mp4". "notes.txt" stays as is because "notes" is not a media
        // extension. A name without a dot makes substring throw, which is caught, and the name is
        // returned unchanged.
        if (!isMedia(hiddenFileExt)) {
            // i.e not initial extension
            try {
                // get prev extension. It might be media extension
                final String withoutExt = fileName.substring(0, fileName.lastIndexOf("."));
                hiddenFileExt = getExtension(withoutExt);
                if (isMedia(hiddenFileExt)) {//previous is media extension
                    return withoutExt;
                }
            } catch (final Exception ignored) {
            }
        }
        return fileName;
    }

    public static File uniqueFile(final File outFile) {
        File uniqueFile = new File(outFile.getPath());
        final String fileName = outFile.getName();
        final File parentDir = outFile.getParentFile();
        String ext = "";
        String baseName = fileName;
        // The extension starts at the first dot. For an existing non-empty "a.tar.gz" the
        // candidates are "a1.tar.gz", then "a2.tar.gz", and so on.
        final int extPos = fileName.indexOf(".");
        if (extPos != -1) {
            ext = fileName.substring(extPos);
            baseName = fileName.substring(0, extPos);
        }
        int ctr = 0;
        // An existing but empty file is not treated as taken, so its name is returned for reuse.
        while (uniqueFile.exists() && uniqueFile.length() != 0) {
            ctr++;
            uniqueFile = new File(parentDir, baseName + ctr + ext);
        }
        return uniqueFile;
    }

    public static boolean validateFileName(final String fileName) {
        // The first character may not be a dot, and none may be \ / : * ? " < > or |. An empty
        // string passes the regex but fails the length check.
        return fileName.matches("^[^.\\\\/:*?\"<>|]?[^\\\\/:*?\"<>|]*")
                && getValidFileName(fileName).length() > 0;
    }

    private static void copyErrorCheck(final DocumentFileWrapper srcFile, final DocumentFileWrapper destFile) throws IOException {
        copyErrorCheck(srcFile, destFile, true);
    }

    private static void copyErrorCheck(final DocumentFileWrapper srcFile,
                                       final DocumentFileWrapper destFile, final boolean createParentDirs) throws IOException {
        if (srcFile == null) {
            throw new NullPointerException("Source must not be null");
        }
        if (destFile == null) {
            throw new NullPointerException("Destination must not be null");
        }
        if (!srcFile.exists()) {
            throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
        }
        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' exists but is a directory");
        }
        if (!destFile.isDocumentFile()) {
            final DocumentFileWrapper parentFile = destFile.getParent();
            if (parentFile != null && createParentDirs) {
                // Parent directories are only created for destinations that are not document
                // files.
                if (!parentFile.mkdirs() && !parentFile.isDirectory()) {
                    throw new IOException("Destination '" + parentFile + "' directory cannot be created");
                }
            }
        }
    }

    public static long copyStream(final InputStream input, final OutputStream output) throws IOException {
        long count = 0;
        if (output != null) {
            int n = 0;
            // With a null output nothing is read and 0 is returned. The input is never closed
            // here.
            final byte[] buffer = new byte[524288]; // 512 KB
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
                count += n;
            }
        }
        return count;
    }

    private static String getFormattedMimeType(final String ext) {
        return getMimeCategory(ext) + "/" + ext;
    }

    /**
     * Moves a file.
     * <p>
     * When the destination file is on another file system, do a "copy and delete".
     *
     * @param srcFile  the file to be moved
     * @param destFile the destination file
     * @throws NullPointerException if source or destination is {@code null}
     * @throws FileExistsException  if the destination file exists
     * @throws IOException          if source or destination is invalid
     * @throws IOException          if an error occurs moving the file
     */
    public static void moveFile(final File srcFile, final File destFile, final FileProgressListener fileProgressListener) throws IOException {
        if (srcFile == null) {
            throw new NullPointerException("Source must not be null");
        }
        if (destFile == null) {
            throw new NullPointerException("Destination must not be null");
        }
        if (!srcFile.exists()) {
            throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
        }
        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' is a directory");
        }
        // The destination must not exist. The copy paths below would otherwise overwrite it.
        if (destFile.exists()) {
            throw new FileExistsException("Destination '" + destFile + "' already exists");
        }
        if (destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' is a directory");
        }

        final ContentResolver cr = App.getContext().getContentResolver();

        // Precondition: check, if srcFile and destFile point to something we can write to
        final Storage.WriteMode srcMode = Storage.getWriteMode(cr, srcFile.getParentFile());
        if (srcMode == Storage.WriteMode.CONTENT_PROVIDER || srcMode == Storage.WriteMode.READ_ONLY) {
            throw new IOException("Source file can not be deleted");
        }

        final Storage.WriteMode destMode = Storage.getWriteMode(cr, destFile.getParentFile());
        if (destMode == Storage.WriteMode.CONTENT_PROVIDER || destMode == Storage.WriteMode.READ_ONLY) {
            throw new IOException("Destination file can not be created");
        }

        // On normal storage a rename is tried first. When it fails, for example across
        // filesystems, the file is copied and then the source deleted.
        if (srcMode == Storage.WriteMode.NORMAL && destMode == Storage.WriteMode.NORMAL) {
            final boolean rename = srcFile.renameTo(destFile);
            if (!rename) {
                copyFile(srcFile, destFile, fileProgressListener);
                // If the source cannot be deleted, the copy is removed again so the file does not
                // end up in both places.
                if (!srcFile.delete()) {
                    FileUtils.deleteQuietly(destFile);
                    throw new IOException("Failed to delete original file '" + srcFile +
                            "' after copy to '" + destFile + "'");
                }
            }
        } else if (destMode == Storage.WriteMode.NORMAL && srcMode == Storage.WriteMode.STORAGE_ACCESS_FRAMEWORK) {
            copyFile(srcFile, destFile, fileProgressListener);

            StorageAccessFrameworkUtil.getDocumentFile(srcFile, App.getContext()).delete();
        } else if (destMode == Storage.WriteMode.STORAGE_ACCESS_FRAMEWORK) {
            final DocumentFileWrapper destDocWrapper = new DocumentFileWrapper(App.getContext(),
                    App.getContext().getContentResolver(), destFile, false, true);
            FileInputStream input = null;
            OutputStream output = null;
            final byte[] buffer = BufferManager.getBuffer();
            try {
                input = new FileInputStream(srcFile);
                output = destDocWrapper.openOutputStream(false);
                // Only when the document stream opened is anything copied. Otherwise the
                // destination is checked below.
                if (output != null) {
                    IoUtils.copy(input, output, buffer, fileProgressListener, srcFile.length());
                }
                BufferManager.recycleBuffer(buffer);
            } finally {
                IOUtils.closeQuietly(input);
                IOUtils.closeQuietly(output);
            }

            // The source is deleted only when the destination file exists after the stream copy.
            if (destFile.exists()) {
                // The file has been successfully copied.
                // Now delete the source file.
                if (srcMode == Storage.WriteMode.NORMAL) {
                    srcFile.delete();
                } else if (srcMode == Storage.WriteMode.STORAGE_ACCESS_FRAMEWORK) {
                    final DocumentFileWrapper wrapper = new DocumentFileWrapper(App.getContext(),
                            App.getContext().getContentResolver(), srcFile, false, false);
                    // For document storage the source goes with its now-empty parents.
                    wrapper.deleteFileAndEmptyParents();
                }
            }
        } else {
            throw new RuntimeException("the file move code should never end up here!!");
        }
    }// End moveFile()

    /**
     * Copies a file to a new location. This method copies the contents of the
     * specified source file to the specified destination file. The directory
     * holding the destination file is created if it does not exist. If the
     * destination file exists, then this method overwrites it.
     *
     * @param srcFile         an existing file to copy, must not be {@code null}
     * @param destFile        the new file, must not be {@code null}
     * @param fileProgressListener listener to report the copy progress to
     * @throws NullPointerException if source or destination is {@code null}
     * @throws IOException          if source or destination is invalid
     * @throws IOException          if an error occurs copying the file
     */
    public static void copyFile(final File srcFile,
                                final File destFile, final FileProgressListener fileProgressListener) throws IOException {
        copyFile(srcFile, destFile, true, fileProgressListener);
    }// End copyFile

    /**
     * Copies a file to a new location.
     * <p>
     * This method copies the contents of the specified source file
     * to the specified destination file.
     * The directory holding the destination file is created if it does not exist.
     * If the destination file exists, then this method will overwrite it.
     * <p>
     * <strong>Note:</strong> On normal storage this method tries to preserve the file's last
     * modified date/times using {@link File#setLastModified(long)}, however
     * it is not guaranteed that the operation will succeed.
     * If the modification operation fails, no indication is provided.
     *
     * @param srcFile         an existing file to copy, must not be {@code null}
     * @param destFile        the new file, must not be {@code null}
     * @param preserveFileDate true if the file date of the copy
     *                        should be the same as the original
     * @param fileProgressListener listener to report the copy progress to
     * @throws NullPointerException if source or destination is {@code null}
     * @throws IOException          if source or destination is invalid
     * @throws IOException          if an error occurs copying the file
     */
    private static File copyFile(final File srcFile, final File destFile,
                                 final boolean preserveFileDate, final FileProgressListener fileProgressListener)
            throws IOException {
        if (srcFile == null) {
            throw new NullPointerException("Source must not be null");
        }
        if (destFile == null) {
            throw new NullPointerException("Destination must not be null");
        }
        if (!srcFile.exists()) {
            throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
        }
        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' exists but is a directory");
        }
        // Canonical paths catch the same file reached through different spellings, such as a
        // relative path or a symlink.
        if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
            throw new IOException("Source '" + srcFile + "' and destination '" + destFile + "' are the same");
        }

        final File destParent = destFile.getParentFile();
        if (destParent != null) {
            // mkdirs returns false when the directory already exists, so failure only counts when
            // no directory is there afterwards.
            if (!destParent.mkdirs() && !destParent.isDirectory()) {
                throw new IOException("Destination '" + destParent + "' directory cannot be created");
            }
        }
        if (destFile.exists() && !destFile.canWrite()) {
            throw new IOException("Destination '" + destFile + "' exists but is read-only");
        }

        // Precondition: check, if destFile can be written
        final ContentResolver cr = App.getContext().getContentResolver();
        final Storage.WriteMode destMode = Storage.getWriteMode(cr, destParent);
        if (destMode == Storage.WriteMode.CONTENT_PROVIDER || destMode == Storage.WriteMode.READ_ONLY) {
            throw new IOException("Destination file can not be created");
        }

        if (destMode == Storage.WriteMode.NORMAL) {
            // The free-space check applies only to normal storage. Document-file destinations are
            // written without it.
            if (destParent.exists() && Storage.getFreeBytes(destParent) < srcFile.length()) {
                throw new Exceptions.NoSpaceLeft();
            }
            doCopyFile(srcFile, destFile, preserveFileDate, fileProgressListener);
        } else if (destMode == Storage.WriteMode.STORAGE_ACCESS_FRAMEWORK) {
            final DocumentFileWrapper destDocWrapper = new DocumentFileWrapper(App.getContext(),
                    App.getContext().getContentResolver(), destFile, false, true);
            final byte[] buffer = BufferManager.getBuffer();
            FileInputStream input = null;
            OutputStream output = null;
            try {
                input = new FileInputStream(srcFile);
                output = destDocWrapper.openOutputStream(false);
                IoUtils.copy(input, output, buffer,
                        fileProgressListener, srcFile.length());
                BufferManager.recycleBuffer(buffer);
            } finally {
                IOUtils.closeQuietly(input);
                IOUtils.closeQuietly(output);
            }
        } else {
            throw new RuntimeException("the file move code should never end up here!!");
        }

        return destFile;
    }// end copyFile()

    private static void doCopyFile(final File srcFile, final File destFile, final boolean preserveFileDate,
                                   final FileProgressListener fileProgressListener) throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            fis = new FileInputStream(srcFile);
            // Opening the output truncates destFile. This is why copyFile rejects source and
            // destination with the same canonical path.
            fos = new FileOutputStream(destFile);
            input = fis.getChannel();
            output = fos.getChannel();
            final long size = input.size();
            long pos = 0;
            long count = 0;
            // transferFrom may move fewer bytes than asked, so pos advances by the returned count.
            // Progress is reported before each chunk of at most 2 MB. For a 10 MB file it reads 0,
            // 20, 40, 60, 80, then 100.
            while (pos < size) {
                if (fileProgressListener != null) {
                    // pos * 100 is computed in long before dividing, so large files do not
                    // overflow before the cast.
                    final int progress = (int) (pos * 100 / size);
                    fileProgressListener.onFileProgress(progress);
                }
                count = Math.min(size - pos, FILE_COPY_BUFFER_SIZE);
                pos += output.transferFrom(input, pos, count);
            }
            // An empty file skips the loop but still reports 100.
            if (fileProgressListener != null) {
                fileProgressListener.onFileProgress(100);
            }
        } finally {
            // Channels are closed before their streams.
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(fis);
        }

        // Lengths are compared only after everything is closed, so all written data is counted.
        if (srcFile.length() != destFile.length()) {
            throw new IOException("Failed to copy full contents from '" +
                    srcFile + "' to '" + destFile + "'");
        }
        if (preserveFileDate) {
            destFile.setLastModified(srcFile.lastModified());
        }
    }

    private static File processFile(
            final File srcFileOS, final File destFileOS, final boolean move, final boolean shouldObscure,
            final FileProgressListener fileProgressListener,
            final ByteArrayOutputStream tos, final boolean makeUnique
    ) throws IOException {
        final Context context = App.getContext();
        final ContentResolver cr = App.getContext().getContentResolver();

        final DocumentFileWrapper srcFile = new DocumentFileWrapper(context, cr, srcFileOS, false, false);

        final DocumentFileWrapper destFile;
        // With makeUnique, the destination comes from getUniqueChild on the parent directory's
        // wrapper instead of using destFileOS as given.
        if (makeUnique) {
            destFile = new DocumentFileWrapper(context, cr, destFileOS.getParentFile(), true, false)
                    .getUniqueChild(destFileOS.getName(), false);
        } else {
            destFile = new DocumentFileWrapper(context, cr, destFileOS, false, true);
        }

        return processFile(srcFile, destFile, move, shouldObscure, fileProgressListener, tos);
    }

    /**
     * Copies or moves srcFile to destFile, adding or removing the obscured marker as needed
     * and appending the contents of tos if given.
     *
     * @throws IOException
     */
    private static File processFile(final DocumentFileWrapper srcFile, final DocumentFileWrapper destFile,
                                    final boolean move, final boolean shouldObscure,
                                    final FileProgressListener fileProgressListener, final ByteArrayOutputStream tos) throws IOException {
        InputStreamHolder is = null;
        OutputStream os = null;
        OutputStreamHolder osh = null;
        // Free space is measured once, before any stream is opened.
        final long freeBytes = Storage.getFreeBytes(destFile.file);
        try {
            is = new InputStreamHolder(srcFile.openInputStream(), srcFile.length());

            // Copying through streams is needed whenever the marker must be added or stripped, or
            // either side is a document file. Only when neither applies can the file be renamed or
            // copied byte for byte.
            if (is.obscured != shouldObscure || srcFile.isDocumentFile() || destFile.isDocumentFile()) {
                // obscured state changes or a document file is involved: copy through streams
                if (freeBytes <= srcFile.length()) {
                    throw new Exceptions.NoSpaceLeft();
                }
                long additionalFilesSize = 0;
                copyErrorCheck(srcFile, destFile);
                osh = destFile.getOutputStreamHolder(shouldObscure);

                final byte[] buffer = BufferManager.getBuffer();
                IoUtils.copy(is, osh.getOutputStream(), buffer, fileProgressListener, srcFile.length());
                BufferManager.recycleBuffer(buffer);

                if (tos != null) {
                    tos.writeTo(osh.getOutputStream());
                    additionalFilesSize = tos.size();
                }

                // Buffered bytes are flushed before destFile.length() is read, so the size check
                // sees everything written through cachedOut.
                osh.cachedOut.flush();

                // The 8 subtracted on each side is the "obscured" marker, and additionalFilesSize
                // is the tos data appended after the copy. The two payloads must match. For
                // example, an obscured 1008-byte source copied without a marker and with 50 bytes
                // of tos gives 1008 - 8 = 1050 - 0 - 50.
                if (srcFile.length() - (is.obscured ? 8 : 0)
                        != destFile.length() - (shouldObscure ? 8 : 0) - additionalFilesSize) {
                    // i.e filesize is - obfuscated bytes size (8)
                    throw new IOException("Failed to copy full contents from '" +
                            srcFile + "' to '" + destFile + "'");
                }

                // The source is removed only after the size check passed, so a short copy throws
                // and leaves the source in place.
                if (move) {
                    srcFile.deleteFileAndEmptyParents();
                }
            } else {
                // Free space is enforced unless moving between parents on the same mount, where
                // the move below can be done without writing a second copy.
                if (freeBytes <= srcFile.length()
                        && (!move || !Storage.isSameMount(srcFile.file.getParentFile(), destFile.file.getParentFile()))) {
                    throw new Exceptions.NoSpaceLeft();
                }
                if (move) {
                    // When moving, the tos data is appended to the source itself before the move,
                    // so the source file is changed on disk as part of the move.
                    if (tos != null) {
                        // append the additional data to the source before moving it
                        os = srcFile.openOutputStream(true);
                        tos.writeTo(os);
                        os.flush();
                    }
                    FileOps.moveFile(srcFile.file, destFile.file, fileProgressListener);
                    //JAVA IO API
                    srcFile.deleteFileAndEmptyParents();
                } else {
                    if (tos != null) {
                        // The copy and the tos data go through one stream opened without append,
                        // so tos lands directly after the copied bytes.
                        os = destFile.openOutputStream(false);
                        FileUtils.copyFile(srcFile.file, os);
                        tos.writeTo(os);
                        os.flush();
                    } else {
                        FileOps.copyFile(srcFile.file, destFile.file, fileProgressListener);
                    }
                }
            }
        } finally {
            IOUtils.closeQuietly(is);
            if (osh != null) {
                IOUtils.closeQuietly(osh);
                IOUtils.closeQuietly(osh);
            }
            IOUtils.closeQuietly(os);
        }

        return destFile.file;
    }

    public static class CustomReceiver extends BroadcastReceiver {
        AppCompatActivity activity;
        ProgressDialog progressDialog;
        Handler uiHandler;
        Runnable postScan;

        public CustomReceiver(final AppCompatActivity activity,
                              final ProgressDialog progressDialog, final Runnable postScan) {
            super();
            this.progressDialog = progressDialog;
            this.activity = activity;
            this.postScan = postScan;
        }

        @Deprecated
        public CustomReceiver(final Handler uiHandler,
                              final ProgressDialog progressDialog) {
            super();
            this.progressDialog = progressDialog;
            this.uiHandler = uiHandler;
        }

        public static String getRealPathFromURI(final Uri contentUri, final Context context) {
            final String[] proj = {MediaStore.Images.Media.DATA};
            final Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // Only the first row's DATA column is read. A null cursor gives null.
            if (cursor == null) {
                return null;
            }
            try {
                final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (!cursor.moveToFirst()) {
                    return null;
                }
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final Runnable onScanFinished = new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) progressDialog.dismiss();
                    if (postScan != null) activity.runOnUiThread(postScan);
                }
            };
            // The deprecated constructor sets only uiHandler and the other only activity, so
            // onScanFinished runs once per broadcast.
            if (uiHandler != null) uiHandler.post(onScanFinished); // execute this code on the UI thread
            if (activity != null) {
                activity.runOnUiThread(onScanFinished);
            }

            try {
                // The receiver removes itself after the first broadcast, and its fields are
                // cleared so it no longer holds the activity or dialog.
                context.unregisterReceiver(this);
            } catch (final Exception ignored) {
            }

            activity = null;
            progressDialog = null;
            uiHandler = null;
            postScan = null;
        }
    }

    public static class InputStreamHolder extends CachedBufferInputStream {
        private boolean obscured = false;

        // a filesize of less than 8 bytes cannot be obfuscated. discard
        public InputStreamHolder(final InputStream is, final long filesize) throws IOException {
            super(is);
            // Streams shorter than 8 bytes are never checked and always count as not obscured.
            if (filesize >= 8) {
                final byte[] obscuredBytes = new byte[8]; //check for internal marker that file is obscured
                // mark at the start
                mark(8);
                if (read(obscuredBytes) == 8) {
                    // The marker is compared as text. When it matches, the stream stays positioned
                    // just past the 8 bytes so readers see only the payload.
                    obscured = new String(obscuredBytes).equals("obscured");
                }
                if (!obscured) reset(); // return to start
            }
        }

        public static InputStreamHolder getInputStreamHolder(final MediaItem item) throws IOException {
            try {
                // If the file cannot be opened, the item's Uri is tried instead.
                return getInputStreamHolder(item.getFile());
            } catch (IOException e) {
                return getInputStreamHolder(item.getUri());
            }
        }

        public static InputStreamHolder getInputStreamHolder(final Uri inFile) throws IOException {
            final InputStream uis = App.getContext().getContentResolver().openInputStream(inFile);
            // available() is only an estimate of bytes readable without blocking. If it reports
            // fewer than 8, the marker is not looked for.
            final long filesize = uis.available();
            return new InputStreamHolder(uis, filesize);
        }

        public static InputStreamHolder getInputStreamHolder(final File inFile) throws IOException {
            final FileInputStream fis = new FileInputStream(inFile);
            final long filesize = inFile.length();
            return new InputStreamHolder(fis, filesize);
        }

        public boolean isObscured() {
            return obscured;
        }
    }

    public static class OutputStreamHolder implements Closeable {
        private final OutputStream fileOut;
        private final CachedBufferOutputStream cachedOut;
        public File outFile;

        /**
         * Opens the file for writing (not appending) and, if asked,
         * writes the "obscured" marker first.
         */
        public OutputStreamHolder(final File file, final boolean obfuscate) throws IOException {
            final File parentFile = file.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }

            outFile = file;
            // Opened without append, so an existing file is truncated.
            fileOut = new FileOutputStream(file, false);

            // The marker goes straight to fileOut before the buffered wrapper exists, so it always
            // precedes the payload in the file.
            if (obfuscate) fileOut.write("obscured".getBytes());

            cachedOut = new CachedBufferOutputStream(fileOut);
        }

        public OutputStreamHolder(final DocumentFileWrapper file, final boolean obfuscate) throws IOException {
            fileOut = file.openOutputStream(false);

            // Same ordering as the File constructor: marker first, then the buffered stream on
            // top.
            if (obfuscate) fileOut.write("obscured".getBytes());

            cachedOut = new CachedBufferOutputStream(fileOut);
        }

        @Override
        public void close() {
            // The buffered stream is closed before the underlying one, so its pending bytes can
            // still be written.
            IOUtils.closeQuietly(cachedOut);
            IOUtils.closeQuietly(fileOut);
        }

        public OutputStream getOutputStream() {
            return cachedOut;
        }

        public void write(final byte[] bytes, final int offset, final int length) throws IOException {
            if (cachedOut != null) cachedOut.write(bytes, offset, length);
        }
    }
}
