/*
 * Exposes two cubic Bezier easing curves, emphasized and linear. The control points (0, 0) and (1,
 * 1) put both of linear's handles on the diagonal, so its eased value equals the input fraction.
 */
package app.theme2;

import androidx.compose.animation.core.CubicBezierEasing;

public abstract class Easings {
    public static final CubicBezierEasing emphasized = new CubicBezierEasing(0.2f, 0f, 0f, 1f);

    public static final CubicBezierEasing linear;

    // Only two curves are kept; the others are still constructed.
    static {
        new CubicBezierEasing(0.3f, 0f, 0.8f, 0.15f);
        new CubicBezierEasing(0.05f, 0.7f, 0.1f, 1f);
        new CubicBezierEasing(0.4f, 0f, 0.2f, 1f);
        new CubicBezierEasing(0.4f, 0f, 1f, 1f);
        new CubicBezierEasing(0f, 0f, 0.2f, 1f);
        linear = new CubicBezierEasing(0f, 0f, 1f, 1f);
        new CubicBezierEasing(0.2f, 0f, 0f, 1f);
        new CubicBezierEasing(0.3f, 0f, 1f, 1f);
        new CubicBezierEasing(0f, 0f, 0f, 1f);
    }
}
