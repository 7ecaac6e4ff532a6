package callbacks

/**
 * Receives the media items and the folder rows of a selection.
 */
typealias ItemClickHandler = (ArrayList<*>, ArrayList<*>) -> Unit

fun ItemClickHandler.handle(items: ArrayList<*>, folders: ArrayList<*>) = invoke(items, folders)
