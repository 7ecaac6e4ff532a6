/*
 * Keeps the app's persistent settings in one private SharedPreferences file and turns raw keys
 * into typed properties, paths and checks. Most members are thin reads or writes of a single key,
 * but several combine keys: password and security-answer checks compare lowercased MD5/Base64
 * hashes and move plain-text values over to hashes, sub-vault passwords and album thumbnails are
 * encoded to strings, and the vault folder is resolved from storage mounts when none is stored.
 * Changes to synced settings bump a version counter and may start a background settings sync. The
 * selected collection id is held only in memory and is lost with the process.
 */
package com.brivinor.settings.model

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.text.InputType
import android.util.Log
import android.util.SparseArray
import com.android.vending.licensing.util.Base64
import com.velrenix.SyncAdapter
import com.velrenix.drive.DriveAccountManager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.brivinor.album.SortFilterMenu
import com.brivinor.dynamicconfig.DynamicConfig
import com.brivinor.dynamicconfig.tagmanager.TagManagerHelper
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.Config
import com.brivinor.lightspeed.R
import com.brivinor.log.LogFileHelper
import app.vaultlist.VaultEntry
import com.brivinor.storage.DocumentFileWrapper
import com.brivinor.storage.Storage
import com.brivinor.store.Store
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream
import java.io.InvalidClassException
import java.io.ObjectOutputStream
import java.io.ObjectStreamClass
import java.security.MessageDigest
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import kotlin.ranges.coerceAtLeast
import org.apache.commons.lang3.StringUtils

@Suppress("HardCodedStringLiteral")
object Settings {
    /**
     * When true, setPassword and setSecurityQuestion store only the hash and blank the plain-text
     * key.
     */
    private const val ENABLE_PASSWORD_HASHING = true
    private const val TAG = "Settings"
    private const val IS_IN_GRID_VIEW = "is_in_grid_view"
    /**
     * Same value as the initial currentCollectionId and as the "no match" result of
     * getCollectionIdFromPassword.
     */
    const val GALLERY_COLLECTION_ID = -1
    /**
     * Id returned for the main password; sub-vault ids come from the stored vault list, where
     * parsing drops a bare id of 0.
     */
    const val MAIN_VAULT_COLLECTION_ID = 0

    /**
     * Opened on first access from App.context; every accessor below reads and writes this one
     * file, and writes use apply(), so they are queued asynchronously.
     */
    @JvmStatic
    val preferences: SharedPreferences by lazy {
         App.context.getSharedPreferences(App.context.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    /**
     * Held in memory only, starting at -1, and changed only through setCurrentCollectionId.
     */
    @JvmStatic
    var currentCollectionId = -1
        private set

    /**
     * Returns -1 when no sync time has been stored.
     */
    @JvmStatic
    var lastSync: Long
        get() = preferences.getLong("last_sync", -1)
        set(lastSync) =
            preferences.edit().putLong("last_sync", lastSync).apply()

    /**
     * Returns -1 until a count has been stored.
     */
    @JvmStatic
    var mistaggedRecoveredCount: Int
        get() = preferences.getInt("mistagged_recovered_count", -1)
        set(mistaggedRecoveredCount) =
            preferences.edit().putInt("mistagged_recovered_count", mistaggedRecoveredCount).apply()

    @JvmStatic
    val cacheLocation: File by lazy {
        App.context.cacheDir
    }

    /**
     * The getter reports true whenever any sub-vault exists, even if the stored flag is false, so
     * setting it to false has no visible effect while vaults are present.
     */
    @JvmStatic
    var askPassHidingItems: Boolean
        get() = (
                preferences.getBoolean("ask_pass_hiding_items", false)
                        || vaults.size()>0
                )
        set(askPassHidingItems) {
            preferences.edit().putBoolean("ask_pass_hiding_items", askPassHidingItems).apply()
        }



    @JvmStatic
    var useFingerprint: Boolean
        get() = preferences.getBoolean("use_fingerprint", false)
        set(useFingerprint) =
            preferences.edit().putBoolean("use_fingerprint", useFingerprint).apply()

    @JvmStatic
    var randomizeSlideshow: Boolean
        get() = preferences.getBoolean("randomize_slideshow", false)
        set(randomizeSlideshow) {
            preferences.edit().putBoolean("randomize_slideshow", randomizeSlideshow).apply()
        }

    @JvmStatic
    val fitToScreenSlideshow: Boolean
        get() = preferences.getBoolean("fit_to_screen_slideshow", false)

    /**
     * Blanks both the plain and hashed password keys, then the security question and answer, so
     * isPasswordSet becomes false.
     */
    @JvmStatic
    fun clearPassword() {
        val editPrefrences = preferences.edit()
        editPrefrences.putString(VaultyPreferences.PASSWORD, "")
        editPrefrences.putString("password_hash", "")
        editPrefrences.apply()

        removeSecurityQuestion()
    }

    fun clearPreferences() {
        preferences.edit().clear().apply()
    }

    /**
     * Checks the main password first (case-insensitive, through isPassword), then looks for an
     * exact, case-sensitive match among the sub-vault passwords; returns -1 when nothing matches.
     */
    @JvmStatic
    fun getCollectionIdFromPassword(password: String): Int {
        if (isPassword(password))
            return MAIN_VAULT_COLLECTION_ID
        else {
            // Reads the parsed list once, because each access to the vaults property parses the
            // stored string again.
            val vaults = vaults
            for (i in 0 until vaults.size()) {
                if (vaults.valueAt(i) == password)
                    return vaults.keyAt(i)
            }
        }
        return -1
    }

    /**
     * Defaults to true when the key has never been written.
     */
    @JvmStatic
    var subscribed: Boolean
        get() = preferences.getBoolean("subscribed", true)
        set(suscribed) {
            val editPrefrences = preferences.edit()
            editPrefrences.putBoolean("subscribed", suscribed)
            editPrefrences.apply()
        }

    /**
     * Returns true when a collection was already selected and a different one is now set.
     */
    @JvmStatic
    fun setCurrentCollectionId(currentCollectionId: Int): Boolean {
        // A previous value of -1 counts as "nothing selected", so for example going from -1 to 0
        // returns false, while going from 0 to 3 returns true and going from 3 to 3 returns false.
        val prev = Settings.currentCollectionId
        val changed = prev > -1 && prev != currentCollectionId
        Settings.currentCollectionId = currentCollectionId
        return changed
    }

    /**
     * Builds the current model and OS release string on every read and, when it differs from the
     * stored one, logs the change and stores the new value; the first read after install logs a
     * change from an empty value.
     */
    @JvmStatic
    val device: String
        get() {
            val lastKnownDevice = getString("device", "")
            val currentDevice = Build.MODEL + " " + Build.VERSION.RELEASE

            if (lastKnownDevice != currentDevice) {
                LogFileHelper.addLine("device changed from $lastKnownDevice to $currentDevice")

                preferences.edit().putString("device", currentDevice).apply()
            }
            return currentDevice
        }

    /**
     * Capture folder inside the app's data directory, next to the public capture folder under the
     * vault folder.
     */
    @JvmStatic
    fun getAppPrivateCaptureLocation(context: Context) =
        File(getFileStorageDirectory(context), ".capture")
    @JvmStatic
    fun getPublicCaptureLocation(context: Context) =
        File(getVaultyFile(context), ".capture")
    /**
     * Asks the PackageManager for this package's info with no flags and returns its application
     * data directory.
     */
    fun getFileStorageDirectory(context: Context): File {
        val pm = context.packageManager

        val packageName = context.packageName
        var flags = 0
        val packageInfo: PackageInfo
        var myDataPath: String? = null

        try {
            packageInfo = pm.getPackageInfo(packageName, flags)

            val appInfo = packageInfo.applicationInfo
            myDataPath = appInfo!!.dataDir

        } catch (e: PackageManager.NameNotFoundException) {
            Log.w(TAG, "Error Package name not found ", e)
        }

        return File(myDataPath)
    }

    /**
     * Defaults to true so the wizard runs until something stores false.
     */
    @JvmStatic
    var doFirstRunWizard: Boolean
        get() = preferences.getBoolean("do_first_run_wizard", true)
        set(runNextTime) =
            preferences.edit().putBoolean("do_first_run_wizard", runNextTime).apply()

    /**
     * Returns -1 until setLastInterstitialTime has been called once.
     */
    @JvmStatic
    val lastInterstitialTime: Long
        get() = preferences.getLong("last_interstitial_time", -1)

    @JvmStatic
    fun setLastInterstitialTime() {
        preferences.edit().putLong("last_interstitial_time", System.currentTimeMillis()).apply()
    }

    /**
     * Returns -1 when the tag has never been stored, which putHelpItem uses to tell a first call
     * from later ones.
     */
    private fun getHelpItem(helpItemTag: String): Long {
        return preferences.getLong(helpItemTag, -1)
    }

    @JvmStatic
    var hidePassword: Boolean
        get() = preferences.getBoolean("hide_pass", true)
        set(hidePassword) =
            preferences.edit().putBoolean("hide_pass", hidePassword).apply()

    @JvmStatic
    var inGridMode: Boolean
        get() = preferences.getBoolean(IS_IN_GRID_VIEW, true)
        set(gridViewMode) =
            preferences.edit().putBoolean(IS_IN_GRID_VIEW, gridViewMode).apply()

    /**
     * The context is not used; the value comes straight from the shared preferences.
     */
    @JvmStatic
    fun getInt(context: Context, key: String?, defValue: Int): Int {
        return preferences.getInt(key, defValue)
    }

    /**
     * True when "last_open" is more than timeout + 1 ms in the past; for example with a 5000 ms
     * timeout and last_open 10000, it becomes true at 15002. A missing "last_open" reads as 0, so
     * the app counts as timed out.
     */
    val isTimedOut: Boolean
        get() {
            val timeout = timeout

            return preferences.getLong(
                "last_open",
                0
            ) < System.currentTimeMillis() - timeout - 1
        }

    /**
     * Same test as isTimedOut, with the configured home timeout (seconds times 1000) added to the
     * window; it is always false when that configured value is 0 or less.
     */
    @JvmStatic
    fun getIsTimedOutHome(context: Context?): Boolean {
        val timeout = timeout
        val home = DynamicConfig.getInt(context, R.integer.home_timeout_s) * 1000L

        return preferences.getLong(
            "last_open",
            0
        ) < System.currentTimeMillis() - (timeout + home) - 1 && home > 0
    }

    @JvmStatic
    fun getIsTimedOut(): Boolean = isTimedOut
    /**
     * 0 means no version has been recorded yet, which hasUpdated treats as a fresh install and not
     * an update.
     */
    @JvmStatic
    val lastRecordedVersion: Int
        get() = preferences.getInt("version", 0)

    @JvmStatic
    fun getMisTaggedLocation(context: Context) = File(getVaultyFile(context), ".temp")

    @JvmStatic
    var notifyAboutAbandonedVaults: Boolean
        get() = preferences.getBoolean("notify_of_abandoned_vaults", true)
        set(notifyAboutAbandonedVaults) {
            preferences.edit().putBoolean("notify_of_abandoned_vaults", notifyAboutAbandonedVaults)
                .apply()
        }


    /**
     * When unset, defaults to a plain text input type with suggestions turned off.
     */
    @JvmStatic
    fun getPasswordType(context: Context): Int
    {
        return getInt(context, "login_type", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
    }

    /**
     * Lowercases the answer with the default locale, hashes it the same way setSecurityQuestion
     * does, and compares with the stored hash; returns false if MD5 is not available.
     */
    @JvmStatic
    fun isSecurityAnswer(securityAnswer: String): Boolean {
        @Suppress("NAME_SHADOWING")
        val securityAnswer = securityAnswer.lowercase(Locale.getDefault())
        val hashAnswer = getString("security_answer_hash", "")

        return try {
            val md = MessageDigest.getInstance("MD5")
            val digest = md.digest(securityAnswer.toByteArray())
            val hashedSecurityAnswer = Base64.encode(digest)

            hashedSecurityAnswer == hashAnswer
        } catch (e: java.security.NoSuchAlgorithmException) {
            false
        }
    }

    /**
     * The context is not used; this is the same value as securityQuestion.
     */
    fun getSecurityQuestion(context: Context): String = securityQuestion
    @JvmStatic
    val securityQuestion: String
        get() = getString("security_question", "")

    @JvmStatic
    val shareLocation: File
        get() {
            return File(getVaultyFile(App.context), ".sdata")
        }
    @JvmStatic
    fun getShareLocation(context: Context) = shareLocation

    /**
     * In debuggable builds the duration is stretched and offset: 5 seconds gives 1070 * 4 + 17 =
     * 4297 ms, against 5000 ms in release builds.
     */
    @JvmStatic
    val slideshowSlideDurationMillis: Int
        get() {
            return if (App.debuggable) {
                1070*(slideshowSlideDurationSecs - 1) + 17
            } else {
                1000*slideshowSlideDurationSecs
            }
        }

    @JvmStatic
    val slideshowSlideDurationSecs: Int
        get() = preferences.getInt("slideshow_speed", 5)

    /**
     * The speed is always written locally; only when syncSettings is true is the synced-settings
     * version bumped and a sync requested.
     */
    @JvmStatic
    fun setSlideshowSlideDurationSecs(speedInSeconds: Int, syncSettings: Boolean) {
        preferences.edit().putInt("slideshow_speed", speedInSeconds).apply()
        if (syncSettings)
            incrementSyncedSettingsVersion(true)
    }

    /**
     * Reads with a null default so that a stored value always wins, and falls back to defaultValue
     * only when the key is absent.
     */
    fun getString(key: String, defaultValue: String): String {
        var string = preferences.getString(key, null)
        if (null == string)
            string = defaultValue
        return string
    }

    /**
     * The getter first tries the enum name, then any constant whose toString matches (covering
     * values written as toString), and falls back to DATE. The setter always writes the name.
     */
    @JvmStatic
    var sort: SortFilterMenu.SortType
        get() {
            val sortString = getString("sort_string", SortFilterMenu.SortType.DATE.toString())
            return try {
                SortFilterMenu.SortType.valueOf(sortString)
            } catch (e: IllegalArgumentException) {
                SortFilterMenu.SortType.values().firstOrNull() { it.toString() == sortString } ?:
                        SortFilterMenu.SortType.DATE
            }
        }
        set(sortType) {
            preferences.edit().putString("sort_string", sortType.name).apply()
        }

    @JvmStatic
    var syncRequireWifi: Boolean
        get() = preferences.getBoolean("sync_require_wifi", true)
        set(syncRequireWifi) {
            preferences.edit().putBoolean("sync_require_wifi", syncRequireWifi).apply()
        }

    /**
     * 0 means the GPU texture size has not been queried yet; textureSizeLimit fills it on first
     * use.
     */
    private var mMaxTextureSize = 0

    /**
     * Opens the default EGL display, reads the largest pbuffer width over all configs, terminates
     * the display, and never returns less than 2048. Each read runs the full query, so callers use
     * textureSizeLimit.
     */
    private val maxTextureSize: Int
        get() {
            // Safe minimum default size
            val IMAGE_MAX_BITMAP_DIMENSION = 2048

            // Get EGL Display
            val egl = EGLContext.getEGL() as EGL10
            val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)

            // Initialise
            val version = IntArray(2)
            // The version array only receives the EGL version; initialisation must come before the
            // configs can be queried.
            egl.eglInitialize(display, version)

            // Query total number of configurations
            val totalConfigurations = IntArray(1)
            // The first call passes no array and only fills the config count, which sizes the
            // array for the second call.
            egl.eglGetConfigs(display, null, 0, totalConfigurations)

            // Query actual list configurations
            val configurationsList = arrayOfNulls<EGLConfig>(totalConfigurations[0])
            egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations)

            val textureSize = IntArray(1)
            var maximumTextureSize = 0

            // Iterate through all the configurations to located the maximum texture size
            for (i in 0 until totalConfigurations[0]) {
                // Only need to check for width since opengl textures are always squared
                egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize)

                // Keep track of the maximum texture size
                if (maximumTextureSize < textureSize[0])
                    maximumTextureSize = textureSize[0]
            }

            // Release
            egl.eglTerminate(display)

            // Return largest texture size found, or default
            return Math.max(maximumTextureSize, IMAGE_MAX_BITMAP_DIMENSION)
        }

    /**
     * Caches the queried size in mMaxTextureSize so EGL is only queried once per process.
     */
    @JvmStatic
    val textureSizeLimit: Float
        get() {
            if (mMaxTextureSize == 0)
                mMaxTextureSize = maxTextureSize
            return mMaxTextureSize.toFloat()
        }

    /**
     * Stored as a string; if the key holds a long instead, getString throws ClassCastException and
     * the long is read directly. Any value below 5000 ms, including negative ones, reads back as
     * 5000.
     */
    @JvmStatic
    var timeout: Long
        get() {
            var timeout: Long
            try {
                timeout = getString("timeout", "5000").toLong()
            } catch (ex:ClassCastException){
                timeout = preferences.getLong("timeout", 5000)
            }

            return timeout.coerceAtLeast(5000)
        }
        set(value) {
            // Always writes the string form, so after one set the string path in the getter is
            // used.
            preferences.edit().putString("timeout", value.toString()).apply()
        }

    /**
     * Logs whenever the stored version differs from the running one, but returns true only if a
     * version had been recorded before; with no stored version (0) it returns false. It does not
     * store the new version; updateVersionNumber does that.
     */
    @JvmStatic
    fun hasUpdated(): Boolean {
        val lastSeenVersion = lastRecordedVersion
        val currentVersion = App.version

        if (lastSeenVersion != currentVersion)
            LogFileHelper.addLine("versioned up from $lastSeenVersion to $currentVersion")

        return lastSeenVersion != currentVersion && 0 != lastSeenVersion
    }

    /**
     * The context is not used; defaults to true until setFullScanCompleted stores false.
     */
    @JvmStatic
    fun isFullScanNeeded(context: Context) = preferences.getBoolean("fullscan_required", true)

    @JvmStatic
    var useDefaultMediaPlayer: Boolean
        get() = preferences.getBoolean("use_default_media_player", true)
        set(useDefaultMediaPlayer) {
            preferences.edit().putBoolean("use_default_media_player", useDefaultMediaPlayer).apply()
        }

    @JvmStatic
    fun getVaultDataFile(context: Context): File {
        return File(getVaultyFile(context), "data")
    }

    /**
     * True only for the main password, because getCollectionIdFromPassword returns 0 only after
     * isPassword succeeds.
     */
    @JvmStatic
    fun isMainPassword(password: String) = getCollectionIdFromPassword(password) == MAIN_VAULT_COLLECTION_ID


    /**
     * Parses the stored string into id-to-password pairs, for example "3\nabc\n\n5\nxyz\n\n" gives
     * {3: abc, 5: xyz}; the trailing empty piece is skipped because it does not parse as an int.
     */
    @JvmStatic
    val vaults: SparseArray<String>
        get() {
            val vaultsString = subVaultsString

            val vaults = SparseArray<String>()

            // Needed because a vault with an empty password is written as "4\n" + "" + "\n\n" =
            // "4\n\n\n"; splitting on three newlines first leaves "4", which the single-part
            // branch below stores as {4: ""}.
            val vaultStrings = vaultsString.split("\n\n\n")
            for (vault in vaultStrings) {
                val v = vault.split("\n\n")
                for (p in v) {
                    val parts = p.split("\n")
                    if (parts.size == 2)
                            vaults.put(Integer.parseInt(parts[0]), parts[1])
                    else if (parts.size == 1) {
                        val vaultId = parts[0].toIntOrNull()

                        // A lone id of 0 is ignored, so the main vault id never becomes a
                        // sub-vault entry.
                        if (null != vaultId && vaultId != 0)
                            vaults.put(vaultId, "")
                    }
                }
            }

            return vaults
        }

    /**
     * Writes each entry as "id\npassword\n\n", the format the vaults getter parses, replaces the
     * whole stored list, and requests a settings sync.
     */
    @JvmStatic
    fun setVaults(vaults: SparseArray<String>) {
        var vaultsString = ""
        for (i in 0 until vaults.size()) {
            vaultsString += vaults.keyAt(i).toString() + "\n" + vaults.valueAt(i) + "\n\n"
        }

        preferences.edit().putString("vaults", vaultsString).apply()
        incrementSyncedSettingsVersion(true)
    }

    /**
     * Raw form of the same "vaults" key; its setter writes without bumping the synced-settings
     * version.
     */
    @JvmStatic
    var subVaultsString: String
        get() {

            return getString("vaults", "")
        }
        set(vaultString) {
            preferences.edit().putString("vaults", vaultString).apply()
        }

    /**
     * Same encoding and sync as setVaults, but the password of each entry is taken from its
     * VaultEntry.
     */
    @JvmStatic
    fun setVaultItems(vaults: SparseArray<VaultEntry>) {
        var vaultsString = ""
        for (i in 0 until vaults.size()) {
            vaultsString += vaults.keyAt(i).toString() + "\n" + vaults.valueAt(i).password + "\n\n"
        }

        preferences.edit().putString("vaults", vaultsString).apply()
        incrementSyncedSettingsVersion(true)
    }

    /**
     * When no location is stored yet, validateVaultLocation picks and stores one, and the location
     * is read again so the new value is returned.
     */
    @JvmStatic
    fun getVaultyFile(context: Context): File {
        val location = vaultyLocation

        if (location.isEmpty()) {
            validateVaultLocation(context)
            return File(vaultyLocation)  //reload the location to make sure
        }
        return File(location)
    }

    /**
     * Gives the thumbnail map in its encoded form for syncing, without the gallery entry (key -1).
     */
    @JvmStatic
    val vaultThumbnailsString: String
        get() {
            val vaultThumnailsMap = albumThumbnails
            vaultThumnailsMap.remove(GALLERY_COLLECTION_ID) //Removing the gallery cover as that is shared across vaults
            return compressAlbumThumbnailsToString(vaultThumnailsMap)
        }

    /**
     * Replaces the stored thumbnails with the incoming map but keeps this device's gallery cover.
     * It writes the key directly, so unlike the albumThumbnails setter it does not bump the
     * synced-settings version.
     */
    @JvmStatic
    fun setVaultThumbnailsFromString(newThumbnails: String) {
        val newVaultThumbnails = uncompressAlbumThumbnailsFromString(newThumbnails)
        val existingVaultThumbnailsMap = albumThumbnails

        //Copying the gallerycover to the new vault thumnails as that is shared across vaults
        val existingGalleryCover = existingVaultThumbnailsMap[GALLERY_COLLECTION_ID]
        if (null != existingGalleryCover)
            newVaultThumbnails[GALLERY_COLLECTION_ID] = existingGalleryCover

        val vaultThumbnailString = compressAlbumThumbnailsToString(newVaultThumbnails)
        preferences.edit().putString("album_thumbnails", vaultThumbnailString).apply()
    }

    /**
     * The getter decodes a fresh map on each read, so changing the returned map stores nothing
     * until it is assigned back. The setter stores the map and requests a settings sync.
     */
    @JvmStatic
    var albumThumbnails: HashMap<Int, HashMap<Int, String>>
        get() {
            val thumbnailMap = getString("album_thumbnails", "")
            return uncompressAlbumThumbnailsFromString(thumbnailMap)
        }
        set(thumbnails) {
            val thumbnailMap = compressAlbumThumbnailsToString(thumbnails)
            preferences.edit().putString("album_thumbnails", thumbnailMap).apply()
            incrementSyncedSettingsVersion(true)
        }

    /**
     * The only class names the thumbnail decoder will resolve.
     */
    private val albumThumbnailClassNames = setOf(
        HashMap::class.java.name,
        Int::class.javaObjectType.name,
        Number::class.java.name,
        String::class.java.name
    )

    /**
     * Base64-decodes, gunzips and deserializes the map. Any class outside albumThumbnailClassNames
     * makes resolveClass throw, and any failure, including an unset or empty string, returns an
     * empty map.
     */
    private fun uncompressAlbumThumbnailsFromString(thumbnailString: String?) : HashMap<Int, HashMap<Int, String>> {
        return try {
            val data = android.util.Base64.decode(thumbnailString, android.util.Base64.NO_WRAP)
            object : ObjectInputStream(
                GZIPInputStream(ByteArrayInputStream(data))
            ) {
                override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                    if (desc.name !in albumThumbnailClassNames)
                        throw InvalidClassException(desc.name, "Unexpected class in album thumbnails")
                    return super.resolveClass(desc)
                }
            }.use { it.readObject() as HashMap<Int, HashMap<Int, String>> }
        } catch (e: Exception) {
            return HashMap()
        }
    }

    /**
     * Once a backup subscription exists, the stored flag is set to false and false is returned;
     * otherwise the flag is returned, defaulting to true.
     */
    @JvmStatic
    fun getShowOldUserBackupSetupScreen(context: Context?): Boolean {
        //Clear the backup setup prompt off old users if they've gone and bought Full subs
        if (Store.hasBackupSubscription(context))
            setShowOldUserBackupSetupScreen(false)
        else
            return preferences.getBoolean("show_old_user_backup_setup_screen", true)
        
        return false
    }

    @JvmStatic
    fun setShowOldUserBackupSetupScreen(show: Boolean) {
        preferences.edit().putBoolean("show_old_user_backup_setup_screen", show).apply()
    }

    /**
     * Serializes, gzips and Base64-encodes the map without line breaks, the reverse of
     * uncompressAlbumThumbnailsFromString. A null map is written as a serialized null, and an
     * IOException gives "".
     */
    private fun compressAlbumThumbnailsToString(albumThumbnails: HashMap<Int, HashMap<Int, String>>?) : String {
        try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            ObjectOutputStream(GZIPOutputStream(byteArrayOutputStream)).use { objectOutputStream -> objectOutputStream.writeObject(albumThumbnails) }
            return android.util.Base64.encodeToString(byteArrayOutputStream.toByteArray(),
                android.util.Base64.NO_WRAP)
        } catch (exception: IOException) {
        }

        return ""
    }

    /**
     * When Config.USE_ANDROID_10_STORAGE is on, this is always the app's files directory and the
     * stored "location" is ignored, so it is never empty on that path.
     */
    private val vaultyLocation: String
        get() = when {
            Config.USE_ANDROID_10_STORAGE -> App.context.filesDir.toString()
            else -> getString("location", "")
        }

    /**
     * Stores "" and not removing the key, so defaultUnvaultMountPath reads "" afterwards.
     */
    @JvmStatic
    fun clearDefaultUnvaultMount() {
        preferences.edit().putString("default_unvault_mount", "").apply()
    }

    @JvmStatic
    val defaultUnvaultMountPath: String
        get() = getString("default_unvault_mount", "")

    @JvmStatic
    fun setDefaultUnvaultMount(defaultUnvaultMount: File) {
        preferences.edit().putString("default_unvault_mount", defaultUnvaultMount.path).apply()
    }




    /**
     * Same resolution as getVaultyFile but returns the path string.
     */
    @JvmStatic
    fun getVaultyLocation(context: Context): String {
        var vaultLocation: String = vaultyLocation

        if (vaultLocation.isEmpty()) {
            validateVaultLocation(context)
            vaultLocation = vaultyLocation
        }

        return vaultLocation
    }



    /**
     * Both sides are lowercased with the default locale. If the plain and hashed keys both equal
     * the input (for example all three empty, meaning no password set) it matches straight away;
     * otherwise a stored plain password without a hash is hashed first, and any other case
     * compares MD5/Base64 hashes.
     */
    @JvmStatic
    fun isPassword(inPassword: String): Boolean {
        val password = inPassword.lowercase(Locale.getDefault())

        var savedPassword = getString(VaultyPreferences.PASSWORD, "")
        savedPassword = savedPassword.lowercase(Locale.getDefault())

        var hashPassword = getString("password_hash", "")

        if (savedPassword == password && hashPassword == password)
            return true

        // A plain text password from before hashing is migrated to a hash here
        if ("" != savedPassword && "" == hashPassword) {
            // setPassword stores the hash and blanks the plain key, so later calls take the hash
            // path.
            setPassword(savedPassword)
            return savedPassword.equals(password, ignoreCase = true)
        }

        return try {
            val md = MessageDigest.getInstance("MD5")
            val digest = md.digest(password.toByteArray())
            val hashedPassword = Base64.encode(digest)

            hashedPassword == hashPassword
        } catch (e: java.security.NoSuchAlgorithmException) {
            false
        }
    }

    /**
     * With no password stored, both keys are empty, so isPassword("") matches on its first check
     * and this reads false.
     */
    @JvmStatic
    val isPasswordSet: Boolean
        get() = !isPassword("")


    @JvmStatic
    fun getOutstandingDownloadsNoSpaceOnDevice(): Int = preferences.getInt("sync_error_outstanding_downloads", 0)
    @JvmStatic
    fun getOutstandingUploadsNoSpaceInCloud():Int = preferences.getInt("sync_error_outstanding_uploads", 0)
    @JvmStatic
    fun setOutstandingUploadsNoSpaceInCloud(outstandingUploads:Int) {
        preferences.edit().putInt("sync_error_outstanding_uploads", outstandingUploads).apply()
    }

    @JvmStatic
    fun setOutstandingDownloadsNoSpaceOnDevice(outstandingDownloads:Int) {
        preferences.edit().putInt("sync_error_outstanding_downloads", outstandingDownloads).apply()
    }


    /**
     * Only reads the flag under this key; nothing shown here writes it.
     */
    val isTransactionsRestored
        get() = preferences.getBoolean("net.robotmedia.billing.transactionsRestored", false)
    /**
     * When the configured trial length is nonzero, it starts the trial if it has not started,
     * stores the length, and checks that the start lies within the last N days; for example 5 days
     * is 432,000,000 ms. With a configured length of 0 it returns false and starts nothing.
     */
    @JvmStatic
    val isBackupTrialActiveBlocking: Boolean
        get(){
            val configBackupTrialLengthDays = TagManagerHelper.getDaysTrial()
            return if (configBackupTrialLengthDays != 0L){
                startBackupTrial()
                val startTime = backupTrialStartTime
                preferences.edit().putLong("backup_trial_length",configBackupTrialLengthDays).apply()
                startTime > System.currentTimeMillis() - (configBackupTrialLengthDays * 24 * 60 * 60 * 1000)
            } else false
        }

    @JvmStatic
    val isBackupTrialActive : Boolean
        get() {
            return timeLeftInBackupTrial > 0
        }

    /**
     * Works out to start + length - now in milliseconds, so it is negative after the trial ends.
     * With no trial started, start is 0 and the result is far below zero. It also stores the
     * configured length when that differs from the stored one.
     */
    @JvmStatic
    val timeLeftInBackupTrial : Long
        get() {
            val trialLength = preferences.getLong("backup_trial_length", 5)
            val configBackupTrialLengthDays = TagManagerHelper.getDaysTrial()
            val startTime = backupTrialStartTime

            if (configBackupTrialLengthDays != trialLength)
                preferences.edit().putLong("backup_trial_length", configBackupTrialLengthDays).apply()

            return startTime - (System.currentTimeMillis() - (configBackupTrialLengthDays * 24 * 60 * 60 * 1000))
        }

    /**
     * Sets the start time only once; later calls keep the first start.
     */
    @JvmStatic
    fun startBackupTrial() {
        if (backupTrialStartTime == 0L)
            backupTrialStartTime = System.currentTimeMillis()
    }

    /**
     * The setter marks the trial-end view as dismissed when the given start is already older than
     * the configured trial length, then stores the time.
     */
    @JvmStatic
    var backupTrialStartTime: Long
        get() = preferences.getLong("backup_trial_start_time", 0)
        set(time) {
            val configBackupTrialLengthDays = TagManagerHelper.getDaysTrial()

            if (time < System.currentTimeMillis() - (configBackupTrialLengthDays * 24 * 60 * 60 * 1000))
                setTrialEndViewDismissed()

            preferences.edit().putLong("backup_trial_start_time", time).apply()
        }

    /**
     * True if either the backup trial or a reward period is still running.
     */
    @JvmStatic
    val isTrialActive: Boolean
        get() {
            return (isBackupTrialActive || isRewardActive)
        }

    /**
     * True only while the remaining time is positive and under 864,000,000 ms, so an end time set
     * further ahead does not count.
     */
    @JvmStatic
    val isRewardActive: Boolean
        get() {
            val timeleft = preferences.getLong("reward_end_time", 0) - System.currentTimeMillis()
            return (timeleft > 0) && (timeleft < 864000000) // valid for up to 10 days
        }

    /**
     * Sets the end time from now; for example 30 minutes gives now + 1,800,000 ms. It overwrites
     * any earlier reward, and does not extend it.
     */
    @JvmStatic
    fun setRewardMinutes(minutes:Long) {
        val endtime = System.currentTimeMillis() + minutes * 60 * 1000
        preferences.edit().putLong("reward_end_time", endtime).apply()
    }


    @JvmStatic
    var vaultItemCount: Int
        get() = preferences.getInt("vault_item_count", 0)
        set(vaultItemCount) =
            preferences.edit().putInt("vault_item_count", vaultItemCount).apply()

    @JvmStatic
    var syncedSettingsVersion: Int
        get() = preferences.getInt("synced_settings_version", 0)
        set(syncedSettingsVersion) =
            preferences.edit().putInt("synced_settings_version", syncedSettingsVersion).apply()

    /**
     * The counter is always incremented locally. With syncNow, a silent sign-in helper is created,
     * and only its success callback starts a new thread that syncs settings for the signed-in
     * account.
     */
    @JvmStatic
    fun incrementSyncedSettingsVersion(syncNow: Boolean) {
        syncedSettingsVersion = syncedSettingsVersion+1
        if (syncNow) {
            object : DriveAccountManager.SilentAuth(App.context) {
                override fun success(account: GoogleSignInAccount) {
                    Thread { SyncAdapter.syncSettings(App.context, account.account) }
                        .start()
                }
            }
        }
    }

    /**
     * The first call for a tag stores 0; every later call stores the current time, so 0 means
     * "seen once" and -1 (absent) means "never seen".
     */
    @JvmStatic
    fun putHelpItem(helpItemTag: String) {
        val editor = preferences.edit()

        if (getHelpItem(helpItemTag) == -1L)
            editor.putLong(helpItemTag, 0)
        else
            editor.putLong(helpItemTag, System.currentTimeMillis())

        editor.apply()
    }

    /**
     * Blanks the question, the plain answer and the hashed answer, so isSecurityAnswer no longer
     * matches any non-empty hash.
     */
    @JvmStatic
    fun removeSecurityQuestion() {
        val editPrefrences = preferences.edit()
        editPrefrences.putString("security_question", "")
        editPrefrences.putString("security_answer", "")
        editPrefrences.putString("security_answer_hash", "")
        editPrefrences.apply()
    }

    @JvmStatic
    fun resetFullScanCompletionStatus() {
        preferences.edit().putBoolean("fullscan_required", true).apply()
    }

    /**
     * Resolves the password to a collection id (-1 when none matches), stores it as current, and
     * logs the login.
     */
    fun setCurrentCollectionId(password: String): Int {
        val currentCollectionId = getCollectionIdFromPassword(password)
        setCurrentCollectionId(currentCollectionId)

        LogFileHelper.addLine("Logged into vault $currentCollectionId")

        return currentCollectionId
    }

    @JvmStatic
    fun setFullScanCompleted() {
        preferences.edit().putBoolean("fullscan_required", false).apply()
    }

    @JvmStatic
    fun setInt(key: String?, pInt: Int) {
        preferences.edit().putInt(key, pInt).apply()
    }


    /**
     * Sets the reference time used by isTimedOut and getIsTimedOutHome.
     */
    @JvmStatic
    fun setLastOpen() {
        preferences.edit().putLong("last_open", System.currentTimeMillis()).apply()
    }

    /**
     * The password is lowercased before storing. With hashing on, the plain key is first set and
     * then overwritten with "" in the same edit, so only the hash is saved; if MD5 is not
     * available the plain value stays. An empty password clears the password and the security
     * question instead.
     */
    @JvmStatic
    fun setPassword(password: String) {
        if ("" != password) {
            val editPrefrences = preferences.edit()
            val clearPassword = password.lowercase(Locale.getDefault())
            editPrefrences.putString(VaultyPreferences.PASSWORD, clearPassword)

            if (ENABLE_PASSWORD_HASHING) {
                try {
                    val md = MessageDigest.getInstance("MD5")
                    val digest = md.digest(clearPassword.toByteArray())
                    val hashedPassword = Base64.encode(digest)
                    editPrefrences.putString("password_hash", hashedPassword)
                    editPrefrences.putString(VaultyPreferences.PASSWORD, "")
                } catch (e: java.security.NoSuchAlgorithmException) {
                }
            }
            editPrefrences.apply()
        }
        else
            clearPassword()
    }

    @JvmStatic
    fun setPasswordType(passwordType: Int) {
        setInt("login_type", passwordType)
    }

    /**
     * The question is stored as given, while the answer is lowercased before hashing, matching
     * isSecurityAnswer. If MD5 is not available, no answer is written at all.
     */
    @JvmStatic
    fun setSecurityQuestion(question: String, answer: String) {
        val editPrefrences = preferences.edit()
        editPrefrences.putString("security_question", question)
        val clearAnswer = answer.lowercase(Locale.getDefault())
        if (ENABLE_PASSWORD_HASHING) {
            try {
                val md = MessageDigest.getInstance("MD5")
                val digest = md.digest(clearAnswer.toByteArray())
                val hashedAnswer = Base64.encode(digest)
                editPrefrences.putString("security_answer_hash", hashedAnswer)
                editPrefrences.putString("security_answer", "")
            } catch (e: java.security.NoSuchAlgorithmException) {
            }
        }
        editPrefrences.apply()
    }

    /**
     * Moves a plain-text answer into hashed form by calling setSecurityQuestion again with the
     * current question; it does nothing when no plain answer is stored.
     */
    private fun hashSecurityAnswer() {
        // We used to store the security answer in plain text. Now we hash it.
        val securityAnswer = getString("security_answer", "")

        if (securityAnswer.isNotEmpty())
            setSecurityQuestion(securityQuestion, securityAnswer)
    }


    /**
     * The vault folder is always the fixed Documents subfolder of the given mount.
     */
    @JvmStatic
    fun setVaultyMountLocation(mount: File?) {
        val vaultFolder = File(mount, "Documents/Vaulty")
        setVaultLocation(vaultFolder.absolutePath)
    }

    /**
     * Stores the running version, so hasUpdated returns false from then on, and runs the
     * security-answer migration.
     */
    @JvmStatic
    fun updateVersionNumber() {
        val currentVersion = App.version
        preferences.edit().putInt("version", currentVersion).apply()
        hashSecurityAnswer()
    }

    /**
     * Keeps the current location if a writable mount holds files in its data folder at the same
     * path (case-insensitive). Otherwise it picks the first mount whose data folder has files, and
     * failing that the mount with the most total bytes.
     */
    @JvmStatic
    fun validateVaultLocation(context: Context) {
        val vaultFiles = Storage.getWritableVaultFiles(context)

        if (vaultyLocation.isNotEmpty()) {
            val dataDir = File(vaultyLocation, "data")
            val lastVault = dataDir.absolutePath

            for (file in vaultFiles) {
                val vaultyFile = File(file, "Documents/Vaulty" + File.separator + "data")
                if (lastVault.equals(vaultyFile.absolutePath, ignoreCase = true)) {
                    val df =
                        DocumentFileWrapper(context, context.contentResolver, vaultyFile, true, false)
                    if (df.hasFiles()) return
                }
            }
        }

        for (file in vaultFiles) {
            val vaultyFile = File(file, "Documents/Vaulty" + File.separator + "data")
            val df = DocumentFileWrapper(context, context.contentResolver, vaultyFile, true, false)
            if (df.hasFiles()) {
                setVaultyMountLocation(file)
                return
            }
        }

        setVaultyMountLocation(getLargestStorage(context))
    }

    /**
     * Starts from the primary external storage and switches to any writable mount with a larger
     * total size. It compares total bytes, not free space, despite the variable name.
     */
    private fun getLargestStorage(context: Context): File {
        Storage.clearCache()
        var primaryMount = Environment.getExternalStorageDirectory()

        var mostFreeSpace = Storage.getTotalBytes(primaryMount)

        val allWriteableMounts = Storage.getWritableVaultFiles(context)
        for (mount in allWriteableMounts) {
            val mountFreeSpace = Storage.getTotalBytes(mount)
            if (mountFreeSpace > mostFreeSpace) {
                mostFreeSpace = mountFreeSpace
                primaryMount = mount
            }
        }
        return primaryMount
    }

    /**
     * An empty stored path reads as null; setting null stores a null string, which also reads back
     * as null.
     */
    @JvmStatic
    var vaultFolderBeingMovedTo: File?
        get() {
            val vaultLocation = getString("vault_folder_being_moved_to", "")
            return if (vaultLocation.isNotEmpty()) File(vaultLocation) else null}
        set(oldVaultFile) {
            val editPrefrences = preferences.edit()
            editPrefrences.putString("vault_folder_being_moved_to", oldVaultFile?.absolutePath)
            editPrefrences.apply()
        }
    /**
     * Characters up to and including space are trimmed from both ends. Only a real change is
     * logged, resets the full-scan flag (in its own edit, before the location is written) and
     * stores the new path.
     */
    @JvmStatic
    fun setVaultLocation(location: String) {
            var location2 = location
            location2 = location2.trim { it <= ' ' }

            if (location2 != vaultyLocation) {
                LogFileHelper.addLine("vault location was changed from $vaultyLocation to $location2")

                val editPrefrences = preferences.edit()

                resetFullScanCompletionStatus()

                editPrefrences.putString("location", location2)
                editPrefrences.apply()
            }
    }

    @JvmStatic
    fun hasOnlineBackupAccountSet(): Boolean{
        return DriveAccountManager.isLoggedIn()
    }


    @JvmStatic
    var isBackupAuthorized: Boolean
        get() = preferences.getBoolean("is_backup_authorized", false)
        set(isAuthorized) {
            preferences.edit().putBoolean("is_backup_authorized", isAuthorized).apply()
        }

    @JvmStatic
    var firstSyncDate: Long
        get() = preferences.getLong("first_sync_date", 0)
        set(dateTime) {
            preferences.edit().putLong("first_sync_date", dateTime).apply()
        }

    /**
     * True only when the named package is installed, the warning has been shown fewer than 2
     * times, and either there is no backup subscription or a backup account is signed in.
     */
    @JvmStatic
    fun showCleanMasterWarning(context: Context): Boolean {
        val warnCount = preferences.getInt("warn_clean_master_count", 0)

        //warn if there is no backup subscription or a backup account is set, Clean Master is installed, and the warning hasn't been shown twice already
        return (
                (!Store.hasBackupSubscription(context) || hasOnlineBackupAccountSet())
                        &&
                        isPackageInstalled("com.cleanmaster.mguard", context)
                        &&
                        warnCount < 2
                )
    }

    /**
     * Each call raises the count that showCleanMasterWarning compares with 2.
     */
    @JvmStatic
    fun cleanMasterWarningShown() {
        val warnCount = preferences.getInt("warn_clean_master_count", 0)
        preferences.edit().putInt("warn_clean_master_count", warnCount+1).apply()
    }

    /**
     * Uses a package-info lookup: it returns true if the lookup succeeds and false if the package
     * name is not found.
     */
    private fun isPackageInstalled(packagename: String, context: Context): Boolean {
        val pm = context.packageManager
        var app_installed: Boolean
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }

        return app_installed
    }

    /**
     * Both paths have "/mnt" removed before the prefix match, so a location under /mnt/x still
     * matches mount /x. When no mount matches, the first writable mount is returned.
     */
    @JvmStatic
    fun getVaultyMount(c: Context): File {
        val vaultyLocation = getVaultyLocation(c).replace("/mnt", "")
        val vaultTestFile = Storage.getWritableVaultFiles(c)
        for (mount in vaultTestFile) {
            var mountString = mount.path
            mountString = mountString.replace("/mnt", "")

            if (vaultyLocation.startsWith(mountString)) {
                return mount
            }
        }
        return vaultTestFile[0]
    }

    @JvmStatic
    var lastDriveUpdate: Long
        get() = preferences.getLong("last_drive_update", 0)
        set(lastDriveUpdate) {
            preferences.edit().putLong("last_drive_update", lastDriveUpdate).apply()
        }

    /**
     * Defaults to true until something stores false.
     */
    @JvmStatic
    var filesMissing: Boolean
        get() = preferences.getBoolean("files_have_gone_missing", true)
        set(missing) =
            preferences.edit().putBoolean("files_have_gone_missing", missing).apply()

    @JvmStatic
    var showAllItemsAlbum: Boolean
        get() = preferences.getBoolean("show_all_items_album", true)
        set(showAllAlbum) =
            preferences.edit().putBoolean("show_all_items_album", showAllAlbum).apply()

    /**
     * Falls back to the "sd_card_access" key when "storage_access_uris" is absent, splits on ";",
     * and removes the first empty entry, so an unset value gives an empty list.
     */
    @JvmStatic
    val storageAccessUris: ArrayList<String?>
        get() {
            val uris = getString("sd_card_access", "")
            val array = getString("storage_access_uris", uris).split(";".toRegex()).toTypedArray()

            val uriArray = ArrayList<String?>()

            Collections.addAll(uriArray, *array)

            uriArray.remove("")

            return uriArray
        }

    /**
     * Removes only the first matching entry before writing the list back.
     */
    @JvmStatic
    fun removeStorageAccessUri(uriToDelete: String?) {
        val uris = storageAccessUris
        uris.remove(uriToDelete)
        setStorageAccessUris(uris)
    }

    /**
     * Reads, appends and writes back the whole list; no duplicate check is made, so the same URI
     * can be stored twice.
     */
    @JvmStatic
    fun addStorageAccessUri(uriToAdd: String?) {
        val uris = storageAccessUris
        uris.add(uriToAdd)
        setStorageAccessUris(uris)
    }

    private fun setStorageAccessUris(uriArray: ArrayList<String?>) {
        val uris = StringUtils.join(uriArray, ";")
        preferences.edit().putString("storage_access_uris", uris).apply()
    }

    @JvmStatic
    fun setTrialEndViewDismissed() {
        preferences.edit().putBoolean("trial_end_view_dismissed", true).apply()
    }

    @JvmStatic
    fun getTrialEndViewDismissed(): Boolean {
        return preferences.getBoolean("trial_end_view_dismissed", false)
    }

    @JvmStatic
    fun isSettingsSyncEnabled(): Boolean {
        return preferences.getBoolean("enable_settings_sync", true)
    }

    @JvmStatic
    val playVideosInSlideshow: Boolean
        get() = preferences.getBoolean("play_videos_in_slideshow", false)


    @JvmStatic
    fun getTempExternalVideoFileLocation(context: Context): File =
        File(getMisTaggedLocation(context), ".TempVideos")

    /**
     * Screen pixels divided by 4096, rounded down to a power of two; for example 1080 x 1920 =
     * 2,073,600, / 4096 = 506, gives 256.
     */
    @JvmStatic
    val zoomBlockSize: Float
        get() {
            val res = App.context.resources
            val metrics = res.displayMetrics
            val screenSpaceInBinaryPixels = metrics.widthPixels * metrics.heightPixels / 4096
            return Integer.highestOneBit(screenSpaceInBinaryPixels).toFloat()
        }

    /**
     * On the first read (stored 0) it schedules and stores a cleanup 28 days from now, so later
     * reads return that same time.
     */
    @JvmStatic
    var nextCacheCleanup: Long
        get() {
            var nextClean = preferences.getLong("next_cache_cleanup", 0)
            if (nextClean==0L) {
                val defaultNxt = System.currentTimeMillis() + 86400000L*28
                nextCacheCleanup = defaultNxt
                nextClean = defaultNxt
            }

            return nextClean
        }
        set(nextCleanupDate) = preferences.edit().putLong("next_cache_cleanup", nextCleanupDate).apply()


    /**
     * The completed and in-progress download folders are siblings under the app's files directory.
     */
    @JvmStatic
    fun getDownloadCompletedDir(context: Context): File {
        return File(context.filesDir, "completed")
    }

    @JvmStatic
    fun getDownloadTempDir(context: Context): File {
        return File(context.filesDir, "downloading")
    }

    @JvmStatic
    var enableCalculatorDoor: Boolean
        get() = preferences.getBoolean("enable_calculator_door", false)
        set(enableCalculatorDoor) {
            preferences.edit().putBoolean("enable_calculator_door", enableCalculatorDoor).apply()
        }

    /**
     * Same 10-day cap as isRewardActive, but uses its own end-time key.
     */
    @JvmStatic
    val isDoorRewardActive: Boolean
        get() {
            val timeleft = preferences.getLong("door_reward_end_time", 0) - System.currentTimeMillis()
            return (timeleft>0) && (timeleft < 864000000) // valid for up to 10 days
        }

    @JvmStatic
    fun setDoorRewardMinutes(minutes:Long) {
        val endtime = System.currentTimeMillis() + minutes * 60 * 1000
        preferences.edit().putLong("door_reward_end_time", endtime).apply()
    }

    @JvmStatic
    fun setThumbnailSize(viewName: String, pixelWidth:Int) {
        preferences.edit().putInt("thumbnail_size_$viewName", pixelWidth).apply()
    }


    /**
     * Returns 0 when no size has been stored for that view name.
     */
    @JvmStatic
    fun getThumbnailSize(viewName: String): Int {
        return preferences.getInt("thumbnail_size_$viewName", 0)
    }

    /**
     * The stored value is an enum ordinal. When unset, it defaults to STAGGERED in grid mode and
     * LIST otherwise.
     */
    @JvmStatic
    fun getGalleryLayoutMode(): SortFilterMenu.ViewMode {
        val defaultMode= (if (Settings.inGridMode) SortFilterMenu.ViewMode.STAGGERED else SortFilterMenu.ViewMode.LIST).ordinal
        return SortFilterMenu.ViewMode.values()[preferences.getInt("gallery_layout_mode", defaultMode)]
    }

    @JvmStatic
    fun setGalleryLayoutMode(mode: SortFilterMenu.ViewMode) {
        preferences.edit().putInt("gallery_layout_mode", mode.ordinal).apply()
    }
}
