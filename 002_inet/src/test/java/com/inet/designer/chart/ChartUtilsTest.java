package com.inet.designer.chart;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.ContinuousBarStyle;
import com.inet.report.chart.plot.XYStyle;

/**
 * A bar series of a combined chart whose style is changed to an XY style turns into the bar style over a number axis.
 */
public class ChartUtilsTest
{
    @Test
    void convertsABarStyleForAnXYStyle()
    {
        // Converting BAR2D for SCATTER must give the shared BAR_NUMBER constant, checked by
        // identity.
        assertSame( ContinuousBarStyle.BAR_NUMBER, ChartUtils.convertStyle( BarStyle.BAR2D, XYStyle.SCATTER ) );
    }
}
