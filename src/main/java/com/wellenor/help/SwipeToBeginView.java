/*
 * Static welcome page that inflates its layout and exposes a public title, which the pager adapter
 * reads by reflection for the indicator label.
 */
package com.wellenor.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.wellenor.vaultypro.R;

public class SwipeToBeginView extends LinearLayout
{
    public String title;

    public SwipeToBeginView (Context context)
    {
        super(context);
        title = context.getString(R.string.walkthrough_page_title_welcome_to_vaulty);

        LayoutInflater.from(context).inflate(R.layout.help_begin, this);
    }
}
