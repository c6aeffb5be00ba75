package com.inet.report.filechooser.transferable;

import java.util.ArrayList;

/**
 * Simple implementation of CopySource representing an entire directory.
 */
public class DirectoryNode implements CopySource
{
    private final Object data;

    /**
     * Children keep insertion order and may repeat. getChildren returns this live list, so changes
     * made through it change the node.
     */
    private ArrayList<CopySource> children = new ArrayList<CopySource>();

    /**
     * Create a directory node.
     * 
     * @param data represents the directory
     */
    public DirectoryNode( Object data )
    {
        this.data = data;
    }

    /**
     * Add a CopySource to the children.
     * 
     * @param newChild child node
     */
    public void addChild( CopySource newChild )
    {
        children.add( newChild );
    }

    /**
     * List of the children for this node.
     * 
     * @return children's nodes
     */
    public ArrayList<CopySource> getChildren()
    {
        return children;
    }

    /**
     * Getter.
     * {@inheritDoc}
     */
    @Override
    public Object getData()
    {
        return data;
    }
}
