/*
 * Shows a bitmap that the user can pan, zoom and rotate, with every change applied through one
 * image matrix driven by spring simulations. Each touch goes through onTouch to the gesture helper
 * and to a built-in two-finger pinch handler. Gestures change zoomFactor and the pan spring
 * positions, and updateImageAdjustmentMatrix then recomputes the fit scale, the pan limits and the
 * matrix. While no gesture is active, onDraw steps the springs and schedules matrix updates at
 * about 50 frames per second until they come to rest. Horizontal flings and single taps are handed
 * to ZoomActivity and GalleryActivity, and subclasses supply updated(), which runs after the zoom
 * limits are applied.
 */
package com.wellenor.vault.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.wellenor.vault.helpers.AnalyticsHelper;
import com.wellenor.vault.helpers.GestureDetectorHelper;
import com.wellenor.vault.helpers.LogMethods;
import com.wellenor.vault.helpers.MultiTouchHelper;
import com.wellenor.vault.mediahandlers.ZoomActivity;
import com.wellenor.vaultydev.GalleryActivity;

public abstract class ImageZoomView extends ImageView implements GestureDetectorHelper.OnDoubleTapListener, View.OnTouchListener, GestureDetectorHelper.OnGestureListener {
	private static final String tag = "Vaulty-ImageZoomView";
	
    private static final float MAX_ZOOM = 16.0f;
    private static final float MIN_ZOOM = 1f;
    /**
     * Time of the last touch in elapsedRealtime milliseconds. pan() and the pinch step use it as
     * the divisor dt when turning a movement into a velocity.
     */
    private long lastTouch;
    
	/**
	 * Masked action code compared against action & ACTION_MASK in onTouch to detect a non-last
	 * finger lifting.
	 */
	static final int ACTION_POINTER_UP = 0x6;
	static final int ACTION_MASK = 0x000000ff;
	
	MultiTouchHelper multiTouch = new MultiTouchHelper();
	/**
	 * Finger spacing from the previous pinch step. The ratio of the new spacing to this one is the
	 * per-event pinch scale, so 300 px growing to 330 px gives 1.1.
	 */
	float oldDist = 1f;
	PointF mid = new PointF();
	PointF oldMid = new PointF();
	
    private static final long VIBRATE_TIME = 50; // in milliseconds
    
    /**
     * Current gesture. UNDEFINED lets the springs animate in onDraw, PAN and ZOOM are driven by
     * onScroll, and MTZOOM is the two-finger pinch handled in onTouch.
     */
    private Mode mMode = Mode.UNDEFINED;
    
    private final GestureDetectorHelper gestureScanner = new GestureDetectorHelper(getContext(), this);
    private VelocityTracker mVelocityTracker;
    PointF lastTouchLocation = new PointF();
    
    /**
     * User zoom on top of the fit scale, kept within MIN_ZOOM..MAX_ZOOM (1 to 16) by limitZoom. At
     * 1 the whole bitmap fits the view.
     */
    private float zoomFactor = 1f;
    
    /**
     * Pan springs hold the top-left offset in bitmap pixels. Their min and max are rebuilt on
     * every matrix update, and a NaN position means recenter on the next update.
     */
    private final SpringDynamics mPanDynamicsX = new SpringDynamics();
    private final SpringDynamics mRotationDynamics = new SpringDynamics();
    private final SpringDynamics mPanDynamicsY = new SpringDynamics();
    
    /**
     * 50 frames per second gives FPS_delay = 1000/50 = 20 ms between animation updates.
     */
    private static final int FPS = 50;
    private static final int FPS_delay = 1000/FPS;
    private final Handler mHandler = new Handler();
    
    private final Runnable mUpdateRunnable = new Runnable() {
        public void run() {
        	LogMethods.logMethod(tag, 2);
            updateImageAdjustmentMatrix();
        }
    };
    
    private float bitmapWidth = 0;
    private float bitmapHeight = 0;
    
    /**
     * Spring whose position is the scale that fits the rotated bitmap into the view.
     * updateImageAdjustmentMatrix pins its min and max to that ratio.
     */
    private final SpringDynamics zoomNormalizationFactor = new SpringDynamics();
    
    private final int mScaledTouchSlop;
    private final int mScaledMaximumFlingVelocity;
    private final Vibrator mVibrator;
    
    public ImageZoomView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LogMethods.logMethod(tag);
        
        // Pan limits start at 0..0 until the first matrix update computes them from the bitmap and
        // view sizes.
        mPanDynamicsY.setFriction(2.0f);
        mPanDynamicsY.setSpring(100, 1.0f);
        mPanDynamicsY.setMinPosition(0);
        mPanDynamicsY.setMaxPosition(0);
        
        mPanDynamicsX.setFriction(2.0f);
        mPanDynamicsX.setSpring(100, 1.0f);
        mPanDynamicsX.setMinPosition(0);
        mPanDynamicsX.setMaxPosition(0);
                
        mRotationDynamics.setFriction(2.0f);
        mRotationDynamics.setSpring(200, 1.0f);
        
        zoomNormalizationFactor.setFriction(2.0f);
        zoomNormalizationFactor.setSpring(100, 1.0f);
        
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
        if (Build.VERSION.SDK_INT > 4) {
	        gestureScanner.setIsLongpressEnabled(false);
        }
        
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaledMaximumFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        
        // Stamps the current time in ZoomActivity.lastTouch and asks its controlOverlayFadeHandler
        // for message 0 after 5 seconds.
        ZoomActivity.lastTouch = System.currentTimeMillis();
        ZoomActivity.controlOverlayFadeHandler.sendEmptyMessageDelayed(0, 5000);
    }
    
    /**
     * Clamps zoomFactor and then notifies the subclass through updated(). The caller still has to
     * rebuild the matrix.
     */
    private void applyLimits() {
    	LogMethods.logMethod(tag);
        limitZoom();
        updated();
    }
    
    @SuppressWarnings("UnusedDeclaration")
    public float getZoom() {
    	LogMethods.logMethod(tag);
        return zoomFactor;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean isZoomMax() {
    	LogMethods.logMethod(tag);
        return zoomFactor >= MAX_ZOOM;
    }
    
    public boolean isZoomMin() {
    	LogMethods.logMethod(tag);
    	return zoomFactor <= MIN_ZOOM;
    }

    private void limitZoom() {
    	LogMethods.logMethod(tag);
        if( zoomFactor < MIN_ZOOM ) {
            zoomFactor = MIN_ZOOM;
        } else if( zoomFactor > MAX_ZOOM ) {
            zoomFactor = MAX_ZOOM;
        }
    }
    
    
    /**
     * Writes the average of the first two pointers' coordinates into point, so the event must
     * carry at least two pointers.
     */
    private void midPoint(PointF point, MotionEvent event) {
    	LogMethods.logMethod(tag);
       float x = multiTouch.getX(0, event) + multiTouch.getX(1, event);
       float y = multiTouch.getY(0, event) + multiTouch.getY(1, event);
       point.set(x / 2, y / 2);
   }
    
	@Override
	public boolean onDoubleTap(final MotionEvent e) {
    	LogMethods.logMethod(tag);
        // When zoomed in, zoom returns to 1. The matrix update runs first so the new max positions
        // are known, and the pans then snap to them, which at zoom 1 is the centered position.
        if( zoomFactor > 1.0f ) {
            zoomFactor = 1.0f;

            updateImageAdjustmentMatrix();
            mPanDynamicsX.mPosition = mPanDynamicsX.mMaxPosition;
            mPanDynamicsY.mPosition = mPanDynamicsY.mMaxPosition;
        } else {
            // Two steps keep each scale inside zoom's accepted range below 1.5: first 1.4 about
            // the tap point, then 1.49 about the view center, for a total of 1.4 × 1.49 ≈ 2.09.
            zoom( 1.4f, e.getX(), e.getY());
            zoom( 1.49f, getWidth() >> 1, getHeight() >> 1);
        }
        AnalyticsHelper.trackButton("Image", "double_tap");
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(final MotionEvent e) {
    	LogMethods.logMethod(tag);
		return false;
	}

	@Override
	public boolean onDown(final MotionEvent e) {
    	LogMethods.logMethod(tag);
		return false;
	}
	
	@Override
    protected void onDraw(final Canvas canvas) {
    	LogMethods.logMethod(tag);
        boolean needUpdate = false;

        // Springs only advance when no finger gesture owns the pan and zoom state. If any of them
        // is still moving beyond its position and velocity tolerances, another frame is requested.
        if( mMode == Mode.UNDEFINED ) {
            long currentTime = SystemClock.elapsedRealtime();
            mPanDynamicsX.update(currentTime);
            mPanDynamicsY.update(currentTime);
            mRotationDynamics.update(currentTime);
            zoomNormalizationFactor.update(currentTime);
            if (!mPanDynamicsX.isAtRest(0.5f, 1f) || !mPanDynamicsY.isAtRest(0.5f, 1f) || !mRotationDynamics.isAtRest(0.1f, 0.1f) || !zoomNormalizationFactor.isAtRest(0.1f, 0.1f)) {
                needUpdate = true;
            }
        }

        super.onDraw(canvas);

        if( needUpdate ) {
            mHandler.removeCallbacks(mUpdateRunnable);

            long currentMs = SystemClock.elapsedRealtime();
            // Time since the last draw, minus the 20 ms frame budget. If 8 ms have passed, delay
            // is -12 and the update is posted after 12 ms. If 25 ms have passed, it runs at once.
            long delay = (currentMs - lastDrawTime) - FPS_delay;
            if (delay > 0) {
                mHandler.post(mUpdateRunnable);
            } else {
                mHandler.postDelayed(mUpdateRunnable, -delay);
            }
        }
        lastDrawTime = SystemClock.elapsedRealtime();
    }
	private long lastDrawTime;
	
	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		LogMethods.logMethod(tag);
		if( mMode == Mode.UNDEFINED ) {
			// Only a mostly horizontal fling faster than 500 px/s changes image, and only when no
			// pan, zoom or pinch is in progress. A rightward fling (positive velocity) loads the
			// previous image (-1) and a leftward one loads the next (+1).
			if( Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > 500 ) {
            	if( velocityX > 1 ) {
            		ZoomActivity.loadImage(-1);
            		return true;
            	} else if( velocityX < -1 ) {
            		ZoomActivity.loadImage(1);
            		return true;
            	}
            } else {
             	AnalyticsHelper.trackButton("Image", "slide_fling");
         	}
		}
		return false;
	}
	
	@Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		LogMethods.logMethod(tag);
        super.onLayout(changed, left, top, right, bottom);
        // The fit scale and pan limits depend on the view size, so they are rebuilt after each
        // layout.
        updateImageAdjustmentMatrix();
    }

	@Override
	public void onLongPress(final MotionEvent e) {
		LogMethods.logMethod(tag);
		// Switches to one-finger zoom, in which onScroll turns vertical drag into scale.
		mMode = Mode.ZOOM;
        mVibrator.vibrate(VIBRATE_TIME);
	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
		LogMethods.logMethod(tag);
    	// Pinch zoom is handled in onTouch, so scroll events are ignored during it.
    	if (mMode == Mode.MTZOOM) {
    		return false;
    	}
		boolean handled = true;
		if( mMode == Mode.ZOOM ) {
            // Dragging upward by a tenth of the view height adds 1 to the scale. Moving 19 px up
            // on a 1920 px view gives 19/1920 × 10 + 1 ≈ 1.099, applied about the original touch
            // point e1. zoom rejects steps outside 0.7..1.5.
            zoom(( (float)( lastTouchLocation.y - e2.getY() ) / getHeight() * 10.0f + 1.0f ), e1.getX(), e1.getY());
            lastTouchLocation.set(e2.getX(), e2.getY());
		} else if( mMode == Mode.PAN ) {
			long currentTime = SystemClock.elapsedRealtime();
			// Equal timestamps would make dt zero, which pan divides by, so that step is skipped.
			if (lastTouch != currentTime) {
				pan(lastTouchLocation.x - e2.getX(), lastTouchLocation.y - e2.getY(), currentTime - lastTouch);
			}
			lastTouchLocation.set(e2.getX(), e2.getY());
			lastTouch = currentTime;
        } else {
            // Panning starts only once the finger has moved at least the system touch slop from
            // lastTouchLocation, and only when the image is zoomed beyond its fit size.
            final float dist = (float) Math.hypot(e2.getX() - lastTouchLocation.x, e2.getY() - lastTouchLocation.y);
            if( !isZoomMin() && dist >= mScaledTouchSlop ) {
                mMode = Mode.PAN;
                lastTouchLocation.set(e2.getX(), e2.getY());
            }
		}
		return handled;
	}

	@Override
	public void onShowPress(final MotionEvent e) {
	}

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent e) {
		LogMethods.logMethod(tag);
		// A confirmed single tap toggles the control overlay with a fade.
		GalleryActivity.galleryActivity.toggleViewVisibilityWithFade(ZoomActivity.controlOverlay);
		LogMethods.logMethod(tag);
		return true;
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		LogMethods.logMethod(tag);
		return false;
	}
	
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
    	LogMethods.logMethod(tag);
        // Any pending animation frame is dropped, because the matrix is rebuilt directly at the
        // end of this method.
        mHandler.removeCallbacks(mUpdateRunnable);
        
        final int action = event.getAction();
        // Lifting down to one finger ends a pinch.
        if (multiTouch.getPointerCount(event) <= 1 && (mMode == Mode.MTZOOM)) {
        	mMode = Mode.UNDEFINED;
        }
        if (!gestureScanner.onTouchEvent(event)) {
            if (mMode == Mode.MTZOOM && (action & MotionEvent.ACTION_UP) == 0) {
                // Pinch step: scale by the spacing ratio about the current midpoint, then pan by
                // the midpoint's motion, for example 300 px growing to 330 px zooms by 1.1.
                // Spacings of 20 px or less are ignored as too unstable.
                float newDist = spacing(event);
                if (oldDist != 0 && newDist > 20f) {
                	float dScale = newDist / oldDist;
                	midPoint(mid, event);
                	zoom(dScale, mid.x, mid.y);
                    final long currentTime = SystemClock.elapsedRealtime();
                    if (lastTouch != currentTime) {
                        pan(oldMid.x - mid.x, oldMid.y - mid.y, currentTime - lastTouch);
                    }
                    oldMid.x = mid.x;
                    oldMid.y = mid.y;
	                oldDist = newDist;
	                lastTouch = currentTime;
                }
            }
            
            if (mVelocityTracker == null) {
	            mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);
	        
	        switch (action & ACTION_MASK) {
                case MotionEvent.ACTION_MOVE: {
                    break;
                }
                case ACTION_POINTER_UP: {
                    // The velocity is computed in pixels per second, capped at the system maximum
                    // fling velocity.
                    if (mMode == Mode.PAN) {
                    	mVelocityTracker.computeCurrentVelocity(1000, mScaledMaximumFlingVelocity);
                    	AnalyticsHelper.trackButton("Image", "slide");
                    	Log.v("image", "slide");
                    } else if (mMode == Mode.MTZOOM) {
                    	AnalyticsHelper.trackButton("Image", "two_finger_zoom");
                    }
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    
                    mMode = Mode.UNDEFINED;
                    
                    // At fit size or below, the gesture ends by stopping the pan springs and
                    // recentering. The matrix update comes first so that the max positions being
                    // copied are current.
                    if( zoomFactor <= 1.0f ) {
                        zoomFactor = 1.0f;

                        mPanDynamicsX.setState(0, 0, SystemClock.elapsedRealtime());
                        mPanDynamicsY.setState(0, 0, SystemClock.elapsedRealtime());
                        updateImageAdjustmentMatrix();
                        mPanDynamicsX.mPosition = mPanDynamicsX.mMaxPosition;
                        mPanDynamicsY.mPosition = mPanDynamicsY.mMaxPosition;
                    }
                    break;
                }
        		// Any other action, such as down, up or cancel, releases the tracker and clears
        		// the gesture mode.
        		default:
        			mVelocityTracker.recycle();
        			mVelocityTracker = null;

        			mMode = Mode.UNDEFINED;
        			break;
            }
        }
        
        lastTouch = SystemClock.elapsedRealtime();
        // Every event with two or more fingers spaced over 20 px re-baselines oldDist and oldMid
        // and enters pinch mode, so the next move measures from this event.
        if (multiTouch.getPointerCount(event) > 1) {
            oldDist = spacing(event);
            if (oldDist > 20f) {
                midPoint(oldMid, event);
                mMode = Mode.MTZOOM;
            }
        }
        updateImageAdjustmentMatrix();
        return true;
    }
    
    private enum Mode {
        UNDEFINED,
        PAN,
        ZOOM,
        MTZOOM,
    }
    
    /**
     * dpx and dpy are finger deltas in screen pixels over dt milliseconds. They become velocities
     * in px/s, and dividing by zoomFactor × znf turns them into bitmap pixels per second for the
     * springs.
     */
    private void pan(float dpx, float dpy, long dt) {
    	LogMethods.logMethod(tag);
    	float velx, vely;
    	velx = dpx * 1000 / dt;
    	vely = dpy * 1000 / dt;
    	
    	final float znf = zoomNormalizationFactor.mPosition;
    	
    	double vel = Math.hypot(velx, vely);
    	// Hypotenuse speeds of 60000 px/s or more are dropped entirely, so neither velocity nor
    	// position changes.
    	if (vel < 60000) {
    		velx /= zoomFactor*znf;
        	vely /= zoomFactor*znf;
            mPanDynamicsX.setState(mPanDynamicsX.mPosition, velx, SystemClock.elapsedRealtime());
        	mPanDynamicsY.setState(mPanDynamicsY.mPosition, vely, SystemClock.elapsedRealtime());
        	
        	if( zoomFactor > 1.0f ) {
        		float fracdx = dpx / getWidth();
        		float fracdy = dpy / getHeight();
        		
        		// The position moves only while zoomed in, and only when the step is under 40% of
        		// the view on both axes. The net shift is dp / (zoomFactor × znf) bitmap pixels,
        		// so 20 px at zoom 2 with znf 0.27 moves about 37 px.
        		if (Math.abs(fracdx) < 0.4f && Math.abs(fracdy) < 0.4f) {
	        		fracdx /= zoomFactor*MIN_ZOOM;
	        		fracdy /= zoomFactor*MIN_ZOOM;
	                mPanDynamicsX.mPosition += fracdx*getWidth()/znf;
	                mPanDynamicsY.mPosition += fracdy*getHeight()/znf;
	                updateImageAdjustmentMatrix();
        		}
        	}
    	}
    }
    
    public void resetZoom() {
    	LogMethods.logMethod(tag);
    	zoomFactor = 1f;
        
        // NaN positions make the next matrix update snap both pans to their recomputed max, which
        // recenters the image.
        mPanDynamicsX.setState(Float.NaN, 0, SystemClock.elapsedRealtime());
        mPanDynamicsY.setState(Float.NaN, 0, SystemClock.elapsedRealtime());
    	
    	applyLimits();
    	updateImageAdjustmentMatrix();
    }
    
    public void rotate(int rotate) {
    	LogMethods.logMethod(tag);
    	resetZoom();
        // Adding 360 before the modulo keeps the target non-negative for turns down to -360. A
        // target of 90 rotated by -90 gives (90 + 270) % 360 = 0.
        mRotationDynamics.mMaxPosition += rotate + 360;
        mRotationDynamics.mMaxPosition %= 360;
        
        mRotationDynamics.mMinPosition = mRotationDynamics.mMaxPosition;
        // The current angle is shifted by a full turn when it is more than 180 degrees from the
        // target, so the spring takes the short way. For example, 270 heading to 0 becomes -90.
        if (Math.abs(mRotationDynamics.mPosition - mRotationDynamics.mMaxPosition) > 180) {
        	if (mRotationDynamics.mPosition - mRotationDynamics.mMaxPosition > 0) {
        		mRotationDynamics.mPosition -= 360;
	        } else {
	    		mRotationDynamics.mPosition += 360;
	        }
	    }
        
        mRotationDynamics.setState(mRotationDynamics.mPosition, mRotationDynamics.mVelocity, SystemClock.elapsedRealtime());
        
        zoomNormalizationFactor.setState(zoomNormalizationFactor.mPosition, zoomNormalizationFactor.mVelocity, SystemClock.elapsedRealtime());
        updateImageAdjustmentMatrix();
    }
    
    @Override
    public void setImageBitmap(final Bitmap bm) {
    	LogMethods.logMethod(tag);
        super.setImageBitmap(bm);
        // bm must be non-null, since its size is read here and drives the fit scale.
        bitmapWidth = bm.getWidth();
        bitmapHeight = bm.getHeight();
        
        // Pans and the fit scale are set to NaN so the next matrix update recenters them and fits
        // the new bitmap. Rotation returns to upright.
        mPanDynamicsX.setState(Float.NaN, 0, SystemClock.elapsedRealtime());
        mPanDynamicsY.setState(Float.NaN, 0, SystemClock.elapsedRealtime());
        mRotationDynamics.setState(0, 0, SystemClock.elapsedRealtime());
        mRotationDynamics.mMaxPosition = 0;
        mRotationDynamics.mMinPosition = 0;
        zoomNormalizationFactor.setState(Float.NaN, 0, SystemClock.elapsedRealtime());
        updateImageAdjustmentMatrix();
    }
    
    public void setImageBitmap(final Bitmap bm, final int rotation) {
    	LogMethods.logMethod(tag);
        setImageBitmap(bm);

        // Same reset as the one-argument form, except that the rotation spring starts at and
        // targets the given angle instead of 0.
        zoomNormalizationFactor.setState(Float.NaN, 0, SystemClock.elapsedRealtime());
        mPanDynamicsX.setState(Float.NaN, 0, SystemClock.elapsedRealtime());
        mPanDynamicsY.setState(Float.NaN, 0, SystemClock.elapsedRealtime());
        mRotationDynamics.setState(rotation, 0, SystemClock.elapsedRealtime());
        mRotationDynamics.mMaxPosition = rotation;
        mRotationDynamics.mMinPosition = rotation;
        updateImageAdjustmentMatrix();
    }
    
    /** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
    	LogMethods.logMethod(tag);
        final float x = multiTouch.getX(0, event) - multiTouch.getX(1, event);
        final float y = multiTouch.getY(0, event) - multiTouch.getY(1, event);
        return (float)Math.hypot(x,y);
    }

    private void updateImageAdjustmentMatrix() {
    	LogMethods.logMethod(tag);
        Matrix adjust = new Matrix();

        // Maps the angle to 0 when the image is upright or upside down and to 1 at a quarter turn.
        // At 0, sin(-π/2) gives 0, at 90 sin(π/2) gives 1, and at 45 sin(0) gives 0.5. Negative
        // angles work too, since -90 % 180 = -90 gives 1.
        final float orientationInterpolationFactor = FloatMath.sin(((mRotationDynamics.mPosition % 180)/90 - 0.5f) * (float)Math.PI)*0.5f + 0.5f;

        // Effective bitmap size blends the width and height by that factor, so they swap fully at
        // 90 degrees.
        float bWidth = bitmapWidth + (bitmapHeight - bitmapWidth) * orientationInterpolationFactor;
        float bHeight = bitmapHeight + (bitmapWidth - bitmapHeight) * orientationInterpolationFactor;
        boolean setPostion = false;
        
        // Any NaN or infinite pan value, including the NaN set by resetZoom and setImageBitmap,
        // makes the pans snap to their max after the limits are rebuilt.
        if (Float.isNaN(mPanDynamicsX.mMaxPosition) || Float.isNaN(mPanDynamicsX.mMinPosition) || Float.isNaN(mPanDynamicsX.mPosition) ||
        		Float.isNaN(mPanDynamicsY.mMaxPosition) || Float.isNaN(mPanDynamicsY.mMinPosition) || Float.isNaN(mPanDynamicsY.mPosition) ||
        		Float.isInfinite(mPanDynamicsX.mMaxPosition) || Float.isInfinite(mPanDynamicsX.mMinPosition) || Float.isInfinite(mPanDynamicsX.mPosition) ||
        		Float.isInfinite(mPanDynamicsY.mMaxPosition) || Float.isInfinite(mPanDynamicsY.mMinPosition) || Float.isInfinite(mPanDynamicsY.mPosition)) {
        	setPostion = true;
        }
        
        float hRatio = getWidth() / bWidth;
        float vRatio = getHeight() / bHeight;
        final boolean isWider;
        // The smaller view/bitmap ratio is the fit scale. A 4000×3000 bitmap in a 1080×1920 view
        // gives hRatio 0.27 and vRatio 0.64, so the width fits and znf = 0.27.
        if (hRatio < vRatio) {
        	isWider = true;
        } else {
        	isWider = false;
        }
        if (isWider) {
	        zoomNormalizationFactor.mMaxPosition = hRatio;
	        zoomNormalizationFactor.mMinPosition = hRatio;
	    } else {
	    	zoomNormalizationFactor.mMaxPosition = vRatio;
	        zoomNormalizationFactor.mMinPosition = vRatio;
	    }
        // At zoom 1 or below, or when the value is unusable, the fit scale snaps to its target
        // instead of springing toward it.
        if (Float.isNaN(zoomNormalizationFactor.mPosition) || Float.isInfinite(zoomNormalizationFactor.mPosition) || zoomNormalizationFactor.mPosition == 0 || zoomFactor <= 1.0f) {
        	zoomNormalizationFactor.mPosition = zoomNormalizationFactor.mMaxPosition;
        }
        final float znf = zoomNormalizationFactor.mPosition;
        
        if (isWider) {
        	// The max pan is the bitmap extent minus the visible extent in bitmap pixels. In the
        	// example, Y gives 3000 − 1920/0.27 ≈ -4111. A negative max is halved to about -2056
        	// and pinned as min, max and position, which centers the image: 2056 × 0.27 ≈ 555
        	// screen px of margin above and below.
        	mPanDynamicsY.mMaxPosition = bHeight-getHeight()/znf/zoomFactor;
            if (mPanDynamicsY.mMaxPosition < 0) {
            	mPanDynamicsY.mMaxPosition *= 0.5f;
            	mPanDynamicsY.mMinPosition = mPanDynamicsY.mMaxPosition;
            	mPanDynamicsY.mPosition = mPanDynamicsY.mMaxPosition;
            } else {
            	mPanDynamicsY.mMinPosition = 0;
            }
        	mPanDynamicsX.mMaxPosition = bWidth-getWidth()/znf/zoomFactor;
            mPanDynamicsX.mMinPosition = 0;
        } else {
            mPanDynamicsX.mMaxPosition = bWidth-getWidth()/znf/zoomFactor;
            if (mPanDynamicsX.mMaxPosition < 0) {
            	mPanDynamicsX.mMaxPosition *= 0.5f;
            	mPanDynamicsX.mMinPosition = mPanDynamicsX.mMaxPosition;
            	mPanDynamicsX.mPosition = mPanDynamicsX.mMaxPosition;
            } else {
            	mPanDynamicsX.mMinPosition = 0;
            }
            mPanDynamicsY.mMaxPosition = bHeight-getHeight()/znf/zoomFactor;
            mPanDynamicsY.mMinPosition = 0;
        }
        if (setPostion) {
        	mPanDynamicsX.mPosition = mPanDynamicsX.mMaxPosition;
        	mPanDynamicsY.mPosition = mPanDynamicsY.mMaxPosition;
        }
        // Pre-operations apply to points first, in reverse order of these calls: rotate about the
        // bitmap center, shift so the rotated bounds start at the origin, subtract the pan offset,
        // then scale by zoomFactor × znf to screen pixels.
        adjust.setScale(zoomFactor*znf, zoomFactor*znf);
        adjust.preTranslate(-mPanDynamicsX.mPosition, -mPanDynamicsY.mPosition);
        adjust.preTranslate((bitmapHeight - bitmapWidth) * 0.5f * orientationInterpolationFactor, (bitmapWidth - bitmapHeight)*0.5f*orientationInterpolationFactor);
        adjust.preRotate(mRotationDynamics.mPosition, 0.5f * bitmapWidth, 0.5f * bitmapHeight);
        this.setImageMatrix(adjust);
        // Before layout the view has no size to fit against, so the update is retried every 20 ms
        // instead of redrawing.
        if (getWidth() != 0 && getHeight() != 0) {
	        invalidate();
        } else {
        	mHandler.removeCallbacks(mUpdateRunnable);
        	mHandler.postDelayed(mUpdateRunnable, FPS_delay);
        }
    }

    private void zoom(final float scale, final float pivotX, final float pivotY) {
    	LogMethods.logMethod(tag);
    	final float znf = zoomNormalizationFactor.mPosition;
    	// Zooming out is ignored at fit size or below. Steps outside 0.7..1.5 are discarded, which
    	// drops jumpy pinch or drag readings.
    	if (zoomFactor > 1.0f || scale > 1.0f) {
	    	if (scale < 1.5f && scale > 0.7f)  {
			   // pw and ph are the visible bitmap width and height before scaling. The pan shifts
			   // by (scale − 1) times the visible extent times the pivot's fraction of the view.
			   // With pw = 2000, a centered pivot and scale 1.1, that is +100 bitmap px.
			   final float pw = getWidth() / (zoomFactor * znf) ;
	           final float ph = getHeight() / (zoomFactor * znf) ;
	           zoomFactor *= scale;

	           final float pfx = pivotX / getWidth();
	           final float pfy = pivotY / getHeight();

	           mPanDynamicsX.mPosition += (scale-1) * pw * pfx;
	           mPanDynamicsY.mPosition += (scale-1) * ph * pfy;
	           applyLimits();
	           updateImageAdjustmentMatrix();
	    	}
        }
    }
    
    @SuppressWarnings("UnusedDeclaration")
    public void zoomIn() {
    	LogMethods.logMethod(tag);
        // Steps of 1.1 and 0.9 about the view center both fall inside zoom's accepted range.
        zoom(1.1f, getWidth() >> 1, getHeight() >> 1);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void zoomOut() {
    	LogMethods.logMethod(tag);
        zoom(0.9f, getWidth() >> 1, getHeight() >> 1);
    }

    /**
     * Called from applyLimits after zoomFactor is clamped, before the matrix is rebuilt.
     */
    abstract public void updated();
}
