/*
 * Edits a numeric axis: a minimum and a maximum, a chart format picked in a separate dialog, and
 * division by step width or by division count, chosen with two grouped radio buttons. Each
 * division input sits in a FormulaFieldPanel whose button can hold a formula beside the number.
 * Edits to the number fields, a radio selection or a format choice fire CHART_PROPERTY from this
 * panel. loadElement copies a NumberAxisElement into the controls and keeps engine references to
 * its formulas. createModel builds a new element, writing only the number of the selected radio
 * but both formulas.
 */
package com.inet.designer.chart.axis.gui;

import com.inet.designer.DesignerFrame;
import com.inet.designer.chart.axis.model.ChartAxisElement;
import com.inet.designer.chart.axis.model.NumberAxisElement;
import com.inet.designer.chart.gui.chartformat.ChartFormatDialog;
import com.inet.designer.chart.text.gui.FormulaFieldPanel;
import com.inet.designer.dialog.ChartAware;
import com.inet.designer.editor.EngineSource;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.report.FormulaField;
import com.inet.report.chart.format.ChartFormat;
import com.inet.swing.LaF;
import com.inet.swing.widgets.NumberField;

import info.clearthought.layout.TableLayout;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A panel for the {@link ChartAxisElement} of numeric values.
 * 
 */
public class NumericAxisPanel extends AxisElementComponent {

    private JLabel areaMinMaxLabel;
    private NumberField minField;
    private NumberField maxField;

    private JLabel numberFormatLabel;
    private JButton formattingButton;
    private JRadioButton stepWidthRadio;
    private NumberField stepWidthField;
    private FormulaFieldPanel stepWidthFormulaField;
    /**
     * Reference made from the loaded element's toFormula; while set, createModel takes the step
     * formula from it instead of from the step width button.
     */
    private EngineSource<FormulaField> stepFormula;

    private JRadioButton divisionCountRadio;
    private NumberField divisionCountField;
    private FormulaFieldPanel divisionCountFormulaField;
    /**
     * Reference made from the loaded element's fromFormula; while set, createModel takes the
     * division formula from it instead of from the division count button.
     */
    private EngineSource<FormulaField> divisionFormula;

    /**
     * Last loaded or chosen format; it seeds the format dialog and is written by createModel.
     */
    private ChartFormat chartFormat;

    /**
     * Creates a new instance of NumericAxisPanel
     */
    public NumericAxisPanel( String title ) {
        super( ChartAxisElement.NUMERIC, title );
        areaMinMaxLabel = new JLabel( Messages.getMessage( "ChartDialog.AreaMinMax" ) );
        minField = new NumberField( 1 );
        maxField = new NumberField( 1 );
        numberFormatLabel = new JLabel( Messages.getMessage( "ChartDialog.NumberFormat" ) );
        formattingButton = LaF.BUTTONFACTORY.createPlainButton( Messages.getMessage( "ChartDialog.Formatting" ) );
        stepWidthRadio = new PaddedRadioButton( Messages.getMessage( "ChartDialog.StepWidth" ) );
        stepWidthField = new NumberField( 1 );
        stepWidthFormulaField = new FormulaFieldPanel( stepWidthField, new ChartAware( null, 6,
                "chartAxisStepsize" ) );
        // Division count starts selected, so a new panel divides by count until loadElement or the
        // user picks step width.
        divisionCountRadio = new PaddedRadioButton( Messages.getMessage( "ChartDialog.CountOfDivision" ), true );
        divisionCountField = new NumberField( 0 );
        divisionCountFormulaField = new FormulaFieldPanel( divisionCountField, new ChartAware( null,
                6, "chartAxisNumberOfDivisions" ) );

        buildLayout();
        addListeners();
    }

    /**
     * Build the user interface.
     */
    private void buildLayout() {
        // Grouping makes the two radios exclusive, so selecting one deselects the other.
        ButtonGroup rbg = new ButtonGroup();
        rbg.add( divisionCountRadio );
        rbg.add( stepWidthRadio );

        // Step width has a lower bound of 0, and division count one of 1.
        stepWidthField.setMinValue( new Double( 0 ), false );
        divisionCountField.setMinValue( new Integer( 1 ), true );

        // Rows 0, 2, 4 and 6 hold min/max, format, step width and division count, with 5 px gaps
        // between them.
        double[][] size = { { 200, 5, 130, 10, TableLayout.PREFERRED, 10, 130, TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                        TableLayout.PREFERRED } };
        JPanel content = new JPanel( new TableLayout( size ) );
        content.add( areaMinMaxLabel, "0,0" );
        content.add( minField, "2,0" );
        content.add( new JLabel( "-" ), "4,0" );
        content.add( maxField, "6,0" );
        content.add( numberFormatLabel, "0,2" );
        content.add( formattingButton, "2,2" );
        content.add( stepWidthRadio, "0,4" );
        content.add( stepWidthFormulaField, "2,4" );
        content.add( divisionCountRadio, "0,6" );
        content.add( divisionCountFormulaField, "2,6" );
        addContent( content );
    }

    /**
     * Add the needed listeners to components.
     */
    private void addListeners() {
        DocumentListener changeListener = new DocumentListener() {

            @Override
            public void removeUpdate( DocumentEvent e ) {
                NumericAxisPanel.this.firePropertyChange( "CHART_PROPERTY", NumericAxisPanel.this,
                        null );
            }

            @Override
            public void insertUpdate( DocumentEvent e ) {
                NumericAxisPanel.this.firePropertyChange( "CHART_PROPERTY", NumericAxisPanel.this,
                        null );
            }

            @Override
            public void changedUpdate( DocumentEvent e ) {
                NumericAxisPanel.this.firePropertyChange( "CHART_PROPERTY", NumericAxisPanel.this,
                        null );
            }
        };
        // Each document change in these four number fields fires CHART_PROPERTY; no listener is
        // attached here to the formula buttons.
        minField.getDocument().addDocumentListener( changeListener );
        maxField.getDocument().addDocumentListener( changeListener );

        stepWidthField.getDocument().addDocumentListener( changeListener );
        divisionCountField.getDocument().addDocumentListener( changeListener );

        formattingButton.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                // The panel must sit inside a JDialog; in any other window type this cast throws
                // ClassCastException.
                JDialog owner = (JDialog)SwingUtilities.getWindowAncestor( formattingButton );
                ChartFormatDialog chooser = new ChartFormatDialog( owner, chartFormat );
                if( !chooser.isConfirmed() ) {
                    chartFormat = chooser.getFormat();
                    firePropertyChange( "CHART_PROPERTY", NumericAxisPanel.this, null );
                }
            }
        } );

        ItemListener itemListener = new ItemListener() {

            @Override
            public void itemStateChanged( ItemEvent e ) {
                // Switching radios fires DESELECTED on one and SELECTED on the other; only the
                // SELECTED half passes, giving one event per switch.
                if( e.getStateChange() == ItemEvent.SELECTED ) {
                    NumericAxisPanel.this.firePropertyChange( "CHART_PROPERTY",
                            NumericAxisPanel.this, null );
                }
            }
        };
        stepWidthRadio.addItemListener( itemListener );
        divisionCountRadio.addItemListener( itemListener );

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadElement( ChartAxisElement element ) {
        // Other element types are ignored and the controls keep their previous values.
        if( !( element instanceof NumberAxisElement ) ) {
            return;
        }
        NumberAxisElement numberElement = (NumberAxisElement)element;

        minField.setNumber( numberElement.getMinimum() );
        maxField.setNumber( numberElement.getMaximum() );
        chartFormat = numberElement.getFormat();

        Number stepNumber = numberElement.getStep();
        stepWidthField.setNumber( stepNumber );
        Integer ticks = numberElement.getTickCount();
        divisionCountField.setNumber( ticks );

        // The editor is used only when a formula is present, so an element with no formulas loads
        // even without an open document.
        ReportEditor editor = DesignerFrame.getCurrentDocument();
        // fromFormula belongs to the division count and toFormula to the step width; each is shown
        // on its button and kept as an engine reference, and a null formula clears both.
        if( numberElement.getFromFormula() != null ) {
            divisionCountFormulaField.getFormulaButton().setFormula( numberElement.getFromFormula() );
            divisionFormula = editor.createReference( numberElement.getFromFormula() );
        } else {
            divisionCountFormulaField.getFormulaButton().setFormula( null );
            divisionFormula = null;
        }
        if( numberElement.getToFormula() != null ) {
            stepWidthFormulaField.getFormulaButton().setFormula( numberElement.getToFormula() );
            stepFormula = editor.createReference( numberElement.getToFormula() );
        } else {
            stepWidthFormulaField.getFormulaButton().setFormula( null );
            stepFormula = null;
        }

        // Division count wins when a tick count or fromFormula is present; otherwise step width is
        // chosen when a step or toFormula is present, and with none of them the current radio
        // stays. Example: ticks null, fromFormula null and step 2.5 select step width.
        if( ( ticks != null ) || ( numberElement.getFromFormula() != null ) ) {
            divisionCountRadio.setSelected( true );
        } else if( ( stepNumber != null ) || ( numberElement.getToFormula() != null ) ) {
            stepWidthRadio.setSelected( true );
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ChartAxisElement createModel() {
        NumberAxisElement numberElement = new NumberAxisElement();
        numberElement.setMinimum( minField.getNumber() );
        numberElement.setMaximum( maxField.getNumber() );
        numberElement.setFormat( chartFormat );

        // Only the selected radio's number is written, and the other stays unset; a division count
        // is truncated, so 4.9 becomes 4, while null stays null.
        if( stepWidthRadio.isSelected() ) {
            numberElement.setStep( stepWidthField.getNumber() );
        } else if( divisionCountRadio.isSelected() ) {
            Number limit = divisionCountField.getNumber();
            numberElement.setTickCount( limit == null ? null : new Integer( limit.intValue() ) );
        }

        // The reference kept by loadElement takes precedence, and the button's formula is used
        // only when none was kept; both formulas are written whichever radio is selected.
        if( divisionFormula != null ) {
            numberElement.setFromFormula( divisionFormula.getValue() );
        } else if( divisionCountFormulaField.getFormulaButton().getFormula() != null ) {
            numberElement.setFromFormula( divisionCountFormulaField.getFormulaButton().getFormula() );
        }

        if( stepFormula != null ) {
            numberElement.setToFormula( stepFormula.getValue() );
        } else if( stepWidthFormulaField.getFormulaButton().getFormula() != null ) {
            numberElement.setToFormula( stepWidthFormulaField.getFormulaButton().getFormula() );
        }

        return numberElement;
    }

    /**
     * Radio button with no left inset, so its text starts at the cell edge like the plain labels
     * in column 0.
     */
    private class PaddedRadioButton extends JRadioButton {

        public PaddedRadioButton( String text ) {
            super( text );
        }

        public PaddedRadioButton( String text, boolean b ) {
            super( text, b );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Insets getInsets() {
            // A new Insets is built instead of changing the returned one, with left set to 0 and
            // the other sides kept; a null result is returned unchanged.
            Insets insets = super.getInsets();
            if( insets != null ) {
                insets = new Insets( insets.top, 0, insets.bottom, insets.right );
            }
            return insets;
        }
    }
}
