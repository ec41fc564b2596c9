/*
 * Job that links to an optional parent at construction, then caches whether some ancestor handles
 * exceptions and reports that as its own answer.
 */
package com.quarivik.warmweather.core

import kotlinx.coroutines.Job

open class SupervisedJob(parent: Job?) : JobSupportBase(true), Job {

    init {
        initParentJob(parent)
    }

    /**
     * Must stay after the init block, since the walk reads the parent handle that the block sets.
     */
    private val ancestorHandlesException = findSupervisorAncestor()

    // Walks up the parent handles and reports whether any ancestor job handles exceptions.
    private fun findSupervisorAncestor(): Boolean {
        var parent = _parentHandle as? ChildHandleNode ?: return false
        var job = parent.job
        while (true) {
            if (job.handlesException()) return true
            parent = job._parentHandle as? ChildHandleNode ?: return false
            job = parent.job
        }
    }

    override fun handlesException(): Boolean = ancestorHandlesException

    override fun onCancelComplete(): Boolean = true
}
