/*
 * Holds the string keys under which settings are saved and read, plus two integer login-type
 * codes. Each key is a compile-time constant, so callers inline the literal, and a stored entry is
 * found by the string value, not by the constant's name. InstallTimingSettings, for one, reads and
 * writes FIRST_RUN_DATE_TIME through this object. Changing a value leaves any data saved under the
 * old string unreachable.
 */
package com.brivinor.settings.model

object VaultyPreferences {

    /**
     * Two distinct integer codes; nothing in this object ties them to any key.
     */
    object LoginTypes {
        const val TEXT = 0x0008_0001
        const val PIN = 0x0008_0002
    }

    const val BACKUP_LIMIT = "backup_limit"

    const val ABOUT = "about"

    const val TIMEOUT = "timeout"

    const val HIDE_PASS = "hide_pass"

    /**
     * The stored key is "sort_string", not "sort"; go by the value when matching saved data.
     */
    const val SORT = "sort_string"

    const val VAULTS = "vaults"

    const val MORE_APPS = "more_apps"

    const val EMAIL_US = "email_us"

    const val REQUEST_FEATURE = "request_feature"

    const val PRIVACY_POLICY = "privacy_policy"

    const val APP_VERSION = "version"

    /**
     * Unlike the other entries, this value ends in an underscore, so on its own it is only the
     * start of a key.
     */
    const val THUMBNAIL_SIZE_PREFIX = "thumbnail_size_"

    const val VAULT_LOCATION = "vault_location"

    // todo get rid of this
    @Deprecated("")
    @JvmField
    var PASSWORD = "password"

    const val MEDIA = "media"

    const val SCAN = "scan"

    const val LAST_OPEN = "last_open"

    const val SYNC = "sync"

    const val LAST_SYNC = "last_sync"

    const val PASSWORD_HASH = "password_hash"

    const val SD_CARD_ACCESS = "sd_card_access"

    const val STORAGE_ACCESS_URIS = "storage_access_uris"

    const val DO_FIRST_RUN_WIZARD = "do_first_run_wizard"

    const val SYNC_NOW = "sync_now"

    const val SYNC_LOGIN_OUT = "sync_login_out"

    const val HELP_SELECT = "help_select"

    const val LAST_INTERSTITIAL_TIME = "last_interstitial_time"

    const val SET_PASS = "set_pass"

    const val NEXT_CACHE_CLEANUP = "next_cache_cleanup"

    const val NOTIFY_OF_ABANDONED_VAULTS = "notify_of_abandoned_vaults"

    const val SECURITY = "security"

    const val SECURITY_QUESTION = "security_question"

    const val SECURITY_ANSWER = "security_answer"

    const val SECURITY_ANSWER_HASH = "security_answer_hash"

    const val CURRENT_COLLECTION = "current_collection"

    const val DOOR_REWARD_END_TIME = "door_reward_end_time"

    /**
     * The value repeats the constant's spelling exactly; both must stay as they are for previously
     * saved entries to be found.
     */
    const val TRIAL_EXPERATION = "trial_experation"

    /**
     * The constant name drops the "_name" suffix that the stored key carries.
     */
    const val DRIVE_ACCOUNT = "drive_account_name"

    const val DRIVE_ACCOUNT_EMAIL = "drive_account_email"

    const val DRIVE_ACCOUNT_DATA = "drive_account_data"

    const val LAST_DRIVE_UPDATE = "last_drive_update"

    const val IS_BACKUP_AUTHORIZED = "is_backup_authorized"

    const val BACKUP_TRIAL_ENDLESS = "backup_trial_endless"
    const val BACKUP_TRIAL_LENGTH = "backup_trial_length"
    const val BACKUP_TRIAL_START_TIME = "backup_trial_start_time"

    const val TRIAL_END_VIEW_DISMISSED = "trial_end_view_dismissed"

    const val TRIAL_UPGRADE = "trial_upgrade"

    const val FIRST_SYNC_DATE = "first_sync_date"

    const val REWARD_END_TIME = "reward_end_time"

    const val ALBUM_THUMBNAILS = "album_thumbnails"

    const val SHOW_ALL_ITEMS_ALBUM = "show_all_items_album"

    const val SYNCED_SETTINGS_VERSION = "synced_settings_version"

    const val UPSELL_CONTENT = "upsell_content"
    const val MANAGE_SUBSCRIPTION = "manage_subscription"

    const val SHOW_OLD_USER_BACKUP_SETUP_SCREEN = "show_old_user_backup_setup_screen"

    const val PLAY_VIDEOS_IN_SLIDESHOW = "play_videos_in_slideshow"
    const val FIT_TO_SCREEN_SLIDESHOW = "fit_to_screen_slideshow"
    const val RANDOMIZE_SLIDESHOW = "randomize_slideshow"
    /**
     * Named for a duration but stored under "slideshow_speed"; any value already saved sits under
     * that string.
     */
    const val SLIDESHOW_SLIDE_DURATION = "slideshow_speed"

    const val FILES_HAVE_GONE_MISSING = "files_have_gone_missing"
    const val MISTAGGED_RECOVERED_COUNT = "mistagged_recovered_count"

    const val ENABLE_CALCULATOR_DOOR = "enable_calculator_door"

    const val FULLSCAN_REQUIRED = "fullscan_required"

    const val DEFAULT_UNVAULT_MOUNT = "default_unvault_mount"

    const val VAULT_FOLDER_BEING_MOVED_TO = "vault_folder_being_moved_to"

    const val ASK_PASS_HIDING_ITEMS = "ask_pass_hiding_items"

    const val USE_FINGERPRINT = "use_fingerprint"

    const val WARN_CLEAN_MASTER_COUNT = "warn_clean_master_count"
    const val VAULT_ITEM_COUNT = "vault_item_count"

    const val SUBSCRIPTION_DATE = "subscription_date"

    const val ENABLE_SETTINGS_SYNC = "enable_settings_sync"
    const val LOGIN_TYPE = "login_type"

    const val GALLERY_LAYOUT_MODE = "gallery_layout_mode"

    const val GRID_COLUMN_WIDTH = "grid_column_width"

    /**
     * This is the only key in dotted form rather than lowercase snake case.
     */
    const val KEY_TRANSACTIONS_RESTORED = "net.robotmedia.billing.transactionsRestored"

    const val USE_DEFAULT_MEDIA_PLAYER = "use_default_media_player"
    /**
     * Written and read as epoch milliseconds by InstallTimingSettings, where 0 means no first run
     * has been recorded.
     */
    const val FIRST_RUN_DATE_TIME = "first_run_date_time"

    // billing
    // subscription stuff
    const val SUBSCRIBED = "subscribed"
    const val MONTHS_SUBSCRIBED = "months_subscribed"
    const val SUBSCRIPTION_SKU = "subscription_sku"

    const val SYNC_ERROR_OUTSTANDING_DOWNLOADS = "sync_error_outstanding_downloads"
    const val SYNC_ERROR_OUTSTANDING_UPLOADS = "sync_error_outstanding_uploads"

    /**
     * Like every key here, this is a plain name string. The object gives no default or type for
     * any key, leaving that to each read site, as getLong with a default of 0 does for the
     * first-run time.
     */
    const val SYNC_REQUIRE_WIFI = "sync_require_wifi"
}
