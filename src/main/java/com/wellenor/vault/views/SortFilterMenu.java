/*
 * A sliding panel for choosing sort order, media filter, and grid or list display. setup inflates
 * the panel's layout into itself, caches its child views in ViewHandles and hides it. It then
 * syncs the radio groups and view-mode icons with the stored settings and the gallery's current
 * filter. show and hide slide the panel in and out and record open state in a static flag shared
 * by all instances. Both can run a callback when the slide begins.
 */
package com.wellenor.vault.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellenor.vaultydev.GalleryActivity;
import com.wellenor.vaultydev.Settings;
import com.wellenor.vaultypro.R;

public class SortFilterMenu extends RelativeLayout {
	Context mContext;
	RelativeLayout mLayout;
	
	/**
	 * Sort codes passed to setSort. The filter codes below reuse the same small integers, so a
	 * value only has meaning with its own setter.
	 */
	public static final int DATE = 0;
	public static final int SIZE = 1;
	public static final int TYPE = 2;
	public static final int NAME = 3;
	
	public static final int NONE = 0;
	public static final int IMAGES = 1;
	public static final int VIDEOS = 2;
	
	/**
	 * Static, so it reflects the last show or hide call on any instance, and it is set when the
	 * call starts rather than when the animation ends.
	 */
	public static boolean menuOpen = false;
	
	public SortFilterMenu(Context context) {
		super(context);
		setup(context);
	}
	public SortFilterMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}
	public SortFilterMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}
	
	public interface PostAnimation {
		public void run();
	}
	
	public void hide() {
		hide(null);
	}
	
	/**
	 * doAfter may be null. When it is given, it runs as the slide-out animation starts, not after
	 * it ends. The panel only becomes GONE when the animation finishes.
	 */
	public void hide(final PostAnimation doAfter) {
		menuOpen = false;
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_menu_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				setVisibility(View.VISIBLE);
				if(doAfter != null) {
					doAfter.run();
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.GONE);
			}
		});
		
		startAnimation(anim);
	}
	
	/**
	 * Values other than NONE, IMAGES and VIDEOS reach the empty default and leave the group's
	 * current check unchanged.
	 */
	public void setFilter(int filterBy) {
		switch(filterBy) {
		case NONE:
			viewHandles.filterGroup.check(viewHandles.noFilterButton.getId());
			break;
		case IMAGES:
			viewHandles.filterGroup.check(viewHandles.filterOnlyImagesButton.getId());
			break;
		case VIDEOS:
			viewHandles.filterGroup.check(viewHandles.filterOnlyVideosButton.getId());
			break;
		default:
		}
	}
	
	/**
	 * Exactly one of the two buttons gets its active icon, which is placed in the top compound
	 * drawable slot above the text.
	 */
	public void setGridView(boolean isGrid) {
		if(isGrid) {
			viewHandles.gridViewButton.setCompoundDrawablesWithIntrinsicBounds(null, 
					mContext.getResources().getDrawable(R.drawable.sort_menu_grid_view_active), null, null);
			viewHandles.listViewButton.setCompoundDrawablesWithIntrinsicBounds(null, 
					mContext.getResources().getDrawable(R.drawable.sort_menu_list_view), null, null);
		} else {
			viewHandles.gridViewButton.setCompoundDrawablesWithIntrinsicBounds(null, 
					mContext.getResources().getDrawable(R.drawable.sort_menu_grid_view), null, null);
			viewHandles.listViewButton.setCompoundDrawablesWithIntrinsicBounds(null, 
					mContext.getResources().getDrawable(R.drawable.sort_menu_list_view_active), null, null);
		}
	}
	
	/**
	 * update the active icon state
	 * @param sortBy
	 */
	public void setSort(int sortBy) {
		switch(sortBy) {
		case DATE:
			viewHandles.sortGroup.check(viewHandles.dateCreatedButton.getId());
			break;
		case SIZE:
			viewHandles.sortGroup.check(viewHandles.sizeButton.getId());
			break;
		case TYPE:
			viewHandles.sortGroup.check(viewHandles.typeButton.getId());
			break;
		case NAME:
			viewHandles.sortGroup.check(viewHandles.fileNameButton.getId());
			break;
		default:
		}
	}

	private void setup(Context context) {
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// With this view as root, the inflated children are attached to this view, so later
		// findViewById calls on it can find them.
		mLayout = (RelativeLayout)inflater.inflate(R.layout.sorting_menu, this);
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/* dont do anything, the listener only consumes clicks
				 * so they don't fall through to the views below.
				 */
			}
		});
		
		// look up the child views once
		viewHandles = new ViewHandles();
		
		// The panel starts hidden until show is called. The setters below read viewHandles, so
		// they must run after it is created.
		setVisibility(View.GONE);
		
		// Syncs the controls to the stored grid mode and sort, and to the filter held in a static
		// field of the gallery activity.
		setGridView(Settings.getInGridView());
		setSort(Settings.getSort());
		setFilter(GalleryActivity.filter);
	}
	
	public void show() {
		show(null);
	}

	/**
	 * Sets menuOpen and visibility at once. doAfter may be null, and when it is given it runs as
	 * the slide-in animation starts. The panel ends VISIBLE when the animation finishes.
	 */
	public void show(final PostAnimation doAfter) {
		menuOpen = true;
		setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_menu_in);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
				setVisibility(View.INVISIBLE);
				if(doAfter != null) {
					doAfter.run();
				}
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.VISIBLE);
			}
		});
		
		startAnimation(anim);
	} 
	
	public ViewHandles viewHandles;
	
	public class ViewHandles {
		public RadioGroup 
			sortGroup,
			filterGroup;
		public TextView 
			gridViewButton,
			listViewButton;
		public RadioButton
		fileNameButton,
		typeButton,
		sizeButton,
		dateCreatedButton,
		filterOnlyImagesButton,
		filterOnlyVideosButton,
		noFilterButton;
		
		/**
		 * Each lookup uses the enclosing menu's findViewById, so this object must be built only
		 * after the layout is inflated into the menu. An id missing from the layout leaves its
		 * field null.
		 */
		public ViewHandles() {
		 sortGroup = (RadioGroup)findViewById(R.id.sortGroup);
		 filterGroup = (RadioGroup)findViewById(R.id.filterGroup);
		 gridViewButton = (TextView)findViewById(R.id.gridViewButton);
		 listViewButton = (TextView)findViewById(R.id.listViewButton);
	     fileNameButton = (RadioButton)findViewById(R.id.fileNameButton);
	     typeButton = (RadioButton)findViewById(R.id.typeButton);
	     sizeButton = (RadioButton)findViewById(R.id.sizeButton);
	     dateCreatedButton = (RadioButton)findViewById(R.id.dateButton);
	     filterOnlyImagesButton = (RadioButton)findViewById(R.id.showOnlyImagesButton);
	     filterOnlyVideosButton = (RadioButton)findViewById(R.id.showOnlyVideosButton);
	     noFilterButton = (RadioButton)findViewById(R.id.noFilterButton);
		}
	}
}
