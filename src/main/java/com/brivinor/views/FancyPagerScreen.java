/*
 * Shows a full-screen, step-by-step pager whose pages come from a subclass through getPages, which
 * runs during construction, before any subclass field initializers. Pages are revealed one at a
 * time: the adapter exposes pagesCount pages, starting at one, and enableNextStep adds one more.
 * Back, Next and Done buttons move the pager or call onDoneClick, and their visibility follows the
 * current position. Each selected page is told through onPagedTo, and a step strip tracks the
 * position. Views that implement Transformer receive the pager's scroll offset.
 */
package com.brivinor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.app.ComponentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.easytracker.AnalyticsTrackedActivity;
import com.brivinor.lightspeed.R;

/**
 * For the most part, use this as an abstract inner class.
 */
public abstract class FancyPagerScreen extends LinearLayout {

    /**
     * getView is called each time the adapter instantiates the page. onPagedTo fires for page 0
     * during setup and for every later selection.
     */
    public interface PrettyPage {

        public View getView(AnalyticsTrackedActivity context, ViewGroup root);

        public void onPagedTo(FancyPagerScreen screen);
    }

    /**
     * Receives the ViewPager page offset: 0 when centred, -1 one page to the left, 1 one page to
     * the right.
     */
    public interface Transformer {

        public void transform(float position);
    }

    private PrettyPage[] pages;
    private PrettyPageAdapter adapter;
    public LockableViewPager pager;
    public Button back;
    public Button next;
    public Button done;
    private StepPagerStrip strip;
    /**
     * Number of pages the pager exposes. It starts at 1 and enableNextStep raises it, never above
     * pages.length.
     */
    private int pagesCount = 1;
    public View forwardControls;

    public FancyPagerScreen(Context context) {
        super(context);
        setup(context);
        // Only this constructor sets the dark background.
        this.setBackgroundColor(this.getContext().getResources().getColor(R.color.gmts_dark_gray));
    }

    public FancyPagerScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public FancyPagerScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    /**
     * Overlays the screen on the activity's existing content, filling the window.
     */
    public static void show(ComponentActivity act, View screen) {
        act.addContentView(screen, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Called from setup inside every constructor.
     */
    public abstract PrettyPage[] getPages(Context context);

    public abstract void onDoneClick();

    public void setPages(PrettyPage[] pages) {
        // Replaces the array that the adapter and the page listener read; pagesCount and the strip
        // keep their current values.
        this.pages = pages;
    }

    private void setup(Context context) {
        LayoutInflater.from(context).inflate(R.layout.screen_fancy_pager, this);

        // Swallows every touch that reaches this container, so the views underneath never receive
        // it.
        this.setOnTouchListener((View v, MotionEvent event) -> true);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // end boilerplate

        this.pages = getPages(context);

        pager = (LockableViewPager) findViewById(R.id.pager);
        back = (Button) findViewById(R.id.back);
        LinearLayout controls = (LinearLayout) findViewById(R.id.controls);
        strip = (StepPagerStrip) findViewById(R.id.strip);
        next = (Button) findViewById(R.id.next);
        done = (Button) findViewById(R.id.done);
        forwardControls = findViewById(R.id.forward_controls);
        // Converts 16 dp to pixels; at a density of 2.0 this gives 32.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        adapter = new PrettyPageAdapter();
        pager.setAdapter(adapter);
        pager.setPageTransformer(false, new CustomPageTransformer());
        pager.setOnPageChangeListener(new PrettyPageChangeListener());

        next.setOnClickListener((View view) -> {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        });

        back.setOnClickListener((View view) -> {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        });

        done.setOnClickListener((View view) -> {
            onDoneClick();
        });

        // The pager raises no selection event for its initial item, so page 0 is notified here.
        // This requires at least one page.
        this.pages[0].onPagedTo(this);

        strip.setPageCount(this.pages.length);
        // Hide the pager indicator if there is only one page
        strip.setVisibility(this.pages.length < 2 ? View.INVISIBLE : View.VISIBLE);
    }

    public void enableNextStep() {
        // Example: with three pages, repeated calls give 2, then 3, then stay at 3.
        if (pagesCount < pages.length) {
            pagesCount++;
        }
        forwardControls.setVisibility(VISIBLE);
        // The adapter count has changed, so the pager and the buttons must both be refreshed.
        adapter.notifyDataSetChanged();
        setViewsBasedOnPosition(pager.getCurrentItem());
    }

    private class PrettyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Unrevealed pages fall outside the count, so they cannot be swiped to.
            return pagesCount;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // Requires the view's context to be an AnalyticsTrackedActivity.
            View view = pages[position].getView((AnalyticsTrackedActivity) getContext(), container);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view itself, as returned from instantiateItem.
            return view.equals(object);
        }
    }

    private class PrettyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setViewsBasedOnPosition(position);

            pages[position].onPagedTo(FancyPagerScreen.this);

            strip.setCurrentPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * With two visible pages, position 0 shows only Next, and position 1 shows Back and Done. Back
     * becomes INVISIBLE and keeps its space, while Next and Done become GONE.
     */
    private void setViewsBasedOnPosition(int position) {
        back.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);

        next.setVisibility(position < (adapter.getCount() - 1) ? View.VISIBLE : View.GONE);

        done.setVisibility(position == (adapter.getCount() - 1) ? View.VISIBLE : View.GONE);
    }

    private class CustomPageTransformer implements ViewPager.PageTransformer {

        @Override
        @SuppressWarnings("unused")
        public void transformPage(View view, float position) {
            // Views that do not implement Transformer are left untouched.
            if (view instanceof Transformer) {
                ((Transformer) view).transform(position);
            }
        }
    }
}
