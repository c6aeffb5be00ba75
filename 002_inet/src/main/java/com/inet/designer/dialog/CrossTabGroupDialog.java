/*
 * Lets the user edit one crosstab header and its group: sort order, how the group name is shown,
 * which rows print for some value types, suppression of totals and labels, and the background
 * color. The constructor reads the header field's value type first, because buildUI fills and
 * shows the print-row combo from it. buildUI then creates every control, and loadHeader copies the
 * header and group values into them, which needs the controls and sort entries that buildUI adds.
 * The header is held through a reference from the active editor. OK writes all controls back
 * through applyChanges and saveGroup, Cancel writes nothing, and both end in closeDialog, which
 * gives the reference back and disposes the window.
 */
package com.inet.designer.dialog;

import com.inet.designer.DesignerFrame;
import com.inet.designer.editor.EditorUpdateListener;
import com.inet.designer.editor.EngineChangeListener;
import com.inet.designer.editor.EngineSource;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.ColorChooser;
import com.inet.designer.swing.FieldComboBox;
import com.inet.designer.util.DesignerLog;
import com.inet.lib.util.ColorUtils;
import com.inet.report.CrossTab;
import com.inet.report.CrossTabHeader;
import com.inet.report.DatabaseField;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Group;
import com.inet.swing.LaF;
import com.inet.swing.SwingFunctions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * A dialog for selecting and editing the crosstab field
 */
public class CrossTabGroupDialog extends JDialog
{

    //GUI-Objects
    private FieldComboBox fieldCombo = new FieldComboBox( 1, true );


    /**
     * Formula buttons for background color, group name and the two suppress options. All are
     * created in buildUI with the selected engine and bound to the crosstab, so they are null
     * until buildUI runs.
     */
    private ChartAware backColorFormulaField;

    private ChartAware groupNameFormulaField = null;
    private ChartAware suppressTotalFormulaField;
    private ChartAware suppressLabelFormulaField;

    /**
     * Shows the header's back color, converted with ColorUtils in loadHeader and converted back in
     * applyChanges.
     */
    private final ColorChooser colorBox = new ColorChooser(true);
    /**
     * Entry 0 is ascending and entry 1 descending; loadGroup and saveGroup map these indices to
     * and from the group's sort value.
     */
    private final JComboBox<String> sortCombo = new JComboBox<String>();

    /**
     * When unchecked, both radios, the field combo and the group name formula are disabled, and
     * saveGroup stores name mode 0.
     */
    private final JCheckBox customizeGroupNameCheck = new JCheckBox();
    private final JCheckBox suppressTotalCheck = new JCheckBox();
    /**
     * The label box is enabled only while totals are suppressed; see updateSuppressLabelState.
     */
    private final JCheckBox suppressLabelCheck = new JCheckBox();

    /**
     * Read-only display of the header field's name, or empty when the header has no field.
     */
    private final JTextField groupFieldText = new JTextField();
    /**
     * The two radios choose between a database field (name mode 1) and a formula (name mode 2);
     * they are created in buildUI.
     */
    private JRadioButton useFieldValueRadio = null;
    private JRadioButton useFormulaRadio = null;

    /**
     * Created in buildUI and shown only for value types 9, 15 and 10. For other types the combo
     * stays empty and is neither read nor written.
     */
    private JLabel printRowLabel = null;
    private JComboBox<PrintRowOption> printRowCombo = null;

    //Interfaces
    private ReportEditor editor;

    /**
     * Reference to the edited header, created by the editor. The header is always read through
     * getValue, and the reference is given back in closeDialog.
     */
    private EngineSource<CrossTabHeader> headerHolder;
    /**
     * Wraps the crosstab so the formula fields can be bound to it as their report component.
     */
    private EngineSource<CrossTab> tabHolder;

    //Data objects
    private boolean readOnly;

    /**
     * Value type of the header's field; it decides which print-row options exist and whether the
     * print-row setting is loaded and saved.
     */
    private int valueType;

    /**
     * Pairs a section code, stored on the group with setSectionWillBePrinted, with the text the
     * combo shows through toString.
     */
    private class PrintRowOption 
    {

        private final int sectionCode;
        private final String label;

        public PrintRowOption( int sectionCode, String label )
        {
            this.sectionCode = sectionCode;
            this.label = label;
        }

        @Override
        public String toString()
        {
            return label;
        }

        public int getSectionCode()
        {
            return sectionCode;
        }

    }

    /**
     * Codes 0 to 7 are the calendar steps from day to year. Value types 9 and 15 get these first,
     * so for them each option's combo index equals its code.
     */
    private final PrintRowOption eachDayOption = new PrintRowOption( 0, Messages.getMessage( "CrossTabformatGroupOptions.each_day" ) );
    private final PrintRowOption eachWeekOption = new PrintRowOption( 1, Messages.getMessage( "CrossTabformatGroupOptions.each_week" ) );
    private final PrintRowOption eachTwoWeeksOption = new PrintRowOption( 2, Messages.getMessage( "CrossTabformatGroupOptions.each_two_weeks" ) );
    private final PrintRowOption eachHalfMonthOption = new PrintRowOption( 3, Messages.getMessage( "CrossTabformatGroupOptions.each_half_month" ) );
    private final PrintRowOption eachMonthOption = new PrintRowOption( 4, Messages.getMessage( "CrossTabformatGroupOptions.each_month" ) );
    private final PrintRowOption eachQuarterOption = new PrintRowOption( 5, Messages.getMessage( "CrossTabformatGroupOptions.each_quarter" ) );
    private final PrintRowOption eachHalfYearOption = new PrintRowOption( 6, Messages.getMessage( "CrossTabformatGroupOptions.each_half_year" ) );
    private final PrintRowOption eachYearOption = new PrintRowOption( 7, Messages.getMessage( "CrossTabformatGroupOptions.each_year" ) );
    /**
     * Codes 8 to 11 are the steps from second to AM/PM. Value type 10 gets only these, so there
     * the combo index is the code minus 8; hour, code 10, sits at index 2.
     */
    private final PrintRowOption eachSecondOption = new PrintRowOption( 8, Messages.getMessage( "GroupDialog.for_each_second" ) );
    private final PrintRowOption eachMinuteOption = new PrintRowOption( 9, Messages.getMessage( "GroupDialog.for_each_minute" ) );
    private final PrintRowOption eachHourOption = new PrintRowOption( 10, Messages.getMessage( "GroupDialog.for_each_hour" ) );
    private final PrintRowOption amPmOption = new PrintRowOption( 11, Messages.getMessage( "GroupDialog.for_each_am/pm" ) );

    /**
     * Keeps the group-name field combo on the editor's currently selected engine each time the
     * editor reports a modification; registered as an undo listener in the constructor.
     */
    private EngineChangeListener selectionListener = new EditorUpdateListener()
        {
            @Override
            public void onModified()
            {
                fieldCombo.setEngine( editor.getSelectedEngine() );
            }

        };
    /**
     * A dialog for selecting and editing crosstab field
     *
     * @param owner   owner frame
     * @param header  crosstab header object
     * @param tab     crosstab
     * @param isNewCC if true the contentcontroller is supposed to be new
     */
    public CrossTabGroupDialog( Frame owner,
                                CrossTabHeader header,
                                CrossTab tab,
                                boolean isNewCC )
    {
        // The super call makes the dialog modal; setModalityType then narrows this to document
        // modality, so only windows of the same document are blocked.
        super( owner, Messages.getMessage( "Group_Options" ), true );
        tabHolder = new EngineSource<>( tab );
        setModalityType( Dialog.ModalityType.DOCUMENT_MODAL );

        // The active editor supplies the listener registration, the header reference and the
        // selected engine, so an editor must be active when the dialog is created.
        editor = DesignerFrame.instance.getModel().getActiveEditor();
        editor.addUndoListener( selectionListener );
        headerHolder = editor.createReference( header );
        // A new content controller makes loadHeader clear and disable the suppression controls.
        this.readOnly = isNewCC;
        this.valueType = 11; // the group would be a string group if there is no a base field
        // Without a field the value type stays 11, so no print-row options are added.
        Field field = header.getField();
        if ( field != null )
        {
            valueType = field.getValueType();
        }

        // Order matters: buildUI needs valueType and creates the controls, loadHeader fills them,
        // and pack sizes the window to the filled content.
        buildUI();
        loadHeader();
        pack();
        setLocationRelativeTo( owner );
        setResizable( false );
    }

    /**
     * Copies sort, print-row choice and group name settings from the group into the controls; a
     * null group leaves them at their defaults.
     */
    private void loadGroup( Group group )
    {
        if ( group != null )
        {
            //load sort
            switch ( group.getSort() )
            {
                case 0:
                    sortCombo.setSelectedIndex( 0 );
                    break;
                case 1:
                    sortCombo.setSelectedIndex( 1 );
                    break;
                // Any sort value other than 0 or 1 shows ascending.
                default:
                    sortCombo.setSelectedIndex( 0 );
                    break;
            }

            // Only these value types have print-row entries.
            if ( valueType == 9 || valueType == 15 || valueType == 10 )
            {
                // The stored section code is looked up among the listed options; for example, code
                // 4 on type 9 gives index 4.
                int printRowIndex = findPrintRowIndex( group.getSectionWillBePrinted() );
                if ( printRowIndex != -1 )
                {
                    printRowCombo.setSelectedIndex( printRowIndex );
                }
                else
                {
                    // When the stored code is not listed, the default is hour (code 10) for type
                    // 10 and each day (code 0) otherwise. For example, code 0 on type 10 finds
                    // nothing and selects index 2.
                    if ( valueType == 10 )
                    {
                        printRowCombo.setSelectedIndex( findPrintRowIndex( 10 ) );
                    }
                    else
                    {
                        printRowCombo.setSelectedIndex( findPrintRowIndex( 0 ) );
                    }
                }
            }

            // Name mode 0 uses the plain field value, 1 a database field picked in fieldCombo, and
            // 2 a formula. Other values leave the check box and radios as they are.
            switch ( group.getCustomizeGroupNameField() )
            {
                case 0:
                    customizeGroupNameCheck.setSelected( false );
                    useFieldValueRadio.setSelected( true );
                    break;
                case 1:
                    customizeGroupNameCheck.setSelected( true );
                    useFieldValueRadio.setSelected( true );
                    fieldCombo.selectField( group.getGroupNameDbField() );
                    break;
                case 2:
                    customizeGroupNameCheck.setSelected( true );
                    useFormulaRadio.setSelected( true );
                    break;
                default:
                    break;
            }
            // The formula is loaded in every mode, so it is already present if the user switches
            // to the formula radio.
            groupNameFormulaField.setFormula( group.getGroupNameFormula() );
            groupNameFormulaField.setName( "Dbtn_formulaBtnGN" ); //Group Name Formula //$NON-NLS-1$
            // Syncs the enabled states explicitly, since the item listeners fire only when a
            // selection actually changes.
            updateGroupNameState();
        }
    }

    /**
     * Copies the header's color, suppress flags and formulas into the controls, then the group's
     * settings through loadGroup.
     */
    private void loadHeader()
    {
        colorBox.setColor( ColorUtils.toJavaColor( headerHolder.getValue().getBackColor() ) );

        backColorFormulaField.setFormula( headerHolder.getValue().getBackColorFormula() );
        // Runs after buildUI, so this name replaces the one set there.
        backColorFormulaField.setName( "Dbtn_ColorFomula" ); //Color Formula //$NON-NLS-1$

        CrossTabHeader header = headerHolder.getValue();

        suppressLabelCheck.setSelected( header.getSuppressGroupLabel() );
        suppressTotalCheck.setSelected( header.getSuppressTotal() );

        suppressTotalFormulaField.setFormula( header.getSuppressTotalFormula() );
        suppressLabelFormulaField.setFormula( header.getSuppressGroupLabelFormula() );

        loadGroup( header.getGroup() );
        
        // For a new content controller, suppression is turned off and locked. The
        // updateSuppressLabelState call at the end then keeps the label controls disabled, since
        // no total suppression remains.
        if (readOnly) {
            suppressTotalCheck.setSelected( false );
            suppressTotalCheck.setEnabled( false );

            suppressTotalFormulaField.setFormula( null );
            suppressTotalFormulaField.setEnabled( false );

            suppressLabelCheck.setSelected( false );
            suppressLabelCheck.setEnabled( false );

            suppressLabelFormulaField.setFormula( null );
            suppressLabelFormulaField.setEnabled( false );
        }

        groupFieldText.setEditable( false );
        groupFieldText.setText( headerHolder.getValue().getField() != null ? headerHolder.getValue().getField().getName() : "" );

        // Must run after both suppress values are loaded, so the label controls follow the loaded
        // total suppression.
        updateSuppressLabelState();
    }

    /**
     * Creates the formula fields, wires the listeners and lays out the panels. The sort entries
     * are added at the very end, and loadHeader relies on them being present.
     */
    private void buildUI()
    {
        customizeGroupNameCheck.setEnabled( true );

        Engine engine = editor.getSelectedEngine();
        // Each formula field is bound to the crosstab through setReportComponent.
        groupNameFormulaField = new ChartAware( engine, 11,"group name formula" );
        groupNameFormulaField.setReportComponent( tabHolder.getValue());
        backColorFormulaField = new ChartAware( engine, 6, "background color" );
        backColorFormulaField.setReportComponent( tabHolder.getValue());
        suppressTotalFormulaField = new ChartAware( engine, 8, "suppressGroupTotal" );
        suppressTotalFormulaField.setName( "Dbtn_SuppressSubTotalFormula" ); //Supress SubTotal Formula //$NON-NLS-1$
        suppressTotalFormulaField.setReportComponent( tabHolder.getValue());
        suppressLabelFormulaField = new ChartAware( engine, 8,"suppressGroupLabel" );
        suppressLabelFormulaField.setName( "Dbtn_SuppressLabelFormula" ); //Supress GroupLabel Formula //$NON-NLS-1$
        suppressLabelFormulaField.setReportComponent( tabHolder.getValue());

        // Setting or clearing the total suppression formula changes whether label suppression is
        // allowed, so the label controls are re-evaluated on each "formula" property change.
        suppressTotalFormulaField.addPropertyChangeListener( new PropertyChangeListener()
            {

                @Override
                public void propertyChange( PropertyChangeEvent evt )
                {
                    if ( evt.getPropertyName().equals( "formula" ) )
                    {
                        updateSuppressLabelState();
                    }
                }
            } );

        //Customize the borders
        TitledBorder sortBorder = new TitledBorder( Messages.getMessage( "CrossTabformatGroupOptions.Sort" ) );
        TitledBorder groupNameBorder = new TitledBorder( Messages.getMessage( "CrossTabformatGroupOptions.Group_Name" ) );

        //Initialize the labels
        JLabel backgroundColorLabel = new JLabel();
        JLabel inLabel = new JLabel();
        JLabel groupFieldLabel = new JLabel();

        //Customize the panels
        JPanel optionPanel = new JPanel( new GridBagLayout() );
        JPanel sortPanel = new JPanel( new GridBagLayout() );
        JPanel groupPanel = new JPanel();
        JPanel sectionPanel = new JPanel();
        JPanel middlePanel = new JPanel();
        JPanel leftPanel = new JPanel();
        JPanel buttonPanel = new JPanel();
        JPanel rightPanel = new JPanel();
        JPanel mainPanel = new JPanel();

        //Customize the buttons
        JButton okButton = LaF.BUTTONFACTORY.createPlainButton( Messages.getMessage( "OK" ) );
        JButton cancelButton = LaF.BUTTONFACTORY.createPlainButton( Messages.getMessage( "Cancel" ) );

        rightPanel.setLayout( new GridBagLayout() );
        // OK writes everything back and closes; Cancel only closes.
        okButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed( ActionEvent e )
            {
                commit();
            }
        } );
        
        colorBox.setName( "DBox_Color" ); //Color Box //$NON-NLS-1$
        backColorFormulaField.setName( "Dbtn_ColorFormula" ); //Color Formula //$NON-NLS-1$

        customizeGroupNameCheck.setName( "Dcb_CustomizeGN" ); //Customize Group Name //$NON-NLS-1$
        suppressTotalCheck.setName( "Dcb_SuppressSubTotal" ); //Suppress subtotal //$NON-NLS-1$
        suppressLabelCheck.setName( "Dcb_SuppressLabel" ); //Suppress label //$NON-NLS-1$

        sortCombo.setName( "Dcobo_Sort" ); //Sort //$NON-NLS-1$

        groupFieldText.setName( "Dtf_GroupField" ); //Group Field //$NON-NLS-1$
        fieldCombo.setName( "Dcobo_Field" ); //Field //$NON-NLS-1$
        // Starts disabled with nothing selected; updateGroupNameState enables it once customizing
        // by field value is chosen.
        fieldCombo.setEnabled( false );
        fieldCombo.setSelectedItem( null );
        fieldCombo.setEngine( engine );

        // Closing through the window control only hides the dialog; commit and rollback are the
        // paths that reach closeDialog.
        setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );

        leftPanel.setLayout( new GridBagLayout() );
        leftPanel.setBorder( groupNameBorder );

        buttonPanel.setLayout( new GridBagLayout() );
        mainPanel.setLayout( new GridBagLayout() );

        cancelButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed( ActionEvent e )
            {
                rollback();
            }
        } );
        middlePanel.setLayout( new GridBagLayout() );
        middlePanel.setBorder( sortBorder );

        suppressTotalCheck.setText( Messages.getMessage( "CrossTabformatGroupOptions.Suppress_Sub_Total" ) );
        suppressTotalCheck.setEnabled( true );
        suppressTotalFormulaField.setEnabled( true );

        suppressLabelCheck.setText( Messages.getMessage( "CrossTabformatGroupOptions.Suppress_Row_Labels" ) );
        // Called before any header value is loaded, so the label controls start disabled.
        updateSuppressLabelState();

        groupPanel.setLayout( new GridBagLayout() );
        groupPanel.setBorder( BorderFactory.createRaisedBevelBorder() );

        sectionPanel.setLayout( new GridBagLayout() );

        backgroundColorLabel.setText( Messages.getMessage( "CrossTabformatGroupOptions.Background_Color" ) );
        inLabel.setText( Messages.getMessage( "CrossTabformatGroupOptions.in" ) );
        groupFieldLabel.setRequestFocusEnabled( true );
        groupFieldLabel.setText( Messages.getMessage( "CrossTabformatGroupOptions.Group_the_field" ) );

        customizeGroupNameCheck.setText( Messages.getMessage( "CrossTabformatGroupOptions.Customize_Group_Name" ) );
        // The check box and the two radios each re-run updateGroupNameState, so the enabled states
        // follow the current choice.
        customizeGroupNameCheck.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                updateGroupNameState();
            }
        } );

        // setSelected fires no action event, so loadHeader calls updateSuppressLabelState itself
        // after setting this box.
        suppressTotalCheck.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed( ActionEvent e )
            {
                updateSuppressLabelState();
            }
        } );

        groupFieldText.setEditable( false );
        groupFieldText.setText( headerHolder.getValue().getField() != null ? headerHolder.getValue().getField().getName() : "" );

        useFieldValueRadio = new JRadioButton( Messages.getMessage( "Use_Field_Value" ) );
        useFieldValueRadio.setName( "Drb_GNUseFieldValue" );
        useFieldValueRadio.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                updateGroupNameState();
            }
        } );

        useFormulaRadio = new JRadioButton( Messages.getMessage( "Use_Formula_Value" ) );
        useFormulaRadio.setName( "Drb_GNUseFormula" );
        useFormulaRadio.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                updateGroupNameState();
            }
        } );
        SwingFunctions.mutex( useFieldValueRadio, useFormulaRadio );

        // sectionPanel holds the sort panel in column 0 and the group name panel in column 1.
        sectionPanel.add( leftPanel, new GridBagConstraints( 1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        // The panel named sortPanel carries the group name check box, radios, field combo and
        // formula button inside the group name border.
        leftPanel.add( sortPanel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        sortPanel.add( customizeGroupNameCheck, new GridBagConstraints( 0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        sortPanel.add( useFieldValueRadio, new GridBagConstraints( 0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 30, 5, 5 ), 0, 0 ) );
        sortPanel.add( fieldCombo, new GridBagConstraints( 0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 30, 5, 5 ), 0, 0 ) );
        sortPanel.add( useFormulaRadio, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 30, 5, 5 ), 0, 0 ) );
        sortPanel.add( groupNameFormulaField, new GridBagConstraints( 1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 30, 5, 5 ), 0, 0 ) );

        printRowLabel = new JLabel( Messages.getMessage( "CrossTabformatGroupOptions.print_row" ) );
        printRowCombo = new JComboBox<PrintRowOption>();

        // Value types 9 and 15 get all twelve options, and type 10 only the four from second to
        // AM/PM. The insertion order fixes the combo indices that findPrintRowIndex returns.
        if ( valueType == 9 || valueType == 15 )
        {
            printRowCombo.addItem( eachDayOption );
            printRowCombo.addItem( eachWeekOption );
            printRowCombo.addItem( eachTwoWeeksOption );
            printRowCombo.addItem( eachHalfMonthOption );
            printRowCombo.addItem( eachMonthOption );
            printRowCombo.addItem( eachQuarterOption );
            printRowCombo.addItem( eachHalfYearOption );
            printRowCombo.addItem( eachYearOption );
        }

        if ( valueType == 9 || valueType == 15 || valueType == 10 )
        {
            printRowCombo.addItem( eachSecondOption );
            printRowCombo.addItem( eachMinuteOption );
            printRowCombo.addItem( eachHourOption );
            printRowCombo.addItem( amPmOption );
        }

        // For all other value types the label and the empty combo are hidden.
        printRowLabel.setVisible( valueType == 9 || valueType == 15 || valueType == 10 );
        printRowCombo.setVisible( valueType == 9 || valueType == 15 || valueType == 10 );
        printRowCombo.setName( "Dcobo_PrintRow" );

        sectionPanel.add( middlePanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        middlePanel.add( optionPanel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        optionPanel.add( groupFieldLabel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        optionPanel.add( groupFieldText, new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        optionPanel.add( inLabel, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        optionPanel.add( sortCombo, new GridBagConstraints( 0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        optionPanel.add( printRowLabel, new GridBagConstraints( 0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        optionPanel.add( printRowCombo, new GridBagConstraints( 0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        // rightPanel, below the section panel, holds the suppress options and the background
        // color.
        groupPanel.add( rightPanel, new GridBagConstraints( 0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        groupPanel.add( sectionPanel, new GridBagConstraints( 0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 1, 1, 1 ), 0, 0 ) );
        rightPanel.add( suppressTotalCheck, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 10, 5, 5 ), 0, 0 ) );
        rightPanel.add( suppressTotalFormulaField, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 10, 5, 5 ), 0, 0 ) );
        rightPanel.add( suppressLabelCheck, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 10, 5, 5 ), 0, 0 ) );
        rightPanel.add( suppressLabelFormulaField, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 10, 5, 5 ), 0, 0 ) );
        rightPanel.add( backgroundColorLabel, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 10, 5, 5 ), 0, 0 ) );
        rightPanel.add( colorBox, new GridBagConstraints( 2, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        rightPanel.add( backColorFormulaField, new GridBagConstraints( 3, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        // The buttons sit right-aligned under the group panel.
        mainPanel.add( buttonPanel, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        mainPanel.add( groupPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        buttonPanel.add( okButton, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        buttonPanel.add( cancelButton, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        getContentPane().add( mainPanel, BorderLayout.CENTER );

        // Added after the layout is built; this index order is what loadGroup and saveGroup use
        // for sort values 0 and 1.
        sortCombo.addItem( Messages.getMessage( "ascending_order" ) );
        sortCombo.addItem( Messages.getMessage( "descending_order" ) );
    }

    /**
     * Label suppression is allowed only while totals are suppressed by the check box or by a
     * non-empty formula. For example, with the box unchecked and the formula "", the label box is
     * disabled and unchecked, so no leftover label suppression is saved.
     */
    private void updateSuppressLabelState()
    {
        // A null or empty formula counts as no suppression.
        boolean suppress = ( suppressTotalCheck.isSelected() || ( suppressTotalFormulaField.getFormula() != null && !suppressTotalFormulaField.getFormula().isEmpty() ) );
        suppressLabelCheck.setEnabled( suppress );
        if ( !suppress )
        {
            suppressLabelCheck.setSelected( suppress );
        }
        suppressLabelFormulaField.setEnabled( suppress );
    }

    /**
     * Writes the sort (index 0 gives 0, any other index 1) and the group name settings to the
     * group; a null group is skipped.
     */
    private void saveGroup( Group group)
    {
        if ( group != null )
        {
            //sort order
            group.setSort( sortCombo.getSelectedIndex() == 0 ? 0 : 1 );

            //group name field
            if ( !customizeGroupNameCheck.isSelected() )
            {
                // Unchecked means the plain field value is used.
                group.setCustomizeGroupNameField( 0 );
            }
            else
            {
                // With the field radio but no field picked, the mode falls back to 0. If the box
                // is checked but neither radio is selected, no branch runs and the group keeps its
                // previous name settings.
                if ( useFieldValueRadio.isSelected() )
                {
                    if( fieldCombo.getSelectedField() == null )
                    {
                        group.setCustomizeGroupNameField( 0 );
                    }
                    else
                    {
                        // The cast requires the combo's selection to be a DatabaseField; if it
                        // throws, commit logs the exception.
                        group.setGroupNameDbField( (DatabaseField) fieldCombo.getSelectedField() );
                        group.setCustomizeGroupNameField( 1 );
                    }
                }
                else if ( useFormulaRadio.isSelected() )
                {
                    // The formula is passed straight from the formula field, even when null or
                    // empty, and the mode is set to 2.
                    group.setGroupNameFormula( groupNameFormulaField.getFormula() );
                    group.setCustomizeGroupNameField( 2 );
                }
            }
        }
    }

    /**
     * Writes every control back to the header and its group, reading the header through the
     * reference each time.
     */
    private void applyChanges()
        throws Exception
    {
        final Color color = colorBox.getColor();
        headerHolder.getValue().setBackColor( ColorUtils.toCcColor( color ) );
        // Also passes the chosen color to ColorUtils.addUserColor.
        ColorUtils.addUserColor( color );
        headerHolder.getValue().setBackColorFormula( backColorFormulaField.getFormula() );

        CrossTabHeader header = headerHolder.getValue();
        header.setSuppressGroupLabel( suppressLabelCheck.isSelected() );
        header.setSuppressTotal( suppressTotalCheck.isSelected() );
        header.setSuppressGroupLabelFormula( suppressLabelFormulaField.getFormula() );
        header.setSuppressTotalFormula( suppressTotalFormulaField.getFormula() );

        // The group's settings are saved before the print-row code, which is written only for the
        // value types that show the combo.
        Group group = header.getGroup();
        saveGroup( group);
        if ( valueType == 9 || valueType == 15 || valueType == 10 )
        {
            // The combo has a selection here: adding items to an empty JComboBox selects the first
            // one, and loadGroup may have replaced it.
            group.setSectionWillBePrinted( ( (PrintRowOption) printRowCombo.getSelectedItem() ).getSectionCode() );
        }
    }

    /**
     * applies all changes made on this dialog
     */
    void commit()
    {
        // An exception is logged and the dialog closes anyway; setters that ran before the failure
        // stay applied to the header.
        try
        {
            applyChanges();
        }
        catch ( Exception e )
        {
            DesignerLog.logWarn( e );
        }
        closeDialog();
    }

    /**
     * ignore all changes made on this dialog
     */
    void rollback()
    {
        // Nothing is written, because the controls are copied to the header only in applyChanges.
        closeDialog();
    }

    /**
     * closes the dialog
     */
    private void closeDialog()
    {
        // Gives the header reference back to the editor before disposing the window.
        editor.removeReference( headerHolder );
        dispose();
    }

    /**
     * after changes in this dialog all controls that might be disabled are
     * enabled or disabled.
     */
    void updateGroupNameState()
    {
        // When the group name is not customized, every name control is disabled. Otherwise both
        // radios are enabled, together with only the control that belongs to the selected radio.
        if ( !customizeGroupNameCheck.isSelected() )
        {
            useFieldValueRadio.setEnabled( false );
            useFormulaRadio.setEnabled( false );
            groupNameFormulaField.setEnabled( false );
            fieldCombo.setEnabled( false );
        }
        else
        {
            useFieldValueRadio.setEnabled( true );
            useFormulaRadio.setEnabled( true );
            fieldCombo.setEnabled( useFieldValueRadio.isSelected() );
            groupNameFormulaField.setEnabled( useFormulaRadio.isSelected() );
        }
    }

    /**
     * Linear search by section code over the current combo entries. Returns -1 when the code is
     * not listed, for example code 0 on type 10.
     */
    private int findPrintRowIndex( int sectionCode )
    {
        for ( int i = 0; i < printRowCombo.getItemCount(); i++ )
        {
            if ( printRowCombo.getItemAt( i ).getSectionCode() == sectionCode )
            {
                return i;
            }
        }
        return -1;
    }
}
