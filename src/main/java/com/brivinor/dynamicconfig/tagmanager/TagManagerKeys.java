package com.brivinor.dynamicconfig.tagmanager;

/**
 * Keys for remote config container, this should match names from GTM so that it can handle remote values sent from server
 *
 * <p>These keys are used to force strong typing, all you need to do is
 * declare a value access to the key to the listener, then when the value
 * is returned, its value is exactly the type you specify. See the example below
 * <code>
 * <pre>
 * TagManagerHelper.getValue(new TagManagerHelper.ResultListener<String>(String.class, HELP_URL) {
 *     public void onResult(String result) {
 *         //Handle the result here
 *     }
 * });
 * </pre>
 * </code>
 */

public class TagManagerKeys {
    /**
     * key for determining if we should use the old subscribe page instead of the new one
     */
    public static final String SHOW_OLD_SUBSCRIBE_PAGE = "show_old_subscribe_page";
    /**
     * key determining the Sku for the subscription item
     */
    public static final String SUBSCRIPTION_SKU = "subscription_sku";
    /**
     * key determining the Sku for the disable ads item
     */
    public static final String DISABLE_ADS_SKU = "disable_ads_sku";

    /**
     * key determining the title of the disable ads item
     */
    public static final String DISABLE_ADS_TITLE = "disable_ads_title";

    /**
     * key determining the Sku for the annual subscription item
     */
    public static final String ANNUAL_SUBSCRIPTION_SKU = "annual_subscription_sku";
    /**
     * key determining the Sku for the subscription item
     */
    public static final String SUBSCRIPTION_SKU_2 = "subscription_sku_2";
    /**
     * key determining the Sku for the annual subscription item
     */
    public static final String ANNUAL_SUBSCRIPTION_SKU_2 = "annual_subscription_sku_2";
    /**
     * key for the number of days full the trial lasts.
     */
    public static final String DAYS_FULL_TRIAL = "days_full_trial";
    /**
     * key for accessing the element determining if the event sync is free
     */
    public static final String ENABLE_FREE_SYNC = "enable_free_sync";

    /**
     * key for accessing the element determining the items synced free
     */
    public static final String ITEMS_SYNCED_FREE = "items_synced_free";

    /**
     * key for determining the time between showing interstitials ads
     */
    public static final String ADS_TIME_BETWEEN_INTERSTITIAL = "ads_time_between_interstitial";
    /**
     * remote config key for whether the annual upgrade is enabled
     */
    public static final String UPGRADE_ANNUAL_ENABLED = "upgrade_annual_enabled";

    /**
     * remote config key for whether the monthly upgrade is enabled
     */
    public static final String UPGRADE_MONTH_ENABLED_2 = "upgrade_month_enabled_2";

    /**
     * remote config key for whether the upgrade button shows a per month price
     */
    public static final String UPGRADE_BUTTON_PER_MO = "upgrade_button_per_mo";

    /**
     * remote config key to override the text displayed on the subscription button in option menu
     */
    public static final String UPGRADE_BUTTON_TEXT = "upgrade_button_text";

    /**
     * remote config key to override the color of the subscription button in option menu
     */
    public static final String UPGRADE_BUTTON_COLOR = "button_color";

    /**
     * remote config key to determine whether or not to show the icon for the subscription page as a shield
     */
    public static final String UPGRADE_IMAGE_IS_SHIELD = "upgrade_image_is_shield";

    /**
     * remote config key for the help URL
     */
    public static final String HELP_URL = "help_url";


    /**
     * remote config keys for the rating prompt
     */
    public static final String RATING_PROMPT_TITLE = "rating_prompt_title";
    /**
     * These string values must match the variable names in the Tag Manager container. A renamed
     * key is not reported, and TagManagerHelper falls back only where it checks for an empty
     * string or zero.
     */
    public static final String RATING_PROMPT_MESSAGE = "rating_prompt_message";
    public static final String RATING_PROMPT_OPENS = "rating_prompt_opens";
    public static final String RATING_PROMPT_DAYS = "rating_prompt_days";
    /**
     * Unlike the keys around it, this one is not part of the rating prompt.
     */
    public static final String FULL_TRIAL_ENDLESS = "full_trial_endless";

    /**
     * Keys for the setup sync screen.
     */
    public static final String SETUP_SYNC_SHOW_IMAGE = "setup_sync_show_image";
    public static final String SETUP_SYNC_DESCRIPTION = "setup_sync_description";
    public static final String SETUP_SYNC_BLUE_BACKGROUND = "setup_sync_blue_background";

    /**
     * A separate key from UPGRADE_MONTH_ENABLED_2. TagManagerHelper reads SUBSCRIPTION_SKU_2 and
     * ANNUAL_SUBSCRIPTION_SKU_2 for SKUs, not the keys without the suffix.
     */
    public static final String UPGRADE_MONTH_ENABLED = "upgrade_month_enabled";

}
