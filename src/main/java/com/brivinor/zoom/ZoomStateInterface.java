/*
 * Declares one query: whether a view sits at minimum zoom.
 */
package com.brivinor.zoom;

public interface ZoomStateInterface{
	boolean isZoomMin();
}
