package com.inet.swing.configuration.view;

/**
 * Stand-in for the Swing library's configuration panel.
 */
public class ConfigurationPanel extends com.inet.swing.control.ControlPanel
{
}
