/*
 * Groups media items into folders stored in ListWorker's vaulted or visible map, keyed by folder
 * path. Each map can also hold a synthetic all-items folder, keyed by a localized string.
 * putItemInFolder creates folders on demand, and removing a folder's last item drops that folder;
 * both refresh the folder view once loading reports complete. The all-items folder stores nothing
 * itself and rebuilds its set from the other folders of the same map on each getItems call.
 */
package com.wellenor.vault.mediahandlers;

import android.content.Context;
import android.graphics.Bitmap;

import com.github.droidfu.DroidFuApplication;
import com.wellenor.vault.helpers.LogMethods;
import com.wellenor.vaultydev.FoldersActivity;
import com.wellenor.vaultydev.Settings;
import com.wellenor.vaultypro.R;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class FolderItem extends Item
{
	private static final String tag = "Vaulty-FolderItem";

	public final boolean vaulted;

	private static Bitmap thumbnail = null;

	private final String originalPath;

	private final int hashCode;

	private final boolean allItems;

	private final HashSet<MediaItem> items = new HashSet<MediaItem>();

	private String folderName;

	private String thumbnailPath;

	public static void putItemInFolder(final String folderPath, final MediaItem mediaItem, final boolean vaulted)
	{
		final ConcurrentHashMap<String, FolderItem> folders = vaulted ? ListWorker.vaultedItems : ListWorker.visibleItems;
		FolderItem folder = folders.get(folderPath);

		if (folder == null)
		{
			folder = new FolderItem(folderPath, vaulted);
			(vaulted ? ListWorker.vaultedItems : ListWorker.visibleItems).put(folderPath, folder);
			// Puts a fresh all-items instance under the localized key whenever a new folder is
			// created, replacing any earlier one.
			if (folders.size() > 0)
			{
				folders.put(DroidFuApplication.context.getString(R.string.special_folder_all_items), new FolderItem(vaulted));
			}
			refreshAdapter(vaulted);
		}
		folder.add(mediaItem);
	}

	private static void refreshAdapter(final boolean vaulted)
	{
		final float percentLoaded = vaulted ? ListWorker.vaultPercentLoaded : ListWorker.visiblePercentLoaded;
		// Refreshes only when the loaded fraction is exactly 1, so folders created or emptied
		// during a load don't rebuild the list each time.
		if (percentLoaded==1)
		{
			final FoldersFragment folderViewVault = vaulted ? FoldersActivity.folderViewVault : FoldersActivity.folderViewGallery;
			if (folderViewVault != null)
			{
				final FoldersFragment folderView = folderViewVault;
				// makeList works on views, so it is posted to the UI thread rather than run on the
				// calling thread.
				folderView.context.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						folderView.makeList(true);
					}
				});
			}
		}
	}

	public static void removeItemFromFolder(final String folderPath, final MediaItem mediaItem, final boolean isVaultedVersion)
	{
		final FolderItem folder = (isVaultedVersion ? ListWorker.vaultedItems : ListWorker.visibleItems).get(folderPath);
		// The item leaves the current list even when no folder exists for the path.
		ListWorker.currentMediaItems.remove(mediaItem);
		if (folder != null)
		{
			folder.remove(mediaItem);
		}
	}

	public FolderItem(final String folderPath, final boolean vaulted)
	{
		this.vaulted = vaulted;
		this.originalPath = folderPath;
		// Cached path hash, returned by hashCode and used to name the thumbnail cache file.
		hashCode = folderPath.hashCode();
		allItems = false;
	}

	private FolderItem(final boolean vaulted)
	{
		this.vaulted = vaulted;
		// Both all-items folders hash the same fixed string; only the v or 0 suffix in
		// getThumbnailPath keeps their cache files apart.
		originalPath = "(All Items)";
		hashCode = originalPath.hashCode();
		allItems = true;
	}

	public void add(final MediaItem mi)
	{
		getItems().add(mi);
	}

	@Override
	public String getFilePath()
	{
		// Parent of the folder path, e.g. /sdcard/DCIM/Camera gives /sdcard/DCIM.
		return new File(originalPath).getParent();
	}

	public HashSet<MediaItem> getItems()
	{
		HashSet<MediaItem> set;
		if (allItems)
		{
			// Union over the folders of the same map. Other all-items entries are skipped so they
			// are not recursed into, and an item found in two folders is counted once.
			final Collection<FolderItem> temp = vaulted ? ListWorker.vaultedItems.values() : ListWorker.visibleItems.values();
			set = new HashSet<MediaItem>();
			for (final FolderItem folderItem : temp)
			{
				if (!folderItem.allItems)
				{
					set.addAll(folderItem.getItems());
				}
			}
		}
		else
		{
			set = items;
		}
		return set;
	}

	@Override
	public String getName()
	{
		if (folderName == null)
		{
			// Last path segment, computed on first call and kept.
			folderName = new File(originalPath).getName();
		}
		return folderName;
	}

	public String getNumberOfItems()
	{
		return "" + getItems().size();
	}

	protected String getThumbnailPath()
	{
		LogMethods.logMethod(tag);
		if (thumbnailPath == null)
		{
			thumbnailPath = Settings.getVaultLocation() + "cache/";
			// Hash in hex plus v for vaulted or 0 otherwise, appended directly to the cache
			// directory, e.g. a hash of 255 vaulted gives cache/ffv.
			thumbnailPath += Integer.toHexString(hashCode) + (vaulted ? "v" : "0");
		}
		return thumbnailPath;
	}

	@Override
	public int hashCode()
	{
		return hashCode;
	}

	@Override
	public boolean loadThumbnail()
	{
		// Uses the thumbnail of the first item in the folder
		Bitmap b = null;
		Iterator<MediaItem> iterator = getItems().iterator();
		if (iterator.hasNext())
		{
			final MediaItem mi = iterator.next();
			// Loads the thumbnail of whatever item the set yields first, then caches the same
			// bitmap under this folder as key. HashSet order is not defined, so the chosen item
			// may vary.
			mi.loadThumbnail(true);
			b = mi.getThumbnailBitmap();
			setThumbnailBitmap(b);
		}
		// False for an empty folder or when the item gave no bitmap.
		return b == null ? false : true;
	}

	@Override
	public void makeThumbnail(final Context context)
	{
		Iterator<MediaItem> iterator = getItems().iterator();
		if (iterator.hasNext())
		{
			iterator.next().makeThumbnail(context);
		}
	}

	private void remove(final MediaItem mediaItem)
	{
		// For a regular folder this is the stored set itself, so the removal changes the folder.
		HashSet<MediaItem> items = getItems();
		items.remove(mediaItem);
		if (items.size() == 0)
		{

			final ConcurrentHashMap<String, FolderItem> vaultedItems = vaulted ? ListWorker.vaultedItems : ListWorker.visibleItems;
			vaultedItems.remove(originalPath);
			// Drops the all-items entry when at most one entry is left. E.g. with folder A and the
			// all-items entry, emptying A leaves size 1, so all-items goes too.
			if (vaultedItems.size() <= 1)
			{
				vaultedItems.remove(DroidFuApplication.context.getString(R.string.special_folder_all_items));
			}
			refreshAdapter(vaulted);
		}
	}

	public int size()
	{
		return getItems().size();
	}

}
