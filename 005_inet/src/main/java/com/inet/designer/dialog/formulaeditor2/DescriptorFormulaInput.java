package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.editor.ValidityMonitor;
import com.inet.designer.fieldbrowser.FieldBrowser.BrowserEvent;
import com.inet.designer.fieldbrowser.FieldBrowser.BrowserListener;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.util.DesignerLog;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.ReportException;
import com.inet.report.SQLField;
import com.inet.report.Validity;

import java.io.Serializable;

import javax.swing.SwingUtilities;

/**
 * Wrapper for a SQL query. Provides information about the result type and is used to validate the query. It provides a
 * interface to another editor to allow external editing and manage the state of the query.
 * 
 */
public class DescriptorFormulaInput extends FieldBackedFormulaItem implements FormulaItem, BrowserListener {

    /**
     * Primary backend access to the data query.
     */
    private SQLField sqlField;

    /**
     * The last validation state of the query.
     */
    private Validity validity;

    /**
     * Backend to run validation or after changes
     */
    private ValidityMonitor editor;

    /**
     * Creates a new descriptor field with the given backend and a verify base
     * 
     * @param flower the backend representation
     * @param editor used to validate the query
     */
    public DescriptorFormulaInput( SQLField flower, ValidityMonitor editor ) {
        sqlField = flower;
        // The monitor is set through setEditor so this item is registered as its listener from the
        // start.
        setEditor( editor );
        setFlags( 9 );
    }

    /**
     * Sets the monitor used for validation and registers this item at it. A previously set monitor is unregistered.
     * Null is ignored.
     * 
     * @param editor the editor to set
     */
    public void setEditor( ValidityMonitor editor ) {
        if( editor != null ) {
            // A different previous monitor is unregistered first. Passing the current monitor
            // again calls addListener again without a prior removal.
            if( this.editor != null && this.editor != editor ) {
                this.editor.removeListener( this );
            }
            this.editor = editor;
            this.editor.addListener( this );
        }
    }

    /**
     * @return the sql string of the mirrored descriptor field
     * @see com.inet.report.SQLField#getSQLExpression()
     */
    @Override
    public String getFormula() {
        return sqlField.getSQLExpression();
    }

    /**
     * @return always returns {@link QueryLanguage#SQL}
     * @see com.inet.designer.dialog.formulaeditor2.FormulaItem#getSyntax()
     */
    @Override
    public EditorMode.QueryLanguage getSyntax() {
        return EditorMode.QueryLanguage.SQL;
    }

    /**
     * This function sets a SQL expression later on the Swing event thread. Fires a "formula" property change if the
     * formula has changed. If the formula has not changed it will do nothing.
     * 
     * @param formula the formula string
     * @see com.inet.report.SQLField#setSQLExpression(java.lang.String)
     */
    @Override
    public void setFormula( final String formula ) {
        final String old = sqlField.getSQLExpression();
        if( !old.equals( formula ) ) {
            // The expression is set later on the Swing event thread, and this method returns before the
            // field changes. A getFormula call right after it can still return the old text.
            SwingUtilities.invokeLater( new Runnable() {
                @Override
                public void run() {
                    try {
                        sqlField.setSQLExpression( formula );
                        // The event is posted to the Swing event thread so property listeners that
                        // update components run there.
                        SwingUtilities.invokeLater( new Runnable() {
                            @Override
                            public void run() {
                                firePropertyChange( "formula", old, sqlField.getSQLExpression() );
                            }
                        } );
                    } catch( ReportException e ) {
                        // On failure no event is fired and the error is only logged.
                        DesignerLog.error( e );
                    }
                }
            } );
        }
    }

    /**
     * @return the wrapped SQL field
     */
    public SQLField getSqlField() {
        return sqlField;
    }

    /**
     * @return always returns false
     */
    @Override
    public boolean isRecordSelection() {
        return false;
    }

    /**
     * @return always returns false
     */
    @Override
    public boolean isGroupSelection() {
        return false;
    }

    /**
     * Returns a SQLField that contains the current sql value. Use this method for all purposes that need a non
     * redirected SQLField object. This object should only be used for retrieving data information.
     * 
     * @return the sql field carrier
     */
    public SQLField getSqlFieldValue() {
        return getSqlField();
    }

    /**
     * @return always returns {@link FormulaKind#SQLEXPRESSION}
     * @see com.inet.designer.dialog.formulaeditor2.FormulaItem#getKind()
     */
    @Override
    public FormulaKind getKind() {
        return FormulaKind.SQLEXPRESSION;
    }

    /**
     * @param formula Not required data
     * @param engine Not required data
     * @throws ReportException if no there is no validation status
     * @return returns the value type
     */
    @Override
    public int checkFormula( String formula, Engine engine ) throws ReportException {
        // Both arguments are unused. The type comes from the SQL field and the state from the
        // monitor's validity.
        int oldType = getValue();
        // The value is updated before the validity check, so it stays updated even when this
        // method throws.
        setValue( sqlField.getValueType() );
        validity = editor.getValidity( sqlField );
        // Null or UNKNOWN validity means no result is available yet. It is reported as an
        // exception with code -1.
        if( validity == null || validity.getState() == Validity.States.UNKNOWN ) {
            throw new ReportException( LanguageMessages.getMessage( "FormulaEditor.NoValidationStatus" ), -1 );
        }
        // This is fired under the "formula" name, with the old and new value types as its values.
        firePropertyChange( "formula", oldType, getValue() );
        return getValue();
    }

    /**
     * This function register to property changes in the field browser. If the validation state changes of this field,
     * the event will be received. This will trigger a sql refresh that updates the status GUI of the item.
     */
    @Override
    public void onFieldChange( BrowserEvent event ) {
        if( event.getField() instanceof SQLField ) {
            // Any SQLField event refreshes the stored validity of this item's own field. Only an
            // event for a field whose name equals this item's name fires "sqlrefresh".
            validity = editor.getValidity( sqlField );
            if( validity != null && event.getField().getName().equals( getName() ) ) {
                firePropertyChange( "sqlrefresh", null, validity );
            }
        }
    }

    /**
     * @return always returns true
     * @see com.inet.designer.dialog.formulaeditor2.FormulaItem#isEditable()
     */
    @Override
    public boolean isEditable() {
        return true;
    }

    /**
     * Overwritten unregister
     * 
     * @throws Throwable throw from the super finalize
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Unregisters from the monitor that was set last, if any.
        if( editor != null ) {
            editor.removeListener( this );
        }
    }

    /**
     * @return the instance of the wrapped descriptor as {@link Field} interface
     */
    @Override
    public Field getField() {
        return getSqlField();
    }

    /**
     * @return the instance of the wrapped descriptor as {@link Serializable} interface
     */
    @Override
    public Serializable getSource() {
        return getSqlFieldValue();
    }
}
