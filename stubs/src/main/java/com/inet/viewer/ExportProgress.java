package com.inet.viewer;

/**
 * Stand-in for the viewer's export job.
 */
public class ExportProgress extends Progress
{
}
