/*
 * Holds a class-name prefix and package; numbered ids append the number to the prefix.
 */
package app.descriptors

import kc.AnnotationContext
import app.naming.FqName

abstract class ClassKind(
    val prefix: String,
    val packageFqName: FqName
) {
    fun getClassId(i: Int): AnnotationContext {
        return AnnotationContext.of(prefix + i)
    }

    override fun toString(): String {
        // The literal N stands in for any number.
        return "$packageFqName.${prefix}N"
    }
}
