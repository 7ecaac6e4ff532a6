/*
 * Collects static helpers for a Compose and Hilt Android app: index and range checks, stream copy
 * and quiet close, byte and string utilities, a reversed scrolling list, a cached delete icon, and
 * two builders that wrap Hilt-provided view-model keys and component builders into a
 * ViewModelFactory. The only state the helpers share is deleteIcon, which getDeleteIcon fills on
 * its first call and returns afterwards. The activity and fragment factory builders reach the same
 * createViewModelFactory source through different entry points.
 */
package app.support

import android.content.Context
import android.os.Build
import android.os.UserManager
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
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.EntryPoints
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import keys.ViewModelKeys
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.graphics.vector.PathBuilder as PathCommandBuilder
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import app.viewmodel.ActivityEntryPoint
import app.viewmodel.FragmentEntryPoint
import viewmodel.ViewModelFactory
import com.brivinor.lightspeed.DriveAuthActivityComponent
import com.brivinor.lightspeed.FragmentComponent
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.util.Objects

object AppUtils {
	@JvmField
	var initialized = false

	@JvmField
	var deleteIcon: ImageVector? = null

	/**
	 * Forwards positionally to LazyColumn with user scrolling always enabled and reverseLayout
	 * true by default, so item 0 sits at the bottom; the default state is kept by rememberSaveable
	 * across recreation.
	 */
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
		LazyColumn(
			modifier,
			state,
			contentPadding,
			reverseLayout,
			verticalArrangement,
			horizontalAlignment,
			flingBehavior,
			true,
			itemProvider,
			content
		)
	}

	/**
	 * Valid element indices are 0 until size, so size 3 accepts 0, 1 and 2 and rejects 3.
	 */
	fun checkIndex(index: Int, size: Int) {
		if (index < 0 || index >= size) {
			throw IndexOutOfBoundsException("index: $index, size: $size")
		}
	}

	/**
	 * Unlike checkIndex, index equal to size is accepted as an insertion position, so size 3
	 * accepts 0 to 3.
	 */
	fun checkPositionIndex(index: Int, size: Int) {
		if (index < 0 || index > size) {
			throw IndexOutOfBoundsException("index: $index, size: $size")
		}
	}

	/**
	 * Bounds are checked before order, so from -1 to -2 gives IndexOutOfBoundsException, while
	 * from 2 to 1 with size 5 gives IllegalArgumentException.
	 */
	fun checkRangeBounds(fromIndex: Int, toIndex: Int, size: Int) {
		if (fromIndex < 0 || toIndex > size) {
			throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
		}
		if (fromIndex > toIndex) {
			throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
		}
	}

	/**
	 * A null closeable does nothing; runtime exceptions propagate, while checked ones such as
	 * IOException are swallowed.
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
	 * An IntArray is widened into a new array, a LongArray is returned as the same instance, and
	 * anything else, null included, yields null.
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

	/**
	 * Copies in 8192-byte chunks until read returns -1; neither stream is flushed or closed here.
	 */
	@Throws(IOException::class)
	fun copyStream(input: InputStream, output: OutputStream) {
		val buffer = ByteArray(8192)
		var bytesRead: Int
		while (input.read(buffer).also { bytesRead = it } != -1) {
			output.write(buffer, 0, bytesRead)
		}
	}

	/**
	 * The entry point cast fails with ClassCastException if the activity's component is not a
	 * DriveAuthActivityComponent.
	 */
	fun providePageRepository(activity: ComponentActivity, delegateFactory: ViewModelProvider.Factory): ViewModelFactory {
		val factorySource =
			(EntryPoints.get(activity, ActivityEntryPoint::class.java) as DriveAuthActivityComponent).createViewModelFactory()
		return ViewModelFactory(
			factorySource.keySet as ViewModelKeys,
			Objects.requireNonNull(delegateFactory),
			factorySource.componentBuilder as ViewModelComponentBuilder
		)
	}

	/**
	 * Builds the icon once on a 24 by 24 viewport from two closed subpaths, then returns the
	 * cached instance on later calls.
	 */
	fun getDeleteIcon(): ImageVector {
		deleteIcon?.let { return it }
		val builder = ImageVector.Builder("Filled.Delete", 24.dp, 24.dp, 24f, 24f, autoMirror = false)
		val pathBuilder = PathCommandBuilder()
		pathBuilder.moveTo(6.0f, 19.0f)
		pathBuilder.curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
		pathBuilder.horizontalLineToRelative(8.0f)
		pathBuilder.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
		pathBuilder.verticalLineTo(7.0f)
		pathBuilder.horizontalLineTo(6.0f)
		pathBuilder.verticalLineToRelative(12.0f)
		pathBuilder.close()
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

	/**
	 * Same as providePageRepository, but reaches createViewModelFactory through the fragment
	 * component's driveAuthComponent.
	 */
	@JvmStatic
	fun provideFragmentRepository(fragment: Fragment, delegateFactory: ViewModelProvider.Factory): ViewModelFactory {
		val factorySource = (EntryPoints.get(fragment, FragmentEntryPoint::class.java) as FragmentComponent)
			.driveAuthComponent.createViewModelFactory()
		return ViewModelFactory(
			factorySource.keySet as ViewModelKeys,
			Objects.requireNonNull(delegateFactory),
			factorySource.componentBuilder as ViewModelComponentBuilder
		)
	}

	/**
	 * As signed bytes, UTF-8 continuation bytes 0x80 to 0xBF are -128 to -65, so every other byte
	 * passes.
	 */
	fun isUtf8LeadByte(b: Byte): Boolean = b > -65

	fun isUserUnlocked2(context: Context): Boolean {
		// The non-null assertion throws if no UserManager service is returned.
		val manager = context.getSystemService(UserManager::class.java)
		return manager!!.isUserUnlocked
	}

	/**
	 * str1 must be as long as str2 or one character longer; "ace" and "bd" give "abcde".
	 */
	fun interleave(str1: String, str2: String): String {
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

	/**
	 * A null prefix or one longer than array gives false; an empty prefix gives true, since the
	 * loop never runs.
	 */
	fun startsWithBytes(array: ByteArray, prefix: ByteArray?): Boolean {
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

}
