/*
 * Shows FolderItem entries in a grid, binding each folder's item count, name, parent path and
 * cached thumbnail into an inflated folder_grid_item view. addList adds a batch, sorts by
 * case-insensitive name and notifies the view once. The filter hooks accept every folder, so
 * filtering never hides one.
 */
package com.wellenor.vault.mediahandlers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellenor.vaultypro.R;

import java.util.Collection;
import java.util.Comparator;

public class FolderItemAdapter extends ItemAdapter<FolderItem,String>
{
	protected static final String tag = "Vaulty-CustomAdapter";

	private final LayoutInflater inflater;

	private final Comparator<FolderItem> nameComparator = new Comparator<FolderItem>()
	{
		@Override
		public int compare(final FolderItem object1, final FolderItem object2)
		{
			final String name1 = object1.getName();
			final String name2 = object2.getName();
			return name1.compareToIgnoreCase(name2);
		}
	};

	/**
	 * Name order is the only sort order used.
	 */
	private final Comparator<FolderItem> currentComparator = nameComparator;

	public FolderItemAdapter(final Context context)
	{
		super(context);
		inflater = ((Activity) getContext()).getLayoutInflater();
	}

	@Override
	public void add(final FolderItem mi)
	{
		super.add(mi);
	}

	public void addList(final Collection<FolderItem> items)
	{
		for (final FolderItem item : items)
		{
			add(item);
		}
		// Sorting before the single notify means the view redraws once, already in name order.
		sort();
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{

		if (convertView == null) // if it's not recycled, initialize some attributes
		{
			// Inflated without a parent; recycled views skip this.
			convertView = inflater.inflate(R.layout.folder_grid_item, null);
		}

		final FolderItem li = getItem(position);
		if (li != null)
		{
			// Binds the folder to this view and, further down, sets it as the view's tag.
			// ItemAdapter's background task checks that tag before writing into a view.
			li.vg = (ViewGroup) convertView;
			final FolderItem tag = (FolderItem) li.vg.getTag();

			// Runs on the thread calling getView, loading the first media item's thumbnail into
			// the cache before the image is set below.
			li.loadThumbnail();
			li.vg.setTag(li);
			TextView t;
			t = (TextView) li.vg.findViewById(R.id.number_of_files);
			if (t != null)
			{
				t.setText(li.getNumberOfItems());
			}
			t = (TextView) li.vg.findViewById(R.id.folder_name);
			if (t != null)
			{
				t.setText(li.getName());
			}
			t = (TextView) li.vg.findViewById(R.id.folder_path);
			if (t != null)
			{
				t.setText(li.getFilePath());
			}

			final Bitmap thumbnail = li.getThumbnailBitmap();
			// With no bitmap, the image view is left as it was, which for a recycled view is its
			// earlier image.
			if (thumbnail != null)
			{
				final ImageView temp = (ImageView) li.vg.findViewById(R.id.thumb);
				temp.setImageBitmap(thumbnail);
			}
		}

		return convertView;
	}

	@Override
	protected boolean passesFilter(final FolderItem object, final String constraint)
	{
		return true;
	}

	@Override
	protected String prepareFilter(final CharSequence seq)
	{
		// Lowercases the constraint, though passesFilter ignores it.
		return seq.toString().toLowerCase();
	}

	public void sort()
	{
		sort(currentComparator);
	}
}
