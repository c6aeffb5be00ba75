/*
 * Edits the report's groups in a two-pane panel: a list of GroupOptions holders on the left, and
 * on the right the controls for the selected group's field, print section, sort order, name
 * source, keep-together and hierarchy settings. The constructor loads one holder per engine group.
 * Most control listeners write straight into the selected holder, while updateGroupDetails copies
 * a holder back into the controls. The flags updating, loadingDetails and closing silence listener
 * work during list edits, detail loading and teardown. commit applies the list to the report's
 * section list: it removes deleted groups, adds new ones, saves each holder and moves groups into
 * list order; verify(true) checks formula evaluate times and sort option data, and cleanUp
 * detaches the engine listener.
 */
package com.inet.designer.dialog;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.ActiveViews;
import com.inet.designer.HelpControl;
import com.inet.designer.editor.IdentifiedViewRef;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.editor.EditorUpdateListener;
import com.inet.designer.editor.EngineChangeListener;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.FieldComboBox;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.ReportUtils;
import com.inet.report.DatabaseField;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.Group;
import com.inet.report.ReportException;
import com.inet.swing.ButtonFactory;
import com.inet.swing.LaF;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This Dialog is used to define groups for a given report.
 */
public class DialogSetup extends ControlPanel implements PropertyChangeListener
{

    private TitledBorder commonBorder = new TitledBorder( BorderFactory.createEtchedBorder( Color.white,
                                                                                            LaF.TITELD_BORDER_SHADOW ),
                                                          Messages.getMessage( "Common" ) );
    private TitledBorder groupPropsBorder = new TitledBorder( BorderFactory.createEtchedBorder( Color.white,
                                                                                                LaF.TITELD_BORDER_SHADOW ),
                                                              Messages.getMessage( "Group_Properties" ) );
    private TitledBorder hierarchyBorder = new TitledBorder( BorderFactory.createEtchedBorder( Color.white,
                                                                                               LaF.TITELD_BORDER_SHADOW ),
                                                             Messages.getMessage( "GroupDialog.Hierarchical_Grouping" ) );
    private TitledBorder                  keepTogetherBorder    = new TitledBorder( //
                                                                                    BorderFactory.createEtchedBorder( Color.white, //
                                                                                                                      LaF.TITELD_BORDER_SHADOW ), //
                                                                                    Messages.getMessage( "Keep_Together" ) );

    /**
     * Toolbar buttons above the group list; initComponents wires their actions, and their enabled
     * states are recalculated as the selection, the fields and the data model's permissions
     * change.
     */
    private JButton       addButton        = ButtonFactory.createToolBarButton( DesignerIcons.getIcon( "new_field.gif" ),
                                                                                Messages.getMessage( "Add" ) );
    private JButton       deleteButton     = ButtonFactory.createToolBarButton( DesignerIcons.getIcon( "delete_16.png" ),
                                                                                Messages.getMessage( "Delete" ) );
    /**
     * Formula button for the custom group name; its "formula" property changes arrive in
     * propertyChange and are stored on the selected GroupOptions.
     */
    private ChartAware    groupFormula;
    private JButton       upButton         = ButtonFactory.createToolBarButton( DesignerIcons.getIcon( "arrow_up_16.png" ),
                                                                                Messages.getMessage( "Up" ) );
    private JButton       downButton       = ButtonFactory.createToolBarButton( DesignerIcons.getIcon( "arrow_down_16.png" ),
                                                                                Messages.getMessage( "Down" ) );

    /**
     * Radios choosing the custom name source; they are not in a ButtonGroup, so onUseFieldValue
     * and onUseFormulaValue keep them exclusive by hand.
     */
    private JRadioButton useFieldValueRadio   = new JRadioButton( Messages.getMessage( "Use_Field_Value" ) );
    private JRadioButton useFormulaValueRadio = new JRadioButton( Messages.getMessage( "Use_Formula_Value" ) );

    private JCheckBox customizeNameCheck = new JCheckBox( Messages.getMessage( "GroupDialog.Customize_Groupname" ) );

    private JPanel    keepTogetherPanel      = new JPanel( new GridBagLayout() );
    private JCheckBox keepTogetherCheck      = new JCheckBox( Messages.getMessage( "GroupDialog.Keep_Group_Together" ) );
    private JCheckBox keepFirstCheck         = new JCheckBox( Messages.getMessage( "GroupDialog.Keep_First" ) );
    private JLabel    recordsTogetherLabel   = new JLabel( Messages.getMessage( "GroupDialog.Records_Together" ) );
    /**
     * Record count for keeping the first records together, limited to 1 through 999; a stored code
     * of 0 or -1 is shown as 1 because the spinner cannot hold those values.
     */
    private JSpinner  keepTogetherSpinner    = new JSpinner( new SpinnerNumberModel( 1, 1, 999, 1 ) );
    private JCheckBox repeatHeaderCheck      = new JCheckBox( Messages.getMessage( "GroupDialog.Repeat_Group_Header_on_Each_Page" ) );
    private JCheckBox repeatHeaderFooterCheck = new JCheckBox( Messages.getMessage( "GroupDialog.Repeat_Group_Header_in_Group_Footer" ) );

    private JCheckBox   sortHierarchicalCheck = new JCheckBox( Messages.getMessage( "GroupDialog.Sort_Data_Hierarchically" ) );
    
    /**
     * Combos for the group name field, the grouping field and the parent ID field; initComponents
     * gives each the current engine to list fields from.
     */
    private FieldComboBox       fieldValueCombo   = new FieldComboBox( 1, true );
    private FieldComboBox       groupingCombo     = new FieldComboBox( 7, false );
    private FieldComboBox       parentIdCombo     = new FieldComboBox( 7, true );
    /**
     * Holds ChoiceItem entries rebuilt by updatePrintSectionItems for the grouping field's value
     * type; the selected item's value is the group's print section code.
     */
    private JComboBox<ChoiceItem> printSectionCombo = new JComboBox<ChoiceItem>();
    /**
     * Its model is swapped between the six-entry orderModel and the eight-entry alphaOrderModel
     * built in initComponents; mapSortComboToType and mapTypeToSortCombo convert between its index
     * and the group's sort type.
     */
    private JComboBox<String>   sortOrderCombo    = new JComboBox<String>();

    /**
     * Formula button for the group's sort direction formula, reported through propertyChange like
     * groupFormula.
     */
    private ChartAware sortFormula = null;

    private JButton optionsButton = LaF.BUTTONFACTORY.createPlainButton(Messages.getMessage( "Options" ));

    private JLabel        indentLabel       = new JLabel( Messages.getMessage( "GroupDialog.Group_Indent" ) );
    private JLabel        groupingLabel     = new JLabel( Messages.getMessage( "GroupDialog.Grouping" ) );
    private JLabel        parentIdLabel     = new JLabel( Messages.getMessage( "GroupDialog.Parent_ID_Field" ) );
    private JLabel        printSectionLabel = new JLabel( Messages.getMessage( "GroupDialog.Print_Section_" ) );
    private JLabel        sortingLabel      = new JLabel( Messages.getMessage( "Sorting" ) );
    private JLabel        indentInfoLabel   = new JLabel();
    private JList<GroupOptions> groupList         = new JList<GroupOptions>();
    private JToolBar listToolBar  = ButtonFactory.createFixedToolBar(SwingConstants.HORIZONTAL);
    private JPanel groupingPanel = new JPanel( new GridBagLayout() );
    private JPanel optionsPanel  = new JPanel( new GridBagLayout() );
    private JPanel hierarchyPanel = new JPanel( new GridBagLayout() );

    private JPanel listPanel  = new JPanel( new BorderLayout() );

    private JPanel      rightPanel = new JPanel( new GridBagLayout() );
    private JScrollPane listScroll = new JScrollPane( groupList );
    private JScrollPane leftScroll = new JScrollPane( listPanel );
    private JScrollPane rightScroll = new JScrollPane( rightPanel );
    private JTextField  indentField = new JTextField();

    //list model
    private DefaultListModel<GroupOptions> groupListModel;
    /**
     * Existing groups deleted from the list; they stay in the report until commit removes them.
     * Groups added and deleted within the same session never enter this list.
     */
    private ArrayList<GroupOptions> removedGroups = new ArrayList<GroupOptions>();
    /**
     * Set while the list is empty so the first group shown afterwards re-enables the whole panel
     * that the empty state disabled.
     */
    private boolean       firstUpdate;
    private IdentifiedViewRef designer;
    /**
     * Index of the last non-empty selection, used to restore a selection when the list would
     * otherwise have none.
     */
    private int           lastSelectedIndex; //needed by onGroupSelectionChanged()
    /**
     * True while add, move, delete or commit change the list model, so onGroupSelectionChanged
     * ignores the intermediate selection events.
     */
    private boolean       updating;          // update the list in process

    private final static String dialogTitle = Messages.getMessage( "GroupDialog.Title" );
    /**
     * True while updateGroupDetails copies a group into the controls; listeners that check it
     * neither mark the group changed nor rewrite its hierarchy flag from values that are only
     * being displayed.
     */
    private boolean loadingDetails = false;
    /**
     * Set only inside cleanUp, so listeners fired while the model is cleared and the combos are
     * unbound do nothing.
     */
    private boolean closing  = false;
    /**
     * Date and time print section choices; the numbers are the codes stored on the group and equal
     * the item positions in the twelve-item list for value types 9 and 15, while
     * findPrintSectionIndex looks them up by code in the shorter type 10 list.
     */
    private final ChoiceItem eachDayItem = new ChoiceItem(0, Messages.getMessage( "CrossTabformatGroupOptions.each_day" ));
    private final ChoiceItem eachWeekItem = new ChoiceItem(1, Messages.getMessage( "CrossTabformatGroupOptions.each_week" ));
    private final ChoiceItem eachTwoWeeksItem = new ChoiceItem(2, Messages.getMessage( "CrossTabformatGroupOptions.each_two_weeks" ));
    private final ChoiceItem eachHalfMonthItem = new ChoiceItem(3, Messages.getMessage( "CrossTabformatGroupOptions.each_half_month" ));
    private final ChoiceItem eachMonthItem = new ChoiceItem(4, Messages.getMessage( "CrossTabformatGroupOptions.each_month" ));
    private final ChoiceItem eachQuarterItem = new ChoiceItem(5, Messages.getMessage( "CrossTabformatGroupOptions.each_quarter" ));
    private final ChoiceItem eachHalfYearItem = new ChoiceItem(6, Messages.getMessage( "CrossTabformatGroupOptions.each_half_year" ));
    private final ChoiceItem eachYearItem = new ChoiceItem(7, Messages.getMessage( "CrossTabformatGroupOptions.each_year" ));
    private final ChoiceItem eachSecondItem = new ChoiceItem(8, Messages.getMessage( "GroupDialog.for_each_second" ));
    private final ChoiceItem eachMinuteItem = new ChoiceItem(9, Messages.getMessage( "GroupDialog.for_each_minute" ));
    private final ChoiceItem eachHourItem = new ChoiceItem(10, Messages.getMessage( "GroupDialog.for_each_hour" ));
    private final ChoiceItem eachAmPmItem = new ChoiceItem(11, Messages.getMessage( "GroupDialog.for_each_am/pm" ));
    /**
     * Choices for value type 8; their codes 0 to 6 overlap the date codes, so a stored print
     * section code only has meaning together with the field's value type.
     */
    private final ChoiceItem onEachChangeItem = new ChoiceItem(0, Messages.getMessage( "GroupDialog.on_each_change" ));
    private final ChoiceItem onEachChangeToYesItem = new ChoiceItem(1, Messages.getMessage( "GroupDialog.on_each_change_to_yes" ));
    private final ChoiceItem onEachChangeToNoItem = new ChoiceItem(2, Messages.getMessage( "GroupDialog.on_each_change_to_no" ));
    private final ChoiceItem alwaysOnYesItem = new ChoiceItem(3, Messages.getMessage( "GroupDialog.always_on_yes" ));
    private final ChoiceItem alwaysOnNoItem = new ChoiceItem(4, Messages.getMessage( "GroupDialog.always_on_no" ));
    private final ChoiceItem ifNextValueYesItem = new ChoiceItem(5, Messages.getMessage( "GroupDialog.if_next_value_is_yes" ));
    private final ChoiceItem ifNextValueNoItem = new ChoiceItem(6, Messages.getMessage( "GroupDialog.if_next_value_is_no" ));


    // Private inner classes
    //---------------------------------------------------------------------------
    private class ChoiceItem {
        /**
         * Print section code stored on the group when this item is selected.
         */
        private final int value;
        private final String label;

        public ChoiceItem(int value, String label) {
            this.value = value;
            this.label = label;
        }

        /**
         * The combo box displays this label.
         */
        public String toString() {
            return label;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * An engine host listener for autoupdates.
     */
    private EngineChangeListener changeListener = new EditorUpdateListener() {
        @Override
        public void onModified() {
            // Skipped during cleanUp, while designer and the model are being torn down.
            if (closing) {
                return;
            }
            // On each engine modification every holder refreshes itself from the engine, and the
            // grouping and parent ID combos are handed the engine again; with no engine nothing is
            // refreshed.
            Engine engine = designer.getView().getEngine();
            if (engine != null) {
                for (int i = 0; i < groupListModel.size(); i++) {
                    groupListModel.elementAt(i).refresh(engine);
                }
                groupingCombo.setEngine(engine);
                parentIdCombo.setEngine(engine);
            }
        }
    };

    /**
     * Loads one GroupOptions per engine group and chooses the initial selection; show is the only
     * caller.
     */
    private DialogSetup( IdentifiedViewRef _designer, Group _selectedGroup )
    {
        super( dialogTitle );
        designer = _designer;

        DesignerDocument document = _designer.getView();
        // Registered first so engine edits made while the panel is open reach the holders; cleanUp
        // removes it again.
        document.getHost().addEngineChangeListener( changeListener );
        //formula
        groupFormula =  new ChartAware(document.getEngine(), 11, "group name formula" );
        // sort formula
        sortFormula = new ChartAware(document.getEngine(), 6, "SortDirectionFormula");
        sortFormula.setName("btnSortOrder");

        // Limits the field value types the grouping combo lists.
        groupingCombo.setTypeFilterMask( 959 );

        // Builds and wires the controls before the list model is filled, so the selection made at
        // the end of the constructor already runs through the registered list listener.
        initComponents();

        Engine engine = document.getEngine();

        groupListModel = new DefaultListModel<GroupOptions>();

        // Stays -1 when no group is requested or the requested one is not among the engine's
        // groups.
        int selectedIndex = -1;
        try {
            // Engine groups are numbered from 1 while each holder keeps the zero-based position i;
            // commit adds 1 again when it moves groups. If reading a group fails, the error is
            // shown and the list keeps the groups read so far.
            for( int i = 0; i < engine.getGroupCount(); i++ ) {
                GroupOptions option = new GroupOptions( engine.getGroup( i + 1 ), i );
                if( _selectedGroup != null && _selectedGroup.equals( option.getGroup() ) )
                    selectedIndex = i;
                groupListModel.addElement( option );
            }
        } catch( Exception e ) {
            DesignerMessages.showError( e );
        }
        groupList.setModel( groupListModel );
        
        // Without a requested group the first row is selected, and updateGroupDetails is called
        // directly because an empty list fires no selection event yet still needs its controls
        // disabled.
        if( _selectedGroup == null ) {
            if( groupListModel.size() > 0 )
                groupList.setSelectedIndex( 0 );
            updateGroupDetails();
        } else {
            // Selecting the requested row runs onGroupSelectionChanged, which loads its details.
            groupList.setSelectedIndex( selectedIndex );
        }
    }

    /**
     * Appends a holder with no group and a position equal to the current list size; the report
     * itself is only changed when commit adds the group.
     */
    void addGroup()
    {
        // The flag keeps the insertion from triggering a detail reload before the new row is
        // selected below.
        updating = true;
        groupListModel.addElement( new GroupOptions( null, groupListModel.size() ) );
        updating = false;
        // Only one field-less new group at a time: the add button stays off until
        // onGroupFieldChanged finds every new group with a field.
        addButton.setEnabled( false );
        groupList.setSelectedIndex( groupListModel.size() - 1 );

        // Preselects the first available grouping and name fields for the new group.
        groupingCombo.selectField( groupingCombo.getFirstField() );
        fieldValueCombo.selectField( fieldValueCombo.getFirstField() );
        updateHierarchicalSort();
    }

    /*
     * Updates group details panel on the right when new group is selected.
     */
    private void updateGroupDetails()
    {
        // Guards the listeners that react to the control changes made below.
        loadingDetails = true;

        // With no groups both panes are disabled, the add button follows the data model's
        // permission and all three combos are reset to their first field.
        if( groupListModel.size() == 0 ) {
            DesignerUtils.setContainerEnabled( rightScroll, false );
            DesignerUtils.setContainerEnabled( leftScroll, false );
            addButton.setEnabled( DesignerApp.dataModel.isAddGroupAllowed() );
            fieldValueCombo.selectField( fieldValueCombo.getFirstField() );
            groupingCombo.selectField( groupingCombo.getFirstField() );
            parentIdCombo.selectField( parentIdCombo.getFirstField() );
            firstUpdate = true;
        } else {
            // Re-enables everything once after the empty state; the up and down buttons are
            // corrected right after.
            if( firstUpdate ) {
                DesignerUtils.setContainerEnabled( this, true );
                firstUpdate = false;
            }
            // Example with three groups: index 0 enables only down, index 2 only up, index 1 both.
            downButton.setEnabled( groupList.getSelectedIndex() + 1 < groupListModel.size() );
            upButton.setEnabled( groupList.getSelectedIndex() != 0 );

            //grouping
            GroupOptions selectedValue = groupList.getSelectedValue();
            // Selecting the grouping field can fire the grouping combo's listeners, which rebuild
            // the sort order model and run onGroupFieldChanged; loadingDetails keeps that from
            // marking the group changed.
            parentIdCombo.selectField( selectedValue.getParentField() );
            groupingCombo.selectField( selectedValue.getField() );
            if( selectedValue.getField() != null ) {
                // A group without a field leaves the print section list as it was.
                updatePrintSectionItems( ReportUtils.getValueType( selectedValue.getField() ), selectedValue.getSectionWillBePrinted() );
            }

            //sorting
            optionsButton.setEnabled( false );
            if( selectedValue.isHierarchicalGrouping() && ( selectedValue.getSort() == 3
                || selectedValue.getSort() == 4 ) ) {
                // can't sort hierarchically by this sorting order -> switch back to ascending order
                selectedValue.setSort( 0 );
            }
            // convert the group's sort type to the combo box index
            sortOrderCombo.setSelectedIndex( mapTypeToSortCombo( selectedValue.getSort() ));
            
            // Selecting the combo index above can run onSortOrderChanged, which writes the same
            // sort back; the options button is set again here so only types 3 and 4, the specified
            // and by-summary orders at combo indexes 4 and 5, have it enabled.
            switch( selectedValue.getSort() ) {
                case 3 :
                case 4 :
                    optionsButton.setEnabled( true );
                    break;
                default :
                    break;
            }
            
            //sort formula
            sortFormula.setFormula(selectedValue.getGroupDirectionFormula());
            // group naming
            customizeNameCheck.setSelected( selectedValue.getCustomizeGroupNameField() != 0 );
            // Name source codes: 0 no custom name, 1 a database field value, 2 the name formula;
            // the two radios mirror codes 1 and 2.
            useFieldValueRadio.setSelected( selectedValue.getCustomizeGroupNameField() == 1 );
            useFormulaValueRadio.setSelected( selectedValue.getCustomizeGroupNameField() == 2 );
            updateCustomNameOptions();
            if( selectedValue.getGroupNameDbField() == null )
                fieldValueCombo.selectField( fieldValueCombo.getFirstField() );
            else
                fieldValueCombo.selectField( selectedValue.getGroupNameDbField() );
            if( useFieldValueRadio.isSelected() && fieldValueCombo.getSelectedField() == null ) {
                
            }
            groupFormula.setFormula(selectedValue.getGroupNameFormula());
            
            //keep together
            keepTogetherCheck.setSelected( 0 < selectedValue.getKeepTogether() || selectedValue.getKeepTogether() == -1 );
            // Keep-together code: -1 keeps the whole group together, a positive N keeps the first
            // N records together, 0 turns it off. The main box is ticked for -1 or N, the
            // first-records box only for N; e.g. 5 gives both boxes and a spinner of 5, -1 only
            // the main box and a spinner of 1.
            keepFirstCheck.setSelected( 0 < selectedValue.getKeepTogether() );
            Integer integer = new Integer( 0 < selectedValue.getKeepTogether() ? selectedValue.getKeepTogether() : 1 );
            keepTogetherSpinner.setValue( integer );
            // Recomputes the enabled states and writes the same code back to the group.
            updateKeepTogether();
            repeatHeaderCheck.setSelected( selectedValue.isRepeatGroupHeader() );
            repeatHeaderFooterCheck.setSelected( selectedValue.isRepeatGroupHeaderWithinFooter() );
            // The footer option only applies when the header repeats on each page, so it is
            // enabled only then.
            repeatHeaderFooterCheck.setEnabled( selectedValue.isRepeatGroupHeader() );
            
            //hierarchical
            sortHierarchicalCheck.setSelected( selectedValue.isHierarchicalGrouping() );
            // Parent ID and indent are editable only with hierarchical grouping on.
            parentIdCombo.setEnabled( sortHierarchicalCheck.isSelected() );
            indentField.setEnabled( sortHierarchicalCheck.isSelected() );

            // Rounds the stored indent half-up to four decimals for display, e.g. 0.123456 is
            // shown as 0.1235.
            BigDecimal decimal = new BigDecimal( selectedValue.getIndentation() ).setScale( 4, BigDecimal.ROUND_HALF_UP );
            indentField.setText( String.valueOf( decimal.doubleValue() ) );
        }
        
        // Runs for the empty list too, where the first grouping field decides the parent ID
        // filter.
        updateParentIdFlags();

        loadingDetails = false;
    }

    /**
     * Sets the parent ID combo's type filter from the grouping field's value type: types 6 to 11
     * give masks 1 to 32 and types 14 and 15 give 64 and 128, one bit each. Other types keep the
     * previous mask, and with neither a selected nor a first field nothing changes.
     */
    private void updateParentIdFlags() {
        //set parent ID
        Field field = groupingCombo.getSelectedField();
        if( field == null )
            field = groupingCombo.getFirstField();
        if( field == null ) 
            return;
        
        // Example: a grouping field of value type 10 sets mask 16.
        switch( field.getValueType() ) {

            case 6 :
                parentIdCombo.setTypeFilterMask( 1 );
                break;
           case 7  :
                parentIdCombo.setTypeFilterMask( 2 );
                break;
           case 8  :
                parentIdCombo.setTypeFilterMask( 4 );
               break;
           case 9  :
                parentIdCombo.setTypeFilterMask( 8 );
               break;
           case 10  :
               parentIdCombo.setTypeFilterMask( 16 );
               break;
           case 11  :
               parentIdCombo.setTypeFilterMask( 32 );
               break;
           case 14  :
               parentIdCombo.setTypeFilterMask( 64 );
               break;
           case 15  :
               parentIdCombo.setTypeFilterMask( 128 );
               break;
        }
    }

    //handler routines

    /**
     * Moves the current selected group up one position.
     */
    void moveGroupUp()
    {
        // Needs a selected row above index 0, which updateGroupDetails ensures by disabling the up
        // button on row 0. Only the list order changes here; commit later moves the report group
        // by comparing each holder's stored index with its new position.
        updating = true;
        int selectedIndex = groupList.getSelectedIndex();
        GroupOptions option = groupListModel.elementAt( selectedIndex );
        groupListModel.removeElementAt( selectedIndex );
        groupListModel.insertElementAt( option, selectedIndex - 1 );
        updating = false;
        // Reselecting the moved row after the flag is cleared reloads its details and the up and
        // down states.
        groupList.setSelectedIndex( selectedIndex - 1 );
    }

    /**
     * Moves the current selected group down one position.
     */
    void moveGroupDown()
    {
        // Mirror of moveGroupUp; the down button is disabled on the last row.
        updating = true;
        int selectedIndex = groupList.getSelectedIndex();
        GroupOptions option = groupListModel.elementAt( selectedIndex );
        groupListModel.removeElementAt( selectedIndex );
        groupListModel.insertElementAt( option, selectedIndex + 1 );
        updating = false;
        groupList.setSelectedIndex( selectedIndex + 1 );
    }

    @Override
    public String help()
    {
        // Help topic key for this panel.
        return "GroupProps";
    }

    @Override
    public void commit()
    {
        // Runs in three passes: removes deleted groups, creates or drops new ones, then saves each
        // holder and moves report groups into list order. Any exception is shown to the user and
        // stops the remaining steps.
        try {
            DesignerDocument document = designer.getView();
            updating = true;
            // delete all the deleted ones
            for( int i = 0; i < removedGroups.size(); i++ ) {
                // Each removal goes to both the section list and the data model so the two stay in
                // step.
                GroupOptions option = removedGroups.get( i );
                document.getPage().sectionList.removeGroup( option.getGroup() );
                DesignerApp.dataModel.removedGroup( option.getGroup() );
            }
          
            for( int i = 0; i < groupListModel.size(); i++ ) {
                GroupOptions option = groupListModel.elementAt( i );
                
                // the group is a new one
                if( option.isNewGroup() ) {
                    // New groups are appended after all existing ones; the third pass moves them
                    // to their list position.
                    if( option.getField() != null ) {
                        //set the new field AFTER the others
                        option.setGroup( document.getPage().sectionList.addGroup( option.getField() ) );
                        // Add some more height
                        option.getGroup().getHeader().getSection( 0 ).setHeight( 375 );
                        option.getGroup().getFooter().getSection( 0 ).setHeight( 375 );
                        // The data model is notified only after the group exists and its bands are
                        // sized, mirroring removedGroup in the first pass.
                        DesignerApp.dataModel.addedGroup( option.getGroup() );
                    } else { // -> the group wasn't updated
                        // A new group left without a field is discarded; holders positioned after
                        // it move down one so the stored indexes stay contiguous.
                        for( int j = 0; j < groupListModel.size(); j++ ) {
                            GroupOptions _option = groupListModel.elementAt( j );
                            if( _option.getIndex() > option.getIndex() ) {
                                _option.setIndex( _option.getIndex() - 1 );
                            }
                        }

                        // Decrementing i makes the loop examine the element that shifted into this
                        // slot.
                        groupListModel.removeElementAt( i-- );
                    }
                } else if( option.isChanged() ) { // field has been changed
                    // Existing groups only lose the changed flag here; their settings are written
                    // by save in the next pass.
                    option.setChanged( false );
                }
            }
              
            //update options
            for( int i = 0; i < groupListModel.size(); i++ ) {
                // Every remaining holder now has a group; save applies its edited settings, and
                // then the group is moved if its report position differs from its list position.
                GroupOptions option = groupListModel.elementAt( i );

                //make the changes to the group
                option.save();

                // Indexes are zero-based report positions and moveGroup takes one-based numbers.
                // Example: list order B, A with B at index 1 and A at 0. At i = 0 B differs, so
                // moveGroup(2, 1) runs, A's index 0 lies in [0, 1) and becomes 1, and B gets 0; at
                // i = 1 A already matches and nothing moves.
                if( option.getIndex() != i ) {
                    document.getPage().sectionList.moveGroup( option.getIndex() + 1, i + 1 );
                    if( option.getIndex() > i ) {
                        for( int j = 0; j < groupListModel.size(); j++ ) {
                            GroupOptions _option = groupListModel.elementAt( j );
                            if( _option.getIndex() >= i && _option.getIndex() < option.getIndex() )
                                _option.setIndex( _option.getIndex() + 1 );
                        }
                    }
                    if( option.getIndex() < i ) {
                        for( int j = 0; j < groupListModel.size(); j++ ) {
                            GroupOptions _option = groupListModel.elementAt( j );
                            if( _option.getIndex() >= option.getIndex() && _option.getIndex() < i )
                                _option.setIndex( _option.getIndex() - 1 );
                        }
                    }
                    // The holder records its new position so later iterations compare against the
                    // updated order.
                    option.setIndex( i );
                }
            }
              //display, the bands laid out again for the heights of the new groups
              document.getPage().sectionList.relayout();
        } catch( Exception e ) {
          DesignerMessages.showError( e );
         }
    }

    /*
     * @see JList.ListSelectionListener
     */
    void onGroupSelectionChanged()
    {
        // Ignores events caused by add, move and delete, which select the right row themselves
        // once the flag is cleared.
        if( updating ) {
            return;
        }

        // An empty selection is undone by selecting the previous row again, so the handlers that
        // read getSelectedValue keep having a group to work on.
        if( groupList.isSelectionEmpty() ) {
            groupList.setSelectedIndex( lastSelectedIndex );
        } else {
            lastSelectedIndex = groupList.getSelectedIndex();
            updateGroupDetails();
        }
    }

    /**
     * Deletes the selected group from the list of groups in this report.
     */
    void deleteGroup()
    {
        // Deleting only edits the list: an existing group is queued in removedGroups for commit,
        // while a new one is dropped and the add button, which addGroup turned off, follows the
        // data model's permission again.
        updating = true;
        int selectedIndex = groupList.getSelectedIndex();
        GroupOptions option = groupListModel.elementAt( selectedIndex );
        // the group has just been created so it needn't be remove
        if( !option.isNewGroup() ) {
            removedGroups.add( option );
        } else {
            addButton.setEnabled( DesignerApp.dataModel.isAddGroupAllowed() );
        }

        // Holders positioned after the deleted one move down one place, e.g. deleting the holder
        // with index 1 among 0, 1 and 2 turns 2 into 1.
        for( int i = 0; i < groupListModel.size(); i++ ) {
            GroupOptions _option = groupListModel.elementAt( i );
            if( _option.getIndex() > option.getIndex() ) {
                _option.setIndex( _option.getIndex() - 1 );
            }
        }

        groupListModel.removeElementAt( selectedIndex );
        updating = false;
        // Selects the previous row, or row 0 when the first was deleted: deleting row 2 of three
        // selects row 1, deleting row 0 selects the former row 1. An emptied list needs
        // updateGroupDetails called directly to disable the panes.
        if( groupListModel.size() > 0 ) {
            groupList.setSelectedIndex( Math.max( 0, selectedIndex - 1 ) );
        } else {
            updateGroupDetails();
        }
    }

    /**
     * Handles print section changes.
     */
    void onPrintSectionChanged() {
        // A combo without a selection, as while removeAllItems empties it or after an unmatched
        // findPrintSectionIndex, writes nothing.
        ChoiceItem selectedItem = (ChoiceItem)printSectionCombo.getSelectedItem();
        if (selectedItem != null) {
            groupList.getSelectedValue().setSectionWillBePrinted(selectedItem.getValue());
        }
    }

    void onSortOrderChanged()
    {
        // enable sort parameters button depending on selected order
        optionsButton.setEnabled( false );

        // Name customization is enabled by default and switched off again only for type 3 below.
        customizeNameCheck.setEnabled(true);

        // Translates the combo index to a sort type, e.g. index 2, the original order entry,
        // becomes type 5.
        int type = mapSortComboToType(sortOrderCombo.getSelectedIndex());
        // Types that allow hierarchical sorting are stored and re-enable the hierarchy panel;
        // updateHierarchicalSort then writes the checkbox state back unless details are loading.
        switch( type ) {
            case 0 :
            case 1 :
            case 2 :
            case 5 :
            case 16 :
            case 17 :
                groupList.getSelectedValue().setSort( type );
                optionsButton.setEnabled( false);
                sortHierarchicalCheck.setEnabled(true);
                DesignerUtils.setContainerEnabled(hierarchyPanel, true);
                updateHierarchicalSort();
                break;
            // Type 3 also disables the custom group name option and then continues into the type 4
            // handling.
            case 3 :
                customizeNameCheck.setEnabled(false);
            case 4 :
                // Types 3 and 4 have an options dialog and rule out hierarchical grouping, so the
                // group's flag is cleared and the hierarchy panel disabled.
                groupList.getSelectedValue().setSort( type );
                optionsButton.setEnabled( true );
                sortHierarchicalCheck.setEnabled( false );
                groupList.getSelectedValue().setHierarchicalGrouping( false );
                DesignerUtils.setContainerEnabled(hierarchyPanel, false);
                break;
            default :
                break;
        }
    }
    
    /**
     * mapping from ComboBox index in groupingPane to corresponding group sort type
     * the combo model is changed if the grouping field is string based (see the grouping combo listener in {@link #initComponents()})
     *
     * @param comboBoxValue the value of the selected sort combobox item
     * @return the sort type for the given combobox value
     */
    private static final int mapSortComboToType(int comboBoxValue) {
        // Index order follows the labels in initComponents: ascending, descending, original, old
        // original, specified, by summary, then the two alphanumeric entries present only in
        // alphaOrderModel. Indexes outside 0 to 7 throw IllegalArgumentException.
        switch (comboBoxValue) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 5;
            case 3: return 2;
            case 4: return 3;
            case 5: return 4;

            case 6: return 16;
            case 7: return 17;
            default:
                throw new IllegalArgumentException("Unknown value of 'comboBoxValue': " + comboBoxValue);
        }
    }
    
    /**
     * mapping from group sort type to combobox index in groupingPanel
     * See the grouping combo listener in {@link #initComponents()} for the display in the combobox
     * 
     * @param sortType the Type of sorting 
     * @return the Combobox index that contains the given sortType
     */
     private static final int mapTypeToSortCombo(int sortType){
         // Inverse of mapSortComboToType, e.g. type 5 gives index 2 and type 17 gives index 7.
         switch( sortType ) {
             case 0: return 0;
             case 1: return 1;
             case 2: return 3;
             case 3:  return 4;
             case 4:  return 5;
             case 5:  return 2;

             case 16: return 6;
             case 17: return 7;
         }
         return 0; // safe default - sort ascending
    }

    /**
     * Enables changing the field for the current selected group.
     */
    void onGroupFieldChanged()
    {
        // With an empty list a grouping combo change only updates the parent ID filter.
        if( groupListModel.size() > 0 ){
            Field field = groupingCombo.getSelectedField();
            groupList.getSelectedValue().setField(field);
            // Only user changes mark the group changed; selections made by updateGroupDetails do
            // not.
            if( !loadingDetails )
                groupList.getSelectedValue().setChanged( true );
            // Another group may be added only when this group has a field, no new group lacks one
            // and the data model permits it.
            addButton.setEnabled( allGroupsHaveFields() && field != null
                    && DesignerApp.dataModel.isAddGroupAllowed() );
            // The print section choices depend on the new field's value type; the group's current
            // code is kept where the new list contains it.
            if(field != null) {
                updatePrintSectionItems( ReportUtils.getValueType(field), groupList.getSelectedValue().getSectionWillBePrinted());                
            }
            // Repaints so the list row reflects the new field.
            groupList.repaint();
        }
        updateParentIdFlags();
    }
    
 
    /**
     * Returns true if all groups have a (new) field.
     * @return true if all groups have a new field, otherwise false
     */
    private boolean allGroupsHaveFields()
    {
        // Existing groups always count as having a field; only new holders without one fail, and
        // an empty list passes.
        for( int i = 0; i < groupListModel.getSize(); i++ ) {
            GroupOptions option = groupListModel.elementAt( i );
            if( option.isNewGroup() && option.getField() == null )
                return false;
        }
        return true;
    }

    /**
     * Update the items in the print section combo based on type.
     * 
     * @param type Integer The value type of the selected field.
     * @param value The current printsection value.
     */
    private void updatePrintSectionItems( int type, int value ) {
        // Rebuilding the items can fire the combo's action listener and overwrite the group's code
        // through onPrintSectionChanged, so the code is passed in beforehand and the final
        // selection writes it back.
        switch( type ) {
            case 8 :
                printSectionCombo.removeAllItems();
                printSectionCombo.addItem( onEachChangeItem );
                printSectionCombo.addItem( onEachChangeToYesItem );
                printSectionCombo.addItem( onEachChangeToNoItem);
                printSectionCombo.addItem( alwaysOnYesItem );
                printSectionCombo.addItem( alwaysOnNoItem );
                printSectionCombo.addItem( ifNextValueYesItem );
                printSectionCombo.addItem( ifNextValueNoItem );
                // For the boolean list, values 0 to 6 equal the positions, so the stored value is
                // used directly as the index. A value outside that range selects on each change.
                printSectionCombo.setEnabled(true);
                // TODO should we clear the selected item if it is invalid?
                printSectionCombo.setSelectedIndex( value >= 0 && value < printSectionCombo.getItemCount() ? value : 0 );
                break;
            // Types 9 and 15 get all twelve date and time choices; an unmatched code yields index
            // -1 and leaves nothing selected.
            case 9 :
            case 15 :
                printSectionCombo.removeAllItems();
                printSectionCombo.addItem(eachDayItem);
                printSectionCombo.addItem(eachWeekItem);
                printSectionCombo.addItem(eachTwoWeeksItem);
                printSectionCombo.addItem(eachHalfMonthItem);
                printSectionCombo.addItem(eachMonthItem);
                printSectionCombo.addItem(eachQuarterItem);
                printSectionCombo.addItem(eachHalfYearItem);
                printSectionCombo.addItem(eachYearItem);
                printSectionCombo.addItem(eachSecondItem);
                printSectionCombo.addItem(eachMinuteItem);
                printSectionCombo.addItem(eachHourItem);
                printSectionCombo.addItem(eachAmPmItem);
                printSectionCombo.setEnabled(true);
                int index = findPrintSectionIndex( value );
                printSectionCombo.setSelectedIndex( index );
                break;
            // Type 10 gets only the four time choices, whose codes 8 to 11 sit at positions 0 to
            // 3; an unmatched code such as 2 falls back to each hour.
            case 10 :
                printSectionCombo.removeAllItems();
                printSectionCombo.addItem(eachSecondItem);
                printSectionCombo.addItem(eachMinuteItem);
                printSectionCombo.addItem(eachHourItem);
                printSectionCombo.addItem(eachAmPmItem);
                printSectionCombo.setEnabled( true );

                index = findPrintSectionIndex( value );
                if( index == -1 ) {
                    printSectionCombo.setSelectedItem( eachHourItem );
                } else {
                    printSectionCombo.setSelectedIndex( index );
                }
                break;
            // Other types disable the combo but keep its previous items and selection.
            default :
                printSectionCombo.setEnabled( false );
                break;
        }
    }

    /**
     * Finds the index of the print section item that corresponds to the given value.
     * 
     * @param value int A print section value.
     * @return int The index of the print section -1 if not found.
     */
    private int findPrintSectionIndex( int value ) {
        // Linear search by code; position and code differ whenever only a subset is listed, e.g.
        // code 9 sits at position 1 for type 10.
        for( int i = 0; i < printSectionCombo.getItemCount(); i++ ) {
            if( printSectionCombo.getItemAt( i ).getValue() == value ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Changes the the field value of the current group.
     */
    void onFieldValueChanged()
    {
        // The name field combo's selection is stored on the selected group as a DatabaseField.
        if( groupListModel.size() > 0 )
            groupList.getSelectedValue().setGroupNameDbField( (DatabaseField) fieldValueCombo.getSelectedField() );
    }

    /**
     * Changes the parent Id field.
     */
    void onParentIdChanged()
    {
        // Stores the parent ID field used for hierarchical grouping on the selected group.
        if( groupListModel.size() > 0 )
            groupList.getSelectedValue().setParentField( parentIdCombo.getSelectedField() );
    }

    /**
     * Updates if records should be sorted hierarchically by foreign key
     */
    void updateHierarchicalSort()
    {
        // Returns early while details load, so the checkbox being set from a group is not written
        // back into it.
        if( loadingDetails ) {
            return;
        }
        
        // Disabling hierarchyPanel also disables sortHierarchicalCheck inside it, so an unchecked
        // box is re-enabled below to let the user tick it again.
        DesignerUtils.setContainerEnabled(hierarchyPanel, sortHierarchicalCheck.isSelected());
        groupList.getSelectedValue().setHierarchicalGrouping( sortHierarchicalCheck.isSelected() );
        if( !sortHierarchicalCheck.isSelected() ) {
            sortHierarchicalCheck.setEnabled( true );
        }
    }

    /**
     * Update group name internals when group name is customized/user defined.
     */
    void updateCustomNameOptions()
    {
        // When checked, both radios become usable and the field combo or formula button follows
        // the stored source; code 0 is handled like 1, so turning customization on defaults to the
        // field value.
        if( customizeNameCheck.isSelected() ) {
            useFieldValueRadio.setEnabled( true );
            useFormulaValueRadio.setEnabled( true );

            // Stores code 2 first when the formula radio is already selected, so the switch below
            // takes the formula branch.
            if( useFormulaValueRadio.isSelected())
                onUseFormulaValue();

            switch( groupList.getSelectedValue().getCustomizeGroupNameField() ) {
                case 0 :
                case 1 : {                                //set the field value
                    useFieldValueRadio.setSelected( true );
                    fieldValueCombo.setEnabled(true);
                    groupFormula.setEnabled( false );
                    break;
                }
                case 2 : {                                    //set the formula value
                    useFormulaValueRadio.setSelected( true );
                    groupFormula.setEnabled(true);
                    fieldValueCombo.setEnabled( false );
                    break;
                }
            }
        } else {
            // Unchecking resets the stored source to 0 and disables every naming control.
            groupList.getSelectedValue().setCustomizeGroupNameField( 0 );
            useFieldValueRadio.setEnabled( false );
            useFormulaValueRadio.setEnabled( false );
            fieldValueCombo.setEnabled( false );
            groupFormula.setEnabled( false );
        }
    }

    /**
     * Update the Keep Together options internals.
     */
    void updateKeepTogether()
    {
        // The spinner needs both boxes ticked; the label follows only the main box.
        keepFirstCheck.setEnabled( keepTogetherCheck.isSelected() );
        keepTogetherSpinner.setEnabled( keepFirstCheck.isSelected() && keepTogetherCheck.isSelected() );
        recordsTogetherLabel.setEnabled( keepTogetherCheck.isSelected() );
        
        // Falls back to 0 if the spinner value cannot be read as an Integer, logging the value
        // found.
        int value = 0;
        try {
            if (keepTogetherSpinner.getValue() != null)
                value = (Integer) keepTogetherSpinner.getValue();
        } catch (Exception e ) {
            DesignerMessages.logWithDetail( "Unknown value", "Unknown value found for keepGroupTogether (\""+keepTogetherSpinner.getValue()+"\")");
        }
        // Encodes the boxes back into one code: main box off gives 0, main box alone -1, both
        // boxes the spinner count, e.g. 3.
        groupList.getSelectedValue().setKeepTogether( keepTogetherCheck.isSelected() ? keepFirstCheck.isSelected() ? value : -1 : 0 );
    }

    /**
     * Update the repeatHeader when checked.
     */
    void onRepeatHeaderChanged() {
        // Turning the header repeat off disables the footer option, but its stored flag is left
        // unchanged.
        boolean repeatHeader = repeatHeaderCheck.isSelected();
        groupList.getSelectedValue().setRepeatGroupHeader( repeatHeader );
        repeatHeaderFooterCheck.setEnabled( repeatHeader );
    }
    
    /**
     * Update the repeatHeaderFooter value when checked.
     */
    void onRepeatFooterChanged() {
        groupList.getSelectedValue().setRepeatGroupHeaderWithinFooter( repeatHeaderFooterCheck.isSelected() );
    }
    
    /**
     * Enables using field value.
     */
    void onUseFieldValue()
    {
        // Selecting this radio stores code 1, enables the field combo and deselects the other
        // radio; deselecting it selects the other.
        if( useFieldValueRadio.isSelected() ) {
            groupList.getSelectedValue().setCustomizeGroupNameField( 1 );
            fieldValueCombo.setEnabled( true );
            groupFormula.setEnabled( false );
            useFormulaValueRadio.setSelected( false );
        }
        else
        {
            // Deselecting the field radio selects the formula radio, whose listener then stores
            // code 2.
            useFormulaValueRadio.setSelected( true );
        }
    }

    /**
     * Enables using formula value.
     */
    void onUseFormulaValue()
    {
        // Counterpart of onUseFieldValue for code 2 and the formula button.
        if( useFormulaValueRadio.isSelected() ) {
            groupList.getSelectedValue().setCustomizeGroupNameField( 2 );
            fieldValueCombo.setEnabled( false );
            groupFormula.setEnabled( true );
            useFieldValueRadio.setSelected( false );
        }
        else
        {
            useFieldValueRadio.setSelected( true );
        }
    }

    /**
     * property change listener for the group name formula and the sort formula
     */
    @Override
    public void propertyChange( PropertyChangeEvent ev )
    {
        // Both formula buttons notify under the "formula" property; the event source tells which
        // group setting to update.
        if( ev.getSource() == groupFormula )
            groupList.getSelectedValue().setGroupNameFormula( groupFormula.getFormula() );
        else if( ev.getSource() == sortFormula )
            groupList.getSelectedValue().setGroupDirectionFormula( sortFormula.getFormula() );
    }
    
    /**
     * update the group indent height
     *
     */
     void onIndentChanged() {
        // Skipped when nothing is selected.
        GroupOptions selectedValue = groupList.getSelectedValue();

        if(selectedValue != null) {
            try {
                // Text that does not parse keeps the previous indentation; either way the field is
                // rewritten from the stored value, so invalid input disappears when focus leaves.
                double newIndent = Double.parseDouble( indentField.getText() );
                selectedValue.setIndentation( newIndent);
            } catch( Exception ex ) {
            }
            indentField.setText( String.valueOf( selectedValue.getIndentation() ) );
        }
    }

    /**
     * Initialize components needed.
     */
    private void initComponents() {
        //get the engine
        Engine engine = designer.getView().getEngine();

        //bind events
        groupFormula.setName("Dbtn_FormulaGrpDlg");
        // Both formula buttons report to propertyChange under the "formula" property.
        groupFormula.addPropertyChangeListener( "formula", this );
        sortFormula.setName("Dbtn_SortOrder");
        sortFormula.addPropertyChangeListener( "formula", this );

        fieldValueCombo.setName("Dcobo_FieldValue");
        // The name field, parent ID and grouping combos all read their fields from the current
        // engine; cleanUp sets them back to null.
        fieldValueCombo.setEngine( engine );
        parentIdCombo.setName("Dcobo_ParentFieldId");
        parentIdCombo.setEngine( engine );
        groupingCombo.setName( "Dcobo_Grouping" );
        // Labels in the order assumed by mapSortComboToType and mapTypeToSortCombo; the second
        // model appends the two alphanumeric orders at indexes 6 and 7.
        final DefaultComboBoxModel orderModel = new DefaultComboBoxModel( 
                new String[] {
                Messages.getMessage( "ascending_order" ), 
                Messages.getMessage( "descending_order" ), 
                Messages.getMessage( "original_order" ), 
                Messages.getMessage( "original_order_old" ),
                Messages.getMessage( "SpecifiedSortOrderDialog.Specified_Sort_Order" ),
                Messages.getMessage( "BySummaryOrder.By_Summary_Sort_Order" ),
                } );
        //with alpha modifiers
        final DefaultComboBoxModel alphaOrderModel = new DefaultComboBoxModel(
                new String[]{
                        Messages.getMessage( "ascending_order" ),
                        Messages.getMessage( "descending_order" ),
                        Messages.getMessage( "original_order" ),
                        Messages.getMessage( "original_order_old" ),
                        Messages.getMessage( "SpecifiedSortOrderDialog.Specified_Sort_Order" ),
                        Messages.getMessage( "BySummaryOrder.By_Summary_Sort_Order" ),
                        Messages.getMessage( "ascending_order_alphanumeric" ),
                        Messages.getMessage( "descending_order_alphanumeric" )
                } );

        groupingCombo.setEngine( engine );
        // Switches the sort order list with the grouping field: value type 11, or no field at all,
        // gets alphaOrderModel; other types get the six-entry model, where an alphanumeric choice
        // falls back to plain ascending (6 to 0) or descending (7 to 1).
        groupingCombo.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                if( groupList.getSelectedValue() == null ) {
                    return;
                }

                // Reads the group's sort before the model changes, since changing the selection
                // can run onSortOrderChanged and overwrite it.
                int sortType = mapTypeToSortCombo( groupList.getSelectedValue().getSort() );
                Field field = groupingCombo.getSelectedField();
                if (field != null && field.getValueType() != 11) {
                    // the alphanumeric orders are not offered here, fall back to plain ascending or descending
                    if( sortType > 5 )
                        sortType = (sortType == 6) ? 0 : 1;
                    // The model's selection is set before the model is installed so the combo
                    // shows the right entry at once; the index is selected again below for both
                    // models.
                    orderModel.setSelectedItem( orderModel.getElementAt( sortType ) );
                    sortOrderCombo.setModel( orderModel );
                } else {
                    sortOrderCombo.setModel( alphaOrderModel );
                }
                sortOrderCombo.setSelectedIndex( sortType );
            }
        } );
        printSectionCombo.setName("Dcobo_PrintSection");
        printSectionCombo.setEnabled( false );
        sortOrderCombo.setName("Dcobo_SortOrder");
        // The six-entry model is used until a grouping field selection replaces it.
        sortOrderCombo.setModel( orderModel );

        upButton.setName("Dbtn_MoveGroupUp");
        upButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                moveGroupUp();
            }
        } );
        downButton.setName("Dbtn_MoveGroupDown");
        downButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                moveGroupDown();
            }
        } );

        groupList.setName("Dlst_Groups");
        groupList.addListSelectionListener( new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Clearing the model in cleanUp can fire selection events, which this flag
                // ignores.
                if( closing ) {
                    return;
                }
                onGroupSelectionChanged();
            }
        } );

        //Panels
        groupingPanel.setBorder( commonBorder );
        hierarchyPanel.setBorder( hierarchyBorder );

        //customize group name titled border panel
        customizeNameCheck.setName("Dcb_CustomizeGroupName");
        // Name options are recalculated on every check change, including changes made while
        // details load.
        customizeNameCheck.addItemListener( new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                updateCustomNameOptions();
            }
        } );

        //keep together
        keepTogetherCheck.setName("Dcb_KeepTogether");
        keepTogetherCheck.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                updateKeepTogether();
            }
        } );

        keepFirstCheck.setName("Dcb_NumberKeepTogether");
        keepFirstCheck.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                updateKeepTogether();
            }
        } );

        keepTogetherSpinner.setName("Dspn_NumberKeepTogether");
        // Each spinner change re-encodes the keep-together code, so a new count is stored
        // immediately.
        keepTogetherSpinner.addChangeListener( new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                if( closing ) {
                    return;
                }

                updateKeepTogether();
            }
        } );

        repeatHeaderCheck.setName("Dcb_RepeatGroupHeader");
        repeatHeaderCheck.addItemListener( new ItemListener() {
            public void itemStateChanged(ItemEvent e)
            {
                if( closing )
                    return;

                onRepeatHeaderChanged();
            }
        } );
        
        repeatHeaderFooterCheck.setName("Dcb_RepeatGroupHeaderAlsoInGroupFooter");
        repeatHeaderFooterCheck.addItemListener( new ItemListener() {
            public void itemStateChanged(ItemEvent e)
            {
                if( closing )
                    return;

                onRepeatFooterChanged();
            }
        } );
        
        useFieldValueRadio.setName("Drb_UseFieldValue");
        useFieldValueRadio.addItemListener( new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if( closing )
                    return;

                onUseFieldValue();
            }
        } );

        useFormulaValueRadio.setName("Drb_UseFormulaValue");
        useFormulaValueRadio.addItemListener( new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if( closing )
                    return;

                onUseFormulaValue();
            }
        } );

        sortHierarchicalCheck.setName("Dcb_SortDataHierarchically");
        sortHierarchicalCheck.addItemListener( new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                updateHierarchicalSort();
            }
        } );

        // Shows the unit the indent is entered in.
        indentInfoLabel.setText( DesignerUtils.getMeasurementUnit().toString() );

        indentField.setName("Dtf_GroupIndent");
        indentField.setMinimumSize( new Dimension( 40, 21 ) );
        indentField.setPreferredSize( new Dimension( 60, 21 ) );
        // The indent is stored when the field loses focus, not on each keystroke.
        indentField.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
                onIndentChanged();
            }
        });

        addButton.setName("Dbtn_AddGroup");
        // Add and delete start from the data model's permissions; add is recalculated later as
        // groups gain fields.
        addButton.setEnabled( DesignerApp.dataModel.isAddGroupAllowed() );
        addButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                addGroup();
            }
        } );

        deleteButton.setName("Dbtn_DeleteGroup");
        deleteButton.setEnabled( DesignerApp.dataModel.isRemoveGroupAllowed() );
        deleteButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                deleteGroup();
            }
        } );

        printSectionCombo.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                if( closing ) {
                    return;
                }
                onPrintSectionChanged();
            }
        } );

        sortOrderCombo.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                if( closing ) {
                    return;
                }
                onSortOrderChanged();
            }
        } );

        optionsButton.setName("Dbtn_SortOptions");
        optionsButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                showSortOptions();
            }
        } );

        // A second listener on the grouping combo; this one stores the group's field, while the
        // one registered above swaps the sort order model.
        groupingCombo.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                if( closing ) {
                    return;
                }
                onGroupFieldChanged();
            }
        } );

        fieldValueCombo.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                if( closing ) {
                    return;
                }
                onFieldValueChanged();
            }
        } );

        parentIdCombo.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                if( closing ) {
                    return;
                }
                onParentIdChanged();
            }
        } );

        //TitledBorder panels
        optionsPanel.setBorder( groupPropsBorder );

        //scroll pane
        listScroll.setName("Dscr_Groups");

        indentInfoLabel.setPreferredSize( new Dimension( 17, 17 ) );

        //Add components
        listPanel.add( listToolBar, BorderLayout.NORTH );
        listPanel.add( listScroll, BorderLayout.CENTER );

        listToolBar.add(addButton);
        listToolBar.add(deleteButton);
        listToolBar.add(upButton);
        listToolBar.add(downButton);

        // Group list on the left, details on the right, with the divider starting 200 pixels from
        // the left.
        JSplitPane sPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, null, null );
        sPane.setLeftComponent( leftScroll );
        sPane.setDividerLocation( 200 );
        sPane.setRightComponent( rightScroll );
        
        setLayout( new BorderLayout());
        add( sPane, BorderLayout.CENTER );
        groupList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        rightPanel.add( groupingPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        rightPanel.add( optionsPanel, new GridBagConstraints( 0, 1, 1, 1, 1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        rightPanel.add( keepTogetherPanel, new GridBagConstraints( 0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        rightPanel.add( hierarchyPanel, new GridBagConstraints( 0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        // An empty filler with vertical weight takes the spare height so the four sections stay at
        // the top.
        rightPanel.add( new JPanel(), new GridBagConstraints( 0, 4, 1, 1, 0, 0.1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        
        // margin: top, left, bottom, right
        Insets topLeftMargin = new Insets(10, 5, 0, 5);
        Insets topLeftMarginIndent = new Insets(5,30,0,5);
        Insets leftMargin = new Insets(0,5,0,5);
        Insets leftMarginIndent = new Insets(0,30,0,5);
        Insets leftBottomMargin = new Insets(0,5,5,5);
        Insets leftBottomIndent = new  Insets(0,30,5,5);
        Insets topLeftBottomMargine = new Insets(5,30,5,5);
        Insets padding5 = new Insets(5, 5, 5,5);

        groupingPanel.add( groupingLabel, new GridBagConstraints( 0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, topLeftMargin, 0, 0 ) ); //2 cols
        groupingPanel.add( groupingCombo, new GridBagConstraints( 0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, leftBottomMargin, -2, 0 ) );

        groupingPanel.add( printSectionLabel, new GridBagConstraints( 0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, leftMargin, 0, 0 ) ); //2 cols
        groupingPanel.add( printSectionCombo, new GridBagConstraints( 0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, leftBottomMargin, 0, 0 ) );

        groupingPanel.add( sortingLabel, new GridBagConstraints( 0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, topLeftMargin, 0, 0 ) );

        groupingPanel.add( sortOrderCombo, new GridBagConstraints( 0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, leftMargin, 0, 0 ) ); //1 col
        // The sort formula button sits in column 1 beside the sort order combo.
        groupingPanel.add( sortFormula, new GridBagConstraints( 1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, leftMargin, 0, 0 ) ); //1 col
        groupingPanel.add( optionsButton, new GridBagConstraints( 0, 6, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, leftBottomMargin, 0, 0 ) );

        optionsPanel.add( customizeNameCheck, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, topLeftMargin, 0, 0 ) );
        optionsPanel.add( useFieldValueRadio, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, topLeftMarginIndent, 0, 0 ) ); //1 col
        optionsPanel.add( fieldValueCombo, new GridBagConstraints( 0, 2, 2, 1, 0.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, leftBottomIndent, 60, 0 ) );
        optionsPanel.add( useFormulaValueRadio, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, topLeftMarginIndent, 0, 0 ) ); //1 col
        optionsPanel.add( groupFormula, new GridBagConstraints( 1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, padding5, 0, 0 ) ); //1 col
        optionsPanel.add( repeatHeaderCheck, new GridBagConstraints( 0, 4, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, topLeftMargin, 0, 0 ) );
        optionsPanel.add( repeatHeaderFooterCheck, new GridBagConstraints( 0, 5, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, topLeftBottomMargine, 0, 0 ) );

        keepTogetherPanel.setName("Dpnl_KeepTogetherPanel");
        keepTogetherPanel.setBorder( keepTogetherBorder );
        keepTogetherPanel.add( keepTogetherCheck, new GridBagConstraints( 0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, topLeftMargin, 0, 0 ) );
        keepTogetherPanel.add( keepFirstCheck, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, topLeftBottomMargine, 0, 0 ) );
        keepTogetherPanel.add( keepTogetherSpinner, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, padding5, 0, 0 ) );
        keepTogetherPanel.add( recordsTogetherLabel, new GridBagConstraints( 2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, padding5, 0, 0 ) );
        
        hierarchyPanel.add( sortHierarchicalCheck, new GridBagConstraints( 0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, topLeftMargin, 0, 0 ) );
        hierarchyPanel.add( parentIdLabel, new GridBagConstraints( 0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, topLeftMarginIndent, 0, 0 ) );
        hierarchyPanel.add( parentIdCombo, new GridBagConstraints( 0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, leftMarginIndent, 0, 0 ) );
        hierarchyPanel.add( indentLabel, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, topLeftBottomMargine, 0, 0 ) );
        hierarchyPanel.add( indentField, new GridBagConstraints( 1, 3, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, leftBottomMargin, 0, 0 ) );
        hierarchyPanel.add( indentInfoLabel, new GridBagConstraints( 2, 3, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, padding5, 0, 0 ) );
    }

    /**
     * Shows the sorting options specific to a given sort order.
     */
    void showSortOptions()
    {
        // Type 3 opens the specified order editor for the grouping field; any other type here is
        // 4, since the options button is only enabled for those two.
        if( groupList.getSelectedValue().getSort() == 3 ) {
            SpecifiedSortOrderPanel.showDialog( ActiveViews.getActiveReportEditor( false ), 
                                                groupList.getSelectedValue().getSpecifiedOrder(),
                                                groupList.getSelectedValue().getField() );
        } else {
            // the summary-option works only with summary fields
            GroupOptions selectedValue = groupList.getSelectedValue();
            // The summary dialog opens only if some summary field of the engine belongs to this
            // very group, compared by identity; a new group with no report group, or a
            // ReportException while reading fields, counts as none found and only logs a message.
            boolean found = false;
            if(selectedValue.getGroup() != null){
                try {
                    Fields fields = designer.getView().getEngine().getFields();
                    for( int j = 0; j < fields.getSummaryFieldsCount(); j++ ) {
                        if( fields.getSummaryField( j ).getGroup() == selectedValue.getGroup() ) {
                            found = true;
                            break;
                        }
                    }
                } catch( ReportException ex ) {
                    found = false;
                }
            }
            if( found) {
                BySummaryOrderPanel.showDialog( ActiveViews.getActiveReportEditor( false ), 
                                                groupList.getSelectedValue().getBySummaryOrder(), 
                                                             groupList.getSelectedValue());
            } else
                DesignerMessages.logInfo(  Messages.getMessage( "GroupDialog.BySummaryOrder_No_SummaryFields"));                        
        }
    }

    public static final void noOp()
    {
    }

    /**
     * Open a DialogSetup to create/edit/or delete groups.
     * 
     * @param designer the view reference of the active report
     * @param selectedGroup an optional group that is selected initially, may be null
     */
    public static void show( IdentifiedViewRef designer, Group selectedGroup )
    {
        // Builds the panel, wraps it with a help control in a dialog owned by the view, and fixes
        // the right pane's width before packing.
        DialogSetup panel = new DialogSetup( designer, selectedGroup );

        JDialog dialog = ControlDialog.create( new HelpControl( panel, Messages.getMessage( "GroupDialog.changed_groups" ) ),
                                               designer.getView(), dialogTitle );

        // Keeps the right pane's current height while fixing it at 400 wide.
        int height = panel.rightScroll.getSize().height;
        panel.rightScroll.setMaximumSize( new Dimension( 400, height ) );
        panel.rightScroll.setPreferredSize( new Dimension( 400, height ) );
        dialog.pack();

        // Bounds saved for this panel class on an earlier opening override the packed size.
        Rectangle bounds = DesignerApp.getBounds( panel.getClass() );
        if( bounds != null ) {
            dialog.setBounds( bounds );
        }
        dialog.setVisible( true );
        // The bounds are saved after setVisible returns, then the page is refreshed.
        DesignerApp.setBounds( panel.getClass(), dialog.getBounds() );
        designer.getView().getPage().refresh();
    }

    @Override
    public Message verify(boolean onCommit)
    {
        // Checks run only for the commit case and stop at the first failing group with an error
        // message; otherwise the superclass decides.
        if( onCommit ) {
            // performs simple checks 
            for( int i = 0; i < groupListModel.getSize(); i++ ) {
                GroupOptions option = groupListModel.elementAt( i );
                
                // evaluate time check
                if( option.getField() instanceof FormulaField) {
                    FormulaField formula = (FormulaField)option.getField();
                    // A grouping formula whose evaluate time is 3, or whose evaluate time cannot
                    // be read, blocks the commit.
                    int evaluateTime = 3;
                    try {
                        evaluateTime = formula.getEvaluateTime();
                    } catch( ReportException ex ) {
                    }
                    if( evaluateTime == 3 ) {
                        return new Message( 1, Messages.getMessage( "GroupDialog.WrongEvaluateTime" ) );                            
                    }
                }
                
                // sort options check
                if( option.getSort() == 4) {
                    // Sort type 4 needs at least one summary field in its by-summary order, and
                    // type 3 at least one entry in its specified order.
                    if( option.getBySummaryOrder() == null ||  option.getBySummaryOrder().getSummaryFieldCount() == 0 ) {
                        return new Message( 1, Messages.getMessage( "GroupDialog.SortOrderOptions_NotDefined" ) );
                    }
                } else if( option.getSort() == 3 ) {
                    if( option.getSpecifiedOrder() == null ||  option.getSpecifiedOrder().getCount() == 0 ) {
                        return new Message( 1, Messages.getMessage( "GroupDialog.SpecificSortOrder_NotDefined" ) );
                    }
                }
            }
        }
        
        return super.verify(onCommit);
    }

    @Override
    public void cleanUp()
    {
        // The engine listener is removed first so no refresh runs against a panel being torn down;
        // closing then silences the control listeners while the model is cleared and the combos
        // lose their engine.
        designer.getView().getHost().removeEngineChangeListener( changeListener );
        closing = true;
        groupFormula.cleanUp();
        fieldValueCombo.setEngine( null );
        groupingCombo.setEngine( null );
        parentIdCombo.setEngine( null );
        groupListModel.clear();
        designer = null;
        closing = false;
        changeListener = null;
    }
    
    public String getDescription() {
        return Messages.getMessage( "GroupDialog.description" );
    }

    public Icon getIcon() {
        return DesignerIcons.getIcon( "large/group_32.png" );
    }
    
}
