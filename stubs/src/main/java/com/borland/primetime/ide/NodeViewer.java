// Stand-in for the JBuilder OpenTools API's node viewer: a view that the IDE shows for an open node.
package com.borland.primetime.ide;

/**
 * A view of an open node.
 */
public interface NodeViewer
{
}
