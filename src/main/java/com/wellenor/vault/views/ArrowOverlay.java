package com.wellenor.vault.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellenor.vaultypro.R;

import java.util.ArrayList;

public class ArrowOverlay extends RelativeLayout {
	Context mContext;
	int mDirection;
	
	public final static int DIRECTION_UP = 1;
	public final static int DIRECTION_RIGHT = 2;
	public final static int DIRECTION_DOWN = 3;
	public final static int DIRECTION_LEFT = 4;
	
	/*
	 * static methods 
	 */
	
	/** returns the corners of this view in a window compatible way
	 * @param v		the view in question
	 * @param corners is a 4-size array that's filled by the mehtod. the elements are x1,y1,x2,y2
	 */
	public static void getCorners(View v, int[] corners) {
		// Corners are in window coordinates, and x2/y2 are left + width and top + height. A view
		// at 10,15 that is 10 wide and 15 tall gives 10,15,20,30.
		int loc[] = new int[2];
		v.getLocationInWindow(loc);
		corners[0] = loc[0];
		corners[1] = loc[1];
		corners[2] = corners[0] + v.getWidth();
		corners[3] = corners[1] + v.getHeight();		
	}

	/*
	 * constructors
	 */
	public ArrowOverlay(Context context) {
		super(context);
		setup(context);
	}
	public ArrowOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}
	public ArrowOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}
		
	public void setup(Context context) {
		mContext = context;
	}	
	/**
	 * draw a single arrow facing in a direction at the (x,y) spot. 
	 * @param direction
	 * @param x
	 * @param y
	 * @return the ImageView
	 */
	public View drawArrow(int direction, int x, int y) {
		ImageView arrow = new ImageView(mContext);
		
		Bitmap arrowIcon = getArrowIcon(direction);

		arrow.setImageBitmap(arrowIcon);

		/*
		 * translate the direction of the arrow into an offset (x,y) from
		 * position (x,y). meaning, the spot (x,y) will be at the head of the arrow
		 */
		int offset[] = new int[2];
		// The offsets put the arrow's head at (x,y). A 40x20 icon facing right at (100,50) gets
		// margins 60,40. An unknown direction leaves the offset at 0,0, so the icon's top-left
		// corner lands on (x,y).
		switch(direction) {
			case DIRECTION_UP:
				offset[0] = 0 - arrowIcon.getWidth()/2;
				offset[1] = 0;
				break;
			case DIRECTION_RIGHT:
				offset[0] = 0 - arrowIcon.getWidth();
				offset[1] = 0 - arrowIcon.getHeight()/2;
				break;
			case DIRECTION_DOWN:
				offset[0] = 0 - arrowIcon.getWidth()/2;
				offset[1] = 0 - arrowIcon.getHeight();
				break;
			case DIRECTION_LEFT:
				offset[0] = 0;
				offset[1] = 0 - arrowIcon.getHeight()/2;
				break;
		}
		
		LayoutParams p = new LayoutParams(arrowIcon.getWidth(), arrowIcon.getHeight());
		
		// These margins are measured from this overlay, while the points come from window
		// coordinates. They only line up when the overlay's origin is the window's origin.
		p.leftMargin = offset[0] + x;
		p.topMargin = offset[1] + y;
		addView(arrow, p);
		
		return arrow;
	}

	/**
	 * a helper method to facilitate the vanilla drawArrow(direction,x,y) method so that you can just
	 * use it with a view for simple 'this is what this button does' type guides
	 * 
	 * @param pointingTo
	 * @param whichSide
	 * @return the ImageView for further manipulation or animation
	 */
	public View drawArrow(View pointingTo, int whichSide) {
		// first calculate the actual screen coordinates of the view, but average
		// them down to the actual direction they're pointing to.
		// so if a view has a rectangle 10,15,20,30 and we want to point it from
		// the top - this would report x,y position 15,15

		int[] corners = new int[4];
		getCorners(pointingTo, corners);

		int x = 0;
		int y = 0;
		// whichSide is the way the arrow points, so the arrow sits on the opposite side of the
		// view. For corners 10,15,20,30: LEFT aims at the right edge (20,22), RIGHT at the left
		// edge (10,22), UP at the bottom (15,30), DOWN at the top (15,15). Halves round down. An
		// unknown side aims at 0,0.
		switch(whichSide) {
			case DIRECTION_LEFT:
				x = corners[2];
				y = corners[1] + (corners[3] - corners[1]) / 2;
				break;
			case DIRECTION_RIGHT:
				x = corners[0];
				y = corners[1] + (corners[3] - corners[1]) / 2;
				break;
			case DIRECTION_UP:
				x = corners[0] + (corners[2] - corners[0])/2;
				y = corners[3];
				break;
			case DIRECTION_DOWN:
				x = corners[0] + (corners[2] - corners[0])/2;
				y = corners[1];
				break;
		}
		
		return drawArrow(whichSide, x, y);
	}

	/**
	 * draw an arrow beside a string of text.
	 * @param pointingTo
	 * @param direction
	 * @param textToShow
	 * @return
	 */
	public View drawArrow(View pointingTo, int direction, String textToShow) {
		TextView text = new TextView(mContext);
		text.setText(textToShow);
		
		return drawArrow(pointingTo, direction, text);
	}				
	
	/**
	 * draw an arrow pointing at a view, and put a text box below that arrow
	 * 
	 * @param pointingTo
	 * @param direction
	 * @param toShow
	 * @return
	 */
	public View drawArrow(View pointingTo, int direction, View toShow) {
		int[] corners = new int[4];
		getCornersForBox(new ArrayList<View>(), corners);

		View arrow = drawArrow(pointingTo, direction);
		// The arrow needs an id so the BELOW rule can refer to it. The rule resolves among this
		// layout's children, so another child with id 123 would clash.
		arrow.setId(123);
		
		// now add the text view directly under the arrow
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(BELOW, arrow.getId());
				
		View text = makeContents(toShow, corners);

		addView(text, lp);
		
		return arrow;
	}
	
	public View drawText(String contents, int[] corners) {
		TextView text = new TextView(mContext);
		text.setText(contents);
		text.setTextColor(0xFF333333);
		text.setTextSize(20);
		return makeContents(text, corners);
	}
	
	public Bitmap getArrowIcon(int direction) {
		// Rotation is clockwise from the upward icon: right 90, down 180, left 270. Up needs no
		// rotation.
		Matrix matrix = new Matrix();
		switch(direction) {
		case DIRECTION_LEFT:
			matrix.postRotate(270);
			break;
		case DIRECTION_DOWN:
			matrix.postRotate(180);
			break;
		case DIRECTION_RIGHT:
			matrix.postRotate(90);
			break;
	}
		return null;
	}
	
	// TODO SET THIS UP TO DISABLE THE INTERNALS OF ALL THE VIEWS IN THE WHOLE LAYOUT
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves every touch unconsumed by the overlay, so touches are not
		// swallowed before reaching the views underneath.
		return false;
	}

	/**
	 * get the corners of the bounding box that we can set a contents view into
	 * 
	 * 
	 * @param actionButtons - the action buttons that are coming down like a sandstorm
	 * @param corners - the output?
	 */
	public void getCornersForBox(ArrayList<View> actionButtons, int[] corners) {
	}
	
	/**
	 * similar to getCornersForBox in a way. put <contents> at some place in the global layout
	 * 
	 * @param contents
	 * @param corners
	 * @return
	 */
	public View makeContents(View contents, int[] corners) {
		FrameLayout frame = new FrameLayout(mContext);
		ImageView background = new ImageView(mContext);
		background.setImageResource(R.drawable.control_arrow_content);
		frame.addView(background);
		
		// Contents are added after the background image, so the FrameLayout draws them on top of
		// it.
		frame.addView(contents);
		frame.setBackgroundResource(R.drawable.control_arrow_content);
		
		return frame;  
	}
}
