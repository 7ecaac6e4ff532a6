/*
 * Both lookups use tables held by d_2: a resolves the mutable name found in d_2.k against the
 * read-only class and throws IllegalArgumentException when no name is listed, while c returns
 * builtIns' class for the entry in d_2.h, or null when there is none.
 */
package Lb

object e_2 : Gc.b_2<Mb.c_2> {

    // Maps a read-only collection class to its mutable counterpart
    @JvmStatic
    fun a(readOnlyClass: Mb.f_2): Mb.f_2 {
        val name = nc.d_2.g(readOnlyClass)
        val mutableName = d_2.k[name] as kc.c_2?
            ?: throw IllegalArgumentException("Given class $readOnlyClass is not a read-only collection")
        return rc.d_2.e(readOnlyClass).j(mutableName)
    }

    @JvmStatic
    fun c(className: kc.c_2, builtIns: kotlin.reflect.jvm.internal.impl.builtins.i_2): Mb.f_2? {
        val classId = d_2.h[className.a] as kc.b_2?
        if (classId != null) {
            return builtIns.j(classId.a())
        }
        return null
    }

    @Suppress("UNCHECKED_CAST")
    override fun b(current: Mb.c_2): Iterable<Mb.c_2> = current.a().k() as Iterable<Mb.c_2>
}
