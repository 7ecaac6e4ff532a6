/*
 * Item decoration that sets a stroke width and colour on one shared Paint and draws one line for
 * each entry in items across the parent RecyclerView. The line is vertical at x 0 when the layout
 * manager's D0() is true and horizontal at y 0 otherwise. Its endpoints come from the manager's q.
 */
package carousel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import e4.D_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class CarouselDecoration extends D_2 {

    public final Paint paint;

    public final List items;

    public CarouselDecoration() {
        Paint paint = new Paint();
        this.paint = paint;
        // items is an unmodifiable view, so adding or removing through it throws
        // UnsupportedOperationException.
        this.items = Collections.unmodifiableList(new ArrayList());
        paint.setStrokeWidth(5.0f);
        paint.setColor(-65281);
    }

    @Override
    public final void e(Canvas canvas, RecyclerView parent) {
        // The resource dimension replaces the stroke width of 5 set in the constructor on every
        // draw.
        float dimension = parent.getResources().getDimension(2131165499);
        Paint paint = this.paint;
        paint.setStrokeWidth(dimension);
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ((CarouselItem) it.next()).getClass();
            ThreadLocal threadLocal = G1.a_2.a;
            // Blend magenta towards blue, channel by channel
            float weight = 1.0f - 0.0f;
            // With a blend factor of 0.0 the weight is 1, so each channel equals the -65281
            // channel and the -16776961 terms add 0.
            float alpha = (Color.alpha(-16776961) * 0.0f) + (weight * Color.alpha(-65281));
            float red = (Color.red(-65281) * weight) + (Color.red(-16776961) * 0.0f);
            float green = (Color.green(-65281) * weight) + (Color.green(-16776961) * 0.0f);
            float blue = (weight * Color.blue(-65281)) + (0.0f * Color.blue(-16776961));
            paint.setColor(Color.argb((int) alpha, (int) red, (int) green, (int) blue));
            // parent must use a CarouselLayoutManager, or each cast here throws
            // ClassCastException.
            if (((CarouselLayoutManager) parent.getLayoutManager()).D0()) {
                canvas.drawLine(0.0f, ((CarouselLayoutManager) parent.getLayoutManager()).q.j(), 0.0f, ((CarouselLayoutManager) parent.getLayoutManager()).q.e(), paint);
            } else {
                canvas.drawLine(((CarouselLayoutManager) parent.getLayoutManager()).q.g(), 0.0f, ((CarouselLayoutManager) parent.getLayoutManager()).q.h(), 0.0f, paint);
            }
        }
    }
}
