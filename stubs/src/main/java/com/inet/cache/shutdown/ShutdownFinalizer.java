// Stand-in for the server platform's shutdown callback: a task that the shutdown manager runs when
// the server stops.
package com.inet.cache.shutdown;

/**
 * A task that runs when the server shuts down.
 */
public interface ShutdownFinalizer
{
    /**
     * Called once when the server shuts down.
     */
    void onShutdown();

    /**
     * The order of this finalizer; finalizers with lower values run first.
     *
     * @return the order value
     */
    int order();
}
