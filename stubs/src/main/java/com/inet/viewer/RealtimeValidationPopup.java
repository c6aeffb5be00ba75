package com.inet.viewer;

/**
 * Stand-in for the viewer's input validation popup.
 */
public class RealtimeValidationPopup
{
}
