/*
 * Marker interface adding nothing beyond BaseFragment.
 */
package kotlin.reflect.model;

public interface KClassifierRef extends BaseFragment
{
}
