package com.quarivik.warmweather.core

import kotlinx.coroutines.Job as CoroutineJob

/**
 * Binds a node to a CoroutineJob subtype; adds no behaviour.
 */
abstract class JobNodeBase<J : CoroutineJob>(job: J) : NodeBase<J>(job)
