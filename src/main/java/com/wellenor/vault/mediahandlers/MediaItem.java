/*
 * Represents one image or video file that can sit in the device's shared media or inside the vault
 * folder, and moves it between the two. Vaulting appends a gzip-compressed trailer holding the
 * original path and orientation to the file, may rename it, and inserts a row into the vault's
 * Media table. obscureFile later moves the file into the vault root and stores its hash, and
 * unvault moves it back, deletes the row and strips every trailer. Items are built from a cursor
 * row, a plain File, or a trailer-bearing file read by populateMediaItemFromVdataFile. getFilePath
 * resolves and caches the real location, and preload builds a cached thumbnail in the background.
 */
package com.wellenor.vault.mediahandlers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.github.droidfu.DroidFuApplication;
import com.wellenor.vault.helpers.DatabaseHelper;
import com.wellenor.vault.helpers.FileHelper;
import com.wellenor.vault.helpers.LogMethods;
import com.wellenor.vault.helpers.ThreadedBackgroundProcessManager;
import com.wellenor.vaultydev.Exceptions;
import com.wellenor.vaultydev.GalleryActivity;
import com.wellenor.vaultydev.Settings;
import com.wellenor.vaultypro.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.util.ByteArrayBuffer;

public class MediaItem extends Item {
	/**
	 * Shared by every thumbnail decode in loadThumbnail; RGB_565 stores 2 bytes per pixel instead
	 * of the 4 of ARGB_8888, halving bitmap memory.
	 */
	private static final BitmapFactory.Options bitmapDecodingOptions = new BitmapFactory.Options();

	static {
		bitmapDecodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	// General Attributes
	private int orientation = 0;
	private String thumbnailPath;
	private String fileName;
	private String filePath;
	private String title;
	
	/**
	 * -1 means unknown; the value also becomes part of the thumbnail file name.
	 */
	long dateModified = -1;
	/**
	 * -1 means not read yet; getSize fills it lazily from the file length.
	 */
	private long size = -1;
	
	/**
	 * Cache flag for getFilePath: once true, the path is no longer re-resolved.
	 */
	private boolean fileExists = false;
	
	/**
	 * Backs hashCode() and the first test in equals. The cursor constructor takes it from
	 * filePath, and setFileName from the file name.
	 */
	private int hashCode = 0;

	/**
	 * Null means obscureFile has not hashed this vaulted file yet; unvault sets it to an empty
	 * string.
	 */
	volatile String hash;
	int id;
	volatile boolean vaulted;
	/**
	 * Milliseconds for vaulted rows (vault sets it from currentTimeMillis), seconds for MediaStore
	 * rows.
	 */
	long dateAdded;
	long dateTaken;
	public String originalPath;
	public String uri;
	String mime;
	
	private static final String tag = "Vaulty-MediaItem";

	/**
	 * Reads four bytes as a big-endian int, e.g. {0,0,1,2} gives 258. Only the lower three bytes
	 * are masked, so a top byte of 0x80 or above gives a negative result.
	 */
	public static final int byteArrayToInt(byte[] b) {
		return (b[0] << 24)
				+ ((b[1] & 0xFF) << 16)
				+ ((b[2] & 0xFF) << 8) 
				+ (b[3] & 0xFF);
	}

	/**
	 * Inverse of byteArrayToInt: 258 becomes {0,0,1,2}, most significant byte first.
	 */
	public static final byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16),
				(byte) (value >>> 8), (byte) value };
	}

	/**
	 * Deletes the image thumbnail files recorded for the row id, then the row itself at the given
	 * uri, then any video thumbnail files for the same id. Any exception along the way makes the
	 * result true; otherwise the caller's scannerNeeded is returned unchanged.
	 */
	public static boolean removeFromContentProvider(ContentResolver contentProvider, int oldRowID, String uri, boolean scannerNeeded) {
		try {
			String[] selParams = {Integer.toString(oldRowID)};
			
			// The thumbnail rows are read before the media row is deleted, while they can still be
			// found by image_id.
			Cursor thumbC = contentProvider.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {"_data" }, "image_id=?", selParams, null);
			if (thumbC.moveToFirst()) {
				do {
					new File(thumbC.getString(thumbC.getColumnIndex("_data"))).delete();
				} while(thumbC.moveToNext());
			}
			
			thumbC.close();
			contentProvider.delete(Uri.parse(uri), "_id=?", selParams);

			Uri videoUri = Uri
					.parse("content://media/external/video/thumbnails");
			
			thumbC = contentProvider.query(videoUri, new String[] {"_data" }, "video_id=?", selParams, null);
			if (thumbC.moveToFirst()) {
				do {
					 new File(thumbC.getString(thumbC.getColumnIndex("_data"))).delete();
				} while(thumbC.moveToNext());
			}
			thumbC.close();
		} catch (Exception e) {
			scannerNeeded = true;
		}
		return scannerNeeded;
	}
	
	// Constructor
	public MediaItem() {
		
	}
	
	/**
	 * Builds an item from a vault or MediaStore cursor. Optional columns whose index is -1 are
	 * skipped, and the constructor ends by queueing background thumbnail creation.
	 */
	public MediaItem(Cursor cur, boolean inVault, DatabaseHelper.MediaColumnIndex cIndex) {
		LogMethods.logMethod(tag);
		id = cur.getInt(cIndex._ID);
		filePath = cur.getString(cIndex.DATA);

		hashCode = filePath.hashCode();
		
		vaulted = inVault;
		
		dateAdded = cur.getLong(cIndex.DATE_ADDED);

		if (cIndex.DATE_TAKEN != -1) {
			dateTaken = cur.getLong(cIndex.DATE_TAKEN);
		}

		// A missing date taken falls back to dateAdded, which the vault stores in milliseconds and
		// MediaStore in seconds.
		if (dateTaken == 0) {
			dateTaken = inVault ? dateAdded : dateAdded * 1000;
		}

		// Vault rows keep the pre-vault location in a path column; MediaStore rows have none, so
		// their current path is the original.
		if (cIndex.PATH != -1) {
			originalPath = cur.getString(cIndex.PATH);
		} else {
			originalPath = filePath;
		}

		if (cIndex.ORIENTATION != -1) {
			try {
				orientation = cur.getInt(cIndex.ORIENTATION);
			} catch (Exception e) {
				orientation = 0;
			}
		} else {
			orientation = 0;
		}

		if (cIndex.URI != -1) {
			uri = cur.getString(cIndex.URI);
		}
		
		preload();
	}
	
	/**
	 * Builds an unvaulted item straight from a file on disk. Unlike the cursor constructor, it
	 * does not call preload.
	 */
	public MediaItem(File file) {
		setFileName(file.getName());
		try {
			filePath = file.getCanonicalPath();
		} catch (IOException e) {
			filePath = file.getAbsolutePath();
		}
		
		vaulted = false;

		dateModified = file.lastModified();
		size = file.length();
		
		try {
			originalPath = file.getCanonicalPath();
		} catch (IOException e) {
			originalPath = file.getAbsolutePath();
		}
		
		mime = FileHelper.getMimeType(fileName);
	}
	
	/**
	 * Removes the item from the folder listing keyed by its original parent directory, then
	 * deletes the media file and its cached thumbnail. It always returns true whether or not the
	 * deletes succeed.
	 */
	public boolean delete(Object db, boolean scannerNeeded) {
		LogMethods.logMethod(tag);
		
		String parentPath = new File(originalPath).getParent();
		
		FolderItem.removeItemFromFolder(parentPath, this, vaulted);
		
		new File(getFilePath()).delete();
		new File(getThumbnailPath()).delete();
		
		return true;
	}

	@Override
	public ViewGroup getView() {
		return vg;
	}
	
	@Override
	public boolean equals(Object item) {
		// Equal only when the stored hash codes match and both resolved file paths are the same
		// string.
		if (((Object)item).hashCode() == this.hashCode) {
			return ((MediaItem) item).getFilePath().equals(getFilePath());
		}
		return false;
	}

	public boolean getFileExists() {
		LogMethods.logMethod(tag);
		if (!fileExists) {
			// Called only for its side effect of resolving the path and setting fileExists.
			getFilePath();
		}
		
		return fileExists;
	}

	@Override
	public String getFilePath() {
		LogMethods.logMethodShort(tag, 1);
		if (!fileExists) {
			File file = new File(filePath);
			if (!filePath.startsWith("/") && vaulted) {
				// relative paths of vaulted items live inside the vault
				file = new File(Settings.getVaultLocation(), file.getPath());
				if (file.length() > 8) {
					fileExists = true;
				} else {
					file.delete();
				}
			}

			if (!fileExists) {
				// fall back to the stored path as is
				file = new File(filePath);
				if (file.length() > 8) {
					fileExists = true;
				} else {
					file.delete();
				}
			}
			
			filePath = file.getAbsolutePath();
		}
		
		return filePath;
	}

	public int getId() {
		return id;
	}

	/**
	 * Falls back to an empty string so callers can use startsWith without a null check.
	 */
	public final String getMime() {
		if (mime == null) {
			mime = FileHelper.getMimeType(getName());
			if (mime == null) {
				mime = "";
			}
		}

		return mime;
	}

	@Override
	public String getName() {
		if (fileName == null) {
			fileName  = new File(originalPath).getName();
		}
		return fileName != null ? fileName : "";
	}

	/**
	 * Drops only the last extension: "a.b.jpg" gives "a.b", and "notes" comes back unchanged.
	 */
	public String getNameForRename() {
		String fileName = getName();

		int dot = fileName.lastIndexOf(".");
		return dot < 0 ? fileName : fileName.substring(0, dot);
	}

	public int getOrientation() {
		return orientation;
	}

	public String getOriginalPath() {
		return originalPath;
	}
	
	/**
	 * Reads filePath directly and does not resolve it first through getFilePath.
	 */
	public long getSize() {
		if (size == -1) {
			size = new File(filePath).length();
		}
		return size;
	}

	/**
	 * Built once and cached until thumbnailPath is set back to null. The suffix holds 10 plus the
	 * quarter turns in hex, so orientation 0 gives "ra", 90 gives "rb" and 270 gives "rd"; an
	 * unknown dateModified of -1 shows up as "ffffffffffffffff".
	 */
	protected String getThumbnailPath() {
		LogMethods.logMethod(tag);
		if (this.thumbnailPath == null) {
			this.thumbnailPath = Settings.getVaultLocation() + "cache/";
			this.thumbnailPath += Integer.toHexString(this.hashCode()) + "-" + Long.toHexString(dateModified) + "r" + Integer.toHexString(10+orientation/90);
		}
		
		return this.thumbnailPath;
	}

	@Override
	public final int hashCode() {
		return hashCode;
	}

	@Override
	public boolean loadThumbnail() {
		return loadThumbnail(false);
	}
	
	public boolean loadThumbnail(boolean createIfMissing) {
		return loadThumbnail(createIfMissing, true);
	}

	/**
	 * Returns true once a bitmap is in memory. A decode that produces nothing is retried once with
	 * retryOnFailure off. Only then, if createIfMissing is set, a message carrying this item goes
	 * to the front of the image maker's queue; a missing thumbnail file sends the same kind of
	 * message with a different code.
	 */
	public boolean loadThumbnail(boolean createIfMissing, boolean retryOnFailure) {
		LogMethods.logMethod(tag);
		if (getThumbnailBitmap() == null) {
			// thumbnailExists runs getThumbnailPath, which fills the thumbnailPath field read just
			// below.
			if (thumbnailExists()) {
				Bitmap bitmap;
				try {
					FileHelper.InputStreamHolder in = new FileHelper.InputStreamHolder(thumbnailPath);

					try {
						bitmap = BitmapFactory.decodeStream(in.in, null, bitmapDecodingOptions);

						 setThumbnailBitmap(bitmap);
					} finally {
						 in.close();
					}
				} catch (OutOfMemoryError e) {
					setThumbnailBitmap(null);
					// Running out of memory drops this bitmap and calls Exceptions.clearThumbnails
					// before the retry.
					Exceptions.clearThumbnails();
				} catch (IOException e) {
				}

				if (getThumbnailBitmap() == null) {
					if (retryOnFailure) {
						return loadThumbnail(createIfMissing, false);
					} else if (createIfMissing) {
						ListWorker.getimageMaker().sendMessageAtFrontOfQueue(
								Message
										.obtain(null, 7, this));
					}
				} else {
					return true;
				}
			} else if (createIfMissing) {
				ListWorker.getimageMaker().sendMessageAtFrontOfQueue(
						Message.obtain(null, 1, this));
			}
			return false;
		}
		return true;
	}

	@Override
	public void makeThumbnail(Context context) {
		LogMethods.logMethod(tag);

		if (getMime().startsWith("image")) {
			try {
				float thumbnailHeight = context.getResources().getDimension(R.dimen.thumbnail_height) * 1.000f;
				Bitmap iThumb = ThumbnailCreator.makeThumbnail(new File(getFilePath()), orientation, thumbnailHeight, thumbnailHeight, getThumbnailPath(), true);

				if (iThumb != null) {
					setThumbnailBitmap(null);
					loadThumbnail();
				}
			} catch (Exception e) {
				setThumbnailBitmap(null);
			}
		} else if (getMime().startsWith("video")) {
			float thumbnailHeight = context.getResources().getDimension(R.dimen.thumbnail_height) * 1.000f;
			Bitmap vThumb = ThumbnailCreator.makeVideoThumbnail(context, thumbnailHeight, thumbnailHeight, new File(getFilePath()), getThumbnailPath(), true);

			if (vThumb != null) {
				setThumbnailBitmap(null);
				loadThumbnail();
			}
		}
	}

	/**
	 * Runs only for vaulted items without a hash. A file already in the vault root is just hashed;
	 * any other file is moved there while the hash is computed. Only the bare file name goes into
	 * _data, which getFilePath later resolves against the vault folder. Thumbnails are rebuilt at
	 * the new location.
	 */
	public boolean obscureFile(Context context, SQLiteDatabase db) {
		LogMethods.logMethod(tag);

		if (hash != null || !vaulted)
			return true;

		ByteArrayBuffer hashHolder = new ByteArrayBuffer(0);

		hashHolder.clear();

		File oldFile = new File(getFilePath());

		File newFile = new File(Settings.getVaultLocation() + oldFile.getName());

		boolean video = getMime().startsWith("video");

		File path = null;
		
		// Compared without case, so paths differing only in letter case count as the file already
		// being in place.
		if (oldFile.getAbsolutePath().equalsIgnoreCase(newFile.getAbsolutePath())) {
			FileHelper.generateHash(oldFile, hashHolder);
			path = oldFile;			
		} else {
			boolean notVideo = !video;
			try {
				path = FileHelper.moveFile(oldFile, newFile, true, notVideo, hashHolder);
			} catch (Exceptions.NoSpaceLeft e) {

			}
		}

		if (path != null) {
			setFilePath(path.getPath());
			ContentValues cv = new ContentValues();
			cv.put("_data", path.getName());
			// The hash bytes become a String through the platform default charset.
			hash = new String(hashHolder.toByteArray());
			cv.put("hash", hash);

			if (getMime().startsWith("image")) {
				float thumbnailWidth = context.getResources().getDimension(R.dimen.thumbnail_width);
				float thumbnailHeight = context.getResources().getDimension(R.dimen.thumbnail_height);

				ThumbnailCreator.makeThumbnail(path, orientation, thumbnailWidth, thumbnailHeight, getThumbnailPath(), true);
			} else if (video) {
				float thumbnailWidth = context.getResources().getDimension(R.dimen.thumbnail_width);
				float thumbnailHeight = context.getResources().getDimension(R.dimen.thumbnail_height);

				ThumbnailCreator.makeVideoThumbnail(null, thumbnailWidth, thumbnailHeight, path, getThumbnailPath(), true);
			}

			db.beginTransaction();
			try {
				db.update("Media", cv, "_id=?", new String[] { Integer.toString(id) });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				// A failed update still reports true; the finally block ends the transaction
				// without marking it successful.
				return true;
			} finally {
				db.endTransaction();
			}
		} else {
			return false;
		}

		return true;
	}
	
	/**
	 * Loads an item from a file carrying a trailer: the last 4 bytes give the length of a gzip
	 * block just before them. For a 5000-byte file with length 60, the block is bytes 4936 to
	 * 4995. A length outside 1..1023 counts as corruption and deletes the file when asked; a block
	 * without the marker string only returns false.
	 */
	public boolean populateMediaItemFromVdataFile(File file, boolean deleteIfCorrupt) {
        boolean success = true;
        try {
        //  first deal with ext Data
            FileInputStream fin = new FileInputStream(file);
            byte[] extDataLengthBuffer = new byte[4];
            try {
                // skip and read results are not checked, so a short read leaves zeros in the
                // buffer.
                fin.skip(file.length() - 4);
                fin.read(extDataLengthBuffer);
            } finally {
                fin.close();
            }
            int extDataLength = byteArrayToInt(extDataLengthBuffer);

            if (extDataLength < 1024 && extDataLength > 0) {
                byte[] buffer = new byte[extDataLength];
                FileInputStream fin2 = new FileInputStream(file);
                try {
                    fin2.skip(file.length() - extDataLength - 4);
                    fin2.read(buffer);
                } finally {
                    fin2.close();
                }
            
	            ByteArrayInputStream bin = new ByteArrayInputStream(buffer);
	
	            GZIPInputStream gin = new GZIPInputStream(bin);
	            DataInputStream din = new DataInputStream(gin);
	
	            
	            boolean isValidVdataFile = din.readUTF().equals("Vaulty data file");
	            
	            if (isValidVdataFile) {
	            	
	            	// write mode, unused
	            	din.readInt();
	                originalPath = din.readUTF();
	      			
					orientation = din.readInt();
					
					setFileName(new File(originalPath).getName());
					
					try {
						// The item points at the trailer-bearing file itself and is treated as
						// unvaulted.
						filePath = file.getCanonicalPath();
					} catch (IOException e) {
						filePath = file.getAbsolutePath();
					}
					
					vaulted = false;

					dateModified = file.lastModified();
					size = file.length();
					
					mime = FileHelper.getMimeType(fileName);
	            } else {
	            	success = false;
	            }
	            
	            din.close();
	            gin.close();
	            bin.close();
            } else {
            	throw new IOException("file corrupt");
            }
        } catch (IOException e) {
        	success = false;
        	if (deleteIfCorrupt) {
        		file.delete();
        	}
        }

        if (success) {
        	preload();
        }
        
        return success;
    }
	
	/**
	 * Queues a background task that makes a thumbnail only when the media file exists and no
	 * thumbnail file does, then calls freeThumbnail.
	 */
	public void preload() {
		 final MediaItem item = this;
		 
		 ThreadedBackgroundProcessManager.addTask(new ThreadedBackgroundProcessManager.PriorityRunnable(5) {
			 @Override
			public void run() {
				if (item.getFileExists() && !item.thumbnailExists()) {
					item.makeThumbnail(DroidFuApplication.context);
					item.freeThumbnail();
				}
			}
		});
	}
	
	/**
	 * Changes the displayed name and keeps the old extension; "notes" renamed to "x" stays without
	 * one. A vaulted item keeps its file on disk: a new trailer recording the new path is appended
	 * and the vault row is updated. An unvaulted item is renamed on disk. Both paths restore
	 * originalPath on failure.
	 */
	public boolean renameFile(Context context, String newName) {
		File temp = new File(originalPath);

		String ext = temp.getName();

		// The old extension, if any, is kept, e.g. "img.jpg" renamed
		// to "beach" becomes "beach.jpg" in the same folder.
		ext = ext.lastIndexOf(".") < 0 ? "" : ext.substring(ext.lastIndexOf("."));
		
		originalPath = temp.getParent() + "/" + newName + ext;
		
		if (vaulted) {
			// Runs after originalPath is updated, so the appended trailer records the new name.
			// unvault later strips every stacked trailer.
			tagFile();

			title = newName;
			
			DatabaseHelper dbhelper = null;
			SQLiteDatabase db = null;
			try {
				dbhelper = DatabaseHelper.getDatabaseHelper(context);
				db = dbhelper.getWritableDatabase();

				db.beginTransaction();

				ContentValues cv = new ContentValues();

				// Renaming also resets date_added to the current time in milliseconds.
				cv.put("date_added", System.currentTimeMillis());
				cv.put("_display_name", newName + ext);
				cv.put("title", title);
				cv.put("path", originalPath);

				db.update("Media", cv, "_id=" + id, null);
				db.setTransactionSuccessful();
				db.endTransaction();

				db.close();
				dbhelper.close();

				setFileName(newName + ext);

				return true;
			} catch (Exception e) {
				if (db != null) db.close();
				if (dbhelper != null) dbhelper.close();
			}

			originalPath = temp.getPath();
			return false;
		} else {
			if (FileHelper.renameFile(temp, new File(originalPath))) {
				fileName = newName + ext;
				 this.title = newName;
				 
				 this.filePath = originalPath;
				 
				 // Broadcasts a mount event for external storage so media apps rescan the renamed
				 // file.
				 context.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_MOUNTED, Uri
									.parse("file://"
											+ Environment
													.getExternalStorageDirectory())));
				 return true;
			} else {
				originalPath = temp.getPath();
				return false;
			}
		}
	}
	
	/**
	 * Adds degrees and normalizes into 0..359. For example, 270 + 180 + 360 = 810 gives 90, and 0
	 * - 90 + 360 gives 270. The change goes to the vault table or to the content provider at uri,
	 * and any failure restores the old value.
	 */
	protected void rotate(int degrees, SQLiteDatabase db, ContentResolver cr) {
		LogMethods.logMethod(tag);

		int oldOrientation = orientation;
		orientation += degrees;
		orientation += 360;
		orientation = orientation % 360;

		ContentValues newRotation = new ContentValues();
		newRotation.put("orientation", Integer.toString(orientation));

		if (vaulted) {
			newRotation.put("orientation", orientation);
			db.beginTransaction();
			try {
				ContentValues cv = new ContentValues();
				cv.put("orientation", orientation);
				String[] args = new String[] { Integer.toString(id) };
				db.update("media", cv, "_id=?", args);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				orientation = oldOrientation;
			} finally {
				db.endTransaction();
				// The caller's database is closed here, on success and on failure alike.
				db.close();
			}
		} else {
			newRotation.put("orientation", orientation);
			try {

				cr.update(Uri.parse(uri), newRotation, "_id = ?",
						new String[] { Integer.toString(id) });
			} catch (Exception e) {
				orientation = oldOrientation;
			}
		}

		// The thumbnail name encodes orientation, so it must be rebuilt before reloading. A loaded
		// thumbnail is posted to the gallery UI handler.
		thumbnailPath = null;
		setThumbnailBitmap(null);
		if (loadThumbnail(true)) {
			GalleryFragment.uiHandler.sendMessageAtFrontOfQueue(Message.obtain(null, 2, this));
		}
	}
	
	protected void setFileName(String name) {
		if (name == null) {
			this.fileName = "";
		} else {
			this.fileName = name;
		}
		// The hash code follows the name, so items built from files hash by name.
		hashCode = this.fileName.hashCode();
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * Appends a trailer to the media file: a gzip block holding the marker string, operation code
	 * 0, the original path and the orientation, followed by the block's length as 4 big-endian
	 * bytes. Errors are printed and otherwise ignored.
	 */
	private void tagFile() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gout = new GZIPOutputStream(bout);

			DataOutputStream dout = new DataOutputStream(gout);

			dout.writeUTF("Vaulty data file");

			dout.writeInt(0); // write operation code
			dout.writeUTF(originalPath);

			dout.writeInt(getOrientation());

			dout.flush();
			dout.close();

			gout.finish();
			gout.flush();
			gout.close();

			// size() is taken before the length bytes are written, so the stored length covers
			// only the compressed block.
			bout.write(intToByteArray(bout.size()));

			File file = new File(getFilePath());
			
			FileOutputStream fout = new FileOutputStream(file, true);
			try {
				bout.writeTo(fout);
				bout.close();
				fout.flush();
			} finally {
				fout.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	public boolean thumbnailExists() {
		File file = new File(getThumbnailPath());

		return file.exists() && file.length() > 0;
	}
	
	/**
	 * Moves a vaulted file back to its original path, moves its folder entry out of the vault,
	 * deletes its vault row and strips its trailers. A file that no longer exists is only removed
	 * from the vault folder listing. Either way a media scan is requested and true is returned;
	 * false only means the move failed.
	 */
	public boolean unvault(SQLiteDatabase db) throws Exceptions.NoSpaceLeft {
		LogMethods.logMethod(tag);
		
		if (getFileExists()) {
		
			File file = new File(getFilePath());

			// Every ".." in the stored path becomes "." before the move, so "/a/../b.jpg" turns
			// into "/a/./b.jpg".
			File newfile = new File(originalPath.replace("..", "."));

			File newfileLocation = FileHelper.moveFile(file, newfile, true, false, null);
			
			String currentPath = null;
			
			if (newfileLocation != null) {
				currentPath = newfileLocation.getPath();
			} else {
				return false;
			}
			
			// A non-null hash makes obscureFile return early for this item.
			hash = "";

			if (currentPath != null) {
				File file1 = new File(currentPath);
	
				try {
					db.beginTransaction();
					new File(getThumbnailPath()).delete();
					setFilePath(currentPath);
					thumbnailPath = null;
					vaulted = false;
					
					String parentPath = new File(originalPath).getParent();
					
					FolderItem.putItemInFolder(parentPath, this, false);
					FolderItem.removeItemFromFolder(parentPath, this, true);
					
					db.delete("media", "_id =?", new String[] { Integer.toString(id) });
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					// Exceptions inside the transaction are swallowed, and ending it without
					// setSuccessful rolls back the row delete. Trailer stripping then runs in both
					// cases.
					if (db.inTransaction()) {
						db.endTransaction();
						// Seconds, as for MediaStore rows, since the item leaves the vault.
						dateAdded = System.currentTimeMillis() / 1000;
	
						boolean repeat = false;
	
						// strip every Vaulty tag appended to the end of the file
						do {
							repeat = false;
							try {
								// first deal with ext Data
								FileInputStream fin = new FileInputStream(file1);
								fin.skip(file1.length() - 4);
								byte[] extDataLengthBuffer = new byte[4];
								fin.read(extDataLengthBuffer);
								int extDataLength = byteArrayToInt(extDataLengthBuffer);
								fin.close();
		
								// Accepts trailer lengths from 21 to 8191 bytes. Each pass
								// truncates the last block and loops, so trailers stacked by
								// repeated renames all come off.
								if (extDataLength < 8192 && extDataLength > 20) {
									byte[] buffer = new byte[extDataLength];
									FileInputStream fin2 = new FileInputStream(file1);
									fin2.skip(file1.length() - extDataLength - 4);
									fin2.read(buffer);
									fin2.close();
		
									ByteArrayInputStream bin = new ByteArrayInputStream(
											buffer);
		
									GZIPInputStream gin = new GZIPInputStream(bin);
									DataInputStream din = new DataInputStream(gin);
		
									String fullExtData = din.readUTF();
		
									if (fullExtData.equals("Vaulty data file")) {
										repeat = true;
										RandomAccessFile fout = new RandomAccessFile(file1,
												"rw");
		
										fout.getChannel().truncate(
												file1.length() - extDataLength - 4);
		
										fout.close();
										file1 = new File(file1.getPath());
									}
		
									din.close();
									gin.close();
									bin.close();
								}
							} catch (FileNotFoundException f) {
								repeat = false;
							} catch (IOException e) {
								e.printStackTrace();
								repeat = false;
							}
						} while (repeat);
					}
				}
			}
		} else {
			String parentPath = new File(originalPath).getParent();
			
			FolderItem.removeItemFromFolder(parentPath, this, true);
		}
		
		// make sure to scan the new file so it shows up in the gallery
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

		Uri contentUri = Uri.fromFile(new File(getFilePath()));
		mediaScanIntent.setData(contentUri);

		GalleryActivity.galleryActivity.sendBroadcast(mediaScanIntent);
	
		return true;
	}
	
	public boolean vault(DatabaseUtils.InsertHelper ih, DatabaseHelper.MediaColumnIndex cIndex) {
		return vault(ih, cIndex, true);
	}
	
	public boolean vault(DatabaseUtils.InsertHelper ih, DatabaseHelper.MediaColumnIndex cIndex, boolean tagFile) {
		return vault(ih, cIndex, tagFile, true);
	}
	
	/**
	 * Appends a trailer by default, then with hideInPlace picks a new unique name next to the
	 * file. Insert columns are bound before the rename; the row is inserted and the folder entry
	 * moved into the vault only when the rename succeeds or is not needed. dateAdded is stored in
	 * milliseconds.
	 */
	public boolean vault(DatabaseUtils.InsertHelper ih, DatabaseHelper.MediaColumnIndex cIndex, boolean tagFile, boolean hideInPlace) {
		LogMethods.logMethod(tag);
		boolean perfectSuccess = true;

		if (tagFile) {
			tagFile();
		}

		File file = new File(getFilePath());
		File currentPath = file;
			
			if (hideInPlace) {
				currentPath = FileHelper.generateUniqueFile(file);
			}

			// Clearing the hash lets obscureFile process the item later.
			hash = null;

			if (currentPath != null) {
				ih.prepareForInsert();
				ih.bind(cIndex.DATA, currentPath.getPath());
				ih.bind(cIndex.PATH, originalPath);

				if (uri != null) {
					ih.bind(cIndex.URI, uri);
				}

				dateAdded = System.currentTimeMillis();
				ih.bind(cIndex.DATE_ADDED, dateAdded);
				ih.bind(cIndex.DISPLAY_NAME, fileName);
				ih.bind(cIndex.DATE_MODIFIED, dateModified);
				ih.bind(cIndex.DATE_TAKEN, dateTaken);
				ih.bind(cIndex.MIME_TYPE, mime);
				ih.bind(cIndex.TITLE, title);
				ih.bind(cIndex.SIZE, size);

				ih.bind(cIndex.ORIENTATION, orientation);

				// Path and vaulted flag are set before the rename. A failed rename then puts both
				// back and skips the insert and the folder move.
				setFilePath(currentPath.getPath());
				thumbnailPath = null;
				vaulted = true;

				// Reference comparison: without hideInPlace, currentPath is the same object as
				// file, and no rename happens.
				if (currentPath != file) {
					if (!FileHelper.renameFile(file, currentPath)) {
						perfectSuccess = false;
						vaulted = false;
						setFilePath(file.getPath());
					}
				}
				
				if (perfectSuccess) {
					// The row id returned by the insert is narrowed to int.
					id = (int) ih.execute();
					
					String parentPath = new File(originalPath).getParent();
					
					FolderItem.removeItemFromFolder(parentPath, this, false);
					FolderItem.putItemInFolder(parentPath, this, true);
				}
			}
		
		return perfectSuccess;
	}
}
