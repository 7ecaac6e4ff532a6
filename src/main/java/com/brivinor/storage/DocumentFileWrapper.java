/*
 * Gives one set of file operations over a path that is reached either through java.io.File or
 * through a Storage Access Framework DocumentFile. The constructor asks Storage.getWriteMode
 * whether the path's folder needs the framework and, if so, resolves documentFile; nearly every
 * other method then branches on whether documentFile is set. Copy and move check source and
 * destination in their public methods, then doCopyFile streams bytes and checks lengths, and
 * doCopyDirectory recurses over listDocumentFileWrappers. A move that cannot rename is done as a
 * copy followed by a delete. deleteFileAndEmptyParents then removes folders left empty, using a
 * static child-count cache that all instances share.
 */
package com.brivinor.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Log;

import com.android.Device;
import saf.DocumentFile;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileProgressListener;

import app.streams.IoUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * The path and the directory flag are fixed when the wrapper is built; only documentFile is
 * non-final, and it stays null for paths that use plain file access.
 */
public class DocumentFileWrapper {

    /**
     * ONE_MB is 1,048,576, so this is 2,097,152 bytes; doCopyFile allocates its own 65,536-byte
     * buffer instead.
     */
    private static final long FILE_COPY_BUFFER_SIZE = DocumentFileWrapper.ONE_MB * 2;

    public final File file;
    public final boolean isDirectory;
    /**
     * Non-null exactly when the path is handled through the framework; isDocumentFile tests this
     * to choose a branch.
     */
    private DocumentFile documentFile;
    private final Context context;
    private final ContentResolver contentResolver;
    public static final long ONE_KB = 1024;
    public static final long ONE_MB = ONE_KB * ONE_KB;

    /**
     * Static, so every wrapper shares it, and concurrent so that threads deleting in the same
     * folder can update it. It maps a folder to its remaining child count, and only folders with
     * many children are kept.
     */
    private static final ConcurrentHashMap<File, AtomicInteger> folderFileCountCache = new ConcurrentHashMap<>();

    /**
     * Resolves the DocumentFile only when the write mode is STORAGE_ACCESS_FRAMEWORK; otherwise
     * documentFile stays null and all operations go through the File API.
     */
    public DocumentFileWrapper(Context context, ContentResolver contentResolver, File file, boolean isDirectory, boolean createDirectoriesAsNecessary) {
        this.context = context;
        this.file = file;
        this.contentResolver = contentResolver;
        this.isDirectory = isDirectory;
        boolean dir = isDirectory;
        // The write mode is decided per folder: a directory is checked as itself, a file by its
        // parent folder.
        File parentFile = isDirectory ? file : file.getParentFile();
        Storage.WriteMode writeMode = Storage.getWriteMode(contentResolver, parentFile);
        if (writeMode == Storage.WriteMode.STORAGE_ACCESS_FRAMEWORK) {
            this.documentFile = StorageAccessFrameworkUtil.getDocumentFile(file, context, dir, createDirectoriesAsNecessary);
        }
    }
    /**
     * Wraps a DocumentFile that is already resolved, such as a listed child, so no write-mode
     * lookup or resolution is repeated.
     */
    public DocumentFileWrapper(Context context, ContentResolver contentResolver, DocumentFile documentFile, File file, boolean isDirectory) {
        this.context = context;
        this.file = file;
        this.contentResolver = contentResolver;
        this.isDirectory = isDirectory;
        this.documentFile = documentFile;
    }

    /**
     * Deletes all contents of this directory without deleting the directory itself.
     *
     * @throws IOException in case cleaning is unsuccessful
     * @throws IllegalArgumentException if this does not exist or is not a directory
     */
    public void cleanDirectory() throws IOException {
        if (!exists()) {
            throw new IllegalArgumentException(this + " does not exist");
        }

        if (!isDirectory()) {
            throw new IllegalArgumentException(this + " is not a directory");
        }

        // Each child is deleted through forceDelete, which recurses into subdirectories through
        // deleteDirectory.
        final DocumentFileWrapper[] files = listDocumentFileWrappers();
        if (files == null) { // null if security restricted
            throw new IOException("Failed to list contents of " + this);
        }

        // Deletion continues past failures so that as much as possible is removed; only the last
        // IOException seen is rethrown.
        IOException exception = null;
        for (final DocumentFileWrapper file : files) {
            try {
                forceDelete(file);
            } catch (final IOException ioe) {
                exception = ioe;
            }
        }

        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Deletes a directory recursively.
     *
     * @throws IOException in case deletion is unsuccessful
     */
    public void deleteDirectory() throws IOException {
        // A missing directory counts as already deleted and is not an error, unlike
        // cleanDirectory, which throws.
        if (!exists()) {
            return;
        }

        // The directory must be emptied first, because neither File.delete nor a document delete
        // in delete() is asked to remove contents here.
        cleanDirectory();
        if (!delete()) {
            final String message = "Unable to delete directory " + this + ".";
            throw new IOException(message);
        }
    }

    public boolean isDocumentFile() {
        return documentFile != null;
    }

    public String getName() {
        return file.getName();
    }

    public boolean exists() {
        return isDocumentFile() ? documentFile.exists() : file.exists();
    }

    public boolean renameTo(String displayName) {
        // For a plain file the new name stays in the same parent folder, so "a/x.txt" renamed to
        // "y.txt" becomes "a/y.txt".
        return isDocumentFile() ? documentFile.renameTo(displayName) : file.renameTo(new File(file.getParent(), displayName));
    }

    public boolean renameTo(File destFile) {
        // On the framework branch only the name of destFile is used, so its parent folder plays no
        // part; the plain branch moves to the full destination path.
        return isDocumentFile() ? documentFile.renameTo(destFile.getName()) : file.renameTo(destFile);
    }


    /**
     * Deletes this entry and then walks up through its ancestors, removing each folder that has
     * become empty. It stops at the first folder that still holds children or cannot be deleted.
     */
    public void deleteFileAndEmptyParents() {
        if (isDocumentFile()) {
            // On this branch the File API is not used; the walk goes through DocumentFile parents
            // and stops at the first one that cannot be written or still lists children.
            if (Device.DISABLES_FILE_ACCESS) {
                DocumentFile currentDocumentFile = documentFile;
                while (currentDocumentFile != null && currentDocumentFile.canWrite()) {
                    if (!ArrayUtils.isEmpty(currentDocumentFile.listFiles())) {
                        return;
                    }
                    currentDocumentFile.delete();
                    currentDocumentFile = currentDocumentFile.getParentFile();
                }
            } else {
                File currentFile;
                // A file is deleted first and the walk starts from its parent folder; a directory
                // itself becomes the first folder to test for emptiness.
                if (!documentFile.isDirectory()) {
                    if (documentFile.exists()) {
                        documentFile.delete();
                    }
                    currentFile = this.file.getParentFile();
                } else {
                    currentFile = this.file;
                }
                int currentFileChildCount;

                // Large folders are listed only once. For example, after a delete leaves 30
                // children, 30 is cached; the next calls decrement it to 29, 28 and so on, and
                // when it reaches 24 the entry is removed, so later calls list the folder again.
                AtomicInteger fileChildCountAtomic = folderFileCountCache.get(currentFile);
                if (fileChildCountAtomic == null) {
                    String[] children = currentFile.list();
                    // A null listing gives -1, which does not match the zero test below, so no
                    // folder is deleted.
                    currentFileChildCount = children == null ? -1 : children.length;

                    if (currentFileChildCount > 25) {
                        // remember the count of large folders so they need not be listed again
                        folderFileCountCache.put(currentFile, new AtomicInteger(currentFileChildCount));
                    }
                } else {
                    // This assumes exactly one child was removed since the count was cached or
                    // last decremented.
                    currentFileChildCount = fileChildCountAtomic.decrementAndGet();
                    if (currentFileChildCount < 25) {
                        folderFileCountCache.remove(currentFile);
                    }
                }

                // Each empty folder is deleted through a fresh wrapper so it gets its own SAF
                // resolution. A null listing of the next parent, or reaching the top of the path,
                // ends the walk.
                while (currentFileChildCount == 0) {
                    DocumentFileWrapper curDFW = new DocumentFileWrapper(context, contentResolver, currentFile, currentFile.isDirectory(), false);
                    curDFW.delete();

                    // The parent is listed directly with the File API, so the cache is not
                    // consulted or updated higher up the path.
                    currentFile = currentFile.getParentFile();
                    if (currentFile == null) {
                        break;
                    }
                    String[] children = currentFile.list();
                    currentFileChildCount = children == null ? -1 : children.length;
                }
            }
        } else {
            // File.delete fails on a non-empty directory, so the walk stops at the first ancestor
            // that still has contents. A missing entry counts as deleted, so an already-removed
            // file still lets its parents be pruned.
            File currentFile = this.file;
            while (currentFile != null) {
                boolean deleted = currentFile.delete();
                if (deleted || !currentFile.exists()) {
                    currentFile = currentFile.getParentFile();
                } else {
                    // File exists, stop recursive deletion
                    break;
                }
            }
        }
    }

    public DocumentFileWrapper getParent() {
        // The parent is always marked as a directory and no folders are created while resolving
        // it.
        return new DocumentFileWrapper(context, contentResolver, file.getParentFile(), true, false);
    }

    public boolean mkdirs() {
        // For a framework path nothing is created here; the method only reports whether the
        // resolved document exists.
        return !isDocumentFile() ? file.mkdirs() : documentFile.exists();
    }

    public OutputStream openOutputStream(boolean append) throws IOException {
        if (isDocumentFile()) {
            Uri documentUri = documentFile.getUri();
            // "wa" asks the provider to append and "w" to write from the start, matching the
            // append flag of the plain branch.
            return contentResolver.openOutputStream(documentUri, append ? "wa" : "w");
        } else {
            // Missing parent folders are created first so that FileOutputStream can open the file.
            file.getParentFile().mkdirs();
            return new FileOutputStream(file, append);
        }

    }

    /**
     * Returns null instead of throwing when the file cannot be opened, so callers must check the
     * result, as doCopyFile does.
     */
    public FileInputStream openInputStream() {
        FileInputStream inputStream = null;
        try {
            if (isDocumentFile()) {
                ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(documentFile.getUri(), "r");
                // AutoCloseInputStream is a FileInputStream that closes the descriptor with the
                // stream, so doCopyFile can read its size through getChannel on either branch.
                inputStream = new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
            } else {
                inputStream = new FileInputStream(file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    public FileHelper.OutputStreamHolder getOutputStreamHolder(boolean append) throws IOException {
        if (isDocumentFile()) {
            // A framework path passes the whole wrapper, while a plain path passes only its File.
            return new FileHelper.OutputStreamHolder(this, append);
        } else {
            return new FileHelper.OutputStreamHolder(file, append);
        }
    }

    public long length() {
        return isDocumentFile() ? documentFile.length() : file.length();
    }

    public boolean isDirectory() {
        // Returns the flag given at construction; the disk is not checked, so it can differ from
        // the current state of the path.
        return isDirectory;
    }

    public void copyFile(final DocumentFileWrapper destFile, FileProgressListener fileProgressListener) throws IOException {
        // Keeps the source's modification time by default.
        copyFile(destFile, true, fileProgressListener);
    }

    public void copyFile(final DocumentFileWrapper destFile, boolean preserveDate, FileProgressListener fileProgressListener) throws IOException {
        if (destFile == null) {
            throw new NullPointerException("Destination must not be null");
        }
        if (!exists()) {
            throw new FileNotFoundException("Source '" + this + "' does not exist");
        }
        if (isDirectory()) {
            throw new IOException("Source '" + this + "' exists but is a directory");
        }
        // Canonical paths resolve "." and "..", so two spellings of the same file are caught
        // before a copy could truncate the source.
        if (file.getCanonicalPath().equals(destFile.file.getCanonicalPath())) {
            throw new IOException("Source '" + this + "' and destination '" + destFile + "' are the same");
        }
        // Resolving the parent with createDirectoriesAsNecessary false creates no framework
        // folders here; mkdirs then creates folders only on the plain File branch.
        final DocumentFileWrapper destParent = destFile.getParentDocumentFileWrapper();
        if (destParent != null) {
            boolean result = destParent.mkdirs();
            boolean destParentIsDirectory = destParent.isDirectory();
            boolean destFileIsDocumentFile = destFile.isDocumentFile();
            if (!destParent.exists() || !result) {
                if (!destParentIsDirectory && !destFileIsDocumentFile) {
                    throw new IOException("Destination '" + destParent + "' directory cannot be created");
                }
            }
        }
        // A read-only check is made only for plain files, since File.canWrite is not used for
        // framework documents.
        if (destFile.exists() && !destFile.file.canWrite() && !destFile.isDocumentFile()) {
            throw new IOException("Destination '" + destFile + "' exists but is read-only");
        }
        doCopyFile(destFile, preserveDate, fileProgressListener);
    }
    /**
     * Shared by copyFile and the recursive directory copy, which have already validated the
     * source, so only the destination type is checked here.
     */
    private void doCopyFile(final DocumentFileWrapper destFile, boolean preserveFileDate, FileProgressListener fileProgressListener) throws IOException {

        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        }

        DocumentFileWrapper srcFile = this;
        FileInputStream fis = null;
        OutputStream fos = null;
        try {
            fis = srcFile.openInputStream();
            if (fis == null) {
                throw new IOException("Unable to open InputStream from srcFile.");
            }
            fos = destFile.openOutputStream(false);
            if (fos == null) {
                throw new IOException("Unable to open OutputStream from destFile.");
            }
            // The source channel's size is passed as the total, so the progress listener can
            // measure bytes copied against the full length.
            IoUtils.copy(fis, fos, new byte[65536], fileProgressListener, fis.getChannel().size());
        } finally {
            // Both streams are closed before the lengths are compared, so buffered output has
            // reached the destination.
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(fis);
        }

        final long srcLen = length();
        final long dstLen = destFile.length();
        // A size mismatch after the copy, such as 1,000 bytes read but 900 stored, fails the whole
        // operation even though the stream copy returned normally.
        if (srcLen != dstLen) {
            throw new IOException("Failed to copy full contents from '" +
                    srcFile + "' to '" + destFile + "'");
        }
        // A lastModified of 0 means the time is unknown or the file is unreadable, so it is not
        // copied; the time is set through the File path even for a framework destination.
        if (preserveFileDate && srcFile.file.lastModified() != 0) {
            destFile.file.setLastModified(srcFile.file.lastModified());
        }

    }

    public boolean delete() {
        if (isDocumentFile()) {
            if(this.documentFile != null && this.documentFile.exists()) {
                // A document URI ending in an encoded colon names a storage root, so deleting it
                // is refused with an unchecked exception instead of a false result.
                if (this.documentFile.getUri().toString().endsWith("%3A")) {
                    throw new RuntimeException("tried to delete sdcard root");
                }
                try {
                    // Deletion goes through DocumentsContract on the URI, and any provider
                    // exception is turned into false.
                    return DocumentsContract.deleteDocument(context.getContentResolver(), this.documentFile.getUri());
                } catch (Exception e) {
                    // deleting failed
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return file.delete();
        }
    }

    /**
     * Only valid for framework paths, since documentFile is used without a null check.
     */
    public DocumentFile[] listDocumentFiles() {
        try {
            return documentFile.listFiles();
        } catch (UnsupportedOperationException e) {
            // XXX: when does this happen?
            return null;
        }
    }

    /**
     * The listing comes from the framework or the File API, matching how this path was resolved;
     * null means the folder could not be listed.
     */
    public DocumentFileWrapper[] listDocumentFileWrappers() {
        return isDocumentFile() ? listDocumentFileWrappersDocumentFile() : listDocumentFileWrappersFile();
    }

    private DocumentFileWrapper[] listDocumentFileWrappersDocumentFile() {
        DocumentFileWrapper[] wrappers = null;
        try {
            DocumentFile[] documentFiles = documentFile.listFiles();
            if (documentFiles != null) {
                wrappers = new DocumentFileWrapper[documentFiles.length];
                for (int i = 0; i < documentFiles.length; i++) {
                    DocumentFile documentFile1 = documentFiles[i];
                    // Each child's File path is built by joining its display name to this path,
                    // and its directory flag is read through the File API on that joined path.
                    File file1 = new File(file, documentFile1.getName());
                    wrappers[i] = new DocumentFileWrapper(context, contentResolver, documentFile1, file1, file1.isDirectory());
                }
            }
        } catch (UnsupportedOperationException e) {
            // XXX: when does this happen?
            Log.e("DocumentFileWrapper", "Exception during listDocumentFileWrappersDocumentFile()", e);
        }
        return wrappers;
    }

    private DocumentFileWrapper[] listDocumentFileWrappersFile() {
        DocumentFileWrapper[] wrappers = null;
        if (file != null) {
            try {
                File[] files = file.listFiles();
                if (files != null) {
                    wrappers = new DocumentFileWrapper[files.length];
                    for (int i = 0; i < files.length; i++) {
                        // Children are built through the resolving constructor, so each one gets
                        // its own write-mode check.
                        wrappers[i] = new DocumentFileWrapper(context, contentResolver, files[i], files[i].isDirectory(), false);
                    }
                }
            } catch (UnsupportedOperationException e) {
                // XXX: when does this happen?
                Log.e("DocumentFileWrapper", "Exception during listDocumentFileWrappersFile()", e);
            }
        }
        return wrappers;
    }

    public DocumentFileWrapper[] listDocumentFileWrappers(FileFilter fileFilter) {
        // A non-directory yields null, as does a folder that cannot be listed; otherwise the
        // result holds only the entries the filter accepts.
        ArrayList<DocumentFileWrapper> files = isDirectory() ? new ArrayList<DocumentFileWrapper>() : null;
        if (files != null) {
            DocumentFileWrapper[] listedFiles = listDocumentFileWrappers();
            if (listedFiles == null) {
                return null;
            }
            for (int i = 0; i < listedFiles.length; i++) {
                DocumentFileWrapper file = listedFiles[i];
                // The filter sees the child's java.io.File, not the wrapper, so any test it makes
                // uses the File API.
                if (fileFilter.accept(file.file)) {
                    files.add(file);
                }
            }
        }
        // toArray returns Object[], so copyOf with the class argument builds a properly typed
        // DocumentFileWrapper[].
        return files != null ? Arrays.copyOf(files.toArray(), files.size(), DocumentFileWrapper[].class) : null;
    }

    public boolean hasChildren() {
        File[] files = listFiles();
        // Returns false both for an empty folder and for one that cannot be listed.
        return files != null && files.length != 0;
    }

    public File[] listFiles() {
        File[] files = null;
        if (isDirectory()) {
            // The File API is tried first; the framework listing is used only when it returns
            // null, and it is turned back into File paths under this folder.
            files = file.listFiles();
            if (files == null && documentFile != null) {
                DocumentFile[] documentFiles = documentFile.listFiles();
                files = new File[documentFiles.length];
                for (int i = 0; i < documentFiles.length; i++) {
                    files[i] = new File(file, documentFiles[i].getName());
                }
            }
        }
        return files;
    }

    public String[] list(FilenameFilter filter) {
        ArrayList<String> files = null;
        String[] listedFiles = null;
        if (isDirectory()) {
            // Entries from File.list are bare names, while entries from the framework listing
            // below are full paths built with new File(file, name).getPath().
            listedFiles = this.file.list(filter);
            if (listedFiles == null && documentFile != null) {
                DocumentFile[] allFiles = documentFile.listFiles();
                // The list is created only when the framework returns at least one child;
                // otherwise the method falls back to the null listing.
                files = allFiles.length > 0 ? new ArrayList<String>() : null;
                for (DocumentFile childFile : allFiles) {
                    String name = childFile.getName();

                    if (filter.accept(file, name)) {
                        files.add(new File(file, name).getPath());
                    }
                }
            }
        }
        return files != null ? Arrays.copyOf(files.toArray(), files.size(), String[].class) : listedFiles;
    }

    /**
     * The source decides the branch: a directory ignores destFile and moves into destDir, while a
     * file is moved to destFile once destDir has been checked.
     */
    public void moveToDirectory(final DocumentFileWrapper destFile, final DocumentFileWrapper destDir, final boolean createDestDir, FileProgressListener fileProgressListener) throws IOException {
        if (destDir == null) {
            throw new NullPointerException("Destination must not be null");
        }
        if (!exists()) {
            throw new FileNotFoundException("Source '" + file + "' does not exist");
        }
        if (isDirectory()) {
            moveDirectoryToDirectory(destDir, createDestDir, fileProgressListener);
        } else {
            moveFileToDirectory(destFile, destDir, createDestDir, fileProgressListener);
        }
    }

    public void moveDirectoryToDirectory(final DocumentFileWrapper destDir, final boolean createDestDir, FileProgressListener fileProgressListener) throws IOException {
        if (destDir == null) {
            throw new NullPointerException("Destination directory must not be null");
        }
        // When asked to, a missing destination folder is created before the checks that follow,
        // which test whether it now exists and is a directory.
        if (!destDir.exists() && createDestDir) {
            destDir.mkdirs();
        }
        if (!destDir.exists()) {
            throw new FileNotFoundException("Destination directory '" + destDir +
                    "' does not exist [createDestDir=" + createDestDir + "]");
        }
        if (!destDir.isDirectory()) {
            throw new IOException("Destination '" + destDir + "' is not a directory");
        }
        moveDirectory(destDir, fileProgressListener);
    }

    public void moveDirectory(final DocumentFileWrapper destDir, FileProgressListener fileProgressListener) throws IOException {
        if (destDir == null) {
            throw new NullPointerException("Destination must not be null");
        }
        if (!exists()) {
            throw new FileNotFoundException("Source '" + this + "' does not exist");
        }
        if (!isDirectory()) {
            throw new IOException("Source '" + this + "' is not a directory");
        }
        if (destDir.exists()) {
            throw new FileExistsException("Destination '" + destDir + "' already exists");
        }
        // A fast rename is tried only when both sides use the File API; any framework path, or a
        // failed rename, falls back to copy then delete.
        boolean rename = !isDocumentFile() && !destDir.isDocumentFile() && file.renameTo(destDir.file);
        if (!rename) {
            // The separator is appended so that "/a/bc" is not taken for a child of "/a/b", while
            // "/a/b/c" is rejected as a move into the source's own subtree.
            if (destDir.file.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                throw new IOException("Cannot move directory: " + this + " to a subdirectory of itself: " + destDir);
            }
            copyDirectory(destDir, fileProgressListener);
            deleteDirectory();
            // The original is checked again after deleteDirectory, so a directory that still
            // exists is reported as a failed move.
            if (exists()) {
                throw new IOException("Failed to delete original directory '" + this +
                        "' after copy to '" + destDir + "'");
            }
        }
    }

    public void copyDirectory(final DocumentFileWrapper destDir, FileProgressListener fileProgressListener) throws IOException {
        copyDirectory(destDir, true, fileProgressListener);
    }

    public void copyDirectory(final DocumentFileWrapper destDir, final boolean preserveFileDate, FileProgressListener fileProgressListener) throws IOException {
        // No filter, so every entry is copied.
        copyDirectory(destDir, null, preserveFileDate, fileProgressListener);
    }

    public void copyDirectory(final DocumentFileWrapper destDir, final FileFilter filter, final boolean preserveFileDate, FileProgressListener fileProgressListener)
            throws IOException {
        if (destDir == null) {
            throw new NullPointerException("Destination must not be null");
        }
        if (!exists()) {
            throw new FileNotFoundException("Source '" + this + "' does not exist");
        }
        if (!isDirectory()) {
            throw new IOException("Source '" + this + "' exists but is not a directory");
        }
        if (file.getCanonicalPath().equals(destDir.file.getCanonicalPath())) {
            throw new IOException("Source '" + this + "' and destination '" + destDir + "' are the same");
        }

        // Cater for destination being directory within the source directory
        List<String> exclusionList = null;
        // Names are collected before copying, so files copied into a destination under the source
        // are skipped when the recursion reaches them. For source /x and destination /x/y, child
        // "p" adds /x/y/p to the exclusion list.
        if (destDir.file.getCanonicalPath().startsWith(file.getCanonicalPath())) {
            DocumentFileWrapper[] srcFiles = filter == null ? listDocumentFileWrappers() : listDocumentFileWrappers(filter);
            if (srcFiles != null && srcFiles.length > 0) {
                exclusionList = new ArrayList<>(srcFiles.length);
                for (DocumentFileWrapper srcFile : srcFiles) {
                    final File copiedFile = new File(destDir.file, srcFile.getName());
                    exclusionList.add(copiedFile.getCanonicalPath());
                }
            }
        }
        doCopyDirectory(destDir, filter, preserveFileDate, exclusionList, fileProgressListener);
    }

    private void doCopyDirectory(final DocumentFileWrapper destDir, final FileFilter filter, final boolean preserveFileDate,
                                 final List<String> exclusionList, FileProgressListener fileProgressListener) throws IOException {
        // recurse
        final DocumentFileWrapper[] srcFiles = filter == null ? listDocumentFileWrappers() : listDocumentFileWrappers(filter);
        if (srcFiles == null) {  // null if security restricted
            throw new IOException("Failed to list contents of " + this);
        }
        if (destDir.exists()) {
            if (destDir.isDirectory() == false) {
                throw new IOException("Destination '" + destDir + "' exists but is not a directory");
            }
        } else {
            // mkdirs can return false for a folder that already exists, so failure is reported
            // only if the destination is still not a directory.
            if (destDir.mkdirs() == false && !destDir.isDirectory()) {
                throw new IOException("Destination '" + destDir + "' directory cannot be created");
            }
        }
        // For framework destinations canWrite is always true, so this check applies only to plain
        // folders.
        if (destDir.canWrite() == false) {
            throw new IOException("Destination '" + destDir + "' cannot be written to");
        }
        for (final DocumentFileWrapper srcFile : srcFiles) {
            final File copiedFile = new File(destDir.file, srcFile.getName());
            // The wrapper is built with createDirectoriesAsNecessary set, so missing SAF parents
            // are created during resolution. Its directory flag comes from the source entry.
            final DocumentFileWrapper copiedFileWrapper = new DocumentFileWrapper(context, contentResolver, copiedFile, srcFile.isDirectory(), true);
            // Entries whose canonical path is in the exclusion list are already copies made by
            // this operation and are skipped.
            if (exclusionList == null || !exclusionList.contains(srcFile.file.getCanonicalPath())) {
                if (srcFile.isDirectory()) {
                    srcFile.doCopyDirectory(copiedFileWrapper, filter, preserveFileDate, exclusionList, fileProgressListener);
                } else {
                    srcFile.doCopyFile(copiedFileWrapper, preserveFileDate, fileProgressListener);
                }
            }
        }

        // Do this last, as the above has probably affected directory metadata
        if (preserveFileDate && file.lastModified() != 0) {
            destDir.file.setLastModified(file.lastModified());
        }
    }

    public boolean canWrite() {
        // Framework documents always report writable; real permission is only known when the
        // provider is asked to write.
        return isDocumentFile() || file.canWrite();
    }

    @Override
    public String toString() {
        // Used in exception messages, so errors show the file path rather than a document URI.
        return file.getPath();
    }


    /**
     * Directories go through deleteDirectory, so they are removed with all their contents.
     */
    public static void forceDelete(DocumentFileWrapper documentFileWrapper) throws IOException {
        if (documentFileWrapper.isDirectory()) {
            documentFileWrapper.deleteDirectory();
        } else {
            // Existence is recorded before the delete so a failure can be reported as a missing
            // file or as a file that could not be removed.
            final boolean filePresent = documentFileWrapper.exists();
            if (!documentFileWrapper.delete()) {
                if (!filePresent) {
                    throw new FileNotFoundException("File does not exist: " + documentFileWrapper);
                }
                final String message = "Unable to delete file: " + documentFileWrapper;
                throw new IOException(message);
            }
        }
    }

    /**
     * Deletes a file, never throwing an exception.
     * <p>
     * If file is a directory, delete it and all sub-directories.
     * </p>
     * <p>
     * The difference between File.delete() and this method are:
     * </p>
     * <ul>
     * <li>A directory to be deleted does not have to be empty.</li>
     * <li>No exceptions are thrown when a file or directory cannot be deleted.</li>
     * </ul>
     *
     * @param documentFileWrapper  file or directory to delete, can be {@code null}
     * @return {@code true} if the file or directory was deleted, otherwise
     * {@code false}
     *
     */
    public static boolean deleteQuietly(DocumentFileWrapper documentFileWrapper) {
        if (documentFileWrapper == null) {
            return false;
        }
        // Failures while emptying the folder are ignored; the final delete result alone decides
        // the return value.
        try {
            if (documentFileWrapper.isDirectory()) {
                documentFileWrapper.cleanDirectory();
            }
        } catch (final Exception ignored) {
        }

        try {
            return documentFileWrapper.delete();
        } catch (final Exception ignored) {
            return false;
        }
    }

    public void moveFileToDirectory(final DocumentFileWrapper destFile, final DocumentFileWrapper destDir, final boolean createDestDir, FileProgressListener fileProgressListener)
            throws IOException {
        if (destDir == null) {
            throw new NullPointerException("Destination directory must not be null");
        }
        if (!destDir.exists() && createDestDir) {
            destDir.mkdirs();
        }
        if (!destDir.exists()) {
            throw new FileNotFoundException("Destination directory '" + destDir +
                    "' does not exist [createDestDir=" + createDestDir + "]");
        }
        if (!destDir.isDirectory()) {
            throw new IOException("Destination '" + destDir + "' is not a directory");
        }
        // destFile is moved as given; destDir is only checked and possibly created.
        moveFile(destFile, fileProgressListener);
    }

    public void moveFile(final DocumentFileWrapper destFile, FileProgressListener fileProgressListener) throws IOException {
        if (destFile == null) {
            throw new NullPointerException("Destination must not be null");
        }
        if (!exists()) {
            throw new FileNotFoundException("Source '" + this + "' does not exist");
        }
        if (isDirectory()) {
            throw new IOException("Source '" + this + "' is a directory");
        }
        if (destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' is a directory");
        }
        // A move is a copy followed by deleting the source. If the source cannot be deleted, the
        // copy is removed again so no duplicate remains.
        copyFile(destFile, fileProgressListener);
        if (!delete()) {
            deleteQuietly(destFile);
            throw new IOException("Failed to delete original file '" + this +
                    "' after copy to '" + destFile + "'");
        }
        // The source has already been deleted, so this call mainly removes parent folders that the
        // move left empty.
        deleteFileAndEmptyParents();
    }

    public boolean hasFiles() {
        // True whenever a listing can be produced, even an empty one; hasChildren checks for at
        // least one entry.
        return isDocumentFile() ? listDocumentFiles() != null : listFiles() != null;
    }

    public DocumentFileWrapper getParentDocumentFileWrapper() {
        File parentFile = this.file.getParentFile();
        // Returns null at the top of the path instead of wrapping a null File.
        return parentFile != null ? new DocumentFileWrapper(context, contentResolver, parentFile, true, false) : null;
    }

    public DocumentFileWrapper getUniqueChild(String fileName, boolean isDirectory) {
        // This branch runs only for a framework path that the File API cannot see; otherwise
        // FileHelper.uniqueFile chooses the name.
        if (isDocumentFile() && !this.file.exists()) {
            File uniqueFile = new File(this.file, fileName);
            DocumentFileWrapper uniqueDocumentFileWrapper = new DocumentFileWrapper(context, contentResolver, uniqueFile, isDirectory, false);

            int counter = 0;
            String suffixString = "";
            String prefixString = fileName;
            // The name is split at its first dot, so "photo.tar.gz" becomes prefix "photo" and
            // suffix ".tar.gz", and candidates run "photo1.tar.gz", "photo2.tar.gz" and so on.
            int index = fileName.indexOf(".");
            if (index != -1) {
                suffixString = fileName.substring(index);
                prefixString = fileName.substring(0, index);
            }

            // An existing candidate with zero length is reused rather than skipped.
            while (uniqueDocumentFileWrapper.exists() && uniqueDocumentFileWrapper.length() != 0) {
                uniqueFile = new File(this.file, prefixString + ++counter + suffixString);
                uniqueDocumentFileWrapper = new DocumentFileWrapper(context, contentResolver, uniqueFile, isDirectory, false);
            }

            // The chosen name is resolved again with createDirectoriesAsNecessary true, so that
            // missing parents can be created before the caller writes.
            uniqueDocumentFileWrapper = new DocumentFileWrapper(context, contentResolver, uniqueFile, isDirectory, true);
            return uniqueDocumentFileWrapper;
        }

        return new DocumentFileWrapper(context, contentResolver, FileHelper.uniqueFile(new File(this.file, fileName)), isDirectory,true);
    }

}
