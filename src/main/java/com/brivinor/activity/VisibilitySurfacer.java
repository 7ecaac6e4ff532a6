/*
 * Declares one query that implementers answer with their current visibility.
 */
package com.brivinor.activity;

public interface VisibilitySurfacer {
	boolean isVisible();
}
