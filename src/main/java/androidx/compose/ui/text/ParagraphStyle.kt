/*
 * Holds one paragraph's text settings as an immutable value and rejects a specified line height
 * that is not at least zero when it is constructed. The merge method a returns this same instance
 * when the base is null. Otherwise it passes this style and every field of the base to x_2.a.
 * equals, hashCode and toString all cover the same nine properties in the same order. Line height
 * is a packed Long that equals compares with TextUnitSupport.isEqual, not with ==.
 */
package androidx.compose.ui.text

import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextIndent
import androidx.compose.ui.text.style.TextMotion
import checks.Validation
import units.TextUnitSupport
import util.ToStringHelper

class ParagraphStyle(
    val textAlign: Int,
    val textDirection: Int,
    val lineHeight: Long,
    val textIndent: TextIndent?,
    val platformStyle: z_2?,
    val lineHeightStyle: LineHeightStyle?,
    val lineBreak: Int,
    val hyphens: Int,
    val textMotion: TextMotion?
) : b_2 {
    init {
        val v = lineHeight
        // Only a specified line height is checked, because the unspecified marker is allowed
        // through as is. The negated test also fails on NaN, since NaN >= 0.0f is false, so NaN is
        // rejected just like a negative value such as -2.0.
        if (!TextUnitSupport.isEqual(v, TextUnitSupport.companion.getUnspecified_XSAIIZE())) {
            if (!(TextUnitSupport.value(lineHeight) >= 0.0f)) {
                Validation.fail("lineHeight can't be negative (${TextUnitSupport.value(lineHeight)})")
            }
        }
    }

    /**
     * The caller gets back the same object, not a copy, when the base is null, so identity
     * comparisons with this still hold in that case. Otherwise the result is whatever x_2.a builds
     * from this style and the base's nine fields.
     */
    fun a(baseParagraphStyle: ParagraphStyle?): ParagraphStyle {
        if (baseParagraphStyle == null) return this
        return x_2.a(
            this,
            baseParagraphStyle.textAlign,
            baseParagraphStyle.textDirection,
            baseParagraphStyle.lineHeight,
            baseParagraphStyle.textIndent,
            baseParagraphStyle.platformStyle,
            baseParagraphStyle.lineHeightStyle,
            baseParagraphStyle.lineBreak,
            baseParagraphStyle.hyphens,
            baseParagraphStyle.textMotion
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParagraphStyle) return false
        if (this.textAlign != other.textAlign) return false
        if (this.textDirection != other.textDirection) return false
        val thisLineHeight = this.lineHeight
        val otherLineHeight = other.lineHeight
        // Line heights are packed Long values, so they are compared through
        // TextUnitSupport.isEqual, just as the init block compares against the unspecified value.
        if (!TextUnitSupport.isEqual(thisLineHeight, otherLineHeight)) return false
        if (this.textIndent != other.textIndent) return false
        if (this.platformStyle != other.platformStyle) return false
        if (this.lineHeightStyle != other.lineHeightStyle) return false
        if (this.lineBreak != other.lineBreak) return false
        if (this.hyphens != other.hyphens) return false
        return this.textMotion == other.textMotion
    }

    /**
     * The fields are folded in the same order equals checks them, so two equal styles produce the
     * same hash. Any field added to equals must also be folded in here.
     */
    override fun hashCode(): Int {
        val lineHeightHash = ToStringHelper.combineLong(
            ToStringHelper.combineInt(this.textDirection, Integer.valueOf(this.textAlign).hashCode() * 31, 31),
            31,
            this.lineHeight
        )
        val v = this.textIndent
        // Each nullable object adds its own hash, or 0 when null, and the total is then multiplied
        // by 31 before the next field is added.
        val pairHashCode2 = (lineHeightHash + (if (v != null) v.hashCode() else 0)) * 31
        val pairHashCode = (pairHashCode2 + (if (this.platformStyle != null) this.platformStyle.hashCode() else 0)) * 31
        val pairHashCode3 = (pairHashCode + (if (this.lineHeightStyle != null) this.lineHeightStyle.hashCode() else 0)) * 31
        val pairHashCode4 = ToStringHelper.combineInt(this.hyphens, ToStringHelper.combineInt(this.lineBreak, pairHashCode3, 31), 31)
        // textMotion is added last and is not multiplied afterwards.
        return (if (this.textMotion != null) this.textMotion.hashCode() else 0) + pairHashCode4
    }

    /**
     * Int-coded fields are turned into text by their formatters (TextAlign.a, TextDirection.a,
     * LineBreak.a, Hyphens.a). The nullable objects are appended directly, so a null field prints
     * as "null".
     */
    override fun toString(): String {
        val textAlignString = TextAlign.a(this.textAlign)
        val textDirectionString = TextDirection.a(this.textDirection)
        val lineHeight = TextUnitSupport.asString(this.lineHeight)
        val textIndent = this.textIndent
        val platformStyle = this.platformStyle
        val lineHeightStyle = this.lineHeightStyle
        val lineBreakString = LineBreak.a(this.lineBreak)
        val hyphensString = Hyphens.a(this.hyphens)
        val textMotion = this.textMotion
        val sb = StringBuilder("ParagraphStyle(textAlign=")
        sb.append(textAlignString)
        sb.append(", textDirection=")
        sb.append(textDirectionString)
        sb.append(", lineHeight=")
        sb.append(lineHeight)
        sb.append(", textIndent=")
        sb.append(textIndent)
        sb.append(", platformStyle=")
        sb.append(platformStyle)
        sb.append(", lineHeightStyle=")
        sb.append(lineHeightStyle)
        sb.append(", lineBreak=")
        sb.append(lineBreakString)
        sb.append(", hyphens=")
        sb.append(hyphensString)
        sb.append(", textMotion=")
        sb.append(textMotion)
        sb.append(")")
        return sb.toString()
    }
}
