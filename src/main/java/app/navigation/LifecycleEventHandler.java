/*
 * A single lifecycle observer whose behaviour, and the type its target is cast to, depend on the
 * kind given at construction. Kind 0 pushes the host's target state into a MediaHolder and each of
 * its back stack entries. Kind 1 marks a navigator transition complete when its fragment is
 * destroyed. Kind 2 turns a saved-state flag on at start and off at stop. Any other kind
 * re-evaluates whether a subsampling controller is stopped. A kind that does not match its
 * target's type fails with ClassCastException.
 */
package app.navigation;

import android.util.Log;

import androidx.fragment.app.z_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.navigation.O_2;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.j;

import app.logging.LogLevel;
import app.logging.SubsamplingLogger;
import app.subsampling.SubsamplingCallback;
import app.subsampling.SubsamplingController;

import collections.view.CollectionUtils;

import java.util.ArrayList;

public final class LifecycleEventHandler implements LifecycleEventObserver {
    public final int kind;
    public final Object target;

    public LifecycleEventHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        boolean started = false;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                {
                    MediaHolder mediaHolder = (MediaHolder) target;
                    // The host state is recorded even without a graph, but entries are updated
                    // only once a graph exists.
                    mediaHolder.hostLifecycleState = event.getTargetState();
                    if (mediaHolder.graph != null) {
                        for (j entry : (ArrayList<j>) CollectionUtils.toList(mediaHolder.backStack)) {
                            PasswordVerifiedListener entryState = entry.J0;
                            entryState.entry.Y = event.getTargetState();
                            entryState.hostLifecycleState = event.getTargetState();
                            // Both the entry field and the entry's host state are set before
                            // updateState runs, so it works from the new state.
                            entryState.updateState();
                        }
                    }
                    return;
                }
            case 1:
                {
                    O_2 fragmentNavigator = (FragmentNavigator) target;
                    int ignored = FragmentNavigator.j_2;
                    // Every event other than ON_DESTROY is ignored.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        z_2 fragment = (z_2) source;
                        // Keeps the last back stack entry whose id matches the fragment
                        Object match = null;
                        for (Object next : (Iterable) fragmentNavigator.b().f.b.getValue()) {
                            if (((j) next).H0.equals(fragment.c1)) {
                                match = next;
                            }
                        }
                        j entry = (j) match;
                        // Without a matching back stack entry, nothing is marked complete.
                        if (entry != null) {
                            // The verbose message is written only when FragmentNavigator.n()
                            // returns true.
                            if (FragmentNavigator.n()) {
                                Log.v("FragmentNavigator",
                                        "Marking transition complete for entry " + entry + " due to fragment " + source
                                        + " lifecycle reaching DESTROYED");
                            }
                            fragmentNavigator.b().c(entry);
                        }
                    }
                    return;
                }
            case 2:
                {
                    androidx.savedstate.internal.a_2 savedRegistry = (androidx.savedstate.internal.a_2) target;
                    // The flag is true between ON_START and ON_STOP, and any other event leaves it
                    // unchanged.
                    if (event == Lifecycle.Event.ON_START) {
                        savedRegistry.h = true;
                    } else if (event == Lifecycle.Event.ON_STOP) {
                        savedRegistry.h = false;
                    }
                    return;
                }
            default:
                {
                    SubsamplingController controller = (SubsamplingController) target;
                    SubsamplingLogger subsamplingLogger = controller.logger;
                    String tag = subsamplingLogger.tag;
                    LogLevel logLevel = LogLevel.Debug;
                    // Enum order decides logging: the message is printed only when Debug is at or
                    // above the logger's configured level.
                    if (logLevel.compareTo(subsamplingLogger.level) >= 0) {
                        String message = "SubsamplingState. lifecycle. "
                                + ((LifecycleRegistry) source.getLifecycle()).d
                                + ". disabledAutoStopWithLifecycle=false. '" + controller.describe() + "'";
                        subsamplingLogger.printer.log(logLevel, tag, message);
                    }
                    Lifecycle lifecycle = controller.lifecycle;
                    // Without a lifecycle, only the log line above is produced.
                    if (lifecycle != null) {
                        // States order as DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED, so
                        // only STARTED and RESUMED count as started. For example, CREATED gives
                        // started false and isStopped true.
                        if (((LifecycleRegistry) lifecycle).d.compareTo(Lifecycle.State.STARTED) >= 0) {
                            started = true;
                        }
                        boolean isStopped = !started;
                        com.google.android.gms.internal.play_billing.h_2.B();
                        // The controller acts only on a change, so a repeated event in the same
                        // state neither logs, notifies nor updates.
                        if (controller.stopped != isStopped) {
                            if (logLevel.compareTo(subsamplingLogger.level) >= 0) {
                                String message = "SubsamplingState. stopped=" + isStopped + ". '"
                                        + controller.describe() + "'";
                                subsamplingLogger.printer.log(logLevel, tag, message);
                            }
                            controller.stopped = isStopped;
                            String reason;
                            if (!started) {
                                reason = "stopped";
                            } else {
                                reason = "started";
                            }
                            // The callback is told only about stopping, while update below
                            // receives either "stopped" or "started".
                            if (!started) {
                                SubsamplingCallback subsamplingCallback = controller.callback;
                                if (subsamplingCallback != null) {
                                    subsamplingCallback.handle(reason);
                                }
                            }
                            controller.update(reason);
                        }
                    }
                    return;
                }
        }
    }
}
