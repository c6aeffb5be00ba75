package com.inet.viewer;

/**
 * Stand-in for the viewer's progress of a long running job.
 */
public abstract class Progress
{
}
