package com.brivinor.helpers;

/**
 * Contains a lot of static data
 *
 */
public class ThreadMessageConstants {

	/**
	 * Values are degrees, with the sign giving the direction: +90 clockwise, -90 counterclockwise.
	 */
	public static class Rotation {
		/**
		 * Rotate the current large representation of the image clockwise
		 */
		public static final int CLOCKWISE = 90;
		
		/**
		 * Rotates the current large representation of the image counter clockwise
		 */
		public static final int COUNTERCLOCKWISE = -90;
	}
	
	/**
	 * The data that needs to be sent to the activity thread for the requested action
	 */
	public class ThreadActivity {
		/**
		 * Used for the ListThread to send the list over to the Activity
		 */
		public static final int LOAD_LIST = 0;
	
		/**
		 * sending image data back for the thumbnail adapter
		 */	
		public static final int ITHUMB = 2;

		/**
		 * sending image data back for opening in a list view
		 */	
		public static final int LOAD = 3;
		
		/**
		 * Sending image data back for opening in a list view if it's already loaded with a thumbnail
		 */
		public static final int LOAD_FAST = 6;
		
		/**
		 * Codes must stay distinct within ThreadActivity because each identifies one message type.
		 * They are not contiguous, so choose new values from unused numbers.
		 */
		public static final int VIDEO = 4;
		
		public static final int ZOOM = 5;
		
		public static final int SKIP_VIDEO_ZOOM = 15;
		
		public static final int ADVANCE_SLIDE = 20;

		public static final int ROTATE = 16;
		
		public static final int UPDATE_IMPORT_PROGRESS = 21;

		public static final int IMPORT_FINISHED = 22;
		
	}
	

}
