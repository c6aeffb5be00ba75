/*
 * Stand-in for the report engine's element of a report section: keeps its position, size, general, border and
 * hyperlink properties and the field it shows; renders nothing.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of a section of a report.
 */
public abstract class Element extends ReportComponent implements GeneralProperties, BorderProperties, HyperlinkProperties, ReferenceHolder
{
    private boolean canGrow;
    private int canGrowCount;
    private int horAlign;
    private boolean keepTogether;
    private boolean suppress;
    private boolean suppressIfDuplicated;
    private String toolTipsText;
    private int backColor;
    private int foreColor;
    private int leftLineStyle;
    private int rightLineStyle;
    private int topLineStyle;
    private int bottomLineStyle;
    private boolean closeBorderOnPageBreak;
    private boolean dropShadow;
    private String hyperlinkUrl;

    @Override
    public boolean isCanGrow()
    {
        return canGrow;
    }

    @Override
    public void setCanGrow( boolean canGrow )
    {
        this.canGrow = canGrow;
    }

    @Override
    public int getCanGrowCount()
    {
        return canGrowCount;
    }

    @Override
    public FormulaField getCanGrowFormula()
    {
        return formula( "can grow" );
    }

    @Override
    public void setCanGrowFormula( FormulaField canGrowFormula )
    {
        setFormula( "can grow", canGrowFormula );
    }

    @Override
    public int getHorAlign()
    {
        return horAlign;
    }

    @Override
    public void setHorAlign( int horAlign )
    {
        this.horAlign = horAlign;
    }

    @Override
    public FormulaField getHorAlignFormula()
    {
        return formula( "horizontal align" );
    }

    @Override
    public void setHorAlignFormula( FormulaField horAlignFormula )
    {
        setFormula( "horizontal align", horAlignFormula );
    }

    @Override
    public boolean isKeepTogether()
    {
        return keepTogether;
    }

    @Override
    public void setKeepTogether( boolean keepTogether )
    {
        this.keepTogether = keepTogether;
    }

    @Override
    public FormulaField getKeepTogetherFormula()
    {
        return formula( "keep together" );
    }

    @Override
    public void setKeepTogetherFormula( FormulaField keepTogetherFormula )
    {
        setFormula( "keep together", keepTogetherFormula );
    }

    @Override
    public boolean isSuppress()
    {
        return suppress;
    }

    @Override
    public void setSuppress( boolean suppress )
    {
        this.suppress = suppress;
    }

    @Override
    public FormulaField getSuppressFormula()
    {
        return formula( "suppress" );
    }

    @Override
    public void setSuppressFormula( FormulaField suppressFormula )
    {
        setFormula( "suppress", suppressFormula );
    }

    @Override
    public boolean isSuppressIfDuplicated()
    {
        return suppressIfDuplicated;
    }

    @Override
    public void setSuppressIfDuplicated( boolean suppressIfDuplicated )
    {
        this.suppressIfDuplicated = suppressIfDuplicated;
    }

    @Override
    public FormulaField getSuppressIfDuplicatedFormula()
    {
        return formula( "suppress if duplicated" );
    }

    @Override
    public void setSuppressIfDuplicatedFormula( FormulaField suppressIfDuplicatedFormula )
    {
        setFormula( "suppress if duplicated", suppressIfDuplicatedFormula );
    }

    @Override
    public String getToolTipsText()
    {
        return toolTipsText;
    }

    @Override
    public void setToolTipsText( String toolTipsText )
    {
        this.toolTipsText = toolTipsText;
    }

    @Override
    public FormulaField getToolTipsTextFormula()
    {
        return formula( "quick info text" );
    }

    @Override
    public void setToolTipsTextFormula( FormulaField toolTipsTextFormula )
    {
        setFormula( "quick info text", toolTipsTextFormula );
    }

    @Override
    public int getBackColor()
    {
        return backColor;
    }

    @Override
    public void setBackColor( int backColor )
    {
        this.backColor = backColor;
    }

    @Override
    public FormulaField getBackColorFormula()
    {
        return formula( "background color" );
    }

    @Override
    public void setBackColorFormula( FormulaField backColorFormula )
    {
        setFormula( "background color", backColorFormula );
    }

    @Override
    public int getForeColor()
    {
        return foreColor;
    }

    @Override
    public void setForeColor( int foreColor )
    {
        this.foreColor = foreColor;
    }

    @Override
    public FormulaField getForeColorFormula()
    {
        return formula( "border color" );
    }

    @Override
    public void setForeColorFormula( FormulaField foreColorFormula )
    {
        setFormula( "border color", foreColorFormula );
    }

    @Override
    public int getLeftLineStyle()
    {
        return leftLineStyle;
    }

    @Override
    public void setLeftLineStyle( int leftLineStyle )
    {
        this.leftLineStyle = leftLineStyle;
    }

    @Override
    public FormulaField getLeftLineStyleFormula()
    {
        return formula( "left border" );
    }

    @Override
    public void setLeftLineStyleFormula( FormulaField leftLineStyleFormula )
    {
        setFormula( "left border", leftLineStyleFormula );
    }

    @Override
    public int getRightLineStyle()
    {
        return rightLineStyle;
    }

    @Override
    public void setRightLineStyle( int rightLineStyle )
    {
        this.rightLineStyle = rightLineStyle;
    }

    @Override
    public FormulaField getRightLineStyleFormula()
    {
        return formula( "right border" );
    }

    @Override
    public void setRightLineStyleFormula( FormulaField rightLineStyleFormula )
    {
        setFormula( "right border", rightLineStyleFormula );
    }

    @Override
    public int getTopLineStyle()
    {
        return topLineStyle;
    }

    @Override
    public void setTopLineStyle( int topLineStyle )
    {
        this.topLineStyle = topLineStyle;
    }

    @Override
    public FormulaField getTopLineStyleFormula()
    {
        return formula( "top border" );
    }

    @Override
    public void setTopLineStyleFormula( FormulaField topLineStyleFormula )
    {
        setFormula( "top border", topLineStyleFormula );
    }

    @Override
    public int getBottomLineStyle()
    {
        return bottomLineStyle;
    }

    @Override
    public void setBottomLineStyle( int bottomLineStyle )
    {
        this.bottomLineStyle = bottomLineStyle;
    }

    @Override
    public FormulaField getBottomLineStyleFormula()
    {
        return formula( "bottom border" );
    }

    @Override
    public void setBottomLineStyleFormula( FormulaField bottomLineStyleFormula )
    {
        setFormula( "bottom border", bottomLineStyleFormula );
    }

    @Override
    public boolean isCloseBorderOnPageBreak()
    {
        return closeBorderOnPageBreak;
    }

    @Override
    public void setCloseBorderOnPageBreak( boolean closeBorderOnPageBreak )
    {
        this.closeBorderOnPageBreak = closeBorderOnPageBreak;
    }

    @Override
    public FormulaField getCloseBorderOnPageBreakFormula()
    {
        return formula( "close border on page break" );
    }

    @Override
    public void setCloseBorderOnPageBreakFormula( FormulaField closeBorderOnPageBreakFormula )
    {
        setFormula( "close border on page break", closeBorderOnPageBreakFormula );
    }

    @Override
    public boolean isDropShadow()
    {
        return dropShadow;
    }

    @Override
    public void setDropShadow( boolean dropShadow )
    {
        this.dropShadow = dropShadow;
    }

    @Override
    public FormulaField getDropShadowFormula()
    {
        return formula( "drop shadow" );
    }

    @Override
    public void setDropShadowFormula( FormulaField dropShadowFormula )
    {
        setFormula( "drop shadow", dropShadowFormula );
    }

    @Override
    public String getHyperlinkUrl()
    {
        return hyperlinkUrl;
    }

    @Override
    public void setHyperlinkUrl( String hyperlinkUrl )
    {
        this.hyperlinkUrl = hyperlinkUrl;
    }

    @Override
    public FormulaField getHyperlinkUrlFormula()
    {
        return formula( "url" );
    }

    @Override
    public void setHyperlinkUrlFormula( FormulaField hyperlinkUrlFormula )
    {
        setFormula( "url", hyperlinkUrlFormula );
    }

    private Field field;

    private List<RDC.ElementRemoveListener> listeners = new ArrayList<>();

    /**
     * Creates an element.
     * @param type the type code of the element
     */
    Element( int type )
    {
        super( type );
    }

    /**
     * Returns the field this element shows.
     * @return the field or null
     */
    public Field getField()
    {
        return field;
    }

    /**
     * Sets the field this element shows.
     * @param field the field
     */
    public void setField( Field field )
    {
        if( this.field != null )
        {
            this.field.removeReferenceHolder( this );
        }
        this.field = field;
        if( field != null )
        {
            field.addReferenceHolder( this );
        }
    }

    @Override
    public ReferencedObject[] getReferencedObjects()
    {
        return field == null ? new ReferencedObject[0] : new ReferencedObject[] { field };
    }

    /**
     * Returns a copy of this element that can be pasted into a section.
     * @return the copy
     * @see Section#pasteElement(Object)
     */
    public Object copy()
    {
        return duplicate();
    }

    @Override
    Element duplicate()
    {
        Element copy = (Element)super.duplicate();
        copy.listeners = new ArrayList<>();
        if( field != null )
        {
            field.addReferenceHolder( copy );
        }
        return copy;
    }

    /**
     * Whether this element is part of a cross table.
     * @return true if in a cross table
     */
    public boolean isInCrossTab()
    {
        return parent != null && !( parent instanceof Section );
    }

    /**
     * Moves this element to a position in the element list of its section.
     * @param index the new position
     */
    public void setIndex( int index )
    {
        if( parent instanceof Section )
        {
            List<Element> elements = ( (Section)parent ).elements;
            elements.remove( this );
            elements.add( Math.min( index, elements.size() ), this );
        }
    }

    /**
     * Registers a listener that is told when this element is removed.
     * @param listener the listener
     */
    public void addListener( RDC.ElementRemoveListener listener )
    {
        listeners.add( listener );
    }

    /**
     * Removes a listener.
     * @param listener the listener
     */
    public void removeListener( RDC.ElementRemoveListener listener )
    {
        listeners.remove( listener );
    }

    /**
     * Tells the listeners that this element was removed.
     */
    void fireRemoved()
    {
        for( RDC.ElementRemoveListener listener : new ArrayList<>( listeners ) )
        {
            listener.remove( this );
        }
    }

    /**
     * Returns the name of the type of this element.
     * @return the type name
     */
    public String getTypeAsString()
    {
        switch( getType() )
        {
            case 35:
                return "Text";
            case 36:
                return "Field";
            case 37:
                return "Line";
            case 38:
                return "Box";
            case 39:
                return "Subreport";
            case 42:
                return "Chart";
            case 46:
                return "Picture";
            case 48:
                return "Database Picture";
            case 49:
                return "Cross Table";
            case 68:
                return "Java Bean";
            case 70:
                return "Signature";
            case 71:
                return "Form Field";
            case 72:
                return "Interactive Sorting";
            default:
                return getClass().getSimpleName();
        }
    }

    /**
     * Returns a description of this element for logs.
     * @return the description
     */
    public String paramString()
    {
        return getTypeAsString() + "[x=" + getX() + ",y=" + getY() + ",width=" + getWidth() + ",height=" + getHeight()
                        + ( field == null ? "" : ",field=" + field.getName() ) + "]";
    }
}
