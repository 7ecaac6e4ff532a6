/*
 * Looks up MotionEvent's indexed getX/getY and getPointerCount by reflection in the constructor. A
 * static flag records whether all three were found. When the flag is set, the accessors call those
 * methods. Otherwise they fall back to single-pointer answers: a count of 1, and plain
 * getX()/getY() for pointer index 0. A reflective call that throws yields 0. The flag and methods
 * are set only by the constructor, so an instance must be built before the accessors are used.
 */
package com.brivinor.zoom;

import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("TryWithIdenticalCatches")
public class MultiTouchHelper {

	private static final String tag = "Vaulty-MultiTouchHelper";
	/**
	 * Shared by all instances, false until a constructor runs, and overwritten by each later
	 * constructor.
	 */
	private static boolean Multitouch;

	private static final Class[] mMotionEvent_GetXSignature = new Class[] { int.class };

	private static final Class[] mMotionEvent_GetYSignature = new Class[] { int.class };

	private static final Class[] mMotionEvent_GetPointerCountSignature = new Class[] { };

	/**
	 * Static, unlike the getY and getPointerCount methods, which are held per instance.
	 */
	private static Method mMotionEvent_GetX;
	private Method mMotionEvent_GetY;

	/**
	 * Reused for every getX call; its one slot is overwritten with the pointer index before each
	 * invoke.
	 */
	private final Object[] mMotionEvent_GetXArgs = new Object[1];

	private final Object[] mMotionEvent_GetPointerCountArgs = new Object[0];

	private Method mMotionEvent_GetPointerCount;

	private final Object[] mMotionEvent_GetYArgs = new Object[1];

	public MultiTouchHelper() {
		try {
			mMotionEvent_GetX = MotionEvent.class.getMethod(
					"getX", mMotionEvent_GetXSignature);
			mMotionEvent_GetY = MotionEvent.class.getMethod(
					"getY", mMotionEvent_GetYSignature);
			mMotionEvent_GetPointerCount = MotionEvent.class.getMethod(
					"getPointerCount", mMotionEvent_GetPointerCountSignature);

			Multitouch = true;
		} catch (SecurityException | NoSuchMethodException se) {
			Multitouch = false;
		}
	}

	/**
	 * Returns 1 without multitouch support, and 0 if the reflective call throws.
	 */
	public int getPointerCount(final MotionEvent event) {
		if (!Multitouch) {
			return 1;
		}
		try {
			return (Integer) mMotionEvent_GetPointerCount.invoke(event,
					mMotionEvent_GetPointerCountArgs);
		} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
		}
		return 0;
	}

	/*
     * @see android.view.MotionEvent#getX(int)
     *
     * Calls MotionEvent.getX(int) if it is available; otherwise, calls
     * MotionEvent.getX().
     */
	public float getX(final int pointerIndex, final MotionEvent event) {
		// Without multitouch only index 0 gets an answer. For example, getX(1, event) falls
		// through to return 0f.
		if ((!Multitouch) && pointerIndex == 0) {
			return event.getX();
		}
		if (Multitouch) {
			try {
				mMotionEvent_GetXArgs[0] = (Integer) pointerIndex;
				return (Float) mMotionEvent_GetX.invoke(event,
						mMotionEvent_GetXArgs);
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			}
		}
		return (float) 0;
	}

	public float getY(final int pointerIndex, final MotionEvent event) {
		if ((!Multitouch) && pointerIndex == 0) {
			return event.getY();
		}
		if (Multitouch) {
			try {
				mMotionEvent_GetYArgs[0] = (Integer) pointerIndex;
				return (Float) mMotionEvent_GetY.invoke(event,
						mMotionEvent_GetYArgs);
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			}
		}
		return (float) 0;
	}

}
