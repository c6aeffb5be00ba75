package com.inet.viewer;

/**
 * Stand-in for the viewer's print job.
 */
public class PrinterJobProgress extends Progress
{
}
