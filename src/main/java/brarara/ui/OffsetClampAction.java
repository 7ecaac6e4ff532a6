package brarara.ui;

import androidx.compose.runtime.h0_2;
import geometry.Offsets;
import scroll.ScrollConnection;
import util.Preconditions;

public final class OffsetClampAction implements ScrollConnection {
    public final h0_2 offsetState;
    public final float limit;

    public OffsetClampAction(h0_2 offsetState, float limit) {
        this.offsetState = offsetState;
        this.limit = limit;
    }

    // Moves the offset by the vertical scroll delta, kept within [-limit, 0]; the scroll itself is not consumed.
    @Override
    public final long preScroll(int source, long available) {
        // The packed offset keeps y in its low 32 bits as raw float bits, so masking and
        // intBitsToFloat give the vertical delta and drop x.
        float delta = Float.intBitsToFloat((int) (available & 4294967295L));
        h0_2 state = this.offsetState;
        // With limit 56, offset -50 and delta -10, the result clamps to -56.
        state.setValue(Preconditions.clamp(((Number) state.getValue()).floatValue() + delta, -this.limit, 0.0f));
        return Offsets.Companion.getZero_F1C5BW0();
    }
}
