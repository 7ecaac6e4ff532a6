/*
 * Holds one shared directions companion, created once when the class loads, for static access.
 */
package app.actioncenter;

import com.brivinor.actioncenter.ActionCenterFragmentDirections$Companion;

public abstract class ActionCenterHolder {
   public static final ActionCenterFragmentDirections$Companion companion = new ActionCenterFragmentDirections$Companion(null);
}
