package com.inet.designer.editor;

import com.inet.report.Element;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * This edit controller can handle multiple {@link DesignElement} visible for one underlying model object.
 */
public abstract class ReportEditPart extends DesignElement
{

    private ArrayList<DesignElement> children = new ArrayList<DesignElement>();

    /**
     * Create this edit controller.
     * 
     * @param band the band at which the element exists
     * @param formatElement the format element
     * @param editorPane the editor at which the controller is added
     */
    public ReportEditPart( Band band, Element formatElement, DesignView editorPane )
    {
        super( band, formatElement, editorPane );
    }

    @Override
    public void updateBounds( Rectangle bounds )
    {
        super.updateBounds( bounds );

        // Field initializers run only after the superclass constructor, so children is still null
        // if updateBounds is called during that constructor.
        if( children != null )
        {
            for( int i = 0; i < children.size(); i++ )
            {
                // recalculate the children bounds based upon the parent element
                DesignElement ap = children.get( i );
                // Only the position of each child is recomputed from the offset between the child
                // and parent elements; the child's width and height are kept.
                Rectangle b = ap.getEditBounds();
                b.x = ap.getElement().getX() - getElement().getX() + bounds.x;
                b.y = ap.getElement().getY() - getElement().getY() + bounds.y;
                children.get( i ).updateBounds( b );
            }
        }
    }

    public ArrayList<DesignElement> getChildren()
    {
        return children;
    }

    @Override
    void setBand( Band band )
    {
        super.setBand( band );
        // Same null guard as in updateBounds, for calls made while the superclass constructor
        // runs.
        if( children != null )
        {
            for( int i = 0; i < children.size(); i++ )
            {
                children.get( i ).setBand( band );
            }
        }
    }

    @Override
    public void cleanUp()
    {
        // Each child is removed from the editor before the list is cleared, so none stays visible
        // after cleanup.
        for( int i = children.size() - 1; i >= 0; i-- )
        {
            DesignElement child = children.get( i );
            getEditor().remove( child );
        }
        children.clear();
    }

    /**
     * Check whether this edit controller accepts the given element.
     * 
     * @param newElement the format element
     * @return true if this controller accepts the element
     */
    abstract boolean accepts( Element newElement );

}
