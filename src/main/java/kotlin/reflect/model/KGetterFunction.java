/*
 * KMutableFunction that is also an ActionCallback and declares no members.
 */
package kotlin.reflect.model;

import functions.ActionCallback;

public interface KGetterFunction extends KMutableFunction, ActionCallback {}
