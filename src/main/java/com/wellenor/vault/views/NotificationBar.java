/*
 * Holds one shared notification bar object, created lazily on first request, and an inner layout
 * view that builds a text switcher and stores it in the shared object's field. Each view built
 * replaces that field, so the singleton refers to the switcher of the most recent view.
 */
package com.wellenor.vault.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

/*
 * lazily created singleton of the notification bar.
 */
public class NotificationBar {
	
	/**
	 * The JVM initializes this holder class only on the first getInstance call, which makes
	 * creation lazy and thread-safe without locking.
	 */
	private static class NotificationBarHolder {
	    public static final NotificationBar instance = new NotificationBar();
	}
 
	public static NotificationBar getInstance() {
	    return NotificationBarHolder.instance;
	}

	ArrayList<Notification> notifications;
	
	ArrayList<Notification> notificationList;
	
		
	public class Notification {
		String text;
	}
	
	TextSwitcher text;

	public class NotificationBarView extends LinearLayout {

		public NotificationBarView(Context context) {
			super(context);
			init();
		}

		public NotificationBarView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public NotificationBarView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}
		
		public void init() {
			LinearLayout layout = new LinearLayout(getContext());
			// setFactory has to run before setText, because the switcher needs its two TextView
			// children before it can show text.
			text = new TextSwitcher(getContext());
			text.setFactory(new ViewSwitcher.ViewFactory() {
				@Override
				public View makeView() {
					return new TextView(getContext());
				}
			});
			layout.addView(text);
			addView(layout);
			
			text.setText("some text");
			
		}
	}
}
