package com.inet.viewer;

/**
 * Stand-in for one report view of the viewer.
 */
public interface ReportView
{
}
