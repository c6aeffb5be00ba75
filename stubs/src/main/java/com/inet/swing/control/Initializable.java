/*
 * Stand-in for the Swing library's lazy initialization of a control page.
 */
package com.inet.swing.control;

/**
 * A control that fills its content on the first request.
 */
public interface Initializable
{
    /**
     * Fills the content.
     */
    public void init();
}
