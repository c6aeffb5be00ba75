package com.inet.gui.annotations;

/**
 * Stand-in for the GUI library's marker for methods that must run on the event dispatch thread.
 */
public @interface EdtRequired
{
}
