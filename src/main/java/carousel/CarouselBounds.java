/*
 * Reports bound values from a CarouselLayoutManager in one of two shapes, chosen by kind: 0 or any
 * other value. Each override switches on kind and reads the manager's fields and methods at call
 * time, so its results follow the manager's current state.
 */
package carousel;

import E2.e_2;

import com.google.android.material.carousel.CarouselLayoutManager;

import e4.G_2;

public final class CarouselBounds extends e_2 {

    public final int kind;

    public final CarouselLayoutManager manager;

    public CarouselBounds(CarouselLayoutManager carouselLayoutManager, int kind) {
        // The superclass receives 0 only for kind 1; kind 0 and any other kind give 1.
        super(kind == 1 ? 0 : 1, 4);
        this.kind = kind;
        this.manager = carouselLayoutManager;
    }

    @Override
    public final int e() {
        switch (this.kind) {
            case 0:
                return this.manager.o;
            default:
                G_2 layoutManager = this.manager;
                // Example: o of 1000 and D() of 40 give 960.
                return layoutManager.o - layoutManager.D();
        }
    }

    @Override
    public final int g() {
        switch (this.kind) {
            case 0:
                return this.manager.E();
            default:
                return 0;
        }
    }

    @Override
    public final int h() {
        switch (this.kind) {
            case 0:
                G_2 layoutManager = this.manager;
                // Example: n of 800 and F() of 24 give 776.
                return layoutManager.n - layoutManager.F();
            default:
                return this.manager.n;
        }
    }

    @Override
    public final int i() {
        switch (this.kind) {
            case 0:
                return 0;
            default:
                CarouselLayoutManager carouselLayoutManager = this.manager;
                // For kinds other than 0, the result depends on E0(): n when it is true, 0 when it
                // is false.
                return carouselLayoutManager.E0() ? carouselLayoutManager.n : 0;
        }
    }

    @Override
    public final int j() {
        switch (this.kind) {
            case 0:
                return 0;
            default:
                return this.manager.G();
        }
    }
}
