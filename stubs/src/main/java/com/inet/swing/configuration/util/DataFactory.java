package com.inet.swing.configuration.util;

/**
 * Stand-in for the Swing library's configuration data source.
 */
public interface DataFactory
{
}
