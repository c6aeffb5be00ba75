package com.inet.guilib;

/**
 * Stand-in for the GUI library's background job with callbacks.
 */
public abstract class AsyncCallback<T, V> extends AsyncWorker<T, V>
{
}
