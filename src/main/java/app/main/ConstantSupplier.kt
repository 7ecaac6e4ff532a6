/*
 * Wraps supplierTarget as a FunctionAdapter, so equality and hashing follow that delegate.
 */
package app.main

import kotlin.jvm.internal.FunctionAdapter

internal class ConstantSupplier : FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        val delegate: Function<*> = supplierTarget
        return delegate
    }

    override fun equals(obj: Any?): Boolean {
        // Equal only to another ConstantSupplier whose delegate equals this one's; any other type,
        // or null, gives false.
        if (obj is ConstantSupplier && obj != null) {
            val otherDelegate = (obj as FunctionAdapter).getFunctionDelegate()
            val delegate = supplierTarget
            return delegate == otherDelegate
        }
        return false
    }

    override fun hashCode(): Int {
        val hashCode = supplierTarget.hashCode()
        return hashCode
    }
}
