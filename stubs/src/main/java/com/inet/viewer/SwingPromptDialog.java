package com.inet.viewer;

/**
 * Stand-in for the viewer's prompt dialog.
 */
public class SwingPromptDialog
{
}
