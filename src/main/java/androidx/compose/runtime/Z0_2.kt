/*
 * Z0_2 packs many unrelated one-argument callbacks into a single function object. The int b picks
 * a branch in invoke, and q is the object that branch casts and acts on. Each branch casts the
 * argument to its own expected type, so b, q and the argument must match or a ClassCastException
 * follows. Branches either return Unit after a side effect or return a computed value, such as a
 * consumed scroll amount, a label or a string key.
 */
package androidx.compose.runtime

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.datastore.core.CorruptionException
import androidx.navigation.fragment.FragmentNavigator
import anim.AnimationValueCallback
import app.media.pager.MediaPagerContentState
import app.media3.VaultMediaItem
import async.Completable
import async.CompletionSource
import checks.Preconditions
import clamping.Clamp
import collections.BaseCollection
import collections.BaseMap
import collections.view.CollectionUtils
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.sessions.FirebaseSessionsComponent
import com.brivinor.di.sync.SyncAdapterImpl
import com.brivinor.login.LoginActivity
import com.brivinor.media.pager.MediaPagerViewModel
import concurrency.AppExecutors
import descriptorfactory.buildDescriptor
import descriptors.ClassDescriptor
import descriptors.Descriptor
import descriptors.DescriptorBuilder
import descriptors.DescriptorKind
import gestures.DragGestureState
import gestures.DragSignals
import gestures.OffsetClampState
import gestures.ScrollGestureState
import gestures.ScrollSignals
import images.BitmapSaver
import lambdas.ReceiverPairFunction
import lazygrid.GridLayoutResult
import lazygrid.GridScrollState
import lazylist.ListScrollState
import lazylist.MeasureResult
import lazylist.PrefetchStrategy
import rounding.Rounding
import runnables.ReceiverPairRunnable
import scatter.IntValueMap
import scatter.ObservedSet
import serialization.PolymorphicTypeSerializer
import strings.StringHelpers
import java.io.DataInputStream
import java.io.File

/**
 * Runs one of several small callbacks, chosen by [b], against the object held in [q].
 */
class Z0_2(
	@JvmField val b: Int,
	@JvmField val q: Any?,
) : (Any?) -> Any? {

	/**
	 * Builds the case-5 callback with target as q, so each invoke completes it.
	 */
	constructor(target: Completable, source: CompletionSource) : this(5, target)

	@Suppress("UNCHECKED_CAST")
	override fun invoke(arg: Any?): Any? {
		return when (b) {
			0 -> {
				(q as b1_2<Any?>).value = arg
				Unit
			}
			1 -> {
				val observations = q as ObservedSet
				// A B_2 argument gets c(4) called on it before it is recorded; other values are
				// added unchanged.
				if (arg is androidx.compose.runtime.snapshots.B_2) {
					arg.c(4)
				}
				observations.add(arg)
				Unit
			}
			2 -> {
				val observer = q as androidx.compose.runtime.snapshots.x_2
				synchronized(observer.g) {
					val scopeMap = observer.i!!
					val scope = scopeMap.b!!
					val token = scopeMap.d
					var counts = scopeMap.c
					// The count map is made on first use, cached on scopeMap and put into
					// scopeMap.f under the current scope, all while holding observer.g.
					if (counts == null) {
						counts = IntValueMap()
						scopeMap.c = counts
						scopeMap.f.put(scope, counts)
					}
					scopeMap.c(arg, token, scope, counts)
				}
				Unit
			}
			3 -> {
				val resolver = q as androidx.compose.ui.text.font.f_2
				val request = arg as androidx.compose.ui.text.font.t_2
				// Resolves a copy of the request whose first field is null and the other four
				// kept, and returns b of the result.
				resolver.a(androidx.compose.ui.text.font.t_2(null, request.b, request.c, request.d, request.e)).b
			}
			4 -> {
				val navigator = q as FragmentNavigator
				val entry = arg as androidx.navigation.j
				// Returns a new function bound to navigator and entry instead of running anything
				// now.
				ReceiverPairFunction(3, navigator, entry)
			}
			5 -> {
				val target = q as Completable
				// The cast only checks the type; target is completed with null whether or not a
				// Throwable arrived.
				arg as Throwable?
				target.complete(null)
				Unit
			}
			6 -> {
				val callback = q as AnimationValueCallback
				val animatable = arg as androidx.compose.animation.core.d_2
				callback.invoke(animatable.d())
				Unit
			}
			7 -> FirebaseSessionsComponent.MainModule.Companion.a(
				q as com.google.firebase.sessions.I_2,
				arg as CorruptionException
			)
			8 -> SyncAdapterImpl.scheduleSettingsSync(q as SyncAdapterImpl, arg as GoogleSignInAccount)
			9 -> {
				val polymorphicDecoder = q as PolymorphicTypeSerializer<*>
				val builder = arg as DescriptorBuilder
				// For a base class named Foo, the value element's serial name is
				// kotlinx.serialization.Polymorphic<Foo>, with the DYNAMIC kind and no children.
				builder.element("type", kotlinx.serialization.internal.c0_2.b)
				builder.element(
					"value",
					buildDescriptor(
						"kotlinx.serialization.Polymorphic<" + polymorphicDecoder.baseClass.typeName() + ">",
						DescriptorKind.DYNAMIC,
						arrayOf<Descriptor>()
					)
				)
				Unit
			}
			10 -> {
				val state = q as ListScrollState
				val prefetchScope = state.prefetchScope
				val prefetchStrategy = state.prefetchStrategy
				// The argument is negated here and the result negated on return, so callers get
				// the consumed amount in their own sign.
				var distance = -(arg as Float)
				var consumed = 0f
				// Negative distance needs canScrollForward and positive needs canScrollBackward;
				// if that fails, consumed stays 0.
				if ((!(distance < 0f) || state.canScrollForward()) && (!(distance > 0f) || state.canScrollBackward())) {
					// More than half a pixel still pending at entry means an earlier drag was not
					// settled, which is treated as an illegal state.
					if (!(Math.abs(state.scrollToBeConsumed) <= 0.5f)) {
						Preconditions.throwIllegalState("entered drag with non-zero pending scroll")
					}
					state.scrolled = true
					state.scrollToBeConsumed += distance
					// Amounts of half a pixel or less stay pending until enough builds up to move
					// by a rounded whole pixel.
					if (Math.abs(state.scrollToBeConsumed) > 0.5f) {
						val pending = state.scrollToBeConsumed
						val delta = Math.round(pending)
						// Try to shift the last measure result; a remeasure is requested when that is not possible
						var result: MeasureResult? = null
						val scrolledResult = ((state.layoutInfoState as b1_2<*>).value as MeasureResult)
							.copyWithScrollDelta(delta, !state.lookaheadPass)
						// When a lookahead result exists it must shift too; if either copy fails,
						// result stays null and the remeasure path runs.
						if (scrolledResult != null) {
							val lookahead = state.lookaheadResult
							if (lookahead != null) {
								val scrolledLookahead = lookahead.copyWithScrollDelta(delta, true)
								if (scrolledLookahead != null) {
									state.lookaheadResult = scrolledLookahead
									result = scrolledResult
								}
							} else {
								result = scrolledResult
							}
						}
						if (result != null) {
							state.applyMeasureResult(result, state.lookaheadPass, true)
							state.remeasureTrigger.value = Unit
							// Whatever applyMeasureResult took off scrollToBeConsumed is the
							// consumed part passed to prefetching.
							val consumedDelta = pending - state.scrollToBeConsumed
							if (state.prefetchingEnabled) {
								prefetchStrategy.onScroll(prefetchScope, consumedDelta, result)
							}
						} else {
							val remeasurement = state.remeasurement
							if (remeasurement != null) {
								(remeasurement as androidx.compose.ui.node.G_2).k()
							}
							val consumedDelta = pending - state.scrollToBeConsumed
							val layoutInfo = state.currentLayoutInfo()
							if (state.prefetchingEnabled) {
								prefetchStrategy.onScroll(prefetchScope, consumedDelta, layoutInfo)
							}
						}
					}
					// Leftover above half a pixel counts as unconsumed: an argument of 10.3 with
					// -2.0 left gives distance -8.3, resets pending to 0 and returns 8.3.
					if (!(Math.abs(state.scrollToBeConsumed) <= 0.5f)) {
						distance -= state.scrollToBeConsumed
						state.scrollToBeConsumed = 0f
					}
					consumed = distance
				}
				-consumed
			}
			11 -> LazyListState.Companion.d(q as PrefetchStrategy, arg as List<*>)
			12 -> {
				val polymorphicDecoder = q as ClassDescriptor
				val index = arg as Int
				// The label is the element name, a colon and its serial name; an index outside
				// elementNames throws.
				polymorphicDecoder.elementNames[index] + ": " + polymorphicDecoder.elementDescriptors[index].serialName()
			}
			13 -> {
				val state = q as GridScrollState
				var distance = -(arg as Float)
				val layoutInfoState = state.layoutInfoState
				var consumed = 0f
				// Same direction check, precondition and half-pixel rule as the list branch, but
				// the grid always asks for remeasurement instead of shifting the last layout.
				if ((!(distance < 0f) || state.canScrollForward()) && (!(distance > 0f) || state.canScrollBackward())) {
					if (!(Math.abs(state.scrollToBeConsumed) <= 0.5f)) {
						Preconditions.throwIllegalState("entered drag with non-zero pending scroll")
					}
					state.scrollToBeConsumed += distance
					if (Math.abs(state.scrollToBeConsumed) > 0.5f) {
						Rounding.roundToInt(state.scrollToBeConsumed)
						val remeasurement = state.remeasurement
						if (remeasurement != null) {
							(remeasurement as androidx.compose.ui.node.G_2).k()
						}
						val layoutResultState = layoutInfoState as b1_2<*>
						layoutResultState.value as GridLayoutResult
						val layoutInfo = layoutResultState.value as GridLayoutResult?
						if (state.prefetchingEnabled) {
							layoutInfo!!
						}
					}
					if (!(Math.abs(state.scrollToBeConsumed) <= 0.5f)) {
						distance -= state.scrollToBeConsumed
						state.scrollToBeConsumed = 0f
					}
					consumed = distance
				}
				-consumed
			}
			14 -> {
				val polymorphicDecoder = q as kotlinx.serialization.internal.S_2
				val int = arg as Int
				polymorphicDecoder.e[int] + ": " + polymorphicDecoder.i(int).serialName()
			}
			15 -> {
				val scrollState = q as DragGestureState
				// The Float is only type-checked; the target always gets DragSignals.DEFAULT.
				arg as Float
				scrollState.target().dispatch(DragSignals.DEFAULT)
			}
			16 -> {
				val scrollState = q as ScrollGestureState
				arg as Float
				scrollState.target().dispatch(ScrollSignals.DEFAULT)
			}
			17 -> {
				val state = q as OffsetClampState
				val delta = arg as Float
				val total = state.totalOffset
				val newTotal = (total as U0_2).e() + delta
				// Example: total 90, delta 20 and range 0 to 100 give newTotal 110, clamped 100
				// and overflow 10.
				val clamped = Clamp.coerceIn(newTotal, state.minOffset, state.maxOffset)
				val overflow = newTotal - clamped
				// A non-null override value makes this branch throw before any offset is written.
				if ((state.overrideState as b1_2<*>).value != null) {
					throw ClassCastException()
				}
				(state.clampedOffset as U0_2).g(clamped + 0f)
				(state.overflowOffset as U0_2).g(overflow)
				// The unclamped sum becomes the running total, so later deltas build on it, not on
				// the clamped value.
				total.g(newTotal)
				Unit
			}
			// A collection that holds itself prints a marker instead of recursing into its own
			// toString.
			18 -> if (arg === q as BaseCollection?) "(this Collection)" else arg.toString()
			19 -> {
				val map = q as BaseMap
				val entry = arg as Map.Entry<*, *>
				val builder = StringBuilder()
				val key = entry.key
				// Key and value are each compared with the map itself, so an entry holding the map
				// prints (this Map) instead of recursing.
				builder.append(if (key === map) "(this Map)" else key.toString()).append('=')
				val value = entry.value
				builder.append(if (value !== map) value.toString() else "(this Map)").toString()
			}
			20 -> {
				val activity = q as LoginActivity
				val account = arg as GoogleSignInAccount
				// The sign-in work is handed to the background executor, so this returns before it
				// runs.
				AppExecutors.background.execute(ReceiverPairRunnable(2, activity, account))
				Unit
			}
			21 -> {
				val item = q as VaultMediaItem
				val stream = arg as DataInputStream
				val fileName = stream.readUTF()
				// A first string equal to the marker sends the rest to readFields; any other
				// string is taken as a file path followed by three ints.
				if (fileName == "Example data file") {
					item.readFields(stream)
				} else {
					// legacy data
					item.setFile(File(fileName))
					item.setOrientation(stream.readInt())
					item.setCollection(stream.readInt())
					// A negative stored version is read as 0.
					item.version = Math.max(stream.readInt(), 0)
				}
				Unit
			}
			22 -> {
				val viewModel = q as MediaPagerViewModel
				val ia = arg as Int
				viewModel.setCurrentPosition(ia)
				Unit
			}
			23 -> {
				val vm = q as MediaPagerContentState
				val mia = arg as Int
				// A null media list counts as size 0, so every index then gets the out-of-bounds
				// prefix.
				val size = vm.media?.size ?: 0
				val prefix: String
				if (mia >= 0 && mia < size) {
					val items = vm.media
					if (items != null) {
						val item = CollectionUtils.getOrNull(mia, items) as VaultMediaItem?
						if (item != null) {
							// Key made of the item's id, its orientation and the rotation version
							return "${item.mediaStoreId}:${item.orientation}:${vm.rotationVersion}"
						}
					}
					// Reached when the index is in range but no item was found there.
					prefix = "null_item_"
				} else {
					prefix = "out_of_bounds_"
				}
				// The fallback key is built by StringHelpers.suffixed from the index and the
				// prefix chosen above.
				StringHelpers.suffixed(mia, prefix)
			}
			else -> {
				// Every b not matched above lands here; the Context is only type-checked and the
				// saver itself is returned.
				val saver = q as BitmapSaver
				arg as Context
				saver
			}
		}
	}
}
