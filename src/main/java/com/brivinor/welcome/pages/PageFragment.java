/*
 * Base for wizard pages. It carries the title, page position, total pages and a setup flag in its
 * arguments bundle, reloads them on each resume, sets the activity title and logs a screen view.
 */
package com.brivinor.welcome.pages;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.easytracker.Analytics;
import com.brivinor.lightspeed.R;

public class PageFragment extends Fragment {

    public static final String EXTRA_CURRENT_PAGE = "extra_current_page";
    public static final String EXTRA_TOTAL_PAGES = "extra_total_pages";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_SETTING_UP = "extra_setting_up";

    public int totalPages;
    public int currentPage;
    private int title;
    public boolean settingUp;


    /**
     * Defaults the setup flag to true.
     */
    public static PageFragment newInstance(int title, int totalPages, int currentPage) {
        return newInstance(title, totalPages, currentPage, true);
    }


    public static PageFragment newInstance(int title, int totalPages, int currentPage, boolean setup) {
        PageFragment fragment = new PageFragment();
        fragment.setArguments(buildBundle(title, totalPages, currentPage, setup));
        return fragment;
    }


    public static Bundle buildBundle(int title, int totalPages, int currentPage, boolean setup) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CURRENT_PAGE, currentPage);
        bundle.putInt(EXTRA_TITLE, title);
        bundle.putInt(EXTRA_TOTAL_PAGES, totalPages);
        bundle.putBoolean(EXTRA_SETTING_UP, setup);
        return bundle;
    }


    /**
     * Arguments are reread on every resume, so the fields hold values only after the first
     * onResume. The analytics name is Welcome/ during setup or Settings/ otherwise, followed by
     * the title string.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle arguments = getArguments();
        loadExtras(arguments);
        setTitle();
        String analyticsPageTitle = (settingUp ? "Welcome/" : "Settings/") + getString(title);
        Analytics.trackView(getActivity(), analyticsPageTitle);
    }


    public void loadExtras(Bundle arguments) {

        totalPages = arguments.getInt(EXTRA_TOTAL_PAGES, 0);
        currentPage = arguments.getInt(EXTRA_CURRENT_PAGE, 0);
        settingUp = arguments.getBoolean(EXTRA_SETTING_UP, false);
        // Missing values fall back to 0 pages, page 0, not setting up, and the application name as
        // the title.
        title = arguments.getInt(EXTRA_TITLE, R.string.application_name);
    }


    public void setTitle() {

        getActivity().setTitle(title);
    }
}
