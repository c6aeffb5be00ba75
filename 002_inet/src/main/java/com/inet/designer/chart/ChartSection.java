package com.inet.designer.chart;

import com.inet.swing.InetTitleLine;
import com.inet.swing.widgets.ExpandableComponent;

/**
 * An expandable component with an additional title line.
 */
public abstract class ChartSection extends ExpandableComponent
{
    /**
     * getTitleText runs from the constructor before subclass fields are set, so overrides must not
     * depend on instance state.
     */
    public ChartSection( int type, String title )
    {
        super( title );
        addTitle( new InetTitleLine( getTitleText( type ) ) );
    }

    /**
     * Gets the title line beneath the title line of the container.
     * 
     * @param type the kind of chart
     * @return the title text
     */
    public abstract String getTitleText( int type );
}
