package com.quarivik.warmweather.core

open class SupervisedJob(parent: i92?) : n92(true), i92 {

    init {
        // Runs before the initializer below, which reads _parentHandle, because declaration order
        // sets initialization order.
        z(parent)
    }

    private val ancestorHandlesException = findSupervisorAncestor()

    // Walks up the parent handles and reports whether any ancestor job handles exceptions.
    private fun findSupervisorAncestor(): Boolean {
        var parent = _parentHandle as? x72 ?: return false
        var job = parent.d as n92? ?: return false
        while (true) {
            if (job.p()) return true
            parent = job._parentHandle as? x72 ?: return false
            job = parent.d as n92? ?: return false
        }
    }

    /**
     * Returns the value cached at construction, not a new walk.
     */
    override fun p(): Boolean = ancestorHandlesException

    override fun q(): Boolean = true
}
