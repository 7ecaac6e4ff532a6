/*
 * Hosts the walkthrough: a ViewPager whose pages are plain views held by WalkthroughPagerAdapter,
 * with a WalkthroughTitlePageIndicator showing their titles. onCreate reads intent flags to pick
 * the destination intent and one of four page sets. It then sends the first page its arrival
 * callback directly, if that page implements WalkthroughFocusChange. Pages call back into the
 * activity to jump pages, remove themselves, add pages, or lock swiping through youShallNotPass.
 */
package com.wellenor.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.droidfu.activities.BetterDefaultActivity;
import com.wellenor.vault.helpers.AnalyticsHelper;
import com.wellenor.vaultydev.Config;
import com.wellenor.vaultydev.LoginActivity;
import com.wellenor.vaultydev.Settings;
import com.wellenor.vaultydev.SettingsActivity;
import com.wellenor.vaultypro.R;
import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;

public class WalkthroughActivity extends BetterDefaultActivity
{
    /**
     * Intent extra keys read in onCreate together with firstRun. First run takes priority over
     * change password, which takes priority over change security question.
     */
    public static String CHANGE_PASSWORD = "change_password";
    public static String CHANGE_SECURITY_QUESTION = "change_security_question";

    public ViewPager pager;
    WalkthroughPagerAdapter pagerAdapter;
    private WalkthroughTitlePageIndicator mIndicator;
    Intent runAfter;
    static String firstRun = "firstRun";
    /**
     * Read by SecurityQuestionView and youShallNotPass; while it is set, swiping is not locked.
     */
    boolean isChangePassword = false;

	/**
	 * Shown only when Config.OPERATING_MODE equals 2. The dialog is not cancelable, so the user
	 * must pick a button, and Quit finishes the activity that was passed in.
	 */
	private static void showTOSDialog(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Warning Beta");
		String message = "This is a beta version of Vaulty.  No functionality is guaranteed.";
		message += "  Back up your vault and your media while using this app to avoid data loss.";
		message += "  To back up information in Vaulty copy the folder named \"vstdata-DONOTDELETE.\"";
		message += "  The full free and paid versions of this app are available on the Android Market.";
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("I Understand", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{}
		});
		builder.setNegativeButton("Quit", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				((Activity)context).finish();
			}
		});
		builder.show();
	}

	/**
	 * With no stored password the user sets one directly. Otherwise only the verify page is added,
	 * and it swaps in the password pages after a correct entry.
	 */
	private void addChangePasswordPages(WalkthroughPagerAdapter pagerAdapter) {
		if( Settings.getPassword().equals("") ){
            addView(new PasswordView(this));
            addView(new SecurityQuestionView(this));
            addView(new ExitHelpView(this, runAfter));
        } else {
            addView(new VerifyPasswordView(this, runAfter));
        }
	}

	private void addChangeSecurityQuestionPage(WalkthroughPagerAdapter pagerAdapter) {
		addView(new SecurityQuestionView(this));
		addView(new ExitHelpView(this, runAfter));
	}

    /**
     * First-run order: welcome, password, security question, seven help pages, then the import
     * page, which receives runAfter.
     */
    private void addFirstRunPages(WalkthroughPagerAdapter pagerAdapter){
        addView(new SwipeToBeginView(this));
        addView(new PasswordView(this));
        addView(new SecurityQuestionView(this));
        addHelpPages(pagerAdapter);
        addView(new ImportOldVaultView(this, runAfter));
    }

	private void addHelpPages(WalkthroughPagerAdapter pagerAdapter) {
		// Web pages have no public title field, so their titles are passed explicitly instead of
		// being read by the adapter.
		addView(new WalkthroughWebView(this, "file:///android_asset/help_how_vaulty_works.html"),
				getString(R.string.walkthrough_page_title_how_vaulty_works));
		addView(new WalkthroughWebView(this, "file:///android_asset/help_tap_gallery.html"),
		        getString(R.string.walkthrough_page_title_view_the_gallery));
		addView(new WalkthroughWebView(this, "file:///android_asset/help_select_folder.html"),
		        getString(R.string.walkthrough_page_title_select_a_folder));
		addView(new WalkthroughWebView(this, "file:///android_asset/help_tap_edit.html"),
		        getString(R.string.walkthrough_page_title_tap_edit));
		addView(new WalkthroughWebView(this, "file:///android_asset/help_select_items.html"),
		        getString(R.string.walkthrough_page_title_select_items));
		addView(new WalkthroughWebView(this, "file:///android_asset/help_tap_hide.html"),
		        getString(R.string.walkthrough_page_title_tap_hide));
		addView(new WalkthroughWebView(this, "file:///android_asset/help_items_hidden.html"),
		        getString(R.string.walkthrough_page_title_done));
	}

	public void addView(View v) {
		pagerAdapter.addView(v);
	}

    public void addView(View v, String title){
        pagerAdapter.addView(v, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
 		// getExtras() is used without a null check, so the starting intent must carry an extras
 		// bundle; keys missing from it read as false.
 		boolean isFirstRun = getIntent().getExtras().getBoolean(firstRun);
 		getIntent().getExtras().getBoolean("cardFound");
		isChangePassword = getIntent().getExtras().getBoolean(CHANGE_PASSWORD);
		boolean isChangeSecurityQuestion = getIntent().getExtras().getBoolean(CHANGE_SECURITY_QUESTION);
		
		// Where should we go when you hit the "save" button
		if( isFirstRun ){
			runAfter = new Intent(this, LoginActivity.class);
		}
		else if( isChangePassword || isChangeSecurityQuestion ){
			// Both change flows return to settings, while first run and the plain tutorial go to
			// login.
			runAfter = new Intent(this, SettingsActivity.class);
		}
		else { 
			runAfter = new Intent(this, LoginActivity.class);
		}
		
		if( Config.OPERATING_MODE == 2 )
		    showTOSDialog(this);
		
        AnalyticsHelper.setContentViewAndTrack(R.layout.help_main_view,
                "Walkthrough, " + (isFirstRun ? "First Run" : "Tutorial"), this);

        // Instantiate a new instance of the ViewPager adapter
        pagerAdapter = new WalkthroughPagerAdapter();

        // Find the ViewPager that will hold the pages
        pager = (ViewPager)findViewById(R.id.home_pager);

        // Give the ViewPager a reference to the adapter that supplies its pages
        pager.setAdapter(pagerAdapter);

        // Attach the TitlePageIndicator to the ViewPager
        mIndicator = (WalkthroughTitlePageIndicator)findViewById(R.id.indicator);
        mIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
        mIndicator.setFooterColor(0xffd00000);
        // Must follow pager.setAdapter, because setViewPager captures the adapter for the focus
        // callbacks.
        mIndicator.setViewPager(pager);
        

        // Pages are added after the indicator is attached. Each add notifies the adapter so that
        // the pager and the indicator pick the page up.
        if( isFirstRun ){ 
        	addFirstRunPages(pagerAdapter);
        }
        else if( isChangePassword ){ 
        	addChangePasswordPages(pagerAdapter);
        	
        }
        else if( isChangeSecurityQuestion ) 
        	addChangeSecurityQuestionPage(pagerAdapter);
        else { 
        	addView( new SwipeToBeginView(this) );
        	addHelpPages(pagerAdapter);
        	addView( new ExitHelpView(this, runAfter) );
        }

        // If this page will actually be the first page we see, make sure it gets its onFocusChangeCallback
        try{
            ((WalkthroughFocusChange)pagerAdapter.getView(0)).onFocusChange(true, 0, 0);
        } catch ( ClassCastException e ){}

        super.onCreate(savedInstanceState);
    }

	public void removeView(View v) {
		// removeItem drops the view and its title together. notifyDataSetChanged then makes
		// getItemPosition report POSITION_NONE for that view, so the pager destroys the page.
		pagerAdapter.removeItem(v);
		pagerAdapter.notifyDataSetChanged();
	}

    public void setPage(int page){
        // Goes through the indicator so it can adjust its last-position bookkeeping before the
        // pager moves.
        mIndicator.setPage(page);
    }
    public void youShallNotPass(final boolean blockBackward, final boolean blockForward)
    {
    	// Does nothing in change-password mode, so swiping there is not locked by this method.
    	if( !isChangePassword ){
	    	// This code makes it so we don't allow you to click other buttons while there are problems with this item
	        if (blockForward || blockBackward)
	        {
	            // Returning true consumes every touch on the pager and the indicator, so neither
	            // swipes nor taps on the indicator change pages until the listeners are cleared.
	            pager.setOnTouchListener(new View.OnTouchListener()
	            {
	                public boolean onTouch(View v, MotionEvent event)
	                {
	                    return (blockForward || blockBackward) ? true : false;
	                }
	            });
	            mIndicator.setOnTouchListener(new View.OnTouchListener()
	            {
	                public boolean onTouch(View v, MotionEvent event)
	                {
	                    return true;
	                }
	            });
	        }
	        else
	        {
	            // Clearing both listeners restores normal touch handling once nothing is blocked.
	            pager.setOnTouchListener(null);
	            mIndicator.setOnTouchListener(null);
	        }
    	}
    }

    public interface WalkthroughView{
        public String title = "";
    }

    /**
     * Called by the indicator with the newly selected page and the signed step from the previous
     * one: moving from page 3 to page 1 gives -2. onCreate sends 0 for the first page.
     */
    public interface WalkthroughFocusChange{
        public void onFocusChange(boolean activated, int pStart, int pLast);
    }

    /**
     * Holds the page views and their titles in two parallel lists, which addView and removeItem
     * keep at the same index.
     */
    class WalkthroughPagerAdapter extends PagerAdapter implements TitleProvider{
    	private final ArrayList<View> views = new ArrayList<View>();
        private final ArrayList<String> viewsTitles = new ArrayList<String>();

        public WalkthroughPagerAdapter(){}

        public void addView(View v){
        	// Fallback title used when the view has no public title field or it cannot be read.
        	String title = "---";
        	try{
	            title = (String)v.getClass().getField("title").get(v);
        	} catch ( Exception e ) {}
    		addView(v, title);
    		notifyDataSetChanged();
        }

        public void addView(View v, String title){
            views.add(v);
            viewsTitles.add(title);
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem (ViewGroup container, int position, Object object) {
            // Only detaches the view. It stays in the list, so instantiateItem can attach it
            // again.
            container.removeView((View)object);
        }

        @Override
        public int getCount()
        {
            return views.size();
        }

        @Override
        public int getItemPosition (Object object){
        	// -1 is PagerAdapter.POSITION_UNCHANGED, so pages still in the list keep their place
        	// and removed ones are dropped.
        	return views.contains(object) ? -1 : POSITION_NONE;
        }

        public String getTitle(int position){
            return viewsTitles.get(position);
        }

        public View getView(int position){
            return views.get(position);
        }

        @Override
        public Object instantiateItem (ViewGroup container, int position)
        {
            // The view itself is the page key, which isViewFromObject checks with equals.
            View currentView = views.get(position);
            container.addView(currentView);
            return currentView;
        }

        @Override
        public boolean isViewFromObject (View view, Object object)
        {
            return view.equals(object);
        }

        public void removeItem(View view){
            int index = views.indexOf(view);
            if( index != -1 ){
                views.remove(index);
                viewsTitles.remove(index);
            }
        }
    }
}
