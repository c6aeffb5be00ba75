/*
 * Stand-in for the report engine's area of a report (report header, page header, details, ...): keeps its
 * sections.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

/**
 * An area of a report. The type tells which: 0 report header, 1 page header, 2 details, 3 report footer, 4 page
 * footer, 5 group header, 6 group footer.
 */
public class Area extends ReportComponent implements Region
{
    /** The sections of this area. */
    final List<Section> sections = new ArrayList<>();

    private boolean suppress;

    /**
     * Creates an area.
     * @param type the type of area
     */
    Area( int type )
    {
        super( type );
    }

    @Override
    public String getTypeAsString()
    {
        return new String[] { "Report Header", "Page Header", "Details", "Report Footer", "Page Footer", "Group Header",
            "Group Footer" }[getType()];
    }

    @Override
    public List<Section> getSubComponents()
    {
        return sections;
    }

    /**
     * Returns the position of this area in the engine.
     * @return the index
     */
    @Override
    public int indexOf()
    {
        return engine.indexOf( this );
    }

    /**
     * Adds a section at the end of this area.
     * @return the section
     */
    public Section addSection()
    {
        Section section = new Section( getType() );
        section.setHeight( getType() == 2 ? 400 : 800 );
        section.attach( this, engine );
        sections.add( section );
        return section;
    }

    /**
     * Returns a section.
     * @param index the position
     * @return the section
     */
    public Section getSection( int index )
    {
        return sections.get( index );
    }

    /**
     * Returns the count of sections.
     * @return the count
     */
    public int getSectionCount()
    {
        return sections.size();
    }

    /**
     * Moves a section within this area.
     * @param from the old position
     * @param to the new position
     */
    public void moveSection( int from, int to )
    {
        sections.add( to, sections.remove( from ) );
    }

    /**
     * Removes a section.
     * @param index the position
     * @throws ReportException never in the stand-in
     */
    public void removeSection( int index ) throws ReportException
    {
        sections.remove( index ).parent = null;
    }

    /**
     * Whether the area is suppressed.
     * @return true if suppressed
     */
    public boolean isSuppress()
    {
        return suppress;
    }

    /**
     * Sets whether the area is suppressed.
     * @param suppress true to suppress
     */
    public void setSuppress( boolean suppress )
    {
        this.suppress = suppress;
    }

    /**
     * Returns the formula that suppresses the area.
     * @return the formula or null
     */
    public FormulaField getSuppressFormula()
    {
        return formula( "suppress" );
    }

    /**
     * Sets the formula that suppresses the area.
     * @param formula the formula or null
     */
    public void setSuppressFormula( FormulaField formula )
    {
        setFormula( "suppress", formula );
    }
}
