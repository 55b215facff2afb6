/*
 * Wraps an RxJava Scheduler as a coroutine dispatcher by returning a new HandlerDispatcher around
 * it.
 */
package app.tfs.coroutines;

import io.reactivex.rxjava3.core.Scheduler;

import kotlinx.coroutines.CoroutineDispatcher;

public abstract class DispatcherFactory {
    public static final CoroutineDispatcher wrap(Scheduler s) {
        return new HandlerDispatcher(s);
    }
}
