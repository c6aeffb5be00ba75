/*
 * Edits the form field settings of one or more selected report elements: the control type, the
 * field name, the item labels and an item-labels formula, with a live sample of the chosen
 * control. loadSelection compares all selected elements with the first one. It shows shared values
 * directly and puts differing ones into a tristate or mixed state, and commit writes back only the
 * values that are not in that state. The type combo, the label table and the formula editor each
 * trigger requestVerify, and the first two also rebuild the sample through refreshSample. The
 * inner label table keeps a trailing "click to add" row, which collectLabels leaves out and which
 * inserts a new row when double-clicked.
 */
package com.inet.designer.editor.properties;

import com.inet.designer.dialog.ChartAware;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.editor.FormFieldEditor;
import com.inet.designer.i18n.Messages;
import com.inet.designer.DesignerIcons;
import com.inet.designer.swing.widgets.TableLayoutPanel;
import com.inet.lib.swing.widgets.TristateComboBox;
import com.inet.lib.swing.widgets.TristateTextField;
import com.inet.report.FormFieldElement;
import com.inet.report.FormulaField;
import com.inet.swing.InetTitleLine;
import com.inet.swing.control.Message;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Property page for form field elements; one instance edits the whole current selection, so every
 * field here holds either a shared value or a tristate marker.
 */
public class FormFieldPropertiesPanel extends PropertyEditorPanel
{
    /** Labels */
    private JLabel typeLabel;

    private JLabel nameLabel;

    private JLabel labelLabel;

    /** Controls */
    private TristateComboBox typeCombo;

    /**
     * Shows the common name, or is empty and tristate when the selected elements have different
     * names.
     */
    private TristateTextField nameField;

    /**
     * Holds one card per control type, keyed by the same localized strings that fill the type
     * combo, so a combo item can be shown directly as a card name.
     */
    private JPanel samplePanel;

    private JTextField sampleTextField;

    private JButton sampleButton;

    private JCheckBox sampleCheckBox;

    private JPanel radioPanel;

    private ButtonGroup radioGroup;

    private JList sampleList;

    private JComboBox sampleCombo;

    /**
     * Formula editor for the item labels; while it holds a formula the sample controls are
     * disabled and verify skips the label checks.
     */
    private ChartAware itemsFormulaDialog;

    /**
     * Each of these localized type names is used three ways: as a combo item, as a card key and as
     * the value matched in commit and collectLabels.
     */
    private String textTypeName;

    private String buttonTypeName;

    private String checkBoxTypeName;

    private String radioTypeName;

    private String listTypeName;

    private String comboTypeName;

    /**
     * Editable list of item labels; the last model row is always the placeholder, never a real
     * label.
     */
    private LabelListTable labelTable;

    /**
     * Set by loadSelection when the selected elements carry different label lists; while it is
     * true, commit leaves every element's labels unchanged.
     */
    private boolean labelsMixed = false;

    /**
     * Kept as a field so the same listener instance is registered on the label table.
     */
    private PropertyChangeListener labelListListener;

    public FormFieldPropertiesPanel()
    {
        super( Messages.getMessage( "Form_Field" ) ); //$NON-NLS-1$
        typeLabel = new JLabel( Messages.getMessage( "Form_Field.type" ) ); //$NON-NLS-1$
        nameLabel = new JLabel( Messages.getMessage( "Form_Field.name" ) ); //$NON-NLS-1$
        labelLabel = new JLabel( Messages.getMessage( "Form_Field.label" ) ); //$NON-NLS-1$
        typeCombo = new TristateComboBox();
        nameField = new TristateTextField();
        labelTable = new LabelListTable();
        samplePanel = new JPanel( new CardLayout() );
        sampleTextField = new JTextField();
        sampleButton = new JButton();
        sampleCheckBox = new JCheckBox();
        radioPanel = new JPanel();
        radioGroup = new ButtonGroup();
        sampleList = new JList();
        sampleCombo = new JComboBox();
        itemsFormulaDialog = new ChartAware( null, 267, "form field items" ); //$NON-NLS-1$
        textTypeName = Messages.getMessage( "Form_Field.type.text" ); //$NON-NLS-1$
        buttonTypeName = Messages.getMessage( "Form_Field.type.button" ); //$NON-NLS-1$
        checkBoxTypeName = Messages.getMessage( "Form_Field.type.checkbox" ); //$NON-NLS-1$
        radioTypeName = Messages.getMessage( "Form_Field.type.radiobutton" ); //$NON-NLS-1$
        listTypeName = Messages.getMessage( "Form_Field.type.list" ); //$NON-NLS-1$
        comboTypeName = Messages.getMessage( "Form_Field.type.combobox" ); //$NON-NLS-1$
        // Must run after the type names are assigned, because buildLayout uses them as card keys
        // and combo entries.
        buildLayout();
        addChangeListener( this );
    }

    private void buildLayout()
    {
        setLayout( new BorderLayout() );

        InetTitleLine fieldTitleLine = new InetTitleLine( Messages.getMessage( "Form_Field" ) ); //$NON-NLS-1$
        InetTitleLine sampleTitleLine = new InetTitleLine( Messages.getMessage( "Form_Field.sample" ) ); //$NON-NLS-1$

        // Layout radio panel
        radioPanel.setLayout( new BoxLayout( radioPanel, BoxLayout.PAGE_AXIS ) );

        // Layout different types of sample controls
        // Sample text field
        JPanel temp = new JPanel( new BorderLayout() );
        // Each sample sits in the NORTH slot of its own BorderLayout panel, so it keeps its
        // preferred height instead of stretching to the card's size.
        temp.add( sampleTextField, BorderLayout.NORTH );
        // Sample button
        JPanel temp2 = new JPanel( new BorderLayout() );
        temp2.add( sampleButton, BorderLayout.NORTH );
        // Sample checkbox
        JPanel temp3 = new JPanel( new BorderLayout() );
        temp3.add( sampleCheckBox, BorderLayout.NORTH );
        // Sample radio button panel
        JPanel temp4 = new JPanel( new BorderLayout() );
        temp4.add( radioPanel, BorderLayout.NORTH );
        // Sample list
        JScrollPane temp5 = new JScrollPane( sampleList );
        // Sample combo box
        JPanel temp6 = new JPanel( new BorderLayout() );
        temp6.add( sampleCombo, BorderLayout.NORTH );

        // Put all sample fields in the sample panel (as a card layout)
        samplePanel.setName( "Panel_Form_Field_Sample" ); //$NON-NLS-1$
        // The card names match the combo items exactly; renaming one without the other would leave
        // that type without a visible sample.
        samplePanel.add( temp, textTypeName );
        samplePanel.add( temp2, buttonTypeName );
        samplePanel.add( temp3, checkBoxTypeName );
        samplePanel.add( temp4, radioTypeName );
        samplePanel.add( temp5, listTypeName );
        samplePanel.add( temp6, comboTypeName );

        // Layout form choice combo box
        String[] typeNames = new String[] {
                textTypeName, buttonTypeName, checkBoxTypeName, radioTypeName,
                listTypeName, comboTypeName 
        };
        typeCombo.setModel( new DefaultComboBoxModel<String>(typeNames) );
        typeCombo.setName( "Combobox_Form_Field_Type" ); //$NON-NLS-1$
        // JComboBox reports a deselect event for the old item and then a select event for the new
        // one, so show runs twice and the newly selected card is the one left visible.
        typeCombo.addItemListener( new ItemListener()
        {
            @Override
            public void itemStateChanged( ItemEvent evt )
            {
                // Show the correct form field in the sample panel
                ( (CardLayout)samplePanel.getLayout() ).show( samplePanel,
                                                              (String)evt.getItem() );

                // The preview depends on the type, because a button pads its labels with a URL and
                // a caption while the other types add a single default label.
                refreshSample();

                requestVerify();
            }
        } );

        // A formula change does not alter the labels themselves, so only the enabled state of the
        // samples and the validation need refreshing.
        itemsFormulaDialog.addChangeListener( new ChangeListener()
        {
            @Override
            public void stateChanged( ChangeEvent e )
            {
                updateEnabledState();
                requestVerify();
            }
        } );

        // Layout label list
        labelTable.setColumnSelectionAllowed( false );
        labelTable.setRowSelectionAllowed( true );
        labelTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // This standard JTable client property ends a cell edit when focus leaves the table, so
        // typed text reaches the model and editingStopped fires a label update.
        labelTable.putClientProperty( "terminateEditOnFocusLost", Boolean.TRUE ); //$NON-NLS-1$
        labelListListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange( PropertyChangeEvent evt )
            {
                refreshSample();
                requestVerify();
            }
        };
        // Every add, remove or edit in the table then refreshes the sample and re-runs validation.
        labelTable.addLabelListener( labelListListener );

        // Arrange formula panel
        JPanel formulaPanel = new JPanel( new BorderLayout() );
        formulaPanel.add( itemsFormulaDialog, BorderLayout.NORTH );

        // Layout the big boy-- using a table layout
        // Get max width of the 3 main JLabels
        int max = maxPreferredWidth( typeLabel, labelLabel, nameLabel );
        // Two size arrays, one for columns and one for rows; the outer zero entries are empty
        // edges, and the negative entries are size codes of the layout rather than pixel counts.
        double[][] size = new double[][] {
                // columns: left edge, label, edit fields, button, right edge
                { 0, max, -1.0, -2.0, 0 },
                // rows: top edge, title, form type, form name, form label,
                // sample title, sample panel, bottom edge
                { 0, -2.0, -2.0, -2.0, -2.0, -3.0, -1.0, 0 }
        };
        double hgap = 10;
        double vgap = 10;
        TableLayoutPanel panel = new TableLayoutPanel( size );
        panel.setHorizontalGap( (int)hgap );
        panel.setVerticalGap( (int)vgap );
        // The four numbers give the first and last column and row, so the title spans from the
        // label column through the button column on row 1.
        panel.add( fieldTitleLine, "1,1,3,1,f,c" );
        panel.add( typeLabel, "1,2,l,t" );
        panel.add( typeCombo, "2,2,f,c" );
        panel.add( nameLabel, "1,3,l,t" );
        panel.add( nameField, "2,3,f,c" );
        panel.add( labelLabel, "1,4,l,t" );
        panel.add( labelTable, "2,4,f,c" );
        // The formula editor sits in the button column beside the label table, on the same row.
        panel.add( itemsFormulaDialog, "3,4,f,t" );
        panel.add( sampleTitleLine, "1,5,3,5,f,c" );
        panel.add( samplePanel, "1,6,3,6,f,t" );

        add( panel, BorderLayout.CENTER );
    }

    private List<String> collectLabels( boolean forPreview )
    {

        // grab labels; the last row is the "click to add" row
        int labelCount = labelTable.getModel().getRowCount() - 1;
        if( labelCount < 0 )
        {
            return new ArrayList<String>();
        }
        List<String> labels = new ArrayList<String>( labelCount );
        for( int itemIndex = 0; itemIndex < labelCount; itemIndex++ )
        {
            labels.add( labelTable.getModel()
                                  .getValueAt( itemIndex, 0 )
                                  .toString() );
        }

        // A tristate type combo counts as a non-button type, so a mixed selection gets the single
        // default label in the preview.
        if( typeCombo.isTristate()
            || !buttonTypeName.equals( typeCombo.getSelectedItem().toString() ) )
        {
            // add a default label for the preview
            if( forPreview )
            {
                if( labels.isEmpty() )
                {
                    labels.add( Messages.getMessage( "Form_Field.defaultLabel" ) ); //$NON-NLS-1$
                }

            }
        }
        else
        {
            // button defaults: target URL and caption
            if( forPreview )
            {
                if( labels.size() == 0 )
                {
                    labels.add( "http://" );
                }
                if( labels.size() == 1 )
                {
                    labels.add( "SUBMIT" );
                }
            }

        }
        return labels;
    }

    /**
     * Starts from Integer.MIN_VALUE, so a call with no components would return that value; here it
     * is always called with three labels.
     */
    private int maxPreferredWidth( JComponent... comps )
    {
        int w = Integer.MIN_VALUE;
        for( int i = 0; i < comps.length; i++ )
        {
            w = Math.max( w, comps[i].getPreferredSize().width );
        }
        return w;
    }

    @Override
    public Message verify( boolean force )
    {
        if( getFormulaText( itemsFormulaDialog ) == null || getFormulaText( itemsFormulaDialog ).isEmpty() )
        {
            // check if labels are available
            // for button the first label is the target
            List<String> labels = collectLabels( false );
            // A tristate type skips both checks, since the rules differ between button and
            // non-button types.
            if( labels.isEmpty() && !typeCombo.isTristate() )
            {
                Object selectedItem = typeCombo.getSelectedItem();
                String type = selectedItem != null ? selectedItem.toString() : "";
                if( type.equals( buttonTypeName ) )
                {
                    return new Message( 2,
                                        Messages.getMessage( "DPropertiesFormField.noURL" ) );
                }
                return new Message( 0,
                                    Messages.getMessage( "DPropertiesFormField.noLabel" ) );
            }

            if( labels.size() == 1 && !typeCombo.isTristate() )
            {
                Object selectedItem = typeCombo.getSelectedItem();
                String type = selectedItem != null ? selectedItem.toString() : "";
                if( type.equals( buttonTypeName ) )
                {
                    return new Message( 0,
                                        Messages.getMsg( "DPropertiesFormField.noButtonLabel", labels.get( 0 ) ) );
                }
            }
        }
        return null;
    }

    public String getDescription()
    {
        return Messages.getMessage( "DPropertiesFormField.description" ); //$NON-NLS-1$
    }

    @Override
    public String help()
    {
        return "P_FormField"; //$NON-NLS-1$
    }

    public Icon getIcon()
    {
        return DesignerIcons.getIcon( "large/formfield_32.png" );
    }

    @Override
    public void cleanUp()
    {
        cleanUpEditors( this );
    }

    /**
     * Fills the sample controls with the current labels.
     */
    private void refreshSample()
    {
        // The padding in collectLabels guarantees at least one entry, so get(0) below cannot fail.
        List<String> labels = collectLabels( true );

        // Set the enabled state according to whether a formula is set
        updateEnabledState();

        // Radio buttons are rebuilt from scratch each time, because the number of labels can
        // change.
        radioPanel.removeAll();
        sampleTextField.setText( labels.get( 0 ) );
        // For a button the first label is the target and the second the caption, so only the
        // second label is shown on the sample button.
        if( labels.size() >= 2 )
        {
            sampleButton.setText( labels.get( 1 ) );
        }
        else
        {
            sampleButton.setText( "SUBMIT" );
        }
        sampleCheckBox.setText( labels.get( 0 ) );
        // The list, the radios and the combo all show every label, while the text field and the
        // check box show only the first.
        sampleList.setModel( new FormFieldEditor.StringListModel( labels ) );
        sampleCombo.removeAllItems();

        for( String label : labels )
        {
            JRadioButton radio = new JRadioButton( label );
            radioGroup.add( radio );
            radio.setEnabled( radioPanel.isEnabled() );
            radioPanel.add( radio );
            sampleCombo.addItem( label );
        }
    }

    /**
     * Enables the sample controls only if no label formula is set.
     */
    private void updateEnabledState()
    {
        // Every sample control is enabled exactly when getFormulaText returns null, and the radio
        // children are switched one by one, because disabling their panel does not disable them.
        radioPanel.setEnabled( getFormulaText( itemsFormulaDialog ) == null );
        Component[] components = radioPanel.getComponents();
        for( Component component : components )
        {
            component.setEnabled( getFormulaText( itemsFormulaDialog ) == null );
        }
        sampleTextField.setEnabled( getFormulaText( itemsFormulaDialog ) == null );
        sampleButton.setEnabled( getFormulaText( itemsFormulaDialog ) == null );
        sampleCheckBox.setEnabled( getFormulaText( itemsFormulaDialog ) == null );
        sampleList.setEnabled( getFormulaText( itemsFormulaDialog ) == null );
        sampleCombo.setEnabled( getFormulaText( itemsFormulaDialog ) == null );
    }

    @Override
    public void loadSelection( EditorSelection sel )
    {
        super.loadSelection( sel );

        // Each selected value is cast to FormFieldElement, so the selection must contain only form
        // field elements.
        Object[] objects = sel.getValues();
        FormFieldElement[] labels = new FormFieldElement[ objects.length ];

        int ft = 0;
        List<String> il = null;
        String n = null;
        FormulaField ilf = null;
        boolean sameFormFieldType = true;
        boolean sameName = true;
        boolean sameItemLabels = true;
        boolean sameLabelsFormula = true;

        // check if all selected elements are equal
        for( int i = 0; i < objects.length; i++ )
        {
            labels[i] = (FormFieldElement)objects[i];
            if( i == 0 )
            {
                ft = labels[i].getFormFieldType();
                n = labels[i].getName();
                il = labels[i].getItemLabels();
                // The first element's values are the reference that every later element is
                // compared with; the formula is kept as a copy from copyField.
                ilf = copyField( labels[i].getItemLabelsFormula() );

            }
            else
            {
                // check if formula is identical; we can not merge contents
                if( formulasDiffer( ilf, labels[i].getItemLabelsFormula() ) )
                {
                    sameLabelsFormula = false;
                }

                // check if all have the same labels
                List<String> expectedItemlabels = labels[i].getItemLabels();
                // Null-aware list comparison: two nulls match, null against a list differs, and
                // otherwise the lists must be equal.
                if( il == null )
                {
                    if( expectedItemlabels != null )
                    {
                        // different
                        sameItemLabels = false;
                    }
                }
                else if( expectedItemlabels == null )
                {
                    // different
                    sameItemLabels = false;
                }
                else if( !il.equals( expectedItemlabels ) )
                {
                    // different
                    sameItemLabels = false;
                }

                // find out if the type is the same
                if( ft != labels[i].getFormFieldType() )
                {
                    sameFormFieldType = false;
                }

                // find out if the name is the same
                if( ( n == null ) ? ( labels[i].getName() != null ) : ( !n.equals( labels[i].getName() ) ) )
                {
                    sameName = false;
                }
            }
        }

        // Type codes 0 to 5 map to text, button, checkbox, radio, list and combo; any other code
        // selects the first entry. Setting the item fires the combo's listener, which refreshes
        // the sample before the labels are loaded, so refreshSample runs again at the end.
        if( sameFormFieldType )
        {
            if( ft == 0 )
            {
                typeCombo.setSelectedItem( textTypeName );
            }
            else if( ft == 1 )
            {
                typeCombo.setSelectedItem( buttonTypeName );
            }
            else if( ft == 2 )
            {
                typeCombo.setSelectedItem( checkBoxTypeName );
            }
            else if( ft == 3 )
            {
                typeCombo.setSelectedItem( radioTypeName );
            }
            else if( ft == 4 )
            {
                typeCombo.setSelectedItem( listTypeName );
            }
            else if( ft == 5 )
            {
                typeCombo.setSelectedItem( comboTypeName );
            }
            else
            {
                typeCombo.setSelectedIndex( 0 );
            }

            typeCombo.setTristate( false );
        }
        else
        {
            // A mixed type shows the first entry but is marked tristate, so commit will not
            // overwrite any element's type.
            typeCombo.setSelectedIndex( 0 );
            typeCombo.setTristate( true );
        }

        // does the type of the elements have different names
        if( sameName )
        {
            nameField.setText( n );
            nameField.setTristate( false );
        }
        else
        {
            nameField.setText( "" );
            nameField.setTristate( true );
        }

        // Insert labels
        labelTable.clearLabels();
        if( sameItemLabels )
        {
            labelsMixed = false;
            if( il != null )
            {
                for( String string : il )
                {
                    labelTable.insertLabel( labelTable.getRowCount() - 1, string );
                }
            }
        }
        else
        {
            // With mixed labels the table stays empty, apart from the placeholder.
            labelsMixed = true;
        }

        // determine whether to use tristate formula
        if( sameLabelsFormula )
        {
            itemsFormulaDialog.setFormula( ilf );
            itemsFormulaDialog.setTristate( false );
        }
        else
        {
            itemsFormulaDialog.setFormula( null );
            itemsFormulaDialog.setTristate( true );
        }

        // Rebuilds the sample from the final table and formula state once every control has been
        // loaded.
        refreshSample();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commit()
    {
        // Applies each non-tristate value to every selected element; tristate values keep each
        // element's own setting.
        EditorSelection sel = getSelection();
        Object[] objects = sel.getValues();
        FormFieldElement[] labels = new FormFieldElement[ objects.length ];

        for( int i = 0; i < objects.length; i++ )
        {
            labels[i] = (FormFieldElement)objects[i];

            // Find out the form type for this item
            if( !typeCombo.isTristate() )
            {
                Object selectedItem = typeCombo.getSelectedItem();
                // This is the reverse of the code-to-name mapping in loadSelection, matched
                // against the localized names.
                if( selectedItem.toString().equals( textTypeName ) )
                {
                    labels[i].setFormFieldType( 0 );
                }
                else if( selectedItem.toString().equals( buttonTypeName ) )
                {
                    labels[i].setFormFieldType( 1 );
                }
                else if( selectedItem.toString().equals( checkBoxTypeName ) )
                {
                    labels[i].setFormFieldType( 2 );
                }
                else if( selectedItem.toString().equals( radioTypeName ) )
                {
                    labels[i].setFormFieldType( 3 );
                }
                else if( selectedItem.toString().equals( listTypeName ) )
                {
                    labels[i].setFormFieldType( 4 );
                }
                else if( selectedItem.toString().equals( comboTypeName ) )
                {
                    labels[i].setFormFieldType( 5 );
                }
            }

            // Grab form name
            if( !nameField.isTristate() )
            {
                labels[i].setName( nameField.getText() );
            }

            // Grab item labels
            if( !labelsMixed )
            {
                if( labels[i].getFormFieldType() == 0
                    || labels[i].getFormFieldType() == 5 )
                {
                    labels[i].setItemLabels( collectLabels( false ) );
                }
                else
                {
                    labels[i].setItemLabels( collectLabels( true ) );
                }
            }

            // Find out whether to use tristate labels formula
            if( !itemsFormulaDialog.isTristate() )
            {
                // The formula is copied per element, and a null formula from the editor is passed
                // on as given.
                labels[i].setItemLabelsFormula( copyField( getFormulaField( itemsFormulaDialog ) ) );
            }
        }
    }

    /**
     * Two-column table of label text and a small delete icon, with an italic placeholder row last
     * that adds a new label on double-click. Changes are reported as "update_labellist" property
     * events through changeSupport.
     */
    private class LabelListTable extends JTable
    {
        /**
         * PropertyChangeSupport skips an event only when the old and new values are equal and
         * non-null, so each fireLabelUpdate call here, with one null side, is delivered.
         */
        private PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );

        /** Table model */
        private DefaultTableModel labelTableModel = null;

        /**
         * Construct it
         */
        public LabelListTable()
        {
            // Header names are never seen, because the table is added to the layout directly
            // rather than inside a scroll pane.
            String[] columnNames = new String[] {
                    "0", "1"
            };
            final Object[][] data = new Object[][] {
                { Messages.getMessage( "Form_Field.clickToAdd" ), new ImageIcon() },
            };
            setIntercellSpacing( new Dimension( 0, 2 ) );
            // Adds 4 pixels to the row height, making up for the 2-pixel vertical intercell
            // spacing set above.
            setRowHeight( getRowHeight() + 4 );
            setBorder( BorderFactory.createLineBorder( Color.DARK_GRAY ) );
            labelTableModel = new DefaultTableModel( data, columnNames )
            {
                @Override
                public Class<?> getColumnClass( int column )
                {
                    // Reporting ImageIcon for column 1 makes JTable draw the delete icon as an
                    // image instead of text.
                    if( column == 1 )
                    {
                        return ImageIcon.class;
                    }
                    return Object.class;
                }
            };
            setModel( labelTableModel );
            setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
            setShowVerticalLines( false );
            // The icon column is pinned to 5 pixels by setting the same preferred, minimum and
            // maximum width.
            getColumnModel().getColumn( 1 ).setPreferredWidth( 5 );
            getColumnModel().getColumn( 1 ).setMaxWidth( 5 );
            getColumnModel().getColumn( 1 ).setMinWidth( 5 );

            // Add listener
            addMouseListener( new MouseAdapter()
            {
                @Override
                public void mouseClicked( MouseEvent evt )
                {
                    final int row = rowAtPoint( evt.getPoint() );
                    final int col = columnAtPoint( evt.getPoint() );

                    // A click in the icon column of any row except the placeholder deletes that
                    // row.
                    if( col == 1 && row != ( getRowCount() - 1 ) )
                    {
                        labelTableModel.removeRow( row );
                        // After the removal, the old value passed is the text now at that index,
                        // which is the row that moved up or the placeholder.
                        fireLabelUpdate( "update_labellist", labelTableModel.getValueAt( row, 0 ), null );
                    }
                    // if row is last row and click count is 2
                    else if( evt.getClickCount() == 2 && row == getRowCount() - 1 )
                    {
                        // Inserting at the placeholder's index pushes it down one row. The edit
                        // starts later through invokeLater, after the current mouse event has
                        // finished, while the new row is selected at once.
                        insertLabel( row, "" ); //$NON-NLS-1$
                        SwingUtilities.invokeLater( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                fireLabelUpdate( "update_labellist", null, "" );
                                editCellAt( row, col );
                            }
                        } );
                        getSelectionModel().setSelectionInterval( row, row );
                    }
                }
            } );
            getColumnModel().getColumn( 1 ).setCellRenderer( getDefaultRenderer( ImageIcon.class ) );
            getColumnModel().getColumn( 0 ).setCellRenderer( new DefaultTableCellRenderer()
            {
                @Override
                public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                        boolean hasFocus, int row, int column )
                {
                    Component toRet = super.getTableCellRendererComponent( table,
                                                                           value,
                                                                           isSelected,
                                                                           hasFocus,
                                                                           row,
                                                                           column );
                    Font existing = table.getFont();
                    // Only the placeholder row is drawn in italics; the other rows use the table
                    // font, so a reused renderer does not keep the italic.
                    if( row == getRowCount() - 1 )
                    {
                        toRet.setFont( new Font( existing.getName(), Font.ITALIC, existing.getSize() ) );
                    }
                    else
                    {
                        toRet.setFont( existing );
                    }
                    return toRet;
                }
            } );
        }

        /**
         * Inserts a label at the specified row
         *
         * @param row
         */
        public void insertLabel( int row, String str )
        {
            // Every real row gets the delete icon in column 1; the placeholder row has an empty
            // icon instead.
            labelTableModel.insertRow( row, new Object[] { str, DesignerIcons.getIcon( "delete_16.png" ) } ); //$NON-NLS-1$
        }

        public void clearLabels()
        {
            // Removes from the end at index i-1, so the last row, the placeholder, survives. Rows
            // [a, b, placeholder]: i=2 removes b, then i=1 removes a.
            for( int i = labelTableModel.getRowCount() - 1; i > 0; i-- )
            {
                labelTableModel.removeRow( i - 1 );
            }
        }

        @Override
        public boolean isCellEditable( int rowIndex, int vColIndex )
        {
            // The icon column and the placeholder row are read-only; the placeholder is replaced
            // only by a double-click.
            if( vColIndex == 1 )
                return false;

            if( rowIndex >= getRowCount() - 1 )
                return false;

            return true;
        }

        @Override
        public void editingStopped( ChangeEvent e )
        {
            // The superclass call stores the edited text in the model first, so listeners that
            // call collectLabels see the new value.
            super.editingStopped( e );
            fireLabelUpdate( "update_labellist", e.getSource(), null );
        }

        @Override
        public void editingCanceled( ChangeEvent e )
        {
            super.editingCanceled( e );
            fireLabelUpdate( "update_labellist", e.getSource(), null );
        }

        /**
         * Add a property change listener
         *
         * @param listener
         */
        public void addLabelListener( PropertyChangeListener listener )
        {
            changeSupport.addPropertyChangeListener( listener );
        }

        /**
         * fire a label update
         *
         * @param property
         * @param oldValue
         * @param newValue
         */
        protected void fireLabelUpdate( String property, Object oldValue, Object newValue )
        {
            changeSupport.firePropertyChange( property, oldValue, newValue );
        }

    }
}
