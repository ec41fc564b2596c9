package com.quarivik.warmweather.core

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.handleCoroutineException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

// Own bases of the kotlinx.coroutines copies (CoroutineThread, JobNodeBase, SupervisedJob, ResumeOnceContinuation,
// ReusableContinuation, RunnableTask): the library's EventLoop, JobSupport, JobNode, DispatchedTask, ThreadContext
// and scheduling Task are internal there, so these carry just what the copies use, after the library.

/** A thread's event loop; here it runs the unconfined tasks queued while a direct resume is in progress. */
abstract class EventLoopBase {
    private var useCount = 0L
    private val unconfinedQueue = ArrayDeque<Runnable>()

    abstract fun getThread(): Thread

    private fun delta(unconfined: Boolean) = if (unconfined) 1L shl 32 else 1L

    fun incrementUseCount(unconfined: Boolean = false) { useCount += delta(unconfined) }

    fun decrementUseCount(unconfined: Boolean = false) { useCount -= delta(unconfined) }

    fun isUnconfinedActive(): Boolean = useCount >= delta(true)

    fun enqueueUnconfined(task: Runnable) = unconfinedQueue.addLast(task)

    /** Runs one queued task; false when none was queued. */
    fun processUnconfinedEvent(): Boolean {
        val task = unconfinedQueue.removeFirstOrNull() ?: return false
        task.run()
        return true
    }
}

/** The current thread's event loop, created on first use. */
object LocalEventLoop {
    private val loop = ThreadLocal<EventLoopBase>()

    fun current(): EventLoopBase = loop.get() ?: CoroutineThread(Thread.currentThread()).also { loop.set(it) }
}

class CompletedExceptionally(@JvmField val cause: Throwable)

/** A result that must be told when it is dropped by cancellation. */
class CancellableResult(@JvmField val result: Any?, @JvmField val onCancellation: (Throwable) -> Unit)

object DispatchedSymbols {
    @JvmField
    val UNDEFINED = Any()
}

fun <T> toCompletionState(result: Result<T>, onCancellation: ((Throwable) -> Unit)?): Any? = result.fold(
    { if (onCancellation != null) CancellableResult(it, onCancellation) else it }, { CompletedExceptionally(it) })

@Suppress("UNCHECKED_CAST")
fun <T> recoverResult(state: Any?, continuation: Continuation<T>): Result<T> = when (state) {
    is CompletedExceptionally -> Result.failure(state.cause)
    is CancellableResult -> Result.success(state.result as T)
    else -> Result.success(state as T)
}

/** Folds a context to 0 (no thread-context elements), the single element, or their count. */
val countContextElements: (Any?, CoroutineContext.Element) -> Any? = { countOrElement, element ->
    if (element is ThreadContextElement<*>) {
        val inCount = countOrElement as? Int ?: 1
        if (inCount == 0) element else inCount + 1
    } else countOrElement
}

/** Installs the context's thread-context elements on this thread; returns what leaveThreadContext restores. */
@Suppress("UNCHECKED_CAST")
fun enterThreadContext(context: CoroutineContext, countOrElement: Any?): Any? = when (countOrElement) {
    0 -> null
    is Int -> context.fold(SlotBuffer(context, countOrElement)) { state, element ->
        if (element is ThreadContextElement<*>) state.slots[state.index++] = element.updateThreadContext(context)
        state
    }
    else -> (countOrElement as ThreadContextElement<Any?>).updateThreadContext(context)
}

@Suppress("UNCHECKED_CAST")
fun leaveThreadContext(context: CoroutineContext, oldState: Any?) {
    when (oldState) {
        null -> return
        is SlotBuffer -> {
            oldState.index = 0
            context.fold(oldState) { state, element ->
                if (element is ThreadContextElement<*>) (element as ThreadContextElement<Any?>).restoreThreadContext(context, state.slots[state.index++])
                state
            }
        }
        else -> {
            val element = context.fold<ThreadContextElement<Any?>?>(null) { found, e -> found ?: e as? ThreadContextElement<Any?> }
            element!!.restoreThreadContext(context, oldState)
        }
    }
}

fun hexAddress(any: Any): String = Integer.toHexString(System.identityHashCode(any))

fun simpleClassName(any: Any): String = any::class.java.simpleName

fun debugString(continuation: Continuation<*>): String = "$continuation@${hexAddress(continuation)}"

/** A task that resumes its continuation with the state taken when it runs. */
abstract class DispatchedTaskBase<T>(@JvmField var resumeMode: Int) : Runnable {
    abstract val delegate: Continuation<T>

    abstract fun takeState(): Any?

    abstract fun cancelResult(state: Any?, cause: Throwable)

    override fun run() {
        val task = delegate
        val target = (task as? ReusableContinuation<T>)?.continuation ?: task
        val oldValue = (task as? ReusableContinuation<T>)?.let { enterThreadContext(it.context, it.countOrElement) }
        try {
            target.resumeWith(recoverResult(takeState(), target))
        } catch (e: Throwable) {
            handleFatalException(e, null)
        } finally {
            if (task is ReusableContinuation<T>) leaveThreadContext(task.context, oldValue)
        }
    }

    @OptIn(InternalCoroutinesApi::class)
    fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
        val cause = exception ?: finallyException ?: return
        if (exception != null && finallyException != null) exception.addSuppressed(finallyException)
        handleCoroutineException(delegate.context, IllegalStateException("Fatal exception in coroutines machinery for $this", cause))
    }
}

/** How ResumeOnceContinuation is resumed: with a completion state, dispatched to its delegate. */
abstract class DispatchedContinuation<T>(val context: CoroutineContext, val delegate: Continuation<in T>) {
    abstract fun dispatchResume(value: Any?)

    abstract fun resumeWith(value: Any?)
}

/** Told when a task of its queue has finished. */
fun interface TaskQueue {
    fun onTaskFinished()
}

abstract class ScheduledTaskNode(@JvmField var time: Long, @JvmField var taskQueue: TaskQueue) : Runnable

/** A completion handler installed on job. */
abstract class NodeBase<out J : Job>(@JvmField val job: J) : (Throwable?) -> Unit

/** A Job backed by a real one and, once initParentJob ran, a child of its parent (jobs start active). */
@OptIn(InternalCoroutinesApi::class)
abstract class JobSupportBase(active: Boolean, private val impl: CompletableJob = Job()) : Job by impl {
    @Volatile
    @JvmField
    var _parentHandle: DisposableHandle? = null

    /** A real child job of parent follows this job's completion, and its cancellation cancels this job. */
    fun initParentJob(parent: Job?) {
        if (parent == null) return
        val link = Job(parent)
        impl.invokeOnCompletion { cause -> if (cause == null) link.complete() else link.completeExceptionally(cause) }
        link.invokeOnCompletion { cause -> if (cause != null) impl.cancel(cause as? CancellationException ?: CancellationException("Parent job failed", cause)) }
        val handle = DisposableHandle { link.complete() }
        _parentHandle = if (parent is JobSupportBase) ChildHandleNode(parent, handle) else handle
    }

    abstract fun handlesException(): Boolean

    abstract fun onCancelComplete(): Boolean
}

/** The handle of a child attached to a JobSupportBase parent; disposing it detaches the child. */
class ChildHandleNode(@JvmField val job: JobSupportBase, handle: DisposableHandle) : DisposableHandle by handle
