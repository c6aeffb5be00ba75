package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.i18n.Messages;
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
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This is the implementation for the properties panel of the formula editor.
 * The panel contains design objects for the name, syntax and return value of a formula.
 * The corresponding formula is set via the public {@link #setFormula(EditorItem)} method.
 */
public class FormulaPropertiesPanel2 extends JPanel implements PropertyChangeListener
{
    /**
     * background color of the name field for an invalid name
     */
    private Color invalidColor = new Color( 255, 179, 179 );

    /**
     * label object for name field
     */
    private JLabel nameLabel = new JLabel( Messages.getMessage( "FormulaEditor.Formula_Name" ) ); //$NON-NLS-1$

    /**
     * label object for syntax combo
     */
    private JLabel syntaxLabel = new JLabel( Messages.getMessage( "FormulaEditor.Syntax" ) ); //$NON-NLS-1$

    /**
     * label object for nullbehavior combo
     */
    private JLabel nullBehaviorLabel = new JLabel( Messages.getMessage( "FormulaEditor.CmbNullLabel" ) ); //$NON-NLS-1$

    /**
     * label object for return value field
     */
    private JLabel valueTypeLabel = new JLabel( Messages.getMessage( "FormulaEditor.Value_Type" ) ); //$NON-NLS-1$

    /**
     * name input field
     */
    private JTextField nameField;

    /**
     * syntax combo box
     */
    private JComboBox<String> syntaxCombo;

    /**
     * null behavior combo box
     */
    private JComboBox<String> nullBehaviorCombo;

    /**
     * return value input field
     */
    private JTextField returnValueField;

    /**
     * the parent control panel ( dialog )
     */
    private ControlPanel controlPanel;

    /**
     * current formula object
     */
    private EditorItem formula;

    /**
     * creates the panel for formula datas
     * 
     * @param cPanel
     *            - parent control dialog
     * @param formula
     *            - the formula for this panel
     */
    public FormulaPropertiesPanel2( ControlPanel cPanel, EditorItem formula )
    {
        super();

        this.controlPanel = cPanel;
        this.formula = formula;

        buildLayout();
        updateFields();
    }

    private void buildLayout()
    {
        setLayout( new BorderLayout() );

        // setup name field
        nameField = new JTextField();
        nameField.setName( "FormulaPropertiesName" );

        // setup syntax combo
        syntaxCombo = new JComboBox<String>( new String[]{Messages.getMessage( "FormulaEditor.Crystal_Syntax" ), Messages.getMessage( "FormulaEditor.Basic_Syntax" )} );
        syntaxCombo.setName( "FormulaPropertiesSyntax" );

        // setup null behaovor combo
        nullBehaviorCombo = new JComboBox<String>();
        nullBehaviorCombo.setName( "FormulaPropertiesNullBehavior" );
        nullBehaviorLabel.setToolTipText( Messages.getMessage( "FormulaEditor.CmbNullToolTip" ) );
        nullBehaviorCombo.setToolTipText( Messages.getMessage( "FormulaEditor.CmbNullToolTip" ) );

        nullBehaviorCombo.addItem( Messages.getMessage( "FormulaEditor.NullCCBehavior" ) );
        nullBehaviorCombo.addItem( Messages.getMessage( "FormulaEditor.NullSetToDefault" ) );
        nullBehaviorCombo.addItem( Messages.getMessage( "FormulaEditor.NullThrowException" ) );


        // add some listener for the components
        nameField.getDocument().addDocumentListener( new DocumentListener()
        {
            @Override
            public void changedUpdate( DocumentEvent e )
            {
                // not needed!
            }

            @Override
            public void insertUpdate( DocumentEvent e )
            {
                // The "setText" client property guards against re-entry. While it is set, text
                // changes come from this panel itself. formula.setName then fires a "name" event,
                // and propertyChange skips it because of the flag, so the text is not written back
                // into the field being edited.
                if( nameField.getClientProperty( "setText" ) == null )
                {
                    nameField.putClientProperty( "setText", "true" );
                    formula.setName( nameField.getText() );
                    nameField.putClientProperty( "setText", null );
                    // Verification runs after the flag is cleared and after the item holds the new
                    // name.
                    controlPanel.requestVerify();
                }
            }

            @Override
            public void removeUpdate( DocumentEvent e )
            {
                if( nameField.getClientProperty( "setText" ) == null )
                {
                    nameField.putClientProperty( "setText", "true" );
                    formula.setName( nameField.getText() );
                    nameField.putClientProperty( "setText", null );
                    controlPanel.requestVerify();
                }
            }
        } );
        syntaxCombo.addItemListener( new ItemListener()
        {
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                // Index 0 means Crystal and any other index means Basic. This must match the item
                // order of syntaxCombo and the mapping in updateFields.
                if( formula instanceof FormulaFieldItem )
                {
                    ((FormulaFieldItem)formula).setSyntax( syntaxCombo.getSelectedIndex() == 0 ? EditorContext.ContextKind.CRYSTAL : EditorContext.ContextKind.BASIC );
                }
                if( formula instanceof UserFunctionItem )
                {
                    ((UserFunctionItem)formula).setSyntax( syntaxCombo.getSelectedIndex() == 0 ? EditorContext.ContextKind.CRYSTAL : EditorContext.ContextKind.BASIC );
                }
            }
        } );
        nullBehaviorCombo.addItemListener( new ItemListener()
        {
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                if( formula instanceof FormulaFieldItem )
                {
                    ((FormulaFieldItem)formula).setNullBehavior( nullBehaviorCombo.getSelectedIndex() );
                }
            }
        } );

        // setup return value field
        returnValueField = new JTextField();
        returnValueField.setName( "FormulaPropertiesReturnValue" );
        returnValueField.setEditable( false );
        returnValueField.setEnabled( true );

        // find the maximum preferred width of all labels
        int maxWidth = maxPreferredWidth( nameLabel, syntaxLabel, nullBehaviorLabel, valueTypeLabel );

        // create layout for this panel (-1 = fill, -2 = preferred)
        double[][] sizes = new double[][]{{5, maxWidth, -1, 5}, {5, -2, -2, -2, -2, -1}};
        TableLayoutPanel formNorth = new TableLayoutPanel( sizes );
        formNorth.setHorizontalGap( 5 );
        formNorth.setVerticalGap( 5 );

        // add labels and components to the layout
        formNorth.add( nameLabel, "1,1,l,c" ); //$NON-NLS-1$
        formNorth.add( nameField, "2,1,f,c" ); //$NON-NLS-1$
        formNorth.add( syntaxLabel, "1,2,l,c" ); //$NON-NLS-1$
        formNorth.add( syntaxCombo, "2,2,f,c" ); //$NON-NLS-1$
        formNorth.add( nullBehaviorLabel, "1,3,l,c" ); //$NON-NLS-1$
        formNorth.add( nullBehaviorCombo, "2,3,f,c" ); //$NON-NLS-1$
        formNorth.add( valueTypeLabel, "1,4,l,c" ); //$NON-NLS-1$
        formNorth.add( returnValueField, "2,4,f,c" ); //$NON-NLS-1$

        // add the pane to this control pane
        JPanel framePanel = new JPanel( new BorderLayout() );
        framePanel.add( formNorth, BorderLayout.NORTH );
        add( framePanel, BorderLayout.CENTER );

        // Non-opaque panels let the parent background show through.
        if( OS.isMac() )
        {
            framePanel.setOpaque( false );
            formNorth.setOpaque( false );
            setOpaque( false );
        }
    }

    /**
     * Sets the formula to this panel. Update the fields and will register this panel as property listener
     * the given {@link EditorItem}.
     * 
     * @param formula
     *            the formula to set
     */
    public void setFormula( EditorItem formula )
    {
        // The constructor does not register a listener; only this method does. Detaching from the
        // previous item stops its events from updating this panel. The new formula must not be
        // null.
        if( this.formula != null )
        {
            this.formula.removePropertyChangeListener( this );
        }
        this.formula = formula;
        this.formula.addPropertyChangeListener( this );
        updateFields();
    }

    /**
     * Return the maximum of all preferred width of the given components.
     * 
     * @param components
     *            the components
     * @return the max. width in px.
     */
    private int maxPreferredWidth( JComponent... components )
    {
        // Starting at MIN_VALUE means a call without components returns Integer.MIN_VALUE.
        int width = Integer.MIN_VALUE;

        for( int i = 0; i < components.length; i++ )
        {
            width = Math.max( width, components[i].getPreferredSize().width );
        }

        return width;
    }

    /**
     * Set the name field indicating a name that is valid or wrong
     * 
     * @param b
     *            <code>true</code> to indicate there is a name conflict
     */
    public void highlightNameField( boolean b )
    {
        if( b )
        {
            nameField.setBackground( invalidColor );
        }
        else
        {
            // The normal color follows the enabled state of the panel, not of the name field.
            nameField.setBackground( isEnabled() ? UIManager.getColor( "TextField.background" ) : UIManager.getColor( "TextField.inactiveBackground" ) );
        }

    }

    /**
     * Focus and selects the name field. This method returns immediate. The focus is set later if the event queue
     * processed this event
     */
    public void focusNameField()
    {
        // Deferring this lets pending events settle before focus is taken. Writing the text back
        // and verifying re-runs the name check for the focused field.
        SwingUtilities.invokeLater( new Runnable()
        {
            @Override
            public void run()
            {
                nameField.requestFocusInWindow();
                nameField.requestFocus();
                nameField.select( 0, nameField.getText().length() );
                // Calling setName here is not guarded by the flag.
                formula.setName( nameField.getText() );
                controlPanel.requestVerify();
            }
        } );
    }

    /**
     * Update all informartion from the {@link EditorItem} to this panel fields.
     */
    private void updateFields()
    {
        if( formula != null )
        {
            // setText replaces the document through a remove and then an insert. Without the flag,
            // removeUpdate would first set the item's name to an empty string.
            nameField.putClientProperty( "setText", "true" );
            nameField.setText( formula.getName() );
            nameField.putClientProperty( "setText", null );

            // sets the syntax info
            syntaxCombo.setSelectedIndex( formula.getSyntax() == EditorContext.ContextKind.BASIC ? 1 : 0 );

            // enable/disable null-behavior combo
            if( formula.getKind() == EditorItem.Kind.SQLEXPRESSION )
            {
                nullBehaviorLabel.setEnabled( false );
                nullBehaviorCombo.setEnabled( false );
                // Index -1 leaves both combos blank for SQL expressions.
                nullBehaviorCombo.setSelectedIndex( -1 );
                syntaxLabel.setEnabled( false );
                syntaxCombo.setEnabled( false );
                syntaxCombo.setSelectedIndex( -1 );
            }
            else
            {
                nullBehaviorLabel.setEnabled( true );
                nullBehaviorCombo.setEnabled( true );
                syntaxLabel.setEnabled( true );
                syntaxCombo.setEnabled( true );
            }

            // Items of these kinds are cast to FormulaFieldItem, so they must be one.
            if( formula.getKind() == EditorItem.Kind.FORMULA || formula.getKind() == EditorItem.Kind.PROPERTYFORMULA
                || formula.getKind() == EditorItem.Kind.FIELDPROPERTIES )
            {
                nullBehaviorCombo.setSelectedIndex( ((FormulaFieldItem)formula).getNullBehavior() );
            }
            nameLabel.setEnabled( formula.isNameEditable() );
            nameField.setEnabled( formula.isNameEditable() );

            // This block must stay after the general enable block, which it overrides for
            // selection formulas. Their type is always shown as boolean, whatever getValueType
            // returns.
            if( formula.getKind() == EditorItem.Kind.SELECTIONFORMULA )
            {
                nullBehaviorLabel.setEnabled( false );
                nullBehaviorCombo.setEnabled( false );
                syntaxLabel.setEnabled( false );
                syntaxCombo.setEnabled( false );
                nullBehaviorCombo.setSelectedIndex( -1 );
                returnValueField.setText( EditorContext.getTypeName( 8 ) ); // boolean
            }
            else
                returnValueField.setText( EditorContext.getTypeName( formula.getValueType() ) );

            // the formula is a user function
            if( formula.getKind() == EditorItem.Kind.FUNCTION )
            {

                nullBehaviorLabel.setEnabled( false );
                nullBehaviorCombo.setEnabled( false );
                nullBehaviorCombo.setSelectedIndex( -1 );
                nameField.putClientProperty( "setDescr", "true" );
                nameField.putClientProperty( "setDescr", null );

                List<UserFunction.ParameterDescription> params = ((UserFunctionItem)formula).getFunction().getParameterDescriptions();
                Object[][] tableData = new Object[params.size()][2];

                for( int i = 0; i < params.size(); i++ )
                {
                    tableData[i][0] = params.get( i ).getName();
                    tableData[i][1] = EditorContext.getTypeName( params.get( i ).getValueType() );
                }
            }
        }
    }

    /**
     * Updates the fields based by the given item.
     * 
     * @param evt
     *            the {@link EditorItem}
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        if( formula != null )
        {
            if( "name".equals( evt.getPropertyName() ) )
            {
                // The text is replaced only when it differs and this panel is not itself writing.
                // This leaves the field alone while the user's own typing echoes back.
                if( !formula.getName().equals( nameField.getText() ) && nameField.getClientProperty( "setText" ) == null )
                {
                    nameField.putClientProperty( "setText", "true" );
                    nameField.setText( formula.getName() );
                    nameField.putClientProperty( "setText", null );
                }
            }
            else if( "formula".equals( evt.getPropertyName() ) )
            {
                // update the fields
                if( formula.getKind() == EditorItem.Kind.FUNCTION )
                    updateFields();
            }
            else if( "value".equals( evt.getPropertyName() ) )
            {
                // update the fields
                updateFields();
            }
        }
    }
}
