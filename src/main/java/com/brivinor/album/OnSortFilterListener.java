package com.brivinor.album;

/**
 * Methods for receipt of new sort and filter options.
 */
public interface OnSortFilterListener {
  /**
   * Receives the new sort type together with the startsWith filter string.
   */
  void onFilterSortChanged(SortFilterMenu.SortType sort, String startsWith);
}
