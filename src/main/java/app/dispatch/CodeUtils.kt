/*
 * Holds stateless helpers: lookups from int codes to names, string concatenation and StringBuilder
 * appends, writers for maps and Bundles, and logging through the private MediaLog wrapper. Each
 * function reads only its arguments, and no state is shared. The lookups differ on unknown codes:
 * stateName and networkConstraintName return the text "null", while the others throw
 * NullPointerException.
 */
package app.dispatch

import android.graphics.Color
import android.os.Bundle
import androidx.media3.common.util.Util
import androidx.media3.common.util.Log
import com.google.android.gms.common.util.Clock as TimeSource
import java.util.HashMap
import kotlin.jvm.internal.PropertyReference1Impl as q_2
import kotlin.jvm.internal.ReflectionFactory as z_2
import kotlin.reflect.KProperty1

object CodeUtils {
    /**
     * Codes 1 to 5 map to names; any other code yields the four-letter string "null", not a null
     * reference.
     */
    fun stateName(i: Int): String {
        return when (i) {
            1    -> "PENDING_OPEN"
            2    -> "OPENING"
            3    -> "OPEN"
            4    -> "CLOSING"
            5    -> "CLOSED"
            else -> "null"
        }
    }

    /**
     * Returns true for codes 1, 4 and 5 and false for 2, 3 and 6; any other code throws
     * NullPointerException.
     */
    fun isTerminalState(i: Int): Boolean {
        return when (i) {
            1    -> true
            2    -> false
            3    -> false
            4    -> true
            5    -> true
            6    -> false
            else -> throw NullPointerException()
        }
    }

    /**
     * Code 1 maps to a real null reference, unlike the "null" text that stateName returns.
     */
    fun audienceName(i: Int): String? {
        return when (i) {
            1    -> null
            2    -> "only_me"
            3    -> "friends"
            4    -> "everyone"
            else -> throw NullPointerException()
        }
    }

    /**
     * Counts the characters of the decimal form, sign included, then adds i2. Example: i = -42
     * gives 3 characters.
     */
    fun digitCountPlus(i: Int, i2: Int): Int {
        return i.toString().length + i2
    }

    fun lengthSum(i: Int, i2: Int, str: String): Int {
        return i + i2 + str.length
    }

    /**
     * Builds a q_2 from the class, the two strings and the int, and turns it into a property
     * through the f extension below, which calls the factory's property1.
     */
    fun createPropertyReference(cls: Class<*>, str: String, str2: String, i: Int, factory: z_2): KPropertyAccessor {
        return factory.f(q_2(cls, str, str2, i))
    }

    /**
     * Advances the iterator once. A null element throws NullPointerException; otherwise a new
     * ClassCastException is returned, not thrown.
     */
    fun unexpectedElement(it: Iterator<*>): ClassCastException {
        val element = it.next()
        element!!
        return ClassCastException()
    }

    /**
     * Example: ("id", 5, ':') gives "id5:".
     */
    fun concatWithChar(str: String, i: Int, ch: Char): String {
        val insert = StringBuilder(str).append(i).append(ch).toString()
        return insert
    }

    fun concatFormatted(str: String, i: Int, i2: Int, str2: String): String {
        val simpleName = StringBuilder(str).append(i).append(str2).append(i2).toString()
        return simpleName
    }

    /**
     * A null str contributes the text "null", so concatTwo(null, "x") is "nullx". concatThree
     * treats each null part the same way.
     */
    fun concatTwo(str: String?, str2: String): String {
        val proxies = str + str2
        return proxies
    }

    fun concatThree(str: String?, str2: String?, str3: String?): String {
        val delegates = str + str2 + str3
        return delegates
    }

    /**
     * Appends to the caller's builder and returns its whole contents, not just the appended part.
     * appendStringChar does the same.
     */
    fun appendIntChar(sb: StringBuilder, i: Int, ch: Char): String {
        sb.append(i)
        sb.append(ch)
        val obj = sb.toString()
        return obj
    }

    fun appendStringChar(sb: StringBuilder, str: String, ch: Char): String {
        sb.append(str)
        sb.append(ch)
        val obj = sb.toString()
        return obj
    }

    /**
     * Runs BufferMath.validate on the five values in order and discards each result.
     */
    fun checkAllValues(i: Int, i2: Int, i3: Int, i4: Int, i5: Int) {
        BufferMath.validate(i)
        BufferMath.validate(i2)
        BufferMath.validate(i3)
        BufferMath.validate(i4)
        BufferMath.validate(i5)
    }

    /**
     * Color.rgb packs the three components into one opaque ARGB int, which is stored under str.
     */
    fun putColor(i: Int, i2: Int, i3: Int, map: HashMap<String, Int>, str: String) {
        map[str] = Color.rgb(i, i2, i3)
    }

    /**
     * The log tag is str2, and the message is str followed by i.
     */
    fun logWithSuffix(i: Int, str: String, str2: String) {
        MediaLog.log(str2, StringBuilder(str).append(i).toString())
    }

    /**
     * If str equals str2, the second value overwrites the first. putIntegerPair behaves the same
     * and may store a null num.
     */
    fun putIntPair(i: Int, map: HashMap<String, Int>, str: String, i2: Int, str2: String) {
        map[str] = i
        map[str2] = i2
    }

    /**
     * Stores the time source's wall-clock milliseconds under str.
     */
    fun putCurrentTime(timeSource: TimeSource, bundle: Bundle, str: String) {
        bundle.putLong(str, timeSource.currentTimeMillis())
    }

    fun logConcat(str: String, str2: String, str3: String) {
        MediaLog.log(str3, StringBuilder(str).append(str2).toString())
    }

    /**
     * appendMixed and appendMixedOrder differ only in whether an int or a string is appended
     * first.
     */
    fun appendMixed(sb: StringBuilder, i: Int, str: String, i2: Int, str2: String) {
        sb.append(i)
        sb.append(str)
        sb.append(i2)
        sb.append(str2)
    }

    fun appendMixedOrder(sb: StringBuilder, str: String, i: Int, str2: String, i2: Int) {
        sb.append(str)
        sb.append(i)
        sb.append(str2)
        sb.append(i2)
    }

    fun appendLongValue(sb: StringBuilder, str: String, j: Long, str2: String) {
        sb.append(str)
        sb.append(j)
        sb.append(str2)
    }

    fun putIntegerPair(hashMap: HashMap<String, Int?>, str: String, num: Int?, i: Int, str2: String) {
        hashMap[str] = num
        hashMap[str2] = i
    }

    fun authCodeMethodName(i: Int): String {
        return when (i) {
            1    -> "S256"
            2    -> "PLAIN"
            else -> throw NullPointerException()
        }
    }

    fun loginBehaviorName(i: Int): String {
        return when (i) {
            1    -> "NATIVE_WITH_FALLBACK"
            2    -> "NATIVE_ONLY"
            3    -> "KATANA_ONLY"
            4    -> "WEB_ONLY"
            5    -> "DIALOG_ONLY"
            6    -> "DEVICE_AUTH"
            else -> throw NullPointerException()
        }
    }

    fun networkConstraintName(i: Int): String {
        return when (i) {
            1    -> "NOT_REQUIRED"
            2    -> "CONNECTED"
            3    -> "UNMETERED"
            4    -> "NOT_ROAMING"
            5    -> "METERED"
            6    -> "TEMPORARILY_UNMETERED"
            else -> "null"
        }
    }
}

/**
 * The media library's Util as the outlined code calls it: validate is its int-to-key conversion
 * (Util.intToStringMaxRadix) whose result the caller drops.
 */
private object BufferMath {
    fun validate(i: Int): String = Util.intToStringMaxRadix(i)
}

/**
 * Sends each message at debug level through the media library's Log.
 */
private object MediaLog {
    fun log(tag: String, message: String) = Log.d(tag, message)
}

private typealias KPropertyAccessor = KProperty1<*, *>

/**
 * Lets createPropertyReference call f on the factory, which forwards the reference to property1.
 */
private fun z_2.f(reference: q_2): KPropertyAccessor = property1(reference)
