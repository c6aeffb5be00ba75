package com.inet.guilib;

/**
 * Stand-in for the GUI library's background job.
 */
public abstract class AsyncWorker<T, V>
{
}
