/*
 * Adapts the member deserializer's function-loading call into a two-argument function reference:
 * invoke passes the second argument to loadFunction on the first and returns its result unchanged.
 */
package app.reflect.metadata

import functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.MemberDeserializer
import proto.FileOptions

class LoadFunctionAdapter(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), Function2<MemberDeserializer, FileOptions, Any?> {

    override fun invoke(p0: MemberDeserializer, p1: FileOptions): Any? {
        return p0.loadFunction(p1)
    }

    companion object {
        /**
         * Shared instance; the arity 2 and the JVM signature describe the referenced member for
         * reflection.
         */
        @JvmField
        val INSTANCE = LoadFunctionAdapter(2, MemberDeserializer::class.java, "loadFunction", "loadFunction(Lorg/jetbrains/kotlin/metadata/ProtoBuf\$Function;)Lorg/jetbrains/kotlin/descriptors/SimpleFunctionDescriptor;", 0)
    }
}
