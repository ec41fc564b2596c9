package com.quarivik.warmweather.core

import kotlin.coroutines.Continuation as Resumable
import kotlin.coroutines.ContinuationInterceptor as ResumeInterceptor
import kotlin.coroutines.CoroutineContext as ResumeContext
import com.quarivik.warmweather.core.ContinuationBase as BaseResumable

/**
 * Reading context throws when storedContext is null.
 */
abstract class SuspendingContinuationBase(completion:Resumable<Any?>?,val storedContext:ResumeContext?):BaseResumable(completion){
  @Transient var intercepted:Resumable<Any?>?=null
  constructor(completion:Resumable<Any?>?):this(completion,completion?.context)
  override fun releaseIntercepted(){
    val interceptor=intercepted
    if(interceptor!=null&&interceptor!==this){
      // Releases only a real interception other than this; the marker set after it makes a second
      // call release nothing.
      storedContext!![ResumeInterceptor.Key]!!.releaseInterceptedContinuation(interceptor)
    }
    intercepted=CompletedResumable
  }
  override val context:ResumeContext
    get()=storedContext!!
}
