// Stand-in for the JBuilder OpenTools API's node: an element of a project tree with its project and
// parent.
package com.borland.primetime.node;

/**
 * An element of a project tree.
 */
public abstract class Node
{
    private final Project project;

    private final Node    parent;

    /**
     * Creates a node.
     *
     * @param project the project of the node
     * @param parent the parent node, can be null
     */
    protected Node( Project project, Node parent )
    {
        this.project = project;
        this.parent = parent;
    }

    /**
     * Returns the project of the node.
     *
     * @return the project
     */
    public Project getProject()
    {
        return project;
    }

    /**
     * Returns the parent node.
     *
     * @return the parent or null
     */
    public Node getParent()
    {
        return parent;
    }

    /**
     * Returns the child nodes.
     *
     * @return the children
     */
    public abstract Node[] getChildren();

    /**
     * Whether the node has child nodes.
     *
     * @return true if it has children
     */
    public abstract boolean hasChildren();
}
