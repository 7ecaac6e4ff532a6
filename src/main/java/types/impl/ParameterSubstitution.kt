package types.impl

import descriptors.TypeParameterDescriptor

public class ParameterSubstitution(
    @JvmField public val parameters: ArrayList<TypeConstructor>
) : TypeSubstitution() {

    // Listed parameters are replaced by star projections; all other keys are left alone.
    public override operator fun get(key: TypeConstructor): TypeProjection? {
        if (parameters.contains(key)) {
            // Assumes every listed constructor's declaration descriptor is a
            // TypeParameterDescriptor; any other kind fails the cast.
            return TypeUtils.makeStarProjection(key.declarationDescriptor as TypeParameterDescriptor)
        }
        return null
    }
}
