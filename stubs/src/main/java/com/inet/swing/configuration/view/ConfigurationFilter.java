package com.inet.swing.configuration.view;

/**
 * Stand-in for the Swing library's configuration filter.
 */
public class ConfigurationFilter
{
}
