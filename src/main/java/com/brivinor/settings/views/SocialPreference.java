/*
 * Preference shown with the social_preference_item layout. The shorter constructors pass null
 * attributes and zero style values down to the four-argument one, which sets that layout, so every
 * construction path gets it.
 */
package com.brivinor.settings.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.brivinor.lightspeed.R;

public class SocialPreference extends Preference {
    public SocialPreference(Context context) {
        this(context, null);
    }

    public SocialPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SocialPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.social_preference_item);
    }

}
