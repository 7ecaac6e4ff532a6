/*
 * Reads the pointer count and per-pointer X and Y of a MotionEvent through reflection, so the same
 * calls work whether or not the indexed MotionEvent methods are found. The constructor looks up
 * getX(int), getY(int) and getPointerCount() and sets a static flag only if all three are found.
 * Each reader then either invokes the looked-up method or falls back to the single-touch values.
 * Reflection failures during a read are swallowed and leave the default result of 0.
 */
package com.wellenor.vault.helpers;

import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Looks up the multi touch methods of MotionEvent by reflection at the start. If they exist on the device they are
 * used for X, Y and pointer counts. Otherwise only single point touches are reported.
 */
public class MultiTouchHelper
{
	private static final String TAG  = "Vaulty-MultiTouchHelper";

	// Multi-touch start
	private static Method mMotionEvent_GetX;

	private static final Class[] mMotionEvent_GetXSignature =
	{ int.class };

	private static final Class[] mMotionEvent_GetYSignature =
	{ int.class };

	private static final Class[] mMotionEvent_GetPointerCountSignature =
	{};

	/**
	 * Reused for every getX call: its single slot is overwritten with the pointer index just
	 * before each invoke.
	 */
	private final Object[] mMotionEvent_GetXArgs = new Object[1];

	private final Object[] mMotionEvent_GetPointerCountArgs = new Object[] {};

	private final Object[] mMotionEvent_GetYArgs = new Object[1];

	/**
	 * Static, so it is shared by all instances and the most recent constructor run decides it.
	 */
	private static boolean Multitouch = false;

	private Method mMotionEvent_GetY;

	private Method mMotionEvent_GetPointerCount;

	public MultiTouchHelper()
	{
		LogMethods.logMethod(TAG);
		try
		{
			mMotionEvent_GetX = MotionEvent.class.getMethod("getX", mMotionEvent_GetXSignature);
			mMotionEvent_GetY = MotionEvent.class.getMethod("getY", mMotionEvent_GetYSignature);
			mMotionEvent_GetPointerCount = MotionEvent.class.getMethod("getPointerCount", mMotionEvent_GetPointerCountSignature);
			Multitouch = true;
		}
		catch (SecurityException e)
		{
			Multitouch = false;
		}
		catch (NoSuchMethodException e)
		{
			Multitouch = false;
		}
	}

	public int getPointerCount(MotionEvent event)
	{
		LogMethods.logMethod(TAG);
		// Stays 0 if the reflective call throws, so a failed read reports no pointers.
		int out = 0;
		if (!Multitouch)
		{
			out = 1;
		}
		else
		{
			try
			{
				out = (Integer) mMotionEvent_GetPointerCount.invoke(event, mMotionEvent_GetPointerCountArgs);
			}
			catch (IllegalArgumentException e)
			{}
			catch (IllegalAccessException e)
			{}
			catch (InvocationTargetException e)
			{}
		}
		return out;
	}

	public float getX(int p, MotionEvent event)
	{
		LogMethods.logMethod(TAG);
		float out = 0;
		// Without multitouch only pointer 0 has a value; any other index skips both branches and
		// returns 0, e.g. getX(1, event) gives 0.
		if (!Multitouch && p == 0)
		{
			out = event.getX();
		}
		else if (Multitouch)
		{
			try
			{
				mMotionEvent_GetXArgs[0] = p;
				// invoke returns the float boxed as a Float, which the cast unboxes.
				out = (Float) mMotionEvent_GetX.invoke(event, mMotionEvent_GetXArgs);
			}
			catch (IllegalArgumentException e)
			{}
			catch (IllegalAccessException e)
			{}
			catch (InvocationTargetException e)
			{}
		}
		return out;
	}

	public float getY(int p, MotionEvent event)
	{
		LogMethods.logMethod(TAG);
		float out = 0;
		if (!Multitouch && p == 0)
		{
			out = event.getY();
		}
		else if (Multitouch)
		{
			try
			{
				mMotionEvent_GetYArgs[0] = p;
				out = (Float) mMotionEvent_GetY.invoke(event, mMotionEvent_GetYArgs);
			}
			catch (IllegalArgumentException e)
			{}
			catch (IllegalAccessException e)
			{}
			catch (InvocationTargetException e)
			{}
		}
		return out;
	}
}
