/*
 * Provides many unrelated orderings behind one Comparator, choosing the branch from kind on every
 * call; each branch casts both arguments to its own expected type, so mixing kinds and element
 * types throws ClassCastException. Kind 13 builds fresh comparators of kinds 16 and 17 to pick
 * each list's best element, so changes to those two branches change kind 13 too. Any kind outside
 * 0 to 28 falls to the RankedItem branch.
 */
package comparators

import app.ranking.RankedCandidate

import app.tracks.RankedTrack
import app.tracks.ScoredTrack
import app.tracks.TrackOption
import app.tracks.TrackOrderings
import app.tracks.VideoCandidate

import app.media.buffer.MimeUtils

import android.graphics.Rect
import android.util.Size
import android.view.View

import androidx.compose.foundation.lazy.layout.f0_2
import androidx.compose.runtime.U_2
import androidx.compose.ui.node.G_2
import androidx.compose.ui.platform.p0

import app.compare.ActiveChain
import app.compare.ChainedComparison
import app.compare.ValueOrdering

import app.core.KeyedEntry

import app.crashreport.CrashReport
import app.fensatix.FensaTixRegistry
import app.errorreport.ErrorReportHandler
import app.instrument.InstrumentRecord
import app.layout.SlotEntry
import app.ordering.RankedItem

import app.media3.VaultMediaItem

import com.facebook.internal.instrument.crashreport.CrashHandler

import java.util.Collections

import kotlin.math.sign

// kind selects which element type is expected and how two elements are ordered
class DispatchComparator(
    val kind: Int
) : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int {
        return when (kind) {
            0 -> (a as CameraPermissionRequest).entry.priority
                .compareTo((b as CameraPermissionRequest).entry.priority)
            1 -> (a as PasswordVerifiedListener).timestamp.compareTo((b as PasswordVerifiedListener).timestamp)
            2 -> {
                val first = a as CrashReport?
                val second = b as CrashReport?
                val cRegistry = FensaTixRegistry.isCrashed(ErrorReportHandler::class.java)
                var result = 0
                if (!cRegistry) {
                    try {
                        // A null report fails here; the catch reports it and the result stays 0.
                        val other = second!!
                        val firstTime = first!!.timestamp
                        // Newest timestamp first; a report with a null timestamp sorts before one
                        // with a timestamp, and a non-null one before a null second timestamp.
                        if (firstTime != null) {
                            val secondTime = other.timestamp
                            result = if (secondTime != null) secondTime.compareTo(firstTime) else 1
                        } else {
                            result = -1
                        }
                    } catch (e: Throwable) {
                        FensaTixRegistry.reportThrowable(ErrorReportHandler::class.java, e)
                    }
                }
                result
            }
            3 -> {
                val first = a as RankedCandidate
                val second = b as RankedCandidate
                // Higher secondaryScore first, then ascending key, then ascending label as
                // tie-breakers.
                var result = second.secondaryScore.compareTo(first.secondaryScore)
                if (result == 0) {
                    result = first.key.compareTo(second.key)
                    if (result == 0) {
                        result = first.label.compareTo(second.label)
                    }
                }
                result
            }
            4 -> {
                val first = a as RankedCandidate
                val second = b as RankedCandidate
                // Every step here is descending, unlike kind 3, which breaks ties ascending.
                var result = second.primaryScore.compareTo(first.primaryScore)
                if (result == 0) {
                    result = second.key.compareTo(first.key)
                    if (result == 0) {
                        result = second.label.compareTo(first.label)
                    }
                }
                result
            }
            5 -> CrashHandler.Companion.b(a as CrashReport, b as CrashReport)
            6 -> {
                val first = a as KeyedEntry
                val second = b as KeyedEntry
                first.key.compareTo(second.key)
            }
            7 -> {
                val first = a as InstrumentRecord
                val second = b as InstrumentRecord
                // Same null handling as kind 2, but with no registry check or exception capture.
                val firstTime = first.timestamp
                if (firstTime != null) {
                    val secondTime = second.timestamp
                    if (secondTime != null) secondTime.compareTo(firstTime) else 1
                } else {
                    -1
                }
            }
            8 -> {
                val byteArr1 = a as ByteArray
                val byteArr2 = b as ByteArray
                // Equal-length arrays are ordered by the first differing signed byte, for example
                // [1, 2] against [1, 5] gives 2 - 5 = -3; otherwise the shorter array sorts first,
                // for example [1] against [0, 0] gives -1.
                if (byteArr1.size == byteArr2.size) {
                    for (i in byteArr1.indices) {
                        if (byteArr1[i] != byteArr2[i]) {
                            return byteArr1[i] - byteArr2[i]
                        }
                    }
                    return 0
                }
                byteArr1.size - byteArr2.size
            }

            // Arguments are swapped, so the latest deletedAt sorts first.
            9 -> (b as VaultMediaItem).deletedAt.compareTo((a as VaultMediaItem).deletedAt)
            // Swapped subtraction sorts larger j_2 values first.
            10 -> (b as androidx.media3.common.b_2).j_2 - (a as androidx.media3.common.b_2).j_2
            11 -> {
                val first = a as Int
                val second = b as Int
                // -1 sorts ahead of every other value: -1 against 5 gives -1, while 3 against 5
                // gives 3 - 5 = -2.
                if (first == -1) {
                    if (second == -1) 0 else -1
                } else {
                    if (second == -1) 1 else first - second
                }
            }
            // Only each list's first element is compared, so an empty list throws.
            12 -> ((a as List<*>)[0] as TrackOption).order.compareTo(((b as List<*>)[0] as TrackOption).order)
            13 -> {
                val aList = a as List<VideoCandidate>
                val bList = b as List<VideoCandidate>
                // Each list's best element under kind 16 decides first, then list size, then each
                // list's best element under kind 17.
                val minA = Collections.max(aList, DispatchComparator(16))
                val minB = Collections.max(bList, DispatchComparator(16))
                ChainedComparison.startWith(VideoCandidate.compareDefault(minA, minB))
                    .compareInts(aList.size, bList.size)
                    .compareWith(
                        Collections.max(aList, DispatchComparator(17)),
                        Collections.max(bList, DispatchComparator(17)),
                        DispatchComparator(17)
                    ).result()
            }
            14 -> {
                val aList = a as List<ScoredTrack>
                val bList = b as List<ScoredTrack>
                // Uses the elements' natural ordering, so ScoredTrack must be Comparable; an empty
                // list throws NoSuchElementException.
                val minA = Collections.max(aList)
                val minB = Collections.max(bList)
                (minA as ScoredTrack).compareWith(minB as ScoredTrack)
            }
            15 -> {
                val aList = a as List<RankedTrack>
                val bList = b as List<RankedTrack>
                // Only the first tracks are compared; an empty list throws.
                aList[0].compareWith(bList[0])
            }
            16 -> {
                val first = a as VideoCandidate
                val second = b as VideoCandidate
                VideoCandidate.compareDefault(first, second)
            }
            17 -> {
                val first = a as VideoCandidate
                val second = b as VideoCandidate
                // The direction depends only on the first candidate's flags: natural order when
                // both are set, inverted otherwise, and it applies to both sortValue and rank.
                val j: ValueOrdering = if (first.primaryFlag && first.secondaryFlag) {
                    TrackOrderings.DEFAULT_ORDER
                } else {
                    TrackOrderings.DEFAULT_ORDER.inverted()
                }
                val rank2 = first.sortValue
                val rank3 = second.sortValue
                ActiveChain.INSTANCE.compareWith(rank2, rank3, j)
                    .compareWith(first.rank, second.rank, j)
                    .result()
            }
            18 -> {
                val first = a as MimeUtils
                val second = b as MimeUtils
                // Lower index first.
                first.index - second.index
            }
            // Lower weight first.
            19 -> (a as MimeUtils).weight.compareTo((b as MimeUtils).weight)
            20 -> {
                val first = a as Size
                val second = b as Size
                // Areas are computed in Long so large dimensions cannot overflow Int, and sign
                // reduces the result to -1, 0 or 1; for example 1920x1080 (2073600) against
                // 1280x720 (921600) gives 1.
                return (first.width.toLong() * first.height - second.width.toLong() * second.height).sign
            }

            21 -> {
                (b as f0_2).a.compareTo((a as f0_2).a)
            }
            22 -> {
                val first = a as SlotEntry
                val second = b as SlotEntry
                first.index.compareTo(second.index)
            }
            23 -> {
                val first = a as U_2
                val second = b as U_2
                return first.b.compareTo(second.b)
            }
            24 -> {
                val first = a as G_2
                val second = b as G_2
                val n1 = first.h1.p.g1
                val n2 = second.h1.p.g1
                // Ties on the nested g1 value fall back to comparing w().
                if (n1 == n2) {
                    first.w().compareTo(second.w())
                } else {
                    n1.compareTo(n2)
                }
            }
            25 -> {
                val first = a as View
                val second = b as View
                // The same view compares equal without computing its rectangle.
                if (first == second) {
                    return 0
                }
                val rect1 = p0.d.g(first) as Rect
                val rect2 = p0.d.g(second) as Rect
                // Ordered by top edge, with the bottom edge breaking ties.
                val diff = rect1.top - rect2.top
                if (diff == 0) rect1.bottom - rect2.bottom else diff
            }
            26 -> {
                val first = a as View
                val second = b as View
                if (first == second) {
                    return 0
                }
                val rect1 = p0.d.g(first) as Rect
                val rect2 = p0.d.g(second) as Rect
                val diff = rect1.left - rect2.left
                // Ordered by left edge, then right edge, with the result multiplied by p0.c, so a
                // negative multiplier reverses the order and zero makes all views equal.
                if (diff == 0) (rect1.right - rect2.right) * (p0.c) else diff * (p0.c)
            }
            27 -> {
                val first = a as nb.k_2
                val second = b as nb.k_2
                val firstStart = (first.b as Number).toInt()
                val firstEnd = (first.q as Number).toInt()
                val secondStart = (second.b as Number).toInt()
                val secondEnd = (second.q as Number).toInt()
                // Shorter spans sort first: b = 2, q = 7 (length 5) against b = 0, q = 3 (length
                // 3) gives 2.
                return (firstEnd - firstStart) - (secondEnd - secondStart)
            }
            28 -> {
                val first = a as String
                val second = b as String
                // Case-insensitive, so "abc" and "ABC" compare equal.
                return first.compareTo(second, true)
            }
            else -> {
                val first = a as RankedItem
                val second = b as RankedItem
                // Swapped arguments give higher rank first.
                return second.rank.compareTo(first.rank)
            }
        }
    }
}
