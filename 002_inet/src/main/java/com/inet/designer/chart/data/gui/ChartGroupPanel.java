/*
 * Edits one chart GroupModel: the field to group on, the interval that decides when a new group
 * starts, the sort order and a group-name formula. showDialog builds the panel, shows it in a
 * ControlDialog, then removes its undo listener and reports whether commit ran. The constructor
 * copies the model's values into the widgets, and commit writes them back and sets accepted.
 * Choosing a field swaps the interval box's model by the field's value type. Choosing a sort order
 * enables the options button, which opens a sub-dialog for specified or by-summary sorting that
 * stores its result in the group directly. verify rejects those two sort orders until their
 * settings exist.
 */
package com.inet.designer.chart.data.gui;

import com.inet.designer.dialog.SpecifiedSortOrderPanel;
import com.inet.designer.dialog.ChartAware;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.editor.EditorUpdateListener;
import com.inet.designer.editor.EngineChangeListener;
import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.HelpControl;
import com.inet.designer.chart.ChartOption;
import com.inet.designer.chart.ChartOptionLabeler;
import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.data.model.DataFieldList;
import com.inet.designer.chart.data.model.GroupModel;
import com.inet.designer.chart.data.model.SortOrderModel;
import com.inet.designer.i18n.Messages;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.ReportComponent;
import com.inet.report.SpecifiedOrder;
import com.inet.swing.InetTitleLine;
import com.inet.swing.LaF;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * This panel allows the user to setup the fields for a chart group.
 */
public class ChartGroupPanel extends ControlPanel
{
    /**
     * One instance serves as item listener for the field and sorting boxes and as action listener
     * for the options button; itemStateChanged tells the sources apart by comparing e.getSource().
     */
    private ChartGroupListener                       listener = new ChartGroupListener(); // the listener
    /**
     * Set to true only in commit, so showDialog returns false when the dialog is closed any other
     * way.
     */
    private boolean                        accepted = false;

    /**
     * On each modification of the current document, points the field chooser at that document's
     * selected engine so the field list follows edits made while the dialog is open; it is
     * registered in the constructor and removed in showDialog.
     */
    private EngineChangeListener engineListener = new EditorUpdateListener() {

        public void onModified() {
            ReportEditor re = DesignerFrame.getCurrentDocument();
            Engine engine = re.getSelectedEngine();
            fieldChooser.setEngine( engine );
        }

    };

    /**
     * Keys 0 to 4 are the values stored with group.setSort. Key 3 (specified order) and key 4 (by
     * summary) are the two that updateOptionsButton, actionPerformed and verify treat specially.
     */
    private ChartOptionLabeler sortOrderNames = new ChartOptionLabeler() {
        public String getLabel( ChartOption option ) {
            switch( option.getKey() ) {
            case 0:
                return com.inet.designer.i18n.Messages.getMessage( "ascending_order" );
            case 1:
                return com.inet.designer.i18n.Messages.getMessage( "descending_order" );
            case 2:
                return com.inet.designer.i18n.Messages.getMessage( "original_order" );
            case 3:
                return com.inet.designer.i18n.Messages.getMessage( "SpecifiedSortOrderDialog.Specified_Sort_Order" );
            case 4:
                return com.inet.designer.i18n.Messages.getMessage( "BySummaryOrder.By_Summary_Sort_Order" );
            default:
                return "unknown sort order";
            }
        }
    };

    /**
     * Keys 0 to 11 are the values stored with group.setSectionPrinted; summaryIntervalModel reuses
     * only keys 8 to 11.
     */
    private ChartOptionLabeler intervalNames = new ChartOptionLabeler() {
        public String getLabel( ChartOption option ) {
            switch( option.getKey() ) {
            case 0:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.for_each_day" );
            case 1:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.for_each_week" );
            case 2:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.for_each_two_weeks" );
            case 3:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.for_each_half_month" );
            case 4:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.for_each_month" );
            case 5:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.for_each_quarter" );
            case 6:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.for_each_half_year" );
            case 7:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.for_each_year" );
            case 8:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.for_each_second" );
            case 9:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.for_each_minute" );
            case 10:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.for_each_hour" );
            case 11:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.for_each_am/pm" );
            default:
                return "unknown section will be printed";
            }
        }
    };

    /**
     * Keys 0 to 6 are the section-printed values offered when the field's value type is 8.
     */
    private ChartOptionLabeler onChangeNames = new ChartOptionLabeler() {
        public String getLabel( ChartOption option ) {
            switch( option.getKey() ) {

            case 0:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.on_each_change" );
            case 1:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.on_each_change_to_yes" );
            case 2:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.on_each_change_to_no" );
            case 3:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.always_on_yes" );
            case 4:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.always_on_no" );
            case 5:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.if_next_value_is_yes" );
            case 6:
                return com.inet.designer.i18n.Messages.getMessage( "GroupDialog.if_next_value_is_no" );
            default:
                return "unknown section will be printed";
            }
        }
    };

    /**
     * Labels every option with an empty string; paired with emptyModel when the field's type
     * offers no interval.
     */
    private ChartOptionLabeler emptyNames = new ChartOptionLabeler() {
        public String getLabel( ChartOption option ) {
            return "";
        }
    };
    /**
     * Always the labeler that matches the interval box's current model, so the constructor can
     * build an option from the stored section-printed key with the right labels;
     * updateIntervalModel changes both together.
     */
    private ChartOptionLabeler currentNames = emptyNames;

    /**
     * All five sort orders, in key order; this model is never swapped.
     */
    private ComboBoxModel sortOrderModel  = new DefaultComboBoxModel<Object>( new Object[]{

    sortOrderNames.createOption( 0 ),
            sortOrderNames.createOption( 1 ),
            sortOrderNames.createOption( 2 ),
            sortOrderNames.createOption( 3 ),
            sortOrderNames.createOption( 4 ) } );

    /**
     * All twelve intervals; used for value types 9 and 15.
     */
    private ComboBoxModel intervalModel   = new DefaultComboBoxModel<Object>( new Object[]{

    intervalNames.createOption( 0 ),
            intervalNames.createOption( 1 ),
            intervalNames.createOption( 2 ),
            intervalNames.createOption( 3 ),
            intervalNames.createOption( 4 ),
            intervalNames.createOption( 5 ),
            intervalNames.createOption( 6 ),
            intervalNames.createOption( 7 ),
            intervalNames.createOption( 8 ),
            intervalNames.createOption( 9 ),
            intervalNames.createOption( 10 ),
            intervalNames.createOption( 11 ) } );

    /**
     * Only keys 8 to 11; used for value type 10 instead of the full list.
     */
    private ComboBoxModel summaryIntervalModel    = new DefaultComboBoxModel<Object>( new Object[]{

    intervalNames.createOption( 8 ),
            intervalNames.createOption( 9 ),
            intervalNames.createOption( 10 ),
            intervalNames.createOption( 11 ) } );

    /**
     * Used for value type 8.
     */
    private ComboBoxModel onChangeModel   = new DefaultComboBoxModel<Object>( new Object[]{

    onChangeNames.createOption( 0 ),
            onChangeNames.createOption( 1 ),
            onChangeNames.createOption( 2 ),
            onChangeNames.createOption( 3 ),
            onChangeNames.createOption( 4 ),
            onChangeNames.createOption( 5 ),
            onChangeNames.createOption( 6 ) } );

    /**
     * Has no items, so intervalBox.getSelectedItem() returns null while it is active and commit
     * leaves the interval alone.
     */
    private ComboBoxModel emptyModel      = new DefaultComboBoxModel<Object>();

    /**
     * Edited in place by the sub-dialogs as well as by commit.
     */
    private GroupModel                                     group; // the group this dialog modifies
    /**
     * Read only by the by-summary option: to check that at least one entry has a field, and as
     * input to BySummarySortPanel.
     */
    private DataFieldList groupModel;

    // panels
    private InetTitleLine  fieldTitle    = new InetTitleLine( Messages.getMessage( "ChartGroup.field" ) ); // the title
    /**
     * Its selection drives the interval box through the item listener; it is also passed to the
     * specified-order dialog.
     */
    private com.inet.designer.swing.FieldComboBox fieldChooser  = new com.inet.designer.swing.FieldComboBox( 7, false ); // the list of fields
    // the selection box to choose whether to group on months, days etc.
    private JComboBox      intervalBox   = new JComboBox<ChartOption>( emptyModel );
    private InetTitleLine  sortingTitle  = new InetTitleLine( Messages.getMessage( "ChartGroup.sorting" ) ); // the title
    // the popup box to select how to sort
    private JComboBox      sortingBox    = new JComboBox<ChartOption>( sortOrderModel );
    private JButton        optionsButton = LaF.BUTTONFACTORY.createPlainButton( Messages.getMessage( "ChartGroup.options" ) ); // the options button
    private JLabel         groupNameLabel      = new JLabel( Messages.getMessage( "ChartGroup.groupName" ) ); //$NON-NLS-1$
    /**
     * The element is looked up on every call from the ChartPropertiesDialog singleton's current
     * chart rather than stored, and getReportComponent returns that same element.
     */
    private ChartAware groupNameField      = new ChartAware( null, 11, "group name formula" )  //$NON-NLS-1$
                                               {
                                                 public Element getElement() {
                                                     return ChartPropertiesDialog.getInstance().getChart();
                                                 }

          @Override
          public ReportComponent getReportComponent() {
            return getElement();
          }

        };

    /**
     * This constructor sets up the dialog using the model g, and the referenced
     * fields and formulas in c
     */
    private ChartGroupPanel( GroupModel g, DataFieldList c )
    {
        // Private: callers go through showDialog, which also removes the undo listener afterwards.
        super( Messages.getMessage( "ChartGroup.title" ) ); // set the title

        group = g;
        groupModel = c;

        // setupGUI runs first so the item listener is attached before the selections below are
        // made.
        setupGUI();

        // initialize fields
        ReportEditor re = DesignerFrame.getCurrentDocument();
        Engine engine = re.getSelectedEngine();
        // Must be paired with removeUndoListener; showDialog does that once the dialog returns.
        re.addUndoListener( engineListener );
        fieldChooser.setEngine( engine );
        fieldChooser.selectField( g.getField() );
        // The box is enabled only after updateIntervalModel has picked a model for value type 8,
        // 9, 10 or 15; otherwise the stored interval is not shown.
        if( intervalBox.isEnabled() )
        {
            intervalBox.setSelectedItem( currentNames.createOption( g.getSectionPrinted() ) );
        }
        sortingBox.setSelectedItem( sortOrderNames.createOption( g.getSort() ) );
        // Called directly because setSelectedItem fires an item event only when the selection
        // actually changes; with a stored sort of key 0 the box is already on that item, and the
        // button state would otherwise never be set.
        updateOptionsButton( g.getSort() );
        groupNameField.setFormula( g.getGroupNameFormula() );

    }

    /**
     * Creates the dialog and returns true if 'OK' was clicked and false
     * otherwise.
     * 
     * @param g the group to modify
     * @param c the data model with the referenced fields
     * @return true if the changes were committed
     */
    public static boolean showDialog( com.inet.designer.chart.data.model.GroupModel g, DataFieldList c )
    {
        // The panel is created fresh for each call, so accepted starts false every time.
        ChartGroupPanel dialog = new ChartGroupPanel( g, c );
        JDialog dialogParent = ControlDialog.create( new HelpControl( dialog, null ),
                                                                            DesignerFrame.instance.getDesktopPane(),
                                                                            Messages.getMessage( "ChartGroup.title" ) );
        dialogParent.pack();
        dialogParent.setVisible( true );
        // Runs after setVisible returns, ending the engine updates for this panel.
        DesignerFrame.getCurrentDocument().removeUndoListener( dialog.engineListener );
        // True only if commit ran.
        return dialog.accepted;

    }

    /**
     * Sets up the dialog layout.
     */
    private void setupGUI()
    {

        // Three-column grid: both titles span all three columns, the field chooser and sorting box
        // take two columns each with the interval box and options button in the third, and the
        // last row holds the group-name label and field.
        setLayout( new GridBagLayout() );
        add( fieldTitle, new GridBagConstraints( 0, 0, 3, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                 new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( fieldChooser, new GridBagConstraints( 0, 1, 2, 1, .5, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                   new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( intervalBox, new GridBagConstraints( 2, 1, 1, 1, .5, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( sortingTitle, new GridBagConstraints( 0, 2, 3, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                   new Insets( 10, 10, 0, 10 ), 0, 0 ) );

        add( sortingBox, new GridBagConstraints( 0, 3, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                 new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( optionsButton, new GridBagConstraints( 2, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                    new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( groupNameLabel, new GridBagConstraints( 0, 4, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 10, 10 ), 0, 0 ) );

        // The only component with a vertical weight, so spare height goes to the last row; anchor
        // NORTHEAST with fill NONE keeps the field at its natural size.
        add( groupNameField, new GridBagConstraints( 1, 4, 1, 1, 0, 1, GridBagConstraints.NORTHEAST,
                                                     GridBagConstraints.NONE, new Insets( 10, 10, 10, 10 ), 0, 0 ) );

        // add listeners
        fieldChooser.addItemListener( listener );
        // intervalBox gets no listener; its selection is read only in commit.
        sortingBox.addItemListener( listener );

        optionsButton.addActionListener( listener );
        // Component names so each control can be found by name.
        groupNameField.setName( "ChartGroup.btnGroupName" ); //$NON-NLS-1$
        optionsButton.setName( "ChartGroup.btnSorting" ); //$NON-NLS-1$
        fieldChooser.setName( "ChartGroup.cmbField" ); //$NON-NLS-1$
        intervalBox.setName( "ChartGroup.cmbInterval" ); //$NON-NLS-1$
        sortingBox.setName( "ChartGroup.cmbSorting" ); //$NON-NLS-1$
    }

    public String getDescription()
    {
        return Messages.getMessage( "ChartGroup.description" );
    }

    public Icon getIcon()
    {
        return DesignerIcons.getIcon( "large/group_32.gif" );
    }

    /**
     * The listener for the dialog.
     */
    class ChartGroupListener implements ActionListener, ItemListener
    {

        /**
         * A null field selection leaves the interval box as it was.
         */
        public void itemStateChanged( ItemEvent e )
        {
            if( e.getSource() == fieldChooser )
            {
                Field f = fieldChooser.getSelectedField();
                if( f != null )
                {
                    int valuetype = f.getValueType();
                    // The value type picks the interval model, e.g. type 10 gives the four options
                    // keyed 8 to 11.
                    updateIntervalModel( valuetype );
                }

            }
            else if( e.getSource() == sortingBox )
            {
                ChartOption o = (ChartOption)sortingBox.getSelectedItem();
                if( o != null )
                {
                    updateOptionsButton( o.getKey() );
                }
                // Re-verifies at once, so switching to specified or by-summary order shows the
                // missing-settings message immediately.
                requestVerify();
            }

        }

        /**
         * Only the options button sends action events here, and it is enabled only for keys 3 and
         * 4, so other keys do nothing.
         */
        public void actionPerformed( ActionEvent event )
        {
            int key = ((ChartOption)sortingBox.getSelectedItem()).getKey();
            if( key == 3 )
            { // get the SpecifiedOrder if it's available
                // Edits the group's current specified order, or an empty new one if none exists
                // yet.
                SpecifiedOrder so = group.getSpecifiedOrder();
                if( so == null )
                {
                    so = new SpecifiedOrder();
                }
                SpecifiedSortOrderPanel.showDialog( ActiveViews.getActiveReportEditor( false ), so, fieldChooser.getSelectedField(), true );
                // Stored without checking how the sub-dialog closed, then re-verified so an empty
                // order keeps the error.
                group.setSpecifiedOrder( so );
                requestVerify();
            }
            else if( key == 4 )
            {
                // By-summary sorting needs at least one data field entry with a non-null field;
                // e.g. three entries where only the second has a field is enough.
                boolean summaryField = false;
                for( int i = 0; i < groupModel.getFieldCount(); i++ )
                {
                    if( groupModel.getField( i ).getField() != null )
                    {
                        summaryField = true;
                        break;
                    }
                }
                if( summaryField )
                {
                    SortOrderModel sm = group.getBySummaryOrder();
                    if( sm == null )
                    {
                        sm = new SortOrderModel();
                    }
                    // The group's order changes only if the sub-dialog returns true; on false the
                    // new or edited model is not stored.
                    if( BySummarySortPanel.show( DesignerFrame.instance.getModel().getActiveEditor().getSelectedEngine(), sm,
                                                 groupModel ) )
                    {
                        group.setBySummaryOrder( sm );
                        requestVerify();
                    }
                }
                else
                {
                    // The info message is logged and the group is not changed, so verify keeps
                    // reporting the by-summary order as invalid.
                    DesignerMessages.logInfo( com.inet.designer.i18n.Messages.getMessage( "ChartBySummary.summaryNeeded" ) );
                }
            }
        }

    }

    /**
     * @see com.inet.swing.control.ControlPanel#verify(boolean)
     */
    @Override
    public Message verify( boolean onCommit )
    {
        // onCommit is not used; the same checks run while editing and on OK. A null result means
        // the settings are acceptable.
        switch( ((ChartOption)sortingBox.getSelectedItem()).getKey() )
        {
            case 3:
                SpecifiedOrder so = group.getSpecifiedOrder();
                // A specified order with no entries counts the same as none.
                if( so == null || so.getCount() == 0 )
                {
                    return new Message( 1, Messages.getMessage( "ChartGroup.invalidSpecifiedOrder" ) );
                }
                break;
            case 4:
                SortOrderModel sm = group.getBySummaryOrder();
                // A summary index of -1 means no summary has been chosen.
                if( sm == null || sm.getSummaryIndex() == -1 )
                {
                    return new Message( 1, Messages.getMessage( "ChartGroup.invalidBySummary" ) );
                }
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Called when 'OK' is clicked.
     */
    @Override
    public void commit()
    {
        // The field is written even if it is unchanged.
        group.setField( fieldChooser.getSelectedField() );
        ChartOption selectedSort = (ChartOption)sortingBox.getSelectedItem();
        group.setSort( selectedSort.getKey() );
        ChartOption selectedInterval = (ChartOption)intervalBox.getSelectedItem();
        // Null while emptyModel is active, in which case the group keeps its previous
        // section-printed value.
        if( selectedInterval != null )
            group.setSectionPrinted( selectedInterval.getKey() );
        group.setGroupNameFormula( groupNameField.getFormula() );
        accepted = true;
    }

    /**
     * Each model keeps its own selection, so switching away from a type and back restores the
     * interval picked before.
     */
    private void updateIntervalModel( int valuetype )
    {
        switch( valuetype )
        {
            case 8:
                intervalBox.setModel( onChangeModel );
                currentNames = onChangeNames;
                intervalBox.setEnabled( true );
                break;
            case 9:
            case 10:
            case 15:
                // Types 9 and 15 share the full list; only type 10 gets the shortened one.
                intervalBox.setModel( valuetype == 10 ? summaryIntervalModel : intervalModel );
                currentNames = intervalNames;
                intervalBox.setEnabled( true );
                break;
            default:
                intervalBox.setModel( emptyModel );
                currentNames = emptyNames;
                intervalBox.setEnabled( false );
                break;
        }
    }

    /**
     * Updates the enabled state of the options buttons depending on the
     * selection.
     * 
     * @param key the selected sort order
     */
    private void updateOptionsButton( int key )
    {
        // Keys outside 0 to 4 leave the button's enabled state as it was.
        switch( key )
        {
            case 0:
            case 1:
            case 2:
                optionsButton.setEnabled( false );
                break;

            case 3:
            case 4:
                optionsButton.setEnabled( true );
                break;
        }
    }
    
    @Override
    public String help() {
        // Help topic key for this panel.
        return "ChartProps_Data_Sort";
      }

}
