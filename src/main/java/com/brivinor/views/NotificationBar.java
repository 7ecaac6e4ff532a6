/*
 * Holds one process-wide NotificationBar, created lazily by the holder class. Its inner
 * NotificationBarView builds a TextSwitcher with two TextViews, shows fixed text, and stores the
 * switcher in the shared instance's text field. Because of this, the most recently built view's
 * switcher replaces any earlier one.
 */
package com.brivinor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;

public class NotificationBar {

    ArrayList<Notification> notificationList;
    ArrayList<Notification> notifications;
    TextSwitcher text;

    /**
     * The JVM initialises the holder class on the first call, so the instance is created once,
     * lazily, without locking.
     */
    public static NotificationBar getInstance() {
        return NotificationBarHolder.instance;
    }

    private static class NotificationBarHolder {
        public static final NotificationBar instance = new NotificationBar();
    }

    /**
     * Being an inner class, each view must be built from a NotificationBar instance, and it writes
     * to that instance's text field.
     */
    public class NotificationBarView extends LinearLayout {

        public NotificationBarView(Context context) {
            super(context);
            init();
        }

        public NotificationBarView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public NotificationBarView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        public void init() {
            LinearLayout layout = new LinearLayout(this.getContext());

            text = new TextSwitcher(this.getContext());
            // A TextSwitcher alternates between exactly two children, and setText writes to the
            // hidden one and shows it. A third child would throw.
            text.addView(new TextView(this.getContext()));
            text.addView(new TextView(this.getContext()));

            layout.addView(text);
            addView(layout);

            text.setText("some text");


        }
    }

    public class Notification {
        String text;
    }
}
