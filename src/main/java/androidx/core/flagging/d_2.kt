/*
 * Bundles several unrelated behaviours into one class whose Int field b, fixed at construction,
 * picks among them. zza reads a flag value chosen by b, and a turns a source size and a
 * destination size into a pair of scale factors. e and b flatten a FlagRecord into a list and
 * rebuild it, A sends a callback binder through a service transaction, and c reads a package's
 * signatures. The companion holds preset instances for codes 16 and 21 through 29. Its static g
 * deletes text around a collapsed cursor, but only when a SelectionSpan lies in that range.
 */
package androidx.core.flagging

import adapter.TypeAdapter
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.text.Editable
import android.text.Selection
import androidx.compose.ui.text.H_2
import com.github.drarilio.zoomimage.zoom.e_2
import com.google.android.gms.common.api.internal.q_2
import com.google.android.gms.common.internal.f_2
import com.google.android.gms.internal.auth.m1_2
import com.google.android.gms.internal.measurement.K3_2
import com.google.android.gms.internal.measurement.M3_2
import com.google.android.gms.internal.measurement.X2_2
import com.google.android.gms.internal.measurement.Z2_2
import com.google.android.gms.internal.measurement.d3_2
import com.google.android.gms.internal.measurement.e3_2
import com.google.android.gms.internal.measurement.f3_2
import com.google.android.gms.internal.measurement.s3_2
import com.google.android.gms.internal.measurement.t3_2
import com.google.android.gms.internal.measurement.u3_2
import com.google.android.gms.internal.measurement.z1_2
import config.FlagKeys
import config.ValueProvider
import editing.ComposingText
import extras.ExtrasProvider
import geometry.PackedFloatPair
import geometry.PackedSize
import input.EditConnection
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.h_2
import records.FlagRecord
import service.ServiceClient
import service.ServiceConstants
import service.ServiceStub
import spans.SelectionSpan
import startup.ValueInitializer
import state.TypeDescriptor
import state.ValueWriter
import tasks.ApiCallback

open class d_2 : b_2, ExtrasProvider, h_2, e_2, q_2, TypeAdapter, TypeDescriptor, ValueProvider {
    /**
     * Selector that every branching method reads. It is never changed after construction.
     */
    @JvmField
    val b: Int

    constructor(i: Int) {
        this.b = i
    }

    /**
     * The second argument is ignored; only i is stored.
     */
    constructor(i: Int, o: Any?) {
        this.b = i
    }

    /**
     * The no-argument form sets the selector to 20, so it takes the default branch of both zza and
     * a, and it runs ValueInitializer.initialize() on every construction.
     */
    constructor() {
        this.b = 20
        AtomicReference<Any?>(null)
        ValueInitializer.initialize()
    }

    /**
     * Codes 21 and 22 return a Boolean, and 23 also returns a Boolean. Codes 24 and 27 return a
     * nullable String, 25 and 26 return a Long narrowed to Int, and 28 returns a Long. Every other
     * code, including 29, 16 and 20, reads Z2_2.J as a Long.
     */
    override fun zza(): Any? {
        when (this.b) {
            21 -> {
                // The first statement of each branch is evaluated before the flag is read. A cast
                // to the wrong type there throws ClassCastException before any value is returned.
                d3_2.q.b.b as e3_2
                val booleanValue = f3_2.a.b() as Boolean
                return java.lang.Boolean(booleanValue)
            }
            22 -> {
                s3_2.q.b.b as t3_2
                val booleanValue = u3_2.a.b() as Boolean
                return java.lang.Boolean(booleanValue)
            }
            23 -> {
                FlagKeys.keys
                K3_2.q.get()
                return M3_2.c.b() as Boolean
            }
            24 -> {
                FlagKeys.keys
                X2_2.q.get()
                return Z2_2.e.b() as String?
            }
            25 -> {
                FlagKeys.keys
                X2_2.q.get()
                // toInt keeps only the low 32 bits, so a stored Long outside the Int range wraps
                // around instead of failing.
                return (Z2_2.l0.b() as Long).toInt()
            }
            26 -> {
                FlagKeys.keys
                X2_2.q.get()
                return (Z2_2.q0.b() as Long).toInt()
            }
            27 -> {
                FlagKeys.keys
                X2_2.q.get()
                return Z2_2.n.b() as String?
            }
            28 -> {
                FlagKeys.keys
                X2_2.q.get()
                return Z2_2.T.b() as Long
            }
            else -> {
                FlagKeys.keys
                X2_2.q.get()
                return Z2_2.J.b() as Long
            }
        }
    }

    /**
     * Takes dst divided by src on each axis. Worked example with src 200x100 and dst 100x100: code
     * 5 returns (0.5, 1.0), stretching each axis on its own. Any other code returns (0.5, 0.5),
     * the smaller ratio on both axes, which keeps the aspect ratio and fits src inside dst.
     */
    override fun a(srcSize: Long, dstSize: Long): Long {
        when (this.b) {
            5 -> return PackedFloatPair.pack(PackedSize.width(dstSize) / PackedSize.width(srcSize), PackedSize.height(dstSize) / PackedSize.height(srcSize))
            else -> {
                val scale = Math.min(PackedSize.width(dstSize) / PackedSize.width(srcSize), PackedSize.height(dstSize) / PackedSize.height(srcSize))
                return PackedFloatPair.pack(scale, scale)
            }
        }
    }

    /**
     * f and d each return a fixed string, regardless of b.
     */
    override fun f(): String {
        return "refresh_access_token"
    }

    override fun d(): String {
        return "ig_refresh_token"
    }

    // Packs each TextRange into its start (high 32 bits) and end (low 32 bits).
    override fun e(writer: ValueWriter, o: Any?): Any? {
        val flagRecord = o as FlagRecord
        val firstRange = flagRecord.firstRange
        val secondRange = flagRecord.secondRange
        // This order is the contract that b() reads back by index: 0 number, 1 first, 2 second, 3
        // and 4 the first range's halves, 5 and 6 the second range's halves, 7 value. For example,
        // a range stored as (3L shl 32) or 7L becomes 3 and 7.
        val values = arrayOf<Any?>(
            flagRecord.number,
            flagRecord.first,
            flagRecord.second,
            (firstRange shr 32).toInt(),
            (firstRange and 0xffffffffL).toInt(),
            (secondRange shr 32).toInt(),
            (secondRange and 0xffffffffL).toInt(),
            flagRecord.value
        )
        return z1_2.G(values)
    }

    /**
     * Inverse of e. The list must have at least eight elements in e's order, or indexing fails.
     * Each element must have the cast type, or a ClassCastException is thrown. Each range is
     * rebuilt by passing its two Int halves to H_2.b.
     */
    override fun b(o: Any?): Any? {
        val list = o as List<*>
        return FlagRecord(
            list[0] as Int,
            list[1] as String,
            list[2] as String,
            H_2.b(list[3] as Int, list[4] as Int),
            H_2.b(list[5] as Int, list[6] as Int),
            list[7] as Long
        )
    }

    /**
     * Returns true only when the sequence is a ComposingText, so null gives false.
     */
    open fun h(charSequence: CharSequence?): Boolean {
        return charSequence is ComposingText
    }

    /**
     * The client must be a ServiceClient, or the cast throws. The callback is wrapped in an m1_2
     * built with 5, written as a strong binder into a parcel obtained from the service stub, and
     * sent with transaction code 6.
     */
    override fun A(apiClient: com.google.android.gms.common.api.b_2, callback: ApiCallback) {
        val client: f_2 = apiClient as ServiceClient
        val callbackBinder = m1_2(5, callback)
        val serviceStub = client.getService() as ServiceStub
        val parcel = serviceStub.obtainParcel()
        ServiceConstants.code
        parcel.writeStrongBinder(callbackBinder)
        serviceStub.transact(6, parcel)
    }

    /**
     * Flag 64 is passed unchanged to getPackageInfo. An unknown package name makes PackageManager
     * throw NameNotFoundException, and the signatures array read from the result may be null.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    open fun c(packageManager: PackageManager, str: String): Array<Signature>? {
        return packageManager.getPackageInfo(str, 64).signatures
    }

    /**
     * Only 21 to 28 have their own zza branches, so q (16) and M0 (29) use zza's default branch.
     * None of the presets uses 5, so all of them take the uniform-scale branch of a.
     */
    companion object {
        @JvmField
        val q = d_2(16)

        @JvmField
        val X = d_2(21)

        @JvmField
        val Y = d_2(22)

        @JvmField
        val Z = d_2(23)

        @JvmField
        val H0 = d_2(24)

        @JvmField
        val I0 = d_2(25)

        @JvmField
        val J0 = d_2(26)

        @JvmField
        val K0 = d_2(27)

        @JvmField
        val L0 = d_2(28)

        @JvmField
        val M0 = d_2(29)

        /**
         * Returns false, leaving the text unchanged, in these cases: editable is null, either
         * length is negative, the selection is missing or not collapsed, a code-point walk meets
         * an unpaired surrogate, or no SelectionSpan overlaps the computed range. connection must
         * be non-null whenever a deletion happens.
         */
        @JvmStatic
        fun g(connection: EditConnection?, editable: Editable?, beforeLength: Int, afterLength: Int, inCodePoints: Boolean): Boolean {
            if (editable != null && beforeLength >= 0 && afterLength >= 0) {
                var selectionStart = Selection.getSelectionStart(editable)
                var selectionEnd = Selection.getSelectionEnd(editable)
                // Only a collapsed cursor is handled. A real selection, or a missing one (-1),
                // falls through to false.
                if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                    var end: Int
                    if (inCodePoints) {
                        // Walk back over beforeLength code points; -1 marks an unpaired surrogate.
                        var remaining = Math.max(beforeLength, 0)
                        val startLength = editable.length
                        selectionStart = run walkBack@{
                            // Worked example: text a, high, low, b with the cursor at 3 and
                            // beforeLength 1. Index 2 is a low surrogate, which sets the pending
                            // flag. Index 1 is a high surrogate, which completes the pair and
                            // brings the count to zero, so the start becomes 1 and both halves are
                            // covered.
                            if (selectionStart >= 0 && startLength >= selectionStart && remaining >= 0) {
                                var pendingLowSurrogate = false
                                while (true) {
                                    if (remaining == 0) {
                                        return@walkBack selectionStart
                                    }
                                    // Running past the start of the text before the count is used
                                    // up stops at 0, so fewer code points than asked are allowed.
                                    // The exception is being halfway through a pair, which returns
                                    // -1.
                                    if (--selectionStart < 0) {
                                        if (pendingLowSurrogate) {
                                            return@walkBack -1
                                        }
                                        return@walkBack 0
                                    }
                                    val charAt = editable[selectionStart]
                                    if (pendingLowSurrogate) {
                                        if (!Character.isHighSurrogate(charAt)) {
                                            return@walkBack -1
                                        }
                                        remaining--
                                        pendingLowSurrogate = false
                                        continue
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remaining--
                                        continue
                                    }
                                    // Walking backward, a high surrogate met first has no low half
                                    // after it in the walk, so the text is treated as malformed.
                                    if (Character.isHighSurrogate(charAt)) {
                                        return@walkBack -1
                                    }
                                    pendingLowSurrogate = true
                                }
                            }
                            -1
                        }
                        // Walk forward over afterLength code points; -1 marks an unpaired surrogate.
                        var remainingAfter = Math.max(afterLength, 0)
                        val textLength = editable.length
                        end = run walkForward@{
                            if (selectionEnd >= 0 && textLength >= selectionEnd && remainingAfter >= 0) {
                                var pendingHighSurrogate = false
                                while (true) {
                                    if (remainingAfter == 0) {
                                        return@walkForward selectionEnd
                                    }
                                    // Reaching the end of the text clamps to textLength unless a
                                    // high surrogate is still waiting for its low half.
                                    if (selectionEnd >= textLength) {
                                        if (pendingHighSurrogate) {
                                            return@walkForward -1
                                        }
                                        return@walkForward textLength
                                    }
                                    val charAt = editable[selectionEnd]
                                    if (pendingHighSurrogate) {
                                        if (!Character.isLowSurrogate(charAt)) {
                                            return@walkForward -1
                                        }
                                        remainingAfter--
                                        selectionEnd++
                                        pendingHighSurrogate = false
                                        continue
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remainingAfter--
                                        selectionEnd++
                                        continue
                                    }
                                    // Walking forward, a low surrogate met first is unpaired.
                                    if (Character.isLowSurrogate(charAt)) {
                                        return@walkForward -1
                                    }
                                    // Steps over the high half and requires the next char to be a
                                    // low surrogate before the code point is counted.
                                    selectionEnd++
                                    pendingHighSurrogate = true
                                }
                            }
                            -1
                        }
                        if (selectionStart == -1 || end == -1) {
                            return false
                        }
                    } else {
                        // In char mode the range is just clamped. For example, a cursor at 2 with
                        // beforeLength 5 gives a start of 0.
                        selectionStart = Math.max(selectionStart - beforeLength, 0)
                        end = Math.min(selectionEnd + afterLength, editable.length)
                    }
                    val selectionSpanArr = editable.getSpans(selectionStart, end, SelectionSpan::class.java)
                    if (selectionSpanArr != null && selectionSpanArr.size > 0) {
                        // The range is widened to cover every span found, so a span that overlaps
                        // the range is deleted in full, never cut in part.
                        for (selectionSpan in selectionSpanArr) {
                            val spanStart = editable.getSpanStart(selectionSpan)
                            val spanEnd = editable.getSpanEnd(selectionSpan)
                            selectionStart = Math.min(spanStart, selectionStart)
                            end = Math.max(spanEnd, end)
                        }
                        // Clamped to the text bounds before delete, since the span ends come
                        // straight from the editable.
                        val deleteStart = Math.max(selectionStart, 0)
                        val deleteEnd = Math.min(end, editable.length)
                        // The deletion is bracketed by beginBatchEdit and endBatchEdit on the
                        // connection, and true is returned only after it is done.
                        connection!!.beginBatchEdit()
                        editable.delete(deleteStart, deleteEnd)
                        connection.endBatchEdit()
                        return true
                    }
                }
            }
            return false
        }
    }
}
