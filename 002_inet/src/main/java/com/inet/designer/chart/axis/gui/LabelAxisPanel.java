/*
 * Shows the label settings of a chart axis and converts them to and from a ValueAxisElement. The
 * constructor builds the widgets and lays them out before it registers listeners. After that,
 * every toggle or text edit fires CHART_PROPERTY so the owner can react. loadElement fills the
 * widgets from an element and keeps a reference to its formula, and createModel builds a new
 * ValueAxisElement from the current widget state. The label settings are stored in the element's
 * value-axis fields: auto positioning as visibility, maximum width as start value, angle as end
 * value, maximum rows as major unit and the every-nth value as minor unit.
 */
package com.inet.designer.chart.axis.gui;

import com.inet.designer.dialog.ChartAware;
import com.inet.designer.DesignerFrame;
import com.inet.designer.editor.EngineSource;
import com.inet.designer.chart.axis.model.ChartAxisElement;
import com.inet.designer.chart.axis.model.ValueAxisElement;
import com.inet.designer.chart.text.gui.FormulaFieldPanel;
import com.inet.lib.swing.widgets.CheckBox;
import com.inet.report.FormulaField;
import com.inet.swing.widgets.NumberField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.widgets.TableLayoutPanel;

/**
 * The settings panel for the label axis.
 */
public class LabelAxisPanel extends AxisElementComponent {

    private JCheckBox autoPositionCheck;

    private JLabel maxWidthLabel;

    private NumberField maxWidthField;

    private JLabel angleLabel;

    private NumberField angleField;

    private JLabel maxRowsLabel;

    private NumberField maxRowsField;

    private JLabel nthLabel;

    private NumberField nthField;

    private FormulaFieldPanel nthFormulaField;

    /**
     * Reference to the formula of the last loaded element, created through the current document.
     * It is null when that element had no formula, and createModel prefers it over the formula
     * button.
     */
    private EngineSource<FormulaField> formulaRef;

    /**
     * Creates the new panel.
     *
     * @param title The title to display at the panel border.
     */
    public LabelAxisPanel( String title ) {
        // The panel reports itself as a VALUE axis element, which matches the ValueAxisElement
        // type that loadElement accepts and createModel returns.
        super( ChartAxisElement.VALUE, title );

        autoPositionCheck = new CheckBox(Messages.getMsg("ChartDialog.AutoLabelPositioning"));
        maxWidthLabel = new JLabel( Messages.getMsg("ChartDialog.MaxLabelWidth") );
        maxWidthField = new NumberField( 1 );
        angleLabel = new JLabel( Messages.getMsg("ChartDialog.LabelAngle") );
        angleField = new NumberField( 1 );
        maxRowsLabel = new JLabel( Messages.getMsg("ChartDialog.MaxRowsPerLabel") );
        maxRowsField = new NumberField( 0 );
        nthLabel = new JLabel( Messages.getMsg("ChartDialog.ShowEachNthLabel") );
        nthField = new NumberField( 0 );
        // The every-nth number field is wrapped in a formula panel, and the layout holds that
        // wrapper rather than the bare field.
        nthFormulaField = new FormulaFieldPanel( nthField, new ChartAware( null, 6, "chartAxisShowNthLabel" ) );

        buildLayout();
        addListeners();
    }

    private void buildLayout() {
        maxWidthField.setMinValue( new Double( 0 ), true );
        maxWidthField.setMaxValue( new Double( 1 ), true );
        angleField.setMinValue( new Double( 0 ), true );
        angleField.setMaxValue( new Double( 90 ), true );
        maxRowsField.setMinValue( new Integer( 1 ), true );
        nthField.setMinValue( new Integer( 1 ), true );

        double[][] ds = {
                { 200, 130, -1 }, // columns
                { -2, -2, -2, -2, 6, -2 } // rows
        };

        TableLayoutPanel layout = new TableLayoutPanel( ds );
        layout.setHorizontalGap( 5 );
        layout.setVerticalGap( 5 );
        // The check box spans columns 0 to 2 of the first row. Row 4 is a fixed row of height 6
        // that holds only the separator, which spans the label and field columns.
        layout.add( autoPositionCheck, "0,0,2,0,l,f" );
        layout.add( maxWidthLabel, "0,1" );
        layout.add( maxWidthField, "1,1" );
        layout.add( angleLabel, "0,2" );
        layout.add( angleField, "1,2" );
        layout.add( maxRowsLabel, "0,3" );
        layout.add( maxRowsField, "1,3" );
        layout.add( new JSeparator(), "0,4,1,4,f,c" );
        layout.add( nthLabel, "0,5" );
        layout.add( nthFormulaField, "1,5" );
        addContent( layout );

        // Auto positioning starts on, so the three manual fields start disabled. The item listener
        // is not registered yet, so this state is set by hand here and no change event fires. The
        // every-nth field stays enabled in both states.
        autoPositionCheck.setSelected( true );
        maxWidthField.setEnabled( false );
        angleField.setEnabled( false );
        maxRowsField.setEnabled( false );
        nthFormulaField.setEnabled( true );
    }

    private void addListeners() {
        autoPositionCheck.addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged( ItemEvent e ) {
                // The manual fields are editable only while auto positioning is off; the every-nth
                // field is left alone.
                boolean enable = !autoPositionCheck.isSelected();
                maxWidthField.setEnabled( enable );
                angleField.setEnabled( enable );
                maxRowsField.setEnabled( enable );
                // The old value is the panel and the new value is null, so the two never compare
                // equal and the event always reaches listeners.
                firePropertyChange( "CHART_PROPERTY", LabelAxisPanel.this, null );
            }
        } );
        // One shared listener makes any insert, removal or attribute change in the four number
        // fields fire the same CHART_PROPERTY event.
        DocumentListener docListener = new DocumentListener() {
            @Override
            public void removeUpdate( DocumentEvent e ) {
                firePropertyChange( "CHART_PROPERTY", LabelAxisPanel.this, null );
            }

            @Override
            public void insertUpdate( DocumentEvent e ) {
                firePropertyChange( "CHART_PROPERTY", LabelAxisPanel.this, null );
            }

            @Override
            public void changedUpdate( DocumentEvent e ) {
                firePropertyChange( "CHART_PROPERTY", LabelAxisPanel.this, null );
            }
        };
        maxWidthField.getDocument().addDocumentListener( docListener );
        angleField.getDocument().addDocumentListener( docListener );
        maxRowsField.getDocument().addDocumentListener( docListener );
        nthField.getDocument().addDocumentListener( docListener );
    }

    @Override
    public void loadElement( ChartAxisElement elem ) {
        // Any other element type is ignored, and the widgets keep their current values.
        if( !(elem instanceof ValueAxisElement) ) {
            return;
        }
        ValueAxisElement valueAxis = (ValueAxisElement)elem;

        // When the loaded value differs from the current state, the item listener above runs. It
        // enables or disables the manual fields to match and fires CHART_PROPERTY.
        autoPositionCheck.setSelected( valueAxis.isVisible() );
        maxWidthField.setNumber( valueAxis.getStartValue() );
        angleField.setNumber( valueAxis.getEndValue() );
        maxRowsField.setNumber( valueAxis.getMajorUnit() );
        nthField.setNumber( valueAxis.getMinorUnit() );
        if( valueAxis.getFormula() != null ) {
            nthFormulaField.getFormulaButton().setFormula( valueAxis.getFormula() );
            // The engine source is kept so that createModel reads the current formula rather than
            // the one loaded here. When the formula is null, formulaRef is cleared.
            formulaRef = DesignerFrame.getCurrentDocument().createReference( valueAxis.getFormula() );
        } else {
            nthFormulaField.getFormulaButton().setFormula( null );
            formulaRef = null;
        }
    }

    @Override
    public ChartAxisElement createModel() {
        ValueAxisElement valueAxis = new ValueAxisElement();
        valueAxis.setVisible( autoPositionCheck.isSelected() );
        Number num = maxWidthField.getNumber();
        // An empty field gives null, which is stored as null. Otherwise the number is converted to
        // the type each setter takes: Float for the width and Double for the angle.
        valueAxis.setStartValue( num == null ? null : Float.valueOf( num.floatValue() ) );
        num = angleField.getNumber();
        valueAxis.setEndValue( num == null ? null : Double.valueOf( num.doubleValue() ) );
        num = maxRowsField.getNumber();
        // intValue truncates, so a typed 2.7 is stored as 2; the same holds for the every-nth
        // value below.
        valueAxis.setMajorUnit( num == null ? null : Integer.valueOf( num.intValue() ) );
        num = nthField.getNumber();
        valueAxis.setMinorUnit( num == null ? null : Integer.valueOf( num.intValue() ) );
        // Formula precedence works in three steps. First comes the reference taken in loadElement,
        // read through getValue at this moment. If there is none, the button's formula is used
        // when set. Otherwise the new element keeps its default formula.
        if( formulaRef != null ) {
            valueAxis.setFormula( formulaRef.getValue() );
        } else if( nthFormulaField.getFormulaButton().getFormula() != null ) {
            valueAxis.setFormula( nthFormulaField.getFormulaButton().getFormula() );
        }
        return valueAxis;
    }
}
