/*
 * Holds fixed analytics identifiers and durations: custom dimension indices, user property names,
 * event category and action strings, and time spans whose only computation is constant arithmetic
 * in Time.
 */
package com.brivinor.analytics;

public final class AnalyticsConstants {
    // Custom Dimensions
    public static final class CustomDimension {
        public static final int USER_TYPE = 1; // Index = 1
        public static final int BACKUP_STATUS = 5; // Index = 5
    }

    public static final class UserProperty {
        public static final String HAD_CONTENT_ON_INSTALL = "HadContentOnInstall";
        public static final String RUNTIME_PERMISSIONS_DEVICE = "RuntimePermissionsDevice";
    }

    public static final String CONTENT_VERSION = "Content_Version";

    // Action Bar
    public static final String CATEGORY_ACTIONBAR = "ActionBar";

    // App States
    public static final String CATEGORY_STATS = "Statistics";
    public static final String CATEGORY_SALES = "Sales";

    public static final String ACTION_HIDING = "Hiding_files";

    public static final String ACTION_PURCHASED = "Purchased";
    public static final String ACTION_REFUNDED = "Refunded";
    public static final String ACTION_RECURRING = "Recurring";

    public static final String ACTION_STEP = "Step";
    public static final String ACTION_IMPRESSION = "impression";
    public static final String ACTION_CLICK = "click";

    // Ads
    public static final String CATEGORY_ADS = "Ads";

    // First Run Category
    public static final String CATEGORY_FIRST_RUN = "FirstRun";
    public static final String ACTION_AUTHORIZED = "authorized";

    // Store Category
    public static final String CATEGORY_STORE = "Store";
    public static final String ACTION_MENU = "menu";

    // Billing Category
    public static final String CATEGORY_BILLING = "Billing";
    public static final String ACTION_DECODED = "decoded";
    public static final String ACTION_COMPLETE_PURCHASE = "purchase_complete";
    public static final String ACTION_CANCEL_PURCHASE = "cancel_purchase";


    // Time stuff
    public static final class Time {
        public static final int MINUTE_IN_SECONDS = 60;
        /**
         * Each unit builds on the previous one: an hour is 3600, a day 86400 and a week 604800
         * seconds.
         */
        public static final int HOUR_IN_SECONDS = 60 * MINUTE_IN_SECONDS;
        public static final int DAY_IN_SECONDS = 24 * HOUR_IN_SECONDS;
        public static final int WEEK_IN_SECONDS = 7 * DAY_IN_SECONDS;
        public static final int MONTH_IN_SECONDS = 2629152;
        /**
         * The 1000L makes the multiplication long; as int the product, 2,629,152,000, would exceed
         * the int maximum of 2,147,483,647.
         */
        public static final long MONTH_IN_MILLISECONDS = MONTH_IN_SECONDS * 1000L;
        /**
         * Int arithmetic suffices here: 86400 * 1000 = 86,400,000 fits in an int.
         */
        public static final int DAY_IN_MILLISECONDS = DAY_IN_SECONDS * 1000;
    }

    // Content Editing
    public static final String CATEGORY_ACTIONMODE = "ActionMode";

    // ListView
    public static final String CATEGORY_LISTVIEW = "ListView";
}
