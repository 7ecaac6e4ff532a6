/*
 * Base for list entries whose thumbnails live in one LRU bitmap cache shared by every item, keyed
 * by the item, alongside the view currently showing the item.
 */
package com.wellenor.vault.mediahandlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.ViewGroup;

import com.github.droidfu.DroidFuApplication;

public abstract class Item
{
	protected static final String tag = "vaulty-itemadapter";

	// A quarter of the app's memory class, in bytes
	private static final int cacheSizeMax = DroidFuApplication.memoryClass * 1024 * 1024 >> 2;

	public static final LruCache<Item, Bitmap> cache = new LruCache<Item, Bitmap>(cacheSizeMax)
	{
		@Override
		protected int sizeOf(final Item key, final Bitmap value)
		{
			// Counts bytes, so the limit is a byte budget, e.g. a 100x100 ARGB_8888 bitmap has 400
			// row bytes and costs 40000.
			return value.getRowBytes() * value.getHeight();
		}
	};

	public abstract String getFilePath();

	public abstract String getName();

	public abstract boolean loadThumbnail();

	public abstract void makeThumbnail(Context c);

	ViewGroup vg;

	public void freeThumbnail()
	{
		cache.remove(this);
	}

	public Bitmap getThumbnailBitmap()
	{
		return cache.get(this);
	}

	public ViewGroup getView()
	{
		return vg;
	}

	void setThumbnailBitmap(final Bitmap b)
	{
		// Null is skipped because LruCache rejects null values.
		if (b != null)
		{
			cache.put(this, b);
		}
	}

	public void setView(final ViewGroup view)
	{
		vg = view;
	}
}
