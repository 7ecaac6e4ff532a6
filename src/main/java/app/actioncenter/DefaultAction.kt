package app.actioncenter

/**
 * The action a holder keeps until a real one is set (kind 4: a file node's initializer). Running
 * it does nothing.
 */
class DefaultAction(val kind: Int) : () -> Any? {
    override fun invoke(): Any? = Unit
}
