package app.navigation

/** Returns true for destinations whose key [owner] does not hold; both [kind]s do the same. */
class DestinationFilter(val owner: MimeUtils, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(entry: Any?): Any? {
        val f = entry as androidx.navigation.y_2
        val alreadyPresent = when (kind) {
            // The lookup uses f.q.a only, so two destinations with the same key are treated alike.
            0 -> owner.stateByName.containsKey(f.q.a)
            else -> owner.stateByName.containsKey(f.q.a)
        }
        return !alreadyPresent
    }
}
