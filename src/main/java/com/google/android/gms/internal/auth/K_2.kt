package com.google.android.gms.internal.auth

import actions.ActionCallback
import android.os.Handler
import android.os.Looper
import android.os.UserManager
import androidx.compose.ui.autofill.AndroidContentType
import androidx.compose.ui.autofill.l_2
import androidx.compose.ui.unit.Velocity
import bitstream.BitReader
import bitstream.Checks
import callbacks.PointTarget
import callbacks.SharedCallback
import casing.NavigationHelper
import com.google.android.gms.internal.measurement.a2_2
import com.google.android.gms.internal.measurement.z1_2
import com.google.android.gms.internal.play_billing.E_2
import com.google.android.gms.internal.play_billing.J_2
import com.google.android.gms.internal.play_billing.U_2
import fallback.CorruptionFallback
import geometry.PixelRect
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import logging.Logger
import math.SafeMath
import kc.AnnotationContext
import store.CorruptionPolicy
import store.DefaultCoordinator
import store.FileBackedStorage
import store.MigrationInitializers
import store.PersistentStore
import store.ValueSerializer
import text.StringConcat
import types.BoundedType
import types.EnhancedBoundedType
import types.EnhancedPlainType
import types.EnhancedType
import types.PlainType
import types.ResolvedType
import types.TypeRef
import unit.VelocityHolder
import util.Preconditions2

abstract class K_2 {

    abstract fun B(owner: U_2, expected: E_2?, update: E_2?): Boolean

    abstract fun C(owner: com.google.android.gms.internal.play_billing.K_2, expected: Any?, update: Any?): Boolean

    abstract fun D(owner: com.google.android.gms.internal.play_billing.K_2, expected: J_2?, update: J_2?): Boolean

    abstract fun g(target: PointTarget, x: Float, y: Float)

    abstract fun s(list: ArrayList<*>)

    abstract fun u(owner: U_2): E_2?

    abstract fun v(owner: U_2): J_2?

    abstract fun x(node: J_2, next: J_2?)

    abstract fun z(node: J_2, thread: Thread?)

    companion object {

        @JvmField
        var a: UserManager? = null

        // Volatile so a write on one thread is seen by reads on others.
        @Volatile
        @JvmField
        var b_3: Boolean = false

        @JvmField
        var c: Logger? = null

        @JvmStatic
        fun q(rect: PixelRect): String {
            // Formats as "[leftxtop,rightxbottom]"; edges 1, 2, 3, 4 give "[1x2,3x4]".
            val sb = StringBuilder("[")
            sb.append(rect.left)
            sb.append('x')
            sb.append(rect.top)
            sb.append(',')
            sb.append(rect.right)
            sb.append('x')
            sb.append(rect.bottom)
            sb.append(']')
            return sb.toString()
        }

        @JvmStatic
        fun r(value: Float): String {
            var v = value
            // NaN and infinities return early, since toInt maps NaN to 0 and clamps infinities.
            if (v.isNaN()) return "NaN";
            if (v.isInfinite()) {
                return if (value < 0.0f) "-Infinity" else "Infinity";
            }
            // Always one decimal place: 3.14159 becomes 31.4159, truncates to 31, gives 3.1; 2.25
            // gives 22.5, rounds up to 23, gives 2.3.
            val decimals = Math.max(1, 0)
            val factor = Math.pow(10.0, decimals.toDouble()).toFloat()
            v *= factor
            val i = v.toInt()
            val rounded = if (v - i >= 0.5f) i + 1 else i
            v = rounded.toFloat() / factor
            return if (decimals > 0) java.lang.Float.toString(v) else java.lang.Integer.toString(v.toInt())
        }

        @JvmStatic
        fun o(reader: BitReader) {
            // Fixed 11-bit header, then two flags; the first flag read adds 5 bits, the second 6,
            // so their read order must not change.
            reader.skipBits(3)
            reader.skipBits(8)
            val y = reader.readBit()
            val x = reader.readBit()
            if (y) {
                reader.skipBits(5)
            }
            if (x) {
                reader.skipBits(6)
            }
        }

        @JvmStatic
        fun p(reader: BitReader) {
            // Type 0 holds one 6-bit field; type 3 stops after the count.
            val type = reader.readBits(2)
            var valueBits = 6
            if (type == 0) {
                reader.skipBits(6)
                return
            }
            var indexBits = 5
            // A -1 from m gives n of 0, so no entries are read or skipped.
            val n = m(reader, 5, 8, 16) + 1
            if (type == 1) {
                reader.skipBits(7 * n)
                return
            }
            if (type == 2) {
                val raw = reader.readBit()
                // A set raw bit selects scale 1 with 7-bit indexes and 8-bit values; otherwise
                // scale 5 with 5-bit and 6-bit fields.
                val scale = if (raw) 1 else 5
                if (raw) {
                    indexBits = 7
                }
                if (raw) {
                    valueBits = 8
                }
                var i = 0
                while (i < n) {
                    val value: Int
                    if (reader.readBit()) {
                        reader.skipBits(7)
                        value = 0
                    } else {
                        // Because of the short-circuit, the index field is read only when the
                        // 2-bit tag equals 3.
                        if (reader.readBits(2) == 3 && reader.readBits(indexBits) * scale != 0) {
                            reader.skipBit()
                        }
                        value = reader.readBits(valueBits) * scale
                        if (value != 0 && value != 180) {
                            reader.skipBit()
                        }
                        reader.skipBit()
                    }
                    // A set bit here makes the next entry be skipped as well
                    if (value != 0 && value != 180 && reader.readBit()) {
                        i++
                    }
                    i++
                }
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun l(`in`: InputStream): ByteArray {
            // available() is only an estimate, used as a capacity hint with an 8192-byte floor.
            val out = ByteArrayOutputStream(
                Math.max(
                    8192, `in`.available()
                )
            )
            d(`in`, out)
            return out.toByteArray()

        }

        @JvmStatic
        fun m(reader: BitReader, firstBits: Int, secondBits: Int, thirdBits: Int): Int {
            // Widths are capped at 31 so each mask fits an Int; 1 shl 32 would wrap to 1.
            Checks.checkArgument(
                Math.max(
                    firstBits,
                    Math.max(secondBits, thirdBits)
                ) <= 0x1f
            )
            val bitMask1: Int = (1 shl firstBits) - 1
            val bitMask1_2: Int = (1 shl secondBits) - 1
            SafeMath.add(SafeMath.add(bitMask1, bitMask1_2), 1 shl thirdBits)
            return if (reader.bitsLeft() < firstBits) {
                -1
            } else {
                var value = reader.readBits(firstBits)
                if (value == bitMask1) {
                    if (reader.bitsLeft() < secondBits) {
                        return -1;
                    }
                    val second = reader.readBits(secondBits)
                    value += second
                    if (second == bitMask1_2) {
                        if (reader.bitsLeft() < thirdBits) {
                            return -1
                        }
                        return reader.readBits(thirdBits) + value
                    }
                }
                value
            }
        }

        @JvmStatic
        fun h(v: TypeRef): TypeRef? {
            return if (v is EnhancedType) v.enhancement() else null
        }

        @JvmStatic
        fun j(): Boolean {
            // True only on the main looper's thread.
            return Looper.getMainLooper().thread == Thread.currentThread()
        }

        @JvmStatic
        fun n(runnable: Runnable) {
            // On the main thread the runnable runs before n returns; elsewhere it is queued, and
            // post's false result when the looper is exiting goes to the check.
            if (j()) {
                runnable.run()
            } else Preconditions2.check(
                "Unable to post to main thread",
                Handler(Looper.getMainLooper()).post(runnable)
            )
        }

        @JvmStatic
        fun c() {
            Preconditions2.check("Not in application's main thread", j())
        }

        @JvmStatic
        fun k(
            annotationContext: AnnotationContext,
            prefix: String,
            replacement: String?,
            flags: Int
        ): AnnotationContext? {
            // Bit 4 of flags enables lowercasing, bit 8 drops the replacement
            val lowercaseFirst = (flags and 4) != 0
            val replacementOrNull = if ((flags and 8) != 0) null else replacement

            if (annotationContext.special) return null

            val original = annotationContext.asString()

            // The name must be longer than the prefix; an exact match or an empty name yields
            // null.
            if (!original.startsWith(prefix) || original.length == prefix.length) return null

            // The character after the prefix must not be a lowercase letter
            val next = original[prefix.length]
            if (next in 'a'..'z') return null

            val stripped = if (prefix.isEmpty()) original else original.removePrefix(prefix)

            // A replacement wins over lowercasing and is joined to the name without its prefix.
            if (replacementOrNull != null) return AnnotationContext.of(replacementOrNull + stripped)

            // With neither option the input comes back unchanged, prefix included.
            if (!lowercaseFirst) return annotationContext

            var result = stripped
            if (result.isNotEmpty() && NavigationHelper.isUpperCaseAt(0, result)) {
                if (result.length != 1 && NavigationHelper.isUpperCaseAt(1, result)) {
                    // Several leading characters are upper case
                    val index = (result.indices).find { index ->
                        !NavigationHelper.isUpperCaseAt(index, result)
                    }

                    // The last capital of a leading run is kept: capitals at 0 to 3 and a
                    // lowercase at 4 lowercase only 0 to 2. Here index is at least 2.
                    result = if (index != null) {
                        val lowercased = NavigationHelper.toLowerCase(result.substring(0, index - 1))
                        lowercased + result.substring(index - 1)
                    } else {
                        // Every character is upper case, so the whole string is lowercased.
                        NavigationHelper.toLowerCase(result)
                    }
                } else if (result.isNotEmpty()) {
                    val first = result[0]
                    // In the single-capital case only ASCII capitals are lowered.
                    if (first in 'A'..'Z') {
                        result = first.lowercaseChar() + result.substring(1)
                    }
                }
            }

            // The rewritten name is returned only if valid; otherwise null.
            if (AnnotationContext.isValid(result)) {
                return AnnotationContext.of(result)
            }
            return null
        }

        @JvmStatic
        fun y(startIndex: Int, endIndex: Int, size: Int) {
            // Valid when 0 ≤ start ≤ end ≤ size. The message blames start first, then end, and
            // only then their order.
            if (startIndex < 0 || endIndex < startIndex || endIndex > size) {
                throw IndexOutOfBoundsException(
                    if (startIndex < 0 || startIndex > size) A(
                        startIndex,
                        size,
                        "start index"
                    )
                    else if (endIndex < 0 || endIndex > size) A(
                        endIndex,
                        size,
                        "end index"
                    )
                    else P_2.B(
                        "end index (%s) must not be less than start index (%s)",
                        endIndex,
                        startIndex
                    )
                )
            }
        }

        @JvmStatic
        fun w(index: Int, size: Int) {
            // Valid indexes are 0 to size - 1, so a size of 0 rejects every index.
            if (index >= 0 && index < size) {
                return
            }
            // A negative index is reported before a negative size; a negative size with a
            // non-negative index raises IllegalArgumentException instead.
            val message = if (index >= 0) {
                if (size < 0) {
                    throw IllegalArgumentException(
                        StringConcat.prefixed(size, "negative size: ", StringBuilder(size.toString().length + 15))
                    )
                }
                P_2.B(
                    "%s (%s) must be less than size (%s)",
                    "index",
                    index,
                    size
                )
            } else {
                P_2.B(
                    "%s (%s) must not be negative",
                    "index",
                    index
                )
            }
            throw IndexOutOfBoundsException(message)
        }

        @JvmStatic
        fun A(index: Int, size: Int, desc: String): String {
            // A negative index is reported even when size is also negative.
            if (index < 0) {
                return P_2.B(
                    "%s (%s) must not be negative",
                    desc,
                    java.lang.Integer.valueOf(index)
                )
            }
            if (size < 0) {
                throw IllegalArgumentException(
                    StringConcat.prefixed(size, "negative size: ", StringBuilder(size.toString().length + 15))
                )
            }
            return P_2.B(
                "%s (%s) must not be greater than size (%s)",
                desc,
                index,
                size
            )
        }

        @JvmStatic
        @Throws(IOException::class)
        fun d(input: InputStream, output: OutputStream) {
            // Copies in 8192-byte chunks until read returns -1; neither stream is closed or
            // flushed here.
            val buffer = ByteArray(8192)
            var n = input.read(buffer)
            while (n >= 0) {
                output.write(buffer, 0, n)
                n = input.read(buffer)
            }
        }

        @JvmStatic
        fun i(a0: ResolvedType, v: TypeRef): ResolvedType {
            // A non-enhanced v makes h return null, which strips a0 down to its base.
            return t(a0, h(v))
        }

        @JvmStatic
        fun t(a0: ResolvedType, v: TypeRef?): ResolvedType {
            return when {
                // Enhanced inputs are unwrapped first, so the base passed to a wrapper is never
                // itself enhanced.
                a0 is EnhancedType -> {
                    t(a0.origin(), v)
                }
                // A null enhancement, or one equal to the base, returns the unwrapped base,
                // dropping any earlier enhancement.
                v == null || v == a0 -> {
                    a0
                }
                a0 is PlainType -> {
                    EnhancedPlainType(a0, v)
                }
                a0 is BoundedType -> {
                    EnhancedBoundedType(a0, v)
                }
                else -> {
                    // Only plain and bounded types can carry an enhancement; other kinds throw.
                    throw NoWhenBranchMatchedException()
                }
            }
        }

        @JvmStatic
        fun e(
            serializer: ValueSerializer,
            createSource: CorruptionFallback?,
            migrations: List<*>,
            scope: Tc.w_2,
            produceFile: ActionCallback
        ): PersistentStore {
            val storage = FileBackedStorage(
                serializer,
                DefaultCoordinator.INSTANCE,
                produceFile
            )
            // A null fallback is replaced with a default handler.
            val handler: CorruptionPolicy = createSource ?: SharedCallback(22, false)
            val list = z1_2.F(MigrationInitializers.getInitializer(migrations))
            return PersistentStore(
                storage,
                list,
                handler,
                scope
            )
        }

        @JvmStatic
        fun f(l: l_2): Array<String> {
            // Throws ClassCastException unless l is an AndroidContentType.
            return ((l as AndroidContentType).b as Collection<String>).toTypedArray()
        }

        @JvmStatic
        fun a(s: String): AndroidContentType {
            return AndroidContentType(a2_2.A(s))
        }

        // Packs two floats into one long, the first in the high 32 bits
        @JvmStatic
        fun b(left: Float, top: Float): Long {
            // Left needs no mask, as shifting by 32 drops its sign-extended bits.
            val leftBits = java.lang.Float.floatToRawIntBits(left).toLong()
            // The mask stops a negative top from sign-extending over the high half; 1.0f and -1.0f
            // pack to 0x3F800000BF800000. Raw bits keep NaN payloads.
            val topBits = java.lang.Float.floatToRawIntBits(top).toLong() and 0xffffffffL
            val packedValue = leftBits shl 32 or topBits
            val velocityCompanion: Velocity.Companion = VelocityHolder.companion
            return packedValue
        }
    }
}
