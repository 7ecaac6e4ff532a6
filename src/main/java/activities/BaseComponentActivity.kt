package activities

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

/**
 * A working calculator that the vault can hide behind. Pressing "=" hands what was typed to
 * [onPasswordSubmitted] first; if the activity stays open, the entry is then worked out as a sum.
 */
abstract class BaseComponentActivity : AppCompatActivity() {

    private val entry = StringBuilder()

    private var display: TextView? = null

    abstract fun onPasswordSubmitted(password: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getString(KEY_ENTRY)?.let { entry.append(it) }
        setContentView(buildCalculator())
        showEntry()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_ENTRY, entry.toString())
    }

    private fun buildCalculator(): LinearLayout {
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.BLACK)

        val screen = TextView(this)
        screen.gravity = Gravity.END or Gravity.BOTTOM
        screen.setTextColor(Color.WHITE)
        screen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48f)
        screen.maxLines = 2
        screen.ellipsize = TextUtils.TruncateAt.START
        val pad = (16 * resources.displayMetrics.density).toInt()
        screen.setPadding(pad, pad, pad, pad)
        root.addView(screen, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2f))
        display = screen

        for (row in KEYS) {
            val line = LinearLayout(this)
            line.orientation = LinearLayout.HORIZONTAL
            for (key in row) {
                val button = Button(this)
                button.text = key
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f)
                button.isAllCaps = false
                button.setOnClickListener { onKey(key) }
                line.addView(button, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            }
            root.addView(line, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        return root
    }

    fun onKey(key: String) {
        when (key) {
            CLEAR -> entry.setLength(0)
            DELETE -> if (entry.isNotEmpty()) entry.setLength(entry.length - 1)
            EQUALS -> {
                val typed = entry.toString()
                onPasswordSubmitted(typed)
                if (isFinishing) {
                    return
                }
                val result = evaluate(typed)
                entry.setLength(0)
                if (result != null) {
                    entry.append(result)
                } else if (typed.isNotEmpty()) {
                    display?.text = ERROR
                    return
                }
            }
            "." -> {
                val number = entry.takeLastWhile { it.isDigit() || it == '.' }
                if (!number.contains('.')) {
                    if (number.isEmpty()) entry.append('0')
                    entry.append('.')
                }
            }
            in OPERATORS -> {
                if (entry.isNotEmpty() && entry.last().toString() in OPERATORS) {
                    entry.setLength(entry.length - 1)
                }
                // Only a minus may open an entry.
                if (entry.isNotEmpty() || key == MINUS) {
                    entry.append(key)
                }
            }
            else -> entry.append(key)
        }
        showEntry()
    }

    private fun showEntry() {
        display?.text = if (entry.isEmpty()) "0" else entry
    }

    companion object {
        private const val KEY_ENTRY = "calculator_entry"
        private const val CLEAR = "C"
        private const val DELETE = "\u232B"
        private const val EQUALS = "="
        private const val PLUS = "+"
        private const val MINUS = "\u2212"
        private const val TIMES = "\u00D7"
        private const val DIVIDE = "\u00F7"
        private const val ERROR = "Error"
        private val OPERATORS = setOf(PLUS, MINUS, TIMES, DIVIDE)

        private val KEYS = arrayOf(
            arrayOf(CLEAR, DELETE, "%", DIVIDE),
            arrayOf("7", "8", "9", TIMES),
            arrayOf("4", "5", "6", MINUS),
            arrayOf("1", "2", "3", PLUS),
            arrayOf("00", "0", ".", EQUALS),
        )

        /**
         * Works out an entry such as "12+3×4" (multiplication and division first), or returns null
         * when it is not a complete sum or divides by zero.
         */
        @JvmStatic
        fun evaluate(expression: String): String? {
            if (expression.isEmpty()) {
                return null
            }
            val numbers = ArrayList<BigDecimal>()
            val operators = ArrayList<Char>()
            var i = 0
            var negative = false
            if (expression.startsWith(MINUS)) {
                negative = true
                i = 1
            }
            while (i < expression.length) {
                val start = i
                while (i < expression.length && (expression[i].isDigit() || expression[i] == '.')) i++
                if (start == i) return null
                var number = expression.substring(start, i).toBigDecimalOrNull() ?: return null
                if (i < expression.length && expression[i] == '%') {
                    number = number.divide(BigDecimal(100))
                    i++
                }
                numbers.add(if (negative) number.negate() else number)
                negative = false
                if (i < expression.length) {
                    val op = expression[i]
                    if (op.toString() !in OPERATORS) return null
                    operators.add(op)
                    i++
                    if (i == expression.length) return null
                }
            }
            // First multiplication and division, then addition and subtraction, left to right.
            val terms = arrayListOf(numbers[0])
            val pending = ArrayList<Char>()
            for (k in operators.indices) {
                val next = numbers[k + 1]
                when (operators[k].toString()) {
                    TIMES -> terms[terms.size - 1] = terms.last().multiply(next, MATH)
                    DIVIDE -> {
                        if (next.signum() == 0) return null
                        terms[terms.size - 1] = terms.last().divide(next, MATH)
                    }
                    else -> {
                        pending.add(operators[k])
                        terms.add(next)
                    }
                }
            }
            var result = terms[0]
            for (k in pending.indices) {
                result = if (pending[k].toString() == PLUS) result.add(terms[k + 1]) else result.subtract(terms[k + 1])
            }
            val plain = result.round(MATH).stripTrailingZeros()
            return if (plain.signum() == 0) "0" else plain.toPlainString().replace("-", MINUS)
        }

        private val MATH = MathContext(12, RoundingMode.HALF_UP)
    }
}
