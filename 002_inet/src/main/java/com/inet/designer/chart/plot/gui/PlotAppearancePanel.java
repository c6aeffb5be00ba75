/*
 * Edits the plot's colors and line styles and converts them to and from a ColorElement. Five
 * label/editor rows are laid out with spacer rows between them. propertyChange reworks the layout
 * from the dialog's current chart style. For style type 3, the first row edits the floor color and
 * the side-surface row is shown; for style type 4, the two data point rows are shown. Every editor
 * change fires "CHART_PROPERTY" with this panel as the old value. The floor and plot background
 * choosers swap in and out of the same cell but both keep their values, and createElement writes
 * both.
 */
package com.inet.designer.chart.plot.gui;

import com.inet.lib.util.ColorUtils;
import com.inet.report.chart.plot.Chart3DPlot;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.ContinuousLineStyle;
import com.inet.report.chart.plot.LineStyle;
import com.inet.report.chart.plot.PiePlot;
import com.inet.report.chart.plot.PolarStyle;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.ChartModelConverter;
import com.inet.designer.chart.axis.gui.LineStyleChooser;
import com.inet.designer.chart.plot.model.ColorElement;
import com.inet.designer.chart.plot.model.PlotElement;
import com.inet.designer.chart.style.gui.ChartStyleChooser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.ColorChooser;
import com.inet.designer.swing.widgets.TableLayoutPanel;

/**
 * Panel for the colors and line styles of the plot appearance
 */
public class PlotAppearancePanel extends PlotElementComponent implements PropertyChangeListener {

	/**
	 * Label texts are kept in fields because propertyChange switches the labels between them.
	 */
	private String plotBackgroundText = Messages.getMessage("ChartDialog.PlotBackground");

	private String floorText = Messages.getMessage("ChartDialog.FloorSpace");

	private JLabel plotBackgroundLabel = new JLabel(plotBackgroundText);

	private ColorChooser plotBackgroundColor = new ColorChooser(true);

	/**
	 * Not placed by initLayout; propertyChange puts it into cell "1,0" for style type 3.
	 */
	private ColorChooser floorColor = new ColorChooser(true);

	private JLabel sideSurfaceLabel = new JLabel(Messages.getMessage("ChartDialog.SideSurface"));

	private ColorChooser sideSurfaceColor = new ColorChooser(true);

	private String itemBorderText = Messages.getMessage("ChartDialog.ItemBorder");

	private String lineStyleText = Messages.getMessage("ChartDialog.LineStyle");

	private JLabel itemBorderLabel = new JLabel(itemBorderText);

	private LineStyleChooser itemBorderEditor = new LineStyleChooser();

	private JLabel dataPointBackgroundLabel = new JLabel(Messages.getMessage("ChartDialog.DataPointBackground"));

	private ColorChooser dataPointBackgroundColor = new ColorChooser(true);

	private JLabel dataPointBorderLabel = new JLabel(Messages.getMessage("ChartDialog.DataPointBorder"));

	private LineStyleChooser dataPointBorderEditor = new LineStyleChooser();

	/**
	 * Create new plot appearance panel, With all the components they will need
	 * to set up the layout and listeners and to get the chart style type
	 * 
	 * @param tabName
	 *            the name of the panel in his sub tab
	 */
	public PlotAppearancePanel( String tabName ) {
		// initLayout must run before propertyChange, which reads the content panel and the row
		// indices of the labels.
		super( 0, tabName );

		initLayout();
		addListeners();

		// setting all the visibility states of the color components
		ChartStyleChooser cssc = (ChartStyleChooser)ChartPropertiesDialog.getInstance().getTabComponent( 0 );
		cssc.addPropertyChangeListener( "CHART_PROPERTY", this );
		propertyChange( new PropertyChangeEvent( cssc, null, null, null ) );
	}

	private void initLayout() {
		// Content rows 0, 2, 4, 6 and 8 alternate with spacer rows of size 5 at 1, 3, 5 and 7.
		// Columns are 200 for labels, 130 for editors, and -1 for the remainder.
		double[][] size = { { 200, 130, -1 }, { -2, 5, -2, 5, -2, 5, -2, 5, -2 } };
		TableLayoutPanel tlp = new TableLayoutPanel( size );
		tlp.setHorizontalGap( 5 );

		tlp.add( plotBackgroundLabel, "0,0" );
		tlp.add( plotBackgroundColor, "1,0" );

		tlp.add( sideSurfaceLabel, "0,2" );
		tlp.add( sideSurfaceColor, "1,2" );

		tlp.add( itemBorderLabel, "0,4,l,f" );
		tlp.add( itemBorderEditor, "1,4,f,c" );

		tlp.add( dataPointBackgroundLabel, "0,6" );
		tlp.add( dataPointBackgroundColor, "1,6" );

		tlp.add( dataPointBorderLabel, "0,8" );
		tlp.add( dataPointBorderEditor, "1,8,f,c" );

		addContent( tlp );

		// Defaults cover a panel that never receives loadElement, including the floor chooser even
		// though it is not yet in the layout.
		floorColor.setColorValue( Chart3DPlot.DEFAULT_BASE_COLOR );
		sideSurfaceColor.setColorValue( Chart3DPlot.DEFAULT_WALL_COLOR );
		dataPointBackgroundColor.setColorValue( PiePlot.DEFAULT_ITEM_LABEL_BACKGROUND_COLOR );
		dataPointBorderEditor.getLineStyle().setColor( ColorUtils.toJavaColor( 0x0 ) );
	}

	private void addListeners() {
		// One listener serves all four color choosers, including floorColor, so edits fire events
		// whichever of floor or background is showing.
		ChangeListener listener = new ChangeListener() {

			@Override
			public void stateChanged( ChangeEvent e ) {
				firePropertyChange( "CHART_PROPERTY", PlotAppearancePanel.this, null );
			}
		};
		plotBackgroundColor.addChangeListener( listener );
		floorColor.addChangeListener( listener );
		sideSurfaceColor.addChangeListener( listener );
		dataPointBackgroundColor.addChangeListener( listener );

		// The line style choosers report changes through property events rather than change
		// events, so they need a separate adapter.
		PropertyChangeListener propertyListener = new PropertyChangeListener() {

			@Override
			public void propertyChange( PropertyChangeEvent evt ) {
				firePropertyChange( "CHART_PROPERTY", PlotAppearancePanel.this, null );

			}
		};

		itemBorderEditor.addPropertyChangeListener( "CHART_PROPERTY", propertyListener );
		dataPointBorderEditor.addPropertyChangeListener( "CHART_PROPERTY", propertyListener );

	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange( PropertyChangeEvent evt ) {
		// Reads the style from the dialog on each call and never reads evt, so it works with any
		// event, including the synthetic one from the constructor.
		ChartStyle style = ChartPropertiesDialog.getInstance().getChartStyle();
		int type = ChartModelConverter.getStyleType( style );
		TableLayoutPanel tlp = (TableLayoutPanel)getContent();

		// Cell "1,0" is refilled on every call: the chooser not needed for this type is removed
		// and the needed one is added in its place.
		if( type == 3 ) {
			// in 3D charts the plot background becomes the floor space
			plotBackgroundLabel.setText( floorText );
			tlp.remove( plotBackgroundColor );
			tlp.add( floorColor, "1,0" );
		} else {
			// in other charts floor space becomes the background
			plotBackgroundLabel.setText( plotBackgroundText );
			tlp.remove( floorColor );
			tlp.add( plotBackgroundColor, "1,0" );
		}

		// For line, continuous line and polar styles, the item border row is labeled as the line
		// style.
		if( style instanceof LineStyle || style instanceof ContinuousLineStyle || style instanceof PolarStyle ) {
			itemBorderLabel.setText( lineStyleText );
		} else {
			itemBorderLabel.setText( itemBorderText );
		}
		// side surface and it's space 3D
		TableLayoutPanel.LayoutEntry sideEntry = new TableLayoutPanel.LayoutEntry( tlp.getRowOf( sideSurfaceLabel ),
				isVisibleFor( sideSurfaceLabel, type ) );
		// The spacer row directly above each optional row shares its visibility, so hiding a row
		// also removes its gap. For type 4, rows 1 and 2 are hidden while rows 5 through 8 stay
		// visible.
		TableLayoutPanel.LayoutEntry spacing0 = new TableLayoutPanel.LayoutEntry( sideEntry.getRowIndex() - 1,
				sideEntry.isVisible() );

		// datapoint background and it's space is visible only for pie charts
		TableLayoutPanel.LayoutEntry dataPointBackgroundEntry = new TableLayoutPanel.LayoutEntry(
				tlp.getRowOf( dataPointBackgroundLabel ), isVisibleFor( dataPointBackgroundLabel, type ) );
		TableLayoutPanel.LayoutEntry spacing1 = new TableLayoutPanel.LayoutEntry( dataPointBackgroundEntry.getRowIndex() - 1,
				dataPointBackgroundEntry.isVisible() );

		// datapoint border and it's space is visible only for pie charts
		TableLayoutPanel.LayoutEntry dataPointBorderEntry = new TableLayoutPanel.LayoutEntry( tlp.getRowOf( dataPointBorderLabel ),
				isVisibleFor( dataPointBorderLabel, type ) );
		TableLayoutPanel.LayoutEntry spacing2 = new TableLayoutPanel.LayoutEntry( dataPointBorderEntry.getRowIndex() - 1,
				dataPointBorderEntry.isVisible() );

		// Only these six rows are updated; rows 0, 3 and 4 keep whatever visibility they already
		// had.
		tlp.setRowVisibilities( new TableLayoutPanel.LayoutEntry[] { sideEntry, spacing0, dataPointBackgroundEntry, spacing1,
				dataPointBorderEntry, spacing2 } );
	}

	/**
	 * Evaluates the visibility for the component.
	 * 
	 * @param component
	 *            The component that needs to be evaluated.
	 * @param type
	 *            The type of the chart style.
	 * @return the evaluated visibility for the component.
	 */
	private boolean isVisibleFor( Component component, int type ) {
		// Visibility is looked up by label identity; any other component counts as visible.
		if( component == sideSurfaceLabel ) {
			return type == 3;
		} else if( component == dataPointBackgroundLabel ) {
			return type == 4;
		} else if( component == dataPointBorderLabel ) {
			return type == 4;
		}
		return true;
	}

	/**
	 * @see com.inet.designer.chart.plot.gui.PlotElementComponent#createElement()
	 */
	@Override
	public PlotElement createElement() {
		ColorElement ce = new ColorElement();
		// The plot background chooser's value is stored as the element's outline color.
		ce.setOutlineColor( plotBackgroundColor.getColorValue() );
		// Both colors are written whichever chooser is currently shown, so switching style types
		// does not lose either value.
		ce.setBaseColor( floorColor.getColorValue() );
		ce.setWallColor( sideSurfaceColor.getColorValue() );
		ce.setBaseAxis( itemBorderEditor.getLineStyle() );
		ce.setLabelBackgroundColor( dataPointBackgroundColor.getColorValue() );
		ce.setColorAxis( dataPointBorderEditor.getLineStyle() );
		return ce;
	}

	/**
	 * @see com.inet.designer.chart.plot.gui.PlotElementComponent#loadElement(com.inet.designer.chart.plot.model.PlotElement)
	 */
	@Override
	public void loadElement( final PlotElement element ) {
		// Other element types are ignored and the editors keep their current values.
		if( !( element instanceof ColorElement ) ) {
			return;
		}
		ColorElement ce = (ColorElement)element;
		// Mirrors createElement field for field, so a created element loads back into the same
		// editor values.
		plotBackgroundColor.setColorValue( ce.getOutlineColor() );
		floorColor.setColorValue( ce.getBaseColor() );
		sideSurfaceColor.setColorValue( ce.getWallColor() );
		itemBorderEditor.setLineStyle( ce.getBaseAxis() );
		dataPointBackgroundColor.setColorValue( ce.getLabelBackgroundColor() );
		dataPointBorderEditor.setLineStyle( ce.getColorAxis() );
	}
}
