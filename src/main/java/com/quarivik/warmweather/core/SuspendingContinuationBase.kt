/*
 * Continuation base that keeps its coroutine context. On release, it hands any intercepted
 * continuation back to the context's ContinuationInterceptor and then marks it with
 * CompletedContinuation. The one-argument constructor takes the context from the completion; with
 * a null context, reading context throws.
 */
package com.quarivik.warmweather.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

abstract class SuspendingContinuationBase(completion:Continuation<Any?>?,val storedContext:CoroutineContext?):ContinuationBase(completion){
  @Transient var intercepted:Continuation<Any?>?=null
  constructor(completion:Continuation<Any?>?):this(completion,completion?.context)
  override fun releaseIntercepted(){
    val interceptor=intercepted
    if(interceptor!=null&&interceptor!==this){
      storedContext!![ContinuationInterceptor.Key]!!.releaseInterceptedContinuation(interceptor)
    }
    intercepted=CompletedContinuation
  }
  override val context:CoroutineContext
    get()=storedContext!!
}
