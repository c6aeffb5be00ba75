/*
 * Stand-in for the report engine's the Factur-X settings of a report.
 */
package com.inet.report;

/**
 * The Factur-X settings of a report.
 */
public class FacturXSettings
{
}
