/*
 * Builds a composite task that loads the remote config and then, only when a download is required,
 * adds a download step. The load step marks the config as loaded when it finishes. Both steps are
 * added with the "successive" mode after the load task is created in test mode or not, according
 * to the build flags.
 */
package yo.lib.mp.model

import n4.BuildFlags
import rs.core.task.CompositeTask
import rs.core.task.DelayedTask
import rs.core.task.TaskEvent
import x4.DefaultsXmlLocator

class RemoteConfigLoadTask(private val defaultsXmlLocator: DefaultsXmlLocator) : CompositeTask() {
    override fun doInit() {
        val model = YoModel
        val loadTask = model.remoteConfig.service.run {
            setTestMode(BuildFlags.isTesting)
            createLoadTask(defaultsXmlLocator)
        }
        loadTask.onFinishCallbackFun = {
            model.remoteConfig.loaded = true
        }
        add(loadTask, true, "successive")
        // The load step is always added; this early return leaves the composite with the load step
        // alone.
        if (!model.remoteConfig.isDownloadRequired) return
        val downloadTask = model.remoteConfig.createDownloadTask()
        // A config downloaded before gets a 0 delay, and a first download gets 3000.
        val timeOut = if (model.remoteConfig.wasDownloaded) {
            0L
        } else {
            3000L
        }
        val taskToAdd = DelayedTask(timeOut, downloadTask)

        if (timeOut != 0L) {
            // The callback clears itself on its first finish event, so it runs at most once.
            taskToAdd.onFinishCallback = object : TaskEvent.Callback {
                override fun onEvent(event: TaskEvent) {
                    taskToAdd.onFinishCallback = null
                }
            }
        }
        add(taskToAdd, true, "successive")
    }
}
