package com.inet.designer.chart.axis.gui;

import com.inet.designer.dialog.ChartAware;
import com.inet.report.FormulaField;
import com.inet.viewer.widgets.DateField;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.text.Document;

/**
 * A panel with a {@link DateField} and a button for formulas.
 * 
 */
public class DateFormulaField extends JPanel {

    private final ChartAware formulaButton;
    private DateField dateField;

    /**
     * Will create a new panel with the given {@link DateField} and an {@link ChartAware} for selecting formulas.
     * @param field the dateField
     * @param formulaButton the formula Button.
     */
    public DateFormulaField( DateField field, ChartAware formulaButton ) {
        // The 10-pixel horizontal gap separates the date field from the formula button on its
        // right.
        super( new BorderLayout( 10, 0 ) );
        this.dateField = field;
        this.formulaButton = formulaButton;
        // A Swing component can have only one parent, so adding a button that is already placed
        // would pull it out of its old panel. That is rejected here before anything is added.
        if( formulaButton.getParent() != null ) {
            throw new IllegalStateException( "Given FormulaButton is already added to another component!" );
        }
        add( formulaButton, BorderLayout.EAST );
        add( field, BorderLayout.CENTER );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled() {
        // The panel reports enabled only when the panel itself and both of its children are
        // enabled.
        return super.isEnabled() && dateField.isEnabled() && formulaButton.isEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled( boolean enabled ) {
        super.setEnabled( enabled );
        dateField.setEnabled( enabled );
        formulaButton.setEnabled( enabled );
    }

    /**
     * @return the document to use for text parsing or listening for changes.
     */
    public Document getTextDocument() {
        return dateField.getDocument();
    }

    /**
     * Set the given date.
     * @param dateField a date.
     */
    public void setDate( Date dateField ) {
        this.dateField.setDate( dateField );
    }

    /**
     * @return the parsed date from the date text field.
     */
    public Date getDate() {
        return dateField.getDate();
    }

    /**
     * @return the formula or null as result of the editor.
     */
    public FormulaField getFormula() {
        return formulaButton.getFormula();
    }

    public void setFormula( FormulaField formula ) {
        formulaButton.setFormula( formula );
    }
}
