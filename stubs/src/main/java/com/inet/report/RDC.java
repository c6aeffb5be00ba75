/*
 * Stand-in for the report engine's the report design access point: creates, loads and saves reports.
 */
package com.inet.report;

/**
 * The report design access point: creates, loads and saves reports.
 */
public class RDC
{
}
