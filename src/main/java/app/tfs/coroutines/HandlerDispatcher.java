package app.tfs.coroutines;

import G0.t;

import K0.g_2;

import d1.G_2;
import d1.T_2;
import d1.m_2;

import g0.D_2;

import java.util.concurrent.TimeUnit;

public final class HandlerDispatcher extends G_2 implements T_2 {
    private final D_2 handler;

    public HandlerDispatcher(D_2 handler) {
        super();
        this.handler = handler;
    }

    private final void resumeWithUnit(m_2 continuation) {
        continuation.g(this, t.a);
    }

    @Override
    public void dispatch(g_2 context, Runnable block) {
        handler.e(block);
    }

    /**
     * Equality uses handler identity, not the handler's own equals, so two dispatchers over one
     * handler instance are interchangeable.
     */
    public boolean equals(Object obj) {
        return (obj instanceof HandlerDispatcher) && ((HandlerDispatcher) obj).handler == this.handler;
    }

    @Override
    public void g(long timeMillis, m_2 continuation) {
        // Dispose the scheduled task when the continuation is cancelled.
        CancellationSupport.disposeOnCancellation(continuation,
                handler.f(() -> this.resumeWithUnit(continuation), timeMillis, TimeUnit.MILLISECONDS));
    }

    public int hashCode() {
        // Identity hash keeps hashCode consistent with the identity test in equals.
        return System.identityHashCode(handler);
    }

    @Override
    public String toString() {
        return handler.toString();
    }
}
