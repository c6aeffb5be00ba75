/*
 * Edits a date axis: a minimum and a maximum date, each of which may also carry a formula, a chart
 * format chosen in a separate dialog, and a step width with a time unit. The constructor creates
 * the controls and the unit list. buildLayout places them and wires the formula buttons, and
 * addListeners makes every edit fire CHART_PROPERTY from this panel. loadElement copies a
 * DateAxisElement into the controls, and createModel builds a new one from them. The chart format
 * has no control and is held in a field between those calls.
 */
package com.inet.designer.chart.axis.gui;

import com.inet.designer.DesignerFrame;
import com.inet.designer.chart.ChartOption;
import com.inet.designer.chart.ChartOptionLabeler;
import com.inet.designer.chart.axis.model.ChartAxisElement;
import com.inet.designer.chart.axis.model.DateAxisElement;
import com.inet.designer.chart.gui.chartformat.ChartFormatDialog;
import com.inet.designer.dialog.ChartAware;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.report.chart.format.ChartFormat;
import com.inet.swing.LaF;
import com.inet.swing.widgets.NumberField;
import com.inet.viewer.widgets.DateField;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A panel for the {@link ChartAxisElement} of date values.
 * 
 */
public class DateAxisPanel extends AxisElementComponent {

    private JLabel areaMinMaxLabel;
    private DateFormulaField minDateField;
    private DateFormulaField maxDateField;
    private DateField minDate;
    private DateField maxDate;

    private JLabel dateFormatLabel;
    private JButton formattingButton;
    private JLabel stepWidthLabel;
    private NumberField stepWidthField;
    private ChartOptionLabeler stepUnitList;
    private JComboBox stepUnitCombo;

    /**
     * Last loaded or chosen format; it seeds the format dialog and is written by createModel.
     */
    private ChartFormat chartFormat;

    /**
     * Creates a new instance of DateAxisPanel
     */
    public DateAxisPanel( String title ) {
        super( ChartAxisElement.DATE, title );
        areaMinMaxLabel = new JLabel( Messages.getMessage( "ChartDialog.AreaMinMax" ) );
        // Both date fields use the default locale's short date and medium time style.
        minDate = new DateField( DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM ), true );
        maxDate = new DateField( DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM ), true );

        minDate.setPrepareToNullTime( true );
        maxDate.setPrepareToNullTime( true );

        dateFormatLabel = new JLabel( Messages.getMessage( "ChartDialog.DateFormat" ) );
        formattingButton = LaF.BUTTONFACTORY.createPlainButton( Messages.getMessage( "ChartDialog.Formatting" ) );
        stepWidthLabel = new JLabel( Messages.getMessage( "ChartDialog.StepWidth" ) );
        stepWidthField = new NumberField( 0 );

        // Maps each unit key to its localized label; key 0 is the automatic choice, and a key
        // outside the listed cases gets the fixed text "Unknown stepping".
        stepUnitList = new ChartOptionLabeler() {

            @Override
            protected String getLabel( ChartOption option ) {
                switch( option.getKey() ) {
                    // milliseconds
                    case 1:
                        return Messages.getMessage( "ChartDialog.MilliSecond" );
                    case 2:
                        return Messages.getMessage( "ChartDialog.Second" );
                    case 3:
                        return Messages.getMessage( "ChartDialog.Minute" );
                    case 4:
                        return Messages.getMessage( "ChartDialog.Hour" );
                    case 5:
                        return Messages.getMessage( "ChartDialog.DayOfMonth" );
                    case 6:
                        return Messages.getMessage( "ChartDialog.WeekOfMonth" );
                    case 7:
                        return Messages.getMessage( "ChartDialog.Month" );
                    case 9:
                        return Messages.getMessage( "ChartDialog.Year" );
                    case 0:
                        return Messages.getMessage( "ChartDialog.Automatic" );
                    default:
                        return "Unknown stepping";
                }
            }
        };

        // Offers keys 0 to 7 and 9 in that order; a combo built from an array preselects its first
        // entry, so getSelectedItem is not null from the start.
        stepUnitCombo = new JComboBox( new ChartOption[] { stepUnitList.createOption( 0 ),
                stepUnitList.createOption( 1 ),
                stepUnitList.createOption( 2 ),
                stepUnitList.createOption( 3 ),
                stepUnitList.createOption( 4 ),
                stepUnitList.createOption( 5 ),
                stepUnitList.createOption( 6 ),
                stepUnitList.createOption( 7 ),
                stepUnitList.createOption( 9 ), } );

        buildLayout();
        addListeners();
    }

    /**
     * Build the user interface.
     */
    private void buildLayout() {
        // The step width has a lower bound of 1.
        stepWidthField.setMinValue( new Integer( 1 ), true );

        // Columns hold the label, the minimum and the maximum, with the dash in a preferred-width
        // column between them; odd rows are 5 px gaps.
        double[][] size = { { 200, 5, 130, 10, TableLayout.PREFERRED, 10, 130, TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
        JPanel content = new JPanel( new TableLayout( size ) );

        // A current document must be open, since its engine goes to both formula buttons; a null
        // document fails here with NullPointerException.
        ReportEditor doc = DesignerFrame.getCurrentDocument();

        ChartAware minAware = new ChartAware( doc.getEngine(), 15,
                "chartAxisMinDateFormula" );
        // A formula change fires CHART_PROPERTY just as a text edit does.
        minAware.addChangeListener( new ChangeListener() {

            @Override
            public void stateChanged( ChangeEvent e ) {
                DateAxisPanel.this.firePropertyChange( "CHART_PROPERTY", DateAxisPanel.this, null );
            }

        } );
        // Each DateFormulaField needs its own ChartAware, because its constructor throws
        // IllegalStateException for a button that already has a parent.
        minDateField = new DateFormulaField( minDate, minAware );

        ChartAware maxAware = new ChartAware( doc.getEngine(), 15,
                "chartAxisMaxDateFormula" );
        maxAware.addChangeListener( new ChangeListener() {

            @Override
            public void stateChanged( ChangeEvent e ) {
                DateAxisPanel.this.firePropertyChange( "CHART_PROPERTY", DateAxisPanel.this, null );
            }

        } );
        maxDateField = new DateFormulaField( maxDate, maxAware );

        content.add( areaMinMaxLabel, "0,0" );
        content.add( minDateField, "2,0" );
        content.add( new JLabel( "-" ), "4,0" );
        content.add( maxDateField, "6,0" );
        content.add( dateFormatLabel, "0,2" );
        content.add( formattingButton, "2,2" );
        content.add( stepWidthLabel, "0,4" );
        content.add( stepWidthField, "2,4" );
        content.add( stepUnitCombo, "6,4" );
        addContent( content );
        // Selection is by a new option instance, so it matches an entry only through ChartOption
        // equality; a non-editable JComboBox leaves the selection unchanged when nothing is equal.
        stepUnitCombo.setSelectedItem( stepUnitList.createOption( 0 ) );
    }

    /**
     * Add the needed listeners to components.
     */
    private void addListeners() {
        DocumentListener changeListener = new DocumentListener() {

            @Override
            public void removeUpdate( DocumentEvent e ) {
                DateAxisPanel.this.firePropertyChange( "CHART_PROPERTY", DateAxisPanel.this, null );
            }

            @Override
            public void insertUpdate( DocumentEvent e ) {
                DateAxisPanel.this.firePropertyChange( "CHART_PROPERTY", DateAxisPanel.this, null );
            }

            @Override
            public void changedUpdate( DocumentEvent e ) {
                DateAxisPanel.this.firePropertyChange( "CHART_PROPERTY", DateAxisPanel.this, null );
            }
        };
        // Typing in either date text fires CHART_PROPERTY on each document change; formula changes
        // arrive through the ChartAware listeners from buildLayout.
        minDateField.getTextDocument().addDocumentListener( changeListener );
        maxDateField.getTextDocument().addDocumentListener( changeListener );

        stepWidthField.getDocument().addDocumentListener( changeListener );

        stepUnitCombo.addItemListener( new ItemListener() {

            @Override
            public void itemStateChanged( ItemEvent e ) {
                // A new combo selection yields both a DESELECTED and a SELECTED event, and this
                // filter turns that into one CHART_PROPERTY event.
                if( e.getStateChange() == ItemEvent.SELECTED ) {
                    DateAxisPanel.this.firePropertyChange( "CHART_PROPERTY", DateAxisPanel.this,
                            null );
                }
            }
        } );

        formattingButton.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                // The panel must sit inside a JDialog; in any other window type this cast throws
                // ClassCastException.
                JDialog owner = (JDialog)SwingUtilities.getWindowAncestor( formattingButton );
                // The current chartFormat is the dialog's starting value.
                ChartFormatDialog chooser = new ChartFormatDialog( owner, chartFormat );
                if( !chooser.isConfirmed() ) {
                    chartFormat = chooser.getFormat();
                    firePropertyChange( "CHART_PROPERTY", DateAxisPanel.this, null );
                }
            }
        } );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadElement( ChartAxisElement element ) {
        if( !( element instanceof DateAxisElement ) ) {
            return;
        }
        DateAxisElement dateElement = (DateAxisElement)element;

        // Dates and formulas load independently, so one bound can hold both a fixed date and a
        // formula.
        minDateField.setDate( dateElement.getMinDate() );
        maxDateField.setDate( dateElement.getMaxDate() );
        minDateField.setFormula( dateElement.getFromFormula() );
        maxDateField.setFormula( dateElement.getToFormula() );

        // Kept as is; createModel hands this same object to the new element.
        chartFormat = dateElement.getFormat();

        Number stepWidth = dateElement.getStep();
        stepWidthField.setNumber( stepWidth );
        int uniteType = dateElement.getUnitType();
        // A unit key with no equal entry in the combo, such as 8, leaves the previous unit
        // selected.
        stepUnitCombo.setSelectedItem( stepUnitList.createOption( uniteType ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ChartAxisElement createModel() {
        // Each call builds a new element from the current control values; the panel keeps no
        // reference to it.
        DateAxisElement dateElement = new DateAxisElement();
        dateElement.setMinDate( minDateField.getDate() );
        dateElement.setMaxDate( maxDateField.getDate() );

        dateElement.setFromFormula( minDateField.getFormula() );
        dateElement.setToFormula( maxDateField.getFormula() );

        dateElement.setFormat( chartFormat );

        dateElement.setStep( stepWidthField.getNumber() );
        // The combo always has a selection, so this cast and getKey never see null.
        dateElement.setUnitType( ( (ChartOption)stepUnitCombo.getSelectedItem() ).getKey() );

        return dateElement;
    }
}
