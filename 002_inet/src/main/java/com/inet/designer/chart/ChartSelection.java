/*
 * Records one chart editor selection: the enabled flag and name are fixed by the constructor,
 * while the data source, index and label start unset and are filled in later through setters.
 */
package com.inet.designer.chart;

import com.inet.designer.chart.data.model.ChartDataSource;

/**
 * Kapselt die Auswahl im Charteditor
 */
public class ChartSelection
{
    /**
     * Shared enabled selection with an empty name; its setters change this one instance for every
     * holder.
     */
    public static final ChartSelection EMPTY = new ChartSelection( true, "" );

    private boolean enabled;

    private String name;

    private ChartDataSource source;

    /**
     * Reads -1 until setIndex is called, just as source and label stay null until set.
     */
    private int index = -1;

    private String label;

    public ChartSelection( boolean enabled, String name )
    {
        this.enabled = enabled;
        this.name = name;
    }

    /**
     * Gibt zurück, ob die Auswahl aktiviert ist.
     * 
     * @return enabled
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    public String getName()
    {
        return name;
    }

    public void setSource( ChartDataSource source )
    {
        this.source = source;
    }

    public ChartDataSource getSource()
    {
        return source;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex( int index )
    {
        this.index = index;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel( String label )
    {
        this.label = label;
    }
}
