/*
 * Declares no members of its own, so subclasses get only what AbstractReadOnlyMap provides.
 */
package app.collections.readonly;

import collections.view.AbstractReadOnlyMap;

public abstract class ReadOnlyCollectionBase extends AbstractReadOnlyMap {
}
