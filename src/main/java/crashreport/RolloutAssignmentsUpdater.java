/*
 * Turns a RolloutsState into telemetry rollout entries and stores them in the controller's rollout
 * store. Each parameter value longer than 256 characters is cut to its first 256. The converted
 * list is applied to the store while holding the store's lock. Only when applyAssignments returns
 * true is the store's current list read and handed, in a RolloutUpdateTask, to the controller's
 * serial background worker.
 */
package crashreport;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import collections.CollectionUtils;
import commit.ContentCommitRequest;
import reporting.CrashlyticsController;
import rollout.RolloutStore;
import rolloutstate.RolloutAssignment;
import rolloutstate.RolloutAssignmentEntry;
import rolloutstate.RolloutsState;
import tasks.RolloutUpdateTask;
import telemetry.CommitRequests;
import telemetry.TelemetryRolloutAssignment;
import app.pipeline.TaskWorkers;

public final class RolloutAssignmentsUpdater {
    public final CrashlyticsController controller;

    public RolloutAssignmentsUpdater(CrashlyticsController crashlyticsController) {
        this.controller = crashlyticsController;
    }

    public final void updateRollouts(RolloutsState rolloutsState) {
        CrashlyticsController crashlyticsController = controller;
        Iterable list = rolloutsState.assignments;
        // The list is presized from the helper, with 10 given as the default size.
        ArrayList arrayList = new ArrayList<>(CollectionUtils.sizeOrDefault(list, 10));
        for (RolloutAssignment rolloutAssignment : (Iterable<RolloutAssignment>) list) {
            // Every element must be a RolloutAssignmentEntry, or this cast throws
            // ClassCastException and nothing is applied.
            RolloutAssignmentEntry entry = (RolloutAssignmentEntry) rolloutAssignment;
            String rolloutId = entry.rolloutId;
            String variantId = entry.variantId;
            String parameterValue = entry.parameterValue;
            ContentCommitRequest defaultRequest = CommitRequests.defaultRequest;
            // For example, a 300-character value keeps characters 0 to 255, and a 256-character
            // value is left whole.
            if (parameterValue.length() > 256) {
                parameterValue = parameterValue.substring(0, 256);
            }
            String parameterKey = entry.parameterKey;
            arrayList.add(new TelemetryRolloutAssignment(rolloutId, variantId, parameterValue, parameterKey, entry.templateVersion));
        }
        RolloutStore rolloutStore = (RolloutStore) crashlyticsController.rolloutStore;
        // Holding the store's lock makes the apply, the read-back and the scheduling one step, so
        // a concurrent update cannot slip between them.
        synchronized (rolloutStore) {
            if (((RolloutStore) crashlyticsController.rolloutStore).applyAssignments(arrayList)) {
                List assignments = ((RolloutStore) crashlyticsController.rolloutStore).getAssignments();
                ((TaskWorkers) crashlyticsController.workers).backgroundSerial.execute(new RolloutUpdateTask(7, crashlyticsController, assignments));
            }
        }
        // Level 3 is Log.DEBUG. The message is logged whether or not the store changed.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Updated Crashlytics Rollout State", null);
        }
    }
}
