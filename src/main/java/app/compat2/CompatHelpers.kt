package app.compat2

import android.content.ContentProviderClient
import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.collection.MutableScatterMap
import androidx.collection.MutableScatterSet
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.datastore.preferences.protobuf.ByteString
import androidx.fragment.app.z_2
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import checks.Check
import clientcompat.ClientApiFlags
import com.github.drarilio.zoomimage.subsampling.ImageInfo
import com.github.drarilio.zoomimage.subsampling.l_2
import com.github.drarilio.zoomimage.util.IntSizeCompat
import com.github.drarilio.zoomimage.zoom.AlignmentCompat
import com.google.android.gms.internal.auth.P_2
import descriptors.Descriptor
import handlercompat.HandlerApi28
import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.NullableSerializer
import resources.DrawableManager
import suppliers.SerializableSupplierWrapper
import suppliers.Supplier
import suppliers.SupplierWrapper
import tiles.TileBitmap
import tiles.TileCandidate
import tiles.TileImages
import viewmodel.SharedViewModel

@JvmField
var sharedInstance: O0.e_2? = null

/**
 * Returns the class for the given name if it can be loaded via `Class.forName` without
 * initializing it, or `null` if it cannot be found.
 */
fun loadClassOrNull(fqName: String, classLoader: ClassLoader?): Class<*>? {
    return try {
        // Passing false means the class's static initializers do not run. Only
        // ClassNotFoundException is turned into null; anything else propagates.
        Class.forName(fqName, false, classLoader)
    } catch (e: ClassNotFoundException) {
        null
    }
}

/**
 * Adds [prop] to the values stored under [name]. A single value is stored as is; once a second,
 * different value is added, both are collected into a [MutableScatterSet].
 */
@Suppress("UNCHECKED_CAST")
fun addMultiValue(props: MutableScatterMap<Any, Any>, name: Any, prop: Any) {
    props.compute(name) { _, existing ->
        when (existing) {
            null -> prop
            is MutableScatterSet<*> -> {
                (existing as MutableScatterSet<Any>).add(prop)
                existing
            }
            else -> if (existing !== prop) {
                val set = MutableScatterSet<Any>()
                set.add(existing)
                set.add(prop)
                set
            } else {
                existing
            }
        }
    }
}

/**
 * Gives per-axis scale factors, e.g. 1000x750 to 4000x3000 yields 4 and 4. The division is done in
 * Float, so a zero fromSize dimension gives Infinity or NaN instead of throwing.
 */
fun scaleBetween(fromSize: IntSizeCompat, toSize: IntSizeCompat) =
    e6.j.a(
        toSize.width.toFloat() / fromSize.width,
        toSize.height.toFloat() / fromSize.height
    )

fun checkSubsamplingSize(imageInfo: ImageInfo, candidate: TileCandidate, contentSize: IntSizeCompat) {
    val imageType: String = imageInfo.mimeType
    val imageSize: IntSizeCompat = imageInfo.size

    if (P_2.p(imageSize)) {
        throw Exception("image size invalid: ${imageInfo.width}x${imageInfo.height}")
    }
    if (P_2.p(contentSize)) {
        throw Exception("content size invalid: ${contentSize.width}x${contentSize.height}")
    }
    // The thumbnail must be strictly smaller than the original in both dimensions; an equal width
    // or height is rejected as well.
    if (contentSize.width >= imageSize.width || contentSize.height >= imageSize.height) {
        throw Exception("the thumbnail size is greater than or equal to the original image. contentSize=${P_2.x(contentSize)}, imageSize=${P_2.x(imageSize)}")
    }
    // The sizes match when scaling one to the other leaves at most 2 pixels of difference
    val sameAspectRatio = run {
        if (P_2.p(imageSize) || P_2.p(contentSize)) return@run false
        // A landscape size against a portrait one is rejected without comparing ratios; a square
        // size passes this test against either orientation.
        if ((imageSize.width > imageSize.height && contentSize.width < contentSize.height)
            || (imageSize.width < imageSize.height && contentSize.width > contentSize.height)
        ) return@run false
        // Sizes that are neither larger in both dimensions nor smaller in both are treated as
        // having different aspect ratios.
        val (largerSize, smallerSize) = when {
            imageSize.width > contentSize.width && imageSize.height > contentSize.height -> Pair(imageSize, contentSize)
            imageSize.width < contentSize.width && imageSize.height < contentSize.height -> Pair(contentSize, imageSize)
            else -> return@run false
        }
        val largerWidth = largerSize.width.toFloat()
        val smallerWidth = smallerSize.width.toFloat()
        val largerHeight = largerSize.height.toFloat()
        val smallerHeight = smallerSize.height.toFloat()
        // Scales the larger size down and accepts it if either side lands within 2 pixels. For
        // example, 4000x3000 against 1000x750 gives 3000 / (4000 / 1000) = 750, a difference of 0.
        abs(largerHeight / (largerWidth / smallerWidth) - smallerHeight) <= 2.0f
                || abs(largerWidth / (largerHeight / smallerHeight) - smallerWidth) <= 2.0f
    }
    if (!sameAspectRatio) {
        throw Exception("The aspect ratio of thumbnail and original image is different. contentSize=${P_2.x(contentSize)}, imageSize=${P_2.x(imageSize)}")
    }
    val supported: Boolean? =
        if (!imageType.startsWith("image/")) false
        else when (imageType) {
            "image/jpeg", "image/png", "image/webp" -> true
            "image/avif"  -> if (Build.VERSION.SDK_INT <= 35) false else null
            "image/heic", "image/heif" -> Build.VERSION.SDK_INT >= 27
            "image/bmp",  "image/gif", "image/svg+xml" -> false
            else          -> null
        }
    // Only an explicit false rejects the image. A null result (an unlisted image type, or AVIF
    // above SDK 35) lets subsampling go ahead.
    if (supported == false) {
        throw Exception("Image type not support subsampling. mimeType=$imageType")
    }
}

/**
 * Clips this modifier to [borderShape] through a graphics layer.
 */
fun Modifier.withBorderStyle(borderShape: Shape): Modifier =
    graphicsLayer(shape = borderShape, clip = true)

/**
 * Clips this modifier to its bounds through a graphics layer.
 */
fun Modifier.withDefaultStyle(): Modifier =
    graphicsLayer(clip = true)

/**
 * Closes this client with `close()` when that is supported, otherwise with `release()`.
 */
fun ContentProviderClient.closeClient() {
    if (ClientApiFlags.closeSupported) close() else release()
}

/**
 * Creates an empty [MutableScatterMap].
 */
fun createScatterMap(): MutableScatterMap<Any, Any> = MutableScatterMap()

fun createHandler(looper: Looper): Handler {
    // On SDK 28 and later the public async factory is used. Below that, the three-argument
    // constructor is reached by reflection, with true requesting an asynchronous handler.
    if (Build.VERSION.SDK_INT >= 28) {
        return HandlerApi28.createAsync(looper)
    }
    return try {
        val clazz    = Handler::class.java
        val clazzArr = arrayOf(Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE)
        val constructor = clazz.getDeclaredConstructor(*clazzArr)
        constructor.newInstance(looper, null, true)
    } catch (e1: IllegalAccessException) {
        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e1)
        // If the constructor cannot be reached, this falls back to an ordinary Handler on the same
        // looper.
        Handler(looper)
    } catch (e2: InstantiationException) {
        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e2)
        Handler(looper)
    } catch (e3: NoSuchMethodException) {
        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e3)
        Handler(looper)
    } catch (e4: InvocationTargetException) {
        // An exception thrown inside the constructor is unwrapped. Runtime exceptions and errors
        // are rethrown as they are, and checked causes are wrapped in RuntimeException.
        val cause = e4.cause
        if (cause is RuntimeException) {
            throw cause
        }
        if (cause is Error) {
            throw cause
        }
        throw RuntimeException(cause)
    }
}

/**
 * Takes the first of the sorted [tiles], validates the image of [blockData] against [region] and
 * creates the tile bitmap on the IO dispatcher. Any failure is returned as a failed [Result].
 */
suspend fun loadTileBitmap(
    logger: e6.f_2,
    blockData: l_2,
    region: IntSizeCompat,
    tiles: List<TileCandidate>,
    reuseRegion: Boolean
): Result<TileImages> = runCatching {
    // Every candidate passes the support check, so the first one in sorted order is used
    val matchedTile = tiles.sortedWith(TileCandidate()).firstOrNull()!!
    // An empty tiles list has already failed above through !!, and runCatching returns it as a
    // failed Result. When b is null, the size and type checks are skipped.
    val imgInfo = blockData.b

    if (imgInfo != null) {
        checkSubsamplingSize(imgInfo, matchedTile, region)
    }

    val loadedBitmap: TileBitmap = withContext(Dispatchers.IO) {
        matchedTile.create(blockData, reuseRegion, imgInfo, region)
    }.getOrThrow()
    TileImages(logger, loadedBitmap)
}

/**
 * Escapes the bytes of [input] in protobuf text format: C-style escapes for quotes, backslash and
 * control characters, printable ASCII as is, anything else as a three-digit octal escape.
 */
fun escapeBytes(input: ByteString): String {
    val size = input.size()

    val sb = StringBuilder(size)

    for (i in 0 until size) {
        // A negative value here still encodes correctly, because the masks below keep only its low
        // eight bits.
        val c = input.d(i).toInt()

        when (c) {
            34   -> sb.append("\\\"")
            39   -> sb.append("\\\'")
            92   -> sb.append("\\\\")
            7    -> sb.append("\\a")
            8    -> sb.append("\\b")
            9    -> sb.append("\\t")
            10   -> sb.append("\\n")
            11   -> sb.append("\\v")
            12   -> sb.append("\\f")
            13   -> sb.append("\\r")
            else -> {
                if (c in 32..126) {
                    sb.append(c.toChar())
                } else {
                    // Other bytes — write as \ZZZ octal format
                    val high2 = (c ushr 6) and 0x03     // bits 6-7
                    val mid   = (c ushr 3) and 0x07     // bits 3-5
                    val low   = c and 0x07              // bits 0-2
                    // Writes three octal digits, most significant first, so 127 becomes \177 and
                    // 255 becomes \377; a fixed width keeps a following digit from being read as
                    // part of the escape.
                    sb.append('\\')
                    sb.append((high2 + '0'.code).toChar())
                    sb.append((mid  + '0'.code).toChar())
                    sb.append((low  + '0'.code).toChar())
                }
            }
        }
    }

    return sb.toString()
}

/**
 * Loads a drawable by resource id through the shared [DrawableManager].
 */
fun loadDrawableCompat(context: Context, resId: Int): Drawable? {
    val manager = DrawableManager.getInstance()
    return manager.getDrawable(context, resId)
}

/**
 * Values other than the nine named alignments fall through to a descriptive string instead of
 * throwing.
 */
fun AlignmentCompat.alignmentToString(): String = when (this) {
    AlignmentCompat.TopStart     -> "TopStart"
    AlignmentCompat.TopCenter    -> "TopCenter"
    AlignmentCompat.TopEnd       -> "TopEnd"
    AlignmentCompat.CenterStart  -> "CenterStart"
    AlignmentCompat.Center       -> "Center"
    AlignmentCompat.CenterEnd    -> "CenterEnd"
    AlignmentCompat.BottomStart  -> "BottomStart"
    AlignmentCompat.BottomCenter -> "BottomCenter"
    AlignmentCompat.BottomEnd    -> "BottomEnd"
    else                         -> "Unknown AlignmentCompat: $this"
}

/**
 * A serializer that is already nullable is returned as is, so it is never wrapped twice.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> KSerializer<T>.wrapIfNeeded(): KSerializer<T?> =
    if (descriptor.isNullable) this as KSerializer<T?> else NullableSerializer(this)

fun getSharedViewModel(activity: z_2, exactOwnerScope: Boolean): SharedViewModel {
    // When exactOwnerScope is false, or h() returns null, Z0 is used. If both are null, this
    // throws.
    val scope: ViewModelStoreOwner? = if (exactOwnerScope) activity.h() else null
    val owner = scope
        ?: activity.Z0
        ?: throw IllegalStateException("view model not found")
    val factory = ViewModelProvider(owner)
    return factory.get(SharedViewModel::class)
}

/**
 * Returns the description of [check] if it is not satisfied by [descriptor], or null otherwise.
 */
fun descriptionOrNull(check: Check, descriptor: Descriptor): String? {
    if (!check.isSatisfiedBy(descriptor)) {
        return check.description
    }
    return null
}

fun AlignmentCompat.isBottomAlignment() = this == AlignmentCompat.BottomStart ||
        this == AlignmentCompat.BottomCenter ||
        this == AlignmentCompat.BottomEnd

fun AlignmentCompat.isEndAlignment() = this == AlignmentCompat.TopEnd ||
        this == AlignmentCompat.CenterEnd ||
        this == AlignmentCompat.BottomEnd

fun AlignmentCompat.isStartAlignment() = this == AlignmentCompat.TopStart ||
        this == AlignmentCompat.CenterStart ||
        this == AlignmentCompat.BottomStart

fun AlignmentCompat.isTopAlignment() = this == AlignmentCompat.TopStart ||
        this == AlignmentCompat.TopCenter ||
        this == AlignmentCompat.TopEnd

/**
 * Wraps [supplier] unless it already is a wrapper; serializable suppliers get the serializable
 * wrapper.
 */
fun asSerializable(supplier: Supplier): Supplier = when (supplier) {
    is SupplierWrapper -> supplier
    is SerializableSupplierWrapper -> supplier
    is Serializable -> SerializableSupplierWrapper(supplier)
    else  -> SupplierWrapper(supplier)
}

/**
 * Removes [value] from the values stored under [key]. If the key maps to a set, [value] is removed
 * from it (and the key is dropped if the set becomes empty). If the key maps to a single value
 * equal to [value], the key is dropped. Returns whether a removal occurred.
 */
@Suppress("UNCHECKED_CAST")
fun MutableScatterMap<Any, Any>.removeMultiValue(key: Any, value: Any): Boolean {
    val existing = get(key) ?: return false
    return when (existing) {
        is MutableScatterSet<*> -> {
            val set = existing as MutableScatterSet<Any>
            val removed = set.remove(value)
            // The key is dropped only when this call emptied the set; a failed removal leaves the
            // entry untouched.
            if (removed && set.isEmpty()) {
                remove(key)
            }
            removed
        }
        else             -> if (existing == value) {
            remove(key)
            true
        } else {
            false
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun MutableScatterMap<Any, Any>.removeValueFromAll(value: Any) {
    removeIf { _, v ->
        when (v) {
            is MutableScatterSet<*> -> {
                val set = v as MutableScatterSet<Any>
                set.remove(value)
                set.isEmpty()
            }
            else             -> v === value
        }
    }
}

/**
 * Under RTL only the horizontal part is swapped and centered alignments stay as they are. Without
 * RTL every value is returned unchanged.
 */
fun AlignmentCompat.mirrorAlignment(isRtl: Boolean): AlignmentCompat = when {
    isRtl && this == AlignmentCompat.TopStart -> AlignmentCompat.TopEnd
    isRtl && this == AlignmentCompat.TopCenter -> AlignmentCompat.TopCenter
    isRtl && this == AlignmentCompat.TopEnd -> AlignmentCompat.TopStart
    isRtl && this == AlignmentCompat.CenterStart -> AlignmentCompat.CenterEnd
    isRtl && this == AlignmentCompat.Center -> AlignmentCompat.Center
    isRtl && this == AlignmentCompat.CenterEnd -> AlignmentCompat.CenterStart
    isRtl && this == AlignmentCompat.BottomStart -> AlignmentCompat.BottomEnd
    isRtl && this == AlignmentCompat.BottomCenter -> AlignmentCompat.BottomCenter
    isRtl && this == AlignmentCompat.BottomEnd -> AlignmentCompat.BottomStart
    else -> this
}

/**
 * Converts a [StrokeCap] value to an Android [Paint.Cap], [Paint.Cap.BUTT] for unknown values.
 */
fun StrokeCap.toPaintCap(): Paint.Cap = when {
    this == StrokeCap.Butt  -> Paint.Cap.BUTT
    this == StrokeCap.Round -> Paint.Cap.ROUND
    this == StrokeCap.Square -> Paint.Cap.SQUARE
    else -> Paint.Cap.BUTT
}

/**
 * Converts a [StrokeJoin] value to an Android [Paint.Join], [Paint.Join.MITER] for unknown values.
 */
fun StrokeJoin.toPaintJoin(): Paint.Join = when {
    this == StrokeJoin.Miter -> Paint.Join.MITER
    this == StrokeJoin.Round -> Paint.Join.ROUND
    this == StrokeJoin.Bevel -> Paint.Join.BEVEL
    else                     -> Paint.Join.MITER
}

/**
 * Elements are joined with no spaces, e.g. [1,2,3], and a null element prints as null.
 */
fun ArrayList<*>.joinAsBracketList(): String =
    joinToString(",", "[", "]") { x -> x.toString() }
