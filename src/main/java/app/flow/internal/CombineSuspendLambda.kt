package app.flow.internal

import kotlinx.coroutines.flow.FlowCollector

class CombineSuspendLambda : suspend (FlowCollector<LoginMode>, Array<LoginMode?>) -> Unit {

    // Emits the first value that differs from the default, or the default when there is none
    override suspend fun invoke(collector: FlowCollector<LoginMode>, values: Array<LoginMode?>) {
        val defaultMode = DefaultLoginMode.INSTANCE
        val length = values.size
        var i = 0
        var mode: LoginMode?

        while (true) {
            if (i >= length) {
                mode = null
                break
            }
            mode = values[i]
            if (mode != defaultMode) {
                break
            }
            i++
        }

        collector.emit(mode ?: defaultMode)
    }
}
