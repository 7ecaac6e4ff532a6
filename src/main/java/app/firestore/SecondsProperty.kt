/*
 * Exposes a property reference to Timestamp.seconds so the getter can be passed around as a value.
 */
package app.firestore

import com.google.firebase.Timestamp

object SecondsProperty {
    val SECONDS_PROPERTY = Timestamp::seconds
}
