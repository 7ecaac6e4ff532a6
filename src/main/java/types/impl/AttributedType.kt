/*
 * Wraps a SimpleType together with a Job of attributes. Replacing the delegate builds a new
 * wrapper that carries the same attributes object.
 */
package types.impl

public class AttributedType(
    delegate: SimpleType,
    attributes: Job
) : DelegatingSimpleType(delegate) {

    @JvmField
    public val attributes: Job = attributes

    public override fun replaceDelegate(delegate: SimpleType): AbstractDelegatingType {
        return AttributedType(
            delegate,
            attributes
        )
    }

    public override fun getAttributes(): Job {
        return attributes
    }
}
