package norrovik

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.impl.foreground.SystemForegroundService
import app.dispatch2.ForegroundDetails
import app.dispatch2.Logger
import app.jobs.JobGroup
import app.jobs.JobGroups
import callbacks.ActionCallback
import callbacks.ItemClickHandler
import com.brivinor.lightspeed.App
import compat.ContextHelper
import foreground.ForegroundDispatcher
import brarara.ui.BraraRaViewModel
import java.io.Serializable
import java.util.ArrayList
import java.util.UUID
import navigation.NavigationHelper
import results.Outcomes
import subsampling.LogText
import subsampling.SubsamplingCallback
import text.StringBuilders

/** Runs one of several deferred actions, chosen by [kind]. */
class ForegroundTask : ActionCallback {
    val kind: Int
    val payload: Serializable
    val owner: Any
    val extra: Any
    val context: Any

    constructor(
        kind: Int,
        payload: Serializable,
        owner: Any,
        extra: Any,
        context: Any
    ) {
        this.kind = kind
        this.payload = payload
        this.owner = owner
        this.extra = extra
        this.context = context
    }

    /**
     * Each kind reads owner, payload, extra and context as different types; passing the wrong ones
     * throws ClassCastException.
     */
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val registry = owner as ProgressDialogRegistry
                val payload = payload as UUID
                val foregroundInfo = extra as ForegroundDetails
                val context = context as Context
                val id = payload.toString()
                val workSpec = registry.specStore.findSpec(id)
                // Moving to the foreground is refused once the spec is missing or already
                // finished.
                if (workSpec == null || workSpec.state.isFinished()) {
                    throw IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.")
                }
                val processor = registry.processor
                synchronized(processor.k) {
                    Logger.get().info(
                        androidx.work.impl.f_2.l,
                        "Moving WorkSpec ($id) to the foreground"
                    )
                    // Only a spec still listed in g is moved: it is removed there and added to f,
                    // all under processor.k.
                    val remove = processor.g.remove(id)
                    if (remove != null) {
                        // One wake lock is created and acquired on the first such move, then
                        // reused while a is set.
                        if (processor.a == null) {
                            val newWakeLock =
                                MimeUtils.newWakeLock(processor.b, "ProcessorForegroundLck")
                            processor.a = newWakeLock
                            newWakeLock.acquire()
                        }
                        processor.f.put(id, remove)
                        val intent = ForegroundDispatcher.startForegroundIntent(
                            processor.b,
                            NavigationHelper.idOf(remove.a),
                            foregroundInfo
                        )
                        val appContext = processor.b
                        // From API 26, starting a service from the background needs
                        // startForegroundService, which obliges the service to call
                        // startForeground.
                        if (Build.VERSION.SDK_INT >= 26) {
                            ContextHelper.startForegroundService(appContext, intent)
                        } else {
                            appContext.startService(intent)
                        }
                    }
                }
                // The notify intent is sent even when no entry was moved; workSpecId together with
                // generation identifies the spec to the service.
                val generationalId = NavigationHelper.idOf(workSpec)
                val dispatcherTag = ForegroundDispatcher.TAG
                val intent = Intent(context, SystemForegroundService::class.java)
                intent.setAction("ACTION_NOTIFY")
                intent.putExtra("KEY_NOTIFICATION_ID", foregroundInfo.notificationId)
                intent.putExtra("KEY_FOREGROUND_SERVICE_TYPE", foregroundInfo.foregroundServiceType)
                intent.putExtra("KEY_NOTIFICATION", foregroundInfo.notification)
                intent.putExtra("KEY_WORKSPEC_ID", generationalId.workSpecId)
                intent.putExtra("KEY_GENERATION", generationalId.generation)
                context.startService(intent)
                return null
            }

            1 -> {
                val payload = payload as String
                val outcome = extra
                val imageSource = context as com.github.drarilio.zoomimage.subsampling.l_2
                return "SubsamplingState. resetTileDecoder:" + payload + ". failed. " +
                    Outcomes.describe(outcome) + ". '" + imageSource.a() + "'"
            }

            2 -> {
                val m = owner as String
                val running = payload as kotlin.jvm.internal.t_2
                val jobs = extra as JobGroup
                val tileManager = context as SubsamplingCallback
                // The label is appended and the text closed with a single quote, the same shape as
                // the kind 1 message.
                val builder = StringBuilders.of("TileManager. updateTileSnapshotList:", m, ". end. running=")
                    .append(running.b).append(", active=").append(JobGroups.active(jobs)).append(". '")
                return LogText.closeWith(tileManager.label, builder, '\'')
            }

            else -> {
                val onItemClick = owner as ItemClickHandler
                val fileList = payload as ArrayList<*>
                val folderList = extra as ArrayList<*>
                val viewModel = context as BraraRaViewModel
                // The handler receives the lists before the selection is cleared.
                onItemClick.handle(fileList, folderList)
                val companion = App.Companion
                viewModel.clearSelection()
                return Unit
            }
        }

    }
}
