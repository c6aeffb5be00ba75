package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.editor.FieldVerifierRegistry;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.ReportException;
import com.inet.report.SQLField;
import com.inet.report.Validity;

import java.io.Serializable;

import javax.swing.SwingUtilities;

/**
 * Item for a SQL expression field. It listens to the field browser so it can refresh its validity
 * status.
 */
public class SQLFieldItem extends FieldBackedItem implements FieldBrowser.FieldBrowserListener
{

    private SQLField sqlField;

    /**
     * the validity
     */
    private Validity validity;

    /**
     * the validator
     */
    private FieldVerifierRegistry validator;

    /**
     * Creates a new instance with a given {@link SQLField}
     *
     * @param sqlField the {@link SQLField} instance
     * @param validator the validator
     */
    public SQLFieldItem( SQLField sqlField, FieldVerifierRegistry validator )
    {
        this.sqlField = sqlField;
        setValidator( validator );
        // Only operation bits 1 and 8 remain allowed (63 & 9 = 9).
        maskFlags( 9 );
    }

    /**
     * Sets the {@link FieldVerifierRegistry} field.
     *
     * @param validator the new {@link FieldVerifierRegistry} instance.
     */
    public void setValidator( FieldVerifierRegistry validator )
    {
        // A null validator is ignored. When the validator is replaced, the listener is moved from
        // the old one to the new one so events are not received twice.
        if( validator != null )
        {
            if( this.validator != null && this.validator != validator )
            {
                this.validator.removeListener( this );
            }
            this.validator = validator;
            this.validator.addListener( this );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFormula()
    {
        return sqlField.getSQLExpression();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EditorContext.ContextKind getSyntax()
    {
        return EditorContext.ContextKind.SQL;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFormula(final String aFormula)
    {
        final String oldFormula = sqlField.getSQLExpression();
        // The old expression may be null, for example for a newly created field.
        if( oldFormula == null ? aFormula != null : !oldFormula.equals( aFormula ) )
        {
            // The expression is set on the calling thread. The change event is posted to the
            // event dispatch thread. A failure is only logged, and then no event fires.
            new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        sqlField.setSQLExpression( aFormula );
                        SwingUtilities.invokeLater( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                fireChange( "formula", oldFormula, sqlField.getSQLExpression() );
                            }
                        } );
                    }
                    catch( ReportException e )
                    {
                        DesignerLog.logDebug( e );
                    }
                }
            }.run();
        }
    }

    /**
     * Gets the sql field.
     *
     * @return the sql field
     */
    public SQLField getSQLField()
    {
        return sqlField;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRecordSelection()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isGroupSelection()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Field getBackingField()
    {
        return getSQLField();
    }

    public SQLField getModelField()
    {
        return getSQLField();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EditorItem.Kind getKind()
    {
        return EditorItem.Kind.SQLEXPRESSION;
    }

    @Override
    public int check(String formula, Engine engine) throws ReportException
    {
        // The old type is taken before the field's type is applied, so the event reports the
        // change from old to new.
        int valueType = getValueType();
        setValueType( sqlField.getValueType() );
        validity = validator.getFieldValidity( sqlField );
        // A missing or UNKNOWN validity fails the check even though the type has already been
        // updated.
        if( validity == null || validity.getState() == Validity.States.UNKNOWN )
        {
            throw new ReportException( Messages.getMsg( "FormulaEditor.NoValidationStatus" ), -1 );
        }
        fireChange( "formula", valueType, getValueType() );

        return getValueType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFieldsRefreshed(FieldBrowser.FieldBrowserEvent event)
    {
        if( event.getField() instanceof SQLField )
        {
            // referesh the status
            validity = validator.getFieldValidity( sqlField );
            // The event fires only when the selected SQL field has this item's name, although
            // validity is refreshed for any SQL field.
            if (validity != null && event.getField().getName().equals(getName()))
            {
                fireChange("sqlrefresh", null, validity);
            }
        }
    }

    /**
     * Always true.
     *
     * @return true
     */
    @Override
    public boolean isEditable()
    {
        return true;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        // Unregisters from the validator when the item is collected.
        if (validator != null)
        {
            validator.removeListener(this);
        }
    }

    @Override
    public Serializable getModel()
    {
        return getModelField();
    }

}
