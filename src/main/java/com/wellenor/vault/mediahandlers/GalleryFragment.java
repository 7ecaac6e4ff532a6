/*
 * Drives the gallery screen, which shows the current folder's media in a grid or a list. It copies
 * the shared item set from ListWorker into the adapter. It switches between browsing, multi-select
 * edit mode, the sort/filter menu, the zoomed image viewer and video playback. Delete and
 * hide/unhide work is handed to ListWorker's worker handler with a ProgressDialog, and UIHandler
 * reacts to the numbered messages it receives. Much of the state is static or lives in ListWorker
 * (selection, select-all, loading percentages), so it is shared beyond one instance. ViewHandles
 * holds the view references, and it must be rebuilt whenever the layout is replaced.
 */
package com.wellenor.vault.mediahandlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.wellenor.vault.helpers.AnalyticsHelper;
import com.wellenor.vault.helpers.LogMethods;
import com.wellenor.vault.views.ControlMenu;
import com.wellenor.vault.views.SortFilterMenu;
import com.wellenor.vaultydev.CustomMediaController;
import com.wellenor.vaultydev.GalleryActivity;
import com.wellenor.vaultydev.Scanners;
import com.wellenor.vaultydev.Settings;
import com.wellenor.vaultydev.SettingsActivity;
import com.wellenor.vaultypro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class GalleryFragment {
	static final String tag = "Vaulty-GalleryView";
	/**
	 * Static so other classes can read the current mode; true means the GridView is shown and the
	 * ListView is hidden.
	 */
	public static volatile boolean isInGridView = true;
	public static boolean isInEditMode = false;
	/**
	 * Static and assigned by the constructor, so a newer instance replaces the adapter seen by all
	 * code that reads it.
	 */
	static volatile MediaItemAdapter mediaItemAdapter;
	/**
	 * Recreated by every constructor call; messages are handled by whichever instance built the
	 * most recent handler.
	 */
	public static volatile UIHandler uiHandler;
	
	/**
	 * Cached in static fields and loaded only the first time, so later instances reuse the same
	 * Drawable objects.
	 */
	private static Drawable sort_menu_grid_view;
	private static Drawable sort_menu_list_view;
	
	ListWorker listWorker;
	/**
	 * Resource ids of the currently chosen sort/filter menu buttons; the constructor starts them
	 * at grid view, date sort and no filter.
	 */
	public int gridListButtonSelected;
	public int sortByButtonSelected;
	public int filterByButtonSelected;
	
	/**
	 * Non-null while a delete or hide/unhide operation is pending or running, which makes repeated
	 * button presses do nothing until it is cleared.
	 */
	private ProgressDialog pd = null;
	
	/**
	 * Loading is complete only when the fraction reaches exactly 1.0; for example, 0.99 still
	 * counts as loading.
	 */
	static boolean isListLoaded(boolean isVault) {
		float loaded = isVault ? ListWorker.vaultPercentLoaded
				: ListWorker.visiblePercentLoaded;
		return loaded == 1f;
	}

	Activity activityContext;
	
	public ViewHandles viewHandles;
	
	/**
	 * Saved position of the first visible row and its pixel offset from the top, captured by
	 * retainScrollPosition and applied by restoreScrollPosition.
	 */
	int scrollIndex = 0;
	int scrollTop = 0;
	public boolean isFilteringEnabled = false;
	final boolean isVaultVersion;

	/**
	 * Order matters here: onItemClickListener is built by setOnItemClickListener before
	 * ViewHandles exists and before setItemClickListener attaches it, otherwise a null listener
	 * would be attached. ViewHandles must be created before anything that reads viewHandles.
	 */
	public GalleryFragment(Activity activity, MediaItemAdapter mediaItemAdapter, boolean isVaultVersion) {
		activityContext = activity;
		this.isVaultVersion = isVaultVersion;
		
		setupAnalyticsLocation();
		
		
		gridListButtonSelected = R.id.gridViewButton;
		sortByButtonSelected = R.id.dateButton;
		filterByButtonSelected = R.id.noFilterButton;
		
		setOnItemClickListener();
		
		uiHandler = new UIHandler();
		this.mediaItemAdapter = mediaItemAdapter;
		
		viewHandles = new ViewHandles();
		
		setItemClickListener();
		
		setListOrGridViewVisibility();
		Resources res = this.activityContext.getResources();
		if(sort_menu_grid_view == null)
			sort_menu_grid_view = (Drawable) res.getDrawable(R.drawable.sort_menu_grid_view);
		if(sort_menu_list_view == null)
			sort_menu_list_view = (Drawable) res.getDrawable(R.drawable.sort_menu_list_view);
		
		setButtonsBasedOnStates();
		setLocationTitle();
	}
	
	
	
	public void buttonCancelEditMediaItems(View v) {
		toggleEditMode();
		AnalyticsHelper.trackButton("Multiselect, Cancel edit", "press");
	}

	/**
	 * The dialog is created before the selection is checked, so pd stays non-null while the
	 * confirmation is open; cancelling or finding no selection sets it back to null.
	 */
	public void buttonDeleteSelectedItems() {
		if(pd == null) {
			pd = new ProgressDialog(activityContext);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setCancelable(false);
			
			
				// With selectAll on, selectedItems holds the unchecked exceptions rather than the
				// chosen items. Something is selected when select-all is off and the set is
				// non-empty, or when select-all is on and fewer items are excluded than exist. For
				// example, 50 items with all 50 excluded shows the toast.
				if(!ListWorker.selectAll && ListWorker.selectedItems.size() > 0 || ListWorker.selectAll && ListWorker.selectedItems.size() < mediaItemAdapter.getCount()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
					String areYouSureDelete = "";
					// Under select-all the count is total minus exclusions; for example, 50 items
					// with 3 unchecked asks to delete 47.
					if(ListWorker.selectAll)
						areYouSureDelete = String.format(activityContext.getString(R.string.delete_n_items), mediaItemAdapter.getCount() - ListWorker.selectedItems.size());
					else 
						areYouSureDelete = String.format(activityContext.getString(R.string.delete_n_items), ListWorker.selectedItems.size());
					
					builder.setMessage(areYouSureDelete);
					builder.setCancelable(true);
					builder.setPositiveButton(activityContext.getString(R.string.delete), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							LogMethods.logMethod(tag);
							
							pd.setTitle(activityContext.getString(R.string.deleting_item));
							int numOfItems = ListWorker.selectAll ? mediaItemAdapter.getCount() - ListWorker.selectedItems.size() : ListWorker.selectedItems.size();
							if(isVaultVersion)
								pd.setMessage(String.format(activityContext.getString(R.string.deleting_n_items_from_vault), numOfItems));
							else
								pd.setMessage(String.format(activityContext.getString(R.string.deleting_n_items_from_gallery), numOfItems));
							
							try {
								pd.show();
							}
							catch(Exception e) {
							}
							
							// Message 12 carries pd to the worker, which runs the deletion;
							// UIHandler cases 13 and 14 update and close a dialog passed in
							// msg.obj.
							ListWorker.getWorkerHandler().sendMessageAtFrontOfQueue(Message.obtain(null, 12, pd));
							AnalyticsHelper.trackButton("Confirm delete, Delete", "press");
						}
					});
					
					// Clearing pd re-enables the delete button after the dialog is dismissed
					// without confirming.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							pd = null;
						}
					});
					
					builder.setNegativeButton(activityContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							LogMethods.logMethod(tag);
							
							AnalyticsHelper.trackButton("Confirm delete, Cancel", "press");
							
							dialog.cancel();
							pd = null;
						}
					});
					builder.create();
					
					builder.show();
				}
			else { 
				Toast.makeText(activityContext, activityContext.getString(R.string.no_items_selected), Toast.LENGTH_SHORT).show();
				pd = null;
			}
		}
		
		
		AnalyticsHelper.trackButton("Delete", "press");
	}
	
	public void buttonEditMediaItems() {
		toggleEditMode();
		AnalyticsHelper.trackButton("Multiselect, Edit", "press");
	}

	/**
	 * Unlike delete, any select-all state passes this check even if every item was excluded. The
	 * vault version moves items back to the gallery and the other version moves them into the
	 * vault; both send message 11.
	 */
	public void buttonHideUnhideSelectedItems() {
		if(pd == null) {
			if(ListWorker.selectAll || ListWorker.selectedItems.size() > 0) {
				pd = new ProgressDialog(activityContext);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setCancelable(false);
				pd.setTitle(isVaultVersion ? activityContext.getString(R.string.dialog_unhiding_items) : activityContext.getString(R.string.dialog_hiding_items));
				int numberOfItems = ListWorker.selectAll ? mediaItemAdapter.getCount() - ListWorker.selectedItems.size() : ListWorker.selectedItems.size();
				if(isVaultVersion)
					pd.setMessage(String.format(activityContext.getString(R.string.moving_n_items_back_to_gallery), numberOfItems));
				else
					pd.setMessage(String.format(activityContext.getString(R.string.moving_n_items_to_vault), numberOfItems));
				
				try{
					pd.show();
				}
				catch(Exception e) {
				}
				
				ListWorker.getWorkerHandler().sendMessageAtFrontOfQueue(Message.obtain(null, 11, pd));
				AnalyticsHelper.trackButton("Unvault", "press");
			}
			else {
				Toast.makeText(activityContext, activityContext.getString(R.string.no_items_selected), Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	/**
	 * Builds the folder choices from the union of vaulted and visible folder maps, ordered by the
	 * TreeMap key, which is the full path. Only each path's last name segment is shown, so two
	 * folders with the same name appear twice.
	 */
	private void buttonMoveSelectedItems() {
		Set<String> foldersInVault = ListWorker.vaultedItems.keySet();
		Map<String, FolderItem> folderSet = new TreeMap<String, FolderItem>(ListWorker.vaultedItems);
		folderSet.putAll(new TreeMap<String, FolderItem>(ListWorker.visibleItems));
		int folderSetSize = folderSet.size();
		ArrayList<String> folderNameHolder = new ArrayList<String>(folderSetSize);
		String folder;
		
		for(String key : folderSet.keySet()) {
			folderNameHolder.add(key);
		}
		
		int i = 0;
		String[] folderNames = new String[folderNameHolder.size()];
		for(String filePath : folderNameHolder) {
			folder = filePath;
			
			File newFile = new File(folder);
			folderNames[i] = newFile.getName();
			i++;
		}
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		
		builder.setTitle(R.string.dialog_title_move_selected);

		builder.setItems(folderNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				AnalyticsHelper.trackButton("Move, Folder Selected", "press");
			   // The 'item' argument contains the index position
		       // of the selected folder
			}
		})
			   .setPositiveButton(R.string.dialog_new_folder, new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
					   AnalyticsHelper.trackButton("Move, New Folder", "press");
					   // Create an EditText for the new folder name
					   EditText renameField = new EditText(activityContext);
			           renameField.setHint(R.string.dialog_new_folder_name);
			           
			           AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
			           // Build the Alert dialog
		        	   builder.setTitle(R.string.dialog_new_folder)
		       		   .setView(renameField)
		       		   .setCancelable(true)
		       		   .setPositiveButton(R.string.dialog_create, new DialogInterface.OnClickListener() {
		       			   public void onClick(DialogInterface dialog, int id) {
		       				   AnalyticsHelper.trackButton("Move, New Folder, Create", "press");
		       			   }
		       		   })
		       		   .setNegativeButton(R.string.cancel,
		       				   new DialogInterface.OnClickListener() {
		       					   public void onClick(DialogInterface dialog,int id) {
		       						   AnalyticsHelper.trackButton("Move, New Folder, Cancel", "press");
		       						   dialog.cancel();
		       					   }
		       				   }
		       				   );
		        	   
		        	   AlertDialog alert = builder.create();
		        	 
		        	   // The nested dialog is shown only while the activity is not finishing,
		        	   // because showing a dialog on a finishing activity can fail.
		        	   if(!activityContext.isFinishing())
		        	   {
		        		   alert.show();
		        	   }
				   }
			   }
				   );
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void buttonSelectAll() {
		selectAllItems();
	}
	
	public void buttonSettings() {
		activityContext.startActivity(new Intent(activityContext, SettingsActivity.class));
		AnalyticsHelper.trackButton("Settings", "press");
	}
	
	/**
	 * The argument is stored directly in isInGridView and Settings, so true selects the grid.
	 * restoreFilterSortButtonsChecked then resyncs the menu, which re-runs sort and filter and
	 * rebuilds the list.
	 */
	void buttonSortFilterGridView(boolean isInListView) {
		gridViewMode(isInListView);
		GalleryFragment.isInGridView = isInListView;
		Settings.setInGridMode(isInListView);
		restoreFilterSortButtonsChecked();
	}
	
	public void buttonToggleListMenu() {
		toggleListMenu();
	}
	
	/**
	 * Entering edit mode always starts with an empty selection and select-all off, then redraws
	 * the checkboxes and animates in the edit menu.
	 */
	public void editItems() {
		isInEditMode = true;
		ListWorker.selectAll = false;
		ListWorker.selectedItems.clear();
		showOrHideCheckboxes();
		setButtonsBasedOnStates();
		viewHandles.controlMenu.animateEditMenu(activityContext, isInEditMode);
	}
	
	/**
	 * This does nothing unless edit mode is on, so callers such as toggleListMenu can call it
	 * unconditionally.
	 */
	public void exitEditMode() {
		if(isInEditMode) {
			isInEditMode = false;
			ListWorker.selectAll = false;
			ListWorker.selectedItems.clear();
			showOrHideCheckboxes();
			setButtonsBasedOnStates();
			viewHandles.controlMenu.animateEditMenu(activityContext, isInEditMode);
		}
	}
	
	// Exit the image viewer mode and return to the gallery
	boolean exitImageViewerMode() {
		// Rebuilding the list refreshes the adapter, which can reset the position, so the saved
		// scroll is applied afterwards.
		LogMethods.logMethod(tag);
		
		makeList(true);
		restoreScrollPosition();
		
		return true;
	}
	
	/**
	 * Undoes viewVideo: it releases the landscape lock and rebuilds the gallery views, because the
	 * video layout replaced them.
	 */
	private void exitVideoMode() {
		LogMethods.logMethod(tag);
		
		activityContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setUpViewNoScroll();
		restoreScrollPosition();
	}
	
	/**
	 * Only the view being shown gets the adapter before the cross-fade.
	 */
	void fadeBetweenGridAndList() {
		if(isInGridView) {
			viewHandles.grid.setAdapter(mediaItemAdapter);
			fadeBetweenViews(viewHandles.grid, viewHandles.list, false);
		}
		else {
			viewHandles.list.setAdapter(mediaItemAdapter);
			fadeBetweenViews(viewHandles.list, viewHandles.grid, false);
		}
	}
	
	/**
	 * The outgoing view fades out first. When that ends, the incoming view is left INVISIBLE, the
	 * outgoing one is set to GONE, and the incoming one fades in. fadeViewIn makes it VISIBLE at
	 * the start of its animation, so it does not flash at full opacity.
	 */
	void fadeBetweenViews(final View in, final View out, final boolean refreshList) {
		LogMethods.logMethod(tag);
		
		Animation a = AnimationUtils.loadAnimation(activityContext ,R.anim.fade_out);
		a.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {
				LogMethods.logMethod(tag);
				
				retainScrollPosition();
				if(refreshList)
					refreshAdapter();
				
				in.setVisibility(View.INVISIBLE);
				out.setVisibility(View.GONE);
				
				fadeViewIn(in);
				
				restoreScrollPosition();
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {
				
			}
		});
		
		out.startAnimation(a);
		
	}
	
	void fadeViewIn(final View view) {
		LogMethods.logMethod(tag);
		
		Animation a = AnimationUtils.loadAnimation(activityContext ,R.anim.fade_in);
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				LogMethods.logMethod(tag);
				
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		view.startAnimation(a);
	}
	
	// Handles which items are displayed in the gallery by what MIME type they are
	protected int filterButton(int filterType) {
		LogMethods.logMethod(tag);
		
		String whichFilter = "none";
		
		switch(filterType) {
		case 1:
			whichFilter = "image";
			break;
		case 2:
			whichFilter = "videos";
		}
		
		AnalyticsHelper.trackButton("Filter by " + whichFilter, "press");
		
		this.isFilteringEnabled = filterType != 0;
		mediaItemAdapter.filterByMime(filterType);
		
		GalleryActivity.filter = filterType;
		
		return filterType;
	}
	
	/**
	 * The scroll position is captured before the switch and reapplied after, but the fade runs
	 * asynchronously and also saves and restores the position itself when it ends.
	 */
	public void gridViewMode(boolean isInList) {
		LogMethods.logMethod(tag);
		
		isInGridView = isInList;
    	this.retainScrollPosition();
    	GalleryFragment.this.showGridOrList();
    	this.restoreScrollPosition();
	}
	
	/**
	 * Hides the loading view and both item views; callers then make one of them visible again.
	 */
	public void hideEverything() {
		LogMethods.logMethod(tag);

		if(viewHandles.loadingView != null)
			viewHandles.loadingView.setVisibility(View.GONE);
		
		viewHandles.grid.setVisibility(View.GONE);
		viewHandles.list.setVisibility(View.GONE);
	}
	
	public void hideListMenu() {
		if(viewHandles.getSortFilterMenu(false) != null && viewHandles.getSortFilterMenu(false).getVisibility() == View.VISIBLE) {
			toggleListMenu();
		}
	}
	
	/**
	 * This is true only when loading has finished and no items exist, so a folder still loading is
	 * not reported as empty.
	 */
	boolean isListEmpty() {
		Set<MediaItem> items = ListWorker.currentMediaItems;
		if(items.size() == 0 && isListLoaded(isVaultVersion))
			return true;
		return false;
	}
	
	/**
	 * Row views are reused, so the thumbnail is set only if the row's tag still points at this
	 * item; otherwise the row now shows a different item. Any failure, such as a missing view, is
	 * ignored.
	 */
	void ithumbMessageReceived(Message msg) {
		MediaItem li = (MediaItem) msg.obj;
		
		try {
			if(li == li.vg.getTag())
				((ImageView)li.vg.findViewById(R.id.thumb)).setImageBitmap(li.getThumbnailBitmap());
		}
		catch(Exception e) {
			
		}
	}
	
	void loadMessageReceived(Message msg) {
		MediaItem li = (MediaItem) msg.obj;
		
		try {
			if(li == li.vg.getTag()) {
				// The name label exists only in list rows. Every ".txt" is removed from the name,
				// so "clip.mp4.txt" shows as "clip.mp4".
				if(! isInGridView)
					((TextView)li.vg.findViewById(R.id.name)).setText(li.getName().replace(".txt", ""));
				Bitmap thumbnail = li.getThumbnailBitmap();
				// Without a thumbnail, videos get the generic video icon; other types keep
				// whatever image the row already shows.
				if(thumbnail != null)
					((ImageView)li.vg.findViewById(R.id.thumb)).setImageBitmap(thumbnail);
				else
					if(li.getMime().startsWith("video"))
						((ImageView)li.vg.findViewById(R.id.thumb)).setImageResource(R.drawable.video);
			}
		}
		catch(Exception e) {
			
		}
	}

	/**
	 * While loading is incomplete, showListLoading just leaves everything hidden; the views
	 * reappear on a later call once the fraction reaches 1.0.
	 */
	public void makeList(boolean refreshList) {
		LogMethods.logMethod(tag);
		
		hideEverything();
		
		if(refreshList)
			refreshAdapter();
		
		if(! isListLoaded(isVaultVersion)) {
			showListLoading();
		}
			else
				setListOrGridViewVisibility();
		
		setButtonsBasedOnStates();
	}

	/**
	 * Fills the adapter from ListWorker.currentMediaItems, which must be a CopyOnWriteArraySet or
	 * the cast fails. It applies the saved sort and the current filter before attaching the
	 * adapter to both views. An empty set finishes the gallery activity instead.
	 */
	void refreshAdapter() {
		// clear the adapter so it can be repopulated with new MediaItems
		mediaItemAdapter.clear();
		CopyOnWriteArraySet<MediaItem> list = null;
		// This loop exits only once a non-null set has been read.
		while(list == null)
			try {
				list = (CopyOnWriteArraySet<MediaItem>) ListWorker.currentMediaItems;
			} catch (ConcurrentModificationException cme) { }

		if(list.size() > 0) {
			mediaItemAdapter.addList(list);
			mediaItemAdapter.sort(Settings.getSort());		
			mediaItemAdapter.filterByMime(GalleryActivity.filter);
			viewHandles.grid.setAdapter(mediaItemAdapter);
			viewHandles.list.setAdapter(mediaItemAdapter);
		}
		else {
			GalleryActivity.galleryActivity.finish();
		}
	}
	
	void registerForContextMenus() {
		activityContext.registerForContextMenu(viewHandles.grid);
		activityContext.registerForContextMenu(viewHandles.list);
	}
	
	void resetScrollPosition() {
		scrollIndex = 0;
		scrollTop = 0;
	}
	
	/**
	 * Calling sortButton and filterButton here is not a passive check: each also logs analytics
	 * and updates adapter state, and sortButton rebuilds the list.
	 */
	public void restoreFilterSortButtonsChecked() {
		if(viewHandles.getSortFilterMenu(false) != null) {
			viewHandles.getSortFilterMenu(false).setSort(sortButton(Settings.getSort()));
			viewHandles.getSortFilterMenu(false).setFilter(filterButton(GalleryActivity.filter));
			viewHandles.getSortFilterMenu(false).setGridView(Settings.getInGridView());
		}
	}
	
	/**
	 * The grid restores by item index only, while the list also restores the pixel offset of that
	 * row; a negative index is skipped.
	 */
	void restoreScrollPosition() {
		if(scrollIndex >= 0) {
			if(isInGridView)
				viewHandles.grid.setSelection(scrollIndex);
			else
				viewHandles.list.setSelectionFromTop(scrollIndex, scrollTop);
		}
	}
	
	/**
	 * Records the first visible position and the top of the first child view. For example, row 12
	 * scrolled 40 px above the edge gives scrollIndex 12 and scrollTop -40. With no children, the
	 * offset is 0.
	 */
	void retainScrollPosition() {
		LogMethods.logMethod(tag);
		
		this.scrollIndex =  isInGridView ? viewHandles.grid.getFirstVisiblePosition() : viewHandles.list.getFirstVisiblePosition();
		View v;
		if(isInGridView)
			v = viewHandles.grid.getChildAt(0);
		else
			v = viewHandles.list.getChildAt(0);
		this.scrollTop = (v == null) ? 0 : v.getTop();
	}
	
	/**
	 * Toggling flips what selectedItems means (chosen items versus excluded items), so the set is
	 * cleared each time and every checkbox is set to the new select-all state.
	 */
	public void selectAllItems() {
		ListWorker.selectAll = (! ListWorker.selectAll);
		ListWorker.selectedItems.clear();
		showOrHideCheckboxes();
		setButtonsBasedOnStates();
		
		
		if(ListWorker.selectAll)
			AnalyticsHelper.trackButton("Select all, Select all", "press");
		else
			AnalyticsHelper.trackButton("Select all, Select none", "press");
	}
	
	/**
	 * Click listeners are attached again on every call, for whichever edit-menu buttons currently
	 * exist in the activity.
	 */
	public void setButtonsBasedOnStates() {
		setEditModeButton();
		
		if(viewHandles.controlMenu != null && viewHandles.controlMenu.buttons != null) {
			viewHandles.controlMenu.buttons.hideUnhideButton.update(isVaultVersion);
			viewHandles.controlMenu.buttons.selectAllOrNoneButton.update(ListWorker.selectAll);
		}
		
		setupButtons();
	}
	
	void setEditModeButton() {
		if(isInEditMode)
			viewHandles.controlMenu.showEditControls(activityContext);
		else
			viewHandles.controlMenu.hideEditControls();
	}
	
	void setItemClickListener() {
		viewHandles.grid.setOnItemClickListener(onItemClickListener);
		viewHandles.list.setOnItemClickListener(onItemClickListener);
	}
	
	protected void setListOrGridViewVisibility() {
		hideEverything();
		if(isInGridView) {
			viewHandles.grid.setAdapter(mediaItemAdapter);
			viewHandles.grid.setOnItemClickListener(onItemClickListener);
			viewHandles.grid.setVisibility(View.VISIBLE);
			activityContext.registerForContextMenu(viewHandles.grid);
			
		}
		else {
			viewHandles.list.setAdapter(mediaItemAdapter);
			viewHandles.list.setOnItemClickListener(onItemClickListener);
			viewHandles.list.setVisibility(View.VISIBLE);
			activityContext.registerForContextMenu(viewHandles.list);
		}
	}
	
	/**
	 * Requires the activity to be a GalleryActivity; the up icon shows whether the current folder
	 * is vaulted.
	 */
	private void setLocationTitle() {
		if(ListWorker.currentFolder.vaulted)
			((GalleryActivity)activityContext).mActionBarHelper.setIcon(R.drawable.ic_up_vault);
		else
			((GalleryActivity)activityContext).mActionBarHelper.setIcon(R.drawable.ic_up_gallery);
		activityContext.setTitle(ListWorker.currentFolder.getName());
	}
	
	AdapterView.OnItemClickListener onItemClickListener = null;
	
	void setOnItemClickListener() {
		onItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) 
			{
				LogMethods.logMethod(tag);
				
				MediaItem mediaItem = (MediaItem) v.getTag();
				if(mediaItem != null) {
					// In edit mode a tap toggles membership in selectedItems, with analytics value
					// 0 for removal and 1 for adding. The checkbox is toggled to match, so under
					// select-all an excluded item shows unchecked.
					if(isInEditMode) {
						if(ListWorker.selectedItems.contains(mediaItem)) {
							AnalyticsHelper.trackButton("Gallery, Item", "press", 0);
							ListWorker.selectedItems.remove(mediaItem);
						}
						else {
							AnalyticsHelper.trackButton("Gallery, Item", "press", 1);
							ListWorker.selectedItems.add(mediaItem);
						}
						((CheckBox) v.findViewById(R.id.check_box)).toggle();
					}
					else if(mediaItem.getMime().startsWith("image")) {
						// The position is saved before leaving the gallery so exitImageViewerMode
						// or exitVideoMode can return to the same place.
						retainScrollPosition();
						viewImage(mediaItem);
					}
					else if(mediaItem.getMime().startsWith("video")) {
						retainScrollPosition();
						viewVideo(mediaItem);
					}
				}
			}
		};
	}
	
	void setupAnalyticsLocation() {
		AnalyticsHelper.setContentViewAndTrack(R.layout.gallery, "Gallery", activityContext);
	}
	
	void setupButtons() {
		TextView t = (TextView)activityContext.findViewById(R.id.select_all_or_none);
		if(t != null)
			t.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					buttonSelectAll();
				}
			}
		);
		
		t = (TextView)activityContext.findViewById(R.id.hide_unhide);
		if(t != null)
			t.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					buttonHideUnhideSelectedItems();
				}
			}
			
		);
		
		t = (TextView)activityContext.findViewById(R.id.delete_butt);
		if(t != null)
			t.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					buttonDeleteSelectedItems();
				}
			}
			
		);
		
		Button button = viewHandles.rescanButton;
		if(button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the completion flag before scanning makes the next scan a full one
					// rather than one that treats the earlier scan as finished.
					Settings.resetFullScanCompletionStatus();
					Scanners.runScannersAsync(v.getContext());
				}
			});
		}
	}
	
	/**
	 * Wires the menu's buttons to their codes: grid true and list false; sort date 0, size 1, type
	 * 2, name 3; filter none 0, images 1, videos 2.
	 */
	public void setupSortAndFilterMenu(SortFilterMenu.ViewHandles s) {
		TextView linButton = s.gridViewButton;
		if(linButton != null)
			linButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonSortFilterGridView(true);
				}
			});
		
		linButton = s.listViewButton;
		if(linButton != null)
			linButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonSortFilterGridView(false);
				}
			});
		
		RadioButton rbutton = s.dateCreatedButton;
		if(rbutton != null)
			rbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sortButton(0);
				}
			});
		
		rbutton = s.fileNameButton;
		if(rbutton != null)
			rbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sortButton(3);
				}
			});
		
		rbutton = s.filterOnlyImagesButton;
		if(rbutton != null)
			rbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					filterButton(1);
				}
			});
		
		rbutton = s.filterOnlyVideosButton;
		if(rbutton != null)
			rbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					filterButton(2);
				}
			});
		
		rbutton = s.sizeButton;
		if(rbutton != null)
			rbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sortButton(1);
				}
			});
		
		rbutton = s.typeButton;
		if(rbutton != null)
			rbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sortButton(2);
				}
			});

		rbutton = s.noFilterButton;
		if(rbutton != null)
			rbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					filterButton(0);
				}
			});
	}
	
	/**
	 * The position is captured before the views are rebuilt, because the old references stop being
	 * valid afterwards.
	 */
	public void setUpView() {
		LogMethods.logMethod(tag);
		
		retainScrollPosition();
		setUpViewNoScroll();
		restoreScrollPosition();
		setLocationTitle();
	}

	public void setUpViewNoScroll() {
		LogMethods.logMethod(tag);

		setupAnalyticsLocation();
		// ViewHandles is rebuilt so its references point into the layout currently set on the
		// activity, which viewVideo and setupAnalyticsLocation replace.
		viewHandles = new ViewHandles();
		setListOrGridViewVisibility();
		setButtonsBasedOnStates();
		setItemClickListener();
		restoreFilterSortButtonsChecked();
	}
	
	void showGridOrList() {
		fadeBetweenGridAndList();
		
		AnalyticsHelper.trackButton(isInGridView ? "Grid" : "List", "press");
	}
	
	private void showListLoading() {
		LogMethods.logMethod(tag);
		
		this.hideEverything();
	}
	
	/**
	 * Only row views currently attached to the grid or list are updated; each is shown or hidden
	 * by edit mode, and checked equals the select-all flag.
	 */
	protected void showOrHideCheckboxes() {
		LogMethods.logMethod(tag);
		
		ViewGroup currentView;
		int totalViews;

		if(isInGridView)
			currentView = viewHandles.grid;
		else
			currentView = viewHandles.list;
		
		totalViews = currentView.getChildCount();
		
		CheckBox cb;

		for(int i = 0; i < totalViews; i++) {
			cb = (CheckBox) ((currentView).getChildAt(i)).findViewById(R.id.check_box);
			cb.setVisibility(isInEditMode ? View.VISIBLE : View.GONE);
			cb.setChecked(ListWorker.selectAll);
		}
	}
	
	/**
	 * Codes: 0 date, 1 size, 2 type, 3 name; other codes log an empty label. Settings is updated
	 * before makeList(true) because refreshAdapter re-sorts from Settings.getSort().
	 */
	protected int sortButton(int sort) {		
		LogMethods.logMethod(tag);
		
		String whichSort = "";
		switch(sort) {
		case 3:
			whichSort = "name";
			break;
		case 0:
			whichSort = "date";
			break;
		case 1:
			whichSort = "size";
			break;
		case 2:
			whichSort = "type";
		}
		AnalyticsHelper.trackButton("Sort by " + whichSort, "press");
		
		mediaItemAdapter.sort(sort);
		Settings.setSort(sort);
		
		makeList(true);
		
		return sort;
	}
	
	/**
	 * The sort/filter menu is closed first so edit mode and the menu are not open together.
	 */
	public void toggleEditMode() {
		LogMethods.logMethod(tag);
		
		hideListMenu();
		
		if(isInEditMode)
			exitEditMode();
		else
			editItems();
	}

	public void toggleGridViewMode() {
		LogMethods.logMethod(tag);
		
		gridViewMode(!isInGridView);
	}
	
	/**
	 * Opening the menu first leaves edit mode. getSortFilterMenu(false) never inflates, so the
	 * first open goes through the else branch, which inflates the stub and wires its buttons.
	 */
	public void toggleListMenu() {
		LogMethods.logMethod(tag);
		
		exitEditMode();
		if(viewHandles.getSortFilterMenu(false) != null && (viewHandles.getSortFilterMenu(false).getVisibility() == View.VISIBLE)) {
			AnalyticsHelper.trackButton("Sort & Filter menu", "press", 0);
			viewHandles.getSortFilterMenu(false).hide(new SortFilterMenu.PostAnimation() {
				@Override
				public void run() {
					setButtonsBasedOnStates();
				}
			});
		}
		else {
			AnalyticsHelper.trackButton("Sort & Filter menu", "press", 1);
			viewHandles.getSortFilterMenu(true).show(new SortFilterMenu.PostAnimation() {
				@Override
				public void run() {
					setButtonsBasedOnStates();
				}
			});		
			
		}
	}
	
	
	
	/**
	 * Shows the progress bar at the given value; it is reset to 0 first and then set, so the bar
	 * never shows a stale value.
	 */
	private void updateLoading(int percentLoaded) {
		LogMethods.logMethod(tag);
		
		
		hideEverything();
		updateLoadingStart();
		
		if(viewHandles.loadingProgress != null) {
			viewHandles.loadingProgress.setProgress(percentLoaded);
		}
	}
	
	/**
	 * The container fades out only if it is visible, and it is set to GONE when the fade ends so
	 * it no longer takes space.
	 */
	void updateLoadingCompleted() {
		LogMethods.logMethod(tag);
		if(viewHandles.loadingProgressContainer != null && viewHandles.loadingProgressContainer.getVisibility() == View.VISIBLE) {
			viewHandles.loadingProgressContainer.startAnimation(AnimationUtils.loadAnimation(activityContext, R.anim.fade_out));
			viewHandles.loadingProgressContainer.getAnimation().setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					viewHandles.loadingProgressContainer.setVisibility(View.GONE);
				}
			});
		}
	}
	
	private void updateLoadingProgress(Message msg) {
		if(viewHandles.loadingProgress != null) {
			// The fraction is scaled and truncated; for example, 0.456 gives 45. Exactly 100 ends
			// the progress display instead of updating it.
			int percentLoaded = isVaultVersion ? (int)(ListWorker.vaultPercentLoaded * 100) : (int)(ListWorker.visiblePercentLoaded * 100);
			if(percentLoaded != 100)
				updateLoading(percentLoaded);
			else 
				updateLoadingCompleted();
		}
	}
	
	private void updateLoadingStart() {
		LogMethods.logMethod(tag);
		
		if(viewHandles.loadingProgress != null) {
			viewHandles.loadingProgressContainer.setVisibility(View.VISIBLE);
			viewHandles.loadingProgress.setProgress(0);
		}
	}
	
	// View an image
	void viewImage(MediaItem mediaItem) {
		LogMethods.logMethod(tag);
		
		// ZoomActivity reads the item from the static currentImage, so it must be set before the
		// activity starts; the thumbnail is used as the first image.
		ZoomActivity.currentImage.setItem(mediaItem, false);
		ZoomActivity.currentImage.image = mediaItem.getThumbnailBitmap();
		
		zoomView();
	}
	
	// View a video
	void viewVideo(MediaItem mediaItem) {
		LogMethods.logMethod(tag);
		
		retainScrollPosition();
		final String path = mediaItem.getFilePath();
		final String mimeType = mediaItem.getMime();
		boolean useDefaultPlayer = Settings.getUseDefaultMediaPlayer();
		// The video layout replaces the gallery layout here, which is why exitVideoMode has to
		// rebuild the gallery views.
		AnalyticsHelper.setContentViewAndTrack(R.layout.video_view, "Video view, " + (useDefaultPlayer ? "Default player" : "External player"), activityContext);

		if (useDefaultPlayer) {
			// The built-in player locks landscape. Completion, the back key and playback errors
			// all go through exitVideoMode, and errors also retry with an external player.
			activityContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			VideoView mVideoView = (VideoView) activityContext.findViewById(R.id.surface_view);
			mVideoView.setKeepScreenOn(true);
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
					LogMethods.logMethod(tag);

					Toast.makeText(activityContext,
							"Unable to play video in internal player.  Attempting to load video in external player.",
							Toast.LENGTH_LONG).show();
					exitVideoMode();
					new PlayVideoExternally(GalleryFragment.this, path, mimeType).play();
					// Returning true keeps the completion listener from also being called.
					return true;
				}
			});
			mVideoView.setVideoPath(path);
			RelativeLayout rl = new RelativeLayout(activityContext);
			CustomMediaController mc = new CustomMediaController(activityContext, rl);
			mVideoView.setMediaController(mc);
			mVideoView.requestFocus();
			mVideoView.start();
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mediaPlayer) {
					LogMethods.logMethod(tag);
					exitVideoMode();
				}
			});
			mVideoView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
					boolean returnVal = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						exitVideoMode();
						returnVal = true;
					}
					return returnVal;
				}
			});
			mediaItem.makeThumbnail(activityContext);
			
		} else {
			// The external player runs in another activity, so the gallery layout is restored at
			// once.
			new PlayVideoExternally(this, path, mimeType).play();
			exitVideoMode();
		}
	}

	private void zoomView() {
		LogMethods.logMethod(tag);
		
    	// With an empty adapter there is nothing to zoom into, so the list is rebuilt instead.
    	if(GalleryFragment.mediaItemAdapter.getCount() < 1)
    		makeList(true);
    	else
    		activityContext.startActivity(new Intent(activityContext , ZoomActivity.class));
	}
	
    /**
     * Runs on the thread that constructed the fragment and turns worker messages into UI changes.
     * Codes: 0 rebuild, 2 thumbnail, 3 row data, 8 loading progress, 13 and 14 operation progress
     * and end, 18 refreshing notice, 19 storage-full toast, 21 and 22 import progress and end.
     * Unknown codes are ignored.
     */
    public class UIHandler extends Handler {

		UIHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			LogMethods.logMethodShort(tag, 1);
			
			switch(msg.what) {
			case 0:
				makeList(true);
				break;
			case 2:
				ithumbMessageReceived(msg);
				break;
			case 3:
				loadMessageReceived(msg);
				break;
			case 8:
				updateLoadingProgress(msg);
				break;
			// For code 13, the dialog in msg.obj is shown with max from arg2 and progress from
			// arg1; for example, arg1 3 and arg2 10 shows 3 of 10.
			case 13:
				try {
					((ProgressDialog)msg.obj).show();
					((ProgressDialog)msg.obj).setMax(msg.arg2);
					((ProgressDialog)msg.obj).setProgress(msg.arg1);
				} catch(Exception e) {
				}
				break;
			// Ends an operation: it closes both pd and the dialog in the message, leaves edit mode
			// without clearing the selection, and rebuilds the list while keeping the scroll
			// position.
			case 14:
				try {
					if(pd != null) {
						pd.dismiss();
						pd = null;
					}
					((ProgressDialog)msg.obj).cancel();
				} catch(Exception e) {
				}
				retainScrollPosition();
				GalleryFragment.isInEditMode = false;
				makeList(true);
				restoreScrollPosition();
				break;
			case 18:
				((ProgressDialog)msg.obj).setTitle("Please wait");
				((ProgressDialog)msg.obj).setMessage("Refreshing gallery");
				((ProgressDialog)msg.obj).setIndeterminate(true);
				break;
			case 19:
				Toast.makeText(activityContext, R.string.sd_full_message, Toast.LENGTH_LONG).show();
				break;
			// A dialog for the import is created only if none is pending, so it can reuse an
			// existing pd; each message refreshes its text and progress.
			case 21:
				if(pd == null)
					pd = new ProgressDialog(GalleryActivity.galleryActivity);
				try {
					pd.setTitle("Importing old items");
					pd.setMessage("Please wait while Vaulty imports old vault items.");
					pd.setIndeterminate(false);
					pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pd.setCancelable(false);
					pd.show();
					pd.setMax(msg.arg2);
					pd.setProgress(msg.arg1);
				} catch(Exception e) {
				}
				break;
			case 22:
				if(pd != null) {
					if(pd.isShowing())
						pd.dismiss();
					pd = null;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
				
				builder.setMessage(R.string.old_vault_imported)
				       .setCancelable(false)
				       .setPositiveButton(R.string.understand, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   
				           }
				       });
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
    }
    
    /**
     * References are looked up once at construction, so it must be rebuilt after the activity's
     * layout changes, as setUpViewNoScroll does.
     */
    public class ViewHandles {
        public GridView grid;
        public ListView list;
        
        TextView emptyViewTextBox;
        public RelativeLayout loadingView;
        public ProgressBar loadingProgress;
        LinearLayout loadingProgressContainer;
        
        public ControlMenu controlMenu;
        private SortFilterMenu sortAndFilterMenu;
        
        public FrameLayout galleryUnavailableView;
        Button rescanButton;
        
        ViewHandles() {
        	controlMenu = new ControlMenu(activityContext);
        	rescanButton = (Button)activityContext.findViewById(R.id.rescan_button);
        	loadingView = (RelativeLayout)activityContext.findViewById(R.id.loading_view);
            grid = (GridView)activityContext.findViewById(R.id.grid_view);
            list = (ListView)activityContext.findViewById(R.id.list_view);
            loadingProgress = (ProgressBar)activityContext.findViewById(R.id.gallery_loading_progress_bar);
            loadingProgressContainer = (LinearLayout)activityContext.findViewById(R.id.gallery_loading_progress_bar_view);
            galleryUnavailableView = (FrameLayout)activityContext.findViewById(R.id.rescan_view_contents_holder);
        }
        
        public View getGalleryUnavailableView(boolean inflate) {
        	LogMethods.logMethod(tag);
        	
			// Inflating replaces the stub in the hierarchy, so later lookups find no stub and the
			// reference from the first inflation is kept.
			if(inflate) {
				ViewStub viewStub = (ViewStub)activityContext.findViewById(R.id.empty_view_stub);
				
				if(viewStub != null)
					galleryUnavailableView = (FrameLayout) viewStub.inflate();
			}
        	return galleryUnavailableView;
        }
        
        public SortFilterMenu getSortFilterMenu(boolean inflate) {
        	if(inflate){
	        	ViewStub viewStub = (ViewStub)activityContext.findViewById(R.id.sortAndFilterMenuStub);
	        	
	        	// The menu is inflated and its listeners wired only once; later calls return the
	        	// same instance.
	        	if(viewStub != null && sortAndFilterMenu == null) {
	        		sortAndFilterMenu = (SortFilterMenu) viewStub.inflate();
	        		setupSortAndFilterMenu(sortAndFilterMenu.viewHandles);
	        		
	        	}
        	}
        	return sortAndFilterMenu;
        }
    }
}
