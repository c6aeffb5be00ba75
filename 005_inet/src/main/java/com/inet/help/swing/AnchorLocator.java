package com.inet.help.swing;

import com.inet.html.css.HTML;

import java.awt.Rectangle;

import javax.annotation.Nonnull;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

/**
 * Locates an element by its {@link HTML.Attribute#ID} specified by an anchor name.
 *
 */
public class AnchorLocator implements HighlightLocator
{

    private String anchorId;

    /**
     * Instances only come from forAnchor, which never passes null.
     */
    private AnchorLocator( @Nonnull String anchor )
    {
        this.anchorId = anchor;
    }


    /**
     * @param anchor as String name, may be null
     * @return null if anchor is null, otherwise an {@link AnchorLocator} with the given anchor name
     */
    public static AnchorLocator forAnchor( String anchor )
    {
        if( anchor == null )
        {
            return null;
        }

        return new AnchorLocator( anchor );
    }

    @Override
    public Rectangle locate( HTMLDocument htmlDoc, JTextPane textPane, JComponent viewPort )
    {
        try
        {
            // The anchor name is matched against element ids, not name attributes. A missing
            // element or a bad offset gives null.
            Element elem = htmlDoc.getElement( htmlDoc.getDefaultRootElement(), HTML.Attribute.ID, anchorId );
            if( elem == null )
            {
                return null;
            }

            // activate anchor
            Rectangle pos = textPane.modelToView( elem.getEndOffset() );
            int compHeight = viewPort.getHeight();
            // scroll into the middle
            int scrollY = pos.y + ( ( compHeight - pos.height ) / 2 );
            pos.y = scrollY;
            return pos;
        }
        catch( BadLocationException e )
        {
            return null;
        }
    }

}
