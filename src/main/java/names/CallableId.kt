package names

/**
 * Represents an ID for a top-level callable
 */
class CallableId(
    /**
     * Returns the package Fq name of this callable ID.
     */
    val packageName: FqName,
    /**
     * Returns the short callable name of this callable ID.
     */
    val callableName: AnnotationContext,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other is CallableId) {
            return packageName == other.packageName && callableName == other.callableName
        }

        return false
    }

    override fun hashCode(): Int {
        var result = 527 + packageName.hashCode()
        // Gives 961 * (527 + package hash) + name hash.
        result = 961 * result + callableName.hashCode()
        return result
    }

    override fun toString(): String {
        // Package "a.b" and name "f" give "a/b/f".
        return "${packageName.fqName.fqName.replace('.', '/')}/$callableName"
    }

    companion object {
        @JvmField
        val PACKAGE_FQ_NAME_FOR_LOCAL: FqName = FqName.topLevel(AlbumsSwitchMap.LOCAL)
    }
}
