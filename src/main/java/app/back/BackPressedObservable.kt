package app.back

/**
 * An activity that offers the back key to registered handlers; the last one added is asked first.
 */
interface BackPressedObservable {
    val backPressHandlers: MutableList<BackPressHandler>
}
