/*
 * Pairs a nullability qualifier with a flag that marks it as warning-only. The one-argument
 * constructor defaults that flag to false.
 */
package app.types

data class NullabilityQualifierWithMigrationStatus(
    @JvmField public val qualifier: NullabilityQualifier,
    @JvmField public val isForWarningOnly: Boolean
) {
    constructor(qualifier: NullabilityQualifier) : this(qualifier, false)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NullabilityQualifierWithMigrationStatus) return false
        // Qualifiers are compared by reference, so two distinct but equal qualifier objects make
        // the pair unequal.
        if (this.qualifier !== other.qualifier) return false
        return this.isForWarningOnly == other.isForWarningOnly
    }

    override fun hashCode(): Int {
        return (this.qualifier.hashCode() * 31) + isForWarningOnly.hashCode()
    }

    override fun toString(): String {
        return "NullabilityQualifierWithMigrationStatus(qualifier=$qualifier, isForWarningOnly=$isForWarningOnly)"
    }
}
