/*
 * Records one signature shape for a function under a single type name. The flags value chosen at
 * construction selects a fixed sequence of parameter, returns and returnsPrimitive calls on the
 * given FunctionScope. Each call passes the name together with one or more TypeConstants
 * qualifiers.
 */
package app.types

class SignatureInvoker(
    @JvmField val name: String,
    @JvmField val flags: Int
) : Function1<FunctionScope, Unit> {
    override fun invoke(function: FunctionScope) {
        // Example: flags 14 declares three parameters and then a primitive boolean return. Flags
        // 1, 2, 5, 6 and 25 all make the same single parameter call. Flags 3, 4, 7, 8, 9 and 10
        // all make the same single returns call.
        when (flags) {
            0 -> {
                // Passing two qualifiers gives the parameter's type two qualifier positions rather
                // than one.
                function.parameter(name, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_PLATFORM)
            }
            1 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM)
            }
            2 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM)
            }
            3 -> {
                function.returns(name, TypeConstants.NOT_PLATFORM)
            }
            4 -> {
                function.returns(name, TypeConstants.NOT_PLATFORM)
            }
            5 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM)
            }
            6 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM)
            }
            7 -> {
                function.returns(name, TypeConstants.NOT_PLATFORM)
            }
            8 -> {
                function.returns(name, TypeConstants.NOT_PLATFORM)
            }
            9 -> {
                function.returns(name, TypeConstants.NOT_PLATFORM)
            }
            10 -> {
                function.returns(name, TypeConstants.NOT_PLATFORM)
            }
            11 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_PLATFORM)
            }
            12 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                // Flags 12, 13, 16 and 18 give the same two parameters and a nullable return.
                function.returns(name, TypeConstants.NULLABLE)
            }
            13 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                function.returns(name, TypeConstants.NULLABLE)
            }
            14 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                // Flags 14, 17, 23 and 24 end in a primitive boolean return instead of a named
                // return type.
                function.returnsPrimitive(kotlin.reflect.jvm.internal.impl.resolve.jvm.JvmPrimitiveType.BOOLEAN)
            }
            15 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_PLATFORM)
            }
            16 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                function.returns(name, TypeConstants.NULLABLE)
            }
            17 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_PLATFORM)
                function.returnsPrimitive(kotlin.reflect.jvm.internal.impl.resolve.jvm.JvmPrimitiveType.BOOLEAN)
            }
            18 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                function.returns(name, TypeConstants.NULLABLE)
            }
            19 -> {
                // Flags 19 to 22 are the only cases here that use NOT_NULLABLE or a nullable-only
                // return alone.
                function.returns(name, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_NULLABLE)
            }
            20 -> {
                function.returns(name, TypeConstants.NOT_NULLABLE)
            }
            21 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_NULLABLE)
            }
            22 -> {
                function.returns(name, TypeConstants.NULLABLE)
            }
            23 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                function.returnsPrimitive(kotlin.reflect.jvm.internal.impl.resolve.jvm.JvmPrimitiveType.BOOLEAN)
            }
            24 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                function.returnsPrimitive(kotlin.reflect.jvm.internal.impl.resolve.jvm.JvmPrimitiveType.BOOLEAN)
            }
            25 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM)
            }
            26 -> {
                // Flag 26 gives the return two NOT_PLATFORM qualifiers.
                function.returns(name, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_PLATFORM)
            }
            27 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                function.parameter(name, TypeConstants.NOT_PLATFORM)
            }
            28 -> {
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                function.returns(name, TypeConstants.NOT_PLATFORM)
            }
            else -> {
                // Any flags value outside 0 to 28, including a negative one, gives two parameters
                // and a NOT_PLATFORM return.
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                function.parameter(name, TypeConstants.NOT_PLATFORM)
                function.returns(name, TypeConstants.NOT_PLATFORM)
            }
        }
    }
}
