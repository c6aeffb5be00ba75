// Stand-in for the JBuilder OpenTools API's file node: a node of a project for one file; file
// extensions are registered with the node class that the IDE creates for such files.
package com.borland.primetime.node;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import com.borland.primetime.vfs.InvalidUrlException;
import com.borland.primetime.vfs.Url;

/**
 * A node of a project for one file.
 */
public class FileNode extends Node
{
    private static final Map<String, Class<?>> NODE_CLASSES = new HashMap<>();

    private final Url                          url;

    /**
     * Creates the node and adds it to the project.
     *
     * @param project the project
     * @param parent the parent node
     * @param url the file
     * @throws DuplicateNodeException if the project has a node for this file already
     */
    public FileNode( Project project, Node parent, Url url ) throws DuplicateNodeException
    {
        super( project, parent );
        this.url = url;
        if( project != null )
        {
            for( Node node : project.getChildren() )
            {
                if( node instanceof FileNode && ((FileNode)node).getUrl().getFile().equals( url.getFile() ) )
                {
                    throw new DuplicateNodeException();
                }
            }
            project.addNode( this );
        }
    }

    /**
     * Registers the node class for the files with an extension.
     *
     * @param extension the file extension without dot
     * @param description the description of the file type
     * @param nodeClass the node class, a subclass of FileNode
     * @param icon the icon of the file type
     */
    public static void registerFileNodeClass( String extension, String description, Class<?> nodeClass, Icon icon )
    {
        NODE_CLASSES.put( extension, nodeClass );
    }

    /**
     * Returns the node class registered for a file extension.
     *
     * @param extension the file extension without dot
     * @return the node class or null
     */
    public static Class<?> getFileNodeClass( String extension )
    {
        return NODE_CLASSES.get( extension );
    }

    /**
     * Returns the file of the node.
     *
     * @return the file
     */
    public Url getUrl()
    {
        return url;
    }

    /**
     * Returns the icon shown for the node.
     *
     * @return the icon, null here
     */
    public Icon getDisplayIcon()
    {
        return null;
    }

    /**
     * Whether the file has unsaved changes.
     *
     * @return false here: a plain file node does not edit its file
     */
    public boolean isModified()
    {
        return false;
    }

    /**
     * Saves the file; a plain file node has nothing to save.
     *
     * @throws IOException if writing fails
     * @throws InvalidUrlException if the file can not be written
     */
    public void save() throws IOException, InvalidUrlException
    {
        // nothing edited
    }

    /**
     * Drops unsaved changes; a plain file node has none.
     *
     * @throws IOException if reading fails
     */
    public void revert() throws IOException
    {
        // nothing edited
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Node[] getChildren()
    {
        return new Node[0];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasChildren()
    {
        return false;
    }
}
