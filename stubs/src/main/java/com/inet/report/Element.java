/*
 * Stand-in for the report engine's element of a report section: keeps its position, size, general, border,
 * hyperlink and text properties and the field it shows; renders nothing.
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

    private int backColor = -1;

    private int foreColor;

    private int leftLineStyle;

    private int rightLineStyle;

    private int topLineStyle;

    private int bottomLineStyle;

    private boolean closeBorderOnPageBreak;

    private boolean dropShadow;

    private String hyperlinkUrl;

    private int verAlign = 1;

    private int textInterpretation;

    private int numeralLanguage;

    private int textRotation;

    private int glyphOrientation;

    private String baseUrl;

    private Field field;

    private String name;

    private transient List<RDC.ElementRemoveListener> listeners;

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
    public void setCanGrowCount( int canGrowCount )
    {
        this.canGrowCount = canGrowCount;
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
        copy.listeners = null;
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
        for( Object p = parent; p instanceof ReportComponent; p = ( (ReportComponent)p ).parent )
        {
            if( p instanceof CrossTab )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves this element to a position in the element list of its section.
     * @param index the new position
     * @throws ReportException never in the stand-in
     */
    public void setIndex( int index ) throws ReportException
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
        if( listeners == null )
        {
            listeners = new ArrayList<>();
        }
        listeners.add( listener );
    }

    /**
     * Removes a listener.
     * @param listener the listener
     */
    public void removeListener( RDC.ElementRemoveListener listener )
    {
        if( listeners != null )
        {
            listeners.remove( listener );
        }
    }

    /**
     * Tells the listeners that this element was removed.
     */
    void fireRemoved()
    {
        for( RDC.ElementRemoveListener listener : listeners == null ? new ArrayList<RDC.ElementRemoveListener>() : new ArrayList<>( listeners ) )
        {
            listener.remove( this );
        }
    }

    /**
     * Returns the name by which formulas refer to this element.
     * @return the name, or null if not set
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name by which formulas refer to this element.
     * @param name the name
     */
    public void setName( String name )
    {
        this.name = name;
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

    /**
     * Returns the vertical alignment.
     * @return the vertical alignment
     */
    public int getVerAlign()
    {
        return verAlign;
    }

    /**
     * Sets the vertical alignment.
     * @param verAlign the vertical alignment
     */
    public void setVerAlign( int verAlign )
    {
        this.verAlign = verAlign;
    }

    /**
     * Returns the formula of the ver align.
     * @return the formula of the ver align
     */
    public FormulaField getVerAlignFormula()
    {
        return formula( "vertical align" );
    }

    /**
     * Sets the formula of the ver align.
     * @param verAlignFormula the formula of the ver align
     */
    public void setVerAlignFormula( FormulaField verAlignFormula )
    {
        setFormula( "vertical align", verAlignFormula );
    }

    /**
     * Returns the interpretation of the text, e.g. 0 plain text, 2 HTML, 3 advanced HTML.
     * @return the interpretation of the text, e.g. 0 plain text, 2 HTML, 3 advanced HTML
     */
    public int getTextInterpretation()
    {
        return textInterpretation;
    }

    /**
     * Sets the interpretation of the text, e.g. 0 plain text, 2 HTML, 3 advanced HTML.
     * @param textInterpretation the interpretation of the text, e.g. 0 plain text, 2 HTML, 3 advanced HTML
     */
    public void setTextInterpretation( int textInterpretation )
    {
        this.textInterpretation = textInterpretation;
    }

    /**
     * Returns the formula of the text interpretation.
     * @return the formula of the text interpretation
     */
    public FormulaField getTextInterpretationFormula()
    {
        return formula( "text interpretation" );
    }

    /**
     * Sets the formula of the text interpretation.
     * @param textInterpretationFormula the formula of the text interpretation
     */
    public void setTextInterpretationFormula( FormulaField textInterpretationFormula )
    {
        setFormula( "text interpretation", textInterpretationFormula );
    }

    /**
     * Returns the language of the digits.
     * @return the language of the digits
     */
    public int getNumeralLanguage()
    {
        return numeralLanguage;
    }

    /**
     * Sets the language of the digits.
     * @param numeralLanguage the language of the digits
     */
    public void setNumeralLanguage( int numeralLanguage )
    {
        this.numeralLanguage = numeralLanguage;
    }

    /**
     * Returns the formula of the manual format.
     * @return the formula of the manual format
     */
    public FormulaField getManualFormatFormula()
    {
        return formula( "manual format" );
    }

    /**
     * Sets the formula of the manual format.
     * @param manualFormatFormula the formula of the manual format
     */
    public void setManualFormatFormula( FormulaField manualFormatFormula )
    {
        setFormula( "manual format", manualFormatFormula );
    }

    /**
     * Returns the text rotation in degrees.
     * @return the text rotation in degrees
     */
    public int getTextRotation()
    {
        return textRotation;
    }

    /**
     * Sets the text rotation in degrees.
     * @param textRotation the text rotation in degrees
     */
    public void setTextRotation( int textRotation )
    {
        this.textRotation = textRotation;
    }

    /**
     * Returns the formula of the text rotation.
     * @return the formula of the text rotation
     */
    public FormulaField getTextRotationFormula()
    {
        return formula( "text rotation" );
    }

    /**
     * Sets the formula of the text rotation.
     * @param textRotationFormula the formula of the text rotation
     */
    public void setTextRotationFormula( FormulaField textRotationFormula )
    {
        setFormula( "text rotation", textRotationFormula );
    }

    /**
     * Returns the orientation of the glyphs.
     * @return the orientation of the glyphs
     */
    public int getGlyphOrientation()
    {
        return glyphOrientation;
    }

    /**
     * Sets the orientation of the glyphs.
     * @param glyphOrientation the orientation of the glyphs
     */
    public void setGlyphOrientation( int glyphOrientation )
    {
        this.glyphOrientation = glyphOrientation;
    }

    /**
     * Returns the formula of the glyph orientation.
     * @return the formula of the glyph orientation
     */
    public FormulaField getGlyphOrientationFormula()
    {
        return formula( "glyph orientation" );
    }

    /**
     * Sets the formula of the glyph orientation.
     * @param glyphOrientationFormula the formula of the glyph orientation
     */
    public void setGlyphOrientationFormula( FormulaField glyphOrientationFormula )
    {
        setFormula( "glyph orientation", glyphOrientationFormula );
    }

    /**
     * Returns the base URL of links in HTML text.
     * @return the base URL of links in HTML text
     */
    public String getBaseUrl()
    {
        return baseUrl;
    }

    /**
     * Sets the base URL of links in HTML text.
     * @param baseUrl the base URL of links in HTML text
     */
    public void setBaseUrl( String baseUrl )
    {
        this.baseUrl = baseUrl;
    }

    /**
     * Returns the formula of the base url.
     * @return the formula of the base url
     */
    public FormulaField getBaseUrlFormula()
    {
        return formula( "base url" );
    }

    /**
     * Sets the formula of the base url.
     * @param baseUrlFormula the formula of the base url
     */
    public void setBaseUrlFormula( FormulaField baseUrlFormula )
    {
        setFormula( "base url", baseUrlFormula );
    }
}
