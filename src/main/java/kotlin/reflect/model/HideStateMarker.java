/*
 * Marker interface adding nothing beyond HideState.
 */
package kotlin.reflect.model;

public interface HideStateMarker extends HideState
{
}
