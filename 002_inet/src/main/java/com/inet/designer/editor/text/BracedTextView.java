/*
 * Renders an element as a fixed string wrapped in curly braces and treats it as one unit for the
 * caret. Clicks and model positions snap to either the element's start offset or its end offset.
 */
package com.inet.designer.editor.text;

import com.inet.html.views.ContentView;

import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;

/**
 * A view that shows the given text of an element enclosed in curly braces.
 *
 */
class BracedTextView extends ContentView
{

    private String bracedText;

    BracedTextView( Element elem, String text )
    {
        super( elem );
        // The braces are added once here, so every length used below includes both of them; a text
        // "ab" gives the 4-character "{ab}".
        this.bracedText = '{' + text + '}';
    }

    protected String getText()
    {
        return bracedText;
    }

    protected Segment getSegment() throws BadLocationException
    {
        String text = getText();
        return new Segment( text.toCharArray(), 0, text.length() );
    }

    @Override
    public int viewToModel( float fx, float fy, Shape a, Position.Bias[] bias )
    {
        // A hit position greater than start plus braced length minus 3 maps to the end offset, and
        // any other position maps to the start. With start 10 and "{ab}", positions above 11 go to
        // the end.
        return super.viewToModel( fx, fy, a, bias ) > getStartOffset() + getText().length() - 3 ? getEndOffset()
                        : getStartOffset();
    }

    public int getTextLength()
    {
        return getText().length();
    }

    @Override
    public Shape modelToView( int pos, Shape a, Position.Bias b ) throws BadLocationException
    {
        // Any position after the start is moved to start plus the braced length, so the shape
        // returned lies after the whole braced text, never inside it.
        if( pos > getStartOffset() )
        {
            pos = getStartOffset() + getText().length();
        }
        return super.modelToView( pos, a, b );
    }

    public boolean isBreakable()
    {
        return true;
    }

}
