/*
 * Scope that supplies contributed functions only for regular and object class kinds, passing true
 * only for objects.
 */
package app.descriptors

import app.functions.ContributedFunctions
import kotlin.reflect.jvm.internal.impl.descriptors.impl.b_2
import kotlin.reflect.jvm.internal.impl.resolve.scopes.i_2
import kotlin.reflect.jvm.internal.impl.storage.m_2

class LazyPackageScope(
    storage: m_2,
    containingDeclaration: b_2
) : i_2(storage, containingDeclaration) {

    /**
     * Throws ClassCastException if the inherited b is not a LazyClassDescriptor; any other kind
     * yields an empty list.
     */
    override fun h() =
        (b as LazyClassDescriptor).let { descriptor ->
            when (descriptor.kind) {
                RegularKind -> listOf(ContributedFunctions.create(descriptor, false))
                ObjectKind -> listOf(ContributedFunctions.create(descriptor, true))
                else -> emptyList()
            }
        }
}
