/*
 * Stand-in for the report engine's the status of an engine run.
 */
package com.inet.report;

/**
 * The status of an engine run.
 */
public class EngineStatus
{
}
