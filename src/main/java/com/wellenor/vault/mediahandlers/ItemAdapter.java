/*
 * Adds a background thumbnail step for each item: a task in the thumbnail priority group loads the
 * cached thumbnail or, failing that, makes one. It then posts back to the item's view to set the
 * name and image. Items without a view at that point get no update.
 */
package com.wellenor.vault.mediahandlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellenor.vault.helpers.LogMethods;
import com.wellenor.vault.helpers.ThreadedBackgroundProcessManager;
import com.wellenor.vaultypro.R;

public abstract class ItemAdapter<ItemType,ConstraintType> extends FilterableAdapter<ItemType, ConstraintType>
{
	private final Context context;

	public ItemAdapter( Context context)
	{
		super( context);
		this.context = context;
	}

	protected void addItem(final Item item)
	{
		LogMethods.logMethodShort("Vaulty-CustomAdapter", 1);

		// no null ones here
		if(item != null)
		{
			ThreadedBackgroundProcessManager.addTask(new ThreadedBackgroundProcessManager.PriorityRunnable(ThreadedBackgroundProcessManager.PriorityRunnable.THUMBNAILGroup)
			{
				@Override
				public void run()
				{
					// makeThumbnail runs only when loading reports no bitmap.
					if(!item.loadThumbnail())
					{
						item.makeThumbnail(ItemAdapter.this.context);
					}
					if(item.getView() != null)
					{
						// post runs the update on the view's UI thread, since the task itself runs
						// on a pool thread.
						item.getView().post(new Runnable()
						{
							@Override
							public void run()
							{
								// Only update the view if it still shows this item
								if(item == item.getView().getTag())
								{
									TextView tv = (TextView) item.getView().findViewById(R.id.name);
									if(tv != null)
									{
										// Removes .txt wherever it appears in the name, e.g.
										// notes.txt shows as notes.
										tv.setText(item.getName().replace(".txt", ""));
									}

									final Bitmap thumbnail = item.getThumbnailBitmap();
									if(thumbnail != null)
									{
										final ImageView temp = (ImageView) item.getView().findViewById(R.id.thumb);
										temp.setImageBitmap(thumbnail);
									}

								}
							}
						});
					}
				}
			});
		}
	}
}
