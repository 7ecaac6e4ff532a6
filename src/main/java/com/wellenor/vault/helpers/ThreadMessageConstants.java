/*
 * Holds integer codes for messages passed from worker threads to an activity, plus rotation angles
 * in degrees. The ThreadActivity codes are distinct values from 0 to 22, with 10 unused. Their
 * declaration order does not follow their numeric order. A new code must take an unused value,
 * since a duplicate would make two messages impossible to tell apart.
 */
package com.wellenor.vault.helpers;

public class ThreadMessageConstants
{
	public class ThreadActivity
	{
		public static final int LOAD_LIST           = 0;

		public static final int THUMB               = 1;

		public static final int ITHUMB              = 2;

		public static final int LOAD                = 3;

		public static final int VIDEO               = 4;

		public static final int ZOOM                = 5;

		public static final int LOAD_FAST           = 6;

		public static final int THUMB_FORCED        = 7;

		public static final int UPDATE_LOADING_PROGRESS = 8;

		public static final int START_LOADING_PROGRESS = 9;

		public static final int MULTI_HIDE          = 11;

		public static final int MULTI_DELETE        = 12;

		public static final int SKIP_VIDEO_ZOOM     = 15;

		public static final int ROTATE              = 16;

		public static final int MULTI_SHARE         = 17;

		/**
		 * Numbered 13 and 14 although declared after 17, so read the values rather than the order.
		 */
		public static final int UPDATE_PROGRESS     = 13;

		public static final int HIDE_PROGRESS       = 14;

		public static final int UPDATE_PROGRESS_TITLE = 18;

		public static final int SD_FULL             = 19;

		public static final int ADVANCE_SLIDE       = 20;

		public static final int UPDATE_IMPORT_PROGRESS = 21;

		public static final int IMPORT_FINISHED     = 22;

	}

	public static class Rotation
	{
		/**
		 * The opposite sign of CLOCKWISE, so applying one and then the other sums to 0 degrees.
		 */
		public static final int COUNTERCLOCKWISE = -90;

		public static final int CLOCKWISE = 90;
	}
}
