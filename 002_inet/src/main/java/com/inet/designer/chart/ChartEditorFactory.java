package com.inet.designer.chart;

import com.inet.designer.chart.axis.gui.AxisPanel;
import com.inet.designer.chart.color.gui.ChartColorPanel;
import com.inet.designer.chart.color.model.ColorOptions;
import com.inet.designer.chart.combined.gui.CombinedChartPanel;
import com.inet.designer.chart.data.gui.ChartDataEditor;
import com.inet.designer.chart.data.model.DataModel;
import com.inet.designer.chart.plot.gui.PlotElementPanel;
import com.inet.designer.chart.style.gui.ChartStyleChooser;
import com.inet.designer.chart.style.model.ChartStyleChoice;
import com.inet.designer.chart.text.gui.ChartTextPanel;
import com.inet.designer.chart.text.model.ChartTextModel;
import com.inet.designer.dialog.ChartAware;
import com.inet.report.Chart2;

import java.awt.Component;
import java.awt.Container;

/**
 * Factory to create ChartEditor panes from ChartTab tab values.
 */
public class ChartEditorFactory
{

    /**
     * Create the correct editor panel for the kind of tab passed.
     * 
     * @param tab type of chart tab and chart configuration dialog
     * @return new panel
     */
    ChartPanelBase createEditor( ChartTab tab )
    {
        // Models come from the singleton dialog, so that dialog has to be set up before any editor
        // is built.
        ChartModel model = ChartPropertiesDialog.getInstance().getChartConfig();

        int type = tab.getTabType();
        final ChartPanelBase editor;

        switch( type )
        {
            case 0:
                ChartStyleChoice stylePanel = model.getStyleModel();
                editor = new ChartStyleChooser( stylePanel );
                break;

            case 1:
                DataModel dataPanel = model.getDataModel();
                editor = new ChartDataEditor( dataPanel );
                break;

            case 2:
                // Axis panel index 0 is the category axis, 1 the data axis and 2 the series axis,
                // which differs from the order used by getPlotAxis.
                editor = new AxisPanel( 0, model.getCategoryAxisModel() );
                break;

            case 3:
                editor = new AxisPanel( 1, model.getDataAxisModel() );
                break;

            case 4:
                editor = new AxisPanel( 2, model.getSeriesAxisModel() );
                break;

            case 5:
                editor = new PlotElementPanel( model.getPlotModel() );
                break;

            case 6:
                ChartTextModel textPanel = model.getTextModel();
                // A fresh text model is used when none is set, but it is not stored back in the
                // chart model.
                if( textPanel == null )
                    textPanel = new ChartTextModel();
                editor = new ChartTextPanel( textPanel );
                break;

            case 7:
                ColorOptions colorPanel = model.getColorModel();
                if( colorPanel == null )
                    colorPanel = new ColorOptions();
                editor = new ChartColorPanel( colorPanel );
                break;

            case 8:
                // The combined panel receives the whole aggregate, not one sub-model.
                editor = new CombinedChartPanel( model );
                break;

            default:
                throw new IllegalArgumentException( "'type' is illegal" );
        }

        // The chart is attached after construction, so editors cannot use it inside their
        // constructors.
        attachChart( editor );

        return editor;
    }

    /**
     * This method uses the new chart design as base for various GUI elements to render real
     * time feedback before pushing the design to the viewer. Components that have to run
     * upon a chart use this.
     * 
     * @param comp the component that is chart aware
     */
    private void attachChart( Component comp )
    {

        // The search stops at the first ChartAware component, so ChartAware children nested under
        // it are not reached.
        if( comp instanceof ChartAware )
        {
            Chart2 design = ChartPropertiesDialog.getInstance().getChart();

            ( (ChartAware)comp ).setReportComponent( design );
        }
        else if( comp instanceof Container )
        {
            // recursive descent
            Container container = (Container)comp;

            Component[] decesfrumFuture = container.getComponents();

            for( int i = 0; i < decesfrumFuture.length; i++ )
            {
                Component child = decesfrumFuture[i];
                attachChart( child );
            }
        }
    }
}
