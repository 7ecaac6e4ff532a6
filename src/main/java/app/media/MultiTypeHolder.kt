/*
 * Bundles many unrelated helpers into one class: each constructor stores an integer kind and an
 * untyped target, and each method casts target to the one type it needs, so a method works only on
 * an instance built with the matching target and otherwise fails at the cast. Apart from these two
 * fields the method groups share no state; they cover media track labels read from a Resources
 * target, camera presence updates with rollback, install referrer handling, a cached settings
 * file, image packet conversion, ad and overlay callbacks, and window insets. Where one callback
 * serves several roles, kind picks the branch: 23 means a CameraPresenceTracker target and 24 a
 * printable result value, and every other kind takes the generic path. For images, processImage
 * checks the format, sends 35 to convertYuvToJpeg and the other accepted formats to
 * convertJpegImage, and closes the source image whether or not conversion succeeds.
 */
package app.media

import adstatus.ReadyAdapterStatus
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Matrix
import android.graphics.Rect
import android.media.AudioAttributes
import android.media.Image
import android.os.Build
import android.os.RemoteException
import android.text.TextUtils
import android.util.Base64
import android.util.JsonWriter
import android.util.Log
import android.util.Size
import android.view.View
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.camera.core.internal.utils.ImageUtil
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.media3.common.Format
import appevents.AppEventsHolder
import camera.CameraId
import app.callbacks.CloseableImage
import camera.PendingModeHolder
import cameraimpl.CameraConfig
import cameraimpl.CameraIdsListener
import cameraimpl.CameraPresenceTracker
import cameraimpl.ConfigProvider
import clock.TimeSource
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.internal.client.zzbd
import com.google.android.gms.ads.internal.client.zzex
import com.google.android.gms.ads.internal.overlay.zzy
import com.google.android.gms.ads.internal.util.client.zzf
import com.google.android.gms.ads.internal.zzk
import com.google.android.gms.internal.ads.A7_2
import com.google.android.gms.internal.ads.fg
import com.google.android.gms.internal.ads.n3_2
import com.google.android.gms.internal.ads.pv
import com.google.android.gms.internal.ads.ue
import com.google.android.gms.internal.ads.wy
import com.google.android.gms.internal.ads.zzapq
import commonutil.StreamUtil
import consumers.ValueConsumer
import fensatix.FensaTix
import exif.ExifParser
import filestore.FileStore
import framemetrics.FrameMetricsListener
import framemetrics.FrameMetricsState
import futures.CompletionCallback
import imageutil.ExifData
import imageutil.YuvJpegEncoder
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import jpegquirk.JpegQuirkHolder
import listeners.ResultListener
import mediautil.MediaUtil
import observers.ResultObserver
import org.json.JSONException
import org.json.JSONObject
import pipeline.ProcessingInput
import playback.Api32AudioAttributes
import playback.AudioAttributesConfig
import playback.IntFlagAccumulator
import playback.MimeTypeUtil
import processing.CompletionTask
import processing.ImagePacket
import quirks.QuirkSet
import referrer.ReferrerClient
import settings.Settings
import settings.SettingsTransform
import settingsjson.DefaultSettingsTransform
import settingsv3.SettingsV3Transform
import textutil.StringSearch
import viewcompat.InsetsCompat
import viewcompat.InsetsListener

class MultiTypeHolder : InsetsListener, ConfigProvider, pv, CompletionCallback, InitializationStatus, fg, n3_2, ResultListener, ResultObserver {
    /**
     * Set once by the constructor; of the methods, only onError, onCamerasChanged and toString
     * read it, each treating one value (23 or 24) specially and every other value the same way.
     */
    val kind: Int
    /**
     * Holds whatever the chosen constructor stored; the methods cast it without checking, so the
     * caller must pair each method with a matching instance.
     */
    var target: Any? = null

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * Leaves target null, so any method that casts target to a non-null type fails on such an
     * instance.
     */
    constructor(kind: Int, unused: Boolean) {
        this.kind = kind
    }

    constructor(delegate: ReferrerClient, image: androidx.compose.ui.tooling.b_2) {
        this.kind = 5
        this.target = delegate
    }

    /**
     * readCachedSettings later reads this file; nothing here creates it, so a missing file is
     * handled there.
     */
    constructor(fileStore: FileStore) {
        this.kind = 7
        this.target = File(fileStore.filesDir as File, "com.crashlytics.settings.json")
    }

    constructor(context: Resources) {
        this.kind = 20
        this.target = context
    }

    /**
     * Levels are checked separately, so on API 32 and above both the level 29 and the level 32
     * additions go into the same builder before build.
     */
    constructor(info: AudioAttributesConfig) {
        this.kind = 1
        val builder = AudioAttributes.Builder().setContentType(0).setFlags(0).setUsage(1)
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= 29) {
            Api29AudioAttributes.applyCapturePolicy(builder)
        }
        if (sdkInt >= 32) {
            Api32AudioAttributes.applyBehavior(builder)
            Api32AudioAttributes.applyContentFlag(builder)
        }
        target = builder.build()
    }

    constructor(quirks: QuirkSet) {
        this.kind = 19
        this.target = JpegQuirkHolder(quirks)
    }

    /**
     * Only 13 and 25 get special targets; every other kind passed here, including ones used by
     * other constructors, gets an IntFlagAccumulator starting at 0.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            13 -> target = FrameMetricsState(0)
            25 -> {
                target = androidx.lifecycle.S_2()
                HashMap<Any, Any>()
            }
            else -> target = IntFlagAccumulator(0)
        }
    }

    /** Returns a label for the role flags of `format`.  */
    fun buildRoleFlagsLabel(format: Format): String {
        val context = target as Resources
        val roleFlags = format.roleFlags
        var trackNameBuilder = ""
        // Bits are tested in a fixed order and each match is added through joinNonEmpty, so
        // roleFlags 6 yields the bit-2 string joined with the bit-4 string, in that order; the
        // 0x440 test passes when either of its two bits is set.
        if (roleFlags and 2 != 0) {
            trackNameBuilder = joinNonEmpty(
                trackNameBuilder, context.getString(2132017423))
        }
        if (roleFlags and 4 != 0) {
            trackNameBuilder = joinNonEmpty(
                trackNameBuilder, context.getString(2132017426))
        }
        if (roleFlags and 8 != 0) {
            trackNameBuilder = joinNonEmpty(
                trackNameBuilder, context.getString(2132017425))
        }
        if (roleFlags and 0x440 != 0) {
            trackNameBuilder =
                joinNonEmpty(trackNameBuilder, context.getString(2132017424))
        }
        return trackNameBuilder
    }

    /**
     * These three accessors work only when target holds an Image.Plane, which only the (kind,
     * target) constructor can supply.
     */
    val buffer: ByteBuffer get() = (target as Image.Plane).buffer

    val pixelStride: Int get() = (target as Image.Plane).pixelStride

    val rowStride: Int get() = (target as Image.Plane).rowStride

    override fun handleError(e: Throwable?) {}

    /** Returns a user visible label for `format`.  */
    fun buildTrackLabel(format: Format): String {
        val context = target as Resources
        val sampleMimeType = format.sampleMimeType
        val bitrate = format.bitrate
        val channelCount = format.channelCount
        val width = format.width
        val height = format.height
        val codecs = format.codecs
        // A result of -1 means the sample MIME type gave no track type, so the codecs string and
        // the format's own fields are used to infer one.
        var formatSupport = MimeTypeUtil.trackTypeOf(sampleMimeType)
        if (formatSupport == -1) {
            // Video codecs are searched across the whole list before any audio codec is looked
            // for, so a codecs string holding both yields 2 even when the audio codec comes first.
            var supportedCodec: String? = null
            if (codecs != null) {
                for (codec in MediaUtil.splitCodecs(codecs)) {
                    val mimeType = MimeTypeUtil.mediaMimeTypeOf(codec)
                    if (mimeType != null && MimeTypeUtil.isVideo(mimeType)) {
                        supportedCodec = mimeType
                        break
                    }
                }
            }
            if (supportedCodec != null) {
                formatSupport = 2
            } else {
                if (codecs != null) {
                    for (codec in MediaUtil.splitCodecs(codecs)) {
                        val mimeType = MimeTypeUtil.mediaMimeTypeOf(codec)
                        if (mimeType != null && MimeTypeUtil.isAudio(mimeType)) {
                            supportedCodec = mimeType
                            break
                        }
                    }
                }
                // Without codec hints the fields decide: a known width or height gives 2;
                // otherwise a known channel count or sample rate gives 1, and only when both are
                // -1 does it stay -1. For example width 1280 with height -1 still gives 2.
                formatSupport = if (supportedCodec != null) {
                    1
                } else if (width != -1 || height != -1) {
                    2
                } else if (channelCount == -1
                    && format.sampleRate == -1
                ) {
                    -1
                } else {
                    1
                }
            }
        }
        var result = ""
        // For type 2 the size string is added only when both width and height are known, and
        // bitrate is shown in millions, so 2500000 becomes 2.5; type 1 uses the track name, a
        // channel string and the same bitrate string.
        if (formatSupport == 2) {
            val mediaTypeLabel =
                joinNonEmpty(
                    buildRoleFlagsLabel(format),
                    if (width != -1 && height != -1)
                        context.getString(2132017422, width, height)
                    else
                        "",
                    if (bitrate != -1)
                        context.getString(2132017420, bitrate.toFloat() / 1000000f)
                    else
                        "",
                )
            result = mediaTypeLabel
        } else if (formatSupport == 1) {
            val trackName = buildTrackName(format)
            val channelLabel =
                if (channelCount != -1 && channelCount >= 1) {
                    when (channelCount) {
                        1 -> context.getString(2132017421)
                        2 -> context.getString(2132017430)
                        6,
                        7 -> context.getString(2132017432)
                        8 -> context.getString(2132017433)
                        else -> context.getString(2132017431)
                    }
                } else {
                    ""
                }
            val audioTrackLabel =
                joinNonEmpty(
                    trackName,
                    channelLabel,
                    if (bitrate != -1)
                        context.getString(2132017420, bitrate.toFloat() / 1000000f)
                    else
                        "",
                )
            result = audioTrackLabel
        } else {
            // Types other than 1 and 2, including -1, fall back to the language and role name
            // alone.
            result = buildTrackName(format)
        }
        // Only an entirely empty label falls through to the language-based strings below.
        if (result.isNotEmpty()) {
            return result
        }
        val language = format.language
        // A language that is blank after trimming counts as missing, so "  " takes the final
        // fallback string rather than the language-formatted one.
        return if (language != null && language.trim { it <= ' ' }.isNotEmpty()) {
            context.getString(2132017435, language)
        } else {
            context.getString(2132017434)
        }
    }

    /** Returns the language name and role label of `format`, or else its label.  */
    fun buildTrackName(format: Format): String {
        val language = format.language
        val label = format.label
        // The tag "und" is treated like no language at all, so it never shows up as a display
        // name.
        val languageName =
            if (TextUtils.isEmpty(language) || "und" == language) {
                ""
            } else {
                val languageLabel = Locale.forLanguageTag(language!!)
                val displayLocale = Locale.getDefault(Locale.Category.DISPLAY)
                var displayName = languageLabel.getDisplayName(displayLocale)
                if (!TextUtils.isEmpty(displayName)) {
                    try {
                        // Only the first code point is upper-cased, in the display locale, and
                        // offsetByCodePoints keeps a surrogate pair whole; for a display name
                        // "english" the result is "English".
                        val offsetByCodePoints = displayName.offsetByCodePoints(0, 1)
                        displayName = displayName.substring(0, offsetByCodePoints).uppercase(displayLocale) +
                            displayName.substring(offsetByCodePoints)
                    } catch (e: IndexOutOfBoundsException) {
                        // The name is then used as it is.
                    }
                    displayName
                } else {
                    ""
                }
            }
        // The language name comes first and the role flags label second; the format's label is
        // used only when both are empty, and null becomes "".
        var trackName = joinNonEmpty(languageName, buildRoleFlagsLabel(format))
        if (TextUtils.isEmpty(trackName)) {
            // Fall back to the track label, if present.
            trackName = if (TextUtils.isEmpty(label)) "" else label!!
        }
        return trackName
    }

    fun joinNonEmpty(vararg items: String): String {
        // Empty items are skipped, the first non-empty one is taken as it is, and each later one
        // is combined with the running result through the two-argument string 2132017419; ("",
        // "A", "B") therefore formats A with B, and no non-empty items gives "".
        var result = ""
        for (item in items) {
            if (item.isNotEmpty()) {
                result =
                    if (TextUtils.isEmpty(result)) {
                        item
                    } else {
                        (target as Resources).getString(2132017419, result, item)
                    }
            }
        }
        return result
    }

    fun onError(error: Throwable) {
        when (kind) {
            // For kind 23 the error leads to a refresh through refresher's c(), but only while the
            // tracker is monitoring; any other kind just reports the error.
            23 -> {
                val cameraProvider = target as CameraPresenceTracker
                if (cameraProvider.isMonitoring.get()) {
                    android.support.v4.media.session.a_2.l(
                        "CameraPresencePrvdr",
                        "Error from source camera presence observable. Triggering refresh.",
                        error)
                    val provider = cameraProvider.refresher
                    provider?.c()
                }
            }
            else ->
                android.support.v4.media.session.a_2.l(
                    "ObserverToConsumerAdapter", "Unexpected error in Observable", error)
        }
    }

    fun handleInstallReferrer(responseCode: Int) {
        val getReferrerClient = target as ReferrerClient
        // When FensaTix reports this object as crashing, nothing runs, including the disconnect
        // below.
        if (FensaTix.isObjectCrashing(this)) {
            return
        }
        try {
            when (responseCode) {
                // Code 0 fetches details; a RemoteException returns at once, so the preference
                // flag is not set and disconnect is skipped for that call.
                0 -> {
                    val response: ReferrerDetails
                    try {
                        response = getReferrerClient.fetchReferrerDetails()
                    } catch (e: RemoteException) {
                        return
                    }
                    val referrerUrl = response.a.getString("install_referrer")
                    // The referrer is passed on only when it contains "fb" or "facebook"; any
                    // other referrer is dropped, yet the flag below is still set.
                    if (referrerUrl != null &&
                        (StringSearch.contains(referrerUrl, "fb", false) ||
                            StringSearch.contains(referrerUrl, "facebook", false))
                    ) {
                        AppEventsHolder.logger.setInstallReferrer(referrerUrl)
                    }
                    val context = com.facebook.d_2.a()
                    val prefs =
                        context.getSharedPreferences(
                            "com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
                    prefs.edit().putBoolean("is_referrer_updated", true).apply()
                }
                // Code 2 marks the referrer as updated without fetching anything; every other code
                // changes no preference and goes straight to disconnect.
                2 -> {
                    val context = com.facebook.d_2.a()
                    val prefs =
                        context.getSharedPreferences(
                            "com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
                    prefs.edit().putBoolean("is_referrer_updated", true).apply()
                }
            }
        } catch (e: Throwable) {
            FensaTix.handleThrowable(this, e)
            return
        }
        try {
            getReferrerClient.disconnect()
        } catch (e: Exception) {
            // Failures while disconnecting are ignored.
        } catch (e: Throwable) {
            FensaTix.handleThrowable(this, e)
        }
    }

    fun onCamerasChanged(value: Any?) {
        when (kind) {
            23 -> {
                val rawDevices = value as List<*>?
                val cameraProvider = target as CameraPresenceTracker
                // Updates stop when monitoring is off or no camera factory is set; a null device
                // list is treated as an empty one.
                if (!cameraProvider.isMonitoring.get()) return
                val cameraFactory = cameraProvider.cameraFactory ?: return
                val newDevices: List<String>
                if (rawDevices != null) {
                    newDevices = ArrayList(rawDevices.map { device -> (device as CameraId).asString() })
                } else {
                    newDevices = emptyList()
                }
                // If the factory rejects the new list, a refresh is requested and nothing else
                // changes, so later state stays as it was.
                try {
                    cameraFactory.e(newDevices)
                } catch (e: Exception) {
                    android.support.v4.media.session.a_2.l(
                        "CameraPresencePrvdr",
                        "CameraFactory failed to update. Triggering refresh.", e)
                    val provider = cameraProvider.refresher
                    provider?.c()
                    return
                }
                // The available list is rebuilt from the factory after the update, not from the
                // incoming devices, so it holds whatever the factory now reports.
                val updatedAvailableCameras =
                    ArrayList<CameraId>().apply {
                        for (id in cameraFactory.a()) {
                            add(CameraId.factory.create(id))
                        }
                    }
                val currentCameras = cameraProvider.currentCameras.toList()
                // The lists are compared in order, so the same cameras in a new order pass this
                // check while added and removed below both end up empty and the listeners are
                // still told.
                if (updatedAvailableCameras == currentCameras) {
                    return
                }
                val currentSet = currentCameras.toSet()
                val updatedSet = updatedAvailableCameras.toSet()
                // For current [0, 1] and updated [0, 2], added is {2} and removed is {1}.
                val added = updatedSet - currentSet
                val removed = currentSet - updatedSet
                // Records each listener already told about the change so that exactly those can be
                // rolled back if a later step throws.
                val successfullyNotified = mutableListOf<CameraIdsListener>()
                val finalCameraIds = updatedAvailableCameras.map { it.asString() }
                try {
                    // Removed cameras go first, then the repository, then dependent listeners, and
                    // only after all of them succeed are currentCameras replaced and added cameras
                    // registered.
                    for (camera in removed) {
                        cameraProvider.removeCamera(camera.asString())
                    }
                    val repository = cameraProvider.cameraRepository
                    if (repository != null) {
                        android.support.v4.media.session.a_2.i(
                            "CameraPresencePrvdr", "Updating CameraRepository...")
                        repository.onCameraIdsChanged(finalCameraIds)
                        successfullyNotified.add(repository)
                        android.support.v4.media.session.a_2.i(
                            "CameraPresencePrvdr", "CameraRepository updated successfully.")
                    }
                    if (cameraProvider.dependentListeners.isNotEmpty()) {
                        android.support.v4.media.session.a_2.i(
                            "CameraPresencePrvdr",
                            "Updating ${cameraProvider.dependentListeners.size} dependent listeners...")
                        for (listener in cameraProvider.dependentListeners) {
                            listener.onCameraIdsChanged(finalCameraIds)
                            successfullyNotified.add(listener)
                        }
                    }
                    cameraProvider.currentCameras = updatedAvailableCameras
                    for (camera in added) {
                        cameraProvider.addCamera(camera.asString())
                    }
                    cameraProvider.notifyCamerasChanged(added, removed)
                } catch (e: Exception) {
                    android.support.v4.media.session.a_2.l(
                        "CameraPresencePrvdr",
                        "A core module failed to update. Rolling back changes.", e)
                    val originalCameraIds = currentCameras.map { it.asString() }
                    for (listener in successfullyNotified.asReversed()) {
                        try {
                            listener.onCameraIdsChanged(originalCameraIds)
                        } catch (re: Exception) {
                            android.support.v4.media.session.a_2.l(
                                "CameraPresencePrvdr",
                                "Failed to rollback listener: $listener", re
                            )
                        }
                    }
                    // Undoes the camera changes in the opposite direction and restores a copy of
                    // the earlier list, so the tracker ends as it was before this call.
                    for (camera in removed) {
                        cameraProvider.addCamera(camera.asString())
                    }
                    for (camera in added) {
                        cameraProvider.removeCamera(camera.asString())
                    }
                    cameraProvider.currentCameras = ArrayList(currentCameras)
                    return
                }
            }
            else -> (target as ValueConsumer<Any?>).accept(value)
        }
    }

    override fun getAdapterStatusMap(): Map<String, AdapterStatus> {
        val hashMap = HashMap<String, AdapterStatus>()
        // Fails when target is null; otherwise a fresh map is returned with one ready entry keyed
        // by the MobileAds class name.
        Objects.requireNonNull(target as zzex?)
        hashMap["com.google.android.gms.ads.MobileAds"] = ReadyAdapterStatus()
        return hashMap
    }

    override fun getConfig(): CameraConfig = target as CameraConfig

    override fun i(obj: zzapq) {
        (target as ue).d(obj)
    }

    override fun o(serviceId: Int, name: String?, startTime: Long) {
        // Latency is the time since startTime in milliseconds, e.g. a start at 1000 and a current
        // time of 1250 give 250.
        val serviceLatency = System.currentTimeMillis() - startTime
        val gmscoreTiming = (target as zzk).J0
        gmscoreTiming.e(serviceId, serviceLatency, null, null, name)
    }

    override fun onSuccess(result: Any?) {
        (target as CompletionTask).run()
    }

    @Throws(JSONException::class)
    fun parseSettings(obj: JSONObject): Settings {
        val settingsVersion = obj.getInt("settings_version")
        val settingsJsonTransform: SettingsTransform =
            when (settingsVersion) {
                3 -> SettingsV3Transform(1)
                else -> {
                    Log.e(
                        "FirebaseCrashlytics",
                        "Could not determine SettingsJsonTransform for settings version " +
                            settingsVersion +
                            ". Using default settings values.",
                        null)
                    DefaultSettingsTransform(1, false)
                }
            }
        return settingsJsonTransform.buildFromJson(target as TimeSource, obj)
    }

    fun convertJpegImage(input: ProcessingInput, targetFormat: Int): ImagePacket {
        val imageData = input.packet
        val convertType = target as JpegQuirkHolder
        val delegate = imageData.data as CloseableImage
        val jpegOrientation = convertType.incorrectMetadataQuirk as IncorrectJpegMetadataQuirk?
        var newStartIndex = 0
        var outputData: ByteArray
        // The JPEG path is rewritten only when the quirk is present; otherwise the bytes are
        // copied unchanged.
        if (jpegOrientation != null) {
            val image = delegate.planes[0]
            val jpegImageBuffer = image.buffer
            val size = jpegImageBuffer.capacity()
            outputData = ByteArray(size)
            jpegImageBuffer.rewind()
            jpegImageBuffer[outputData]
            // Walks the JPEG markers up to the start of scan; where they break off, the data is cut
            // from the next start-of-image marker.
            var searchIndex = 2
            var markerIndex = 2
            while (true) {
                // Starting at index 2 skips the leading start-of-image marker; a marker needs four
                // bytes in range for its length to be read.
                if (markerIndex + 4 <= size &&
                    outputData[markerIndex] == 0xFF.toByte()
                ) {
                    if (outputData[markerIndex + 1] != 0xDA.toByte()) {
                        // The next marker lies at the two-byte big-endian length plus 2 for the
                        // marker bytes, e.g. FF E0 00 10 at index 2 moves to 2 + 16 + 2 = 20.
                        markerIndex += ((outputData[markerIndex + 2].toInt() and 0xFF)
                            shl 8 or (outputData[markerIndex + 3].toInt() and 0xFF)) + 2
                        continue
                    }
                } else {
                    // The scan starts from index 2, so the leading marker is never matched again;
                    // when no later one exists, newStartIndex is -1 and the full copy is kept.
                    while (true) {
                        val idx = searchIndex + 1
                        if (idx >= size) {
                            newStartIndex = -1
                            break
                        }
                        if (outputData[searchIndex] == 0xFF.toByte()
                            && outputData[idx] == 0xD8.toByte()
                        ) {
                            newStartIndex = searchIndex
                            break
                        }
                        searchIndex = idx
                    }
                    if (newStartIndex == -1) break
                }
                // When the start of scan is found normally, newStartIndex is still 0 and this only
                // trims the copy to the buffer's limit; after a resync it drops every byte before
                // the found marker.
                outputData = Arrays.copyOfRange(outputData, newStartIndex, jpegImageBuffer.limit())
                break
            }
        } else {
            val image = delegate.planes[0]
            val jpegImageBuffer = image.buffer
            outputData = ByteArray(jpegImageBuffer.capacity())
            jpegImageBuffer.rewind()
            jpegImageBuffer[outputData]
        }

        val exif = imageData.exif
        // An image without Exif data fails here rather than producing a packet without it.
        Objects.requireNonNull(exif)

        return ImagePacket(
            outputData,
            exif,
            targetFormat,
            imageData.size,
            imageData.cropRect,
            imageData.rotationDegrees,
            imageData.sensorToBufferTransform,
            imageData.captureMetadata,
        )
    }

    fun readCachedSettings(): JSONObject? {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
        }
        var fis: FileInputStream? = null
        try {
            val settingsFile = target as File
            // A missing file returns null without an error; a read or JSON parse failure is
            // reported and also returns null.
            if (!settingsFile.exists()) {
                if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
                }
                return null
            }
            fis = FileInputStream(settingsFile)
            val settingsJson = JSONObject(StreamUtil.readFully(fis))
            return settingsJson
        } catch (e: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e)
            return null
        } finally {
            // Runs on every path, including the early return, with fis still null when the file
            // was never opened.
            StreamUtil.closeQuietly(fis, "Error while closing settings cache file.")
        }
    }

    override fun t(serviceId: Int, startTime: Long) {
        // Same latency as o, passed on without a name.
        val serviceLatency = System.currentTimeMillis() - startTime
        val gmscoreTiming = (target as zzk).J0
        gmscoreTiming.b(serviceId, serviceLatency)
    }

    override fun toString(): String {
        when (kind) {
            24 -> {
                // Only kind 24 prints the held value; every other kind uses the default Object
                // text.
                return "[Result: <" + "Value: " + target + ">]"
            }
            else -> return super.toString()
        }
    }

    @Throws(IOException::class)
    override fun r(jsonWriter: JsonWriter) {
        jsonWriter.name("params").beginObject()
        val byteArray = target as ByteArray
        val byteLength = byteArray.size
        // The base64 text is built before the size check, so it is produced even when only a
        // digest is written.
        val base64 = Base64.encodeToString(byteArray, 0)
        // Bodies under 10000 bytes are written in full; larger ones, e.g. 12000 bytes, get only
        // the zzf.zzf result, which is left out when null.
        if (byteLength < 10000) {
            jsonWriter.name("body").value(base64)
        } else {
            val sha256 = zzf.zzf(base64)
            if (sha256 != null) {
                jsonWriter.name("bodydigest").value(sha256)
            }
        }
        // The byte length is written in every case, so readers know the size even when the body is
        // omitted.
        jsonWriter.name("bodylength").value(byteLength.toLong())
        jsonWriter.endObject()
    }

    fun removeFrameListener(activity: Activity) {
        val recorder = target as FrameMetricsState
        val arrayList = recorder.activities as ArrayList<Any?>
        var matchingRef: WeakReference<*>? = null
        // Only the first weak reference pointing to this exact activity is removed, compared by
        // identity; the window listener is removed whether or not one was found.
        for (obj in arrayList) {
            val activityRef = obj as WeakReference<*>
            if (activityRef.get() === activity) {
                matchingRef = activityRef
                break
            }
        }
        if (matchingRef != null) {
            arrayList.remove(matchingRef)
        }
        val listener = recorder.listener as FrameMetricsListener
        val window = activity.window
        window.removeOnFrameMetricsAvailableListener(listener)
    }

    fun apply(value: Int, enabled: Boolean) {
        val cameraRepository = target as IntFlagAccumulator
        // A false flag leaves the accumulator unchanged; nothing is ever removed here.
        if (enabled) {
            cameraRepository.add(value)
        }
    }

    fun flushPendingValue() {
        val liveEvent = target as PendingModeHolder
        // The pending value is taken and cleared under the lock, so each pending value is applied
        // at most once, and only when it differs from the current value.
        synchronized(liveEvent.pending) {
            val pendingValue = liveEvent.pending.getAndSet(null)
            if (pendingValue != null) {
                val currentValue = liveEvent.currentValue()
                if (pendingValue.toInt() != currentValue) {
                    liveEvent.applyChange()
                }
            }
        }
    }

    fun onOverlayEvent(overlayEvent: wy) {
        val lmdOverlayListener = target as zzy
        val url = overlayEvent.b
        val eventType = overlayEvent.a
        // The URL is stored only when it is non-empty and the A7_2.nc flag reads false; the event
        // type is handled below either way.
        if (!TextUtils.isEmpty(url)
            && !(zzbd.zzc().a(A7_2.nc) as Boolean)) {
            lmdOverlayListener.a = url
        }
        when (eventType) {
            8152 -> {
                lmdOverlayListener.b("onLMDOverlayOpened", HashMap())
            }
            8153 -> {
                lmdOverlayListener.b("onLMDOverlayClicked", HashMap())
            }
            8155 -> {
                lmdOverlayListener.b("onLMDOverlayClose", HashMap())
            }
            // This event clears the stored URL and state instead of sending an event.
            8157 -> {
                lmdOverlayListener.a = null
                lmdOverlayListener.b = null
                lmdOverlayListener.e = false
            }
            // Each of these codes sends the failure event with the code as its error text; codes
            // not listed are ignored.
            8160,
            8161,
            8162 -> {
                val params = HashMap<String, String>()
                params["error"] = eventType.toString()
                lmdOverlayListener.b("onLMDOverlayFailedToOpen", params)
            }
        }
    }

    override fun onApplyWindowInsets(view: View, insets: InsetsCompat): InsetsCompat {
        val insetsCompat = insets.impl
        val topChild = target as CoordinatorLayout
        // Work is done only when the insets differ from the stored ones, so repeated identical
        // insets cause no relayout.
        if (!Objects.equals(topChild.S0, insets)) {
            topChild.S0 = insets
            val topInset = insets.topInset()
            // A positive top inset sets T0, and the view skips drawing only when there is no top
            // inset and no background.
            topChild.T0 = topInset > 0
            topChild.setWillNotDraw(topInset <= 0 && topChild.background == null)
            if (!insetsCompat.isConsumed()) {
                for (i in 0 until topChild.childCount) {
                    val child = topChild.getChildAt(i)
                    if (child.fitsSystemWindows &&
                        (child.layoutParams as CoordinatorChildParams).behavior != null &&
                        insetsCompat.isConsumed()
                    ) {
                        break
                    }
                }
            }
            topChild.requestLayout()
        }
        // The insets are returned unchanged, so this listener never consumes them.
        return insets
    }

    override fun x(producer: String?, playableIndex: Int, event: String?, includeAspectRatio: Boolean) {
        val overlay = target as com.google.android.gms.ads.internal.overlay.zzl
        val jf = overlay.X
        // None of the arguments are used; only a non-null X gets its r() call.
        if (jf != null) {
            jf.r()
        }
    }

    @Throws(Exception::class)
    fun processImage(input: Any?): Any? {
        val imageProxy = input as ProcessingInput
        val imageData = imageProxy.packet
        val format = imageData.format
        val delegate = imageData.data
        var outputImage: Any
        // The finally block closes the source image on every path, including an unsupported
        // format, so the caller must not use it after this call.
        try {
            val isSupportedFormat =
                when (format) {
                    256,
                    4101,
                    35,
                    -> true
                    else -> false
                }
            if (!isSupportedFormat) {
                throw IllegalArgumentException("Unexpected format: $format")
            }
            // Only 35 goes through convertYuvToJpeg; 256 and 4101 have their bytes copied by
            // convertJpegImage.
            outputImage =
                when (format) {
                    35 -> convertYuvToJpeg(imageProxy)
                    else -> convertJpegImage(imageProxy, format)
                }
        } finally {
            (delegate as CloseableImage).close()
        }
        return outputImage
    }

    companion object {
        /**
         * Encodes the cropped, rotated image and then builds a packet whose geometry matches the
         * cropped output.
         */
        @JvmStatic
        @Throws(ImageCaptureException::class)
        fun convertYuvToJpeg(input: ProcessingInput): ImagePacket {
            val imageData = input.packet
            val delegate = imageData.data as CloseableImage
            val cropRect = imageData.cropRect
            val maybeJpegByteArray: ByteArray
            try {
                // An encoder failure is rethrown as ImageCaptureException so callers see a single
                // capture error type.
                maybeJpegByteArray =
                    YuvJpegEncoder.encode(
                        delegate,
                        cropRect,
                        input.jpegQuality,
                        imageData.rotationDegrees,
                    )
            } catch (e: ImageUtil.CodecFailedException) {
                throw ImageCaptureException("Failed to encode the image to JPEG.", e)
            }
            val maybeExif: ExifData
            try {
                val inputStream = ByteArrayInputStream(maybeJpegByteArray)
                // Exif is parsed from the new bytes, not copied from the source, so it matches the
                // encoded image.
                maybeExif = ExifData(ExifParser(inputStream))
            } catch (e: IOException) {
                throw ImageCaptureException("Failed to extract Exif from YUV-generated JPEG", e)
            }
            // The output is the crop itself, so its size is the crop size and its crop rect starts
            // at 0, 0; a crop of (100, 50, 740, 530) gives size 640 x 480 and rect (0, 0, 640,
            // 480).
            val newCropRect = Size(cropRect.width(), cropRect.height())
            val newParams =
                Rect(
                    0,
                    0,
                    cropRect.width(),
                    cropRect.height(),
                )
            val rotationDegrees = imageData.rotationDegrees
            // Shifting by the crop origin maps sensor points into the cropped buffer, so with that
            // crop the transform gains a translation of (-100, -50).
            val newSensorToBufferTransform =
                Matrix(imageData.sensorToBufferTransform).apply {
                    postTranslate(
                        -cropRect.left.toFloat(),
                        -cropRect.top.toFloat(),
                    )
                }
            return ImagePacket(
                maybeJpegByteArray,
                maybeExif,
                256,
                newCropRect,
                newParams,
                rotationDegrees,
                newSensorToBufferTransform,
                imageData.captureMetadata,
            )
        }
    }
}
