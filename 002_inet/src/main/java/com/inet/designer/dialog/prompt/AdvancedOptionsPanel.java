/*
 * A Swing panel for editing the advanced options of a PromptFieldModel: multiple values, a
 * discrete, range or discrete-and-range mode, a min/max limit, a default-values-only check and a
 * description-only check. setPrompt and refresh read the model into the controls through
 * updateControls. applyToPrompt writes the controls back to a model, changing only the properties
 * that differ. One PromptEventHandler listens on the controls and is also the model's change
 * listener. It passes every action on to the listener given to setActionListener and then handles
 * specific commands, so that listener is expected to be set before the user acts.
 */
package com.inet.designer.dialog.prompt;

import com.inet.designer.DesignerMessages;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerUtils;
import com.inet.swing.SwingFunctions;
import com.inet.swing.control.Message;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;

/**
 * Panel with the advanced options of a prompt.
 */
public class AdvancedOptionsPanel extends JPanel {

    /**
     * Label for the limit check box on every value type except 11.
     */
    private static final String rangeLimitText = Messages.getMessage( "prompt.limit_value_range" );

    /**
     * Label for the limit check box on value type 11; buildLayout and updateControls switch to it
     * for that type.
     */
    private static final String lengthLimitText = Messages.getMessage( "prompt.limit_length" );

    private JCheckBox multipleCheck = new JCheckBox( Messages.getMessage( "prompt.multiple" ) );

    private JRadioButton discreteRadio = new JRadioButton( Messages.getMessage( "prompt.discrete" ) );

    private JRadioButton rangeRadio = new JRadioButton( Messages.getMessage( "prompt.range" ) );

    private JRadioButton discreteAndRangeRadio = new JRadioButton( Messages.getMessage( "prompt.discreteAndRange" ) );

    /**
     * Starts with the range text; the text is replaced whenever the value type is 11.
     */
    private JCheckBox limitLengthCheck = new JCheckBox( rangeLimitText );

    private JLabel minLabel = new JLabel( Messages.getMessage( "Min" ) + ": " );

    private JLabel maxLabel = new JLabel( Messages.getMessage( "Max" ) + ": " );

    /**
     * Created in buildLayout with no value type; updateControls sets the type for each prompt
     * before filling in a value.
     */
    private ValueEditPanel minField;

    private ValueEditPanel maxField;

    private JCheckBox descriptionOnlyCheck = new JCheckBox( Messages.getMessage( "prompt.description_only" ) );

    private JCheckBox editableCheck = new JCheckBox( Messages.getMessage( "prompt.editable" ) );

    /**
     * May be null. Without a prompt, getValueType gives -1, isStoredProcedureValue gives false,
     * and setPrompt disables the panel.
     */
    private PromptFieldModel prompt;

    /**
     * Receives each action event from the handler before the handler changes any control in
     * response.
     */
    private ActionListener actionListener;
    
    /**
     * Field initializers run before the constructor body, so eventHandler already exists here even
     * though it is declared further down. The controls are not filled from the model until
     * setPrompt or refresh runs. An exception in buildLayout is shown as an error dialog instead
     * of being thrown, which can leave the panel only partly built.
     */
    AdvancedOptionsPanel( PromptFieldModel prompt ) {
        if( prompt != null ) {
            prompt.setChangeListener( eventHandler );
        }
        this.prompt = prompt;
        try {
            buildLayout();
        } catch( Exception e ) {
            DesignerMessages.showError( e );
        }
    }

    /**
     * Returns -1 when there is no prompt; that matches none of the type codes tested in this class
     * (8, 11, 14).
     */
    private int getValueType() {
        if( prompt != null ) {
            return prompt.getPromptType();
        } else {
            return -1;
        }
    }

    /**
     * Returns the prompt's password flag, or false without a prompt; updateControls and
     * applyToPrompt use it to block multiple values, ranges and the editable check.
     */
    private boolean isStoredProcedureValue() {
        if( prompt != null ) {
            return prompt.isPasswordField();
        } else {
            return false;
        }
    }

    /**
     * Encodes the radio selection as 0 for discrete, 1 for range and 2 for discrete and range, the
     * same codes that updateControls reads from getDiscreteOrRangeType. If no radio is selected,
     * the result is 0.
     */
    int getRangeMode() {
        if( rangeRadio.isSelected() ) {
            return 1;
        } else if( discreteAndRangeRadio.isSelected() ) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Adds the controls to an inner panel in a single column, rows 1 to 8, with the min/max
     * sub-panel at row 6. It then wires the radios to the shared handler. Component names are set
     * here because getName is overridden to return the localized title.
     */
    private void buildLayout() {

        setLayout( new GridBagLayout() );
        multipleCheck.setName( "Dcb_AllowMultipleValues" );
        multipleCheck.setActionCommand( "AllowMultipleValues" );
        multipleCheck.addActionListener( eventHandler );
        limitLengthCheck.setName( "Dcb_LimitLength" );
        limitLengthCheck.setActionCommand( "CheckLimit" );
        limitLengthCheck.addActionListener( eventHandler );
        // Chooses the limit label at construction time; updateControls chooses again each time the
        // prompt is re-read.
        if( getValueType() == 11 ) {
            limitLengthCheck.setText( lengthLimitText );
        }
        // The null argument leaves the editors untyped until updateControls calls setValueType.
        this.minField = new ValueEditPanel( null );
        this.maxField = new ValueEditPanel( null );
        discreteRadio.setName( "Drb_DiscreteValues" );
        rangeRadio.setName( "Drb_RangeValues" );
        discreteAndRangeRadio.setName( "Drb_DiscreteAndRangeValues" );
        descriptionOnlyCheck.setName( "Dcb_DescriptionOnly" );
        editableCheck.setName( "Dcb_DeflaultValuesOnly" );
        minField.setName( "MinLength" ); 
        maxField.setName( "MaxLength" );

        JPanel prop = new JPanel( new GridBagLayout() );
        prop.add( multipleCheck,
                  new GridBagConstraints( 0,
                                          1,
                                          1,
                                          1,
                                          0,
                                          0,
                                          GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE,
                                          new Insets( 10, 10, 10, 0 ),
                                          0,
                                          0 ) );
        prop.add( discreteRadio,
                  new GridBagConstraints( 0,
                                          2,
                                          1,
                                          1,
                                          0,
                                          0,
                                          GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE,
                                          new Insets( 0, 10, 10, 0 ),
                                          0,
                                          0 ) );
        prop.add( rangeRadio,
                  new GridBagConstraints( 0,
                                          3,
                                          1,
                                          1,
                                          0,
                                          0,
                                          GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE,
                                          new Insets( 0, 10, 10, 0 ),
                                          0,
                                          0 ) );
        prop.add( discreteAndRangeRadio,
                  new GridBagConstraints( 0,
                                          4,
                                          1,
                                          1,
                                          0,
                                          0,
                                          GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE,
                                          new Insets( 0, 10, 10, 0 ),
                                          0,
                                          0 ) );
        prop.add( limitLengthCheck,
                  new GridBagConstraints( 0,
                                          5,
                                          2,
                                          1,
                                          0,
                                          0,
                                          GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE,
                                          new Insets( 0, 10, 10, 10 ),
                                          0,
                                          0 ) );

        // Labels sit in column 0 at natural width, while both editors in column 1 have weightx 1.0
        // and horizontal fill, so they take all the extra width.
        JPanel lengthPanel = new JPanel();
        lengthPanel.setLayout( new GridBagLayout() );
        lengthPanel.add( minLabel,
                         new GridBagConstraints( 0,
                                                 0,
                                                 1,
                                                 1,
                                                 0,
                                                 0,
                                                 GridBagConstraints.WEST,
                                                 GridBagConstraints.NONE,
                                                 new Insets( 0, 20, 10, 0 ),
                                                 0,
                                                 0 ) );
        lengthPanel.add( minField,
                         new GridBagConstraints( 1,
                                                 0,
                                                 1,
                                                 1,
                                                 1.0,
                                                 0,
                                                 GridBagConstraints.WEST,
                                                 GridBagConstraints.HORIZONTAL,
                                                 new Insets( 0, 10, 10, 0 ),
                                                 0,
                                                 0 ) );

        lengthPanel.add( maxLabel,
                         new GridBagConstraints( 0,
                                                 1,
                                                 1,
                                                 1,
                                                 0,
                                                 0,
                                                 GridBagConstraints.WEST,
                                                 GridBagConstraints.NONE,
                                                 new Insets( 0, 20, 10, 0 ),
                                                 0,
                                                 0 ) );
        lengthPanel.add( maxField,
                         new GridBagConstraints( 1,
                                                 1,
                                                 1,
                                                 1,
                                                 1.0,
                                                 0,
                                                 GridBagConstraints.WEST,
                                                 GridBagConstraints.HORIZONTAL,
                                                 new Insets( 0, 10, 10, 0 ),
                                                 0,
                                                 0 ) );

        // Spans three columns with horizontal fill so the min/max editors stretch across the
        // panel.
        prop.add( lengthPanel,
                  new GridBagConstraints( 0,
                                          6,
                                          3,
                                          1,
                                          1.0,
                                          0,
                                          GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets( 0, 10, 5, 10 ),
                                          0,
                                          0 ) );
        prop.add( editableCheck,
                  new GridBagConstraints( 0,
                                          7,
                                          2,
                                          1,
                                          1.0,
                                          0,
                                          GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE,
                                          new Insets( 0, 10, 10, 0 ),
                                          0,
                                          0 ) );
        // Only this last row has weighty 1.0, so it takes the spare height and the rows above stay
        // packed at the top.
        prop.add( descriptionOnlyCheck,
                  new GridBagConstraints( 0,
                                          8,
                                          2,
                                          1,
                                          1.0,
                                          1.0,
                                          GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE,
                                          new Insets( 0, 10, 10, 0 ),
                                          0,
                                          0 ) );

        add( prop,
             new GridBagConstraints( 0,
                                     0,
                                     1,
                                     1,
                                     1.0,
                                     1.0,
                                     GridBagConstraints.NORTH,
                                     GridBagConstraints.HORIZONTAL,
                                     new Insets( 0, 0, 0, 0 ),
                                     0,
                                     0 ) );
        // discreteAndRangeRadio shares the "RangeValue" action command with rangeRadio, so both go
        // through the same handler branch.
        SwingFunctions.mutex( discreteRadio, rangeRadio, discreteAndRangeRadio );
        discreteRadio.setActionCommand( "DiscreteValue" );
        discreteRadio.addActionListener( eventHandler );
        rangeRadio.setActionCommand( "RangeValue" );
        rangeRadio.addActionListener( eventHandler );
        discreteAndRangeRadio.setActionCommand( "RangeValue" );
        discreteAndRangeRadio.addActionListener( eventHandler );

    }

    /**
     * Re-reads the current prompt into the controls; the handler calls it when the model reports a
     * "ValueType" change.
     */
    void refresh() {
        setPrompt( prompt );
    }

    /**
     * Needs a non-null prompt, which setPrompt makes sure of. The prompt's dirty flag is true
     * while the controls are set and is cleared in the finally block, even if something in between
     * throws.
     */
    private void updateControls() {
        prompt.setDirty( true );
        try {
            boolean isCalculatedValue = getValueType() == 14;
            boolean isBigDiscreteValues = getValueType() == 8;
            boolean isPassword = isStoredProcedureValue();
            boolean isParameterOfStoredProcedure = prompt.getPromptField().isParameterOfStoredProcedure();
            // Example: for value type 8, isRangeSupported is false, so both range radios are
            // disabled and discreteRadio is forced on below, whatever mode the model holds.
            boolean isRangeSupported = !isCalculatedValue && !isBigDiscreteValues && !isPassword;
            // Multiple values are blocked for type 14, password prompts and stored procedure
            // parameters, and a password prompt never shows the box as checked.
            multipleCheck.setEnabled( !isCalculatedValue && !isPassword && !isParameterOfStoredProcedure );
            multipleCheck.setSelected( prompt.isAllowMultipleValues() && !isPassword );
            discreteRadio.setEnabled( true );
            rangeRadio.setEnabled( isRangeSupported );
            // Reads multipleCheck after it was set two lines above, so the discrete-and-range
            // option is only offered when multiple values are allowed. Moving this line up would
            // read the previous prompt's state.
            discreteAndRangeRadio.setEnabled( isRangeSupported && multipleCheck.isSelected() );

            if( !isRangeSupported ) {
                discreteRadio.setSelected( true );
            } else {
                // Mode 0 selects discrete and 1 selects range; any other code, such as 2, selects
                // discrete and range.
                int discreteOrRangeType = prompt.getDiscreteOrRangeType();
                if( discreteOrRangeType == 1 ) {
                    rangeRadio.setSelected( true );
                } else if( discreteOrRangeType == 0 ) {
                    discreteRadio.setSelected( true );
                } else {
                    discreteAndRangeRadio.setSelected( true );
                }
            }

            limitLengthCheck.setEnabled( !isCalculatedValue && !isBigDiscreteValues );

            if( getValueType() == 11 ) {
                limitLengthCheck.setText( lengthLimitText );
            } else {
                limitLengthCheck.setText( rangeLimitText );
            }

            // The types are set before setValue below, so each editor takes the limit values for
            // the current prompt type.
            maxField.setValueType( getValueType(), true );
            minField.setValueType( getValueType(), true );

            // With useRange off, the limit values are cleared to null and the editors disabled;
            // with it on, they show the model's min and max.
            if( prompt.isUseRange() ) {
                limitLengthCheck.setSelected( true );
                minLabel.setEnabled( true );
                maxLabel.setEnabled( true );
                minField.setEnabled( true );
                maxField.setEnabled( true );
                minField.setValue( prompt.getMinRangeValue() );
                maxField.setValue( prompt.getMaxRangeValue() );
            } else {
                limitLengthCheck.setSelected( false );
                maxLabel.setEnabled( false );
                minLabel.setEnabled( false );
                maxField.setEnabled( false );
                minField.setEnabled( false );
                maxField.setValue( null );
                minField.setValue( null );
            }

            // The editable check only makes sense when default values exist, either from a
            // provider or as a count above zero. Example: a type 14 prompt, or one with no
            // provider and a count of 0, gets a disabled box and the noDefaultValues tooltip.
            boolean enableEditableCheck = !isCalculatedValue && !isPassword
                                          && ( prompt.getDefaultValueProvider() != null || prompt.getDefaultValueCount() > 0 );

            editableCheck.setEnabled( enableEditableCheck );
            // Checked means the prompt is not editable, so the model flag is inverted for display.
            editableCheck.setSelected( !prompt.isEditable() && enableEditableCheck );
            if( !enableEditableCheck ) {
                editableCheck.setToolTipText( Messages.getMessage( "prompt.noDefaultValues" ) );
            } else {
                editableCheck.setToolTipText( null );
            }

            descriptionOnlyCheck.setEnabled( !isCalculatedValue && !isPassword );
            descriptionOnlyCheck.setSelected( prompt.isDescriptionOnly() );

            // relayout once the changed controls are settled
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    AdvancedOptionsPanel.this.validate();
                    AdvancedOptionsPanel.this.repaint();
                }
            } );
        } finally {
            prompt.setDirty( false );
        }
    }

    /**
     * One instance serves as the action listener for the check boxes and radios and as the
     * prompt's change listener. Its item listener part calls onValueChanged when an item becomes
     * selected.
     */
    private class PromptEventHandler implements ActionListener, ItemListener, PropertyChangeListener {

        PromptEventHandler() {
        }

        public void actionPerformed( ActionEvent e ) {

            // Forwards every event first, so the outside listener sees each command before the
            // control updates below.
            actionListener.actionPerformed( e );

            // Toggling the limit only enables or disables the min/max controls; the model changes
            // only when applyToPrompt runs.
            if( e.getActionCommand().equals( "CheckLimit" ) ) {
                minLabel.setEnabled( limitLengthCheck.isSelected() );
                maxLabel.setEnabled( limitLengthCheck.isSelected() );
                minField.setEnabled( limitLengthCheck.isSelected() );
                maxField.setEnabled( limitLengthCheck.isSelected() );
            }

            // Discrete and range needs multiple values, so unchecking multiple while that radio is
            // selected falls back to discrete. Type 8 keeps both range radios disabled.
            if( e.getActionCommand().equals( "AllowMultipleValues" ) ) {
                if( !multipleCheck.isSelected() && discreteAndRangeRadio.isSelected() ) {
                    discreteRadio.setSelected( true );
                }
                discreteAndRangeRadio.setEnabled( multipleCheck.isSelected() && getValueType() != 8 );
                rangeRadio.setEnabled( getValueType() != 8 );
            }

            // Calls the onValueChanged hook and then writes the controls to the current prompt at
            // once. Any exception from applyToPrompt, such as an unparsable limit, is discarded
            // here.
            if( e.getActionCommand().equals( "DiscreteValue" ) ) {
                onValueChanged();
                try {
                    applyToPrompt( prompt );
                } catch( Exception ex ) {
                }
            }

            // Both range radios reach here through the shared "RangeValue" command and write the
            // new mode to the prompt straight away.
            if( e.getActionCommand().equals( "RangeValue" ) || e.getActionCommand().equals( "RangeValue" ) ) {
                try {
                    applyToPrompt( prompt );
                } catch( Exception ex ) {
                }
            }
        }

        public void itemStateChanged( ItemEvent e ) {
            if( e.getStateChange() == ItemEvent.SELECTED ) {
                onValueChanged();
            }
        }

        /**
         * When the model reports a "ValueType" change, all controls are rebuilt from the prompt so
         * that labels, enabling and editor types follow the new type.
         */
        public void propertyChange( PropertyChangeEvent evt ) {
            if( evt.getPropertyName().equals( "ValueType" ) ) {
                refresh();
            }
        }
    }

    /**
     * Created by field initialization before the constructor body runs, and reused for every
     * prompt passed to setPrompt.
     */
    private PromptEventHandler eventHandler = new PromptEventHandler();

    /**
     * Empty hook that the handler calls on discrete selection and on item selection; code in this
     * package can override it.
     */
    void onValueChanged() {
    }

    /**
     * Generate a validation message for this pane.
     */
    public Message getValidationMessage( boolean message ) {
        return null; // no validation needed for this panel
    }

    /**
     * Registers the handler on the new prompt. A null prompt disables the whole panel and returns
     * early, so the controls keep showing the previous prompt's values.
     */
    void setPrompt( PromptFieldModel prompt ) {
        this.prompt = prompt;
        if( this.prompt != null ) {
            this.prompt.setChangeListener( eventHandler );
        }
        setEnabled( prompt != null );
        if( prompt == null ) {
            return;
        }
        updateControls();
    }

    @Override
    public String getName() {
        // Overrides Component.getName, so this panel's name is always the localized title rather
        // than a value set through setName.
        return Messages.getMessage( "prompt.advanced_options" );
    }

    @Override
    public void setEnabled( boolean enabled ) {
        // setPrompt relies on this override to enable or disable the panel for a non-null or null
        // prompt.
        DesignerUtils.setContainerEnabled( this, enabled );
    }

    /**
     * Apply these values to the prompt
     */
    public void applyToPrompt( PromptFieldModel prompt1 ) throws Exception {
        // The type and the password flag are read from this panel's own prompt, not from prompt1.
        // Applying to the same model finds them equal and writes nothing, while applying to
        // another model copies them over.
        if( getValueType() != prompt1.getPromptType() ) {
            prompt1.setPromptType( getValueType() );
        }
        // Each setter runs only when the control and prompt1 differ, so an unchanged property is
        // never written again.
        if( multipleCheck.isSelected() != prompt1.isAllowMultipleValues() ) {
            prompt1.setAllowMultipleValues( multipleCheck.isSelected() );
        }

        if( getRangeMode() != prompt1.getDiscreteOrRangeType() ) {
            prompt1.setDiscreteOrRangeType( getRangeMode() );
        }

        if( prompt1.isDescriptionOnly() != descriptionOnlyCheck.isSelected() ) {
            prompt1.setDescriptionOnly( descriptionOnlyCheck.isSelected() );
        }
        // Inverted mapping: a checked box means not editable. Example: box checked and prompt1
        // editable gives equal values (true == true), so setEditable(false) is called.
        if( prompt1.isEditable() == editableCheck.isSelected() ) {
            prompt1.setEditable( !editableCheck.isSelected() );
        }

        if( isStoredProcedureValue() != prompt1.isPasswordField() ) {
            prompt1.setPasswordField( isStoredProcedureValue() );
        }

        // The use-range flag is updated first, so the test below already sees the new value.
        if( limitLengthCheck.isSelected() != prompt1.isUseRange() ) {
            prompt1.setUseRange( limitLengthCheck.isSelected() );
        }

        // If a limit cannot be read as a typed value, its raw text is stored instead and the first
        // exception is kept. Both limits are always written before that exception is thrown.
        // Example: min "abc" fails and max parses, so min is stored as text, max as a value, and
        // the min exception is thrown.
        if( prompt1.isUseRange() ) {
            Exception ex = null;
            try {
                prompt1.setMinRangeValue( minField.getValue( true ) );
            } catch( Exception e ) {
                ex = e;
                prompt1.setMinRangeValue( minField.getText() );
            }

            try {
                prompt1.setMaxRangeValue( maxField.getValue( true ) );
            } catch( Exception e ) {
                prompt1.setMaxRangeValue( maxField.getText() );
                if( ex == null ) {
                    ex = e;
                }
            }
            if( ex != null ) {
                throw ex;
            }
        }
    }

    /**
     * The handler calls this listener for every control action, so it has to be set before the
     * user acts.
     */
    public void setActionListener( ActionListener actionListener ) {
        this.actionListener = actionListener;
    }

    /**
     * Needs buildLayout to have run, because the editors are created there; the listener is
     * attached to both limit editors.
     */
    public void addDocumentListener( DocumentListener listener ) {
        maxField.addDocumentListener( listener );
        minField.addDocumentListener( listener );
    }
}
