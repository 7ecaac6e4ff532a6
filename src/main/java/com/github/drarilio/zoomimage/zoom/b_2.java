/*
 * Declares an empty marker interface that the zoom package's c_2 implements.
 */
package com.github.drarilio.zoomimage.zoom;

public interface b_2 {}
