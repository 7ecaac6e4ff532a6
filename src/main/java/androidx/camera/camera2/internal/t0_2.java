package androidx.camera.camera2.internal;

/**
 * Holder of six values told apart by classId; for classId 14 it is the binding of an action
 * center row: q the root layout, H0 the primary button, Y the close icon, Z the page icon, X the
 * secondary button and I0 the subtitle.
 */
public final class t0_2 {
    public final int classId;
    public Object q;
    public Object H0;
    public Object Y;
    public Object Z;
    public Object X;
    public Object I0;

    public t0_2(Object q, Object H0, Object Y, Object Z, Object X, Object I0, int classId) {
        this.classId = classId;
        this.q = q;
        this.H0 = H0;
        this.Y = Y;
        this.Z = Z;
        this.X = X;
        this.I0 = I0;
    }
}
