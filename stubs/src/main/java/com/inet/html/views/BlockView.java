/*
 * Stand-in for the HTML library's block view: a paragraph that wraps its text runs into lines and takes alignment,
 * indents and line height from the CSS values of its element.
 */
package com.inet.html.views;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ParagraphView;

import com.inet.html.InetHtmlDocument;
import com.inet.html.css.CSS;
import com.inet.html.parser.converter.LengthUnit;
import com.inet.html.parser.converter.TextAlign;

/**
 * A paragraph view that reads {@link CSS.Attribute#TEXT_ALIGN}, TEXT_INDENT, PADDING_LEFT, PADDING_RIGHT and
 * LINE_HEIGHT of its element.
 */
public class BlockView extends ParagraphView
{
    /**
     * Creates the view.
     * @param elem the element
     */
    public BlockView( Element elem )
    {
        super( elem );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setPropertiesFromAttributes()
    {
        super.setPropertiesFromAttributes();
        AttributeSet attr = getAttributes();
        Object align = attr.getAttribute( CSS.Attribute.TEXT_ALIGN );
        if( align instanceof TextAlign )
        {
            setJustification( ( (TextAlign)align ).getJustification() );
        }
        Object indent = attr.getAttribute( CSS.Attribute.TEXT_INDENT );
        if( indent instanceof LengthUnit )
        {
            firstLineIndent = (int)( (LengthUnit)indent ).getPixels( 0 );
        }
        Object left = attr.getAttribute( CSS.Attribute.PADDING_LEFT );
        Object right = attr.getAttribute( CSS.Attribute.PADDING_RIGHT );
        if( left instanceof LengthUnit || right instanceof LengthUnit )
        {
            setInsets( getTopInset(), left instanceof LengthUnit ? (short)( (LengthUnit)left ).getPixels( 0 ) : getLeftInset(),
                       getBottomInset(), right instanceof LengthUnit ? (short)( (LengthUnit)right ).getPixels( 0 ) : getRightInset() );
        }
        Object lineHeight = attr.getAttribute( CSS.Attribute.LINE_HEIGHT );
        if( lineHeight instanceof LengthUnit && ( (LengthUnit)lineHeight ).isRelative() )
        {
            setLineSpacing( Math.max( 0f, ( (LengthUnit)lineHeight ).getPixels( 1f ) - 1f ) );
        }
    }

    /**
     * {@inheritDoc} With the document property {@link InetHtmlDocument#PROPERTY_TAB_WIDTH} the tab stops are at
     * multiples of that width.
     */
    @Override
    public float nextTabStop( float x, int tabOffset )
    {
        Object width = getDocument().getProperty( InetHtmlDocument.PROPERTY_TAB_WIDTH );
        if( width instanceof Number && ( (Number)width ).intValue() > 0 )
        {
            float w = ( (Number)width ).floatValue();
            float start = getTabBase();
            return start + ( (int)( ( x - start ) / w ) + 1 ) * w;
        }
        return super.nextTabStop( x, tabOffset );
    }
}
