package com.wellenor.vault.mediahandlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellenor.vault.helpers.AnalyticsHelper;
import com.wellenor.vault.helpers.LogMethods;
import com.wellenor.vault.views.ControlMenu;
import com.wellenor.vault.views.SortFilterMenu;
import com.wellenor.vaultydev.GalleryActivity;
import com.wellenor.vaultydev.Scanners;
import com.wellenor.vaultydev.Settings;
import com.wellenor.vaultydev.SettingsActivity;
import com.wellenor.vaultypro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

/**
 * Wraps a FolderItemAdapter and the grid that shows it. This is a plain class, not an Android
 * Fragment: every view is looked up on the host activity with findViewById.
 */
public class FoldersFragment {
	static final String tag = "Vaulty-FolderView";

	ListWorker listWorker;
	private ProgressDialog pd = null;
	Activity context;

	int scrollIndex = 0;
	int scrollTop = 0;

	public CharSequence title;
	public ViewHandles viewHandles;
	final boolean isVaultVersion;
	/**
	 * Static, so one edit-mode flag is shared by every instance. showOrHideCheckboxes reads it to
	 * decide checkbox visibility.
	 */
	public static boolean isInEditMode = false;

	public int gridListButtonSelected;
	public int sortByButtonSelected;
	public int filterByButtonSelected;
	public boolean isFilteringEnabled = false;
	OnItemClickListener onItemClickListener = null;

	public volatile UIHandler uiHandler;
	volatile FolderItemAdapter folderItemAdapter;

	/**
	 * Checks if the list is loaded 
	 * @param isVault true to check the vault list, false for the visible list
	 * @return true if the list has completed loading
	 */
	static boolean isListLoaded(boolean isVault) {
		// The load fractions run from 0 to 1, and a list counts as loaded only when the worker has
		// set its fraction to exactly 1.0f.
		return (isVault ? ListWorker.vaultPercentLoaded
				: ListWorker.visiblePercentLoaded) == 1.0f;
	}

	/**
	 * Creates a Folder view that wraps around a FolderAdapter and manages
	 * the adapter and its view handles.
	 * @param activityContext - context for this fragment to run in
	 * @param folderItemAdapter - the data set 
	 * @param isVault - true if this fragment is part of the vault version, else false
	 * @param title - the string resource id for this fragment
	 */
	public FoldersFragment(Activity activityContext,
			FolderItemAdapter folderItemAdapter, boolean isVault,
			int title) {

		this.context = activityContext;
		this.isVaultVersion = isVault;
		this.title = activityContext.getText(title);

		// Runs before the view handles are built, because their field initializers find views in
		// the activity's current layout.
		setupAnalyticsLocation();

		gridListButtonSelected = R.id.gridViewButton;
		sortByButtonSelected = R.id.dateButton;
		filterByButtonSelected = R.id.noFilterButton;
		// The listener must exist before setItemClickListener attaches it; otherwise the grid
		// would get a null listener.
		setOnItemClickListener();
		
		// List Adapter
		uiHandler = new UIHandler();
		this.folderItemAdapter = folderItemAdapter;

		// Setup ui elements
		viewHandles = new ViewHandles();
		// Needs viewHandles, so it must follow the ViewHandles construction above.
		setItemClickListener();	
	}

	/**
	 * The method called when the delete button is pressed
	 */
	public void buttonDeleteSelectedItems() {
		// make sure not already showing pd
		if (pd == null) {
			// A non-null pd marks a delete or hide job as pending. It is cleared on cancel, on an
			// empty selection, and when message 14 reports the job finished.
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setCancelable(false);

			/*
			 * make sure there are elements selected
			 */
			if ((!ListWorker.selectAll && ListWorker.selectedItems.size() > 0)
					|| (ListWorker.selectAll && ListWorker.selectedItems.size() < folderItemAdapter
							.getCount())) {

				// create an alert dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// set the message
				builder.setTitle(String.format(context.getString(R.string.delete_n_items),
						(ListWorker.selectAll ? folderItemAdapter.getCount()
								- ListWorker.selectedItems.size()
								: ListWorker.selectedItems.size())));
				builder.setMessage(context
						.getString(R.string.are_you_sure_delete_selected_items));

				// set some things and the delete options
				builder.setCancelable(true);
				builder.setPositiveButton(context.getString(R.string.delete),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// get the number of items in this delete
								LogMethods.logMethod(tag);
								pd.setTitle(context
										.getString(R.string.deleting_item));
								int numOfItems;
								// update and show the progress dialog
								if (ListWorker.selectAll) {
									// With selectAll on, selectedItems holds the items left out,
									// so 10 folders with 3 unchecked gives 7 to delete.
									numOfItems = folderItemAdapter.getCount()
											- ListWorker.selectedItems.size();
								} else {
									numOfItems = ListWorker.selectedItems
											.size();
								}

								if (isVaultVersion) {
									pd.setMessage(String
											.format(context
													.getString(R.string.deleting_n_items_from_vault),
													numOfItems));
								} else {
									pd.setMessage(String
											.format(context
													.getString(R.string.deleting_n_items_from_gallery),
													numOfItems));
								}
								// Showing can throw if the activity window is no longer valid. The
								// failure is ignored so that the delete request (what 12, with the
								// dialog as obj) is still posted to the front of the worker queue,
								// ahead of pending work.
								try {
									pd.show();
								} catch (Exception e) {
								}
								// tell worker handler to delete items
								ListWorker.getWorkerHandler()
										.sendMessageAtFrontOfQueue(
												Message.obtain(
														null, // handler
														12, // what
														pd)); // obj
								AnalyticsHelper.trackButton("Confirm delete dialog, delete", "press");
							}
						});

				// set our cancel action
				builder.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Clearing pd lets the next delete press build a new dialog.
						pd = null;
					}
				});

				// set another option
				builder.setNegativeButton(context.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								LogMethods.logMethod(tag);
								AnalyticsHelper.trackButton("Confirm delete, Cancel", "press");
								// cancel the dialog
								dialog.cancel();
								pd = null;
							}
						});

				builder.create();
				builder.show();
			} else {
				// let the user know there are not item selected
				Toast.makeText(context,
						context.getString(R.string.no_items_selected),
						Toast.LENGTH_SHORT).show();
				// pd was created before the selection check, so it is cleared here to keep the
				// guard from blocking the next press.
				pd = null;
			}
		}

		AnalyticsHelper.trackButton("Delete", "press");

	}

	/**
	 * The method that is called when the hide/unhide button is pressed
	 */
	public void buttonHideUnhideSelectedItems() {
		// make sure not already showing pd
		if (pd == null) {
			// Select-all counts as a selection even when selectedItems is empty, because there the
			// set lists exclusions.
			if (ListWorker.selectAll
					|| ListWorker.selectedItems.size() > 0) {
				// create new progress dialog
				pd = new ProgressDialog(context);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setCancelable(false);

				pd.setTitle(isVaultVersion ? context
						.getString(R.string.dialog_unhiding_items) : context
						.getString(R.string.dialog_hiding_items));

				int numberOfItems;
				if (ListWorker.selectAll) {
					// Same count rule as delete: with select-all, the item count minus the
					// excluded items.
					numberOfItems = folderItemAdapter.getCount()
							- ListWorker.selectedItems.size();
				} else {
					numberOfItems = ListWorker.selectedItems.size();
				}

				if (isVaultVersion) {
					pd.setMessage(String.format(
							context.getString(R.string.moving_n_items_back_to_gallery),
							numberOfItems));
				} else {
					pd.setMessage(String.format(
							context.getString(R.string.moving_n_items_to_vault),
							numberOfItems));
				}

				// show dialog
				try {
					// Show failures are ignored so the hide/unhide request (what 11, with the
					// dialog as obj) still reaches the front of the worker queue.
					pd.show();
				} catch (Exception e) {
				}

				// tell worker handler to hide/unhide items
				ListWorker
						.getWorkerHandler()
						.sendMessageAtFrontOfQueue(
								Message.obtain(
										null, // handler
										11, // what
										pd)); // obj
				AnalyticsHelper.trackButton("Unvault", "press");
			} else {
				Toast.makeText(context,
						context.getString(R.string.no_items_selected),
						Toast.LENGTH_LONG).show();
			}

		}
	}

	private void buttonMoveSelectedItems() {

		// create a list of all items in the gallery
		TreeSet<String> folderSet = new TreeSet<String>(
				ListWorker.vaultedItems.keySet());
		// Merging both key sets into a TreeSet lists a folder present in both maps once, in sorted
		// order. Dialog item indexes follow that order.
		folderSet.addAll(ListWorker.visibleItems.keySet());
		// convert into a list object for easy use
		int folderSetSize = folderSet.size();

		/*
		 * get folder paths
		 */
		// convert the folder names to a list object
		ArrayList<String> folderNameHolder = new ArrayList<String>(
				folderSetSize);
		// Add all the names
		for (String filePath : folderSet) {
			// folder names
			folderNameHolder.add(filePath);
		}

		/*
		 * setup the names
		 */
		// get just the names of the folders
		String[] folderNames = new String[folderNameHolder.size()];
		// and put them in folderNames
		int i = 0;
		for (String filePath : folderNameHolder) {
			// Only the last path segment is shown. Two folders with the same name under different
			// parents get identical labels; only their index in folderNameHolder tells them apart.
			folderNames[i] = new File(filePath).getName();
			i++;
		}

		/*
		 * setup buttons and create dialog
		 */
		// create alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// title
		builder.setTitle(R.string.dialog_title_move_selected);
		// folder selection list
		builder.setItems(folderNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				AnalyticsHelper.trackButton("Move, Folder Selected", "press");
			}
		}).setPositiveButton(R.string.dialog_new_folder,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AnalyticsHelper.trackButton("Move, New Folder", "press");
						EditText renameField = new EditText(context);
						renameField.setHint(R.string.dialog_new_folder_name);

						// build dialog
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle(R.string.dialog_new_folder)
								.setView(renameField)
								.setCancelable(true)
								.setPositiveButton(R.string.dialog_create,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												AnalyticsHelper
														.trackButton(
																"Move, New Folder, Create",
																"press");
											}
										}).setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												AnalyticsHelper
														.trackButton(
																"Move, New Folder, Cancel",
																"press");
												dialog.cancel();
											}
										});

						// show the new folder dialog unless the activity is going away
						AlertDialog alert = builder.create();
						// Showing a dialog on a finishing activity can fail, so the new-folder
						// dialog is skipped then.
						if (!context.isFinishing()) {
							alert.show();
						}

					}
				});

		// start a dialog for what folder to move this item to
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void buttonSettings() {
		context.startActivity(new Intent(context, SettingsActivity.class));
		AnalyticsHelper.trackButton("Settings", "press");

	}

	void fadeBetweenViews(final View in, final View out,
			final boolean refreshList) {
		LogMethods.logMethod(tag);
		Animation fadeOut = AnimationUtils.loadAnimation(context,
				R.anim.fade_out);
		fadeOut.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				LogMethods.logMethod(tag);
				// keep the scroll position across the adapter refresh
				retainScrollPosition();
				if (refreshList) {
					refreshAdapter();
				}
				// Kept invisible until the fade-in starts, when fadeViewIn makes it visible, so
				// the view does not flash at full opacity first.
				in.setVisibility(View.INVISIBLE);
				fadeViewIn(in);
				restoreScrollPosition();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		out.startAnimation(fadeOut);
	}

	void fadeViewIn(final View view) {
		LogMethods.logMethod(tag);
		Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);

		fadeIn.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				LogMethods.logMethod(tag);
				view.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		});

		view.startAnimation(fadeIn);
	}

	/**
	 * Turns the filtering on or off. Any non-zero filter turns filtering on,
	 * 0 turns it off.
	 * 
	 * @param filter
	 *            the filter to apply, or 0 to clear it.
	 */
	protected void filterButton(int filter) {
		LogMethods.logMethod(tag);
		// Filter 0 means no filter; any other value turns filtering on.
		isFilteringEnabled = filter != 0;
		Settings.setFilter(filter);
	}

	public View getView() {
		// The grid must already be attached to a parent for this to return the fragment's root
		// view.
		return (View) viewHandles.grid.getParent();
	}

	public void hideEverything() {
		LogMethods.logMethod(tag);
		// The loading view is optional in the layout. The progress container and the grid are used
		// without a null check.
		if (viewHandles.loadingView != null) {
			viewHandles.loadingView.setVisibility(View.GONE);
		}
		viewHandles.loadingProgressContainer.setVisibility(View.GONE);
		viewHandles.grid.setVisibility(View.GONE);
		viewHandles.setEmptyViewText(null);

	}

	boolean isListEmpty() {
		// we select the list based on which adapter is being viewed by the user
		int itemCount = (isVaultVersion ? ListWorker.vaultedItems
				: ListWorker.visibleItems).size();
		// the list only counts as empty once it has finished loading
		return (itemCount == 0 && isListLoaded(isVaultVersion));
	}

	void ithumbMessageReceived(Message msg) {
		MediaItem mediaItem = (MediaItem) msg.obj;
		try {
			// only update the thumbnail if the view still shows this item
			if (mediaItem == mediaItem.vg.getTag()) {
				((ImageView) mediaItem.vg.findViewById(R.id.thumb))
						.setImageBitmap(mediaItem.getThumbnailBitmap());
			}
		} catch (Exception e) {
		}
	}

	/*
	 * Fill up the list adapter with items.
	 */
	public void makeList(boolean refreshListAdapter) {
		LogMethods.logMethod(tag);
		/*
		 * If anything is showing, hide it.
		 */
		hideEverything();

		if (refreshListAdapter) {
			refreshAdapter();
		}

		// Order matters: loading first, then empty, then the grid. isListEmpty alone cannot tell a
		// still-loading list from a loaded one.
		if (!isListLoaded(isVaultVersion)) {
			// if our list is not loaded yet show loading
			showListLoading();
		} else if (isListEmpty()) {
			showListEmptyView();
		} else {
			setGridViewVisibility();
		}

	}

	void refreshAdapter() {
		// make sure our list is empty
		folderItemAdapter.clear();

		// use the vaulted list for the vault, else the visible list
		Collection<FolderItem> collection = isVaultVersion ? ListWorker.vaultedItems
				.values() : ListWorker.visibleItems.values();

		// add our selected items from above
		folderItemAdapter.addList(collection);
		// Setting the adapter resets the scroll, which is why callers wrap refreshes in
		// retainScrollPosition and restoreScrollPosition.
		viewHandles.grid.setAdapter(folderItemAdapter);

	}

	void registerForContextMenus() {
		context.registerForContextMenu(viewHandles.grid);
	}

	void resetScrollPosition() {
		scrollIndex = 0;
		scrollTop = 0;
	}

	/**
	 * Restores the saved first visible position
	 * 
	 */
	void restoreScrollPosition() {
		// Only the first visible index is restored; scrollTop is recorded but not applied here.
		if (scrollIndex >= 0) {
			viewHandles.grid.setSelection(scrollIndex);
		}
	}

	/**
	 * Saves the current scroll state in the private variables
	 * 
	 */
	void retainScrollPosition() {
		LogMethods.logMethod(tag);
		scrollIndex = viewHandles.grid.getFirstVisiblePosition();
		View v = (viewHandles.grid.getChildAt(0));
		// With no visible children the offset falls back to 0.
		scrollTop = (v == null) ? 0 : v.getTop();
	}

	public void selectAllItems() {
		// toggle the selectAll
		ListWorker.selectAll = !ListWorker.selectAll;
		// unselect all the items
		ListWorker.selectedItems.clear();

		// update the UI's checkboxes to match the select all status
		showOrHideCheckboxes();

		// label button appropriately analytics
		if (ListWorker.selectAll) {
			AnalyticsHelper.trackButton("Select all, Select all", "press");
		} else {
			AnalyticsHelper.trackButton("Select all, Select none", "press");
		}

	}

	/*
	 * Checks to see if the list is empty, if so display the message that it is
	 * empty. Else it fills our grid view with the folderItemAdapter
	 */
	protected void setGridViewVisibility() {
		hideEverything();
		if (isListEmpty()) {
			// if list is empty display this
			showListEmptyView();
		} else {
			// set the content of our grid view
			viewHandles.grid.setAdapter(folderItemAdapter);
			// The listener is reattached with the adapter, so taps work after every rebuild.
			viewHandles.grid.setOnItemClickListener(onItemClickListener);
			viewHandles.grid.setVisibility(View.VISIBLE);
			context.registerForContextMenu(viewHandles.grid);
		}
	}

	void setItemClickListener() {
		viewHandles.grid.setOnItemClickListener(onItemClickListener);
	}
	
	void setOnItemClickListener() {
		onItemClickListener = new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				LogMethods.logMethod(tag);
				// Rows are tagged with their FolderItem. A row without a tag opens nothing, but
				// the click is still tracked.
				FolderItem folderItem = (FolderItem)v.getTag();
				if (folderItem != null) {
					// Populate the current items with this items List
					ListWorker.currentMediaItems.clear();
					ListWorker.currentMediaItems.addAll(folderItem.getItems());
					ListWorker.currentFolder = folderItem;
					context.startActivity(new Intent(context, GalleryActivity.class));
				}
				AnalyticsHelper.trackButton(context,
						"Click on a folder", "press", 1);
			}
		};		
	}

	void setupAnalyticsLocation() {
		AnalyticsHelper.setContentViewAndTrack(R.layout.folders_gridview, "FolderView", context);
	}
	
	void setupButtons() {
		TextView settingsButton = (TextView) context
				.findViewById(R.id.settings);
		// Each button is optional in the current layout, so a missing one is simply left unwired.
		if (settingsButton != null) {
			settingsButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					FoldersFragment.this.buttonSettings();
				}
			});
		}
		TextView hideUnhideButton = (TextView) context
				.findViewById(R.id.hide_unhide);
		if (hideUnhideButton != null) {
			hideUnhideButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					FoldersFragment.this.buttonHideUnhideSelectedItems();
				}
			});
		}
		TextView moveButton = (TextView) context.findViewById(R.id.move);
		if (moveButton != null) {
			moveButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					FoldersFragment.this.buttonMoveSelectedItems();
				}
			});
		}
		TextView deleteButton = (TextView) context.findViewById(R.id.delete_butt);
		if (deleteButton != null) {
			deleteButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					FoldersFragment.this.buttonDeleteSelectedItems();
				}
			});
		}
	}

	/**
	 * Hook for configuring the sort and filter menu once it is inflated.
	 * Currently does nothing.
	 * 
	 * @param handles
	 *            The Sort and filter menu's handles
	 */
	public void setupSortAndFilterMenu(SortFilterMenu.ViewHandles handles) {
	}
	
	public void setUpView() {
		LogMethods.logMethod(tag);
		// Rebuilding the handles finds every view again. The scroll position is saved before and
		// applied after.
		retainScrollPosition();
		setUpViewNoScroll();
		restoreScrollPosition();
	}
	public void setUpViewNoScroll() {
		LogMethods.logMethod(tag);
		setupAnalyticsLocation();
		// Setup ui elements
		viewHandles = new ViewHandles();
		setItemClickListener();
	}

	void showListEmptyView() {
		LogMethods.logMethod(tag);
		if (isListEmpty()) {
			viewHandles.setEmptyViewText(context.getString(R.string.no_images_in_gallery));
		} else {
			viewHandles.loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void showListLoading() {
		LogMethods.logMethod(tag);
		hideEverything();
	}

	protected void showOrHideCheckboxes() {
		LogMethods.logMethod(tag);
		// show or hide checkboxes
		// set the check boxes to match the select all status
		int totalViews = viewHandles.grid.getChildCount();
		for (int i = 0; i < totalViews; i++) {
			// Only rows currently attached to the grid are updated. Each row is expected to
			// contain a check_box view.
			CheckBox cb = (CheckBox) viewHandles.grid.getChildAt(i)
					.findViewById(R.id.check_box);
			cb.setVisibility(isInEditMode ? View.VISIBLE : View.GONE);
			cb.setChecked(ListWorker.selectAll);
		}
	}

	/**
	 * Method for sorting the list. Calls makeList.
	 * 
	 * @param sort
	 *            The kind of sort to do.
	 */
	protected void sortButton(int sort) {
		LogMethods.logMethod(tag);
		Settings.setSort(sort);
		makeList(true);
	}

	public void toggleEditMode() {
	}

	public void toggleListMenu() {
		LogMethods.logMethod(tag);
		AnalyticsHelper.trackButton("Sort & Filter Menu", "press");
	}

	private void updateLoading(int percentLoaded) {
		LogMethods.logMethod(tag);
		hideEverything();
		updateLoadingStart();
		if (viewHandles.loadingProgress != null) {
			viewHandles.loadingProgress.setProgress(percentLoaded);
		}
	}

	void updateLoadingCompleted() {
		LogMethods.logMethod(tag);
		if (viewHandles.loadingProgressContainer != null
				&& viewHandles.loadingProgressContainer.getVisibility() == View.VISIBLE) {
			// Only a visible container is faded, so repeated 100% messages do not restart the
			// animation.
			viewHandles.loadingProgressContainer.startAnimation(AnimationUtils
					.loadAnimation(context, R.anim.fade_out));
			viewHandles.loadingProgressContainer.getAnimation()
			.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				// Set to GONE once the fade ends so the container stays hidden afterwards.
				public void onAnimationEnd(Animation animation) {
					viewHandles.loadingProgressContainer
							.setVisibility(View.GONE);
				}
			});
		}
	}

	private void updateLoadingProgress(Message msg) {
		// make sure viewHandles still exists in this folderView
		if (viewHandles.loadingProgress != null) {

			int percentLoaded;
			// select percent loaded based on which view adapter is being used
			if (isVaultVersion) {
				// The fraction is truncated to a percent: 0.457 gives 45, and 0.999 gives 99. So
				// 100 appears only at exactly 1.0.
				percentLoaded = (int) (ListWorker.vaultPercentLoaded * 100);
			} else {
				percentLoaded = (int) (ListWorker.visiblePercentLoaded * 100);
			}

			if (percentLoaded != 100) {
				// if not completely loaded yet we update the loading bar
				updateLoading(percentLoaded);
			} else {
				updateLoadingCompleted();
			}
		}
	}

	private void updateLoadingStart() {
		LogMethods.logMethod(tag);
		// show and reset the loading bar if there is one
		if (viewHandles.loadingProgress != null) {
			viewHandles.loadingProgressContainer.setVisibility(View.VISIBLE);
			viewHandles.loadingProgress.setProgress(0);
		}
	}

	class UIHandler extends Handler {
		/**
		 * {@inheritDoc}
		 * <p>
		 * Receives our messages from worker threads and other UI so we can
		 * update the UI smoothly.
		 */
		@Override
		public void handleMessage(Message msg) {
			LogMethods.logMethodShort(tag, 1);
			// These what codes must match the values the worker threads send. 0 rebuilds, 2
			// delivers a thumbnail, 8 reports load progress, 13 updates a job dialog, 14 ends a
			// job, 18 relabels a dialog, 19 reports a full SD card, and 21 and 22 track the
			// old-vault import.
			switch (msg.what) {
			case 0:
				makeList(true);
				break;

			/*
			 * Our thumbnail handler passes the loaded thumbnail back to us
			 */
			case 2:
				ithumbMessageReceived(msg);
				break;

			case 8:
				updateLoadingProgress(msg);
				break;
			case 14:
				// msg.obj is the dialog that was sent with request 11 or 12. pd is dismissed and
				// cleared so the hide and delete buttons work again. Failures from an invalid
				// window are ignored.
				try {
					if (pd != null) {
						pd.dismiss();
						pd = null;
					}
					((ProgressDialog) msg.obj).cancel();
				} catch (Exception e) {
				}
				// keep the scroll position across the list rebuild
				retainScrollPosition();
				// exit edit mode
				FoldersFragment.isInEditMode = false;
				// update the list
				makeList(true);
				restoreScrollPosition();
				break;
			case 19:
				Toast.makeText(context, R.string.sd_full_message,
						Toast.LENGTH_LONG).show();
				break;

			case 18:
				((ProgressDialog) msg.obj).setTitle("Please wait");
				((ProgressDialog) msg.obj).setMessage("Refreshing gallery");
				((ProgressDialog) msg.obj).setIndeterminate(true);
				break;
			case 13:
				try {
					((ProgressDialog) msg.obj).show();
					((ProgressDialog) msg.obj).setMax(msg.arg2);
					((ProgressDialog) msg.obj).setProgress(msg.arg1);
				} catch (Exception e) {
				}
				break;

			case 21:
				// first we must check to see if we already have a progress
				// dialog
				if (pd == null) {
					// A new import dialog is tied to GalleryActivity.galleryActivity, not to this
					// fragment's context.
					pd = new ProgressDialog(GalleryActivity.galleryActivity);
				}
				try {
					// then we set the options for the new dialog
					pd.setTitle("Importing old items");
					pd.setMessage("Please wait while Vaulty imports old vault items.");
					pd.setIndeterminate(false);
					pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pd.setCancelable(false);
					// then show it
					pd.show();
					// arg1 is the progress and arg2 the maximum of the import.
					pd.setMax(msg.arg2);
					pd.setProgress(msg.arg1);
				} catch (Exception e) {
				}
				break;
			case 22:
				// first we must check to see if we already have a progress
				// dialog
				if (pd != null) {
					// then just cancel it
					if (pd.isShowing()) {
						pd.dismiss();
					}
					pd = null;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.old_vault_imported)
						.setCancelable(false)
						.setPositiveButton(R.string.understand,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
									}
								});

				AlertDialog alert = builder.create();
				alert.show();
				break;
			}
		}
	}

	public class ViewHandles {
		/**
		 * Field initializers run before the constructor body, so these lookups need the activity's
		 * layout to be in place already.
		 */
		public ControlMenu controlMenu = new ControlMenu(context);
		public RelativeLayout loadingView = (RelativeLayout) context
				.findViewById(R.id.loading_view);
		public GridView grid = (GridView)context
				.findViewById(R.id.grid_view);
		public ProgressBar loadingProgress = (ProgressBar) context
				.findViewById(R.id.gallery_loading_progress_bar);
		LinearLayout rescanButton;
		LinearLayout loadingProgressContainer = (LinearLayout) context
				.findViewById(R.id.gallery_loading_progress_bar_view);

		private View galleryUnavailableView;
		private SortFilterMenu sortAndFilterMenu;
		private final WebView emptyHelp;
		private TextView emptyViewTextBox;

		/**
		 * Setup the View Handles for each and every item
		 */
		ViewHandles() {
			// grab all our local view handles
			getGalleryUnavailableView();
			emptyHelp = (WebView) context.findViewById(R.id.web_view);
			emptyHelp.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			final WebSettings contentSettings = emptyHelp.getSettings();
			// The help page is a bundled asset, shown with JavaScript, zoom and saved form data
			// turned off.
			contentSettings.setSavePassword(false);
			contentSettings.setSaveFormData(false);
			contentSettings.setJavaScriptEnabled(false);
			contentSettings.setSupportZoom(false);
			emptyHelp
					.loadUrl(isVaultVersion ? "file:///android_asset/empty_vault_help.html"
							: "file:///android_asset/empty_gallery_help.html");
		}

		/**
		 * Returns the empty no photos view when necessary. Note if it already
		 * exists, it does not create a new one.
		 * 
		 * @return The view that displays when no pictures are found.
		 */
		public View getGalleryUnavailableView() {
			LogMethods.logMethod(tag);
			ViewStub stub = (ViewStub) context
					.findViewById(R.id.empty_view_stub);
			if (stub != null) {
				galleryUnavailableView = stub.inflate();
				rescanButton = (LinearLayout) galleryUnavailableView
						.findViewById(R.id.rescan_view_contents_holder);
				Button button = (Button) rescanButton
						.findViewById(R.id.rescan_button);
				// The rescan button is shown only in the vault version.
				if (!isVaultVersion) {
					galleryUnavailableView.findViewById(
							R.id.rescan_button_holder).setVisibility(View.GONE);
				}
				if (button != null) {
					button.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// reset finished status
							Settings.resetFullScanCompletionStatus();
							// initiate gallery scan
							Scanners.runScannersAsync(v.getContext());
						}
					});
				}
			}
			return galleryUnavailableView;
		}

		/**
		 * Returns the menu to sort and filter with sort options preselected
		 * 
		 * @param inflateIfNeeded
		 *            If true, then this view is inflated if it is already not
		 *            inflated.
		 * @return Returns the sorting panel
		 */
		public SortFilterMenu getSortFilterMenu(boolean inflateIfNeeded) {
			LogMethods.logMethod(tag);
			if (inflateIfNeeded) {
				ViewStub stub = (ViewStub) context
						.findViewById(R.id.sortAndFilterMenuStub);
				if (stub != null) {
					// The stub inflates only on the first call; later calls return the menu kept
					// in sortAndFilterMenu.
					sortAndFilterMenu = (SortFilterMenu) stub.inflate();
					setupSortAndFilterMenu(sortAndFilterMenu.viewHandles);
				}
			}
			return sortAndFilterMenu;
		}

		/**
		 * Sets the text used in the "photos not available" view.
		 * 
		 * @param text
		 *            The text to use. If it is null, then the whole box is
		 *            hidden.
		 */
		public void setEmptyViewText(String text) {
			LogMethods.logMethod(tag);
			if (galleryUnavailableView != null) {
				rescanButton = (LinearLayout) galleryUnavailableView
						.findViewById(R.id.rescan_view_contents_holder);
			}
			// A null text hides the whole empty-gallery box; any other text shows it.
			if (text == null) {
				// only null if we are trying to hide the warning
				if (galleryUnavailableView != null) {
					galleryUnavailableView.setVisibility(View.GONE);
				}
				if (emptyViewTextBox != null) {
					emptyViewTextBox.setVisibility(View.GONE);
				}
			} else {
				if (galleryUnavailableView != null) {
					// unhide the details of the gallery view once text is
					// present
					galleryUnavailableView.setVisibility(View.VISIBLE);
				}
				if (emptyViewTextBox != null) {
					emptyViewTextBox.setVisibility(View.VISIBLE);
					emptyViewTextBox.setText(text);
				}
			}
		}
	}

}
