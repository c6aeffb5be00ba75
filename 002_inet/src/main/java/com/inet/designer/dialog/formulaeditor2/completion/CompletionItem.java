package com.inet.designer.dialog.formulaeditor2.completion;

import java.awt.Point;
import java.util.ArrayList;

import javax.swing.Icon;

/**
 * Represents an auto-completion entry of the auto-completion popup.
 */
public class CompletionItem {

    private String text = ""; // The text to be inserted.

    private String detail = ""; // The text returned by the default display text.

    private Icon icon = null;

    /**
     * Each point holds a range of the inserted text, with x as the start offset and y as the end
     * offset, not a screen position.
     */
    private ArrayList<Point> points = new ArrayList<>();

    /**
     * Constructor for the completion entry.
     *
     * @param label is the text to be inserted.
     */

    public CompletionItem(String label) {
        this.text = label;

    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text the text to set
     */
    protected void setText( String text ) {
        this.text = text;
    }

    /**
     * @return the points
     */
    public ArrayList<Point> getPoints() {
        return points;
    }

    /**
     * Adds a range, stored as a point of start and end offset.
     *
     * @param start the start offset of the range
     * @param end the end offset of the range
     */
    protected void addPoint( int start, int end ) {
        // Ranges are only appended, so they keep the order in which the subclasses build their
        // text.
        points.add( new Point( start, end ) );
    }

    /**
     * Checks if the completion item fits the user input.
     *
     * @param userInput is the prefix the user typed into the editor.
     * @return true if it fits or false in any other case.
     */
    public boolean matchesPrefix( String userInput ) {
        // A null input never matches, while an empty input matches every item because every string
        // starts with "".
        if( userInput != null ) {
            // Only the item text is trimmed, so input with leading or trailing blanks can fail to
            // match.
            return getText().toLowerCase().trim().startsWith( userInput.toLowerCase() );
        } else {
            return false;
        }
    }

    /**
     * @return the icon
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * @param icon the icon to set
     */
    public void setIcon( Icon icon ) {
        this.icon = icon;
    }

    /**
     * Overload this method in sub classes to paint you UI using html.
     *
     * @param html is true if the element is not currently selected
     * @return a html string
     */
    public String getDisplayText( boolean html ) {

        // Stays empty unless a subclass overrides this method, because nothing in this class sets
        // detail.
        return detail;
    }

    @Override
    public String toString() {
        // The list and any plain text view show the non-html form.
        return getDisplayText( false );
    }

}
