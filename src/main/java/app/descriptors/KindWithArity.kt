/*
 * Pairs a ClassKind with an arity, compared by value.
 */
package app.descriptors

data class KindWithArity(
    val kind: ClassKind,
    val arity: Int
)
