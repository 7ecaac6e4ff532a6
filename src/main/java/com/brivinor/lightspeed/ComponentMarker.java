package com.brivinor.lightspeed;

/**
 * Marker for the application component; the generated component is cast to it on start-up.
 */
public interface ComponentMarker {}
