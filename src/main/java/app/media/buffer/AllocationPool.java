/*
 * Caches fixed 64 KiB buffer allocations up to a target total size, and lowering the target trims
 * the cache. Both methods synchronize on the pool, so resizing and trimming do not interleave.
 */
package app.media.buffer;

import app.media.util.BufferMath;
import java.util.Arrays;

public final class AllocationPool {
    public int targetAllocationSize;
    public int allocatedCount;
    public final boolean allowRecycling = true;
    public final int individualAllocationSize = 65536;
    public int availableCount;
    public AllocationBuffer[] availableAllocations;

    public AllocationPool() {
        this.availableCount = 0;
        this.availableAllocations = new AllocationBuffer[100];
    }

    /**
     * Only a decrease triggers trim, because a larger target never makes cached buffers surplus.
     */
    public final synchronized void setTargetBufferSize(int i) {
        boolean z = i < this.targetAllocationSize;
        this.targetAllocationSize = i;
        if (z) {
            trim();
        }
    }

    // Drops cached allocations beyond what the target size still needs
    public final synchronized void trim() {
        // Example: a target of 200000 bytes needs ceil(200000/65536) = 4 buffers; with 1
        // allocated, 3 may stay cached, so slots from index 3 onward are cleared and the count
        // drops to 3.
        int max = Math.max(0, BufferMath.ceilDivide(this.targetAllocationSize, this.individualAllocationSize) - this.allocatedCount);
        int i = this.availableCount;
        if (max < i) {
            Arrays.fill(this.availableAllocations, max, i, (Object) null);
            this.availableCount = max;
        }
    }
}
