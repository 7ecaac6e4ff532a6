/*
 * Node visitor whose test answers whether to keep going and whose getValue reports the result, in
 * three modes chosen by kind. Kind 0 raises a sticky flag once the predicate matches any node;
 * kind 1 classifies a class member through the visibility lists; kind 2 keeps the first member
 * accepted by the predicate.
 */
package app.visibility

import app.callbacks.memberKey
import descriptors.JavaClassDescriptor
import descriptors.JavaMemberDescriptor
import functions.Function1
import java.io.Serializable
import kotlin.jvm.internal.Ref
import Lb.Visibility
import Lb.VisibilityLists

class ClassifierFilter : NodeVisitor {
    @JvmField val data: Serializable
    @JvmField val kind: Int
    @JvmField val value: Any

    /**
     * data must suit kind: a BooleanArray for 0 and a Ref.ObjectRef otherwise; for kind 1, value
     * is the String passed to memberKey.
     */
    constructor(value: Any, data: Serializable, kind: Int) : super() {
        this.kind = kind
        this.value = value
        this.data = data
    }

    constructor(data: Ref.ObjectRef<Any?>, value: Function1<Any, Boolean>) : super() {
        this.kind = 2
        this.data = data
        this.value = value
    }

    override fun accept(it: Any) {
        when (kind) {
            2 -> {
                val nested = it as JavaMemberDescriptor
                val box = data as Ref.ObjectRef<Any?>
                // Only the first match is kept; later matches are ignored once the box is filled.
                if (box.element == null && (value as Function1<Any, Boolean>).invoke(nested)) {
                    box.element = nested
                }
            }
        }
    }

    override fun test(it: Any): Boolean {
        when (kind) {
            0 -> {
                val stop = data as BooleanArray
                if ((value as Function1<Any, Boolean>).invoke(it)) stop[0] = true
                return !stop[0]
            }
            1 -> {
                val classifier = it as JavaClassDescriptor
                val box = data as Ref.ObjectRef<Any?>
                val key = memberKey(classifier, value as String)
                when {
                    // The check order sets priority: a key in both hidden and visible yields
                    // HIDDEN. A key in no list leaves the box unchanged.
                    VisibilityLists.hidden.contains(key) -> box.element = Visibility.HIDDEN
                    VisibilityLists.visible.contains(key) -> box.element = Visibility.VISIBLE
                    VisibilityLists.deprecatedListMethods.contains(key) -> box.element = Visibility.DEPRECATED_LIST_METHODS
                    VisibilityLists.drop.contains(key) -> box.element = Visibility.DROP
                }
                return box.element == null
            }
            else -> {
                val box = data as Ref.ObjectRef<*>
                return box.element == null
            }
        }
    }

    override fun getValue(): Any? {
        return when (kind) {
            0 -> (data as BooleanArray)[0]
            // No match maps to NOT_CONSIDERED.
            1 -> (data as Ref.ObjectRef<*>).element as Visibility? ?: Visibility.NOT_CONSIDERED
            else -> (data as Ref.ObjectRef<*>).element as JavaMemberDescriptor?
        }
    }
}
