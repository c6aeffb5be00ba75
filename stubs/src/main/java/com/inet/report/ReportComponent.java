/*
 * Stand-in for the report engine's component of a report's layout (area, section, element): keeps its type,
 * bounds, parent and property formulas; renders nothing.
 */
package com.inet.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A component of the layout of a report: an area, a section or an element.
 */
public abstract class ReportComponent implements Cloneable, Serializable
{
    private final int type;

    private int x;

    private int y;

    private int width;

    private int height;

    /** The area, section, text, paragraph, group or engine that holds this component. */
    Object parent;

    /** The engine of the report of this component. */
    Engine engine;

    private Map<String, FormulaField> formulas = new LinkedHashMap<>();

    /**
     * Creates a component.
     * @param type the type code of the component
     */
    ReportComponent( int type )
    {
        this.type = type;
    }

    /**
     * Returns the type code of this component.
     * @return the type
     */
    public int getType()
    {
        return type;
    }

    /**
     * Returns the x position in twips.
     * @return the x position
     */
    public int getX()
    {
        return x;
    }

    /**
     * Sets the x position in twips.
     * @param x the x position
     */
    public void setX( int x )
    {
        this.x = x;
    }

    /**
     * Returns the y position in twips.
     * @return the y position
     */
    public int getY()
    {
        return y;
    }

    /**
     * Sets the y position in twips.
     * @param y the y position
     */
    public void setY( int y )
    {
        this.y = y;
    }

    /**
     * Returns the width in twips.
     * @return the width
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * Sets the width in twips.
     * @param width the width
     */
    public void setWidth( int width )
    {
        this.width = width;
    }

    /**
     * Returns the height in twips.
     * @return the height
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * Sets the height in twips.
     * @param height the height
     */
    public void setHeight( int height )
    {
        this.height = height;
    }

    /**
     * Returns what holds this component: the section of an element, the area of a section, the group or engine
     * of an area, the text of a paragraph, the paragraph of a text part.
     * @return the parent or null if the component was removed
     */
    public Object getParent()
    {
        return parent;
    }

    /**
     * Returns the engine of the report of this component.
     * @return the engine
     */
    public Engine getEngine()
    {
        return engine;
    }

    /**
     * Returns the position of this component in its parent.
     * @return the index or -1
     */
    public int indexOf()
    {
        return parent instanceof ReportComponent ? ( (ReportComponent)parent ).getSubComponents().indexOf( this ) : -1;
    }

    /**
     * Returns the components held by this component.
     * @return the sub components
     */
    public List<? extends ReportComponent> getSubComponents()
    {
        return Collections.emptyList();
    }

    /**
     * Returns the property formulas set on this component.
     * @return the property formulas
     */
    public List<FormulaField> getPropertyFormulas()
    {
        return new ArrayList<>( formulas.values() );
    }

    /**
     * Returns a property formula.
     * @param property the name of the property
     * @return the formula or null
     */
    FormulaField formula( String property )
    {
        return formulas.get( property );
    }

    /**
     * Sets or removes a property formula.
     * @param property the name of the property
     * @param formula the formula or null
     */
    void setFormula( String property, FormulaField formula )
    {
        if( formula == null )
        {
            formulas.remove( property );
        }
        else
        {
            formula.owner = this;
            formulas.put( property, formula );
        }
    }

    /**
     * Makes this component part of a parent.
     * @param parent the parent
     * @param engine the engine of the parent
     */
    void attach( Object parent, Engine engine )
    {
        this.parent = parent;
        this.engine = engine;
        for( ReportComponent sub : getSubComponents() )
        {
            sub.attach( this, engine );
        }
    }

    /**
     * Copies this component with its own map of property formulas; the sub classes copy their lists.
     * @return the copy, without parent
     */
    ReportComponent duplicate()
    {
        try
        {
            ReportComponent copy = (ReportComponent)super.clone();
            copy.parent = null;
            copy.formulas = new LinkedHashMap<>( formulas );
            return copy;
        }
        catch( CloneNotSupportedException e )
        {
            throw new IllegalStateException( e );
        }
    }
}
