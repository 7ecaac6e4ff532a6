/*
 * Title indicator that, on each page change, tells the page being left and the page being entered
 * about the move through WalkthroughFocusChange. It remembers the last selected position to
 * compute the step. setPage uses two flags that change when that position is next updated after a
 * jump.
 */
package com.wellenor.help;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.viewpagerindicator.TitlePageIndicator;

public class WalkthroughTitlePageIndicator extends TitlePageIndicator
{
    private int lastPosition = 0;
    boolean skipLastPageUpdate = false;
    boolean skipNextLastPageUpdate = false;
    ViewPager mView;
    WalkthroughActivity.WalkthroughPagerAdapter mAdapter;

    public WalkthroughTitlePageIndicator(Context context){
        super(context);
    } 
    
    public WalkthroughTitlePageIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WalkthroughTitlePageIndicator(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public void onPageSelected (int position)
    {
    	// Pages that do not implement WalkthroughFocusChange are passed over by the
    	// ClassCastException catches.
    	if( position != lastPosition ){
	        // Tell whoever is leaving that they've left
	        try{
	            ((WalkthroughActivity.WalkthroughFocusChange)mAdapter.getView(lastPosition))
	              .onFocusChange(false, position, position-lastPosition);
	        } catch ( ClassCastException e ){}
	
	        // Tell whoever is arriving that they've arrived
	        try{
	            ((WalkthroughActivity.WalkthroughFocusChange)mAdapter.getView(position))
	              .onFocusChange(true, position, position-lastPosition);
	        } catch ( ClassCastException e ){}
    	}
        
        // After setPage, the jump's own selection updates lastPosition and arms
        // skipLastPageUpdate; the selection after that keeps lastPosition and clears both flags.
        // For example, setPage(3) from page 1 sets lastPosition to 3, and a swipe to 4 then
        // reports a step of 1 but leaves lastPosition at 3.
        if( !skipLastPageUpdate )
            lastPosition = position;
        else
            skipLastPageUpdate = skipNextLastPageUpdate = false;
        
        if( skipNextLastPageUpdate )
            skipLastPageUpdate = true;
    }

    public void setPage(int position){
        skipNextLastPageUpdate = true; // Skip the next update of the last page variable (because we're going to set it ourselves now).

        mView.setCurrentItem(position);
    }

    @Override
    public void setViewPager (ViewPager view)
    {
        mView = view;
        // The cast needs the pager's adapter to be a WalkthroughPagerAdapter that is already set,
        // which onCreate does first.
        mAdapter = (WalkthroughActivity.WalkthroughPagerAdapter)mView.getAdapter();
        super.setViewPager(view);
    }
}
