package com.inet.designer.dialog.summary;

import com.inet.designer.DesignerMessages;
import com.inet.designer.dialog.FieldSelector;
import com.inet.designer.dialog.TreeFieldSource;
import com.inet.designer.dialog.summary.SummaryOperationCombo.SummaryOperation;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.ReportUtils;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.SummaryField;
import com.inet.swing.NumericTextField;
import com.inet.swing.control.Message;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The base panel for creating/editing a summary field
 *
 */
@SuppressWarnings("serial")
public class SummaryEditPanel extends JPanel
{
    private final JLabel nameLabel = new JLabel( Messages.getMessage( "SummaryEditor.SumName" ) );

    private final JTextField nameField = new JTextField( 10 );

    private final JLabel fieldLabel = new JLabel( Messages.getMessage( "SummaryEditor.SumField" ) );

    private final FieldSelector fieldSelector;

    private final JLabel operationLabel = new JLabel( Messages.getMessage( "SummaryEditor.SumFunction" ) );

    private final SummaryOperationCombo operationCombo = new SummaryOperationCombo();

    private final JCheckBox runningTotalBox = new JCheckBox( Messages.getMessage( "SummaryEditor.RunningTotal" ) );

    private final JLabel nthLabel = new JLabel();

    /**
     * Holds N, or P for PTH_PERCENTILE. It shares grid cell 3,7 with secondFieldSelector;
     * updateVisibility never shows both at once.
     */
    private final NumericTextField nthField = new NumericTextField( null, 5, null );

    private final FieldSelector secondFieldSelector;

    /**
     * True while setSummaryField loads a stored field. It stops the field selector listener from
     * forcing COUNT over the stored operation.
     */
    private boolean updating = false;

    private final SummaryDialogPanel owner;

    private SummaryField summaryField;

    private SummaryNameValidator nameValidator;

    private final SummaryFieldFilter fieldFilter = new SummaryFieldFilter()
    {
        @Override
        public boolean accepts( Field field )
        {
            // Keeps the edited summary out of its own source field choices. verify rechecks this
            // for a field that was already selected.
            if( field == summaryField )
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    };

    /**
     * Create a new instance of the edit panel.
     *
     * @param owner the dialog panel that owns this edit panel
     * @param treeFieldSource the underlying field source for this edit panel.
     */
    public SummaryEditPanel( SummaryDialogPanel owner, TreeFieldSource treeFieldSource )
    {
        this.owner = owner;
        fieldSelector = new FieldSelector( treeFieldSource );
        secondFieldSelector = new FieldSelector( treeFieldSource );
        initLayout();
    }

    private void initLayout()
    {
        // init layout
        double[] x = new double[] {10, 180, 10, TableLayout.FILL};
        double[] y = new double[] {10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10,
                TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10};

        nameField.setName( "SummaryEditor.NameTextBox" );

        double[][] size = new double[][] {x, y};
        this.setLayout( new TableLayout( size ) );
        this.add( nameLabel, "1,1,l,c" );
        this.add( nameField, "3,1,f,c" );
        this.add( fieldLabel, "1,3,l,c" );
        this.add( fieldSelector, "3,3,f,c" );
        this.add( operationLabel, "1,5,l,c" );
        this.add( operationCombo, "3,5,f,c" );
        this.add( nthLabel, "1,7,r,c" );
        this.add( nthField, "3,7,f,c" );
        this.add( secondFieldSelector, "3,7,f,c" );
        this.add( runningTotalBox, "1,9,2,1" );
        // Integer pattern, so the field shows whole numbers only.
        nthField.setFormat( new DecimalFormat( "##0" ) );
        // Runs before the listeners are attached so the first layout matches the initial operation
        // without triggering verification.
        updateVisibility();
        operationCombo.addOperationListener( new ItemListener()
        {

            @Override
            public void itemStateChanged( ItemEvent evt )
            {
                updateVisibility();
                owner.requestVerify();
            }
        } );
        // Caret events fire on every edit and caret move, so validation follows each keystroke.
        nameField.addCaretListener( new CaretListener()
        {

            @Override
            public void caretUpdate( CaretEvent evt )
            {
                owner.requestVerify();
            }
        } );
        nthField.addCaretListener( new CaretListener()
        {

            @Override
            public void caretUpdate( CaretEvent evt )
            {
                owner.requestVerify();
            }
        } );

        fieldSelector.setFilter( fieldFilter );
        fieldSelector.addChangeListener( new ChangeListener()
        {
            @Override
            public void stateChanged( ChangeEvent evt )
            {
                // check if the selected field type allows all functions
                if( fieldSelector.getField() != null )
                {
                    // COUNT (code 6) accepts any field type, so this switch always makes the
                    // selection valid again. It is skipped while loading so stored settings are
                    // not overwritten.
                    if( !isFieldCompatible( fieldSelector.getField() ) && !updating )
                    {
                        // automatically switch to count operation
                        operationCombo.setOperationCode( SummaryOperation.COUNT.getCode() );
                    }
                }
                owner.requestVerify();
            }
        } );
        secondFieldSelector.addChangeListener( new ChangeListener()
        {
            @Override
            public void stateChanged( ChangeEvent evt )
            {
                owner.requestVerify();
            }
        } );

        secondFieldSelector.setFilter( new SummaryFieldFilter()
        {
            @Override
            public boolean accepts( Field field )
            {
                // Only codes 10, 11 and 12 (CORRELATION, COVARIANCE, WEIGHTED_AVERAGE) use a
                // second field, and it must have value type 7 or 6. For every other operation the
                // list is empty, matching the hidden selector.
                int op = operationCombo.getSelectedOperation().getCode();
                switch( op )
                {
                    case 10:
                    case 11:
                    case 12:
                        int fieldType = ReportUtils.getValueType( field );
                        return fieldType == 7 || fieldType == 6;
                    default:
                        return false;
                }
            }
        } );
    }

    /**
     * Return true if the report field is compatible with the operation
     * currently selected in the summary panel.
     * 
     * @param field the field to check
     * @return true if the field is compatible, false otherwise
     */
    private boolean isFieldCompatible( Field field )
    {
        // No selection counts as compatible, so updateVisibility does not clear an empty selector.
        // verify reports the missing field separately.
        if( field == null )
        {
            return true;
        }
        switch( operationCombo.getSelectedOperation().getCode() )
        {
            // MAXIMUM, MINIMUM, COUNT, DISTINCT_COUNT, NTH_LARGEST, NTH_SMALLEST, MODE and
            // NTH_MOST_FREQUENT accept any field. All other operations need value type 7 or 6.
            case 4:
            case 5:
            case 6:
            case 9:
            case 15:
            case 16:
            case 17:
            case 18:
                return true;
            default:
                int fieldType = ReportUtils.getValueType( field );
                return fieldType == 7 || fieldType == 6;
        }
    }

    private void updateVisibility()
    {
        // update the visibility of all elements depending on the selected operation.
        SummaryOperation code = operationCombo.getSelectedOperation();
        String labelText = "N: ";
        boolean showSecond = false;
        boolean showN = false;
        // showSecond and showN are never both true, which lets both controls share one grid cell.
        switch( code )
        {
            case COVARIANCE:
            case WEIGHTED_AVERAGE:
            case CORRELATION:
                showSecond = true;
                labelText = Messages.getMessage( "SummaryEditor.with" );
                break;
            case PTH_PERCENTILE:
                // Falls through on purpose: the percentile also needs the numeric input, with the
                // label changed to "P: ".
                labelText = "P: ";
            case NTH_LARGEST:
            case NTH_MOST_FREQUENT:
            case NTH_SMALLEST:
                showN = true;
                break;
        }
        secondFieldSelector.setVisible( showSecond );
        nthField.setVisible( showN );
        // The label serves both the "with" text for the second field and the N/P prompt.
        nthLabel.setVisible( showN || showSecond );
        nthLabel.setText( labelText );
        // Changing to a numeric-only operation drops a selection that no longer fits, rather than
        // keeping an invalid field.
        if( !isFieldCompatible( fieldSelector.getField() ) )
        {
            // clear the selected field
            fieldSelector.setField( null );
        }
        revalidate();
        repaint();
    }

    /**
     * Set the name of the summary edited by this panel.
     *
     * @param name the name to set
     */
    public void setSummaryName( String name )
    {
        nameField.setText( name );
    }

    /**
     * Set the name validator for this summary edit panel.
     *
     * @param nameValidator the objects that validates field names.
     */
    public void setNameValidator( SummaryNameValidator nameValidator )
    {
        this.nameValidator = nameValidator;
    }

    /**
     * Sets the report {@link SummaryField field} to be edited by this panel.
     *
     * @param summaryField the field to be edited
     */
    public void setSummaryField( SummaryField summaryField )
    {
        this.summaryField = summaryField;
        // Order matters. The operation is set before the field, so the operation listener's
        // clearing runs before the stored field is put back, and the COUNT switch stays suppressed
        // until updating is reset.
        updating = true;
        if( summaryField != null )
        {
            nameField.setText( summaryField.getName() );
            runningTotalBox.setSelected( summaryField.getRunningTotal() );
            operationCombo.setOperationCode( summaryField.getSummaryOperation() );
            nthField.setValue( summaryField.getSummaryNth() );
            fieldSelector.setField( summaryField.getField() );
            secondFieldSelector.setField( summaryField.getField2nd() );
        }
        // Reset before requestVerify, so later user selections again trigger the automatic switch
        // to COUNT.
        updating = false;
        owner.requestVerify();
    }

    /**
     * Validates the contents of this edit panel. This may include the validity
     * of the summary field and whether the input is complete enough to be
     * used in the definition of a summary operation.
     *
     * @return the result of the validation or null if no errors have been
     *         detected.
     */
    public VerifyResult verify()
    {
        // Checks run in order and only the first problem is returned: name, missing field, invalid
        // field, missing second field, then N.
        Message message;
        String name = nameField.getText();
        if( nameValidator != null )
        {
            String errorMessage = nameValidator.validateName( name );
            if( errorMessage != null )
            {
                message = new Message( 1, errorMessage );
                return new VerifyResult( message, nameField );
            }
        }
        if( fieldSelector.getField() == null )
        {
            message = new Message( 1, Messages.getMessage( "Summary.sum_field_required" ) );
            return new VerifyResult( message, fieldSelector );
        }
        else if( fieldFilter.accepts( fieldSelector.getField() ) && isFieldCompatible( fieldSelector.getField() ) )
        {
            if( secondFieldSelector.isVisible() && secondFieldSelector.getField() == null )
            {
                message = new Message( 1, Messages.getMessage( "Summary.second_field_required" ) );
                return new VerifyResult( message, secondFieldSelector );
            }
            if( nthField.isVisible() )
            {
                // Stays -1 when the text is empty or not an integer, so both cases report "nth
                // required". Zero is accepted.
                int nth = -1;
                try
                {
                    nth = Integer.parseInt( nthField.getText().trim() );
                }
                catch( NumberFormatException nfe )
                {
                }
                if( nth < 0 )
                {
                    message = new Message( 1, Messages.getMessage( "Summary.nth_field_required" ) );
                    return new VerifyResult( message, nthField );
                }
            }
        }
        else
        {
            message = new Message( 1, Messages.getMessage( "Summary.sum_field_invalid" ) );
            return new VerifyResult( message, fieldSelector );
        }
        return null;
    }

    /**
     * Applies the changes implied in the input of the edit panel to the
     * summary field. This will determine whether a new summary will be
     * created or a previously existing summary will be altered.
     * 
     * @param engine the engine that acts as the API for the report editor
     * @param summaryField the field to which the editor informatin will apply
     * @return the newly created/edited report SummaryField.
     */
    public SummaryField applyTo( Engine engine, SummaryField summaryField )
    {
        // A null argument creates a new summary from the current input. Creation failure is shown
        // to the user and returns null without applying the remaining settings.
        if( summaryField == null )
        {
            try
            {
                summaryField = engine.getFields().addSummaryField( fieldSelector.getField(),
                        operationCombo.getSelectedOperation().getCode(), nameField.getText() );
            }
            catch( Exception e )
            {
                DesignerMessages.showError( e );
                return null;
            }
        }
        else
        {
            summaryField.setName( nameField.getText() );
            summaryField.setField( fieldSelector.getField() );
            summaryField.setSummaryOperation( operationCombo.getSelectedOperation().getCode() );
        }
        // Written in both branches. For a new field, the operation and name come from
        // addSummaryField above.
        summaryField.setField2nd( secondFieldSelector.getField() );
        try
        {
            // An empty N leaves the field's previous nth unchanged. An unparsable value is only
            // logged.
            if( nthField.getNumberValue() != null )
            {
                summaryField.setSummaryNth( nthField.getNumberValue().intValue() );
            }
        }
        catch( ParseException e )
        {
            DesignerLog.logError( "summary dialog: nth value has to containe an int value" );
        }
        summaryField.setRunningTotal( runningTotalBox.isSelected() );
        return summaryField;
    }

    /**
     * Adds an ActionListener to this summary edit panel. This listener will be
     * notified when the state of the checkbox the panel displays to indicate
     * that a field has been set to behave as a running total or not is changed
     * by user input.
     *
     * @param al the listener to send notifications to.
     */
    public void addRunningTotalListener( ActionListener al )
    {
        runningTotalBox.addActionListener( al );
    }

    /**
     * Returns the selected state of the checkbox which informs the edit panel
     * whether the field will behave as a running total or not.
     *
     * @return true if the field should behave as a running total, false
     *         otherwhise
     */
    public boolean isRunningTotal()
    {
        return runningTotalBox.isSelected();
    }

    public interface SummaryNameValidator
    {
        /**
         * Return an error message for the proposed name of a summary field.
         * 
         * @param name the proposed name
         * @return a String describing why the name is unsuitable, or null
         */
        public String validateName( String name );
    }
}
