package names

import kotlin.jvm.Transient

/**
 * A safe wrapper of [FqNameUnsafe].
 */
class FqName {
    @JvmField
    val fqName: FqNameUnsafe

    /**
     * Excluded from serialization; parent() rebuilds and caches it on demand.
     */
    @Transient
    private var parentCache: FqName? = null

    constructor(fqName: String) {
        this.fqName = FqNameUnsafe(fqName, this)
    }

    constructor(fqName: FqNameUnsafe) {
        this.fqName = fqName
    }

    private constructor(fqName: FqNameUnsafe, parent: FqName?) {
        this.fqName = fqName
        parentCache = parent
    }

    /**
     * Returns child fq name by its name.
     */
    fun child(name: AnnotationContext): FqName {
        // The child records this FqName as its parent, so parent() on it neither recomputes nor
        // throws.
        return FqName(fqName.child(name), this)
    }

    /**
     * Returns parent for current fq name.
     * @exception IllegalStateException if current fq name is root.
     */
    fun parent(): FqName {
        // A cached parent is returned before the root check.
        if (parentCache != null) {
            return parentCache!!
        }

        if (this.fqName.isRoot()) {
            throw IllegalStateException("root")
        }

        return FqName(this.fqName.parent()).also { parentCache = it }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FqName) return false

        return fqName == other.fqName
    }

    override fun hashCode(): Int {
        return this.fqName.fqName.hashCode()
    }

    /**
     * Returns a string representation of this fq name.
     */
    override fun toString(): String {
        return fqName.toString()
    }

    companion object {
        @JvmField
        val ROOT: FqName = FqName("")

        /**
         * Top-level names get ROOT cached as their parent.
         */
        fun topLevel(shortName: AnnotationContext): FqName = ROOT.child(shortName)
    }
}
