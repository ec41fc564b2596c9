/*
 * Runs a Runnable as a scheduled task node and always notifies its task queue afterwards, even
 * when the Runnable throws.
 */
package com.quarivik.warmweather.core

class RunnableTask(
    @JvmField val block: Runnable,
    time: Long,
    taskQueue: TaskQueue
) : ScheduledTaskNode(time, taskQueue) {

    override fun run() {
        try {
            block.run()
        } finally {
            taskQueue.onTaskFinished()
        }
    }

    override fun toString() = "Task[${simpleClassName(block)}@${hexAddress(block)}, $time, $taskQueue]"

}
