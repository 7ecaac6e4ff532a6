/*
 * Drives the contextual action bar used while selecting media in an album viewer fragment. It
 * inflates one of two menus and routes each click to the fragment's selection, hide/unhide and
 * delete operations, logging an analytics event for each. The menu from create or prepare is kept
 * so clicks can toggle the select-all and select-none entries. When locked in edit mode, closing
 * the action mode also pops the fragment back stack before edit mode is cancelled.
 */
package com.brivinor.album;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;

import com.android.easytracker.Analytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brivinor.lightspeed.R;
import com.brivinor.main.MainActivity;

public class EditActionMode implements ActionMode.Callback {

  @SuppressWarnings("unused")
  private static final String TAG = "EditActionMode";
  private final AlbumViewerFragment albumViewerFragment;
  /**
   * When true, the hide menu is inflated instead of the edit menu, and ending the action mode pops
   * the back stack.
   */
  private final boolean lockedInEditMode;
  private Menu menu;

  public EditActionMode(AlbumViewerFragment albumViewerFragment, boolean lockedInEditMode) {
    this.albumViewerFragment = albumViewerFragment;
    this.lockedInEditMode = lockedInEditMode;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    this.menu = menu;
    MenuInflater inflater = albumViewerFragment.getActivity().getMenuInflater();
    if (lockedInEditMode) {
      inflater.inflate(R.menu.hide_action_menu, menu);
    } else {
      inflater.inflate(R.menu.edit_action_menu, menu);
    }

    // In the vault the hide entry is relabelled and re-iconed as unhide; the same item id still
    // reaches the fragment's hide/unhide method.
    if (((MainActivity) albumViewerFragment.getActivity()).isVault()) {
      menu.findItem(R.id.hide).setTitle(R.string.unhide).setIcon(R.drawable.ic_menu_unhide);
    }

    Analytics.trackEvent("ActionMode", "menu", "open", 0);
    return true;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    this.menu = menu;
    return true;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    final int selectItem = item.getItemId();

    if (selectItem == R.id.select_all) {
      albumViewerFragment.selectAll();
      menu.findItem(R.id.select_all).setVisible(false);
      menu.findItem(R.id.select_none).setVisible(true);
      Analytics.trackEvent("ActionMode", "click", "select all", 0);
      return true;
    }
    if (selectItem == R.id.select_none) {
      albumViewerFragment.selectNone();
      menu.findItem(R.id.select_all).setVisible(true);
      menu.findItem(R.id.select_none).setVisible(false);
      Analytics.trackEvent("ActionMode", "click", "select none", 0);
      return true;
    }

    // Select all and select none are handled above, so they work with nothing selected; hide and
    // delete need at least one selected item, otherwise a toast appears and the click is reported
    // unhandled.
    if (!albumViewerFragment.areItemsSelected()) {
      Toast.makeText(albumViewerFragment.getActivity(), R.string.no_items_selected,
          Toast.LENGTH_SHORT).show();
      return false;
    }

    if (selectItem == R.id.hide) {
      albumViewerFragment.buttonHideUnhideSelectedItems();
      Analytics.trackEvent("ActionMode", "click", "hide", 0);
      return true;
    }
    if (selectItem == R.id.delete) {
      albumViewerFragment.buttonDeleteSelectedItems();
      Analytics.trackEvent("ActionMode", "click", "delete", 0);
      return true;
    }

    return false;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    if (lockedInEditMode) {
      // An IllegalStateException from the immediate pop is reported to Crashlytics instead of
      // propagating, and edit mode is still cancelled afterwards.
      try {
        albumViewerFragment.getFragmentManager().popBackStackImmediate();
      } catch (IllegalStateException e) {
        FirebaseCrashlytics.getInstance().recordException(e);
      }
    }
    albumViewerFragment.cancelEditMediaItems();
    Analytics.trackEvent("ActionMode", "menu", "close", 0);
  }
}
