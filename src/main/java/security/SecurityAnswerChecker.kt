package security

import android.widget.TextView
import android.widget.Toast
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.R
import com.brivinor.login.LoginActivity
import encoding.HashEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

/**
 * Checks the answer typed into the password recovery dialog against the stored security answer.
 * A right answer clears the password, and the login screen starts again once the dialog is gone.
 */
class SecurityAnswerChecker(private val activity: LoginActivity, private val answerView: TextView) {

    var answered = false
        private set

    /**
     * The answer is stored lower-cased as an MD5 hex hash; an older install may still hold it in
     * plain text.
     */
    fun matches(answer: String): Boolean {
        val settings = activity.settings as AppSettings
        val lowerAnswer = answer.lowercase(Locale.getDefault())
        val plain = settings.readString("security_answer", "")
        if (plain != "") {
            return plain.equals(lowerAnswer, ignoreCase = true)
        }
        val hash = settings.readString("security_answer_hash", "")
        if (hash == "") {
            return false
        }
        return try {
            val digest = MessageDigest.getInstance("MD5")
            HashEncoder.toHex(digest.digest(lowerAnswer.toByteArray(Charsets.UTF_8))) == hash
        } catch (e: NoSuchAlgorithmException) {
            false
        }
    }

    fun check() {
        if (matches(answerView.text.toString())) {
            (activity.settings as AppSettings).clearPassword()
            answered = true
            Toast.makeText(activity, activity.getString(R.string.password_cleared), Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(activity, activity.getString(R.string.walkthrough_security_answer_incorrect), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * After a right answer the login screen is started again, which now finds no password.
     */
    fun onDismissed() {
        if (answered) {
            val intent = activity.intent
            activity.finish()
            activity.startActivity(intent)
        }
    }
}
