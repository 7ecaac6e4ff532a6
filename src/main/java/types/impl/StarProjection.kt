/*
 * Represents a star projection with out variance. Its type is a SimpleType taken from the given
 * built-ins once, at construction. refine ignores the refiner and returns this same instance.
 */
package types.impl

import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeRefiner

public class StarProjection(
    kotlinBuiltIns: KotlinBuiltIns
) : TypeProjection() {

    @JvmField
    public val anyType: SimpleType = kotlinBuiltIns.p()

    public override val isStarProjection: Boolean
        get() = true

    public override val projectionKind: Variance
        get() = Variance.OUT_VARIANCE

    public override val type: KotlinType
        get() = anyType

    public override fun refine(kotlinTypeRefiner: KotlinTypeRefiner): TypeProjection {
        return this
    }
}
