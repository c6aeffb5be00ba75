/*
 * Lets the user choose the summary operation of a SummaryField and give the extra input some
 * operations need, writing each change straight into that field. setSummaryField rebuilds the
 * operation list from the value type of the summarized field (updateOperations), then updateState
 * enables the N/P text field or the second-field box according to the chosen item's type. Three
 * listeners push edits back: the operation choice, the second field, and the typed N value. Each
 * rebuild detaches its listener first, so changes made in code are not written back. Without a
 * summary field every control is disabled, and without an engine the second-field box is not
 * refilled.
 */
package com.inet.designer.swing;

import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.ReportUtils;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.SummaryField;
import com.inet.swing.NumericTextField;
import com.inet.swing.control.Message;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * A panel with controls for selecting a summary operation
 */
public class SummaryOperationPanel extends JPanel {

    /**
     * Stays null until setSummaryField; the update methods do nothing for the field while it is
     * null.
     */
    private SummaryField summaryField = null;
    private Engine engine = null;

    private JComboBox operationBox;
    private NumericTextField nthField;
    private JLabel nthLabel;
    private FieldComboBox field2ndBox;
    private JLabel withLabel;

    private ItemListener operationListener;
    private ItemListener field2ndListener;
    private DocumentListener nthListener;

    /**
     * Each item pairs an operation id, as passed to setSummaryOperation, with a localized label
     * and a control type. Type 0 needs no extra input, 1 uses the N field, 3 uses the same field
     * labelled for P, and 2 uses the second-field box; updateState reads the type.
     */
    private final OperationItem sumOp = new OperationItem( 0, Messages.getMsg( "Sum" ), 0 );
    private final OperationItem avgOp = new OperationItem( 1, Messages.getMsg( "Avg" ), 0 );

    private final OperationItem maxOp = new OperationItem( 4, Messages.getMsg( "Max" ), 0 );

    private final OperationItem minOp = new OperationItem( 5, Messages.getMsg( "Min" ), 0 );

    private final OperationItem countOp = new OperationItem( 6, Messages.getMsg( "Count" ), 0 );

    private final OperationItem varianceOp =
        new OperationItem( 2, Messages.getMsg( "Variance" ), 0 );

    private final OperationItem stdDevOp = new OperationItem( 3, Messages.getMsg( "StdDev" ), 0 );

    private final OperationItem popVarOp =
        new OperationItem( 7, Messages.getMsg( "PopVar" ), 0 );

    private final OperationItem popStdVarOp =
        new OperationItem( 8, Messages.getMsg( "PopStdVar" ), 0 );

    private final OperationItem distinctCountOp =
        new OperationItem( 9, Messages.getMsg( "Distinct_count" ), 0 );

    private final OperationItem medianOp =
        new OperationItem( 13, Messages.getMsg( "Median" ), 0 );

    private final OperationItem nthLargestOp =
        new OperationItem( 15, Messages.getMsg( "Nth_x_largest" ), 1 );

    private final OperationItem nthSmallestOp =
        new OperationItem( 16, Messages.getMsg( "Nth_x_smallest" ), 1 );

    private final OperationItem modeOp =
        new OperationItem( 17, Messages.getMsg( "Mode" ), 0 );

    private final OperationItem nthMostFreqOp =
        new OperationItem( 18, Messages.getMsg( "Nth_x_most_freq" ), 1 );

    private final OperationItem weightedAvgOp =
        new OperationItem( 12, Messages.getMsg( "Weighted_Average" ),
                2 );

    private final OperationItem correlationOp =
        new OperationItem( 10, Messages.getMsg( "Correlation" ), 2 );

    private final OperationItem covarianceOp =
        new OperationItem( 11, Messages.getMsg( "Covariance" ), 2 );

    private final OperationItem pthPercentileOp =
        new OperationItem( 14, Messages.getMsg( "Pth_percentile" ), 3 );

    /**
     * Creates a new instance
     */
    public SummaryOperationPanel() {
        // updateState runs while summaryField is still null, so the panel starts with all controls
        // disabled.
        initComponents();
        updateState();
    }

    /**
     * @param engine
     */
    public void setEngine( Engine engine ) {
        this.engine = engine;
        // The box gets the engine at once, but it is filtered to suitable fields only later, in
        // updateField2nd.
        field2ndBox.setEngine( engine );
    }

    /**
     * Sets a summary field for this panel
     * 
     * @param summaryField
     */
    public void setSummaryField( SummaryField summaryField ) {
        this.summaryField = summaryField;
        // The list must be rebuilt first, because updateState reads the type of the item selected
        // there.
        updateOperations();
        updateState();
    }

    /**
     * Adds a document listener
     * 
     * @param documentListener
     */
    public void addNthListener( DocumentListener documentListener ) {
        // Registers the caller's listener beside the panel's own NthDocumentListener, so both see
        // every edit.
        final Document nthDocument = nthField.getDocument();
        if( nthDocument != null ) {
            nthDocument.addDocumentListener( documentListener );
        }
    }

    /**
     * An entry of operationBox; toString supplies the label the combo box shows.
     */
    private class OperationItem {

        private int id;

        private int type;

        private String name;

        /**
         * @param i_id
         * @param i_name
         * @param i_type
         */
        public OperationItem( int i_id, String i_name, int i_type ) {
            super();

            id = i_id;
            type = i_type;
            name = i_name;
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return name;
        }

        /**
         * @return the operation id
         */
        public int getId() {
            return id;
        }

        /**
         * @return the type
         */
        public int getType() {
            return type;
        }

    }

    /**
     * Turns a user change of the operation into new control states and a new operation on the
     * summary field.
     */
    private class OperationListener implements ItemListener {

        /**
         * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
         */
        @Override
        public void itemStateChanged( ItemEvent e ) {
            // Runs before the write so the N field or second-field box matches the new type, for
            // example refilling N from getSummaryNth when an N-type item is picked.
            updateState();
            int op = ( (OperationItem)operationBox.getSelectedItem() ).getId();
            summaryField.setSummaryOperation( op );
        }
    }

    /**
     * Copies the selected second field into the summary field.
     */
    private class Field2ndListener implements ItemListener {

        /**
         * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
         */
        @Override
        public void itemStateChanged( ItemEvent e ) {
            // A null selection is skipped, so selectField(null) in updateState clears the display
            // but keeps the stored second field.
            if( summaryField != null && field2ndBox.getSelectedField() != null ) {
                summaryField.setField2nd( field2ndBox.getSelectedField() );
            }
        }
    }

    /**
     * Writes the typed N or P value into the summary field as the text changes.
     */
    private class NthDocumentListener implements DocumentListener {

        /**
         * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
         */
        @Override
        public void changedUpdate( DocumentEvent e ) {
            // nothing
        }

        /**
         * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
         */
        @Override
        public void insertUpdate( DocumentEvent e ) {
            updateNth();
        }

        /**
         * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
         */
        @Override
        public void removeUpdate( DocumentEvent e ) {
            updateNth();
        }

        /**
         * The focus check limits writes to user typing; nthField.setValue in updateState also
         * changes the document, but it does not write back while the field lacks focus.
         */
        private void updateNth() {
            if( nthField.hasFocus() ) {
                try {
                    // Empty or non-numeric text, such as "" after deleting every digit, throws
                    // here and is only logged, so the summary field keeps its last valid N.
                    int newValue = Integer.valueOf( nthField.getText() );
                    summaryField.setSummaryNth( newValue );
                } catch( Exception e ) {
                    DesignerLog.logError( "nthTextField didnt contain an int value: " + nthField.getText() );
                }
            }
        }
    }

    /**
     * Lays out four rows in a GridBagLayout: the operation label, the operation box, then "N is"
     * with its text field and "with" with the field box.
     */
    private void initComponents() {
        setLayout( new GridBagLayout() );

        operationBox = new JComboBox();
        nthField = new NumericTextField( "", 6, null );
        nthLabel = new JLabel( Messages.getMsg( "summaryOperation.N_is" ) );
        field2ndBox = new FieldComboBox( 3, true );
        withLabel = new JLabel( Messages.getMsg( "summaryOperation.With_" ) );

        // Listeners are kept in fields so updateOperations and updateField2nd can remove and
        // re-add them.
        operationListener = new OperationListener();
        operationBox.addItemListener( operationListener );
        field2ndListener = new Field2ndListener();
        field2ndBox.addItemListener( field2ndListener );
        nthListener = new NthDocumentListener();
        nthField.getDocument().addDocumentListener( nthListener );

        add( new JLabel( Messages.getMsg( "PropertiesCrossTabData.Operation_" ) ), new GridBagConstraints( 0, 0, 2, 1, 1.0,
            0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
        add( operationBox, new GridBagConstraints( 0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 2, 0 ), 0, 0 ) );
        
        add( nthLabel, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets( 0, 5, 2, 5 ), 0, 0 ) );
        add( nthField, new GridBagConstraints( 1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 2, 0 ), 0, 0 ) );
        
        add( withLabel, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
        add( field2ndBox, new GridBagConstraints( 1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

    }

    /**
     * Refills operationBox with the operations allowed for the value type of the summarized field.
     * Each branch adds at least Count, so item 0 always exists for the fallback below.
     */
    private void updateOperations() {
        if( summaryField != null ) {
            // Without this, removeAllItems and addItem would fire item events that write
            // operations into the summary field.
            operationBox.removeItemListener( operationListener );
            operationBox.removeAllItems();
            switch( ReportUtils.getValueType( summaryField.getField() ) ) {
                case 6:
                case 7:
                    // No break: value types 6 and 7 add Sum and then fall through to the shared
                    // list of the next cases.
                    operationBox.addItem( sumOp );
                case 15:
                case 10:
                case 9:
                    operationBox.addItem( avgOp );
                    operationBox.addItem( countOp );
                    operationBox.addItem( correlationOp );
                    operationBox.addItem( covarianceOp );
                    operationBox.addItem( distinctCountOp );
                    operationBox.addItem( maxOp );
                    operationBox.addItem( medianOp );
                    operationBox.addItem( minOp );
                    operationBox.addItem( modeOp );
                    operationBox.addItem( nthLargestOp );
                    operationBox.addItem( nthSmallestOp );
                    operationBox.addItem( nthMostFreqOp );
                    operationBox.addItem( popStdVarOp );
                    operationBox.addItem( popVarOp );
                    operationBox.addItem( pthPercentileOp );
                    operationBox.addItem( varianceOp );
                    operationBox.addItem( stdDevOp );
                    operationBox.addItem( weightedAvgOp );
                    break;
                case 8:
                    operationBox.addItem( countOp );
                    operationBox.addItem( distinctCountOp );
                    operationBox.addItem( modeOp );
                    operationBox.addItem( nthMostFreqOp );
                    break;
                case 11:
                    operationBox.addItem( countOp );
                    operationBox.addItem( distinctCountOp );
                    operationBox.addItem( maxOp );
                    operationBox.addItem( medianOp );
                    operationBox.addItem( minOp );
                    operationBox.addItem( modeOp );
                    operationBox.addItem( nthLargestOp );
                    operationBox.addItem( nthSmallestOp );
                    operationBox.addItem( nthMostFreqOp );
                    operationBox.addItem( pthPercentileOp );
                    break;
                default:
                    operationBox.addItem( countOp );
                    operationBox.addItem( distinctCountOp );
            }
            // Example: for value type 8 with the stored operation Sum (id 0), the list holds
            // Count, Distinct count, Mode and Nth most frequent. The id is not found, so the field
            // is set to Count (id 6) and index 0 is selected.
            int index = indexOfOperation( summaryField.getSummaryOperation() );
            if( index == -1 ) {
                // operation no found. Try to set the operation to the first valid operation
                summaryField.setSummaryOperation( ( (OperationItem)operationBox.getItemAt( 0 ) ).getId() );
                index = 0;
            }
            operationBox.setSelectedIndex( index );
            // Added back only after the selection is set, so the initial selection is not written
            // back as a user change.
            operationBox.addItemListener( operationListener );
        }
    }

    /**
     * Prepares the second-field box for type 2 operations. It needs both a summary field and an
     * engine and does nothing without them.
     */
    private void updateField2nd() {

        if( summaryField != null && engine != null ) {
            // Detached so the refill and selectField below do not push a field into the summary
            // field.
            field2ndBox.removeItemListener( field2ndListener );
            field2ndBox.setEngine( engine );
            // Walks backwards so removing an item does not shift entries not yet checked. Only
            // fields of value type 6, and null entries, stay.
            for( int i = field2ndBox.getItemCount() - 1; i >= 0; i-- ) {
                Field field = field2ndBox.getFieldAt( i );
                if( field != null && ReportUtils.getValueType( field ) != 6 ) {
                    field2ndBox.removeItemAt( i );
                }
            }
            // With no second field stored, the summarized field itself is used as the default and
            // selected.
            if( summaryField.getField2nd() == null ) {
                summaryField.setField2nd( summaryField.getField() );
            }
            field2ndBox.selectField( summaryField.getField2nd() );
            field2ndBox.addItemListener( field2ndListener );

        }
    }

    /**
     * Enables and fills the controls for the selected operation's type. A missing selection gives
     * type -1 and falls into the default branch. Package-private, so code in the same package can
     * refresh the panel.
     */
    void updateState() {
        if( summaryField != null ) {

            int type;
            if( operationBox.getSelectedItem() == null ) {
                type = -1;
            } else {
                type = ( (OperationItem)operationBox.getSelectedItem() ).getType();
            }
            // Cleared first so types 2 and default show an empty N field. Types 1 and 3 refill it
            // just after.
            nthField.setValue( null );
            switch( type ) {
                case 1:
                    // N and P share the summaryNth value of the field; only the label text differs
                    // between types 1 and 3.
                    nthField.setValue( Integer.valueOf( summaryField.getSummaryNth() ) );
                    nthField.setEnabled( true );
                    nthField.setEditable( true );
                    nthLabel.setText( Messages.getMsg( "summaryOperation.N_is" ) );
                    nthLabel.setEnabled( true );
                    field2ndBox.selectField( null );
                    field2ndBox.setEnabled( false );
                    withLabel.setEnabled( false );
                    break;
                case 3:
                    nthField.setValue( Integer.valueOf( summaryField.getSummaryNth() ) );
                    nthField.setEnabled( true );
                    nthField.setEditable( true );
                    nthLabel.setText( Messages.getMsg( "Pis_" ) );
                    nthLabel.setEnabled( true );
                    field2ndBox.selectField( null );
                    field2ndBox.setEnabled( false );
                    withLabel.setEnabled( false );
                    break;
                case 2:
                    // Refills and selects the box before it is enabled, while its listener is
                    // detached.
                    updateField2nd();
                    field2ndBox.setEnabled( true );
                    withLabel.setEnabled( true );
                    nthField.setEnabled( false );
                    nthField.setEditable( false );
                    nthLabel.setEnabled( false );
                    break;
                default:
                    nthField.setEnabled( false );
                    nthField.setEditable( false );
                    nthLabel.setEnabled( false );
                    field2ndBox.selectField( null );
                    field2ndBox.setEnabled( false );
                    withLabel.setEnabled( false );
                    break;
            }
            operationBox.setEnabled( true );
        } else {
            // With no summary field every control is locked, including the operation box itself.
            operationBox.setEnabled( false );
            nthField.setEnabled( false );
            nthField.setEditable( false );
            nthLabel.setEnabled( false );
            field2ndBox.selectField( null );
            field2ndBox.setEnabled( false );
            withLabel.setEnabled( false );
        }

    }

    /**
     * Linear search by operation id; -1 when the current list does not offer that operation.
     */
    private int indexOfOperation( int operation ) {
        int count = operationBox.getItemCount();
        for( int i = 0; i < count; i++ ) {

            if( ( (OperationItem)operationBox.getItemAt( i ) ).getId() == operation ) {
                return i;
            }

        }
        return -1;
    }

    /**
     * @param summaryOperation
     * @return A Message if the user made an invalid input
     */
    public Message validateField( SummaryField summaryOperation ) {
        int nth = -1;
        try {
            nth = Integer.valueOf( nthField.getText() );
        } catch( Exception e ) {
            // ignore
        }
        return validate( summaryOperation, nth );
    }

    /**
     * Red marks an invalid N or P; false restores the look-and-feel default text field background.
     */
    public void setNthError( boolean error ) {
        if( error ) {
            nthField.setBackground( Color.RED );
        } else {
            nthField.setBackground( UIManager.getColor( "TextField.background" ) );
        }
    }

    /**
     * Checks nth against the operation stored in summaryOperation and returns the first failure,
     * or null if the input is valid or the operation takes no number. Example: Pth percentile (id
     * 14) accepts 0 to 100, so -1 and 101 each fail. The N-type operations 15, 16 and 18 accept
     * only 1 or more, so 0 fails.
     */
    public Message validate( SummaryField summaryOperation, int nth ) {
        switch( summaryOperation.getSummaryOperation() ) {
            case 14:
                if( nth < 0 ) {
                    return new Message( 1, Messages.getMsg( "SummaryOperationPanel.P_must_be_>0" ) );
                }
                if( nth > 100 ) {
                    return new Message( 1, Messages.getMsg( "SummaryOperationPanel.P_must_be_not_>100" ) );
                }
                break;
            case 15:
            case 16:
            case 18:
                if( nth <= 0 ) {
                    return new Message( 1, Messages.getMsg( "SummaryOperationPanel.N_must_be_>0" ) );
                }
                break;
            default:
                break;
        }
        return null;
    }

}
