package app.support

import android.content.Context
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.UserManager
import android.security.identity.IdentityCredential
import android.security.identity.PresentationSession
import android.support.v4.media.session.a_2
import androidx.compose.foundation.OverscrollEffect
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberOverscrollEffect
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.unit.dp
import androidx.fragment.app.z_2
import androidx.lifecycle.q0
import app.activity.HostActivity
import app.behavior.LoggingBehavior
import app.biometric.CryptoHolder
import app.biometricprompt.CryptoObjectApi28
import app.biometricprompt.CryptoObjectApi30
import app.biometricprompt.CryptoObjectApi33
import app.channels.BufferOverflow
import app.channels.BufferedChannel
import app.channels.Channel
import app.channels.ConflatedBufferedChannel
import app.classutil.ReflectClassUtil
import app.encoding.BitEncoding
import app.entrypoint.EntryPoints
import app.exif.ByteOrderedDataInputStream
import app.exifio.ByteOrderedDataOutputStream
import app.header.HeaderArgumentVisitor
import app.header.HeaderKind
import app.header.ReadKotlinClassHeaderAnnotationVisitor
import app.hiltfactory.ComponentBuilder
import app.keyset.KeySet
import app.lazylayout.VerticalLazyList
import app.lazylist.LazyListScope
import app.lazylist.LazyListState
import app.metadata.JvmMetadataVersion
import app.pathdata.PathCommandBuilder
import app.reflection.ReflectKotlinClass
import app.saveable.rememberSaveable
import app.structure.AnnotationArgumentReader
import app.vector.DefaultFillType
import app.vector.ImageVector
import app.viewmodel.ActivityEntryPoint
import app.viewmodel.FragmentEntryPoint
import viewmodel.ViewModelFactory
import com.facebook.d_2
import com.facebook.internal.Logger
import com.github.drarilio.zoomimage.zoom.ContentScaleCompat
import com.google.android.gms.internal.ads.Ni
import com.google.android.gms.internal.auth.P_2
import com.google.android.gms.internal.measurement.z1_2
import com.brivinor.lightspeed.ActivityComponentImpl
import com.brivinor.lightspeed.FragmentComponentImpl
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.security.Signature
import java.util.Objects
import javax.crypto.Cipher
import javax.crypto.Mac
import kotlin.math.ln
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.reflect.jvm.internal.impl.load.java.x_2

object AppUtils {
	@JvmField
	var initialized = false

	/**
	 * Cache for getDeleteIcon; stays null until the first call builds the icon.
	 */
	@JvmField
	var deleteIcon: ImageVector? = null

	// Capacity 0 is rendezvous, -1 conflated, -2 buffered (default size), Int.MAX_VALUE unlimited.
	fun <E> createChannel(
		capacity: Int = 0,
		onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
	): BufferedChannel<E> {
		// A non-SUSPEND strategy with capacity 0 or -2 gives a one-slot channel using that
		// strategy, not a rendezvous or default-sized buffer.
		return when (capacity) {
			0 -> if (onBufferOverflow == BufferOverflow.SUSPEND) {
				BufferedChannel<E>(0)
			} else {
				ConflatedBufferedChannel<E>(1, onBufferOverflow)
			}
			-1 -> {
				// Conflated always means keep only the latest element, so only the default
				// strategy is accepted and DROP_OLDEST is applied.
				require(onBufferOverflow == BufferOverflow.SUSPEND) {
					"CONFLATED capacity cannot be used with non-default onBufferOverflow"
				}
				ConflatedBufferedChannel<E>(1, BufferOverflow.DROP_OLDEST)
			}
			Int.MAX_VALUE -> BufferedChannel<E>(Int.MAX_VALUE)
			-2 -> if (onBufferOverflow == BufferOverflow.SUSPEND) {
				val bufSize = Channel.CHANNEL_DEFAULT_CAPACITY
				BufferedChannel<E>(bufSize)
			} else {
				ConflatedBufferedChannel<E>(1, onBufferOverflow)
			}
			else -> if (onBufferOverflow == BufferOverflow.SUSPEND) {
				BufferedChannel<E>(capacity)
			} else {
				ConflatedBufferedChannel<E>(capacity, onBufferOverflow)
			}
		}
	}

	@Composable
	fun rememberSwipeLayout(
		 modifier: Modifier,
		 state: LazyListState = rememberSaveable(saver = LazyListState.Saver) { LazyListState(0, 0) },
		 contentPadding: PaddingValues = PaddingValues(0.dp),
		 verticalArrangement: Arrangement.Vertical = Arrangement.Top,
		 horizontalAlignment: Alignment.Horizontal = Alignment.Start,
		 flingBehavior: FlingBehavior = ScrollableDefaults.flingBehavior(),
		 reverseLayout: Boolean = true,
		 itemProvider: OverscrollEffect? = rememberOverscrollEffect(),
		 content: LazyListScope.() -> Unit
	) {
		VerticalLazyList(
			modifier,
			state,
			contentPadding,
			flingBehavior,
			reverseLayout,
			itemProvider,
			horizontalAlignment,
			verticalArrangement,
			content
		)
	}

	/**
	 * Valid range is 0 until size; with size 0 every index throws.
	 */
	fun checkIndex(index: Int, size: Int) {
		if (index < 0 || index >= size) {
			throw IndexOutOfBoundsException("index: $index, size: $size")
		}
	}

	/**
	 * Unlike checkIndex, index == size is accepted, for positions such as the end of a list.
	 */
	fun checkPositionIndex(index: Int, size: Int) {
		if (index < 0 || index > size) {
			throw IndexOutOfBoundsException("index: $index, size: $size")
		}
	}

	/**
	 * Checks the half-open range fromIndex until toIndex, so fromIndex == toIndex is an empty
	 * range and passes.
	 */
	fun checkRangeBounds(fromIndex: Int, toIndex: Int, size: Int) {
		if (fromIndex < 0 || toIndex > size) {
			throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
		}
		// Bounds are checked first, so from=-1,to=-2 raises IndexOutOfBoundsException, while
		// from=3,to=2,size=4 raises IllegalArgumentException.
		if (fromIndex > toIndex) {
			throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
		}
	}

	/**
	 * A null closeable does nothing. Checked exceptions from close are swallowed, but
	 * RuntimeExceptions still propagate.
	 */
	fun closeQuietly(closeable: Closeable?) {
		try {
			closeable?.close()
		} catch (rethrown: RuntimeException) {
			throw rethrown
		} catch (ignored: Exception) {
		}
	}

	/**
	 * An IntArray is widened into a new array. A LongArray comes back as the same instance, so
	 * writes to the result reach the source. Anything else, including null, gives null.
	 */
	fun toLongArray(value: Serializable?): LongArray? {
		return when (value) {
			is IntArray -> {
				val new = LongArray(value.size)
				value.indices.forEach {
					new[it] = value[it].toLong()
				}
				new
			}
			is LongArray -> {
				value
			}
			else -> null
		}
	}

	@Throws(IOException::class)
	fun copyStream(input: InputStream, output: OutputStream) {
		// Copies until end of stream; neither stream is flushed or closed here.
		val buffer = ByteArray(8192)
		var bytesRead: Int
		while (input.read(buffer).also { bytesRead = it } != -1) {
			output.write(buffer, 0, bytesRead)
		}
	}

	@Throws(IOException::class)
	fun copyBytes(input: ByteOrderedDataInputStream, output: ByteOrderedDataOutputStream, numBytes: Int) {
		// Each read must return exactly the requested chunk; a short read throws even if more data
		// could follow. For example, 10000 bytes are read as 8192 and then 1808. A count of zero
		// or less copies nothing.
		val buffer = ByteArray(8192)
		var bytesLeft = numBytes
		while (bytesLeft > 0) {
			val read = input.read(buffer, 0, min(bytesLeft, buffer.size))
			if (read != min(bytesLeft, buffer.size)) {
				throw IOException("Failed to copy the given amount of bytes from the inputstream to the output stream.")
			}
			bytesLeft -= read
			// The chunk is written only after the length check, so a failed read writes no partial
			// chunk.
			output.write(buffer, 0, read)
		}
	}

	// Reads the Kotlin metadata annotations of the class; null when the header is missing or unusable.
	fun readMetadata(klass: Class<*>): ReflectKotlinClass? {
		// Every field is reset before the annotations are scanned, so each pass starts from an
		// empty header.
		val headerReader = ReadKotlinClassHeaderAnnotationVisitor()
		headerReader.metadataVersionArray = null
		headerReader.extraString = null
		headerReader.extraInt = 0
		headerReader.data = null
		headerReader.strings = null
		headerReader.incompatibleData = null
		headerReader.headerKind = null
		headerReader.serializedIrFields = null
		for (annotation in klass.declaredAnnotations) {
			val annotationType = z1_2.x(z1_2.r(annotation))
			val annotationClassId = ReflectClassUtil.getClassId(annotationType)
			val targetKind = annotationClassId.asSingleFqName()
			val visitor: HeaderArgumentVisitor?
			if (targetKind == x_2.a) {
				visitor = HeaderArgumentVisitor(headerReader, 0)
			} else if (targetKind == x_2.o) {
				visitor = HeaderArgumentVisitor(headerReader, 1)
			} else if (!ReadKotlinClassHeaderAnnotationVisitor.IGNORE_OLD_METADATA && headerReader.headerKind == null) {
				val kind = ReadKotlinClassHeaderAnnotationVisitor.HEADER_KINDS.get(annotationClassId) as HeaderKind?
				if (kind != null) {
					headerReader.headerKind = kind
					visitor = HeaderArgumentVisitor(headerReader, 2)
				} else {
					visitor = null
				}
			} else {
				visitor = null
			}
			if (visitor != null) {
				AnnotationArgumentReader.processAnnotationArguments(visitor, annotation, annotationType)
			}
		}
		val metadata: Ni? = run {
			// Both a header kind and a version array are required; otherwise there is no result.
			if (headerReader.headerKind == null || headerReader.metadataVersionArray == null) {
				return@run null
			}
			val mv = headerReader.metadataVersionArray
			// Bit value 8 of extraInt is passed to the version as its isContinuation flag.
			val isContinuation = (headerReader.extraInt and 8) != 0
			val swappedData = JvmMetadataVersion(mv, isContinuation)
			// With an incompatible version the result is still built, but the payload moves to
			// incompatibleData and data becomes null.
			if (!swappedData.isCompatible(JvmMetadataVersion.INSTANCE)) {
				headerReader.incompatibleData = headerReader.data
				headerReader.data = null
			} else {
				val kind = headerReader.headerKind
				// For a compatible version, these three kinds must carry data, or no result is
				// returned.
				if ((kind == HeaderKind.CLASS || kind == HeaderKind.FILE_FACADE || kind == HeaderKind.MULTIFILE_CLASS_PART)
					&& headerReader.data == null
				) {
					return@run null
				}
			}
			val serializedIrFields = headerReader.serializedIrFields
			if (serializedIrFields != null) {
				BitEncoding.decodeBytes(serializedIrFields)
			}
			Ni(
				headerReader.headerKind,
				swappedData,
				headerReader.data,
				headerReader.incompatibleData,
				headerReader.strings,
				headerReader.extraString,
				headerReader.extraInt
			)
		}
		if (metadata == null) {
			return null
		}
		return ReflectKotlinClass(klass, metadata)
	}

	// Both sizes are packed longs with the width in the upper 32 bits.
	fun calculateInSampleSize(width: Long, height: Long, scaleFactor: Float): Int {
		if (!P_2.p(width) && !P_2.p(height) && !(scaleFactor <= 0f)) {
			// The ratio is the upper 32 bits of width over the upper 32 bits of height times
			// scaleFactor.
			val totalScaleFactor = a_2.n(1, (width shr 32).toInt() / ((height shr 32).toInt() * scaleFactor))

			// The ratio's log2 is rounded to the nearest power of two. For example, a ratio of 3
			// gives log2 ≈ 1.58, which rounds to 2, so the result is 4.
			val scalePow2 = 2.0.pow((ln(totalScaleFactor.toDouble()) / ln(2.0)).toFloat().roundToInt()).toInt()

			if (scalePow2 < 1) {
				return 1
			}
			return scalePow2
		}
		// Returns 0, not 1, when the guard fails, for example when scaleFactor <= 0.
		return 0
	}


	fun providePageRepository(activity: HostActivity, delegateFactory: q0): ViewModelFactory {
		// The casts throw ClassCastException if the component is not ActivityComponentImpl. A null
		// delegateFactory throws NullPointerException.
		val factorySource =
			(EntryPoints.get(activity, ActivityEntryPoint::class.java) as ActivityComponentImpl).factorySource()
		return ViewModelFactory(
			factorySource.keySet as KeySet,
			Objects.requireNonNull(delegateFactory),
			factorySource.componentBuilder as ComponentBuilder
		)
	}

	/**
	 * Built lazily without locking, so concurrent first calls may each build an icon; the last
	 * assignment stays cached.
	 */
	fun getDeleteIcon(): ImageVector {
		deleteIcon?.let { return it }
		val builder = ImageVector.Builder("Filled.Delete", false)
		val pathBuilder = PathCommandBuilder(2, false)
		// First subpath: the can body, from x 6 to 18 and y 7 to 21, with its bottom corners
		// rounded by radius 2.
		pathBuilder.moveTo(6.0f, 19.0f)
		pathBuilder.curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
		pathBuilder.horizontalLineToRelative(8.0f)
		pathBuilder.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
		pathBuilder.verticalLineTo(7.0f)
		pathBuilder.horizontalLineTo(6.0f)
		pathBuilder.verticalLineToRelative(12.0f)
		pathBuilder.close()
		// Second subpath: the lid bar, from x 5 to 19 and y 4 to 6, with a raised handle from x
		// 9.5 to 14.5 at y 3.
		pathBuilder.moveTo(19.0f, 4.0f)
		pathBuilder.horizontalLineToRelative(-3.5f)
		pathBuilder.lineToRelative(-1.0f, -1.0f)
		pathBuilder.horizontalLineToRelative(-5.0f)
		pathBuilder.lineToRelative(-1.0f, 1.0f)
		pathBuilder.horizontalLineTo(5.0f)
		pathBuilder.verticalLineToRelative(2.0f)
		pathBuilder.horizontalLineToRelative(14.0f)
		pathBuilder.verticalLineTo(4.0f)
		pathBuilder.close()
		builder.addPath(
			pathData = pathBuilder.nodes,
			pathFillType = DefaultFillType,
			fill = SolidColor(Color.Black),
			strokeLineCap = StrokeCap.Butt,
			strokeLineJoin = StrokeJoin.Bevel
		)
		return builder.build().also { deleteIcon = it }
	}

	fun provideFragmentRepository(fragment: z_2, delegateFactory: q0): ViewModelFactory {
		// Goes through the fragment's activity component, so fragments and activities draw on the
		// same activity-level factory source.
		val factorySource = (EntryPoints.get(fragment, FragmentEntryPoint::class.java) as FragmentComponentImpl)
			.activityComponent.factorySource()
		return ViewModelFactory(
			factorySource.keySet as KeySet,
			Objects.requireNonNull(delegateFactory),
			factorySource.componentBuilder as ComponentBuilder
		)
	}

	fun ContentScaleCompat.contentScaleToString(): String {
		return when (this) {
			ContentScaleCompat.FillWidth -> "FillWidth"
			ContentScaleCompat.FillHeight -> "FillHeight"
			ContentScaleCompat.FillBounds -> "FillBounds"
			ContentScaleCompat.Fit -> "Fit"
			ContentScaleCompat.Crop -> "Crop"
			ContentScaleCompat.Inside -> "Inside"
			ContentScaleCompat.None -> "None"
			else -> "Unknown ContentScaleCompat: $this"
		}
	}

	/**
	 * Signed bytes -128..-65 (0x80..0xBF) are UTF-8 continuation bytes; every other byte starts a
	 * character.
	 */
	fun isUtf8LeadByte(b: Byte): Boolean = b > -65

	fun isUserUnlocked2(context: Context): Boolean {
		val manager = context.getSystemService(UserManager::class.java)
		// Throws NullPointerException if the UserManager service is unavailable.
		return manager!!.isUserUnlocked
	}

	fun interleave(str1: String, str2: String): String {
		// str1 must be as long as str2 or one character longer. For example, "ace" with "bd" gives
		// "abcde".
		val firstLength = str1.length - str2.length
		if (firstLength < 0 || firstLength > 1) {
			throw IllegalArgumentException("Invalid input received")
		}

		val totalLength = str1.length + str2.length
		val strBuilder = StringBuilder(totalLength)

		for (i in 0 until str1.length) {
			strBuilder.append(str1.get(i))
			if (str2.length > i) {
				strBuilder.append(str2.get(i))
			}
		}

		return strBuilder.toString()
	}

	fun saveCloudBridgeCredentials(settings: HashMap<*, *>) {
		val context = d_2.a()
		val sharedPrefs =
			context.getSharedPreferences("com.facebook.sdk.CloudBridgeSavedCredentials", 0)

		if (sharedPrefs != null) {
			val datasetID = settings["dataset_id"]
			val url = settings["endpoint"]
			val accessKey = settings["access_key"]
			// All three keys must be present. Otherwise nothing is written and earlier saved
			// values stay as they were.
			if (datasetID != null && url != null && accessKey != null) {
				val editor = sharedPrefs.edit()
				editor.putString("dataset_id", datasetID.toString())
				editor.putString("endpoint", url.toString())
				editor.putString("access_key", accessKey.toString())
				// apply commits asynchronously, so the values may not be on disk yet when this
				// method returns.
				editor.apply()
				// The access key is a secret and is not written to the log.
				Logger.log(
					LoggingBehavior.APP_EVENTS,
					"j5.c",
					" \n\nSaving Cloudbridge settings from saved Prefs: \n================\n DATASETID: %s\n URL: %s \n ACCESSKEY: %s \n\n ",
					datasetID,
					url,
					"<redacted>"
				)
			}
		}
	}

	fun startsWithBytes(array: ByteArray, prefix: ByteArray?): Boolean {
		// A null prefix gives false; an empty prefix always matches.
		if (prefix == null || array.size < prefix.size) {
			return false
		}
		for (i in prefix.indices) {
			if (array[i] != prefix[i]) {
				return false
			}
		}
		return true
	}

	fun toCryptoObject(captureSession: CryptoHolder?): BiometricPrompt.CryptoObject? {
		if (captureSession == null) {
			return null
		}
		// The first non-null object wins, in this order: cipher, signature, mac, identity
		// credential, presentation session. If none is set, the result is null.
		val cipher = captureSession.cipher as Cipher?
		if (cipher != null) {
			return CryptoObjectApi28.createFromCipher(cipher)
		}
		val signature = captureSession.signature as Signature?
		if (signature != null) {
			return CryptoObjectApi28.createFromSignature(signature)
		}
		val mac = captureSession.mac as Mac?
		if (mac != null) {
			return CryptoObjectApi28.createFromMac(mac)
		}
		val sdkInt = Build.VERSION.SDK_INT
		// The SDK checks keep API 30 and API 33 types from being touched on older devices.
		if (sdkInt >= 30) {
			val credential = captureSession.identityCredential as IdentityCredential?
			if (credential != null) {
				return CryptoObjectApi30.createFromIdentityCredential(credential)
			}
		}
		if (sdkInt >= 33) {
			val session = captureSession.presentationSession as PresentationSession?
			if (session != null) {
				return CryptoObjectApi33.createFromPresentationSession(session)
			}
		}
		return null
	}
}
