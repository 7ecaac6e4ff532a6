/*
 * Adapts MeasurementService calls to the Task type. getMeasurementApiStatus,
 * registerSourceWithEvent and registerTrigger each start the service call with async in a new
 * CoroutineScope on Dispatchers.Default. Each then hands the deferred result to
 * Preconditions2.toTask. The service call therefore runs off the caller's thread, and the method
 * returns without waiting for it.
 */
package measurement

import adsmeasurement.DeletionRequest
import adsmeasurement.MeasurementService
import adsmeasurement.SourceRegistrationRequest
import adsmeasurement.WebSourceRegistrationRequest
import adsmeasurement.WebTriggerRegistrationRequest
import android.net.Uri
import android.view.InputEvent
import futures.Task
import app.jobs.CoroutineScope
import jobs.Dispatchers
import jobs.async
import tasks.Preconditions2

class MeasurementManagerImpl(val service: MeasurementService) : MeasurementManager() {

    override fun getMeasurementApiStatus(): Task {
        return Preconditions2.toTask(
            CoroutineScope(Dispatchers.Default).async { service.getMeasurementApiStatus() }
        )
    }

    /**
     * event may be null and is passed to the service unchanged.
     */
    override fun registerSourceWithEvent(attributionSource: Uri, event: InputEvent?): Task {
        return Preconditions2.toTask(
            CoroutineScope(Dispatchers.Default).async { service.registerSource(attributionSource, event) }
        )
    }

    override fun registerTrigger(trigger: Uri): Task {
        return Preconditions2.toTask(
            CoroutineScope(Dispatchers.Default).async { service.registerTrigger(trigger) }
        )
    }

    fun deleteRegistrations(deletionRequest: DeletionRequest): Task {
        throw NullPointerException()
    }

    fun registerSource(request: SourceRegistrationRequest): Task {
        throw NullPointerException()
    }

    fun registerWebSource(request: WebSourceRegistrationRequest): Task {
        throw NullPointerException()
    }

    fun registerWebTrigger(request: WebTriggerRegistrationRequest): Task {
        throw NullPointerException()
    }
}
