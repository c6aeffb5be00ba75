/*
 * Edits general axis options with three check boxes and a label-angle field, and exchanges them
 * with a GanttAxisElement. The constructor builds the layout and wires the listeners. It then
 * subscribes to CHART_PROPERTY events of the style chooser in tab 0 of the chart properties dialog
 * and runs propertyChange once, so the first row matches the current chart style. Every edit fires
 * CHART_PROPERTY from this panel. loadElement and createModel pair each control with the same
 * GanttAxisElement flag in both directions.
 */
package com.inet.designer.chart.axis.gui;

import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.axis.model.AxisModel;
import com.inet.designer.chart.axis.model.ChartAxisElement;
import com.inet.designer.chart.axis.model.GanttAxisElement;
import com.inet.designer.chart.style.gui.ChartStyleChooser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.widgets.TableLayoutPanel;
import com.inet.lib.swing.widgets.CheckBox;
import com.inet.report.chart.plot.AreaStyle;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.LineStyle;
import com.inet.swing.widgets.NumberField;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A panel with general options for all axis types.
 * 
 */
public class AxisOptionsPanel extends AxisElementComponent implements PropertyChangeListener {

    /**
     * Each control maps to one GanttAxisElement value: this one to showMajor, the auto scaling
     * check to showMinor, the rotate check to showLabels and the angle field to interval.
     */
    private JCheckBox logarithmicCheck;
    private JCheckBox autoScalingCheck;
    private JCheckBox rotateLabelsCheck;
    private JLabel labelAngleLabel;
    private NumberField labelAngleField;

    /**
     * Selects the style element type in propertyChange and decides whether auto scaling starts
     * checked.
     */
    private int axisType;

    /**
     * Creates a new instance of AxisOptionsPanel
     */
    public AxisOptionsPanel( int axisType, String title ) {
        // The element type handed to the superclass is GANTT whatever axisType is.
        super( ChartAxisElement.GANTT, title );
        this.axisType = axisType;

        logarithmicCheck = new CheckBox(
                Messages.getMessage( "ChartDialog.LogarithmicAxis" ) );
        autoScalingCheck = new CheckBox(
                Messages.getMessage( "ChartDialog.AutomaticAxisScaling" ) );
        rotateLabelsCheck = new CheckBox( Messages.getMessage( "ChartDialog.RotateLabels" ) );
        labelAngleLabel = new JLabel( Messages.getMessage( "ChartDialog.LabelAngle" ) );
        labelAngleField = new NumberField( 1 );

        // buildLayout must run before the propertyChange call below, which reads the content back
        // through getContent and casts it to the TableLayoutPanel created there.
        buildLayout();
        addListeners();
        // Tab 0 of the dialog singleton must be a ChartStyleChooser; any other component there
        // makes this cast throw ClassCastException.
        ChartStyleChooser styleChooser = (ChartStyleChooser)ChartPropertiesDialog.getInstance().getTabComponent(
                0 );
        styleChooser.addPropertyChangeListener( "CHART_PROPERTY", this );
        // A synthetic event applies the row visibility for the current style at construction;
        // propertyChange ignores the event's contents.
        propertyChange( new PropertyChangeEvent( styleChooser, null, null, null ) );
    }

    /**
     * Build the user interface.
     */
    private void buildLayout() {
        labelAngleField.setMinValue( new Double( -360 ), true );
        labelAngleField.setMaxValue( new Double( 360 ), true );
        // Rows 1 and 3 are 5 px gaps, so the check boxes sit on rows 0, 2 and 4 spanning both
        // fixed columns, and the angle label and field share row 5.
        double[][] size = { { 200, 130, TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.PREFERRED } };
        TableLayoutPanel content = new TableLayoutPanel( size );
        content.setHorizontalGap( 5 );
        content.add( logarithmicCheck, "0,0,1,0,l,f" );
        content.add( autoScalingCheck, "0,2,1,2,l,f" );
        content.add( rotateLabelsCheck, "0,4,1,4,l,f" );
        content.add( labelAngleLabel, "0,5,l,f" );
        content.add( labelAngleField, "1,5,l,f" );
        addContent( content );
        autoScalingCheck.setSelected( axisType == 0 );
        // The angle field stays disabled until the rotate check is selected; the item listener
        // keeps the two in step.
        labelAngleField.setEnabled( false );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        // The style comes from the dialog rather than the event, so every CHART_PROPERTY event
        // re-evaluates from the current state.
        ChartStyle style = ChartPropertiesDialog.getInstance().getChartStyle();
        int styleElementType = AxisModel.getStyleElementType( axisType, style );
        // 3 is the percent axis, 4 the numeric axis
        boolean percentAllowed = styleElementType == 3;
        // Only types 3 and 4 change visibility of rows 0 and 1, the logarithmic check and the gap
        // below it. For type 4 percentAllowed is false, so the rows are hidden. For type 3 they
        // are hidden only for a percent style, e.g. a BarStyle with isPercentBar true.
        if( percentAllowed || styleElementType == 4 ) {
            ( (TableLayoutPanel)getContent() ).setRowsVisible( isPercentAllowed( style, percentAllowed ), new int[] {
                    0, 1 } );
        }
    }

    /**
     * Returns false when allowed is false or the style is a percent bar, line or area style,
     * otherwise true; a null style throws IllegalArgumentException before allowed is checked.
     */
    private boolean isPercentAllowed( ChartStyle style, boolean allowed ) {
        if( style == null ) {
            throw new IllegalArgumentException( "Parameter 'style' is null." );
        }
        if( !allowed ) {
            return false;
        } else if( style instanceof BarStyle ) {
            return !( (BarStyle)style ).isPercentBar();
        } else if( style instanceof LineStyle ) {
            return !( (LineStyle)style ).isPercentLine();
        } else if( style instanceof AreaStyle ) {
            return !( (AreaStyle)style ).isPercentArea();
        }
        return true;
    }

    /**
     * Add the needed listeners to components.
     */
    private void addListeners() {
        ItemListener itemListener = new ItemListener() {

            @Override
            public void itemStateChanged( ItemEvent e ) {
                // Fires on every toggle either way; old value this and new value null never
                // compare equal, so the event is never suppressed.
                AxisOptionsPanel.this.firePropertyChange( "CHART_PROPERTY", AxisOptionsPanel.this,
                        null );
                // For a check box the event's item is the box itself, so this picks out the rotate
                // check.
                if( e.getItem().equals( rotateLabelsCheck ) ) {
                    labelAngleField.setEnabled( rotateLabelsCheck.isSelected() );
                }
            }
        };
        logarithmicCheck.addItemListener( itemListener );
        autoScalingCheck.addItemListener( itemListener );
        rotateLabelsCheck.addItemListener( itemListener );

        DocumentListener changeListener = new DocumentListener() {

            @Override
            public void removeUpdate( DocumentEvent e ) {
                AxisOptionsPanel.this.firePropertyChange( "CHART_PROPERTY", AxisOptionsPanel.this,
                        null );
            }

            @Override
            public void insertUpdate( DocumentEvent e ) {
                AxisOptionsPanel.this.firePropertyChange( "CHART_PROPERTY", AxisOptionsPanel.this,
                        null );
            }

            @Override
            public void changedUpdate( DocumentEvent e ) {
                AxisOptionsPanel.this.firePropertyChange( "CHART_PROPERTY", AxisOptionsPanel.this,
                        null );
            }
        };
        labelAngleField.getDocument().addDocumentListener( changeListener );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadElement( ChartAxisElement element ) {
        // Other element types are ignored and the controls keep their previous values.
        if( !( element instanceof GanttAxisElement ) ) {
            return;
        }
        GanttAxisElement ganttElement = (GanttAxisElement)element;

        logarithmicCheck.setSelected( ganttElement.isShowMajor() );
        autoScalingCheck.setSelected( ganttElement.isShowMinor() );
        // Changing the state fires the item listener, which also sets the angle field's
        // enablement.
        rotateLabelsCheck.setSelected( ganttElement.isShowLabels() );
        labelAngleField.setNumber( ganttElement.getInterval() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ChartAxisElement createModel() {
        GanttAxisElement ganttElement = new GanttAxisElement();
        ganttElement.setShowMajor( logarithmicCheck.isSelected() );
        ganttElement.setShowMinor( autoScalingCheck.isSelected() );
        ganttElement.setShowLabels( rotateLabelsCheck.isSelected() );
        // A null number is stored as 0; otherwise the value is truncated toward zero, so 45.7
        // becomes 45 and -12.9 becomes -12.
        Number angle = labelAngleField.getNumber();
        ganttElement.setInterval( angle == null ? 0 : Integer.valueOf( angle.intValue() ).intValue() );
        return ganttElement;
    }

}
