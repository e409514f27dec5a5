/*
 * Looks up entries in the system's list of running app processes. One check tests for a process
 * with a given pid and name, and the other finds the name of the calling process. Both read the
 * list fresh on each call and treat a null list as no match.
 */
package app.helper

import android.app.ActivityManager
import android.content.Context
import com.valtavo.logic.core.application.LetsBaseApplication

object ProcessUtils {

    private fun matchesProcess(pid: Int, pName: String, process: ActivityManager.RunningAppProcessInfo) =
        process.pid == pid && process.processName == pName

    private fun matchesPid(pid: Int, process: ActivityManager.RunningAppProcessInfo) =
        process.pid == pid

    @Suppress("DEPRECATION")
    fun isProcessRunning(pid: Int, pName: String): Boolean {
        val manager =
            LetsBaseApplication.instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = manager.runningAppProcesses ?: return false
        return processes.stream().filter { matchesProcess(pid, pName, it) }
            .findFirst().isPresent
    }

    /**
     * Returns null when the list is unavailable but an empty string when the current pid is not in
     * it.
     */
    fun getCurrentProcessName(): String? {
        val pid = android.os.Process.myPid()
        val manager =
            LetsBaseApplication.instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = manager.runningAppProcesses ?: return null

        val process = processes.stream()
            .filter { matchesPid(pid, it) }.findFirst()
        return if (process.isPresent) {
            process.get().processName
        } else ""
    }
}
