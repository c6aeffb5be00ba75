/*
 * Shows two exclusive radio buttons that choose clustered or layered bars for a continuous bar
 * plot, and converts that choice to and from a ContinuousBarElement. createElement stores
 * "layered" as the element's outlined flag, and loadElement reads the flag back to select the
 * matching button. Each button toggle revalidates and repaints the panel, then fires
 * "CHART_PROPERTY" with this panel as the old value. The panel also repaints whenever the style
 * chooser on tab 0 of the chart properties dialog reports a change.
 */
package com.inet.designer.chart.plot.gui;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.plot.model.ContinuousBarElement;
import com.inet.designer.chart.plot.model.PlotElement;
import com.inet.designer.chart.style.gui.ChartStyleChooser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.widgets.TableLayoutPanel;

/**
 * A layout panel for the continuous bar plot chart style
 */
public class BarLayoutPanel extends PlotElementComponent implements PropertyChangeListener {

    private JRadioButton layeredButton;
    private JRadioButton clusteredButton;

    /**
     * An {@link Hashtable}<{@link Component}, {@code Integer}> mapping the
     * components of this panel to their rows
     */
    private Hashtable<Component, Integer> componentIndexMap;

    /**
     * Create new bar layout panel for plot
     *
     * @param subTabName
     *            The name of the panel in it's sub tab
     */
    public BarLayoutPanel( String subTabName ) {
        super( 7, subTabName );
        layeredButton = new JRadioButton( Messages.getMessage( "ChartDialog.BarsLayered" ) );
        // Clustered starts selected, so an element created before any user action has outlined set
        // to false.
        clusteredButton = new JRadioButton( Messages.getMessage( "ChartDialog.BarsClustered" ), true );
        componentIndexMap = new Hashtable<Component, Integer>();
        initLayout();
        addListeners();

        // listen to chart style changes
        ChartStyleChooser cssc = (ChartStyleChooser)ChartPropertiesDialog.getInstance().getTabComponent( 0 );
        // Requires that the dialog instance already exists and that its tab 0 holds a
        // ChartStyleChooser; otherwise the cast fails during construction.
        cssc.addPropertyChangeListener( "CHART_PROPERTY", this );
        // Runs the handler once with a synthetic event, so the panel reflects the current style
        // without waiting for the first real change.
        propertyChange( new PropertyChangeEvent( cssc, null, null, null ) );
    }

    private void initLayout() {
        // Grouping makes the buttons exclusive, so at most one is selected and setting one
        // deselects the other.
        ButtonGroup group = new ButtonGroup();
        group.add( layeredButton );
        group.add( clusteredButton );

        // Columns are 200 and -1 wide; the buttons sit in rows 0 and 2, with a spacer row of size
        // 5 between them.
        double[][] size = { { 200, -1 }, { -2, 5, -2 } };
        TableLayoutPanel tlp = new TableLayoutPanel( size );
        tlp.setHorizontalGap( 5 );

        tlp.add( clusteredButton, "0,0" );
        tlp.add( layeredButton, "0,2" );

        addContent( tlp );

        // Records the table row of each child, for example clusteredButton to 0 and layeredButton
        // to 2.
        for( Component component : tlp.getComponents() ) {
            componentIndexMap.put( component, new Integer( tlp.getRowOf( component ) ) );
        }
    }

    private void addListeners() {

        // Both buttons share this listener. A group switch raises one item event for the
        // deselected button and one for the selected button, so a single toggle fires
        // "CHART_PROPERTY" twice.
        ItemListener listener = new ItemListener() {

            @Override
            public void itemStateChanged( ItemEvent e ) {
                // a radio button change refreshes the panel
                if( e.getSource() instanceof JRadioButton ) {
                    // Passing null works because propertyChange never reads its event.
                    propertyChange( null );
                }
                // The old value carries this panel and the new value is null; because they differ,
                // the event is always delivered.
                firePropertyChange( "CHART_PROPERTY", BarLayoutPanel.this, null );
            }
        };
        clusteredButton.addItemListener( listener );
        layeredButton.addItemListener( listener );
    }

    @Override
    public PlotElement createElement() {
        ContinuousBarElement bar = new ContinuousBarElement();
        // Layered maps to outlined true and clustered to false.
        bar.setOutlined( layeredButton.isSelected() );
        return bar;
    }

    @Override
    public void loadElement( final PlotElement element ) {
        // Any other element type is ignored, and the current selection stays as it is.
        if( !( element instanceof ContinuousBarElement ) ) {
            return;
        }
        // Selecting one button through the group deselects the other, which also triggers the item
        // listener and its "CHART_PROPERTY" events.
        ContinuousBarElement bar = (ContinuousBarElement)element;
        ( bar.getOutlined() ? layeredButton : clusteredButton ).setSelected( true );
    }

    /**
     * Revalidates and repaints the panel
     *
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        // Only refreshes the layout; no element state changes here.
        this.revalidate();
        this.repaint();
    }
}
