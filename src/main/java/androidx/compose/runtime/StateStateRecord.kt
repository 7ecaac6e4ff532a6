/*
 * Per-snapshot record of a state value; assign copies another record's value in, and create starts
 * a new record.
 */
package androidx.compose.runtime

import androidx.compose.runtime.snapshots.StateRecord
import androidx.compose.runtime.snapshots.r_2

// Record holding a state's value for one snapshot
class StateStateRecord(
    snapshotId: Long,
    @JvmField var value: Any?
) : StateRecord(snapshotId) {
    override fun assign(other: StateRecord) {
        other as StateStateRecord
        value = other.value
    }

    /**
     * The new record takes its id from r_2.j().g() rather than from snapshotId.
     */
    override fun create(snapshotId: Long): StateRecord {
        return StateStateRecord(r_2.j().g(), value)
    }
}
