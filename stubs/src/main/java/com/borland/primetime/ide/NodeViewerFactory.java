// Stand-in for the JBuilder OpenTools API's factory of node viewers that a plug-in registers with
// the IDE.
package com.borland.primetime.ide;

/**
 * Creates the viewers for the nodes that a plug-in can show.
 */
public interface NodeViewerFactory
{
}
