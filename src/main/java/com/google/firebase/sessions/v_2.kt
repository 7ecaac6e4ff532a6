/*
 * Lists the app's running processes as F_2 records via a, and b looks up the calling process among
 * them by pid. When the pid is not in that list, b builds a record from the process-name APIs
 * available at the running SDK level.
 */
package com.google.firebase.sessions

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import util.ProcessNameProvider

/**
 * Collects process information of the processes under the same UID as the current process.
 */
object v_2 {
    val a = w_2(0)
    val b = w_2(1)

    fun a(context: Context): List<F_2> {
        val sameUid = context.applicationInfo.uid
        // applicationInfo.processName is the app's default process name; entries with this name
        // are flagged true below.
        val packageName = context.applicationInfo.processName
        // The cast yields null when no ActivityManager is returned, and the list below is then
        // empty.
        val activityManager = context.getSystemService("activity") as? ActivityManager
        // runningAppProcesses can return null, hence orEmpty.
        val processes = activityManager?.runningAppProcesses.orEmpty().filterNotNull()
        return processes.filter { it.uid == sameUid }.map {
            F_2(
                it.processName,
                it.pid,
                it.importance,
                it.processName == packageName,
            )
        }
    }

    fun b(context: Context): F_2 {
        val myPid = Process.myPid()
        // Compares each entry's b with this process's pid.
        val current = a(context).find { it.b == myPid }
        if (current != null) {
            return current
        }

        val myProcessName =
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                Process.myProcessName()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On P and later, Application.getProcessName is tried first, with
                // ProcessNameProvider used when it returns null.
                Application.getProcessName() ?: ProcessNameProvider.getProcessName().orEmpty()
            } else {
                ProcessNameProvider.getProcessName().orEmpty()
            }
        // Fallback record uses importance 0 and false for the default-process flag.
        return F_2(
            myProcessName,
            myPid,
            0,
            false,
        )
    }
}
