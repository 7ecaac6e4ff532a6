package diagnostics

/**
 * Key and value pairs collected for the support email, kept in the order they were first added.
 * Adding a key again replaces its value. Each add publishes a new map, so a reader iterating
 * entries never sees it change.
 */
object DiagnosticLog {
    @Volatile
    var entries: Map<String, String> = emptyMap()
        private set

    @Synchronized
    fun add(key: String, value: String) {
        entries = LinkedHashMap(entries).apply { put(key, value) }
    }
}
