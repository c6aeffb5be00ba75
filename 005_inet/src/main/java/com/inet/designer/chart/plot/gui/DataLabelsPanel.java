/*
 * Swing panel on a chart dialog page that edits how data labels are shown and exchanges those
 * settings with a PlotLabelModel. The constructor fills the number combos, builds the table
 * layout, and records each control's row in componentPositions. It then attaches the item
 * listeners and subscribes to CHART_PROPERTY events from page 0 of the ChartDialog singleton.
 * propertyChange reads the current chart style and shows or hides control rows, using the recorded
 * rows, so the layout must be built before it first runs. createPlotModel reads the controls into
 * a new model, and applyPlotModel writes a model back into them. chartFormat is shared state that
 * the format dialog or applyPlotModel replaces.
 */
package com.inet.designer.chart.plot.gui;

import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.chart.ChartDialog;
import com.inet.designer.chart.ChartTypes;
import com.inet.designer.chart.LabeledItem;
import com.inet.designer.chart.LabeledItemFactory;
import com.inet.designer.chart.gui.chartformat.ChartFormatDialog;
import com.inet.designer.chart.plot.model.PlotItemModel;
import com.inet.designer.chart.plot.model.PlotLabelModel;
import com.inet.designer.chart.style.gui.ChartStylePanel;
import com.inet.designer.swing.widgets.TableLayoutPanel;
import com.inet.lib.swing.widgets.CheckBox;
import com.inet.report.chart.format.ChartFormat;
import com.inet.report.chart.plot.AreaStyle;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.Chart3DStyle;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.LineStyle;
import com.inet.swing.LaF;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Panel for configuring the datalabels.
 */
public class DataLabelsPanel extends PlotItemPanel implements PropertyChangeListener {

    private JCheckBox identifierCheckBox = new CheckBox( LanguageMessages.getMessage( "ChartDialog.ShowIdentifier" ) );

    private JCheckBox valuesCheckBox = new CheckBox( LanguageMessages.getMessage( "ChartDialog.ShowValues" ) );

    private JButton formatButton = LaF.BUTTONFACTORY.createPlainButton( LanguageMessages.getMessage( "ChartDialog.Formatting" ) );

    private JRadioButton absoluteRadio = new CompactRadioButton( LanguageMessages.getMessage( "ChartDialog.ShowAbsoluteValues" ), true );

    private JRadioButton cumulativeRadio = new CompactRadioButton( LanguageMessages.getMessage( "ChartDialog.ShowCumulativeValues" ) );

    private JCheckBox totalCheckBox = new CheckBox( LanguageMessages.getMessage( "ChartDialog.ShowTotal" ) );

    private JLabel positionLabel = new JLabel( LanguageMessages.getMessage( "ChartDialog.Position" ) );

    /**
     * Maps position ids to localized texts: 10 to OutsideOfMax, 11 to InsideOfMax, 12 to Center
     * and 13 to Basis. Any other id gets a fixed English fallback string.
     */
    private LabeledItemFactory positionFormat = new LabeledItemFactory() {

        @Override
        protected String getLabel( LabeledItem item ) {
            switch( item.getId() ) {
                case 10 :
                    return LanguageMessages.getMessage( "ChartDialog.OutsideOfMax" );
                case 11 :
                    return LanguageMessages.getMessage( "ChartDialog.InsideOfMax" );
                case 12 :
                    return LanguageMessages.getMessage( "ChartDialog.Center" );
                case 13 :
                    return LanguageMessages.getMessage( "ChartDialog.Basis" );
            }
            return "Unknown position type";
        }

    };

    /**
     * The items are ordered by id 10 to 13, so index 0 (id 10) is the default that buildLayout
     * selects. createPlotModel stores the selected item's id, not its index.
     */
    private JComboBox positionCombo = new JComboBox( new LabeledItem[]
    {
     positionFormat.getItem( 10 ),
     positionFormat.getItem( 11 ),
     positionFormat.getItem( 12 ),
     positionFormat.getItem( 13 ) } );

    private JLabel alignmentLabel = new JLabel( LanguageMessages.getMessage( "ChartDialog.Alignment" ) );

    /**
     * Maps alignment ids 0, 1 and 2 to the Automatic, Vertical and Horizontal texts, with a fixed
     * fallback for any other id.
     */
    private LabeledItemFactory alignmentFormat = new LabeledItemFactory() {

        @Override
        protected String getLabel( LabeledItem item ) {
            switch( item.getId() ) {
                case 0 :
                    return LanguageMessages.getMessage( "ChartDialog.Automatic" );
                case 1 :
                    return LanguageMessages.getMessage( "ChartDialog.Vertical" );
                case 2 :
                    return LanguageMessages.getMessage( "ChartDialog.Horizontal" );
            }
            return "Unknown alignment";
        }

    };

    private JComboBox alignmentCombo = new JComboBox( new LabeledItem[]
    {
     alignmentFormat.getItem( 0 ),
     alignmentFormat.getItem( 1 ),
     alignmentFormat.getItem( 2 ) } );

    private JLabel barWidthLabel = new JLabel( LanguageMessages.getMessage( "ChartDialog.BarWidth" ) );

    /**
     * Filled in the constructor with percentages from 5 to 100 in steps of 5. applyPlotModel also
     * clamps to those ends.
     */
    private Integer barWidthValues[] = new Integer[20];

    private NumberComboBox barWidthCombo;

    /**
     * Percentages from 0 to 50 in steps of 5. applyPlotModel reads its first and last entries as
     * the clamping bounds.
     */
    private Integer barMarginValues[];

    private NumberComboBox barMarginCombo;

    private JLabel distanceLabel;

    /**
     * Percentages from 0 to 30 in steps of 5, matching the literal bounds that applyPlotModel
     * clamps to.
     */
    private Integer distanceValues[];

    private NumberComboBox distanceCombo;

    /**
     * Number format for the label values. It is handed to the format dialog as the current value,
     * replaced when that dialog is not cancelled or by applyPlotModel, and copied into each
     * created model.
     */
    private ChartFormat chartFormat;

    /**
     * Layout row of every component in the content table, filled by buildLayout. propertyChange
     * reads it to find which rows to hide.
     */
    private Hashtable<Component, Integer> componentPositions;



    /**
     * @param title the panel title
     */
    public DataLabelsPanel( String title ) {
        super( 1, title );

        // i runs 0..19, so the entries are 5, 10, …, 100.
        for( int i = 0; i < barWidthValues.length; i++ ) {
            barWidthValues[i] = new Integer( ( i + 1 ) * 5 );
        }
        barWidthCombo = new NumberComboBox( barWidthValues );

        // i runs 0..10, giving 0, 5, …, 50.
        barMarginValues = new Integer[11];
        for( int i = 0; i < barMarginValues.length; i++ ) {
            barMarginValues[i] = i * 5;
        }
        barMarginCombo = new NumberComboBox( barMarginValues );

        distanceLabel = new JLabel( LanguageMessages.getMessage( "ChartDialog.Distance" ) );
        // i runs 0..6, giving 0, 5, …, 30.
        distanceValues = new Integer[7];
        for( int i = 0; i < distanceValues.length; i++ ) {
            distanceValues[i] = new Integer( i * 5 );
        }
        distanceCombo = new NumberComboBox( distanceValues );

        componentPositions = new Hashtable<Component, Integer>();

        // buildLayout must run before propertyChange, because componentPositions is only filled
        // there. Listeners are registered afterwards, so the default selections made in
        // buildLayout fire no CHART_PROPERTY events.
        buildLayout();
        registerListeners();
        // Page 0 is cast to ChartStylePanel, and a ClassCastException results if it is another
        // page type. Style changes there re-run propertyChange.
        ChartStylePanel chartSymbolPanel = (ChartStylePanel)ChartDialog.getInstance().getPage( 0 );
        chartSymbolPanel.addPropertyChangeListener( "CHART_PROPERTY", this );
        // A synthetic event applies the current chart style right away. propertyChange never reads
        // the event, so its null fields are irrelevant.
        propertyChange( new PropertyChangeEvent( chartSymbolPanel, null, null, null ) );
    }

    /**
     * Builds the layout.
     */
    private void buildLayout() {

        // The group makes the absolute and cumulative radios mutually exclusive; absoluteRadio
        // starts selected.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add( absoluteRadio );
        buttonGroup.add( cumulativeRadio );

        barWidthCombo.setFormat( NumberComboBox.ValueFormat.getDefault() );
        barMarginCombo.setFormat( NumberComboBox.ValueFormat.getDefault() );
        distanceCombo.setFormat( NumberComboBox.ValueFormat.getDefault() );

        // The columns are 10 wide (indent), 200 − 10 − 5 = 185, and 130 for the right-hand
        // controls.
        int gap = 10;
        // preferred size
        double pre = -2.0;
        double lin = 5;
        double[] columnsSize = new double[]
        { gap, 200 - gap - lin, 130 };
        // rows alternate between controls and spacer lines
        double[] rowsSize = new double[19];
        // With 19 rows, the even indices 0..18 take preferred size and hold controls, while the
        // odd ones are 5-pixel spacers. propertyChange relies on each spacer sitting directly
        // above its control row.
        for( int i = 0; i < rowsSize.length; i++ ) {
            rowsSize[i] = ( i & 1 ) == 0 ? pre : lin;
        }
        TableLayoutPanel layout = new TableLayoutPanel( new double[][]
        { columnsSize, rowsSize } );
        layout.setGap( 5 );

        // The identifier and values checkboxes span columns 0–1. The radios and the total checkbox
        // start in column 1, so they sit indented under them.
        layout.add( identifierCheckBox, "0,0,1,0,l,f" ); //$NON-NLS-1$
        layout.add( valuesCheckBox, "0,2,1,2,l,f" ); //$NON-NLS-1$
        layout.add( formatButton, "2,2" ); //$NON-NLS-1$

        layout.add( absoluteRadio, "1,4,l,f" ); //$NON-NLS-1$
        layout.add( cumulativeRadio, "1,6,l,f" ); //$NON-NLS-1$
        layout.add( totalCheckBox, "1,8,l,f" ); //$NON-NLS-1$

        layout.add( positionLabel, "0,10,1,10" ); //$NON-NLS-1$
        layout.add( positionCombo, "2,10" ); //$NON-NLS-1$

        layout.add( alignmentLabel, "0,12,1,12" ); //$NON-NLS-1$
        layout.add( alignmentCombo, "2,12" ); //$NON-NLS-1$

        layout.add( barWidthLabel, "0,14,1,14" ); //$NON-NLS-1$
        layout.add( barWidthCombo, "2,14" ); //$NON-NLS-1$

        layout.add( distanceLabel, "0,16,1,16" ); //$NON-NLS-1$
        layout.add( distanceCombo, "2,16" ); //$NON-NLS-1$

        layout.add( new JLabel( LanguageMessages.getMessage( "ChartDialog.BarMargin" ) ), "0,18,1,18" ); //$NON-NLS-1$
        layout.add( barMarginCombo, "2,18" ); //$NON-NLS-1$

        // Components are added to the panel before their rows are read back, so the positions come
        // from the layout actually in use.
        addContent( layout );
        for( Component component : layout.getComponents() ) {
            componentPositions.put( component, new Integer( layout.getRow( component ) ) );
        }

        // Defaults are given as fractions times 100: bar width 1.0 becomes 100, margin 0.2 becomes
        // 20, distance 0.05 becomes 5. Each matches an entry in its combo.
        positionCombo.setSelectedIndex( 0 );
        alignmentCombo.setSelectedIndex( 0 );
        barWidthCombo.setSelectedItem( new Integer( (int)( 1.0 * 100.0 ) ) );
        barMarginCombo.setSelectedItem( new Integer( (int)( 0.2 * 100.0 ) ) );
        distanceCombo.setSelectedItem( new Integer( (int)( 0.05 * 100.0 ) ) );

    }

    /**
     * Registers the listeners which will react on the changes of the controls.
     */
    private void registerListeners() {
        // One listener serves every control. Only the values checkbox and the radios change which
        // rows propertyChange shows, so only they re-run it. Every change, including the deselect
        // and select pair that a radio or combo switch produces, fires CHART_PROPERTY with this
        // panel as the old value.
        ItemListener itemListener = new ItemListener() {

            @Override
            public void itemStateChanged( ItemEvent e ) {
                if( e.getSource() == valuesCheckBox || e.getSource() instanceof JRadioButton ) {
                    DataLabelsPanel.this.propertyChange( null );
                }
                firePropertyChange( "CHART_PROPERTY", DataLabelsPanel.this, null );
            }
        };

        identifierCheckBox.addItemListener( itemListener );
        valuesCheckBox.addItemListener( itemListener );
        absoluteRadio.addItemListener( itemListener );
        cumulativeRadio.addItemListener( itemListener );
        totalCheckBox.addItemListener( itemListener );
        positionCombo.addItemListener( itemListener );
        alignmentCombo.addItemListener( itemListener );
        barWidthCombo.addItemListener( itemListener );
        barMarginCombo.addItemListener( itemListener );
        distanceCombo.addItemListener( itemListener );

        // The panel must sit inside a JDialog, since the window ancestor is cast to one. The
        // dialog gets the current chartFormat, and its result is read as soon as the constructor
        // returns.
        formatButton.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                //select format
                JDialog e2d = (JDialog)SwingUtilities.getWindowAncestor( formatButton );
                ChartFormatDialog dl = new ChartFormatDialog( e2d, chartFormat );
                // On cancel nothing changes and no event is fired.
                if( !dl.isCancelled() ) {
                    chartFormat = dl.getChartFormat();
                    DataLabelsPanel.this.firePropertyChange( "CHART_PROPERTY", DataLabelsPanel.this, null );
                }
            }
        } );
    }

    /**
     * The event argument is never read, so callers pass null or a synthetic event.
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        //react on changes on other notebook pages
        ChartStyle style = ChartDialog.getInstance().getChartStyle();

        int type = ChartTypes.getType( style );
        // For a surface 3D style, the identifier, values and format controls are disabled, not
        // hidden.
        boolean isSurface = style instanceof Chart3DStyle && ( (Chart3DStyle)style ).isSurface();

        identifierCheckBox.setEnabled( isSurface ? false : true );
        valuesCheckBox.setEnabled( isSurface ? false : true );
        formatButton.setEnabled( isSurface ? false : true );

        TableLayoutPanel layout = (TableLayoutPanel)getContent();
        boolean isChecked = valuesCheckBox.isSelected();
        // The absolute and cumulative rows appear only when values are shown and the style counts
        // as percent or stacked.
        boolean isPercentOrStacked = isChecked && isPercentOrStacked( style );

        boolean isAbs = isPercentOrStacked;
        boolean isCum = isPercentOrStacked;
        // The total row needs a stacked 2D or 3D bar style, and either the absolute radio selected
        // or values unshown. Example: BAR2D_STACKED with values checked and cumulative selected
        // gives false, so the row is hidden.
        boolean isTotal = ( ( style.equals( BarStyle.BAR2D_STACKED ) || ( style.equals( BarStyle.BAR3D_STACKED ) ) ) ) & ( absoluteRadio.isSelected() || !isChecked );
        // The position row's label shares its row with the combo, so both hide together. Bar width
        // and bar margin share the isBarWidth flag.
        boolean isPos = ( type == 2 || type == 5 || type == 7 || style instanceof AreaStyle );
        boolean isSchieber = ( type == 2 || type == 7 );
        boolean isBarWidth = type == 2;
        boolean isDistance = type == 4;

        // With the layout from buildLayout, the rows are 4 for absolute, 6 cumulative, 8 total, 10
        // position, 12 alignment, 14 bar width, 16 distance and 18 bar margin. Rows 0 and 2 are
        // never hidden.
        TableLayoutPanel.RowVisibility componentAbs = new TableLayoutPanel.RowVisibility( componentPositions.get( absoluteRadio ).intValue(),
                                                                                     isAbs );
        TableLayoutPanel.RowVisibility componentsCum = new TableLayoutPanel.RowVisibility( componentPositions.get( cumulativeRadio ).intValue(),
                                                                                                                  isCum );
        TableLayoutPanel.RowVisibility componentsTotal = new TableLayoutPanel.RowVisibility( componentPositions.get( totalCheckBox ).intValue(),
                                                                                                                         isTotal );
        TableLayoutPanel.RowVisibility componentsPos = new TableLayoutPanel.RowVisibility( componentPositions.get( positionCombo ).intValue(),
                                                                                                                            isPos );
        TableLayoutPanel.RowVisibility componentsSchieber = new TableLayoutPanel.RowVisibility( componentPositions.get( alignmentCombo ).intValue(),
                                                                                                                                                            isSchieber );
        TableLayoutPanel.RowVisibility componentsBarWidth = new TableLayoutPanel.RowVisibility( componentPositions.get( barWidthCombo )
                                                                                                                                                                                    .intValue(), isBarWidth );
        TableLayoutPanel.RowVisibility componentsDistance = new TableLayoutPanel.RowVisibility( componentPositions.get( distanceCombo )
                                                                                                                                                                                    .intValue(), isDistance );
        TableLayoutPanel.RowVisibility componentsBarMargin = new TableLayoutPanel.RowVisibility( componentPositions.get( barMarginCombo )
                                                                                                                                                                                                    .intValue(), isBarWidth );

        // Each spacer row above (3, 5, …, 17) takes its control's visibility, so a hidden control
        // leaves no empty gap.
        TableLayoutPanel.RowVisibility componentAbsS = previousItem( componentAbs );
        TableLayoutPanel.RowVisibility componentsCumS = previousItem( componentsCum );
        TableLayoutPanel.RowVisibility componentsTotalS = previousItem( componentsTotal );
        TableLayoutPanel.RowVisibility componentsPosS = previousItem( componentsPos );
        TableLayoutPanel.RowVisibility componentsSchieberS = previousItem( componentsSchieber );
        TableLayoutPanel.RowVisibility componentsBarWidthS = previousItem( componentsBarWidth );
        TableLayoutPanel.RowVisibility componentsDistanceS = previousItem( componentsDistance );
        TableLayoutPanel.RowVisibility componentsBarMarginS = previousItem( componentsBarMargin );

        layout.setRowsVisible( new TableLayoutPanel.RowVisibility[]
        { componentAbs, componentAbsS, componentsCum, componentsCumS, componentsTotal, componentsTotalS, componentsPos, componentsPosS,
            componentsSchieber, componentsSchieberS, componentsBarWidth, componentsBarWidthS, componentsDistance, componentsDistanceS,
            componentsBarMargin, componentsBarMarginS } );
        // Row visibility changes the layout, so it is revalidated and repainted.
        revalidate();
        repaint();
    }

    /**
     * Checks if this plot style is percentual or stacked.
     * 
     * @param style the plot style.
     * @return <code>true</code> if this plot style is percentual or stacked.
     */
    private static boolean isPercentOrStacked( ChartStyle style ) {
        // Bar and line styles qualify only when they are percent or stacked. Every AreaStyle
        // qualifies, and any other style type returns false.
        if( style instanceof BarStyle ) {
            BarStyle barStyle = (BarStyle)style;
            return ( barStyle.isPercentBar() || barStyle.isStackedBar() );
        }
        if( style instanceof LineStyle ) {
            LineStyle lineStyle = (LineStyle)style;
            return ( lineStyle.isPercentLine() || lineStyle.isStackedLine() );
        }
        if( style instanceof AreaStyle ) {
            return true;
        }
        return false;
    }

    /**
     * Creates the visibility entry for the spacer row above the given row, with the same visibility.
     * 
     * @param component the visibility entry of a control row
     * @return the visibility entry of the row above it
     */
    private TableLayoutPanel.RowVisibility previousItem( TableLayoutPanel.RowVisibility component ) {
        // Example: the entry for row 4 with visible false yields row 3 with visible false.
        return new TableLayoutPanel.RowVisibility( component.getRow() - 1, component.isVisible() );
    }

    /**
     * Creates a new plot model and returns it.
     * 
     * @return the new plot model.
     */
    @Override
    public PlotItemModel createPlotModel() {
        // Every control is read regardless of whether its row is currently hidden.
        PlotLabelModel plotModel = new PlotLabelModel();

        plotModel.setShowIdentifier( identifierCheckBox.isSelected() );
        plotModel.setShowValues( valuesCheckBox.isSelected() );
        plotModel.setChartFormat( chartFormat );
        // Only the cumulative flag is stored; the absolute setting is implied by false.
        plotModel.setCumulative( cumulativeRadio.isSelected() );
        plotModel.setShowTotal( totalCheckBox.isSelected() );
        plotModel.setPosition( ( (LabeledItem)positionCombo.getSelectedItem() )
                                                                        .getId() );
        plotModel.setAlignment( ( (LabeledItem)alignmentCombo.getSelectedItem() )
                                                                                        .getId() );
        Integer width = (Integer)barWidthCombo.getSelectedItem();
        // The combos hold percentages, and each is divided by 100: width 100 becomes 1.0, margin
        // 20 becomes 0.2, distance 5 becomes 0.05.
        plotModel.setBarWidth( new Double( width.doubleValue() / 100 ) );

        Integer margin = (Integer)barMarginCombo.getSelectedItem();
        plotModel.setBarMargin( new Double( margin.doubleValue() / 100 ) );

        Integer distance = (Integer)distanceCombo.getSelectedItem();
        plotModel.setDistance( new Double( distance.doubleValue() / 100 ) );
        return plotModel;
    }

    /**
     * Applies the given plot model to this panel.
     * 
     * @param plotModel the new plot model.
     */
    @Override
    public void applyPlotModel( PlotItemModel plotModel ) {
        // Models of any other type are ignored and leave the panel unchanged.
        if( !( plotModel instanceof PlotLabelModel ) ) {
            return;
        }

        PlotLabelModel labelModel = (PlotLabelModel)plotModel;

        identifierCheckBox.setSelected( labelModel.isShowIdentifier() );
        valuesCheckBox.setSelected( labelModel.isShowValues() );
        chartFormat = labelModel.getChartFormat();

        // Exactly one radio is selected. Because the listeners are registered, these setters
        // re-run propertyChange and fire CHART_PROPERTY events.
        if( labelModel.isCumulative() ) {
            cumulativeRadio.setSelected( true );
        } else {
            absoluteRadio.setSelected( true );
        }
        totalCheckBox.setSelected( labelModel.isShowTotal() );

        int positionIndex = labelModel.getPosition();
        // The stored value is an id (10–13 for position, 0–2 for alignment), and the factory item
        // for that id is selected.
        positionCombo.setSelectedItem( positionFormat.getItem( positionIndex ) );

        int alignmentIndex = labelModel.getAlignment();
        alignmentCombo.setSelectedItem( alignmentFormat.getItem( alignmentIndex ) );

        Double barwidth = labelModel.getBarWidth();
        if( barwidth != null ) {
            // The fraction is turned into a truncated percentage: 0.375 gives 37.5, which becomes
            // 37. Values below 5 select 5, and values above 100 select 100.
            int barwidthComboValue = (int)( barwidth * 100 );
            int min = 5;
            int max = 100;
            if( barwidthComboValue < min ) {
                barWidthCombo.setSelectedItem( new Integer( min ) );
            } else {
                if( barwidthComboValue > max ) {
                    barWidthCombo.setSelectedItem( new Integer( max ) );
                } else {
                    Integer value = new Integer( barwidthComboValue );
                    // In-range values that are not multiples of 5, such as 37, are added to the
                    // combo before being selected.
                    barWidthCombo.addValue( value );
                    barWidthCombo.setSelectedItem( value );
                }
            }
        }

        Double margin = labelModel.getBarMargin();
        if( margin != null ) {
            int marginComboValue = (int)( margin * 100 );
            // The bounds are taken from the array ends, 0 and 50. For example, a margin of 0.6
            // gives 60, which selects 50.
            int min = barMarginValues[0];
            int max = barMarginValues[barMarginValues.length - 1];
            if( marginComboValue < min ) {
                barMarginCombo.setSelectedItem( new Integer( min ) );
            } else {
                if( marginComboValue > max ) {
                    barMarginCombo.setSelectedItem( new Integer( max ) );
                } else {
                    Integer value = new Integer( marginComboValue );
                    barMarginCombo.addValue( value );
                    barMarginCombo.setSelectedItem( value );
                }
            }
        }

        Double distance = labelModel.getDistance();
        if( distance != null ) {
            // Same clamping as above, with literal bounds 0 and 30: 0.42 gives 42, which selects
            // 30.
            int distanceComboValue = (int)( distance * 100 );
            int min = 0;
            int max = 30;
            if( distanceComboValue < min ) {
                distanceCombo.setSelectedItem( new Integer( min ) );
            } else {
                if( distanceComboValue > max ) {
                    distanceCombo.setSelectedItem( new Integer( max ) );
                } else {
                    Integer value = new Integer( distanceComboValue );
                    distanceCombo.addValue( value );
                    distanceCombo.setSelectedItem( value );
                }
            }
        }
    }

    /**
     * Radio button without a left inset.
     */
    private class CompactRadioButton extends JRadioButton {

        public CompactRadioButton( String text ) {
            this( text, false );
        }

        public CompactRadioButton( String text, boolean selected ) {
            super( text, selected );
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.JComponent#getInsets()
         */
        @Override
        public Insets getInsets() {
            // A new Insets is returned, keeping top, bottom and right and setting left to 0. A
            // null result is passed through unchanged.
            Insets insets = super.getInsets();
            if( insets != null ) {
                return new Insets( insets.top, 0, insets.bottom, insets.right );
            }
            return insets;
        }
    }
}
