/*
 * Backs a list or grid of albums: setArray swaps in the whole album list and notifies observers,
 * and getView binds each Album to a recycled or newly built AlbumView.
 */
package com.brivinor.albums.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.brivinor.albums.AlbumView;

import java.util.ArrayList;

public class AlbumItemAdapter extends BaseAdapter {

	private final Context context;
	protected static final String tag = "Vaulty-CustomAdapter";
	
	private ArrayList<Album> mItemArray = new ArrayList<Album>();

	public AlbumItemAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return mItemArray!=null?mItemArray.size():0;
	}

	@Override
	public Object getItem(int index) {
		return mItemArray.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        // Recycle an existing view if it is not null
        View itemView = convertView;
        // New views fill the parent's width and take their height from their content; a recycled
        // view is cast to AlbumView below, so it must be one.
        if (itemView == null) {
        	itemView = AlbumView.build(context);
        	itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        
        Album item = (Album) getItem(position);
        if (item!=null) {
	        AlbumView iv = (AlbumView)itemView;
			iv.setItem(item);
        }
		
        return itemView;
		
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes the caller makes show up
	 * on the next redraw; it always returns true.
	 */
	public boolean setArray(ArrayList<Album> array) {
		array.size();
		mItemArray.size();
		mItemArray = array;
		this.notifyDataSetChanged();
		return true;
	}
}
