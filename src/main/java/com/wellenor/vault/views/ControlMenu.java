package com.wellenor.vault.views;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellenor.vaultypro.R;

public class ControlMenu {
	

    public  Buttons buttons;
    
    /**
     *  icons of the edit-mode buttons, shared by all instances
     */
    private static Drawable edit_menu_select_all, edit_menu_select_none, edit_menu_hide, edit_menu_unhide, edit_menu_move;

    /*
     * the edit-mode controls are inflated from their ViewStub only on demand.
     * returns true if this call did the inflating.
     */
	public boolean inflate(Activity activity) {
		boolean justInflated = false;
		
		// A ViewStub can be inflated only once, and after that its id no longer resolves. The null
		// check keeps a second call from inflating again.
		if(editControls == null) {
			justInflated = true;
			
			editControls = (LinearLayout)((ViewStub)activity.findViewById(R.id.top_list_controls_edit_mode_stub)).inflate();
			// The buttons live inside the stub's layout, so they can only be looked up after
			// inflation.
			setupViews(activity); // initialize fields of this class that are based on a view
		}

		return justInflated;
	}
	
    private void setupViews(Activity activity) {
    	this.activity = activity;

    	/*
         * BUTTONS AND MENU ITEMS. done in activity because they're tied to the ViewStub
         */
        buttons = new Buttons();        
    	// The two arrays are indexed in parallel by state: index 0 is the first state, index 1 the
    	// second.
    	Drawable drawables[] = {edit_menu_select_all, edit_menu_select_none};
    	int textValues[] = {R.string.select_all, R.string.select_none};
    	TextView selectAllView = (TextView)activity.findViewById(R.id.select_all_or_none);
        buttons.selectAllOrNoneButton = new IconTextButton(selectAllView, drawables, textValues);
        
    	drawables = new Drawable[]{edit_menu_hide, edit_menu_unhide};
    	textValues = new int[]{R.string.hide, R.string.unhide};
    	TextView hideUnhideView = (TextView)activity.findViewById(R.id.hide_unhide);
        buttons.hideUnhideButton = new IconTextButton(hideUnhideView, drawables, textValues);
        
    	// Only one state here, so the move button accepts only update(0) or update(false).
    	drawables = new Drawable[]{edit_menu_move};
    	textValues = new int[]{R.string.gallery_edit_move};
    	TextView moveView = (TextView)activity.findViewById(R.id.move);
        buttons.moveButton = new IconTextButton(moveView, drawables, textValues);
	}

	Activity activity;
    
	// fields bound to the edit-mode stub 
    private LinearLayout editControls;
	
    public void hideEditControls() {
    	if(editControls != null) {
    		editControls.setVisibility(View.GONE);
    	}
    }
    public void showEditControls(Activity activity) {
    	// Inflates the controls first if needed, so this works before inflate() has been called.
    	LinearLayout editControls = (LinearLayout)getEditControls(activity);
    	editControls.setVisibility(View.VISIBLE);
    }
   
    
    public ControlMenu(Activity activityContext) {
        super();

        Resources res = activityContext.getResources();
        if(edit_menu_select_all == null) {
            edit_menu_select_all = res.getDrawable(R.drawable.ic_menu_select_all);
        }
        if(edit_menu_select_none == null) {
        	edit_menu_select_none = res.getDrawable(R.drawable.ic_menu_select_none);
        }
        if(edit_menu_hide == null) {
            edit_menu_hide = res.getDrawable(R.drawable.ic_menu_hide);
        }
        if(edit_menu_unhide == null) {
        	edit_menu_unhide = res.getDrawable(R.drawable.ic_menu_unhide);
        }
        if(edit_menu_move == null) {
            edit_menu_move = res.getDrawable(R.drawable.ic_menu_help);
        }
    }
    private View getEditControls(Activity activity) {
    	inflate(activity);
    	return editControls;
    }
    
    public class Buttons {
    	public IconTextButton
    		selectAllOrNoneButton,
    		hideUnhideButton,
    		moveButton;
    }
    
    public class IconTextButton {
    	/*
    	 * icon icon icon
    	 * and 
    	 * text
    	 */
    	TextView textIconButton;
    	Drawable[] drawableValues;
    	int[] textValues;
    	
    	IconTextButton(TextView textView, Drawable[] drawableResources, int[] textValues) {
    		textIconButton = textView;
    		drawableValues = drawableResources;
    		this.textValues = textValues;
    	}
    	
    	/**
    	 * for buttons that turn from active to inactive. this method will also handle secondary text
    	 * tied to this button which appear simultaneously to drawable change
    	 * 
    	 * @param shouldBeEnabled
    	 */
    	public void enable(boolean shouldBeEnabled) {
    		textIconButton.setClickable(shouldBeEnabled);
    		textIconButton.setEnabled(shouldBeEnabled);
    		
    		// Index 1 is the top drawable. Re-setting it clears left, right and bottom. The alpha
    		// is 255 when enabled and 100 when disabled.
    		Drawable[] d = textIconButton.getCompoundDrawables();
    		
    		// TODO maybe check first if the image is in selected state and dont override it if so?
    		d[1].setAlpha(shouldBeEnabled ? 255 : 100);
    		textIconButton.setCompoundDrawablesWithIntrinsicBounds(null, d[1], null, null);
    		textIconButton.setTextColor(shouldBeEnabled ? Color.WHITE : Color.DKGRAY);
    	}
    	public boolean isEnabled() {
    		return this.textIconButton.isEnabled();
    	}
    	
    	public void update(boolean stateId) {
    		// true maps to index 1 and false to index 0 in both arrays.
    		update(stateId ? 1 : 0);
    	}
    	
    	public void update(int stateId) {
    		// stateId must be less than the length of both drawableValues and textValues.
    		textIconButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableValues[stateId], null, null);
    		textIconButton.setText(textValues[stateId]);
    	}
    }
    
	/*
	 * animation
	 */
    
    public void animateEditMenu(final Activity activity, final boolean isInEditMode) {
    	Animation anim;
    	
    	if(isInEditMode) {
        	anim = AnimationUtils.loadAnimation(activity, R.anim.slide_control_in);
        	getEditControls(activity).setVisibility(View.VISIBLE);
    	} else {
    		anim = AnimationUtils.loadAnimation(activity, R.anim.slide_control_out);
    	}
    	
    	anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// The hidden state is applied only once the slide finishes, so the controls
				// stay on screen while sliding out.
				if(isInEditMode) {
					getEditControls(activity).setVisibility(View.VISIBLE);
				} else {
					getEditControls(activity).setVisibility(View.GONE);
				}
			}
		});
    	
    	getEditControls(activity).startAnimation(anim);
    }

}
