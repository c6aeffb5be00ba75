/*
 * Hosts a Plot3DPreview for editing the 3D view angle and converts its view parameters to and from
 * a View3DElement. Two sources deliver "CHART_PROPERTY" events to propertyChange. Events from the
 * style chooser on dialog tab 0 pass the current style to the preview, but only when that style is
 * a Chart3DStyle. Events from the preview are fired again from this panel so its own listeners see
 * them.
 */
package com.inet.designer.chart.plot.gui;

import com.inet.report.chart.plot.Chart3DStyle;
import com.inet.report.chart.plot.ChartStyle;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.plot.model.PlotElement;
import com.inet.designer.chart.plot.model.View3DElement;
import com.inet.designer.chart.style.gui.ChartStyleChooser;
import com.inet.designer.swing.widgets.TableLayoutPanel;

/**
 * Plot 3d chart element panel for the plot elements tab
 */
public class Plot3DPanel extends PlotElementComponent implements PropertyChangeListener {

	private Plot3DPreview preview;

	/**
	 * Create new panel to set the 3d view angle of the plot
	 * 
	 * @param tabName
	 *            The name of the sub tab to set in the panel
	 */
	public Plot3DPanel( String tabName ) {
		// Must create the preview before initLayout and addListeners, because both use it.
		super( 2, tabName );

		preview = new Plot3DPreview();

		initLayout();
		addListeners();

		// listen to chart style changes
		ChartStyleChooser cssc = (ChartStyleChooser)ChartPropertiesDialog.getInstance().getTabComponent( 0 );
		cssc.addPropertyChangeListener( "CHART_PROPERTY", this );
		// Synthetic event from the chooser, so the preview gets the current 3D style right away.
		propertyChange( new PropertyChangeEvent( cssc, null, null, null ) );
	}

	private void initLayout() {
		// One cell, 400 wide and 250 high, holding only the preview.
		TableLayoutPanel tlp = new TableLayoutPanel( new double[][] { { 400 }, { 250 } } );

		tlp.add( preview, "0,0" );
		addContent( tlp );
	}

	private void addListeners() {
		// The preview fires this property from refresh whenever a slider moves or the style
		// changes.
		preview.addPropertyChangeListener( "CHART_PROPERTY", this );
	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange( PropertyChangeEvent evt ) {
		// Style chooser events are recognized by their source type rather than by the old value.
		if( evt.getSource() instanceof ChartStyleChooser ) {
			ChartStyle type = ChartPropertiesDialog.getInstance().getChartStyle();

			// Non-3D styles are not forwarded, so the preview keeps the last 3D style it received.
			if( type instanceof Chart3DStyle ) {
				preview.styleChanged( type );
			}

		} else if( evt.getOldValue() == preview ) {
			// Reached when the event's old value is the preview itself, which is how
			// Plot3DPreview.refresh fires; all other events are ignored.
			firePropertyChange( "CHART_PROPERTY", this, null );
		}
	}

	/**
	 * @see com.inet.designer.chart.plot.gui.PlotElementComponent#createElement()
	 */
	@Override
	public PlotElement createElement() {
		View3DElement e3d = new View3DElement();
		// Copies whatever the preview reports into the new element.
		e3d.setViewParams( preview.getViewParams() );
		return e3d;
	}

	/**
	 * @see com.inet.designer.chart.plot.gui.PlotElementComponent#loadElement(com.inet.designer.chart.plot.model.PlotElement)
	 */
	@Override
	public void loadElement( final PlotElement element ) {
		if( !( element instanceof View3DElement ) ) {
			return;
		}
		View3DElement e3d = (View3DElement)element;
		// Plot3DPreview.setViewParams ignores null, so an element without parameters leaves the
		// sliders unchanged.
		preview.setViewParams( e3d.getViewParams() );
	}
}
