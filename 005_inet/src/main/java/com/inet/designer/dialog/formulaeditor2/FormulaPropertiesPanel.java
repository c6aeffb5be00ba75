package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.dialog.formulaeditor2.EditorMode.QueryLanguage;
import com.inet.designer.dialog.formulaeditor2.FormulaItem.FormulaKind;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.swing.widgets.TableLayoutPanel;
import com.inet.lib.core.OS;
import com.inet.report.formula.userfunctions.UserFunction;
import com.inet.swing.control.ControlPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This is a properties panel for formula items. It shows the Name of the item and the syntax and null behavior for
 * formula field items.
 */
public class FormulaPropertiesPanel extends JPanel implements PropertyChangeListener {

    /**
     * The color for indicating a validation error of the name
     */
    private Color errorBackground = new Color( 0xff, 0xb3, 0xb3 );

    /**
     * This is the control panel that handles formula verification
     */
    private ControlPanel controlPanel;

    /**
     * The formula item.
     */
    private FormulaItem formula;

    /**
     * The input field for names
     */
    private JTextField nameField;

    /**
     * The selector for the current formula mode, supported syntaxes are Crystal and Basic
     */
    private JComboBox<String> syntaxCombo;

    /**
     * Combo box to select the verification result for a null value.
     */
    private JComboBox<String> nullCombo;

    /**
     * Label for the value type
     */
    private JLabel valueTypeLabel;

    /**
     * Label for the name
     */
    private JLabel nameLabel;

    /**
     * Label for the syntax
     */
    private JLabel syntaxLabel;

    /**
     * Label for the null
     */
    private JLabel nullLabel;

    /**
     * The field to show the found value type
     */
    private JTextField returnValueField;

    /**
     * <code>FormulaPropertiesPanel</code> creates a new formula properties panel with the given formula item to edit.
     * 
     * @param controlPanel the parent panel that coordinates this component.
     * @param formula the formula to edit
     */
    public FormulaPropertiesPanel( ControlPanel controlPanel, FormulaItem formula ) {
        super();
        nameLabel = new JLabel( LanguageMessages.getMessage( "FormulaEditor.Formula_Name" ) );
        syntaxLabel = new JLabel( LanguageMessages.getMessage( "FormulaEditor.Syntax" ) );
        nullLabel = new JLabel( LanguageMessages.getMessage( "FormulaEditor.CmbNullLabel" ) );
        valueTypeLabel = new JLabel( LanguageMessages.getMessage( "FormulaEditor.Value_Type" ) );
        this.controlPanel = controlPanel;
        this.formula = formula;
        // The components must exist before refreshFields writes into them. The constructor does
        // not register as a property listener on the formula; only setFormula does.
        buildLayout();
        refreshFields();
    }

    /**
     * Creates the GUI and its functionality. 
     */
    private void buildLayout() {
        setLayout( new BorderLayout() );
        nameField = new JTextField();
        nameField.setName( "FormulaPropertiesName" );
        // Index 0 is Crystal and index 1 is Basic. The syntax listener and refreshFields depend on
        // this order.
        syntaxCombo = new JComboBox<String>( new String[]{LanguageMessages.getMessage( "FormulaEditor.Crystal_Syntax" ),
            LanguageMessages.getMessage( "FormulaEditor.Basic_Syntax" )} );
        syntaxCombo.setName( "FormulaPropertiesSyntax" );
        nullCombo = new JComboBox<String>();
        nullCombo.setName( "FormulaPropertiesNullBehavior" );
        nullLabel.setToolTipText( LanguageMessages.getMessage( "FormulaEditor.CmbNullToolTip" ) );
        nullCombo.setToolTipText( LanguageMessages.getMessage( "FormulaEditor.CmbNullToolTip" ) );
        //add the null behaviour choices
        nullCombo.addItem( LanguageMessages.getMessage( "FormulaEditor.NullCCBehavior" ) );
        // The item index is passed on as the null behavior value, so these entries must stay in
        // this order.
        nullCombo.addItem( LanguageMessages.getMessage( "FormulaEditor.NullSetToDefault" ) );
        nullCombo.addItem( LanguageMessages.getMessage( "FormulaEditor.NullThrowException" ) );

        nameField.getDocument().addDocumentListener( new DocumentListener() {

            @Override
            public void changedUpdate( DocumentEvent e ) {
                // no action
            }

            @Override
            public void insertUpdate( DocumentEvent e ) {
                // The "setText" client property marks a programmatic update. While it is set,
                // edits are not pushed to the formula and no verify is requested. Setting it
                // around formula.setName also keeps a resulting "name" event from writing back
                // into the document, which Swing forbids during document notification.
                if( nameField.getClientProperty( "setText" ) == null ) {
                    nameField.putClientProperty( "setText", "true" );
                    formula.setName( nameField.getText() );
                    nameField.putClientProperty( "setText", null );
                    controlPanel.requestVerify();
                }
            }

            @Override
            public void removeUpdate( DocumentEvent e ) {
                // This uses the same guard as insertUpdate.
                if( nameField.getClientProperty( "setText" ) == null ) {
                    nameField.putClientProperty( "setText", "true" );
                    formula.setName( nameField.getText() );
                    nameField.putClientProperty( "setText", null );
                    controlPanel.requestVerify();
                }
            }
        } );

        syntaxCombo.addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged( ItemEvent e ) {
                // Both checks run independently, and other item types ignore the syntax choice.
                // Selections made by refreshFields also reach this listener.
                if( syntaxCombo.getSelectedIndex() < 0 || formula.getKind() == FormulaKind.SQLEXPRESSION ) {
                    return;
                }
                if( formula instanceof FormulaFieldItem ) {
                    ((FormulaFieldItem)formula).setSyntax( syntaxCombo.getSelectedIndex() == 0
                        ? QueryLanguage.CRYSTAL : QueryLanguage.BASIC );
                }
                if( formula instanceof HighlightableFormulaInput ) {
                    ((HighlightableFormulaInput)formula).setSyntax( syntaxCombo.getSelectedIndex() == 0
                        ? QueryLanguage.CRYSTAL : QueryLanguage.BASIC );
                }
            }
        } );

        nullCombo.addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged( ItemEvent e ) {
                // The selected index is stored directly as the null behavior. Selections made by
                // refreshFields, including -1 for none, also arrive here.
                if( formula instanceof FormulaFieldItem ) {
                    ((FormulaFieldItem)formula).setNullBehavior( nullCombo.getSelectedIndex() );
                }
            }
        } );

        returnValueField = new JTextField();
        returnValueField.setName( "FormulaPropertiesReturnValue" );
        returnValueField.setEditable( false );
        returnValueField.setEnabled( true );

        // layout, -1 fills the remaining space, -2 uses the preferred size
        int labelWidth = maxPreferredWidth( nameLabel, syntaxLabel, nullLabel, valueTypeLabel );
        // The columns are a 5 px margin, the widest label, a filler and a 5 px margin. The rows
        // are a 5 px margin, four rows at preferred size and a filler.
        double[][] size = {{5, labelWidth, -1.0, 5}, {5, -2.0, -2.0, -2.0, -2.0, -1.0}};
        TableLayoutPanel panel = new TableLayoutPanel( size );
        panel.setHorizontalGap( 5 );
        panel.setVerticalGap( 5 );
        panel.add( nameLabel, "1,1,l,c" );
        panel.add( nameField, "2,1,f,c" );
        panel.add( syntaxLabel, "1,2,l,c" );
        panel.add( syntaxCombo, "2,2,f,c" );
        panel.add( nullLabel, "1,3,l,c" );
        panel.add( nullCombo, "2,3,f,c" );
        panel.add( valueTypeLabel, "1,4,l,c" );
        panel.add( returnValueField, "2,4,f,c" );

        // create containment panel to prevent height stretch
        JPanel boxPanel = new JPanel( new BorderLayout() );
        boxPanel.add( panel, BorderLayout.NORTH );
        add( boxPanel, BorderLayout.CENTER );

        if( OS.isMac() ) {
            // use transparence
            boxPanel.setOpaque( false );
            panel.setOpaque( false );
            setOpaque( false );
        }
    }

    /**
     * Sets a new formula in the panel and refreshes the contents.
     * 
     * @param formula the formula to edit, must not be null
     */
    public void setFormula( FormulaItem formula ) {
        // The previous item is unregistered so its events no longer refresh this panel. A null
        // argument fails at addPropertyChangeListener.
        if( this.formula != null ) {
            this.formula.removePropertyChangeListener( this );
        }
        this.formula = formula;
        this.formula.addPropertyChangeListener( this );
        refreshFields();
    }

    /**
     * Returns the maximum preferred width of the passed components.
     * 
     * @param components the components to check
     * @return the maximum witdh value
     */
    private int maxPreferredWidth( JComponent... components ) {
        // With no components the result stays Integer.MIN_VALUE.
        int max = Integer.MIN_VALUE;
        for( int i = 0; i < components.length; i++ ) {
            max = Math.max( max, components[i].getPreferredSize().width );
        }
        return max;
    }

    /**
     * Sets the error state of this panel. In an error state the name field is filled red.
     * 
     * @param errorHightlighting error state of the panel
     */
    public void setErrorHighlight( boolean errorHightlighting ) {
        if( errorHightlighting ) {
            nameField.setBackground( errorBackground );
        } else {
            // The normal color depends on whether this panel, not the field, is enabled.
            nameField.setBackground( isEnabled() ? UIManager.getColor( "TextField.background" )
                : UIManager.getColor( "TextField.inactiveBackground" ) );
        }
    }

    /**
     * Hightlights the name field and sets the cursor in name field.
     */
    public void focusName() {
        // This is deferred to the event queue so focus and selection apply after events already
        // queued. It pushes the current text to the formula and requests verification even when
        // the text did not change.
        javax.swing.SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run() {
                nameField.requestFocusInWindow();
                nameField.requestFocus();
                nameField.select( 0, nameField.getText().length() );
                formula.setName( nameField.getText() );
                controlPanel.requestVerify();
            }
        } );
    }

    /**
     * Refreshes the fields according to the formula item.
     */
    private void refreshFields() {
        if( formula != null ) {
            // The guard keeps the filling of the field from calling formula.setName or
            // requestVerify.
            nameField.putClientProperty( "setText", "true" );
            nameField.setText( formula.getName() );
            nameField.putClientProperty( "setText", null );
            // Any syntax other than Basic, including SQL, selects Crystal before the SQL branch
            // clears the selection.
            syntaxCombo.setSelectedIndex( formula.getSyntax() == QueryLanguage.BASIC ? 1 : 0 );
            // SQL expressions use neither syntax nor null behavior, so both combos are disabled
            // and cleared.
            if( formula.getKind() == FormulaKind.SQLEXPRESSION ) {
                nullLabel.setEnabled( false );
                nullCombo.setEnabled( false );
                nullCombo.setSelectedIndex( -1 );
                syntaxLabel.setEnabled( false );
                syntaxCombo.setEnabled( false );
                syntaxCombo.setSelectedIndex( -1 );
            } else {
                nullLabel.setEnabled( true );
                nullCombo.setEnabled( true );
                syntaxLabel.setEnabled( true );
                syntaxCombo.setEnabled( true );
            }
            // Items of these kinds must be FormulaFieldItem instances or the cast fails.
            if( formula.getKind() == FormulaKind.FORMULA || formula.getKind() == FormulaKind.PROPERTYFORMULA
                || formula.getKind() == FormulaKind.FIELDPROPERTIES ) {
                nullCombo.setSelectedIndex( ((FormulaFieldItem)formula).getNullBehavior() );
            }
            nameLabel.setEnabled( formula.isEditable() );
            nameField.setEnabled( formula.isEditable() );

            // This runs after the general enabling above, so selection formulas end with both
            // combos disabled. Their return type is fixed rather than read from the item.
            if( formula.getKind() == FormulaKind.SELECTIONFORMULA ) {
                nullLabel.setEnabled( false );
                nullCombo.setEnabled( false );
                syntaxLabel.setEnabled( false );
                syntaxCombo.setEnabled( false );
                nullCombo.setSelectedIndex( -1 );
                returnValueField.setText( EditorMode.valueTypeName( 8 ) );
            } else {
                returnValueField.setText( EditorMode.valueTypeName( formula.getValue() ) );
            }

            // Functions have no null behavior. This block runs last so it overrides the enabling
            // above, and the cast requires a HighlightableFormulaInput for this kind.
            if( formula.getKind() == FormulaKind.FUNCTION ) {
                nullLabel.setEnabled( false );
                nullCombo.setEnabled( false );
                nullCombo.setSelectedIndex( -1 );
                nameField.putClientProperty( "setDescr", "true" );
                nameField.putClientProperty( "setDescr", null );
                List descriptions = ((HighlightableFormulaInput)formula).getFunction().getParameterDescriptions();
                Object[][] data = new Object[descriptions.size()][2];
                for( int i = 0; i < descriptions.size(); i++ ) {
                    data[i][0] = ((UserFunction.ParameterDescription)descriptions.get( i )).getName();
                    data[i][1] = EditorMode.valueTypeName( ((UserFunction.ParameterDescription)descriptions.get( i )).getValueType() );
                }
            }
        }
    }

    /**
     * Update method to the settings in the underlying {@link FormulaItem}s.
     * 
     * @param e the event that fired this property change
     */
    @Override
    public void propertyChange( PropertyChangeEvent e ) {
        if( formula != null ) {
            if( "name".equals( e.getPropertyName() ) ) {
                // The text is replaced only when it differs and no guarded update is running. This
                // avoids writing into the document while it notifies its listeners.
                if( !formula.getName().equals( nameField.getText() )
                    && nameField.getClientProperty( "setText" ) == null ) {
                    nameField.putClientProperty( "setText", "true" );
                    nameField.setText( formula.getName() );
                    nameField.putClientProperty( "setText", null );
                }
            } else if( "formula".equals( e.getPropertyName() ) ) {
                // refresh the value type display
                if( formula.getKind() == FormulaKind.FUNCTION ) {
                    // Only functions refresh on formula changes. Other kinds refresh on "value"
                    // events.
                    refreshFields();
                }
            } else if( "value".equals( e.getPropertyName() ) ) {
                refreshFields();
            }
        }
    }
}
