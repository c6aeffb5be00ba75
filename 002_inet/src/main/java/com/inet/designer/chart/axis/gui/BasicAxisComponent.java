/*
 * Edits the settings shared by every axis: position, descending order, axis line color, and grid
 * visibility with its color. buildLayout sets default values, loadElement overwrites them from a
 * CategoryAxisElement, and createModel reads them back into a new CategoryAxisElement. Each edit
 * is fired as a "CHART_PROPERTY" change from this component. The component also follows the chart
 * style chooser so the grid controls are enabled only where they apply.
 */
package com.inet.designer.chart.axis.gui;

import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.axis.model.CategoryAxisElement;
import com.inet.designer.chart.axis.model.ChartAxisElement;
import com.inet.designer.chart.style.gui.ChartStyleChooser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.ColorChooser;
import com.inet.lib.swing.widgets.CheckBox;
import com.inet.report.chart.axis.AxisPosition;
import com.inet.report.chart.axis.BaseAxis;
import com.inet.report.chart.plot.Chart3DStyle;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel containing the UI to edit common properties for all axes.
 */
public class BasicAxisComponent extends AxisElementComponent implements PropertyChangeListener {
    private JLabel positionLabel = new JLabel( Messages.getString( "ChartDialog.AxisPosition" ) ); //$NON-NLS-1$
    /**
     * Holds the three wrappers from AxisPositionItem.values(). Selecting a freshly built wrapper
     * works because wrapper equality compares only the wrapped position.
     */
    private JComboBox positionCombo = new JComboBox( AxisPositionItem.values() );
    private JCheckBox descendingBox = new CheckBox( Messages.getString( "ChartDialog.DescendingAxis" ) ); //$NON-NLS-1$
    private JLabel lineLabel = new JLabel( Messages.getString( "ChartDialog.AxisLine" ) ); //$NON-NLS-1$
    private ColorChooser lineColorPicker = new ColorChooser( false );
    private JCheckBox showGridBox = new CheckBox( Messages.getString( "ChartDialog.ShowGrid" ) ); //$NON-NLS-1$
    private JLabel gridLabel = new JLabel( Messages.getString( "ChartDialog.GridLines" ) ); //$NON-NLS-1$
    private ColorChooser gridColorPicker = new ColorChooser( false );

    /**
     * Axis number given by the owning panel, which passes 0, 1 or 2. propertyChange uses it so
     * that axis 2 keeps its grid controls on 3D charts.
     */
    private int axisType;

    /**
     * Creates a new {@link BasicAxisComponent}.
     *
     * @param axis The type of the axis.
     */
    public BasicAxisComponent( int axis, String title ) {
        // Element type 0 selects the basic axis title in AxisElementComponent.
        super( ChartAxisElement.CATEGORY, title );
        this.axisType = axis;

        // build layout
        buildLayout();
        bindListeners();
    }

    private void buildLayout() {
        // The columns are a 200 pixel label column, a 5 pixel gap, a 130 pixel editor column and a
        // filling remainder. Rows alternate between preferred height and 5 pixel gaps, so the
        // controls sit on rows 0, 2, 4, 6 and 8. The check boxes span columns 0 to 3, aligned left
        // and filled vertically.
        double[][] cellSizes = {
                {200, 5, 130, TableLayout.FILL}, // columns
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
                        5,
                        TableLayout.PREFERRED} //rows
        };
        JPanel content = new JPanel( new TableLayout( cellSizes ) );

        content.add( positionLabel, "0,0" ); //$NON-NLS-1$
        content.add( positionCombo, "2,0" ); //$NON-NLS-1$

        content.add( descendingBox, "0,2,3,2,l,f" ); //$NON-NLS-1$

        content.add( lineLabel, "0,4" ); //$NON-NLS-1$
        content.add( lineColorPicker, "2,4" ); //$NON-NLS-1$

        content.add( showGridBox, "0,6,3,6,l,f" ); //$NON-NLS-1$

        content.add( gridLabel, "0,8" ); //$NON-NLS-1$
        content.add( gridColorPicker, "2,8" ); //$NON-NLS-1$

        addContent( content );

        // initialize default values
        positionCombo.setSelectedItem( new AxisPositionItem( AxisPosition.ON_MIN ) );
        lineColorPicker.setColorValue( BaseAxis.DEFAULT_AXIS_LINE_COLOR );
        showGridBox.setSelected( true );
        gridColorPicker.setColorValue( BaseAxis.DEFAULT_GRIDLINE_COLOR );
    }

    private void bindListeners() {
        // Only the SELECTED half of a combo change is forwarded, so one position switch gives one
        // event instead of one for the deselect and one for the select.
        positionCombo.addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged( ItemEvent e ) {
                if( e.getStateChange() == ItemEvent.SELECTED ) {
                    firePropertyChange( "CHART_PROPERTY", BasicAxisComponent.this, null );
                }
            }
        } );
        // The check boxes forward both selection and deselection, since either one is a real
        // change.
        ItemListener listener = new ItemListener() {
            @Override
            public void itemStateChanged( ItemEvent e ) {
                firePropertyChange( "CHART_PROPERTY", BasicAxisComponent.this, null );
            }
        };
        descendingBox.addItemListener( listener );
        showGridBox.addItemListener( listener );

        ChangeListener cListener = new ChangeListener() {
            @Override
            public void stateChanged( ChangeEvent e ) {
                firePropertyChange( "CHART_PROPERTY", BasicAxisComponent.this, null );
            }
        };
        lineColorPicker.addChangeListener( cListener );
        gridColorPicker.addChangeListener( cListener );

        // handle chart type change; tab 0 is the chart style tab
        ChartStyleChooser chartPanel = (ChartStyleChooser)ChartPropertiesDialog.getInstance().getTabComponent( 0 );
        chartPanel.addPropertyChangeListener( "CHART_PROPERTY", this );
        // A synthetic event is passed once so the grid controls match the style already chosen.
        // The handler does not read the event's contents.
        propertyChange( new PropertyChangeEvent( chartPanel, null, null, null ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        // chart style change handling; grid options are only available for non 3d charts or axis type 2
        boolean enabled = !( ChartPropertiesDialog.getInstance().getChartStyle() instanceof Chart3DStyle ) || axisType == 2;
        // For example, a 3D style with axis type 0 disables these controls, while axis type 2
        // enables them for any style. Disabling keeps their values, and createModel still reads
        // them.
        showGridBox.setEnabled( enabled );
        gridLabel.setEnabled( enabled );
        gridColorPicker.setEnabled( enabled );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadElement( ChartAxisElement element ) {
        // Any other element kind is ignored and the controls keep their current values.
        if( !( element instanceof CategoryAxisElement ) ) {
            return;
        }

        CategoryAxisElement elem = (CategoryAxisElement)element;

        AxisPosition pos = elem.getPosition();
        // A null position keeps the previous combo selection instead of clearing it.
        if( pos != null ) {
            positionCombo.setSelectedItem( new AxisPositionItem( pos ) );
        }
        descendingBox.setSelected( elem.isReversed() );
        lineColorPicker.setColorValue( elem.getAxisLineColor() );
        showGridBox.setSelected( elem.isGridlinesVisible() );
        gridColorPicker.setColorValue( elem.getGridlineColor() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ChartAxisElement createModel() {
        CategoryAxisElement elem = new CategoryAxisElement();
        // The combo holds only AxisPositionItem entries, so the cast holds. The selected entry's
        // position is copied into the new element.
        elem.setPosition( ( (AxisPositionItem)positionCombo.getSelectedItem() ).position );
        elem.setReversed( descendingBox.isSelected() );
        elem.setAxisLineColor( lineColorPicker.getColorValue() );
        elem.setGridlinesVisible( showGridBox.isSelected() );
        elem.setGridlineColor( gridColorPicker.getColorValue() );
        return elem;
    }

    /**
     * Pairs an AxisPosition with a localized combo label. ON_MIN and ON_MAX get their own labels,
     * and any other position, NONE included, gets the "None" label.
     */
    private static class AxisPositionItem {
        private AxisPosition position;
        private String name;

        AxisPositionItem( AxisPosition pos ) {
            position = pos;

            if( pos == AxisPosition.ON_MIN ) {
                name = Messages.getString( "ChartDialog.OnMin" ); //$NON-NLS-1$
            } else if( pos == AxisPosition.ON_MAX ) {
                name = Messages.getString( "ChartDialog.OnMax" ); //$NON-NLS-1$
            } else {
                name = Messages.getString( "ChartDialog.None" ); //$NON-NLS-1$
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return name;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals( Object o ) {
            // Equality and hash code use only the position, which is what lets setSelectedItem
            // find the list entry that matches a new wrapper.
            if( o instanceof AxisPositionItem ) {
                return position.equals( ( (AxisPositionItem)o ).position );
            }
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            return position.hashCode();
        }

        /**
         * Fixes the combo order as none, minimum, maximum.
         */
        static AxisPositionItem[] values() {
            AxisPositionItem noneItem = new AxisPositionItem( AxisPosition.NONE );
            AxisPositionItem minItem = new AxisPositionItem( AxisPosition.ON_MIN );
            AxisPositionItem maxItem = new AxisPositionItem( AxisPosition.ON_MAX );
            return new AxisPositionItem[]{noneItem, minItem, maxItem};
        }
    }
}
