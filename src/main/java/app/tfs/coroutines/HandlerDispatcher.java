/*
 * Lets Kotlin coroutines run on an RxJava Scheduler. Each dispatched block goes to the scheduler,
 * and each delay is a timed task on that scheduler that resumes the coroutine when it fires.
 * Equality, hash code and text all come from the wrapped scheduler instance.
 */
package app.tfs.coroutines;

import io.reactivex.rxjava3.core.Scheduler;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;

import kotlinx.coroutines.rx3.RxAwaitKt;

import java.util.concurrent.TimeUnit;

public final class HandlerDispatcher extends CoroutineDispatcher implements Delay {
    private final Scheduler handler;

    public HandlerDispatcher(Scheduler handler) {
        super();
        this.handler = handler;
    }

    /**
     * Resumes without dispatching again, since the timed task already runs on the scheduler.
     */
    private final void resumeWithUnit(CancellableContinuation<? super Unit> continuation) {
        continuation.resumeUndispatched(this, Unit.INSTANCE);
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        handler.scheduleDirect(block);
    }

    /**
     * Compares the schedulers by identity, which matches hashCode's identityHashCode, so equal
     * dispatchers also share a hash.
     */
    public boolean equals(Object obj) {
        return (obj instanceof HandlerDispatcher) && ((HandlerDispatcher) obj).handler == this.handler;
    }

    /**
     * A delay of timeMillis schedules one task on the wrapped scheduler, and that task resumes the
     * continuation with Unit.
     */
    @Override
    public void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation<? super Unit> continuation) {
        // Dispose the scheduled task when the continuation is cancelled.
        RxAwaitKt.disposeOnCancellation(continuation,
                handler.scheduleDirect(() -> this.resumeWithUnit(continuation), timeMillis, TimeUnit.MILLISECONDS));
    }

    /**
     * Falls back to the Delay interface's default implementation instead of handling the call
     * here.
     */
    @Override
    public Object delay(long time, Continuation<? super Unit> continuation) {
        return Delay.DefaultImpls.delay(this, time, continuation);
    }

    @Override
    public DisposableHandle invokeOnTimeout(long timeMillis, Runnable block, CoroutineContext context) {
        return Delay.DefaultImpls.invokeOnTimeout(this, timeMillis, block, context);
    }

    public int hashCode() {
        return System.identityHashCode(handler);
    }

    @Override
    public String toString() {
        return handler.toString();
    }
}
