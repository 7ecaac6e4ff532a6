/*
 * Wraps a non-flexible type as a type variable that is never marked nullable. The attribute and
 * delegate operations rewrap their results, so the wrapper survives them. Asking for a nullable
 * version returns the nullable delegate instead. substitutionResult makes a substituted type
 * not-null, wrapping only type parameters again.
 */
package app.types

import com.google.android.gms.internal.auth.K_2
import kotlin.NoWhenBranchMatchedException
import types.factory.TypeFactory
import types.impl.BoundedType
import types.impl.NonFlexibleType
import types.impl.ResolvedType
import types.impl.SimpleType
import types.impl.SubstitutableTypeParameter
import types.impl.TypeAttributeSet
import types.impl.TypeChecks
import types.impl.TypeNode

class NotNullDelegate(private val delegate: NonFlexibleType) : SimpleType(), SubstitutableTypeParameter {
    override fun withNullability(newNullability: Boolean): NonFlexibleType {
        // Requesting non-null returns this wrapper itself. Requesting nullable unwraps to the
        // delegate made nullable.
        return if (newNullability) delegate.withNullability(true) else this
    }

    override fun replaceAttributes(newAttributes: TypeAttributeSet): NonFlexibleType {
        // The delegate takes the new attributes and is wrapped again.
        return NotNullDelegate(delegate.replaceAttributes(newAttributes))
    }

    override fun withAttributes(newAttributes: TypeAttributeSet): ResolvedType {
        // Same as replaceAttributes, typed as ResolvedType.
        return NotNullDelegate(delegate.replaceAttributes(newAttributes))
    }

    override fun isMarkedNullable(): Boolean {
        return false
    }

    override fun delegateType(): NonFlexibleType {
        return delegate
    }

    override fun replaceDelegate(newDelegate: NonFlexibleType): SimpleType {
        return NotNullDelegate(newDelegate)
    }

    override fun isTypeVariable(): Boolean {
        return true
    }

    /**
     * Example: a replacement that is neither a type parameter nor nullable comes back unchanged. A
     * nullable NonFlexibleType comes back non-null and is wrapped only if it is a type parameter.
     * A BoundedType has each bound treated the same way and is rebuilt as a flexible type.
     */
    override fun substitutionResult(replacement: TypeNode): ResolvedType {
        val origin = replacement.unwrap()
        if (!TypeChecks.isTypeParameter(origin) && !TypeChecks.isNullable(origin)) {
            return origin
        }
        if (origin is NonFlexibleType) {
            val makeSimpleTypeDefinitelyNotNullOrNotNull = origin.withNullability(false)
            return if (TypeChecks.isTypeParameter(origin)) {
                NotNullDelegate(makeSimpleTypeDefinitelyNotNullOrNotNull)
            } else {
                makeSimpleTypeDefinitelyNotNullOrNotNull
            }
        }
        if (origin is BoundedType) {
            val lower = origin.lowerBound
            val lower2 = lower.withNullability(false)
            val lowerResult: NonFlexibleType = if (TypeChecks.isTypeParameter(lower)) NotNullDelegate(lower2) else lower2
            val upper = origin.upperBound
            val upper2 = upper.withNullability(false)
            val upperResult: NonFlexibleType = if (TypeChecks.isTypeParameter(upper)) NotNullDelegate(upper2) else upper2
            return K_2.t(TypeFactory.flexibleType(lowerResult, upperResult), K_2.h(origin))
        }
        // Reached only when the unwrapped type is neither NonFlexibleType nor BoundedType.
        throw NoWhenBranchMatchedException()
    }
}
