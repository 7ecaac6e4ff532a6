/*
 * Records a signature shape that uses two type names. The first name is used for the leading
 * parameter, and in flags 0 to 3 also for the return. The second name carries the multi-qualifier
 * type.
 */
package app.types

class TwoNameInvoker(
    @JvmField public val flags: Int,
    @JvmField public final val name: String,
    @JvmField public final val name2: String
) : Function1<FunctionScope, Unit> {

    public override operator fun invoke(function: FunctionScope) {
        // Flags 0 to 3 declare parameters and then a return on the first name. Flag 4 and every
        // other value return the second name.
        when (this.flags) {
            0 -> {
                function.parameter(this.name, TypeConstants.NOT_PLATFORM)
                // The four qualifiers give the second name's type four qualifier positions.
                // NULLABLE here sits in the last two positions.
                function.parameter(this.name2, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_PLATFORM, TypeConstants.NULLABLE, TypeConstants.NULLABLE)
                function.returns(this.name, TypeConstants.NULLABLE)
            }
            1 -> {
                function.parameter(this.name, TypeConstants.NOT_PLATFORM)
                function.parameter(this.name2, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_PLATFORM)
                function.returns(this.name, TypeConstants.NOT_PLATFORM)
            }
            2 -> {
                function.parameter(this.name, TypeConstants.NOT_PLATFORM)
                function.parameter(this.name2, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_NULLABLE, TypeConstants.NULLABLE)
                function.returns(this.name, TypeConstants.NULLABLE)
            }
            3 -> {
                function.parameter(this.name, TypeConstants.NOT_PLATFORM)
                // Flag 3 declares the first name twice, first as NOT_PLATFORM and then as
                // NOT_NULLABLE.
                function.parameter(this.name, TypeConstants.NOT_NULLABLE)
                function.parameter(this.name2, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_NULLABLE, TypeConstants.NOT_NULLABLE, TypeConstants.NULLABLE)
                function.returns(this.name, TypeConstants.NULLABLE)
            }
            4 -> {
                function.parameter(this.name, TypeConstants.NOT_NULLABLE)
                function.returns(this.name2, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_NULLABLE)
            }
            else -> {
                // This differs from flag 4 only in marking the parameter NULLABLE instead of
                // NOT_NULLABLE.
                function.parameter(this.name, TypeConstants.NULLABLE)
                function.returns(this.name2, TypeConstants.NOT_PLATFORM, TypeConstants.NOT_NULLABLE)
            }
        }
    }
}
