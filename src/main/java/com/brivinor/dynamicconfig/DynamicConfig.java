package com.brivinor.dynamicconfig;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import androidx.annotation.ArrayRes;
import androidx.annotation.BoolRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.StringRes;
import androidx.test.espresso.idling.CountingIdlingResource;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * DynamicConfig interface for retrieving resources from remote config first, then if no values exist, it gets values from resources instead
 */
@SuppressWarnings("WeakerAccess")
public class DynamicConfig {
    private static final String TAG = "DynamicConfig";
    /**
     * Static but assigned by the constructor, so each new DynamicConfig replaces it; the static
     * getters fall back to resources while it is still null.
     */
    private static RemoteConfig rc;

    public DynamicConfig() {
        this(null);
    }

    public DynamicConfig(CountingIdlingResource idlingResource) {
        rc = new RemoteConfig(idlingResource);
    }

    /**
     * Register a callback for when the Firebase remote config has gotten it's values
     * @param onCompleteListener listener to be called when done retrieving values
     */
    public static void registerOnCompleteListener(OnCompleteListener onCompleteListener) {
        // Has no null check on rc, so a DynamicConfig must be constructed before this is called.
        rc.addOnCompleteListener(onCompleteListener);
    }

    public static String getString(Context context, @StringRes int resource) {
        Resources res = context.getResources();
        // The resource's entry name doubles as the remote config key, so the remote parameter must
        // use the same name as the resource.
        String key = getKey(context, resource);

        // hasKey stays false until the first successful fetch, so early calls get the resource
        // value.
        if (rc != null && rc.hasKey(key)) {
            return rc.getString(key);
        } else {
            return res.getString(resource);
        }
    }

    /**
     * Get remote config string array from remote config, or resources
     * @param context app's context
     * @param resource resource to get string array from if will come from remote config
     * @return string array from remote config, or string array resource
     */
    public static String[] getStringArray(Context context, @ArrayRes int resource) {
        Resources res = context.getResources();
        String key = getKey(context, resource);

        if (rc != null && rc.hasKey(key)) {
            String configString = rc.getString(key);
            //configString should be formatted like: !String1!String2!String3 where '!' or any other character can be used to split
            String delimiter = configString.isEmpty() ? "" : Pattern.quote(String.valueOf(configString.charAt(0)));
            String[] things = configString.isEmpty() ? new String[0] : configString.substring(1).split(delimiter);

            // A value made only of delimiters, such as "!!!", splits to nothing and falls back to
            // the resource.
            if (things.length != 0) {
                return things;
            } else {
                return res.getStringArray(resource);
            }
        } else {
            return res.getStringArray(resource);
        }
    }

    public static int getInt(Context context, @IntegerRes int resource) {
        Resources res = context.getResources();
        String key = getKey(context, resource);

        if (rc != null && rc.hasKey(key)) {
            try {
                return rc.getInt(key);
            } catch (NumberFormatException e) {
                // An unparsable remote value is logged and the resource integer is returned
                // instead.
                Log.e(TAG, "Value returned from source is not formatted as an int", e);
            }
        }

        return res.getInteger(resource);
    }

    public static boolean getBool(Context context, @BoolRes int resource) {
        Resources res = context.getResources();
        String key = getKey(context, resource);

        if (rc != null && rc.hasKey(key)) {
            try {
                return rc.getBool(key);
            } catch (ClassCastException e) {
                // getBool signals text other than true or false with ClassCastException; the
                // resource value is used instead.
                Log.e(TAG, "Error getting bool from Remote Config", e);
            }
        }
        return res.getBoolean(resource);
    }

    public static String getKey(Context context, int resource) {
        Resources res = context.getResources();
        return res.getResourceEntryName(resource);
    }

    /**
     * Checks if random is within percentage for resource being number from 0 to 100
     * @param context app's context
     * @param resource resource int representing percentage chance to return true
     * @return if random number is less than resource int
     */
    public static boolean getIsRandomPercent(Context context, @IntegerRes int resource) {
        int percent = getInt(context, resource);
        // nextInt(100) returns 0 to 99, so 0 is never true, 100 or more is always true, and 25 is
        // true about a quarter of the time.
        return new Random(System.nanoTime()).nextInt(100) < percent;
    }

    /**
     * Take in string like 1d formatted as: <number><config format period>
     * and return milliseconds value for that string
     * <p>
     * Valid format time intervals: d, h, m, s
     * @param time string of duration formatted as: <number><config format interval>
     * @return milliseconds representing duration
     */
    public static long parseDuration(String time) {
        long ms = 0;
        try {
            // Strings of one character or fewer return 0.
            if (time.length() > 1) {
                // Everything but the last character is the number, e.g. "90m" gives 90, then 90 *
                // 60,000 = 5,400,000 ms.
                ms = Long.valueOf(time.substring(0, time.length() - 1));
                char timeInterval = time.toLowerCase().charAt(time.length() - 1);
                // Upper-case units work through toLowerCase; an unknown unit leaves the bare
                // number, so "90x" returns 90.
                switch (timeInterval) {
                    case 'd':
                        // The multiplier 86,400,000 fits in an int and ms is a long, so "2d" gives
                        // 172,800,000 without overflow.
                        ms *= 1000 * 3600 * 24;
                        break;
                    case 'h':
                        ms *= 1000 * 3600;
                        break;
                    case 'm':
                        ms *= 1000 * 60;
                        break;
                    case 's':
                        ms *= 1000;
                        break;
                }
            }
        } catch (NumberFormatException  e) {
            // A malformed number such as "xd" is reported to Crashlytics and 0 is returned.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return ms;
    }

    public Set<String> getRemoteKeys() {
        // Reads the live key set, unlike the static getters, which rely on the snapshot taken
        // after a fetch; needs rc to be constructed.
        return rc.getKeys();
    }
}
