// Stand-in for the JBuilder OpenTools API's exception for a URL of its virtual file system that can
// not be used.
package com.borland.primetime.vfs;

/**
 * Thrown if a URL of the virtual file system can not be used.
 */
public class InvalidUrlException extends Exception
{
    private static final long serialVersionUID = 1L;
}
