/*
 * Shows the media items of ListWorker.currentFolder in a grid or list through a GalleryFragment
 * backed by one MediaItemAdapter, and exposes itself through the static galleryActivity handle.
 * Back key and action-bar home presses go through backPressed, which closes the innermost open
 * state first: video viewer mode, then the sort and filter menu, then edit mode. A long press
 * opens a context menu whose share, hide, delete and rename choices go to ListWorker or to a
 * rename dialog. The grid/list choice is saved to Settings on pause and read back on create. On
 * resume, an expired timeout sends the user to LoginActivity, and any leftover ZoomActivity is
 * closed.
 */
package com.wellenor.vaultydev;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.actionbarcompat.ActionBarHelper;
import com.github.droidfu.activities.BetterDefaultActivity;
import com.wellenor.help.WalkthroughActivity;
import com.wellenor.vault.helpers.AnalyticsHelper;
import com.wellenor.vault.helpers.LogMethods;
import com.wellenor.vault.mediahandlers.GalleryFragment;
import com.wellenor.vault.mediahandlers.ListWorker;
import com.wellenor.vault.mediahandlers.MediaItem;
import com.wellenor.vault.mediahandlers.MediaItemAdapter;
import com.wellenor.vault.mediahandlers.ZoomActivity;
import com.wellenor.vault.views.SortFilterMenu;
import com.wellenor.vaultypro.R;

/**
 * onCreate needs ListWorker.currentFolder to be set and finishes at once without it; most other
 * callbacks then assume galleryView exists.
 */
public class GalleryActivity extends BetterDefaultActivity {

	// Menu item IDs
	private static final int SHARE = 0;
	/**
	 * These ids are both added as item ids in onCreateContextMenu and matched in
	 * onContextItemSelected, so each must stay distinct.
	 */
	private static final int DELETE = 1;
	private static final int HIDE = 2;
	private static final int RENAME = 3;

	private static final String tag = "Vaulty-GalleryActivity";

	// Handle to the current gallery activity instance
	public static volatile GalleryActivity galleryActivity;

	// Handles the Grid/List view functionality
	protected GalleryFragment galleryView;
	/**
	 * Built once in onCreate, only when still null, and handed to the GalleryFragment.
	 */
	public MediaItemAdapter mediaItemAdapter;

	// Provides action bar compatibility
	public final ActionBarHelper mActionBarHelper = ActionBarHelper.createInstance(this);

	public static boolean displayImportMessage;
	private final boolean isInImageViewer = false;
	/**
	 * While true, a back press only leaves video viewer mode and frees the screen orientation,
	 * before any other state is checked.
	 */
	private boolean videoViewerMode = false;
	/**
	 * Reset to 0 on every onCreate.
	 */
	public static int filter;

	View buttonGridOrListViewMode;
	View.OnTouchListener gestureListener;

	// Restores the last saved grid/list state
	protected static void restoreGridOrListView() {
		// Copies the persisted Settings value into GalleryFragment's static flag, so every
		// fragment sees the same mode.
		GalleryFragment.isInGridView = Settings.getInGridView();
	}

	// Saves the last grid/list state
	private static void retainGridOrListView() {
		LogMethods.logMethod(tag);
		// Writes the static flag back; called from onPause so a toggle survives the activity being
		// recreated.
		Settings.setInGridMode(GalleryFragment.isInGridView);
	}

	// Handles a back press inside the activity; returns true if it was consumed
	private boolean backPressed() {
		// Checks run in a fixed priority order, and only the first match is undone per press.
		boolean backPressed = true;
		if (videoViewerMode) {
			AnalyticsHelper.trackButton("Exit video viewer", "key_press");
			backPressed = exitVideoViewerMode();
		} else if (galleryView.viewHandles.getSortFilterMenu(false) != null && galleryView.viewHandles.getSortFilterMenu(false).getVisibility() == View.VISIBLE) {
			AnalyticsHelper.trackButton("Back from sort & filter menu", "key_press");
			// Button states are refreshed after hiding so they match the now closed menu.
			galleryView.viewHandles.getSortFilterMenu(true).hide();
			galleryView.setButtonsBasedOnStates();
		} else if (GalleryFragment.isInEditMode) {
			AnalyticsHelper.trackButton("Back from edit menu", "key_press");
			galleryView.toggleEditMode();
		} else {
			// Nothing was consumed, so onKeyDown falls through to super and the home button
			// finishes the activity.
			backPressed = false;
		}
		return backPressed;
	}

	boolean exitVideoViewerMode() {
		videoViewerMode = false;
		// Lets the system pick the orientation again; the result is always true, so the press
		// counts as consumed.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		return true;
	}

	/**
	 * Fades the button out, then its end callback fades the same view back in.
	 */
	void fadeSwitchButtons(final RelativeLayout buttonToUpdate, final int newIconResource, final int newStringResource) {
		Animation animOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		animOut.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				LogMethods.logMethod(tag);
				fadeViewIn(buttonToUpdate);
			}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationStart(Animation animation) {}
		});
		buttonToUpdate.startAnimation(animOut);
	}

	void fadeViewIn(final View view) {
		Animation animIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		animIn.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation animation) {}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationStart(Animation animation) {
				LogMethods.logMethod(tag);
				// Made visible at the start of the fade-in, so the view is shown while it
				// animates.
				view.setVisibility(View.VISIBLE);
			}
		});
		view.startAnimation(animIn);
	}

	void fadeViewOut(final View view) {
		Animation animOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		animOut.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				LogMethods.logMethod(tag);
				// Set to INVISIBLE only after the fade ends, so it stays drawn during the
				// animation and keeps its layout space afterwards.
				view.setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationStart(Animation animation) {}
		});
		view.startAnimation(animOut);
	}

	@Override
	public MenuInflater getMenuInflater() {
		// Inflation goes through the action bar helper's wrapper so it can handle the menu items
		// as well.
		return mActionBarHelper.getMenuInflater(super.getMenuInflater());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogMethods.logMethod(tag);
		super.onConfigurationChanged(newConfig);
		FrameLayout content = (FrameLayout) findViewById(android.R.id.content);

		// Are we currently looking at the list?
		if (content.getChildAt(0).getId() == R.id.list_layout) {
			galleryView.setUpView();
		}

		// The static menuOpen flag reopens the sort and filter menu after the rebuild.
		if (SortFilterMenu.menuOpen) {
			galleryView.viewHandles.getSortFilterMenu(true).setVisibility(View.VISIBLE);
		}

		galleryView.restoreFilterSortButtonsChecked();
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		LogMethods.logMethod(tag);
		final AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		// Each row view must carry its MediaItem as its tag; the handlers below act on that item.
		final MediaItem mi = (MediaItem) info.targetView.getTag();
		final Activity ctx = this;
		switch (item.getItemId()) {
			case SHARE:
				ListWorker.share(ctx, mi);
				AnalyticsHelper.trackButton("Context menu, Share", "press");
				return true;
			case DELETE:
				ListWorker.delete(ctx, mi);
				AnalyticsHelper.trackButton("Context menu, Delete", "press");
				return true;
			case HIDE:
				ListWorker.hide(ctx, mi);
				// The label follows the folder state: a vaulted folder logs Unhide, any other logs
				// Hide.
				AnalyticsHelper.trackButton("Context menu, " + (ListWorker.currentFolder.vaulted ? "Unhide" : "Hide"), "press");
				return true;
			case RENAME: {
				AnalyticsHelper.trackButton("Context menu, Rename", "press");
				// Prefilled with getNameForRename so the user edits the current name.
				final EditText renameField = new EditText(ctx);
				renameField.setText(mi.getNameForRename());
				final Builder builder = new Builder(ctx);
				builder.setTitle(getString(R.string.rename) + " " + mi.getName())
						.setView(renameField)
						.setCancelable(true)
						.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								AnalyticsHelper.trackButton("Context menu, Rename, Ok", "press");
								// On success, the name TextView in the item's row is updated in
								// place; the null check covers row layouts with no R.id.name.
								if (mi.renameFile(ctx, renameField.getText().toString())) {
									Toast.makeText(ctx, R.string.rename_successful, Toast.LENGTH_LONG).show();
									final TextView nameView = (TextView) mi.getView().findViewById(R.id.name);
									if (nameView != null) {
										nameView.setText(mi.getName());
									}
								} else {
									Toast.makeText(ctx, R.string.unable_to_rename, Toast.LENGTH_LONG).show();
								}
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								AnalyticsHelper.trackButton("Context menu, Rename, Cancel", "press");
								dialog.cancel();
							}
						});
				final AlertDialog alert = builder.create();
				// Any exception from show() is swallowed, and the item still counts as handled.
				try {
					alert.show();
				} catch (final Exception e) {}
				return true;
			}
			default:
				// Unknown ids return false so other handlers can process them.
				return false;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		LogMethods.logMethod(tag);
		super.onCreate(savedInstanceState);
		mActionBarHelper.onCreate(savedInstanceState);
		GalleryActivity.filter = 0;

		// Initialize the adapter, this is basically the list of
		// all objects we show in this screen
		if (mediaItemAdapter == null) {
			mediaItemAdapter = new MediaItemAdapter(this);
		}
		// Preferences are loaded before applyScreenFullness and getInGridView read them.
		Settings.loadPreferences(this.getApplicationContext());
		Settings.applyScreenFullness(this);
		Config.OPERATING_MODE = getResources().getInteger(R.integer.free_stocks_or_beta);
		// Published as a volatile static so code outside this activity can reach the live
		// instance.
		galleryActivity = this;

		// Restore last grid/list state we were in
		GalleryFragment.isInGridView = Settings.getInGridView();

		// Make sure we have a current folder, then make the view
		// and get it into the right state
		if (ListWorker.currentFolder != null) {
			// The folder's vaulted flag is passed to the fragment at construction.
			galleryView = new GalleryFragment(this, mediaItemAdapter, ListWorker.currentFolder.vaulted);
			galleryView.makeList(true);
			restoreGridOrListView();
		} else {
			// Without a current folder we can't proceed
			finish();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenuInfo menuInfo) {
		LogMethods.logMethod(tag);
		AnalyticsHelper.trackButton("Image context menu", "long_press");
		// Mode 0 only changes the Share label; the item keeps the SHARE id and is handled the same
		// way.
		if (Config.OPERATING_MODE != 0) {
			menu.add(Menu.NONE, SHARE, Menu.NONE, getString(R.string.share));
		} else {
			menu.add(Menu.NONE, SHARE, Menu.NONE, getString(R.string.share_need_pro));
		}
		// Order values put Share first (Menu.NONE), then Hide or Unhide, Delete and Rename.
		menu.add(Menu.NONE, HIDE, Menu.FIRST, (ListWorker.currentFolder.vaulted ? getString(R.string.unhide) : getString(R.string.hide)));
		menu.add(Menu.NONE, DELETE, Menu.FIRST + 1, R.string.delete);
		menu.add(Menu.NONE, RENAME, Menu.FIRST + 2, R.string.rename);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// Inflate the menu from XML resource
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.gallery_menu, menu);

		boolean retValue = false;
		// The |= operator never skips its right side, so both the helper and super always get the
		// menu, and true from either shows it.
		retValue |= mActionBarHelper.onCreateOptionsMenu(menu);
		retValue |= super.onCreateOptionsMenu(menu);
		return retValue;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		LogMethods.logMethod(tag);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A consumed back press stops here; otherwise the key goes to super, which may close
			// the activity.
			if (backPressed()) {
				return true;
			}

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The Menu key closes the list menu before the default handling runs.
			galleryView.hideListMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean retValue = true;
		// Handle item selection
		if (item.getItemId() == android.R.id.home) {
			// Home acts like back, but finishes the activity when there is nothing to close.
			if (backPressed() == false) {
				finish();
			}
		} else if (item.getItemId() == R.id.edit) {
			galleryView.toggleEditMode();
		} else if (item.getItemId() == R.id.view) {
			galleryView.toggleListMenu();
		} else if (item.getItemId() == R.id.help) {
			final Intent tut = new Intent(this, WalkthroughActivity.class);
			// firstRun false opens the walkthrough as help, not as the first-run flow.
			tut.putExtra("firstRun", false);
			startActivity(tut);
		} else if (item.getItemId() == R.id.settings) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else {
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}

	@Override
	public void onPause() {
		LogMethods.logMethod(tag);
		super.onPause();
		retainGridOrListView();
		// Records the moment the app left the foreground; onResume's getTimeout check reads it.
		Settings.setTimeout();
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mActionBarHelper.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		LogMethods.logMethod(tag);
		super.onResume();
		Settings.applyScreenFullness(this);

		if (isResuming()) {
			// The timeout is checked only when isResuming() reports a real resume; on expiry
			// LoginActivity replaces this screen.
			if (Settings.getTimeout(getApplicationContext())) {
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			}
		}

		// Close out any zoom viewer that is still left open
		if (ZoomActivity.activity != null) {
			// The static handle is cleared after finish so this cleanup runs only once.
			ZoomActivity.activity.finish();
			ZoomActivity.activity = null;
		}
	}

	@Override
	protected void onTitleChanged(final CharSequence title, final int color) {
		// The helper updates the compat action bar before the platform handles the title.
		mActionBarHelper.onTitleChanged(title, color);
		super.onTitleChanged(title, color);
	}

	public void toggleViewVisibilityWithFade(final View viewToModify) {
		LogMethods.logMethod(tag);
		// Null views are ignored; any state other than VISIBLE fades in.
		if (viewToModify != null) {
			if (viewToModify.getVisibility() == View.VISIBLE) {
				fadeViewOut(viewToModify);
			} else {
				fadeViewIn(viewToModify);
			}
		}
	}
}
