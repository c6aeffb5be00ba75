/*
 * Stand-in for the report engine's a user specified order of groups.
 */
package com.inet.report;

/**
 * A user specified order of groups.
 */
public class SpecifiedOrder
{
}
