/*
 * Asks for an ads consent form and suspends until the request is resolved. When a ConsentForm is
 * available, it is stored in consentForm, marked pending under its lock and given the request
 * parameters. A ConsentUpdateRunnable is then posted to its state's executor with two
 * ConsentResultCallback listeners over the same continuation. With no form, or on any exception,
 * the coroutine resumes at once with a ConsentFailure.
 */
package app.ads

import android.app.Activity
import app.actions.AdapterAction
import app.adapter.TaskAdapter
import app.consent.ActionButtonState
import app.consent.ConsentForm
import app.consent.ConsentFormProvider
import app.runnables.ConsentUpdateRunnable
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun CameraPermissionRequest.requestAdsConsent(activity: Activity) =
    suspendCancellableCoroutine { continuation ->
        try {
            val form = (ActionButtonState.of(activity)
                .consentInformation as ConsentFormProvider)
                .requestConsentForm() as ConsentForm?
            consentForm = form
            val parameters = TaskAdapter(AdapterAction(22))
            if (form != null) {
                val successListener = ConsentResultCallback(continuation)
                val failureListener = ConsentResultCallback(continuation)
                // Mark the request as pending before it is handed to the executor
                synchronized(form.lock) {
                    form.isRequestPending = true
                }
                // The same parameters object is kept on the form and handed to the runnable.
                form.requestParameters = parameters
                val state = form.state
                (state.executor as Executor).execute(
                    ConsentUpdateRunnable(state, activity, parameters, successListener, failureListener, 4),
                )
            } else {
                continuation.resume(
                    ConsentFailure("No consent form available"),
                )
            }
        } catch (exception: Exception) {
            continuation.resume(
                ConsentFailure(exception.message ?: "Unknown error"),
            )
        }
    }
