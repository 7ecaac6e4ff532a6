package com.brivinor.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.android.Device;
import saf.DocumentFile;
import com.ghisler.android.TotalCommander.MediaFileFunctions;
import com.brivinor.lightspeed.App;
import com.brivinor.lightspeed.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;

public final class Storage {

	/**
	 * GIGABYTE is 1024 * 1024 * 1024 = 1073741824, which still fits in an int.
	 */
	public static final int KILOBYTE = 1024;
	public static final int MEGABYTE = KILOBYTE * KILOBYTE;
	public static final int GIGABYTE = MEGABYTE * KILOBYTE;

	public static enum WriteMode {
		// normal File.write
		NORMAL,
		// writing through the media content provider
		CONTENT_PROVIDER,
		// writing through SAF
		STORAGE_ACCESS_FRAMEWORK,
		READ_ONLY;
	}

	private static final HashMap<File, WriteMode> writeModeCache = new HashMap<File, Storage.WriteMode>();

	private static ArrayList<File> mountFilesWritable = null,
			mountFilesAll = null, mountFilesRemovable = null;

	private static ArrayList<String> removableExternalMountAliases = null;

	private static String removableExternalFilesPath = null;

	public static ArrayList<String> getRemovableExternalMountAliases(
			Context context) {
		// Built once and kept. clearCache does not reset these aliases.
		if (removableExternalMountAliases == null) {
			removableExternalMountAliases = new ArrayList<String>();
			// assume the removable mount is first in the mount files
			ArrayList<File> mountFiles = Storage.getRemovableMountFiles();
			if (mountFiles.size() > 0) {
				removableExternalMountAliases.add(mountFiles.get(0).getPath());
			}
			// alias: Android/data/{packaging}/files/
			File m = Storage.getRemovableExternalFilesDir(context);
			if (m != null) { // sdcard present
				// Example: "/storage/1234-5678/Android/data/pkg/files" minus
				// "/Android/data/pkg/files" gives the alias "/storage/1234-5678".
				String alias = m.getPath().replace(
						Storage.getRemovableExternalFilesPath(context), "");
				removableExternalMountAliases.add(alias);
			}
		}
		return removableExternalMountAliases;
	}

	/**
	 * Get the file path of the system external files directory. On many devices
	 * this is a sdcard.
	 * 
	 * @param context
	 *            The calling context
	 * @return The file path
	 */
	public static File getRemovableExternalFilesDir(Context context) {
		// Returns null when the primary external files dir is unavailable, or when every other
		// entry is null or equal to it.
		File internal = context.getExternalFilesDir(null);
		if (internal == null) {
			return null;
		}
		String internalPath = internal.getPath();
		File[] files = context.getExternalFilesDirs(null);
		for (File f : files) {
			if (f != null) {
				if (internalPath.equals(f.getPath())) {
					// continue to next
				} else {
					// The first non-null entry that differs from the primary dir is taken.
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * The path that gets to an app's files directory
	 */
	public static String getRemovableExternalFilesPath(Context context) {
		if (removableExternalFilesPath == null) {
			removableExternalFilesPath = "/Android/data/"
					+ context.getPackageName() + "/files";
		}
		return removableExternalFilesPath;
	}

	/**
	 * All files on the device that are linux mount points. May be writable or
	 * not, root or not, etc.
	 */
	public static ArrayList<File> getAllMountFiles() {
		if (mountFilesAll == null) {
			mountFilesAll = Storage.loadMountFiles(null);
		}
		return mountFilesAll;
	}

	public static ArrayList<File> getRemovableMountFiles() {
		if (mountFilesRemovable == null) {
			HashSet<String> mounts = getRemovableMounts();
			ArrayList<File> removables = new ArrayList<File>();
			for (String s : mounts) {
				removables.add(new File(s));
			}
			mountFilesRemovable = removables;
		}
		return mountFilesRemovable;
	}

	private static HashSet<File> mountFilesVaultLocations = null;

	/**
	 * Cached until clearCache. Each call returns a new list, so callers may change it, but the
	 * order follows the HashSet and is not stable.
	 */
	public static ArrayList<File> getWritableVaultFiles(Context context) {
		if (mountFilesVaultLocations == null) {
			mountFilesVaultLocations = new HashSet<File>();
			mountFilesVaultLocations.addAll(Storage.loadMountFiles(context
					.getContentResolver()));
			if (Device.USES_STORAGE_VOLUMES) {
                HashSet<StorageVolume2> storageVolumes = getStorageVolumes();
                if (storageVolumes != null) {
                    for (StorageVolume2 storageVolume : storageVolumes) {
                        mountFilesVaultLocations.add(storageVolume.getPathFile());
                    }
                }
			} else {
				// the external mount is only added when writable through SAF
				File extMount = StorageAccessFrameworkUtil.getExternalMount();
				if (extMount != null) {
					WriteMode mode = getWriteMode(context.getContentResolver(),
							extMount);
					if (mode.equals(WriteMode.STORAGE_ACCESS_FRAMEWORK)) {
						mountFilesVaultLocations.add(extMount);
					}
				}
			}

		}

        ArrayList<File> mountFiles = new ArrayList<File>();
        mountFiles.addAll(mountFilesVaultLocations);
		return mountFiles;
	}



	private static HashSet<StorageVolume2> storageDirectories = null;

	private static HashSet<StorageVolume2> getStorageVolumes() {

		// Stays null, and is retried on the next call, when reflection fails or the volume list is
		// empty.
		if (storageDirectories == null) {
			StorageManager storageManager = (StorageManager) App.getContext().getSystemService(
					Context.STORAGE_SERVICE);
			Method getVolumeList;
			try {
				getVolumeList = storageManager.getClass().getMethod(
                        "getVolumeList");

				StorageVolume[] storageVolumeList = (StorageVolume[]) getVolumeList
						.invoke(storageManager);

				if (storageVolumeList != null && storageVolumeList.length > 0) {
					storageDirectories = new HashSet<>();
					for (StorageVolume storageVolume : storageVolumeList) {
						StorageVolume2 storageVolume2 = new StorageVolume2(storageVolume);
						storageDirectories.add(storageVolume2);

					}
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}

		return storageDirectories;
	}

	/** Will return an empty ArrayList if there are no writable locations */
	public static ArrayList<File> getWritableMountFiles(Context context) {
		if (mountFilesWritable == null) {
			mountFilesWritable = Storage.loadMountFiles(context
					.getContentResolver());
		}
		return mountFilesWritable;
	}

	/**
	 * Determines how a directory can be written to, testing normal writes,
	 * SAF and the content provider in that order. The result is cached.
	 * 
	 * @param cr
	 *            The content resolver
	 * @param dir
	 *            The directory to test
	 * @return The write mode of the directory
	 */
	public static WriteMode getWriteMode(ContentResolver cr, File dir) {
		// Every result is cached per File, READ_ONLY included. A permission granted later only
		// shows up after clearWriteModeCache or clearCache.
		WriteMode mode = writeModeCache.get(dir);
		if (mode == null) {
			// The order decides the mode when several methods work: a normally writable dir is
			// never reported as SAF or content provider.
			if (testNormalWrite(dir)) {
				mode = WriteMode.NORMAL;
			} else if (Storage.testSAFWrite(dir)) {
				mode = WriteMode.STORAGE_ACCESS_FRAMEWORK;
			} else if (Storage.testContentProviderWrite(cr, dir)) {
				mode = WriteMode.CONTENT_PROVIDER;
			} else {
				mode = WriteMode.READ_ONLY;
			}
			writeModeCache.put(dir, mode);
		}

		return mode;
	}

	public static void clearWriteModeCache() {
		writeModeCache.clear();
	}

	protected static final String TEST_FILE_NAME = "sanotehusnthe";

	private static boolean testSAFWrite(File dir) {
		// find the first existing parent
		while (!dir.exists() && dir.getParent() != null) {
			dir = dir.getParentFile();
		}

		DocumentFile df = StorageAccessFrameworkUtil.getDocumentFile(dir,
				App.getContext(), true, false);
		boolean writable = df != null && df.canWrite();
		return writable;
	}

	private static boolean testNormalWrite(File dir) {
		File test1 = new File(dir, TEST_FILE_NAME);
		// Creates the directory as a side effect of the test.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		boolean writable = false;
		try {
			test1.createNewFile();

			// Writable only if the test file exists and could be deleted, so nothing is left
			// behind. A test file that already exists is deleted too.
			if (test1.exists() && test1.delete()) {
				writable = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return writable;
	}

	public static String stripMount(String path) {
		ArrayList<File> mounts = Storage.getAllMountFiles();
		for (File mount : mounts) {
			// Only the first mount whose path prefixes the input is stripped. Example:
			// "/storage/sdcard1/Vault/a.jpg" gives "Vault/a.jpg". A path equal to the mount stays
			// unchanged.
			if (path.startsWith(mount.getAbsolutePath())) {
				path = path.replace(mount.getAbsolutePath() + File.separator,
						"");
				break;
			}
		}

		return path;
	}

	/**
	 * Replacement for File#.write(). Copy stream to file via a
	 * content provider.
	 * 
	 * @param cr
	 *            The Content Resolver of the activity
	 * @param is
	 *            The InputStream with source file data
	 * @param outFile
	 *            The output file
	 * @return The path of the output file, or null when the write failed.
	 */
	public static String writeOutToContentProvider(ContentResolver cr,
			InputStream is, File outFile) {
		OutputStream os = null;
		try {
			os = MediaFileFunctions.getOutputStreamViaContentProvider(cr,
					outFile.getAbsolutePath());
			FileHelper.copyStream(is, os);
			os.flush();
		} catch (IOException e) {
			return null;
		} finally {
			// Both streams are closed here, including the caller's input stream.
			IOUtils.closeQuietly(os);
			IOUtils.closeQuietly(is);
		}

		return outFile.getPath();
	}

	/**
	 * Wrapper to the function {@link StorageVolume#getDescription(Context)}.
	 * 
	 * @param mount
	 *            The file location or a sub directory to search for a match.
	 * @param context
	 *            A calling context
	 * @return A user friendly, possibly localized name of the mount point.
	 */
	public static String getMountName(File mount, Context context) {
		String name = null;

		if (Device.USES_STORAGE_VOLUMES) {
			StorageManager sm = (StorageManager) App.getContext().getSystemService(Context.STORAGE_SERVICE);
			StorageVolume sv = sm.getStorageVolume(mount);
			name = sv != null ? sv.getDescription(context) : mount.getName();
		} else {
			// A non-removable primary external storage dir is shown with the "internal" string.
			boolean externalReallyInternal = mount.equals(Environment
					.getExternalStorageDirectory())
					&& Storage.isExternalReallyInternalStorage();
			if (externalReallyInternal) {
				name = context.getString(R.string.internal);
			} else {
				// walk up to the root of the mount
				File root = mount;
				try {
					StatFs sf = new StatFs(mount.getAbsolutePath());
					while (true) {
						File parent = root.getParentFile();
						StatFs psf = new StatFs(parent.getAbsolutePath());
						// Walks up while the parent reports the same StatFs figures or the current
						// block count is 0. Example: "/storage/sdcard1/Vault" stops at
						// "/storage/sdcard1" when "/storage" differs, giving "sdcard1".
						if (sf.getBlockCount() > 0 && !isSameMount(psf, sf)) {
							break;
						} else {
							root = parent;
							sf = psf;
						}
					}
				} catch (IllegalStateException | IllegalArgumentException e) {
					// used for failed statFs
				}
				name = root.getName();
			}
		}

		return name;
	}

	static boolean isSameMount(File file1, File file2) {
		boolean same = true;
		try {
			StatFs sf = new StatFs(file1.getPath());
			StatFs sf2 = new StatFs(file2.getPath());
			same = isSameMount(sf, sf2);
		} catch (IllegalArgumentException e) {
			// StatFS failed
			e.printStackTrace();
			// A StatFs failure on either path counts as different mounts.
			same = false;
		}

		return same;
	}

	private static boolean isSameMount(StatFs sf, StatFs sf2) {
		// Two StatFs results count as the same mount only when block count, available, block size
		// and free blocks all match.
		boolean same = true;
		same = same && sf.getBlockCountLong() == sf2.getBlockCountLong();
		same = same && sf.getAvailableBlocksLong() == sf2.getAvailableBlocksLong();
		same = same && sf.getBlockSizeLong() == sf2.getBlockSizeLong();
		same = same && sf.getFreeBlocksLong() == sf2.getFreeBlocksLong();

		return same;
	}

	private static boolean testContentProviderWrite(ContentResolver cr,
			File dir) {
		final File test1 = new File(dir, TEST_FILE_NAME);
		boolean writable = false;

		try {
			// An existing test file skips the write, and the provider delete is still tried.
			if (!test1.exists()) {
				OutputStream ops = MediaFileFunctions
						.getOutputStreamViaContentProvider(cr,
								test1.getAbsolutePath());
				if (ops == null) {
					return false;
				}
				// One byte is enough to create the file.
				try {
					ops.write(0);
					ops.flush();
				} finally {
					ops.close();
				}
			}

			if (!test1.exists()) {
				return false;
			}

			boolean deleted = MediaFileFunctions.deleteViaContentProvider(cr,
					test1.getAbsolutePath());
			if (deleted) {
				// Success needs both the provider delete and the file being gone afterwards.
				writable = !test1.exists();
			}

		} catch (IOException e) {
		}

		return writable;
	}

	private static HashSet<String> getRemovableMounts() {
		HashSet<String> removables = new HashSet<String>();

        removables = filterRemovableLinuxMounts(getLinuxMounts());


		// confirm total size, could be false positive
		Iterator<String> itr = removables.iterator();
		// Drops mounts whose StatFs fails or reports zero blocks.
		while (itr.hasNext()) {
			String path = itr.next();
			try {
				StatFs sf = new StatFs(path);
				if (sf.getBlockCount() <= 0) {
					itr.remove();
				}
			} catch (IllegalArgumentException e) {
				itr.remove();
			}
		}

		return removables;
	}

	public static boolean isExternalReallyInternalStorage() {

		boolean removable;
		try {
			removable = Environment.isExternalStorageRemovable();
		} catch (NoSuchMethodError e) {
			// If the method is unavailable, the storage is treated as removable.
			return false;
		}
		return !removable;
	}

	public static void clearCache() {
		// Only these lists and the write modes are reset. The aliases, storage volumes and files
		// path stay cached.
		mountFilesRemovable = null;
		mountFilesAll = null;
		mountFilesWritable = null;
		mountFilesVaultLocations = null;
		clearWriteModeCache();
	}

	public static long getFreeBytes(String fileName) {
		return getFreeBytes(new File(fileName));
	}

	/**
	 * Get free bytes of a given mount location. If the mount point does not
	 * exist, navigate upward to its parent, etc.
	 * 
	 * @param file
	 *            A file in the mount point
	 * @return The free bytes of the mount, or -1 if failure
	 */
	public static long getFreeBytes(File file) {
		long free = -1;
		// Climbs to the nearest existing ancestor. Any failure, including no existing ancestor,
		// yields -1.
		try {
			while (file != null && !file.exists()) {
				file = file.getParentFile();
			}
			StatFs statFs = new StatFs(file.getAbsolutePath());

			statFs.restat(file.getAbsolutePath());

			free = (statFs.getAvailableBytes());
		} catch (Exception e) {

		}
		return free;

	}

	/**
	 * Get total bytes of a given mount location. If the mount point does not
	 * exist, navigate upward to its parent, etc.
	 * 
	 * @param file
	 *            A file in the mount point
	 * @return The total bytes of the mount, or -1 if failure
	 */
	public static long getTotalBytes(File file) {
		long total = -1;
		// Same ancestor walk and -1 on failure as getFreeBytes.
		try {

			while (file != null && !file.exists()) {
				file = file.getParentFile();
			}

			StatFs statFs = new StatFs(file.getAbsolutePath());

			statFs.restat(file.getAbsolutePath());

			total = statFs.getTotalBytes();
		} catch (Exception e) {

		}
		return total;

	}

	/**
	 * Get the mount points of this linux system that I am interested in i.e.
	 * (but not necessarily limited too) SD Cards
	 *
     * lines come in the form:
     * /dev/block/actv403 /storage/sdcard1 ext4 rw,noexec,(non executable),nosuid,noatime,(user id and group id not allowed)noauto_da_alloc 0 0
	 */
    private static HashSet<String> filterRemovableLinuxMounts(String[] lines) {
        HashSet<String> removables = new HashSet<>();


        for (String line : lines) {
            // we want "rw" lines of a vold, media_rw or fuse device with one of
            // the listed file systems
            String regexMoint = "(?i).*(vold|media_rw|fuse).*(vfat|sdcardfs|ntfs|exfat|fat32|ext3|ext4|fuseblk|fuse).*rw.*";

            if (line.matches(regexMoint)) {
                // After getLinuxMounts normalizes a line, field 1 is the mount point, e.g.
                // "/storage/sdcard1" in the line shown above.
                String mount = line.split(" ")[1];
                // Mount points containing vold, media_rw, emulated, runtime or asec are excluded
                // even when the device part matched.
                boolean skip = mount
                        .matches("(?i).*(vold|media_rw|emulated|runtime|asec).*");
                if (!skip) {
                    removables.add(mount);
                }
            }
        }

        return removables;
    }

    /**
     * @return lines of words describing mount points
     */
    public static String[] getLinuxMounts() {
        InputStream is = null;
        // parse mounts with regex and java, since unix utilities don't work
        // like
        // I want
        String mounts = "";
        try {
            ProcessBuilder pb = new ProcessBuilder().command("mount")
                    .redirectErrorStream(true);
            Process process = pb.start();
            // The output is read before waiting for the process to exit.
            is = process.getInputStream();

            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                mounts = mounts + new String(buffer, 0, read);
            }
            process.waitFor();

            // Example: "/dev/block/x on /storage/sdcard1 type vfat (rw,nosuid) 0 0" becomes
            // "/dev/block/x /storage/sdcard1 vfat rw,nosuid".
            mounts = mounts.replace(" on ", " ").replace(" type ", " ")
                    .replace(" 0 0", "");
            mounts = mounts.replace("(", "").replace(")", "");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // On failure, whatever was read so far is split, possibly giving a single empty line.
        return mounts.split("\n");
    }


    public static ArrayList<File> loadMountFiles(ContentResolver cr) {
		HashSet<String> mounts =
				Storage.getRemovableMounts();
		final String extStoragePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// The primary external storage path is always a candidate, even when it is not removable.
		mounts.add(extStoragePath);

		ArrayList<File> mounts2 = new ArrayList<File>();
		// With storage volumes, the candidates are returned without write tests.
		if (Device.USES_STORAGE_VOLUMES) {
			for (String path : mounts) {
				mounts2.add(new File(path));
			}
			return mounts2;
		} else {
			// all mounts are kept if none is writable
			ArrayList<File> keepIfNoWritables = new ArrayList<File>();
			boolean writableFound = false;
			for (String path : mounts) {
				File mount = new File(path);
				// With a null resolver nothing is tested, writableFound stays false, and every
				// mount is returned.
				if (cr != null) {
					WriteMode mode = Storage.getWriteMode(cr,
							new File(mount, "sanotehusnthe").getParentFile());

					if (mode.equals(WriteMode.NORMAL)) {
						try {
							StatFs statFs = new StatFs(path);
							// Normally writable mounts are kept only if they report blocks, which
							// drops empty or pseudo mounts.
							if (statFs.getBlockCount() > 0) {
								mounts2.add(mount);
								writableFound = true;
							}
						} catch (IllegalArgumentException e) {
							// StatFS failed
						}
					} else if (mode.equals(WriteMode.STORAGE_ACCESS_FRAMEWORK)) { // content provider mounts are not added
						mounts2.add(mount);
					}
				}
				keepIfNoWritables.add(mount);
			}
			// When no mount is normally writable, the SAF-only selection is discarded and all
			// candidates are returned.
			return writableFound ? mounts2 : keepIfNoWritables;
		}
	}

}
