/*
 * Keeps the app's settings in one private SharedPreferences file and offers typed read and write
 * helpers over it. Some values are stored per vault under the global key plus vaultSuffix(); the
 * layout, sort and thumbnail readers try that key first and fall back to the global one. The main
 * password and the security answer are lowercased and stored as MD5 hex, while sub-vault passwords
 * are kept as plain text in one "vaults" string. Settings changes reach the listeners through
 * saveVaults() or through markSettingsChanged() followed by commit(), both of which raise a
 * version counter. The companion turns album thumbnail maps into Base64 text of gzipped Java
 * serialization and back.
 */
package com.brivinor.di.settings

import app.events.EventDispatcher
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.SparseArray
import com.brivinor.di.storage.DeviceStorage
import com.brivinor.di.storage.StorageProvider
import com.brivinor.lightspeed.App
import app.remoteconfig.RemoteConfigUtils
import encoding.HashEncoder
import app.album.ui.LayoutMode
import com.brivinor.album.SortFilterMenu.SortType as SortOrder
import app.media3.MediaType
import sync.ActionCallback
import app.media3.r_2
import com.brivinor.lightspeed.VaultImporter
import com.brivinor.settings.model.VaultyPreferences
import dagger.hilt.android.EntryPointAccessors
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.math.max

class AppSettings(
    private val context: Context,
    analytics: EventDispatcher,
    val storage: StorageProvider
) : Settings {
    /**
     * Opened on first use with mode 0 (Context.MODE_PRIVATE). Every read and write helper below
     * goes through prefs() to this one file.
     */
    val preferences = lazy { context.getSharedPreferences("Lightspeed Settings", 0) }
    /**
     * The id used by vaultSuffix(). Id 0 gives the unsuffixed global keys; any other value,
     * including this -1 default, gives a key such as "sort_string3:" for vault 3.
     */
    var vaultId: Int = -1
    var isDirty = false

    var dirty: Boolean
        get() = isDirty
        /**
         * The Java name markDirty keeps the setter apart from the direct field isDirty that
         * commit() reads and clears.
         */
        @JvmName("markDirty") set(value) {
            isDirty = value
        }

    val cacheDirectory: File = context.cacheDir

    val callbacks = HashSet<ActionCallback>()
    val listeners = HashSet<ActionCallback>()
    var mediaType: MediaType = MediaType.MEDIA
    val activeFilter: Lazy<StreamerFilter> = lazy { StreamerFilter() }

    fun isFirstRunWizard(): Boolean = readBoolean("do_first_run_wizard", true)

    /**
     * The per-vault value falls back to the global one, which in turn falls back
     * to the legacy grid view flag.
     */
    fun getGalleryLayoutMode(): LayoutMode {
        // The global ordinal falls back to the legacy flag: a missing flag or true gives 2, and
        // false gives 0.
        val ordinal = readInt(
            "gallery_layout_mode",
            if (prefs().getBoolean("is_in_grid_view", true)) {
                2
            } else 0
        )
        val old = readInt("gallery_layout_mode${vaultSuffix()}", ordinal)
        // The stored int is used directly as an index into LayoutMode's constants, so it must lie
        // within their range.
        return LayoutMode.values()[old]
    }

    fun prefs(): SharedPreferences = preferences.value

    var password: String
        get() = readString("password", "")
        set(value) {
            // The value is stored as plain text first and replaced by "" only after hashing
            // succeeds. If MD5 is unavailable, the plain lowercased text stays stored, and
            // checkPassword's migration branch reads it.
            if (value != "") {
                val pin_lower = value.lowercase()
                saveString("password", pin_lower)
                try {
                    val digest = MessageDigest.getInstance("MD5")
                    val hash = digest.digest(pin_lower.toByteArray(Charsets.UTF_8))
                    passwordHash = HashEncoder.toHex(hash)

                    saveString("password", "")
                } catch (ignored: NoSuchAlgorithmException) {
                }
            } else {
                clearPassword()
            }
        }

    private var passwordHash: String
        get() = readString("password_hash", "")
        set(value) = saveString("password_hash", value)

    /**
     * Also resets login_type to 0 and wipes the security question with both forms of its answer,
     * so no recovery path stays behind for a removed password.
     */
    fun clearPassword() {
        saveString("password", "")
        passwordHash = ""
        saveInt(0, "login_type")

        saveString("security_question", "")
        saveString("security_answer", "")
        saveString("security_answer_hash", "")
    }

    /**
     * Example: after password = "Abc", the stored plain value is "" and the hash is md5hex("abc").
     * checkPassword("ABC") lowercases to "abc", skips the first two branches and matches in the
     * hash comparison.
     */
    fun checkPassword(password: String): Boolean {
        val newPassword = password.lowercase()
        val oldPassword = this.password.lowercase(Locale.ROOT)
        val newPasswordHash = this.passwordHash
        if (oldPassword == newPassword && newPasswordHash == newPassword) {
            return true
        }
        // Migrates a plain stored password to its hash
        if ("" != oldPassword && "" == newPasswordHash) {
            // Assigning through the setter hashes the old plain value, stores that hash and blanks
            // the plain field. Later calls therefore take the hash path below.
            this.password = oldPassword
            return oldPassword.equals(newPassword, ignoreCase = true)
        }
        return try {
            val digest = MessageDigest.getInstance("MD5")
            val hashedString = digest.digest(newPassword.toByteArray(Charsets.UTF_8))
            HashEncoder.toHex(hashedString) == newPasswordHash
        } catch (nsa: NoSuchAlgorithmException) {
            false
        }
    }

    val loginType: Int
        get() = readInt("login_type", 524290)

    fun setSecurityQuestion(question: String, answer: String) {
        saveString("security_question", question)
        // The answer is lowercased with the default locale, so the same locale must be in effect
        // when an answer is later hashed for comparison.
        val lowerAnswer = answer.lowercase(Locale.getDefault())

        try {
            val digest = MessageDigest.getInstance("MD5")
            val hash = digest.digest(lowerAnswer.toByteArray(Charsets.UTF_8))
            saveString("security_answer_hash", HashEncoder.toHex(hash))
            saveString("security_answer", "")
        } catch (ignored: NoSuchAlgorithmException) {
        }
    }

    fun getStorageAccessUris(): ArrayList<String> {
        // Reads the current key first and falls back to the legacy "sd_card_access" value.
        // Example: "a;b" gives [a, b], while an empty string splits into [""], which remove()
        // below turns into an empty list.
        val res = ArrayList(
            readString("storage_access_uris", readString("sd_card_access", ""))
                .split(";")
        )
        res.remove("")
        return res
    }

    fun setStorageAccessUris(uris: ArrayList<String>) {
        saveString("storage_access_uris", uris.joinToString(";"))
    }

    fun findVaultDirectory(): File {
        // "/mnt" is stripped from both sides, so a path under /mnt/sdcard still matches a root
        // reported as /sdcard.
        val vaultPathDir = getVaultLocation().replace("/mnt", "")
        for (storage in (storage as DeviceStorage).getStorageRoots()) {
            if (vaultPathDir.startsWith(storage.path.replace("/mnt", ""))) {
                return storage
            }
        }
        // No root matched, so the first storage root is used. The cast to DeviceStorage and the
        // index 0 both require such a provider with at least one root.
        return (storage as DeviceStorage).getStorageRoots()[0]
    }

    fun getDataDirectory(): File = File(getVaultRoot(), "data")

    fun vaultDirectory(): File = getVaultRoot()

    fun getBaseDirectory(): File = getVaultRoot()

    fun getVaultRoot(): File = File(resolveVaultLocation(this))

    fun getVaultLocation(): String = readString("vault_location", "")

    fun getStoredVaultLocation(): String = getVaultLocation()

    fun vaultSuffix(): String = if (vaultId == 0) "" else "$vaultId:"

    /**
     * apply() updates the in-memory values at once and writes to disk in the background. All save
     * helpers share this behavior, so a read right after a save sees the new value.
     */
    fun saveString(key: String, value: String) = prefs().edit().putString(key, value).apply()

    fun putString(key: String, value: String) = saveString(key, value)

    fun saveInt(value: Int, key: String) = prefs().edit().putInt(key, value).apply()

    fun saveLong(value: Long, key: String) = prefs().edit().putLong(key, value).apply()

    fun saveBoolean(key: String, value: Boolean) = prefs().edit().putBoolean(key, value).apply()

    /**
     * The user picked a Drive account and allowed the backup (the sync setup's account result).
     */
    fun onSyncAuthorized() = saveBoolean(VaultyPreferences.IS_BACKUP_AUTHORIZED, true)

    /**
     * getString can return null for a key stored as null, so the default is applied again here.
     */
    fun readString(key: String, defaultValue: String): String = prefs().getString(key, defaultValue) ?: defaultValue

    // Data access
    fun loadVaults(): SparseArray<String> {
        // saveVaults writes "id\npassword\n\n" per vault, and an empty password leaves three
        // newlines in a row. Example: "3\n\n\n5\nxyz\n\n" splits into "3" and "5\nxyz\n\n", giving
        // 3 → "" and 5 → "xyz". The trailing "" is skipped because it is not a number.
        val data = readString("vaults", "").split("\n\n\n")
            .toTypedArray()
        val vaults = SparseArray<String>()
        for (vault in data) {
            val entry = vault.split("\n\n")
                .toTypedArray()
            for (vault2 in entry) {
                val entry2 = vault2.split("\n").toTypedArray()
                // A two-line entry needs a numeric first line, because toInt() throws otherwise.
                // One-line entries use toIntOrNull and ignore id 0.
                if (entry2.size == 2) vaults.put(entry2[0].toInt(), entry2[1])
                else if (entry2.size == 1) {
                    val id = entry2[0].toIntOrNull()
                    if (id != null && id != 0) {
                        vaults.put(id, "")
                    }
                }
            }
        }
        return vaults
    }

    fun findVaultIdByPassword(password: String): Int {
        // The main vault answers to 0, and calling checkPassword may migrate its stored password
        // as a side effect. Sub-vault passwords are then compared as exact, case-sensitive plain
        // text, and -1 means that none matched.
        if (checkPassword(password)) return 0
        val vaults = loadVaults()
        for (v in 0 until vaults.size()) {
            if (vaults.valueAt(v) == password) {
                return vaults.keyAt(v)
            }
        }
        return -1
    }

    fun getSortOrder(): SortOrder {
        val sortOrderValue = readString("sort_string","date_added")
        val mediaPass  = readString("sort_string${vaultSuffix()}",sortOrderValue)

        return try {
            // The stored text is tried first as a constant name and then against each constant's
            // toString(). Text that matches neither gives DATE.
            SortOrder.valueOf(mediaPass )
        } catch (ex: IllegalArgumentException) {
            var sortOrder: SortOrder? = null
            for (i in SortOrder.values()) {
                if (i.toString() == mediaPass ) {
                    sortOrder = i
                    break
                }
            }
            sortOrder ?: SortOrder.DATE
        }
    }

    fun hasDriveAccount(): Boolean = !readString("drive_account_email", "").isBlank()

    /**
     * True when the flag is set or when at least one sub-vault is stored.
     */
    fun shouldAskPassword() =
        readBoolean("ask_pass_hiding_items", false) || loadVaults().size() > 0

    fun saveVaults(vaults: SparseArray<String>) {
        var string = ""

        // In the savedData, we have
        //
        // # VAULT ID\n
        // PASSWORD\n\n
        for (v in 0 until vaults.size()) {
            string += "${vaults.keyAt(v)}\n${vaults.valueAt(v)}\n\n"
        }

        saveString("vaults", string)
        // Raising the version also notifies the listeners, so every save of the vault list is seen
        // as a settings change.
        bumpSyncVersion()
    }


    fun readLong(name: String, defaultValue: Long): Long =
        prefs().getLong(name, defaultValue)

    fun readInt(key: String, defaultValue: Int): Int = prefs().getInt(key, defaultValue)

    fun getThumbnailSize(viewName: String): Int {
        val size = readInt("thumbnail_size_$viewName", 0)
        // The per-vault size falls back to the global size, which in turn defaults to 0.
        return readInt("thumbnail_size_$viewName${vaultSuffix()}", size)
    }

    fun getTimeout(): Long {
        val result = try {
            val timeout = readString("timeout", (5 * 1000L).toString())
            // The timeout is normally stored as a string. If it was stored as a long, getString
            // throws ClassCastException and the long is read instead.
            timeout.toLong()
        } catch (e: ClassCastException) {
            readLong("timeout", 5 * 1000L)
        }

        // Values below 5000 ms are raised to 5000. Example: "2000" gives 5000, and "60000" stays
        // 60000.
        return max(result, (5 * 1000L))
    }


    /**
     * Returns how long trashed items are kept, in milliseconds.
     */
    fun getTrashTimeout(): Long = readLong("trash_timeout", 1000L * 60 * 60 * 24 * 30)

    fun readBoolean(name: String, defaultValue: Boolean): Boolean =
        prefs().getBoolean(name, defaultValue)

    fun showAllItemsAlbum(): Boolean {
        // Default comes from a boolean resource
        val defaultValue = RemoteConfigUtils.getBoolean(App.getContext(), 2131034134)
        return prefs().getBoolean("show_all_items_album", defaultValue)
    }

    fun touchLastOpen() {
        val time = readLong("last_open", 0)
        // The write is skipped only when the stored time lies between now and one minute ahead.
        // Past times, and times more than a minute ahead, are overwritten with now.
        if (time >= System.currentTimeMillis()
            && time <= System.currentTimeMillis() + 1000 * 60
        ) return

        saveLong(System.currentTimeMillis(), "last_open")
    }

    /**
     * Only the listeners set is notified here, not the callbacks set.
     */
    fun bumpSyncVersion() {
        saveInt(readInt("synced_settings_version", 0) + 1, "synced_settings_version")
        listeners.forEach { c -> c.onSettingsChanged() }
    }

    val isBackupTrialActive: Boolean
        get() {
            // Trial length in days, from an integer resource
            val trialDays = RemoteConfigUtils.getInt(App.getContext(), 2131427336).toLong()
            // The current trial length is written back whenever it differs from the stored one, so
            // the stored value follows the configured length.
            val savedTrialDays = prefs().getLong("backup_trial_length", trialDays)
            val backupStartedTime = readLong("backup_trial_start_time", 0)
            if (trialDays != savedTrialDays) {
                saveLong(trialDays, "backup_trial_length")
            }
            val trialExpire =
                backupStartedTime - (System.currentTimeMillis() - (trialDays * 24 * 60 * 60 * 1000))
            return trialExpire > 0
        }


    /**
     * The names other callers read the same preferences by.
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean = readBoolean(key, defaultValue)

    fun getInt(key: String, defaultValue: Int): Int = readInt(key, defaultValue)

    fun getLong(key: String, defaultValue: Long): Long = readLong(key, defaultValue)

    fun getString(key: String, defaultValue: String): String = readString(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = saveBoolean(key, value)

    fun getPrefs(): SharedPreferences = prefs()

    val prefs: SharedPreferences
        @JvmName("prefsValue") get() = prefs()

    /**
     * The synced settings whose value differs from their default (SyncAdapterImpl.syncSettings).
     */
    fun isDefaultOnSettingEnabled(): Boolean = showAllItemsAlbum()

    fun isDefaultOffSettingEnabled(): Boolean = readBoolean("ask_pass_hiding_items", false)

    fun getDelayMillis(): Long = getTimeout()

    fun getRetentionMillis(): Long = getTrashTimeout()

    val hasDriveAccount: Boolean
        get() = hasDriveAccount()

    /**
     * Backup is signed in once a Drive account is stored.
     */
    fun isSyncLoggedIn(): Boolean = hasDriveAccount()

    fun getVaultPath(): String = getVaultRoot().path

    /**
     * The passwords of the other vaults, one per vault.
     */
    fun subvaultPasswords(): List<String> {
        val vaults = loadVaults()
        return (0 until vaults.size()).map { vaults.valueAt(it) }
    }

    /**
     * Non-zero while an import into the vault runs; settings screens then leave their changes
     * uncommitted.
     */
    val busyState: Int
        get() = if (VaultImporter.importing.get()) 1 else 0

    /**
     * Marks a setting that is backed up as changed; commit() then tells the backup.
     */
    fun markSettingsChanged() {
        // Only sets the flag. Nothing is reported until commit().
        isDirty = true
    }

    /**
     * The flag is cleared before bumpSyncVersion(), so a listener that calls commit() again does
     * not raise the version a second time. Calls made while the flag is clear do nothing.
     */
    fun commit() {
        if (isDirty) {
            isDirty = false
            bumpSyncVersion()
        }
    }

    companion object {
        /**
         * The settings of the app component.
         */
        @JvmStatic
        fun getInstance(context: Context): AppSettings =
            EntryPointAccessors.fromApplication(context, r_2::class.java).getSettings()

        /**
         * The folder of the vaults: the stored location, or one chosen among the device storages
         * and stored on first use.
         */
        @JvmStatic
        fun resolveVaultLocation(settings: AppSettings): String = settings.resolveVaultLocation()

        /**
         * The summary that the settings screens show for the vault location.
         */
        @JvmStatic
        fun summaryOf(settings: AppSettings): String = resolveVaultLocation(settings)

        fun parseAlbumThumbnails(string: String): ConcurrentHashMap<Int, ConcurrentHashMap<Int, String>> = deserializeMap(string)

        fun serializeAlbumThumbnails(map: ConcurrentHashMap<*, *>): String = serializeMap(map)

        @Suppress("UNCHECKED_CAST")
        fun deserializeMap(string: String): ConcurrentHashMap<Int, ConcurrentHashMap<Int, String>> {
            return try {
                // Decodes Base64 text without line breaks, gunzips it and reads one serialized
                // object. Any exception, including a wrong type, gives an empty map. Because the
                // cast is unchecked, the key and value types are not verified here.
                val bytes = Base64.decode(string, Base64.NO_WRAP)
                ObjectInputStream(GZIPInputStream(ByteArrayInputStream(bytes))).use { ois ->
                    ois.readObject() as ConcurrentHashMap<Int, ConcurrentHashMap<Int, String>>
                }
            } catch (e: Exception) {
                // An empty string, such as the output of a failed serialize, fails while the gzip
                // header is read, so it reads back as this empty map.
                ConcurrentHashMap()
            }
        }

        /**
         * Java-serializes the map, gzips it and encodes the bytes as single-line Base64, matching
         * deserializeMap's decoding. An IOException gives "".
         */
        fun serializeMap(map: ConcurrentHashMap<*, *>): String {
            val bos = ByteArrayOutputStream()

            return try {
                GZIPOutputStream(bos).use { gos ->
                    ObjectOutputStream(gos).use { oos ->
                        oos.writeObject(map)
                        oos.flush() // Ensure all data is written to the byte array
                    }
                    gos.finish() // Finish writing to the GZIP stream
                }

                val bytes = bos.toByteArray()
                val string = Base64.encodeToString(bytes, Base64.NO_WRAP)
                bos.close()
                string
            } catch (e: IOException) {
                ""
            }
        }
    }
}
