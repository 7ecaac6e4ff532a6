/*
 * Supplies one of four fields of an Lc_2 source, chosen by kind: b as f_2, q as e_2, and X or Y as
 * M8.b_2. Each value is passed to j.F and then returned, and any kind above 2 yields Y.
 */
package app.suppliers;

import N8.e_2;

import com.google.android.gms.internal.ads.Lc_2;

import eb.c_2;

import app.firestore.f_2;

import app.compat2.j;

public final class FieldSupplier implements c_2 {
    // Selects which field of the source get() supplies
    public final int kind;
    /**
     * The source field is read on each get() call, so the result is the field's value at that
     * moment, not one captured at construction.
     */
    public final Lc_2 source;

    public FieldSupplier(Lc_2 lc, int i) {
        this.kind = i;
        this.source = lc;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                f_2 dependency = (f_2) this.source.b;
                j.F(dependency);
                return dependency;
            case 1:
                e_2 worksheetsService = (e_2) this.source.q;
                j.F(worksheetsService);
                return worksheetsService;
            case 2:
                M8.b_2 primaryInstance = (M8.b_2) this.source.X;
                j.F(primaryInstance);
                return primaryInstance;
            default:
                M8.b_2 secondaryInstance = (M8.b_2) this.source.Y;
                j.F(secondaryInstance);
                return secondaryInstance;
        }
    }
}
