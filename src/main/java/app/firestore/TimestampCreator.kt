/*
 * Rebuilds a Timestamp from a parcel by reading a long of seconds and then an int of nanoseconds,
 * so whatever writes the parcel must use that same order.
 */
package app.firestore

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.Timestamp

class TimestampCreator : Parcelable.Creator<Timestamp> {
    override fun createFromParcel(source: Parcel): Timestamp = Timestamp(source.readLong(), source.readInt())
    override fun newArray(size: Int): Array<Timestamp?> = arrayOfNulls(size)
}
