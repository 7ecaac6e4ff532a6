/*
 * Exposes a property reference to Timestamp.nanoseconds so the getter can be passed around as a
 * value.
 */
package app.firestore

import com.google.firebase.Timestamp

object NanosecondsProperty {
    val NANOSECONDS_PROPERTY = Timestamp::nanoseconds
}
