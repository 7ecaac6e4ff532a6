/*
 * Shows a centered bold banner whose text cycles through a supplied array, advancing one entry
 * every two seconds on a java.util.Timer whose thread posts each change to the view's UI thread.
 * Rotation starts in the constructor; onPause stops it and onResume restarts it on a new Timer.
 */
package com.brivinor.ads.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.brivinor.lightspeed.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A {@link TextView} that implements an alternating text field for use as an automatically rotating
 * banner.
 */
public class AlternatingTextBannerView extends AppCompatTextView {
  private final String[] texts;
  /**
   * Fixed-rate interval in milliseconds between text changes; the first change runs with no
   * initial delay.
   */
  private final long delay = 2000L;
  private Timer textChangeTimer = new Timer();
  private int textIndex;

  public AlternatingTextBannerView(Context context, String[] texts) {
    super(context);
    this.texts = texts;

    setGravity(Gravity.CENTER);
    setTextSize(24f);
    setTypeface(Typeface.DEFAULT_BOLD);
    setContentDescription(context.getString(R.string.remove_ads_content_desc));

    rotateText();
  }

  public void onPause() {
    textChangeTimer.cancel();
  }

  public void onResume() {
    // A cancelled Timer cannot be reused, so start a fresh one
    textChangeTimer.cancel();
    textChangeTimer = new Timer();
    rotateText();
  }

  private void rotateText() {
    textChangeTimer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        post(new Runnable() {
          @Override
          public void run() {
            // Runs on the UI thread through post, and the index wraps to zero after the last
            // entry, so with three texts the shown order is 0, 1, 2, 0 and so on.
            setText(texts[textIndex]);
            textIndex++;

            if (textIndex >= texts.length) {
              textIndex = 0;
            }
          }
        });
      }
    }, 0, delay);
  }
}
