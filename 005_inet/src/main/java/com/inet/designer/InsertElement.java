package com.inet.designer;

import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.util.ReportUtils;

import java.awt.Cursor;

/**
 * 
 * Encodes what kind of element to insert.
 *
 */
public enum InsertElement implements ToolCursor
{
    /**
     * Picture element
     */
    PICTURE(null, 46),
    /**
     * Line element
     */
    LINE("line.gif", 37),
    /**
     * Box element
     */
    BOX("box.gif", 38),
    /**
     * Text element
     */
    TEXT("text_16.png", 35),
    /**
     * Subreport element
     */
    SUBREPORT("subreport_16.png", 39),
    /**
     * JavaBean element
     */
    JAVABEAN("box.gif", 68),
    /**
     * Chart element
     */
    CHART("chart.png", 42),
    /**
     * Crosstab element
     */
    CROSSTAB("crosstab.gif", 49),
    /**
     * Signature element
     */
    SIGNATUR("signature_16.png", 70),
    
    /**
     * Form field element
     */    
    FORMFIELD("formfield_16.png", 71),
    
    /**
     * Interactive sorting element
     */    
    INTERACTIVESORTING("Sort_Int_16.png", 72);

    private String statusText;
    private Cursor cursor;
    private int typeCode;

    private InsertElement( String cursorIcon, int typeCode )
    {
        // Each constant builds its status text and cursor once, at class initialization, using the
        // language that is active at that moment.
        statusText = LanguageMessages.getMessage( "Status.insert" ) + " : "
            + ReportUtils.getElementTypeName( typeCode ); //$NON-NLS-1$ //$NON-NLS-2$
        // PICTURE passes a null icon name, which gives the default cursor.
        this.cursor = DesignerIcons.getCrosshairCursor( cursorIcon );
        this.typeCode = typeCode;
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription()
    {
        return statusText;
    }

    /** {@inheritDoc} */
    @Override
    public Cursor getCursor()
    {
        return cursor;
    }

    /**
     * @return the type code for the insert element
     */
    public int getTypeCode()
    {
        return typeCode;
    }
}
