// Stand-in for the JBuilder OpenTools API's exception with which a listener refuses a change.
package com.borland.primetime.util;

/**
 * Thrown by a listener that refuses a change.
 */
public class VetoException extends Exception
{
    private static final long serialVersionUID = 1L;
}
