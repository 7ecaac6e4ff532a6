/*
 * Attribute ids for defaultColumnWidth then layoutPrefsKey; index positions follow this order.
 */
package com.brivinor.lightspeed;

public abstract class StyleableIds {
	public static final int[] attributeIds = {R.attr.defaultColumnWidth, R.attr.layoutPrefsKey};
}
