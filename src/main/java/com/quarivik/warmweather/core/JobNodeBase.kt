package com.quarivik.warmweather.core

import kotlinx.coroutines.Job

/**
 * Binds a node to a Job subtype; adds no behaviour.
 */
abstract class JobNodeBase<J : Job>(job: J) : NodeBase<J>(job)
