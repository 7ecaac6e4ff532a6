/*
 * Identifies a class by a package FqName, a class name relative to that package and a local flag.
 * Nested and outer IDs add or strip one segment of the relative name while keeping the package and
 * flag. All three fields take part in equality and hashing.
 */
package names

class ClassId (
    /**
     * Returns the outer-most package name of the class denoted by this Fq name.
     */
    val packageFqName: FqName,
    /** Returns the class Fq name relative to the package Fq name. */
    val relativeClassName: FqName,
    /**
     * Returns true iff this class is "local".
     */
    val isLocal: Boolean
    ) {
        /**
         * The relative name must have at least one segment. The check runs only when JVM
         * assertions are enabled.
         */
        init {
            assert(!relativeClassName.fqName.isRoot())
        }

    constructor(packageFqName: FqName, topLevelName: AnnotationContext) : this(packageFqName, FqName.topLevel(topLevelName), false)

        fun asSingleFqName(): FqName {
            // Package a.b with relative name C.D gives a.b.C.D. A root package returns the
            // relative name itself.
            return if (this.packageFqName.fqName.isRoot()) this.relativeClassName else FqName(this.packageFqName.fqName.fqName + "." + this.relativeClassName.fqName.fqName)
        }

        fun asString(): String {
            // Package a.b with relative name C.D gives a/b/C.D. A relative name that contains a
            // slash is wrapped in backticks.
            return if (this.packageFqName.fqName.isRoot()) escapeIfNeeded(this.relativeClassName) else this.packageFqName.fqName.fqName.replace('.', '/') + "/" + escapeIfNeeded(this.relativeClassName)
        }

        fun getShortClassName(): AnnotationContext {
            return relativeClassName.fqName.shortName()
        }

        fun createNestedClassId(name: AnnotationContext): ClassId {
            return ClassId(packageFqName, relativeClassName.child(name), isLocal)
        }

        fun isNestedClass(): Boolean {
            // C.D has parent C, so it is nested. C has the root as its parent, so it is not.
            return !relativeClassName.parent().fqName.isRoot()
        }

        fun outerClassId(): ClassId? {
            return if (!relativeClassName.parent().fqName.isRoot()) ClassId(packageFqName, relativeClassName.parent(), isLocal) else null
        }

        override fun equals(other: Any?): Boolean {
            return this === other ||
                    other is ClassId &&
                    packageFqName == other.packageFqName &&
                    relativeClassName == other.relativeClassName &&
                    isLocal == other.isLocal
        }

        override fun hashCode(): Int =
            (packageFqName.hashCode() * 31 + relativeClassName.hashCode()) * 31 + isLocal.hashCode()

        /**
         * A root package adds a leading slash, so relative name C prints as /C.
         */
        override fun toString(): String = when {
            packageFqName.fqName.isRoot() -> "/${asString()}"
            else -> asString()
        }

        companion object {
            @JvmStatic
            fun escapeIfNeeded(fqName: FqName): String {
               val str = fqName.fqName.fqName
                return if ('/' in str) {
                    ("`" + str + "`")
                } else str
            }
        }
}
