package com.google.android.gms.internal.ads;

/**
 * Holder of four values: the view binding of a vault row (b error icon, q files text, X items
 * text, Y title) and of the albums screen (b root, q empty state, X list, Y progress bar), and
 * the module whose fields FieldSupplier hands out.
 */
public final class Lc_2 {
    public Object b;
    public Object q;
    public Object X;
    public Object Y;

    public Lc_2() {
    }

    public Lc_2(Object b, Object q, Object X, Object Y) {
        this.b = b;
        this.q = q;
        this.X = X;
        this.Y = Y;
    }
}
