/*
 * Copies or renames files into the vault, optionally putting an eight-character header at the
 * start and gzip-compressing the payload, and reads such files back through InputStreamHolder,
 * which detects and skips that header. processFile drives every move: it opens the source with
 * InputStreamHolder, then either renames the file or stream-copies it through OutputStreamHolder,
 * which can also pass the copied bytes to an MD5 digest that lands in the caller's buffer on
 * close. It checks the byte count before deleting the source. The other static helpers delete
 * files and caches, probe storage with StatFs, map file names to MIME types, and report progress
 * to a UI Handler as Message objects that carry the ProgressDialog.
 */
package com.wellenor.vault.helpers;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.wellenor.vaultydev.Config;
import com.wellenor.vaultydev.Exceptions;
import com.wellenor.vaultydev.Settings;
import com.wellenor.vaultypro.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.util.ByteArrayBuffer;

public class FileHelper {

	private static final String tag = "Vaulty-FileHelper";

	/**
	 * One-shot receiver: on the first broadcast it posts message 14 with the dialog to the UI
	 * handler, then unregisters itself so later broadcasts do not repeat the message. A failure to
	 * unregister is ignored.
	 */
	public static class CustomReceiver extends BroadcastReceiver {

		Handler uiHandler;
		ProgressDialog pd;

		public CustomReceiver(Handler uiHandler, ProgressDialog p) {
			pd = p;
			this.uiHandler = uiHandler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			LogMethods.logMethod(tag);
			uiHandler.sendMessage(Message.obtain(null, 14, pd));
			try {
				context.unregisterReceiver(this);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Opens a file for reading and exposes in, positioned after any "obscured" or "compress"
	 * header. For a compressed file in is a GZIPInputStream over the file stream; otherwise it is
	 * the raw file stream.
	 */
	public static class InputStreamHolder {

		public InputStream in;
		FileInputStream fin;
		GZIPInputStream gin;
		File file;

		private boolean obscured = false;
		private boolean compressed = false;

		public InputStreamHolder(File file) throws IOException {

			loadInputStreams(file);

		}

		public InputStreamHolder(String path) throws IOException {

			loadInputStreams(new File(path));

		}

		/**
		 * The gzip wrapper is closed before the file stream under it; either may be null.
		 */
		public void close() throws IOException {

			if (gin != null)
				gin.close();

			if (fin != null)
				fin.close();

		}

		public boolean isCompressed() {
			return compressed;
		}

		public boolean isObscured() {
			return obscured;
		}

		/**
		 * The header is detected with a separate FileReader pass before the byte stream is opened.
		 * Only an exact eight-character match sets a flag, so at most one of the two flags is ever
		 * true.
		 */
		private void loadInputStreams(File file) throws IOException {

			String firstLine;

			if (!file.exists()) {
				throw new IOException("File does not exist.");
			}
			this.file = file;

			// A file shorter than eight bytes cannot hold a header, so both flags stay false and
			// the whole file is payload.
			if (file.length() < 8)
				;
			else {
				char[] buf = new char[8];
				FileReader fReader = new FileReader(file);

				if (fReader.read(buf) == 8) {
					firstLine = new String(buf);

					obscured = firstLine.equals("obscured");
					compressed = firstLine.equals("compress");

				}

				fReader.close();
			}

			fin = new FileInputStream(file);

			if (obscured || compressed) {

				int skip;

				// Both headers are eight characters long, so skip is 8 in either case.
				if (compressed)
					skip = "compress".length();
				else
					skip = "obscured".length();

				// Consumes the header bytes so that the next read from fin starts at the payload.
				fin.read(new byte[skip], 0, skip);

				fin.mark(0);
			}

			// GZIPInputStream reads the gzip header as soon as it is built, so it must wrap fin
			// only after the marker has been consumed.
			if (compressed) {

				gin = new GZIPInputStream(fin);
				in = gin;

			} else
				in = fin;

		}

		/**
		 * Returns the byte count from in, or -1 at the end; for compressed files these are
		 * decompressed bytes.
		 */
		public int read(byte[] buffer) throws IOException {
			return in.read(buffer);
		}

	}

	/**
	 * Writes to a file, optionally preceded by a header and optionally gzip-compressed, and/or
	 * computes an MD5 of the bytes passed to write. The digest covers the payload as the caller
	 * supplies it, never the header or the compressed bytes.
	 */
	public static class OutputStreamHolder {

		BufferedOutputStream bout;
		FileOutputStream fout;
		GZIPOutputStream gout;

		boolean obscured = false;
		boolean compressed = false;

		private MessageDigest internalHasher;
		private ByteArrayBuffer hash;

		File file;

		/**
		 * Hash-only holder: no file is opened, so write only updates the digest.
		 */
		public OutputStreamHolder(ByteArrayBuffer hashHolder) throws IOException {

			createOutputStreams(null, false, false, hashHolder);

		}

		public OutputStreamHolder(File path) throws IOException {

			createOutputStreams(path, false, false, null);

		}

		public OutputStreamHolder(File path, boolean compress)
				throws IOException {

			createOutputStreams(path, false, compress, null);

		}

		public OutputStreamHolder(File path, boolean obscure,
				ByteArrayBuffer hashHolder) throws IOException {

			createOutputStreams(path, obscure, false, hashHolder);

		}

		public OutputStreamHolder(File path, boolean obscure,
				boolean compress, ByteArrayBuffer hashHolder)
				throws IOException {

			createOutputStreams(path, obscure, compress, hashHolder);

		}

		/**
		 * The buffer is flushed into the gzip stream first, gzip then writes its trailer, and the
		 * file stream closes last. The digest replaces the contents of the caller's buffer only
		 * here, at close.
		 */
		public void close() throws IOException {

			if (bout != null)
				bout.close();

			if (gout != null)
				gout.close();

			if (fout != null)
				fout.close();

			if (internalHasher != null) {
				byte[] temp = internalHasher.digest();
				hash.clear();
				hash.append(temp, 0, temp.length);
			}

		}

		private void createOutputStreams(File file, boolean obscure,
				boolean compress, ByteArrayBuffer hashHolder)
				throws IOException {

			this.file = file;

			if (file != null) {

				fout = new FileOutputStream(file);

				OutputStream out = fout;

				// Compression takes precedence over obscuring. The header is written straight to
				// fout, so it stays uncompressed and InputStreamHolder can read it before starting
				// gzip.
				if (compress) {

					out.write("compress".getBytes());
					gout = new GZIPOutputStream(out);
					out = gout;

				} else if (obscure)
					out.write("obscured".getBytes());

				// All payload writes go through this buffer, which sits above the gzip stream when
				// compressing.
				bout = new BufferedOutputStream(out);

			}

			// If MD5 is unavailable, internalHasher stays null and close leaves the caller's
			// buffer untouched.
			try {
				internalHasher = hashHolder != null ? MessageDigest
						.getInstance("MD5")
						: null;
			} catch (NoSuchAlgorithmException e) {

			}

			hash = hashHolder;

		}

		public BufferedOutputStream getBufferedOutputStream() {
			return bout;
		}

		/**
		 * The same slice goes to the file chain, when there is one, and to the digest.
		 */
		public void write(byte[] buffer, int offset, int bytesRead)
				throws IOException {

			if (bout != null)
				bout.write(buffer, offset, bytesRead);

			if (internalHasher != null) {
				internalHasher.update(buffer, offset, bytesRead);
			}

		}

	}

	/**
	 * Deletes the entries directly inside the vault's "cache" directory on a background thread,
	 * then clears thumbnails, and returns to the caller at once. The dialog maximum comes from the
	 * entry count listed in onPreExecute, and each deletion publishes its zero-based index.
	 */
	public static void deleteCache(final Context context) {

		AsyncTask<Integer, Integer, Integer> deleteTask = new AsyncTask<Integer, Integer, Integer>() {

			ProgressDialog pd = null;

			@Override
			protected Integer doInBackground(Integer... params) {

				String vaultLoction = Settings.getVaultLocation(context
						.getApplicationContext());
				// The vault location is joined to "cache" with no separator added, so it must
				// already end with one.
				vaultLoction += "cache";
				File vaultFile = new File(vaultLoction);
				File[] fileList = vaultFile.listFiles();
				int counter = 0;
				if (fileList != null)
					for (File file : fileList) {
						// File.delete does not recurse, so a subdirectory is removed only if it is
						// empty.
						file.delete();
						publishProgress(counter++);
					}

				Exceptions.clearThumbnails();

				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				pd.setCancelable(true);
				if (pd.isShowing())
					pd.dismiss();

			};

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(context);
				pd.setTitle(context.getText(R.string.clearing_cache_title));
				pd.setCancelable(false);
				String vaultLoction = Settings.getVaultLocation(context
						.getApplicationContext());
				vaultLoction += "cache";
				File vaultFile = new File(vaultLoction);
				File[] temp = vaultFile.listFiles();

				if (temp != null) {
					int cacheSize = temp.length;
					pd.setMax(cacheSize);
				}
				pd.setMessage(context.getText(R.string.clearing_cache_message));

				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

				try {
					pd.show();
				} catch (Exception e) {
				}
			}

			@Override
			protected void onProgressUpdate(Integer[] values) {
				for (Integer progress : values) {

					try {
						pd.show();

						pd.setProgress(progress);
					} catch (Exception e) {
					}
				}
			}
		};

		// doInBackground ignores these arguments.
		deleteTask.execute(new Integer[] { null, null });
	}

	/**
	 * Deletes each file and its media index entry on the caller's thread. It sends message 13 with
	 * (done, total) once before the loop and once after each file, then hands over to
	 * hideProgressDialog. With mHidden, rows in the app's Media table are matched by file name;
	 * otherwise rows in the external and internal MediaStore tables are matched by full path,
	 * using the image tables when isImage holds and the video tables otherwise.
	 */
	public static void deleteFiles(Context context, DatabaseHelper dh,
			ArrayList<File> filesToDelete, Handler uiHandler, ProgressDialog pd,
			boolean mHidden) {

		LogMethods.logMethod(tag);

		int totalFilesToDeleteSize = filesToDelete.size();
		uiHandler.sendMessage(Message.obtain(null, 13,
				0, totalFilesToDeleteSize, pd));

		SQLiteDatabase dataBaseToDeleteFrom = dh.getReadableDatabase();

		// Starts at 1, so the message sent after the first deletion reports 1 of total.
		int deletedFileSize = 1;
		for (File file : filesToDelete) {
			file.delete();

			if (mHidden) {
				dataBaseToDeleteFrom.delete("Media",
						"_data=?",
						new String[] { file.getName() });
			} else {
				context.getContentResolver()
						.delete((isImage(file.getName()) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
								: MediaStore.Video.Media.EXTERNAL_CONTENT_URI),
								MediaStore.Images.Media.DATA + "=?",
								new String[] { file.getPath() });
				context.getContentResolver()
						.delete((isImage(file.getName()) ? MediaStore.Images.Media.INTERNAL_CONTENT_URI
								: MediaStore.Video.Media.INTERNAL_CONTENT_URI),
								MediaStore.Images.Media.DATA + "=?",
								new String[] { file.getPath() });
			}
			uiHandler.sendMessage(Message.obtain(null,
					13, deletedFileSize++,
					totalFilesToDeleteSize, pd));
		}
		dataBaseToDeleteFrom.close(); // Clean up the DB

		// Only non-hidden deletions change the public media store, so only they wait for a rescan.
		hideProgressDialog(context, uiHandler, pd, !mHidden);

	}

	/**
	 * Recursively deletes files under f that are older than expireTime, or all files when
	 * forceDelete is set, and returns true when nothing remains under f. Subdirectories are always
	 * passed deleteStartingFile true. Example: with expireTime 1000, a file modified at 500 is
	 * deleted and one at 2000 is kept, so empty becomes false and f survives.
	 */
	public static boolean deleteTree(File f, long expireTime,
			boolean deleteStartingFile, boolean forceDelete) {
		LogMethods.logMethod(tag);

		boolean empty = true;

		File[] files = f.listFiles();

		if (files != null)
			for (int i = 0; i < files.length; i++) {

				File file = files[i];

				if (file.isDirectory()) {

					if (!deleteTree(file, expireTime, true, forceDelete))
						empty = false;

				} else {

					if ((file.lastModified() < expireTime) || forceDelete)
						file.delete();
					else
						empty = false;

				}

			}

		if (empty && deleteStartingFile) {

			// A directory whose contents are all gone is removed whatever its timestamp; a plain
			// starting file is removed only if it is older than expireTime.
			if ((f.lastModified() < expireTime) || f.isDirectory())
				f.delete();
			else
				empty = false;

		}

		return empty;

	}

	/**
	 * Breadth-first walk from the root and SDCARD_PATH, six levels deep, through readable
	 * directories that pass the name filter. Every DCIM/Vault2 directory found is collected, by
	 * canonical path or by absolute path if canonicalisation fails, so the set drops duplicates
	 * reached through different paths. The first directory seen for each distinct nonzero block
	 * count is reported as a storage location.
	 */
	public static HashSet<String> findOldVaults() {
		HashSet<String> oldVaults = new HashSet<String>();

		File mount = new File("/");
		final int maxDepth = 6;

		FileFilter ff = new FileFilter() {

			@Override
			public boolean accept(File f) {

				boolean result = false;
				if (f.isDirectory()) {
					String name = f.getName();
					if (f.canRead() && !name.startsWith(".")
							&& !name.startsWith("com.")
							&& !name.equals("vstdata-DONOTDELETE")
							&& !name.equals("clockworkmod")
							&& !name.equals("dropbox")
							&& !name.equals("LOST.DIR")
							&& !name.equals("nandroid")
							&& !name.equals("cache")
							&& !name.equals("thumb2")
							&& !name.equals("app-cache")
							&& !name.equals("sqlite_stmt_journals")
							&& !name.equals("sys") && !name.equals("system")
							&& !name.equals("asec") && !name.equals("vendor")
							&& !name.equals("obb") && !name.equals("pds")
							&& !name.equals("dev") && !name.equals("proc")
							&& !name.equals("etc") && !name.equals("acct")) {
						result = true;
					}
				}
				return result;
			}

		};

		ArrayList<File> current = new ArrayList<File>(Arrays.asList(mount
				.listFiles(ff)));

		current.add(new File(Config.SDCARD_PATH));

		HashMap<Integer, File> mounts = new HashMap<Integer, File>();

		ArrayList<File> next = new ArrayList<File>();
		// Each pass handles one depth level and gathers the children for the next level into next.
		for (int i = 0; i < maxDepth; i++) {
			for (File file : current) {
				if (file.getName().equalsIgnoreCase("DCIM")) {
					if (new File(file, "Vault2").isDirectory()) {
						try {
							oldVaults
									.add(new File(file, "Vault2")
											.getCanonicalPath());
						} catch (IOException e) {
							oldVaults.add(new File(file, "Vault2")
									.getAbsolutePath());
						}
					}
				}
				// Distinct block counts are taken as distinct storage mounts
				int mountBlockCount = getBlockCount(file);
				// Zero means StatFs failed, so such paths are never recorded as mounts.
				if (!mounts.containsKey(mountBlockCount) && mountBlockCount != 0)
					mounts.put(mountBlockCount, file);

				File[] temp = file.listFiles(ff);
				if (temp != null)
					for (File file2 : temp)
						next.add(file2);
			}
			// Swaps the lists so the old list is cleared and reused for the following level.
			ArrayList<File> temp = current;
			current = next;
			next = temp;
			next.clear();
		}

		for (File file : mounts.values()) {
			// The size is reported in whole MiB: 8589934592 bytes / 1024 / 1024 gives 8192.
			AnalyticsHelper.trackEvent(
					"filesystem",
					"storage location",
					file.getAbsolutePath()
							+ (file.canWrite() ? "" : " read-only "
									+ Build.MANUFACTURER + " "
									+ Build.MODEL), (int) (getSpace(file) / 1024 / 1024));
		}

		return oldVaults;

	}

	/**
	 * Reads the payload, after any header and decompressed if needed, and puts its MD5 into
	 * hashHolder through a hash-only OutputStreamHolder. On IOException it returns silently and
	 * hashHolder may be unchanged.
	 */
	public static void generateHash(File fileToHash, ByteArrayBuffer hashHolder) {

		try {

			InputStreamHolder in = new InputStreamHolder(fileToHash);

			OutputStreamHolder out = new OutputStreamHolder(hashHolder);

			if (out != null) {

				byte[] buffer = new byte[1024];

				while (true) {

					int bytesRead = in.read(buffer);
					if (bytesRead <= 0)
						break;

					out.write(buffer, 0, bytesRead);

				}

				out.close();

			}

			in.close();

		} catch (IOException e) {

		}

	}

	/**
	 * Builds parent/<current millis in hex><n>-<extension chars as 3-digit hex>.vdata, with n
	 * counting up from 1 until the name is unused. Example: "a.jpg" encodes j, p, g as 06a, 070,
	 * 067, giving the suffix "-06a070067.vdata". A name with no dot has the whole name encoded.
	 */
	public static File generateUniqueFile(final File file) {

		int i = 0;
		String ext = "-";
		final int length = 3;
		char[] extChars = file.getName()
				.substring(file.getName().lastIndexOf(".") + 1).toCharArray();

		// Encode each extension character as three hex digits
		for (int j = 0; j < extChars.length; j++) {

			String c = Integer.toHexString(extChars[j]);

			while (c.length() < length)
				c = "0" + c;

			ext += c;

		}
		ext += ".vdata";

		String parentPath = file.getParent();

		// With no parent, the new name starts with "/", which places it at the root.
		if (parentPath == null)
			parentPath = "";

		String newName = parentPath + "/"
				+ Long.toHexString(System.currentTimeMillis());
		File newFile;
		do {

			i++;
			newFile = new File(newName + i + ext);

		} while (newFile.exists());

		return newFile;
	}

	/**
	 * Returns 0 when StatFs throws for the path.
	 */
	public static int getBlockCount(File d) {
		int out = 0;
		try {
			StatFs stat = new StatFs(d.getAbsolutePath());
			stat.restat(d.getAbsolutePath());
			out = stat.getBlockCount();
		} catch (Exception e) {
		}
		return out;
	}

	/**
	 * Returns the bytes available to the app. The block size is cast to long before multiplying,
	 * so large volumes do not overflow int. Unlike getSpace, StatFs exceptions propagate to the
	 * caller.
	 */
	public static long getFreeSpace(File d) {

		StatFs stat = new StatFs(d.getAbsolutePath());
		stat.restat(d.getAbsolutePath());
		return stat.getAvailableBlocks() * (long) stat.getBlockSize();

	}

	public static String getMIMEcategory(String aMIMEtype) {
		LogMethods.logMethod(tag);

		if (aMIMEtype != null)
			return aMIMEtype.substring(0,
					aMIMEtype.lastIndexOf("/", aMIMEtype.length() - 1))
					+ "/*";
		else
			return "*/*";
	}

	/**
	 * Collapses "..", removes every ".txt", then looks up the lowercased text after the last dot.
	 * For example, "photo.JPG.txt" is looked up as "jpg". Returns null when MimeTypeMap does not
	 * know the extension.
	 */
	public static String getMimeType(String in) {
		LogMethods.logMethod(tag);

		in = in.replace("..", ".");

		in = in.replace(".txt", "");

		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				in.substring(in.lastIndexOf(".") + 1).toLowerCase());

		return type;
	}

	/**
	 * Returns the total capacity in bytes, or 0 when StatFs throws.
	 */
	public static long getSpace(File d) {
		long out = 0;
		try {
			StatFs stat = new StatFs(d.getAbsolutePath());
			stat.restat(d.getAbsolutePath());
			out = stat.getBlockCount() * (long) stat.getBlockSize();
		} catch (Exception e) {
		}
		return out;
	}

	/**
	 * Renames the file to a generateUniqueFile name in the same directory and returns the new
	 * path, or null if the rename fails.
	 */
	public static String hideFileInPlace(File file) {

		File newFile = generateUniqueFile(file);

		if (renameFile(file, newFile))
			return newFile.getPath();
		else
			return null;

	}

	/**
	 * With waitForScanner, it sends 18, registers a CustomReceiver for the scanner-finished
	 * broadcast, and broadcasts MEDIA_MOUNTED for external storage to start a scan; the receiver
	 * posts 14 when the scan ends. If the broadcast is refused, the receiver is removed and 14 is
	 * sent at once. Without waitForScanner, 14 is sent immediately.
	 */
	public static void hideProgressDialog(final Context context,
			final Handler uiHandler, final ProgressDialog pd,
			boolean waitForScanner) {
		LogMethods.logMethod(tag);

		if (waitForScanner) {
			uiHandler.sendMessage(Message.obtain(null, 18, pd));
			IntentFilter intentFilter = new IntentFilter(
					Intent.ACTION_MEDIA_SCANNER_FINISHED);
			// Scanner-finished broadcasts carry a file: URI, so without this data scheme the
			// filter would not match them.
			intentFilter.addDataScheme("file");

			BroadcastReceiver scannerFinishedReceiver = new CustomReceiver(
					uiHandler, pd);
			// The receiver is registered before the scan is triggered, so the finish broadcast
			// cannot arrive unobserved.
			context.registerReceiver(scannerFinishedReceiver, intentFilter);

			try {
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
						.parse("file://" + Environment.getExternalStorageDirectory())));
			} catch (SecurityException e) {
				try {
					context.unregisterReceiver(scannerFinishedReceiver);
				} catch (Exception e2) {
				}
				uiHandler.sendMessage(Message.obtain(null, 14, pd));
			}
		} else {
			uiHandler.sendMessage(Message.obtain(null, 14, pd));
		}

	}

	/**
	 * True when the type from getMimeType contains "image/". An unknown extension yields null, and
	 * the resulting exception is caught as false.
	 */
	public static boolean isImage(String full_path) {
		LogMethods.logMethod(tag);
		boolean is_image;

		try {
			String mime = FileHelper.getMimeType(full_path);
			is_image = mime.contains("image/");
		} catch (Exception e) {
			is_image = false;
		}

		return is_image;
	}

	/**
	 * Same as isImage but tests for "video/".
	 */
	public static boolean isVideo(String full_path) {
		LogMethods.logMethod(tag);
		boolean is_video;
		String mime;
		try {
			mime = FileHelper.getMimeType(full_path);
			is_video = mime.contains("video/");
		} catch (Exception e) {
			is_video = false;
		}

		return is_video;
	}

	/**
	 * Moves or copies a file, optionally with the "obscured" header, and never compresses.
	 */
	public static File moveFile(File fileToMove, File destinationFile,
			boolean deleteSrcFile, boolean obscureDstFile,
			ByteArrayBuffer hashHolder) throws Exceptions.NoSpaceLeft {

		return processFile(fileToMove, destinationFile, deleteSrcFile,
				obscureDstFile, false, hashHolder, false);

	}

	/**
	 * Moves or copies a file, writing the target with the "compress" header and gzip payload.
	 */
	public static File moveFileAndCompress(File fileToMove,
			File destinationFile, boolean deleteSrcFile,
			ByteArrayBuffer hashHolder) throws Exceptions.NoSpaceLeft {

		return processFile(fileToMove, destinationFile, deleteSrcFile, false,
				true, hashHolder, false);

	}

	/**
	 * Writes to uniqueFile(destinationFile), so an existing file is never overwritten. A rename is
	 * used when the source is to be deleted, its header flags already match the target, and both
	 * parent directories report the same free space; otherwise the data is stream-copied. Returns
	 * the resulting file, or null on error or a short copy, and throws NoSpaceLeft when a copy
	 * would not fit. If the rename fails, the method recurses with forceSlowMove set to copy
	 * instead.
	 */
	private static File processFile(File fileToMove, File destinationFile,
			boolean deleteSrcFile, boolean obscureDstFile, boolean compress,
			ByteArrayBuffer hashHolder, boolean forceSlowMove)
			throws Exceptions.NoSpaceLeft {

		File output = uniqueFile(destinationFile);

		boolean fastMove = false;
		boolean sdFull = false;

		InputStreamHolder in = null;
		OutputStreamHolder out = null;

		try {

			output.getAbsoluteFile().getParentFile().mkdirs();

			in = new InputStreamHolder(fileToMove);

			long lastModified = fileToMove.lastModified();

			long destinationFreeSpace = getFreeSpace(output.getParentFile()
					.getAbsoluteFile());

			long sourceFreeSpace = getFreeSpace(fileToMove.getParentFile()
					.getAbsoluteFile());

			// Equal free space is taken to mean the same volume, so a rename suffices
			if (forceSlowMove
					|| ((destinationFreeSpace != sourceFreeSpace)
							|| !deleteSrcFile
							|| (in.obscured != obscureDstFile) || (in.compressed != compress)))
				fastMove = false;
			else
				fastMove = true;

			// A copy needs more free space than the source length; otherwise it aborts before any
			// output file is created.
			if (destinationFreeSpace <= fileToMove.length() && !fastMove) {

				in.close();

				if (destinationFreeSpace <= fileToMove.length()) {
					sdFull = true;
				} else {
					output = null;
				}

			} else {

				out = null;

				if (!fastMove) {

					output.getAbsoluteFile().createNewFile();
					out = new OutputStreamHolder(output, obscureDstFile,
							compress, hashHolder);

				} else if (hashHolder != null)
					out = new OutputStreamHolder(hashHolder);

				long totalBytesRead = 0;

				if (out != null) {

					byte[] buffer = new byte[1024];
					while (true) {

						int bytesRead = in.read(buffer);
						if (bytesRead <= 0)
							break;

						out.write(buffer, 0, bytesRead);

						totalBytesRead += bytesRead;

					}
				} else
					totalBytesRead = fileToMove.length()
							- (in.obscured ? "obscured".length() : 0);

				if (out != null) {

					out.close();

				}

				in.close();

				if (fastMove) {

					if (!renameFile(fileToMove, output)) {

						output = processFile(fileToMove, destinationFile,
								deleteSrcFile, obscureDstFile, compress,
								hashHolder, true);

						return output;

					} else {

						// After a rename, the file at output is reopened so the size check works
						// on the moved file.
						fileToMove = new File(output.getPath());

						fastMove = true;

						in = new InputStreamHolder(fileToMove);

					}

				}

				// Adds back the header, since in.read never returns it. Example: a 108-byte
				// obscured file yields 100 bytes read, and 100 + 8 = 108 matches its length. A
				// compressed source counts decompressed bytes, so it is accepted once more than 8
				// bytes were read.
				totalBytesRead += in.obscured ? "obscured".length() : 0;
				long inputSize = fileToMove.length();

				// Keeps the source's modification time on the result.
				output.setLastModified(lastModified);

				if (inputSize == totalBytesRead
						|| (in.compressed && totalBytesRead > "compress"
								.length())) {

					// After a rename the source no longer exists at its old path, so only copies
					// delete it.
					if (deleteSrcFile && !fastMove)
						fileToMove.delete();

				} else {
					output = null;
				}

				in.close();

			}

		} catch (Exception e) {
			if (out != null)
				try {
					out.close();
				} catch (IOException e2) {
				}
			if (in != null)
				try {
					in.close();
				} catch (IOException e2) {
				}
			output.delete();
			output = null;
		}

		if (sdFull)
			throw new Exceptions.NoSpaceLeft();

		return output;

	}

	/**
	 * Returns the result of File.renameTo. On failure it renames oldFile to its own absolute path
	 * and reports an analytics event with the target path.
	 */
	public static boolean renameFile(File oldFile, File newFile) {

		String oldPath = oldFile.getAbsolutePath();
		boolean success = oldFile.renameTo(newFile);

		if (!success) {

			oldFile.renameTo(new File(oldPath));
			AnalyticsHelper.trackEvent("error", "rename",
					newFile.getAbsolutePath(), 0);
		}

		return success;

	}

	/**
	 * Returns file when it is unused; otherwise it inserts a counter before the first dot until
	 * the name is free: "a.tar.gz" becomes "a1.tar.gz", "a2.tar.gz" and so on. A name with no dot
	 * gets the counter at its end.
	 */
	public static File uniqueFile(File file) {

		LogMethods.logMethod(tag);

		int i = 0;

		File newFile = new File(file.getPath());

		String name = file.getName();

		File parent = file.getParentFile();

		int location = name.indexOf(".");
		String ext = "";

		if (location != -1) {
			ext = name.substring(location);
			name = name.substring(0, location);
		}

		while (newFile.exists()) {
			newFile = new File(parent, name + (++i) + ext);
		}

		return newFile;

	}

}
