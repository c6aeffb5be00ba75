package com.inet.designer.dialog.formulaeditor2.completion;

import java.awt.Point;
import java.util.ArrayList;

import javax.swing.Icon;

/**
 * A completion item is a Textpart like a function, field or operator, additionally there are the information about
 * the position of the parameter in the text string.
 */
public class CompletionItem {

    /**
     * The text with the main information like formula.
     */
    private String text = "";

    /**
     * Returned by toDisplayString in this base class; nothing in this class changes it from empty,
     * so subclasses override toDisplayString to show real text.
     */
    private String description = "";

    private Icon icon = null;

    /**
     * This list contains the positions of the parameter like a method parameter.
     */
    private ArrayList<Point> positions = new ArrayList<Point>();

    /**
     * Create a completion item with the given text.
     * 
     * @param text The text for the item.
     */
    public CompletionItem( String text )
    {
        this.text = text;

    }

    /**
     * Get the text of the item.
     * 
     * @return The text of the item.
     */
    public String getText()
    {
        return text;
    }

    /**
     * Set the text for this item.
     * 
     * @param text The text for the item.
     */
    protected void setText( String text )
    {
        this.text = text;
    }

    /**
     * Get the positions of the parameter like a method parameter.<br>
     * Each entry is a point whose x is the start position and whose y is the end position of a parameter in the main
     * text.
     * 
     * @return The list of the positions.
     */
    public ArrayList<Point> getPositions()
    {
        // The live list is returned, so callers that change it change this item's positions.
        return positions;
    }

    /**
     * Add a position to the item. A position has a start and an end.
     * 
     * @param start The start of the position.
     * @param end The end of the position.
     */
    protected void addPosition( int start, int end )
    {
        // Point is reused as a range: x holds the start offset and y the end offset in the text,
        // with the end exclusive as built by the subclasses.
        positions.add( new Point( start, end ) );
    }

    /**
     * Check if this item is matching the text, for each item it can be different.<br>
     * The default implementation checks if the text of the item starts with the given text.
     * 
     * @param text The text to check.
     * @return True - this item matches the text<br>
     *         False - otherwise.
     */
    public boolean matches( String text )
    {
        if( text != null )
        {
            // Only the item text is trimmed, not the input, so an input with a leading space
            // matches nothing unless the item text starts the same way. An empty input matches
            // every item.
            return getText().toLowerCase().trim().startsWith( text.toLowerCase() );
        }
        return false;
    }

    /**
     * Get the icon for this item.
     * 
     * @return The icon for this item or <b>null</b> if no icon is set.
     * @see #setIcon(Icon)
     */
    public Icon getIcon()
    {
        return icon;
    }

    /**
     * Set the icon for this item.
     * 
     * @param icon The new icon of this item.<br>
     *            (Can be <b>null</b>).
     */
    public void setIcon( Icon icon )
    {
        this.icon = icon;

    }

    /**
     * Get the text that is displayed by this item.
     * 
     * @param html If true the text is wrapped by '&lt;html&gt;[TEXT]&lt;/html&gt;'.<br>
     *            If false the original text without any HTML is returned.
     * @return The text of this item as string.
     */
    public String toDisplayString( boolean html )
    {
        // The html flag is ignored here; subclasses that wrap text in HTML override this method.
        return description;
    }

    @Override
    public String toString()
    {
        return toDisplayString( false );
    }
}
