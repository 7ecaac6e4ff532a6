/*
 * Component factory that, by mode, looks up the Executor registered under one of four m8 qualifier
 * types in the given container and passes it through y_2.m. The four companion instances fix modes
 * 0 to 3.
 */
package app.firestore

import Tc.y_2
import androidx.camera.camera2.internal.t0_2
import java.util.concurrent.Executor
import n8.c_2
import n8.m_2

class ExecutorProvider(
    val mode: Int,
) : c_2 {
    /**
     * Any mode outside 0 to 2 falls through to the m8.d_2 qualifier.
     */
    override fun h(container: t0_2): Any = when (mode) {
        0 -> y_2.m(container.g(m_2(m8.a_2::class.java, Executor::class.java)) as Executor)
        1 -> y_2.m(container.g(m_2(m8.c_2::class.java, Executor::class.java)) as Executor)
        2 -> y_2.m(container.g(m_2(m8.b_2::class.java, Executor::class.java)) as Executor)
        else -> y_2.m(container.g(m_2(m8.d_2::class.java, Executor::class.java)) as Executor)
    }

    companion object {
        @JvmField
        val BLOCKING_PROVIDER = ExecutorProvider(0)

        @JvmField
        val LIGHTWEIGHT_PROVIDER = ExecutorProvider(1)

        @JvmField
        val BACKGROUND_PROVIDER = ExecutorProvider(2)

        @JvmField
        val LITE_PROVIDER = ExecutorProvider(3)
    }
}
