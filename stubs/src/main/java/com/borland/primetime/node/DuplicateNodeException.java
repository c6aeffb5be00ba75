// Stand-in for the JBuilder OpenTools API's exception for a node that already exists in a project.
package com.borland.primetime.node;

/**
 * Thrown if a project holds a node for the same URL already.
 */
public class DuplicateNodeException extends Exception
{
    private static final long serialVersionUID = 1L;
}
