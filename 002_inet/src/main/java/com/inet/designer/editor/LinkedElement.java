package com.inet.designer.editor;

import com.inet.report.AbstractLineElement;
import com.inet.report.Element;
import com.inet.report.LineProperties;

import java.awt.Rectangle;

/**
 * Represents line elements which can reach from a start section into an end section.
 */
public abstract class LinkedElement extends DesignElement implements ActionSource {

    /**
     * Create an editor element for the model object.
     * 
     * @param parent The section, which is parent of the element
     * @param model The model data.
     * @param view the design view the elements belongs to
     */
    LinkedElement( Band parent, Element model, DesignView view ) {
        super( parent, model, view );
    }

    /**
     * @see com.inet.designer.editor.DesignElement#applyBoundsToElement()
     */
    @Override
    public void applyBoundsToElement() {
        // Converts absolute editor positions into positions relative to the start and end
        // sections.
        LineProperties props = (LineProperties)getElement();

        Band section = getEditor().sectionList.bandAtY( getTop() );
        int yStart = getTop() - section.getPosition();
        int yEnd = getBottom();

        // if any part above band goes outside the band, move the entire element down
        if( yStart < 0 ) {
            // Moves the end by the same amount, so the whole line shifts and its length is
            // unchanged.
            yEnd -= yStart;
            yStart = 0;
        }

        // The end section is looked up from the possibly shifted end, so a line may end in a
        // different band than it starts in.
        Band endBand = getEditor().sectionList.bandAtY( yEnd );
        yEnd -= endBand.getPosition();
        if( yEnd < 0 ) {
            yEnd = 0;
        }

        // update x- and y-values of properties
        props.setX( getLeft() );
        props.setY( yStart );
        props.setX2( getRight() );
        props.setY2( yEnd );

        setBand( section );
        setEndSection( endBand );
    }

    /**
     * @see com.inet.designer.editor.DesignElement#getElementBounds()
     */
    @Override
    Rectangle getElementBounds() {
        LineProperties props = (LineProperties)getElement();

        Rectangle newBounds;
        // Across sections the height runs to the end section: start at 100 with y = 10 and end
        // section at 500 with y2 = 20 give top 110 and height 410.
        if( getEndSection() != null ) {
            int top = props.getY() + getBand().getPosition();
            int height = props.getY2() + getEndSection().getPosition() - top;
            newBounds = new Rectangle( props.getX(),
                                       top,
                                       props.getX2() - props.getX(),
                                       height );
        } else {
            // Within one section the model's own width and height are used.
            newBounds = new Rectangle( props.getX(),
                                       props.getY() + getBand().getPosition(),
                                       props.getWidth(),
                                       props.getHeight() );
        }

        return newBounds;
    }

    void setEndSection( final Band endband ) {
        LineProperties props = (LineProperties)getElement();
        // A null end band or one equal to the start band is stored as no end section, so
        // getEndSection reports none.
        if( endband != null && endband != getBand() ) {
            props.setEndSection( endband.getSection() );
        } else {
            props.setEndSection( null );
        }
        getEditor().notifyEditor( this );
    }

    /**
     * @see com.inet.designer.editor.ActionSource#getEndSection()
     */
    @Override
    public Band getEndSection() {
        if( getElement() instanceof LineProperties ) {
            Band endSection = getEditor().findSectionModel( ( (LineProperties)getElement() ).getEndSection() );
            // An end section equal to the start section is treated as no end section.
            if( endSection == getBand() ) {
                return null;
            }
            return endSection;
        }
        return null;
    }

    /**
     * @see com.inet.designer.editor.DesignElement#getHandleMode()
     */
    @Override
    public int getHandleMode() {
        if( getEndSection() == null ) {
            return super.getHandleMode();
        }
        // Only spanning lines get a special cursor: element type 37 returns 2, and every other
        // type returns 0.
        if( getElement().getType() == 37 ) {
            return 2;
        }
        return 0;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Format is "EditorClass()/ModelClass(x1=.., y1=.., x2=.., y2=.., )"; the model part is
        // added only for line elements.
        StringBuffer buffer = new StringBuffer();
        String className = getClass().getName();
        buffer.append( className.substring( className.lastIndexOf( '.' ) + 1 ) );
        buffer.append( '(' );
        buffer.append( ')' );
        buffer.append( '/' );
        if( getElement() instanceof AbstractLineElement ) {
            AbstractLineElement line = (AbstractLineElement)getElement();
            className = line.getClass().getName();
            buffer.append( className.substring( className.lastIndexOf( '.' ) + 1 ) );
            buffer.append( '(' );
            buffer.append( "x1=" );
            buffer.append( line.getX() );
            buffer.append( ", " );
            buffer.append( "y1=" );
            buffer.append( line.getY() );
            buffer.append( ", " );
            buffer.append( "x2=" );
            buffer.append( line.getX2() );
            buffer.append( ", " );
            buffer.append( "y2=" );
            buffer.append( line.getY2() );
            buffer.append( ", " );
            buffer.append( ')' );
        }
        return buffer.toString();
    }

}
