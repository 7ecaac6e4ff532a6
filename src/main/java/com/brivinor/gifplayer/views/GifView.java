/*
 * Shows a GIF by loading an HTML page into a WebView with JavaScript on; the GIF is the src of a
 * single image, and the browser animates it. Each page is built by putting the source between
 * BEFORE_IMAGE and AFTER_IMAGE. Taps on the page reach the Java listener through a JavaScript
 * interface named "image".
 */
package com.brivinor.gifplayer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivinor.gifplayer.model.Gif;

@SuppressLint("SetJavaScriptEnabled")
public class GifView extends WebView{

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public GifView(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        WebSettings settings = getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // Loads the page with an empty src, so the view shows its page background before setGif is
        // called.
        this.loadData(GifViewConstants.BEFORE_IMAGE + GifViewConstants.AFTER_IMAGE);
    }

    public void setGif(Gif gif) {
        // the source is escaped so it cannot break out of the src attribute
        this.loadData(
                (gif.file != null ? GifViewConstants.BEFORE_IMAGE + TextUtils.htmlEncode(GifViewConstants.BEFORE_IMAGE_FILE + gif.file.getPath()) : GifViewConstants.BEFORE_IMAGE + TextUtils.htmlEncode(String.valueOf(gif.url))) + GifViewConstants.AFTER_IMAGE);
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        // The page body's onclick calls image.onClick. That call runs off the UI thread, so the
        // listener is posted to the activity's UI thread. The context must be an AppCompatActivity
        // or the cast fails, and the listener receives a null view.
        this.addJavascriptInterface(new Object() {

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void onClick() {
                ((AppCompatActivity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClick(null);
                    }
                });
            }

        }, "image");
    }

    private void loadData(String data) {
        // The content is passed inline, so the base and history URLs are placeholders. The
        // background is made transparent again after every load.
        this.loadDataWithBaseURL("not_needed", data, "text/html", "utf-8", "not_needed");
        this.setBackgroundColor(0x00000000);
    }
}
