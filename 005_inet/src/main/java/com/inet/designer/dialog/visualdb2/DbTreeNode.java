package com.inet.designer.dialog.visualdb2;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Tree node of a data source tree.
 * <p>
 * The class provides a {@code DbTreeNode} specific {@code TreeNode} implementation based on
 * {@code DefaultMutableTreeNode}.
 */
public class DbTreeNode extends DefaultMutableTreeNode {

    /**
     * Types of nodes in the data source tree.
     */
    public static enum NodeType {
        /** Root node. */
        ROOT,
        /** Node representing a database. */
        DB,
        /** Node representing a table. */
        TABLE,
        /** Node representing a view. */
        VIEW,
        /** Node representing a stored procedure. */
        SP,
        /** Node representing a command object. */
        COMMAND
    }

    /**
     * Never null after construction.
     */
    private NodeType nodeType;

    /**
     * findAncestor matches on both the type and this flag, so a marker and a non-marker node of
     * the same type are told apart.
     */
    private boolean marker;

    /**
     * Creates a non-marker tree node with the give type and user object.
     * 
     * @param userObject the user object to store in the node
     * @param type the node type, must not be {@code null}
     * @throws IllegalArgumentException if parameter {@code type} is null
     * @see #DbTreeNode(Object, NodeType, boolean)
     */
    public DbTreeNode( Object userObject, NodeType type ) {
        this( userObject, type, false );
    }

    /**
     * Creates a tree node with the give type, user object and marker flag.
     * 
     * @param userObject the user object to store in the node
     * @param type the node type, must not be {@code null}
     * @param marker whether the node is a marker
     * @throws IllegalArgumentException if parameter {@code type} is null
     */
    public DbTreeNode( Object userObject, NodeType type, boolean marker ) {
        super( userObject );
        if( type == null ) {
            throw new IllegalArgumentException( "param 'type' is null" );
        }
        this.nodeType = type;
        this.marker = marker;
    }

    /**
     * Returns the type of this node.
     * 
     * @return the type of this node
     */
    public NodeType getNodeType() {
        return nodeType;
    }

    /**
     * Returns the parent node. Same as {@link #getParent()}, but without cast.
     * 
     * @return the parent node
     */
    public DbTreeNode getParentNode() {
        // Assumes every parent is a DbTreeNode; any other parent throws a ClassCastException. The
        // root returns null. This calls super.getParent() rather than getParent(), which avoids
        // endless recursion with the override below.
        return (DbTreeNode)super.getParent();
    }

    /**
     * Returns the child with specified index. Same as {@link #getChildAt(int)}, but without cast.
     * 
     * @param index the index of the child to return
     * @return the child with specified index
     */
    public DbTreeNode getChildNode( int index ) {
        // Assumes every child is a DbTreeNode; any other child throws a ClassCastException.
        return (DbTreeNode)super.getChildAt( index );
    }

    /**
     * Returns the nearest ancestor of this node with the given type and marker flag (or this node, if matched) or
     * {@code null} if no such ancestor exists.
     * 
     * @param type the type to search
     * @param marker the marker flag to search
     * @return the resulting ancestor
     */
    public DbTreeNode findAncestor( NodeType type, boolean marker ) {
        // Starts at this node, so the node itself can match. Stops after the root, whose parent is
        // null.
        for( DbTreeNode aNode = this; aNode != null; aNode = aNode.getParentNode() ) {
            if( aNode.getNodeType() == type && aNode.isMarker() == marker ) {
                return aNode;
            }
        }
        return null;
    }

    /**
     * Returns whether the node is a marker.
     * 
     * @return whether the node is a marker
     */
    public boolean isMarker() {
        return marker;
    }

    /**
     * Returns whether the node is of the given type.
     * 
     * @param type the type to test against this node
     * @return whether the node is of the given type
     */
    public boolean isOfType( NodeType type ) {
        // A null type always gives false, because nodeType is never null.
        return type == getNodeType();
    }

    /**
     * Routed through the casting helper, so a child of another class fails as soon as it is
     * accessed.
     */
    @Override
    public TreeNode getChildAt( int index ) {
        return getChildNode( index );
    }

    @Override
    public TreeNode getParent() {
        return getParentNode();
    }

}
