package com.brivinor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;
import android.util.SparseArray;

import com.brivinor.log.DebugLog;
import com.brivinor.media.MediaItem;
import com.brivinor.storage.Storage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

public class DuplicateFinder {

	/**
	 * For any data file with no hash set, hash it, and after storing the hash, look for duplicates.  If duplicate
	 * files are found, delete the one with the lowest restore location priority or lower file  modified second (if the priorities are equal).
	 */
	public static void start(Context context, int vaultID){
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run(){

				try {
					// look for items with no hash set
					ArrayList<MediaHash> unhashed = getUnhashedItems(context, vaultID);
					DebugLog.log(DebugLog.Tag.DUP, "found " + unhashed.size() + " items to hash");

					Uri contentUri = Provider.getContentUri(context);
					AsyncHashUpdater updater = new AsyncHashUpdater(context, contentUri);
					// The 2 MiB buffer is reused for every file, and the tail read must fit in it.
					byte[] buffer = new byte[1024 * 1024 * 2];
					int hashed = 0;
					for (MediaHash mediaHash : unhashed){
						// A file that cannot be hashed keeps a null hash and is tried again on the
						// next start.
						mediaHash.hash = hashFile(mediaHash.file, buffer);
						if (mediaHash.hash == null)
							continue;
						updater.addHash(mediaHash.id, mediaHash.hash);
						hashed++;
					}
					// finish only sets a flag. The writer thread keeps draining queued hashes
					// after this returns, so the query below may run before all of them are
					// stored.
					updater.finish();
					DebugLog.log(DebugLog.Tag.DUP, "hashed " + hashed + " items");

					// look for already hashed items
					ArrayList<MediaHash> hashedItems = getHashedItems(context, vaultID);
					DebugLog.log(DebugLog.Tag.DUP, "found " + hashedItems.size() + " items already hashed");

					HashMap<MediaHash, MediaHash> mediaHashesMap = new HashMap<MediaHash, MediaHash>(hashedItems.size());
					MediaHash dup;
					long bytesSaved = 0;
					int dups = 0;
					ArrayList<Integer> deletes = new ArrayList<Integer>();
					for (MediaHash hashed1 : hashedItems){
						 // check all of the items in the map, and if the hash matches, also check if the paths match
						MediaHash key = hashed1;
						dup = mediaHashesMap.get(key);
						mediaHashesMap.put(key, hashed1);
						if (dup != null && dup.equals(hashed1)){
							dups++;

							Storage.WriteMode mode1 = Storage.getWriteMode(context.getContentResolver(), hashed1.file.getParentFile());
							Storage.WriteMode mode2 = Storage.getWriteMode(context.getContentResolver(), dup.file.getParentFile());

							// only remove one of them if both files exist
							if (hashed1.file.exists() && dup.file.exists()){
								// remove the one with the preference to be restored
								// if they're equal, check modified dates
								if (mode1.equals(mode2)){
									// When the modified times are equal, hashed1 is deleted and
									// dup is kept.
									if (hashed1.file.lastModified() > dup.file.lastModified()){
										deletes.add(dup.id);
									}
									else {
										// The kept item must stay in the map so that a third copy
										// is compared against it.
										mediaHashesMap.put(key, dup); // put dup back in the map
										deletes.add(hashed1.id);
									}
								}
								else {
									// Equal modes were handled above, so compare is nonzero here.
									// A lower mode for hashed1 deletes dup.
									int compare = mode1.compareTo(mode2);
									if (compare < 0)
										deletes.add(dup.id);
									else if (compare > 0){
										mediaHashesMap.put(key, dup); // put dup back in the map
										deletes.add(hashed1.id);
									}
								}
								bytesSaved += dup.file.length();
							}
							else if (dup.file.exists())
								mediaHashesMap.put(key, dup); // put dup back in the map
						}
					}
					int numDeletes = deletes.size();
					if (numDeletes > 0){
						int[] ids = new int[numDeletes];
						for (int i=0; i<numDeletes; i++)
							ids[i] = deletes.get(i);
						// All deletions are done in one call after the scan.
						ContentManager.delete(context.getContentResolver(), contentUri, ids);
					}
					DebugLog.log(DebugLog.Tag.DUP, "found " + dups + " dups and would have freed " + bytesSaved + " bytes");
				}
				catch (IllegalStateException e){
					// if database unavailable
				}
			}
		}, "DupFinder");
		// This is a daemon thread at minimum priority, so it never keeps the process alive.
		thread.setDaemon(true);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
	
	
	static class MediaHash {
		int id;
		byte[] hash;
		File file, restoreFolder;
		
		@Override
		public int hashCode(){
			return Arrays.hashCode(hash);
		}
		
		@Override
		public boolean equals(Object o){
			boolean isSame = false;
			if (o instanceof MediaHash){
				MediaHash other = (MediaHash)o;
				// Items are duplicates only when both the hash and the restore folder match.
				// hashCode uses the hash alone, which stays consistent with this.
				isSame = Arrays.equals(other.hash, hash) && other.restoreFolder.equals(restoreFolder);
			}
			return isSame;
		}
	}
	
	static class AsyncHashUpdater {
		
		final LinkedBlockingQueue<Pair<Integer, ContentValues>> importingQueue = new LinkedBlockingQueue<Pair<Integer, ContentValues>>();
		private final AtomicBoolean finished = new AtomicBoolean(false);
		private final Uri contentUri;
		
		AsyncHashUpdater(final Context context, Uri contentUri){
			this.contentUri = contentUri;
			
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run(){
					int done = 0;
					// The loop exits only once finish was called and the queue is empty. It polls
					// once a second while idle.
					while (!importingQueue.isEmpty() || !finished.get()){
						// The size is a snapshot. Hashes added during the drain are picked up on
						// the next pass.
						int size = importingQueue.size();
						if (size > 0){
							// drain the queue and build an array to pass to ContentManager
							ArrayList<Pair<Integer, ContentValues>> data = new ArrayList<Pair<Integer, ContentValues>>(importingQueue.size());
							for (int i=0; i<size; i++)
								data.add(importingQueue.poll());
							done++;
							DebugLog.log(DebugLog.Tag.DUP, "adding " + data.size() + " new hashes");
							ContentManager.bulkUpdate(context, data);
						}
						else
							// wait for the queue to fill
							try { Thread.sleep(1000); } catch (InterruptedException e1) { }
						
					}
					DebugLog.log(DebugLog.Tag.DUP, "added hashes " + done + " times");
				}
			}, "DupHashUpdater");
			t.start();
		}
		
		void addHash(Integer id, byte[] hash){
			ContentValues values = new ContentValues();
			values.put("hash", hash);
			Pair<Integer, ContentValues> data = new Pair<Integer, ContentValues>(id, values);
			try {
				// add an entry to the hash update queue
				importingQueue.put(data);
			} catch (InterruptedException e) {
			}
		}
		
		void finish(){
			finished.set(true);
		}
	}
	
	private static byte[] hashFile(File file, byte[] buffer){
		int read;
		FileInputStream fis = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(file);
			byte[] obscuredBytes = "obscured".getBytes();
			// This is the file length minus the 8-byte header.
			long totalLeft = file.length() - obscuredBytes.length; // bytes left after the 8 byte header
			if (8 ==fis.read(buffer, 0, 8)){
				// An 8-byte header equal to the marker is left out of the digest.
				if (!byteArrayEquals(buffer, obscuredBytes))
					md.update(buffer, 0, 8);
				
				long going = totalLeft;
				// read the bytes and update the digest (hash algorithm accumulator), until only one buffer size is left
				while (going > buffer.length){
					// The first read takes the remainder so that what is left becomes a whole
					// number of buffers. For example, with the 2097152-byte buffer and 5000000
					// bytes left, the first read takes 805696 bytes. Two full reads follow, and
					// the last 2097152 bytes are left for the tail read.
					int offset = (int)(going % buffer.length);
					if (offset == 0)
						offset = buffer.length;
					read = fis.read(buffer, 0, offset);
					md.update(buffer, 0, read);
					
					going -= read;
				}
				
				// read the rest of the file
				read = fis.read(buffer, 0, (int)going);
				if (read != going)
					// if the rest could not be read, abort
					return null;
				// The digest stops before the trailing data entries, so metadata appended at the
				// end does not change a file's hash.
				int length = findFileEnd(buffer, (int)going);
				md.update(buffer, 0, length);
				byte[] hash = md.digest();
				return hash;
			}
			// if the whole file is too small, abort
		}
		catch (NoSuchAlgorithmException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			// file shorter than its data entries require
		}
		finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return null;
	}

	/*
	 * Seek backwards of the end of the file to find the end of the last data entry
	 */
	private static int findFileEnd(byte[] buffer, int endOfLastEntry) throws IOException {
			boolean isDataFile;
			int entries = 0;
			// step through entries, looking for the end of the first one (the last one in the file)
			do {
				isDataFile = false;
				// read 4 bytes and interpret as file offset
				int offset = MediaItem.byteArrayToInt(Arrays.copyOfRange(buffer, endOfLastEntry-4, endOfLastEntry));
				// Only lengths between 21 and 8191 count as entries. Any other value ends the walk
				// at the current position.
				if (offset < 8192 && offset > 20){
					ByteArrayInputStream buff = null;
					GZIPInputStream decompresser = null;
					DataInputStream in = null;
					try {
						// check the magic string to verify it is an entry in the file
						buff = new ByteArrayInputStream(Arrays.copyOfRange(buffer, (endOfLastEntry-4)-offset, endOfLastEntry));
						decompresser = new GZIPInputStream(buff);
						in = new DataInputStream(decompresser);
						String magicString = in.readUTF();
						isDataFile = magicString.equals("Vaulty data file");
						if (isDataFile){
							entries++;
							// move backwards over one item
							endOfLastEntry = (endOfLastEntry-4)-offset;
						}
					} catch (IOException e) {
						// if it's the magic data string not matching and i have data entries already, return what i have
						if (e.getMessage() == null)
							// unexpected exception
							throw e;
						else if (e.getMessage().contains("magic") && entries > 0)
							// return the file size of the first data entry
							return endOfLastEntry;
						// if it is another error, stop
						throw e;
					} finally {
						try {
							if (buff != null)
								buff.close();
						} catch (IOException e) {
							e.printStackTrace();
						}try {
							if (decompresser != null)
								decompresser.close();
						} catch (IOException e) {
							e.printStackTrace();
						}try {
							if (in != null)
								in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			while (isDataFile);
			
			return endOfLastEntry;
	}
	
	/**
	 * Only the first bytes2.length bytes are compared, so bytes must be at least that long.
	 */
	private static boolean byteArrayEquals(byte[] bytes, byte[] bytes2){
		for (int i=0; i<bytes2.length; i++)
			if (bytes2[i] != bytes[i])
				return false;
		return true;
	}
	
	private static ArrayList<MediaHash> getHashedItems(Context context, int vaultIndex){
		// look for the items with a hash set
		String[] projection = { "_id", "hash", "_data", "path" };
		String selection = "collection=" + vaultIndex + " and hash is not null and is_deleted=0";
		Cursor cursor = context.getContentResolver().query(Provider.getContentUri(context), projection, selection, null, null);
		// On an empty cursor, isAfterLast is already true, so the list comes back empty.
		cursor.moveToFirst();
		int size = cursor.getCount();
		DebugLog.log(DebugLog.Tag.DUP, size + " items already hashed");
		ArrayList<MediaHash> items = new ArrayList<MediaHash>(size);
		while (!cursor.isAfterLast()){
			MediaHash mediaHash = new MediaHash();
			mediaHash.id = cursor.getInt(0);
			mediaHash.hash = cursor.getBlob(1);
			mediaHash.file = new File(cursor.getString(2));
			// The restore folder is the parent of the stored path, which is used for duplicate
			// matching.
			mediaHash.restoreFolder = new File(cursor.getString(3)).getParentFile();
			items.add(mediaHash);
			cursor.moveToNext();
		}
		cursor.close();
			
		return items;
	}
	
	/**
	 * @return The items of the vault with no hash set
	 */
	private static ArrayList<MediaHash> getUnhashedItems(Context context, int vaultID){
		// look for the items with no hash set
		String[] projection = { "_id", "_data", "path" };
		String selection = "collection=" + vaultID + " and hash is null and is_deleted=0";
		Cursor cursor = context.getContentResolver().query(Provider.getContentUri(context), projection, selection, null, null);
		cursor.moveToFirst();
		int size = cursor.getCount();
		DebugLog.log(DebugLog.Tag.DUP, size + " items need hashing");
		ArrayList<MediaHash> items = new ArrayList<MediaHash>(size);
		while (!cursor.isAfterLast()){
			MediaHash mediaHash = new MediaHash();
			mediaHash.id = cursor.getInt(0);
			mediaHash.file = new File(cursor.getString(1));
			mediaHash.restoreFolder = new File(cursor.getString(2)).getParentFile();
			items.add(mediaHash);
			cursor.moveToNext();
		}
		cursor.close();
			
		return items;
	}
}
