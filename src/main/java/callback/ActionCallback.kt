package callback

/**
 * A provider that is also the initializer of a lazy value: invoke() returns get().
 */
interface ActionCallback : () -> Any {
    fun get(): Any

    override fun invoke(): Any = get()
}
