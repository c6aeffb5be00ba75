package com.inet.designer.editor.border;

import com.inet.designer.editor.BoxPart;
import com.inet.designer.editor.DesignElement;
import com.inet.designer.editor.LineEditor;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * Picks the inner (line painting) and outer (selection) border of an element editor from the kind
 * of element.
 */
public class BorderFactory2
{

    /**
     * Shared box border instance.
     */
    static final Border boxBorder = new BoxBorder();

    /**
     * A dummy border that just passes the insets of the Components border through. It
     * is used by the editor.
     */
    static class PassthroughBorder extends BaseBorder
    {
        /**
         * @see com.inet.designer.editor.border.BaseBorder#getEditorInsets(java.awt.Component)
         */
        @Override
        public Insets getEditorInsets( Component a_comp )
        {
            // BaseBorder does not override getBorderInsets, so AbstractBorder supplies the value.
            // That value is all zeros.
            return getBorderInsets( a_comp );
        }
    }

    /**
     * A reference to a PassthroughBorder. We do not want to create them every time
     * the borders are instantiated, so we cache a reference to one.
     */
    private static final BaseBorder transparentBorder = new PassthroughBorder();

    /**
     * Creates a compound border for a DesignElement.
     * 
     * @param de The DesignElement to create a border for.
     * @return The border for the element.
     */
    public static CompoundEditorBorder createBorder( DesignElement de )
    {
        BaseBorder ib;
        if( de instanceof LineEditor )
        {
            // A line editor gets the shared instance. The class has no fields, so one object can
            // serve every editor.
            ib = transparentBorder;
        }
        else if( de instanceof BoxPart )
        {
            ib = new BoxBorder();
        }
        else
        {
            ib = new BorderRenderer();
        }

        SelectionHandleBorder ob;
        // This check comes before isBorderEnabled, so a line editor always gets
        // ElementSelectionBorder.
        if( de instanceof LineEditor )
        {
            ob = new ElementSelectionBorder();
        }
        else if( de.isBorderEnabled() )
        {
            ob = new SelectedBorder();
        }
        else
        {
            // With the border disabled, only the right and bottom handles are offered.
            ob = new PartialSelectionBorder();
        }

        return new CompoundEditorBorder( ob, ib );
    }

}
