package com.inet.designer.chart.style.model;

import com.inet.report.chart.plot.Chart3DStyle;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.GanttStyle;
import com.inet.report.chart.plot.MultiplePieStyle;
import com.inet.report.chart.plot.PieStyle;
import com.inet.report.chart.plot.PolarStyle;
import com.inet.report.chart.plot.StockStyle;
import com.inet.report.chart.plot.XYStyle;

/**
 * A chart style together with its orientation. The stored reversed flag always names a variant the
 * style supports.
 */
public class ChartStyleChoice
{
    private ChartStyle style;

    private boolean reversed;

    /**
     * Create a new ChartStyleChoice.
     * 
     * @param style the style.
     */
    public ChartStyleChoice( ChartStyle style )
    {
        this( style, false );
    }

    /**
     * Create a new ChartStyleChoice.
     * 
     * @param style the style.
     * @param reversed whether the reversed variant is wanted. If the style does not support it, the other variant is
     *            taken.
     */
    public ChartStyleChoice( ChartStyle style, boolean reversed )
    {
        this.style = style;
        this.reversed = reversed;
        // If the requested variant is unsupported, the other one is taken. For example, PieStyle
        // with reversed true stores false, and GANTT with false stores true.
        if( !isSupported( style, reversed ) )
        {
            this.reversed = !reversed;
        }
    }

    /**
     * Get the stored ChartStyle.
     * 
     * @return the ChartStyle.
     */
    public ChartStyle getStyle()
    {
        return style;
    }

    /**
     * Get whether the reversed variant is used.
     * 
     * @return true if the reversed variant is used.
     */
    public boolean isReversed()
    {
        return reversed;
    }

    /**
     * Pie, multiple pie, 3D, polar, stock and XY styles support only the non-reversed variant.
     * GANTT supports only the reversed one.
     */
    private static boolean isSupported( ChartStyle style, boolean reversed )
    {
        if( reversed )
        {
            //these styles have no reversed variant
            if( style instanceof PieStyle || style instanceof MultiplePieStyle || style instanceof Chart3DStyle
                || style instanceof PolarStyle || style instanceof StockStyle || style instanceof XYStyle )
            {
                return false;
            }
            return true;
        }
        //Gantt has no non reversed variant
        if( style == GanttStyle.GANTT )
            return false;
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object) */
    @Override
    public final boolean equals( Object var )
    {
        if( !( var instanceof ChartStyleChoice ) )
            return false;
        ChartStyleChoice other = (ChartStyleChoice)var;
        // Throws NullPointerException when style is null. hashCode is overridden to match.
        return ( style.equals( other.getStyle() ) && reversed == other.isReversed() );
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode() */
    @Override
    public final int hashCode()
    {
        return style.hashCode() * 31 + ( reversed ? 1 : 0 );
    }
}
