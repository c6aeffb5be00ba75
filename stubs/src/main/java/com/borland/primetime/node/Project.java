// Stand-in for the JBuilder OpenTools API's project: the root node of a project tree that keeps its
// nodes.
package com.borland.primetime.node;

import java.util.ArrayList;
import java.util.List;

/**
 * A project: the root of a tree of nodes.
 */
public class Project extends Node
{
    private final List<Node> nodes = new ArrayList<>();

    /**
     * Creates an empty project.
     */
    public Project()
    {
        super( null, null );
    }

    /**
     * Adds a node to the project.
     *
     * @param node the node
     */
    void addNode( Node node )
    {
        nodes.add( node );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Node[] getChildren()
    {
        return nodes.toArray( new Node[0] );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasChildren()
    {
        return !nodes.isEmpty();
    }
}
