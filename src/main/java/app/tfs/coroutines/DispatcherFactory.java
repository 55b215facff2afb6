package app.tfs.coroutines;

import d1.G_2;

import g0.D_2;

public abstract class DispatcherFactory {
    public static final G_2 wrap(D_2 s) {
        // Each call builds a new dispatcher, but wrappers around the same handler instance compare
        // equal.
        return new HandlerDispatcher(s);
    }
}
