/*
 * Help page that shows the HTML at the given URL in a WebView with a black background. JavaScript,
 * zoom, saved passwords and saved form data are all turned off.
 */
package com.wellenor.help;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.wellenor.vaultypro.R;

public class WalkthroughWebView extends LinearLayout
{
    public WalkthroughWebView(Context context, String url)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.help_web_view, this);
        WebView contents = (WebView)findViewById(R.id.content);
        contents.setBackgroundColor(Color.parseColor("#000000"));
        WebSettings contentSettings = contents.getSettings();
        contentSettings.setSavePassword(false);
        contentSettings.setSaveFormData(false);
        contentSettings.setJavaScriptEnabled(false);
        contentSettings.setSupportZoom(false);
        // The settings are applied before loading, so the first load already uses them.
        contents.loadUrl(url);
    }
}
