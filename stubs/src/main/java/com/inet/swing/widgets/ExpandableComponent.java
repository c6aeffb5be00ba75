/*
 * Stand-in for the Swing library's expandable section: a title above a content that a click on the title shows or
 * hides.
 */
package com.inet.swing.widgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
 * A section with a title and a content. The mouse handler, added to the title, shows or hides the content.
 */
public class ExpandableComponent extends JPanel
{
    private Component content;

    private boolean expanded;

    private final MouseListener mouseHandler = new MouseAdapter()
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void mouseClicked( MouseEvent e )
        {
            setExpanded( !expanded );
        }
    };

    /**
     * Creates an expanded section.
     * @param name the name of the component
     */
    public ExpandableComponent( String name )
    {
        this( name, true );
    }

    /**
     * Creates a section.
     * @param expanded whether the content is shown at start
     */
    public ExpandableComponent( boolean expanded )
    {
        this( null, expanded );
    }

    /**
     * Creates a section.
     * @param name the name of the component
     * @param expanded whether the content is shown at start
     */
    public ExpandableComponent( String name, boolean expanded )
    {
        super( new BorderLayout() );
        setName( name );
        this.expanded = expanded;
    }

    /**
     * Sets the title above the content.
     * @param title the title component
     */
    public void addTitle( Component title )
    {
        add( title, BorderLayout.NORTH );
    }

    /**
     * Sets the content.
     * @param content the content
     */
    public void addContent( Component content )
    {
        this.content = content;
        content.setVisible( expanded );
        add( content, BorderLayout.CENTER );
    }

    /**
     * Returns the content.
     * @return the content or null
     */
    public Component getContent()
    {
        return content;
    }

    /**
     * Returns the mouse listener that shows or hides the content on a click; it is added to the title.
     * @return the listener
     */
    public MouseListener getMouseHandler()
    {
        return mouseHandler;
    }

    /**
     * Shows or hides the content.
     * @param expanded true to show
     */
    public void setExpanded( boolean expanded )
    {
        this.expanded = expanded;
        if( content != null )
        {
            content.setVisible( expanded );
        }
        revalidate();
        repaint();
    }
}
