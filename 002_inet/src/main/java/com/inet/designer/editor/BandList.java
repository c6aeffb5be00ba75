/*
 * Keeps a Band wrapper for each section of a report Area, in the same order as the area. Each
 * change updates both the area and the list, then calls notifyChanged so the SectionLayout can
 * rebuild its bands.
 */
package com.inet.designer.editor;

import com.inet.designer.DesignerMessages;
import com.inet.report.Area;
import com.inet.report.ReportException;
import com.inet.report.Section;

import java.util.ArrayList;

/**
 * This class represents a list of all sections of an area.
 */
public class BandList
{

    private Area area;

    /**
     * Parallel to the area's sections: entry i wraps section i.
     */
    private ArrayList<Band> sections = new ArrayList<Band>();

    private SectionLayout designer;

    /**
     * The editor may be null; in that case notifyChanged does nothing.
     */
    public BandList( SectionLayout editor, Area area )
    {
        this.designer = editor;
        this.area = area;

        for( int i = 0; i < area.getSectionCount(); i++ )
        {
            Section section = area.getSection( i );
            sections.add( new Band( editor, this, section ) );
        }
    }

    public Area getArea()
    {
        return area;
    }

    public ArrayList<Band> getSections()
    {
        return sections;
    }

    public int getSectionCount()
    {
        return sections.size();
    }

    public Band insertSection( int index )
    {
        // The area decides where the new section goes; indexOf reads that position and moveSection
        // puts it at index, so the area and the list agree.
        Section section = getArea().addSection();

        int i = section.indexOf();
        area.moveSection( i, index );
        Band band = new Band( designer, this, section );
        sections.add( index, band );
        notifyChanged();
        return band;
    }

    public void removeSection( int index )
    {
        try
        {
            // The area is changed first; if it throws ReportException, the list stays as it was
            // and the error is shown.
            area.removeSection( index );
            sections.remove( index );
            notifyChanged();
        }
        catch( ReportException e )
        {
            DesignerMessages.showError( e );
        }
    }

    public Band getSection( int index )
    {
        return sections.get( index );
    }

    /**
     * Takes the band out and inserts it at to: moving from 0 to 2 turns [A, B, C] into [B, C, A].
     */
    public void moveSection( int from, int to )
    {
        Band band = sections.get( from );
        sections.remove( band );
        sections.add( to, band );

        notifyChanged();
        area.moveSection( from, to );
    }

    public int indexOfSection( Band band )
    {
        return sections.indexOf( band );
    }

    private void notifyChanged()
    {
        if( designer != null )
        {
            designer.rebuildBands();
        }
    }
}
