package app.storage

/** An object's location: its group and, when known, its data offset. */
data class ObjectLocation(val group: Int, val dataOffset: Int?)
