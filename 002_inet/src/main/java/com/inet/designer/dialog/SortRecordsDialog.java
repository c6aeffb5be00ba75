/*
 * Provides the Swing panel for editing a report's record sort order, where fields are dragged from
 * a field tree into a list that also shows the report's groups. Every edit in the list, the
 * direction radio buttons, the alphanumeric check box or the direction formula is written straight
 * into the selected engine's Fields object, so commit has nothing left to do and rollback restores
 * the document instead. The list model keeps group rows first and sort fields after them, and it
 * translates list positions into engine sort field positions by subtracting the group count. The
 * updating flag stops selection events from refreshing the controls while the model is being
 * changed.
 */
package com.inet.designer.dialog;

import com.inet.designer.actions.DesignerAction.NamedAction;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.editor.EditorUpdateListener;
import com.inet.designer.editor.EngineChangeListener;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.HelpControl;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.swing.util.ObjectTransferable;
import com.inet.designer.DesignerMessages;
import com.inet.designer.DesignerApp;
import com.inet.adhoc.client.page.ColumnPanel;
import com.inet.report.BaseUtils;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.Group;
import com.inet.report.ReportException;
import com.inet.report.SortField;
import com.inet.swing.LaF;
import com.inet.swing.SwingFunctions;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreeSelectionModel;

/**
 * Dialog to specify sort records.
 */
public class SortRecordsDialog extends ControlPanel {

    /**
     * Shared by the panel and the dialog built in show, so both carry the same localized heading.
     */
    private static String title = Messages.getMsg( "SortRecordsDialog.Sort_Records" );

    /**
     * Static, so it is replaced each time a panel is constructed and set to null by cleanUp;
     * buildUi registers it as an undo listener on the current document.
     */
    private static EngineChangeListener refreshListener;

    private JPanel mainPanel = new JPanel();
    private JPanel availableFieldsPanel = new JPanel();

    private JPanel sortFieldsPanel = new JPanel();
    private FieldBrowser fieldTree = new FieldBrowser( 7 );

    private JScrollPane sortFieldsScroll = new JScrollPane();
    private JPanel sortTypePanel = new JPanel();
    private JRadioButton descendingButton = new JRadioButton();
    private JRadioButton ascendingButton = new JRadioButton();
    private JRadioButton originalButton = new JRadioButton();
    private JCheckBox alphaNumericCheckBox = new JCheckBox();
    /**
     * Built from the active report editor's engine when the field is initialized, before the
     * constructor body runs; its "formula" property changes are written to the selected sort field
     * in buildUi.
     */
    private ChartAware sortDirectionFormulaField =
        new ChartAware( ActiveViews.getActiveReportEditor( false ).getEngine(), 6, "SortDirectionFormula" );

    private SortFieldListModel sortListModel = null;
    private JList<Object> sortList = new JList<Object>();

    private JPopupMenu sortPopupMenu = new JPopupMenu();

    /**
     * True while the list model is being changed, so that onSortSelectionChanged and
     * updateControlsFromSelection ignore the selection events this causes.
     */
    private boolean updating;

    private JScrollPane fieldTreeScroll;

    /**
     * The listener has to exist before buildUi, because buildUi registers it with the document;
     * the model is created after buildUi and loaded from the selected engine.
     */
    private SortRecordsDialog() {
        super( title );
        refreshListener = new FieldTreeRefresher();
        buildUi();
        sortListModel = new SortFieldListModel();
        sortList.setModel( sortListModel );
        fieldTree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
        fieldTree.setCatalog( DesignerFrame.getCurrentDocument().getCatalog() );
        com.inet.lib.swing.ComponentSupport.install( fieldTree );

        // lets check if the sort list is empty, if so, disable the control panel
        if( sortListModel.getSize() == 0 ) {
            setControlsEnabled( false );
        } else {
            // Selecting the first row fires the selection listener, which sets the radio buttons,
            // check box and formula from that row; a group row instead leaves the controls
            // disabled.
            sortList.setSelectedIndex( 0 );
        }
    }

    /**
     * Shows the dialog.
     */
    public static void show(DesignerDocument document) {
        // Each call builds a new panel, so the list always reflects the engine's current groups
        // and sort fields.
        SortRecordsDialog panel = new SortRecordsDialog();
        JDialog dlg =
            ControlDialog.create(
                new HelpControl( panel, title ),
                document,
                title );
        // Bounds are remembered per panel class; the stored bounds are restored if present, and
        // the dialog's bounds are saved again once setVisible returns.
        Rectangle bounds = DesignerApp.getBounds( panel.getClass() );
        if( bounds != null ) {
            dlg.setBounds( bounds );
        }
        dlg.setVisible( true );
        DesignerApp.setBounds( panel.getClass(), dlg.getBounds() );
    }

    /**
     * Builds the user interface.
     */
    private void buildUi() {
        setSize( new Dimension( 522, 306 ) );
        setLayout( new BorderLayout() );
        mainPanel.setLayout( new GridBagLayout() );
        mainPanel.setName( "Dpnl_Main" );

        // Groups the three direction buttons so that selecting one deselects the others.
        SwingFunctions.mutex( ascendingButton, descendingButton, originalButton );

        availableFieldsPanel.setLayout( new BorderLayout() );
        availableFieldsPanel.setName( "Dpnl_AvailableFields" );
        sortFieldsPanel.setLayout( new BorderLayout() );
        sortFieldsPanel.setName( "Dpnl_SortFields" );

        descendingButton.setText( Messages.getMsg( "SortRecordsDialog.Descending" ) );
        descendingButton.setName( "Drb_SortDescending" );
        descendingButton.addItemListener( new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only the SELECTED transition is handled; the DESELECTED event of the button
                // being switched off would otherwise write a second, wrong direction.
                if( e.getStateChange() == ItemEvent.SELECTED ) {
                    setDescendingSort();
                }
            }
        } );

        ascendingButton.setText( Messages.getMsg( "SortRecordsDialog.Ascending" ) );
        ascendingButton.setName( "Drb_SortAscending" );
        ascendingButton.addItemListener( new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if( e.getStateChange() == ItemEvent.SELECTED ) {
                    setAscendingSort();
                }
            }
        } );

        originalButton.setText( Messages.getMsg( "SortRecordsDialog.Original" ) );
        originalButton.setName( "Drb_SortOriginal" );
        originalButton.addItemListener( new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if( e.getStateChange() == ItemEvent.SELECTED ) {
                    setOriginalSort();
                }
            }
        } );

        alphaNumericCheckBox.setText( Messages.getMsg( "SortRecordsDialog.AlphaNumeric" ) );
        alphaNumericCheckBox.setToolTipText( Messages.getMsg( "SortRecordsDialog.AlphaNumeric.Tooltip" ) );
        alphaNumericCheckBox.setName( "Chk_AlphaNumeric" );
        // Stays disabled until setControlsEnabled finds a selected sort field with a suitable
        // value type.
        alphaNumericCheckBox.setEnabled( false );
        alphaNumericCheckBox.addItemListener( new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Reacts to both checking and unchecking, because toggleAlphaNumericSort maps the
                // sort value in both directions.
                toggleAlphaNumericSort();
            }
        } );

        sortTypePanel.setLayout( new GridBagLayout() );
        sortTypePanel.setName( "Dpnl_SortTypeButtons" );

        sortFieldsPanel.setBorder(
            BorderFactory
                .createCompoundBorder(
                    new TitledBorder(
                        BorderFactory.createEtchedBorder( Color.white, LaF.TITELD_BORDER_SHADOW ),
                        Messages.getMsg( "SortRecordsDialog.Sort_Fields_" ) ),
                    BorderFactory.createEmptyBorder( 0, 5, 5, 5 ) ) );

        sortList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        sortList.setName( "Dlst_SortFields" );
        sortList.addListSelectionListener( new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                onSortSelectionChanged();
            }
        } );
        // Built-in drag is enabled, but drops go through SortListTransferHandler, and drags that
        // start on a row are handled by SortListDragSource, which only starts for sort field rows.
        sortList.setDragEnabled( true );
        sortList.setDropMode( DropMode.INSERT );
        sortList.setTransferHandler( new SortListTransferHandler() );
        new SortListDragSource( sortList );
        sortList.getActionMap().put( "Delete", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                removeSelectedSortField();
            }
        } );
        // Bound to the release of the Delete key while the list has focus, and it uses the same
        // removal as the popup menu.
        sortList.getInputMap( JComponent.WHEN_FOCUSED ).put(
            KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0, true ),
            "Delete" );

        fieldTree.setName( "Dfld_fieldTree" );

        add( mainPanel, BorderLayout.CENTER );
        mainPanel.add(
            availableFieldsPanel,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.WEST,
                GridBagConstraints.BOTH,
                new Insets( 10, 10, 10, 5 ),
                0,
                0 ) );
        mainPanel.add(
            sortFieldsPanel,
            new GridBagConstraints(
                1,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.EAST,
                GridBagConstraints.BOTH,
                new Insets( 10, 5, 10, 10 ),
                0,
                0 ) );

        // The viewport paints the drag hint text after its children, so the hint sits on top of
        // the field tree.
        fieldTreeScroll = new JScrollPane( fieldTree ) {

            @Override
            protected JViewport createViewport() {
                return new JViewport() {

                    @Override
                    protected void paintChildren(Graphics g) {
                        super.paintChildren( g );
                        ColumnPanel.paintStatus( this, Messages.getMsg( "Fieldsbrowser.DragFieldFromHere" ), g );
                    }
                };
            }

        };
        availableFieldsPanel.add( fieldTreeScroll, BorderLayout.CENTER );
        sortFieldsPanel.add( sortFieldsScroll, BorderLayout.CENTER );
        sortFieldsPanel.add( sortTypePanel, BorderLayout.SOUTH );
        sortFieldsScroll.getViewport().add( sortList, null );
        sortFieldsScroll.setName( "Dscr_SortFields" );
        sortTypePanel.add(
            ascendingButton,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                0.0,
                1.0,
                GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL,
                new Insets( 2, 2, 2, 2 ),
                0,
                0 ) );
        sortTypePanel.add(
            descendingButton,
            new GridBagConstraints(
                1,
                0,
                1,
                1,
                0.0,
                1.0,
                GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL,
                new Insets( 2, 2, 2, 2 ),
                0,
                0 ) );
        sortTypePanel.add(
            originalButton,
            new GridBagConstraints(
                2,
                0,
                1,
                1,
                0.0,
                1.0,
                GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL,
                new Insets( 2, 2, 2, 2 ),
                0,
                0 ) );
        sortTypePanel.add(
            sortDirectionFormulaField,
            new GridBagConstraints(
                3,
                0,
                1,
                1,
                0.0,
                1.0,
                GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL,
                new Insets( 2, 2, 2, 2 ),
                0,
                0 ) );
        sortTypePanel.add(
            alphaNumericCheckBox,
            new GridBagConstraints(
                0,
                1,
                4,
                1,
                0.0,
                1.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets( 2, 2, 2, 2 ),
                0,
                0 ) );
        sortDirectionFormulaField.setName( "Dbtn_SortDirectionFormula" );
        sortDirectionFormulaField.addPropertyChangeListener( "formula", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent e) {
                // Assumes a sort field row is selected; the formula field is disabled while a
                // group row or no row is selected.
                int selection = sortList.getSelectedIndex();
                SortField sortField = (SortField)sortListModel.getElementAt( selection );
                try {
                    sortField.setSortDirectionFormula( sortDirectionFormulaField.getFormula() );
                } catch( ReportException e1 ) {
                    // An engine rejection of the formula is only logged, so the field shows the
                    // new formula while the sort field keeps its old one.
                    DesignerMessages.logException(
                        Messages.getMsg( "sortRecordsDialog.sortDirectionFormulaAllowed" ),
                        e1 );
                }
            }
        } );

        sortPopupMenu.add( new JMenuItem( new NamedAction( Messages.getMsg( "Delete" ) ) {

            @Override
            public void actionPerformed(ActionEvent e) {
                removeSelectedSortField();
            }
        } ) );

        // The popup check runs on both press and release because Swing platforms differ in which
        // of the two events reports isPopupTrigger.
        sortList.addMouseListener( new MouseAdapter() {

            /**
             * Selects the row under the mouse and shows the popup menu if the row is a sort field.
             * @param event the event generated by a mouseEvent
             */
            private void showPopup(MouseEvent event) {
                int index = sortList.locationToIndex( event.getPoint() );
                if( index == -1 ) {
                    return;
                }
                Object value = sortList.getModel().getElementAt( index );
                // The row under the mouse is selected even for a group row, so the controls follow
                // it, but group rows get no Delete menu.
                sortList.setSelectedIndex( index );
                if( value instanceof Group ) {
                    return;
                }
                sortPopupMenu.show( sortList, event.getX(), event.getY() );
            }

            @Override
            public void mousePressed(MouseEvent me) {
                // Nothing happens while the list has no selection, for example when it is empty.
                if( sortList.getSelectedIndex() == -1 ) {
                    return;
                }
                if( me.isPopupTrigger() ) {
                    showPopup( me );
                }
            }

            @Override
            public void mouseReleased(MouseEvent me) {
                if( sortList.getSelectedIndex() == -1 ) {
                    return;
                }
                if( me.isPopupTrigger() ) {
                    showPopup( me );
                }
            }

        } );

        // Sort fields are shown as "label (direction)" with an icon for their field type; any
        // other row is a group and is drawn disabled with the group icon.
        sortList.setCellRenderer( new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                JLabel lbl =
                    (JLabel)super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
                if( value instanceof SortField ) {
                    SortField sortField = (SortField)value;
                    Field field = sortField.getField();
                    // field types: 13 formula, 14 field value, 17 SQL expression
                    switch( field.getType() ) {
                        case 13:
                            lbl.setIcon( DesignerIcons.getIcon( "f_formula_16.png" ) );
                            break;
                        case 14:
                            lbl.setIcon( DesignerIcons.getFieldValueIcon( field ) );
                            break;
                        case 17:
                            lbl.setIcon( DesignerIcons.getIcon( "f_sql_16.png" ) );
                            break;
                    }

                    // Stays empty for a sort value not listed below, which gives a label ending in
                    // "()".
                    String sortName = "";
                    switch( sortField.getSort() ) {
                        case 0:
                            sortName = Messages.getMsg( "SortRecordsDialog.Ascending" );
                            break;
                        case 1:
                            sortName = Messages.getMsg( "SortRecordsDialog.Descending" );
                            break;
                        case 16:
                            sortName = Messages.getMsg( "SortRecordsDialog.AscendingAlphaNumeric" );
                            break;
                        case 17:
                            sortName = Messages.getMsg( "SortRecordsDialog.DescendingAlphaNumeric" );
                            break;
                        case 2:
                            sortName = Messages.getMsg( "SortRecordsDialog.Original" );
                            break;
                    }

                    lbl.setText( DesignerUtils.getFieldLabel( field ) + " (" + sortName + ")" );
                } else {
                    lbl.setIcon( DesignerIcons.getIcon( "f_group_16.png" ) );
                    lbl.setEnabled( false );
                }
                return lbl;
            }

        } );
        // Catalog changes reported through the document's undo events make FieldTreeRefresher
        // reload the tree.
        DesignerFrame.getCurrentDocument().addUndoListener( refreshListener );

    }

    /**
     * Insert fields from the fieldTree into the sortList
     */
    void insertFields(int index) {
        // If we have locationToIndex at index -1 or index greater than/equal
        // to the number of groups then we are on a sortable field
        if( index != -1 && index < sortListModel.getGroupCount() ) {
            return;
        }

        // If we find the selected field to be a sort field, that is has no
        // variables (formula fields may (do) have them) then we check to see
        // if it exists in the sortListModel.  If it does exist, then we don't
        // copy it.  Otherwise add it to the "sort" method and thence to the
        // sortListModel
        updating = true;
        // The inserted field is the tree's current selection, not the transferred data, so a drop
        // from the tree depends on the dragged node still being selected.
        Field field = fieldTree.getSelectedField();
        if( field == null ) {
            updating = false;
            return;
        }

        boolean allowedToInsert = true;
        // can't create formula fields with invalid evaluation times
        if( field instanceof FormulaField ) {
            // Starts at 3 so that a failing getEvaluateTime is treated like an evaluate time of 3,
            // which this method refuses with the GroupDialog message.
            int evaluateTime = 3;
            try {
                evaluateTime = ((FormulaField)field).getEvaluateTime();
            } catch( ReportException e ) {
                // OK
            }
            if( evaluateTime == 3 ) {
                String msg = Messages.getMsg( "GroupDialog.WrongEvaluateTime" );
                DesignerMessages.logWithDetail( msg, msg );
                allowedToInsert = false;
            }
        }

        if( allowedToInsert ) {
            // Don't add the field if it already exists in the sort list
            if( !sortListModel.containsSortField( field ) ) {
                sortListModel.insertSortField( index, field );
            }
            sortList.repaint();
            repaintFieldTree();
        }

        updating = false;
    }

    /**
     * Remove the selected field from the sortListModel
     */
    void removeSelectedSortField() {
        updating = true;

        // Group rows can be selected, but removeSortFieldAt ignores them, so the list does not
        // change in that case.
        int index = sortList.getSelectedIndex();
        if( index == -1 ) {
            updating = false;
            return;
        }
        sortListModel.removeSortFieldAt( index );
        // Cleared before the new selection is set, so that the selection listener updates the
        // controls for the row that takes the removed row's place.
        updating = false;
        int newSelectedIndex = -1;
        if( sortListModel.getSize() == 0 ) {
            newSelectedIndex = -1;
        } else if( sortListModel.getSize() <= index ) {
            newSelectedIndex = sortListModel.getSize() - 1;
        } else {
            newSelectedIndex = index;
        }
        if( newSelectedIndex != -1 ) {
            sortList.setSelectedIndex( newSelectedIndex );
        } else {
            // An empty list leaves nothing to edit, so the direction controls are turned off.
            setControlsEnabled( false );
        }
        repaintFieldTree();
    }

    /**
     * Repaints the field tree later on the event dispatch thread.
     */
    private void repaintFieldTree() {
        // Deferred to the event thread so that the tree's status painting runs after the current
        // event has finished changing the model.
        SwingUtilities.invokeLater( new Runnable() {

            @Override
            public void run() {
                fieldTreeScroll.repaint();
            }
        } );
    }

    @Override
    public void commit() {
        // all is already done by sortListModel and sortDirectionFormulaField
    }

    /**
     * Changes were applied to the engine as they were made, so cancelling has to restore the whole
     * document rather than undo single steps.
     */
    @Override
    public void rollback() {
        DesignerFrame.getCurrentDocument().restore();
    }

    @Override
    public String help() {
        // Help topic key for this panel.
        return "SortRec";
    }

    /**
     * Called from the ascending button listener while a sort field row is selected.
     * setControlsEnabled runs first so that the check box's enabled state matches the selected
     * field before it is read.
     */
    void setAscendingSort() {
        setControlsEnabled( true );
        SortField field = (SortField)sortListModel.getElementAt( sortList.getSelectedIndex() );
        // Both conditions are needed: a check box left checked but disabled for a field whose
        // value type is not 11 must not produce the alphanumeric value 16.
        if( alphaNumericCheckBox.isSelected() && alphaNumericCheckBox.isEnabled() ) {
            field.setSort( 16 );
        } else {
            field.setSort( 0 );
        }

        sortList.repaint();
    }

    /**
     * The check box is unchecked before it is disabled; unchecking fires toggleAlphaNumericSort,
     * which leaves the value 2 unchanged.
     */
    void setOriginalSort() {
        SortField field = (SortField)sortListModel.getElementAt( sortList.getSelectedIndex() );
        field.setSort( 2 );
        alphaNumericCheckBox.setSelected( false );
        alphaNumericCheckBox.setEnabled( false );

        sortList.repaint();
    }

    /**
     * Mirrors setAscendingSort with 1 for plain and 17 for alphanumeric descending.
     */
    void setDescendingSort() {
        setControlsEnabled( true );
        SortField field = (SortField)sortListModel.getElementAt( sortList.getSelectedIndex() );
        if( alphaNumericCheckBox.isSelected() && alphaNumericCheckBox.isEnabled() ) {
            field.setSort( 17 );
        } else {
            field.setSort( 1 );
        }

        sortList.repaint();
    }

    /**
     * Only switches between the plain and alphanumeric form of a direction (0 with 16, 1 with 17);
     * an original sort of 2 is never changed. The second test cannot pick up the first one's
     * result, since 17 and 16 differ from 0 and 1.
     */
    void toggleAlphaNumericSort() {
        SortField field = (SortField)sortListModel.getElementAt( sortList.getSelectedIndex() );
        if( alphaNumericCheckBox.isSelected() ) {
            if( field.getSort() == 1 ) {
                field.setSort( 17 );
            }
            if( field.getSort() == 0 ) {
                field.setSort( 16 );
            }
        } else {
            if( field.getSort() == 17 ) {
                field.setSort( 1 );
            }
            if( field.getSort() == 16 ) {
                field.setSort( 0 );
            }
        }

        sortList.repaint();
    }

    /**
     * Ignored while the model is being changed; when the selection becomes empty the controls are
     * disabled.
     */
    void onSortSelectionChanged() {
        if( updating ) {
            return;
        }
        if( !sortList.isSelectionEmpty() ) {
            updateControlsFromSelection();
        } else {
            sortList.setSelectedIndex( -1 );
            setControlsEnabled( false );
        }
    }

    /**
     * Radio buttons and the formula field simply follow the flag, while the check box additionally
     * needs a selected sort field row.
     */
    private void setControlsEnabled(boolean enabled) {
        ascendingButton.setEnabled( enabled );
        originalButton.setEnabled( enabled );
        descendingButton.setEnabled( enabled );

        sortDirectionFormulaField.setEnabled( enabled );

        if( sortList.getSelectedIndex() >= 0 ) {
            Object selected = sortListModel.getElementAt( sortList.getSelectedIndex() );
            // alpha numeric sorting is only available for sort fields with value type 11
            if( selected instanceof SortField ) {
                alphaNumericCheckBox.setEnabled( enabled && ((SortField)selected).getValueType() == 11 );
            } else {
                alphaNumericCheckBox.setEnabled( false );

            }
        } else {
            alphaNumericCheckBox.setEnabled( false );

        }
    }

    /**
     * Reads the sort value back into the controls. For 17, 17 & 0xf is 1, so descending and the
     * check box are selected; for 2 only the original button is.
     */
    private void updateControlsFromSelection() {
        if( updating ) {
            return;
        }
        int i = sortList.getSelectedIndex();
        int sort;

        // Group rows cannot be edited here, so the controls are only disabled and keep their old
        // states.
        if( sortListModel.isGroupRow( i ) ) {
            setControlsEnabled( false );
        } else {
            setControlsEnabled( true );

            SortField field = (SortField)sortListModel.getElementAt( i );
            sort = field.getSort();

            // the lower four bits hold the direction, higher values mark alpha numeric sorting
            ascendingButton.setSelected( (sort & 0xf) == 0 );
            // Selecting a radio button here can fire its item listener, which writes a direction
            // back to the field using the check box state left over from the previous row; the
            // check box is set afterwards, and its listener converts the value to the matching
            // plain or alphanumeric form.
            descendingButton.setSelected( (sort & 0xf) == 1 );
            originalButton.setSelected( sort == 2 );
            alphaNumericCheckBox.setSelected( sort > 15 );

            sortDirectionFormulaField.setFormula( field.getSortDirectionFormula() );
        }
    }

    /**
     * Holds the engine's groups at rows 0 to groupCount-1 and its sort fields after them in engine
     * order; every list change is matched by a change to the engine's Fields.
     */
    private class SortFieldListModel extends DefaultListModel<Object> {

        /**
         * Read once at construction and used to convert between list rows and engine sort field
         * indexes.
         */
        private int groupCount;

        private SortFieldListModel() {
            groupCount = 0;
            Engine engine = DesignerFrame.getCurrentDocument().getSelectedEngine();
            try {
                Fields fields = engine.getFields();
                groupCount = engine.getGroupCount();
                // Engine groups are numbered from 1 while sort fields start at 0; a group or sort
                // field that throws is skipped, which would shift the later rows against
                // groupCount.
                for( int i = 1; i <= groupCount; i++ ) {
                    try {
                        super.addElement( engine.getGroup( i ) );
                    } catch( ReportException e ) {
                        // ignore
                    }
                }

                for( int i = 0; i < fields.getSortFieldsCount(); i++ ) {
                    try {
                        super.addElement( fields.getSortField( i ) );
                    } catch( ReportException e ) {
                        // ignore
                    }
                }
            } catch( ReportException e ) {
                // ignore
            }
        }

        /**
         * Adds the field as a new sort field at the given list index, or at the end for -1.
         */
        void insertSortField(int index, Field field) {
            // The new field is first added at the end of the engine's sort fields, ascending by
            // default, then moved to the drop position. With 2 groups and 3 sort fields, index 3
            // appends the field as engine index 3 and moves it to engine index 1, matching list
            // row 3.
            try {
                Fields fields = DesignerFrame.getCurrentDocument().getSelectedEngine().getFields();
                SortField sf = fields.addSortField( field, 0 );
                if( index != -1 ) {
                    super.add( index, sf );
                    fields.moveSortField( fields.getSortFieldsCount() - 1, index - sortListModel.getGroupCount() );
                } else {
                    super.addElement( sf );
                }
            } catch( ReportException e ) {
                DesignerMessages.showError( e );
            }
        }

        /**
         * Removes a sort field from the engine by its own engine index and then from the list;
         * group rows are left alone, and if the engine throws the list stays unchanged.
         */
        void removeSortFieldAt(int index) {
            if( isGroupRow( index ) ) {
                return;
            }
            SortField f = (SortField)getElementAt( index );
            try {
                Fields fields = DesignerFrame.getCurrentDocument().getSelectedEngine().getFields();
                fields.removeSortField( f.indexOf() );
                super.removeElement( f );
            } catch( ReportException e ) {
                // Do nothing
            }
        }

        /**
         * @return the groupCount
         */
        public int getGroupCount() {
            return groupCount;
        }

        /**
         * Used by the panel to decide whether a row may be edited, removed or dragged.
         */
        boolean isGroupRow(int index) {
            // Checks if the row is a group
            return getElementAt( index ) instanceof Group;
        }

        /**
         * Checks the engine's sort fields rather than the list rows, and compares field type and
         * name instead of object identity.
         */
        boolean containsSortField(Field field) {
            Fields fields = null;
            try {
                fields = DesignerFrame.getCurrentDocument().getSelectedEngine().getFields();
            } catch( ReportException e ) {
                // ignore
            }
            if( fields != null ) {
                for( int i = 0; i < fields.getSortFieldsCount(); i++ ) {
                    try {
                        Field field2 = fields.getSortField( i ).getField();
                        if( field2.getType() == field.getType() && field2.getName().equals( field.getName() ) ) {
                            return true;
                        }
                    } catch( ReportException e ) {
                        // ignore
                    }
                }
            }

            return false;
        }

        /**
         * Moves a sort field from the list position 'from' to the list position 'to'.
         * 
         * @param from position to move from
         * @param to position to move to
         */
        public void moveSortField(int from, int to) {
            try {
                Fields fields = DesignerFrame.getCurrentDocument().getSelectedEngine().getFields();
                // The list positions include the group rows, the sort fields of the engine do not.
                if( to > from ) {
                    // A drop index after the source counts the source row itself, which disappears
                    // once it is removed, so the target shifts down by one.
                    to--;
                }
                int index = sortListModel.getGroupCount();
                if( from - index >= 0 && to - index >= 0 ) {
                    fields.moveSortField( from - index, to - index );
                    super.add( to, super.remove( from ) );
                }
            } catch( ReportException e ) {
                DesignerMessages.showError( e );
            }
        }
    }

    //// implement drag & drop for the sort list to be able to drop fields on a specific sort position

    /**
     * Receives dropped elements
     */
    class SortListTransferHandler extends TransferHandler {

        @Override
        public boolean canImport(TransferHandler.TransferSupport support) {
            DataFlavor importFlavor = null;

            try {
                // The flavor for Java objects inside this JVM, which is the only kind this handler
                // takes.
                importFlavor = new DataFlavor( DataFlavor.javaJVMLocalObjectMimeType );
            } catch( ClassNotFoundException e ) {
                if( BaseUtils.isDebug() ) {
                    BaseUtils.debug( e );
                }
            }

            // we only import our own data type
            if( !support.isDataFlavorSupported( importFlavor ) ) {
                return false;
            }

            // we accept only drops into the list not on it
            JList.DropLocation dl = (JList.DropLocation)support.getDropLocation();
            // INSERT drop mode reports a gap between rows; -1 means no usable gap and is refused.
            if( dl.getIndex() == -1 ) {
                return false;
            }

            // reject fields which are already used as sort field
            DataFlavor f[] = support.getDataFlavors();
            Transferable transferable = support.getTransferable();
            DataFlavor chosen = null;

            for( int i = 0; i < f.length; i++ ) {
                chosen = f[0];
                try {
                    Object data = transferable.getTransferData( chosen );
                    // Decide whether contains already sort field or not
                    if( data instanceof Field[] ) {
                        ListModel listModel = sortList.getModel();
                        for( int i2 = 0; i2 < listModel.getSize(); i2++ ) {
                            Object listObj = listModel.getElementAt( i2 );
                            if( (listObj instanceof SortField)
                                && ((SortField)listObj).getField().equals( ((Field[])data)[0] ) ) {
                                return false;
                            }
                        }
                    }
                } catch( Exception e ) {
                    if( BaseUtils.isDebug() ) {
                        BaseUtils.debug( e );
                    }
                }
            }

            return true;
        }

        @Override
        public boolean importData(TransferHandler.TransferSupport support) {
            // Checking again guards against drops that were not validated by a previous canImport
            // call.
            if( !canImport( support ) ) {
                return false;
            }

            // Fetch the Transferable and its data
            DataFlavor chosen = null;

            DataFlavor f[] = support.getDataFlavors();
            Transferable transferable = support.getTransferable();
            // determine what kind of data flavor on transfers and add or move appropriately
            // if the source of a dragOver was the same control then now we should do a move, because
            // a previously encountered sort field was dropped into another position.
            for( int i = 0; i < f.length; i++ ) {
                chosen = f[0];
                try {
                    Object data = transferable.getTransferData( chosen );
                    JList.DropLocation dl = (JList.DropLocation)support.getDropLocation();
                    int index = dl.getIndex();
                    // Check whether data is new or previous Field
                    if( data instanceof Field[] ) {
                        insertFields( index );
                        repaint();
                        return true;
                    } else if( data instanceof Field ) {
                        int fromIndex = sortList.getSelectedIndex();
                        if( fromIndex >= 0 && index >= 0 ) {
                            sortListModel.moveSortField( fromIndex, index );
                            sortList.repaint();
                        }
                    }
                } catch( Exception e ) {
                    if( BaseUtils.isDebug() ) {
                        BaseUtils.debug( e );
                    }
                    // Any failure to read or apply the data reports the drop as not imported.
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Coordinates drag operations
     */
    class SortListDragSource implements DragGestureListener, DragSourceListener {

        private DragSource dragSource;

        public SortListDragSource(JList<?> sortList) {
            dragSource = new DragSource();
            dragSource.createDefaultDragGestureRecognizer( sortList, DnDConstants.ACTION_MOVE, this );
        }

        @Override
        public void dragGestureRecognized(DragGestureEvent dge) {
            // Despite its name, the cursor shown during the drag is the copy drop cursor.
            Cursor dragMoveCursor = DragSource.DefaultCopyDrop;

            Object selected = null;
            int selectedIndex = sortList.getSelectedIndex();

            if( selectedIndex == -1 ) {
                return;
            }
            selected = sortListModel.getElementAt( selectedIndex );

            if( !(selected instanceof SortField) ) {
                return;
            }

            // The dragged object is the selected SortField itself, which importData recognizes as
            // a reorder inside the list.
            ObjectTransferable transferable =
                new ObjectTransferable( selected );

            dragSource.startDrag( dge, dragMoveCursor, transferable, this );
        }

        @Override
        public void dragEnter(DragSourceDragEvent dsde) {
        }

        @Override
        public void dragExit(DragSourceEvent dse) {
        }

        @Override
        public void dragOver(DragSourceDragEvent dsde) {
        }

        @Override
        public void dragDropEnd(DragSourceDropEvent dsde) {
            // A drag that ends without a successful drop, such as one released outside the list,
            // removes the selected sort field.
            if( !dsde.getDropSuccess() ) {
                removeSelectedSortField();
            }
        }

        @Override
        public void dropActionChanged(DragSourceDragEvent dsde) {
        }

    }

    /**
     * Listens for an update of the catalog (aka FieldsTree)
     */
    private class FieldTreeRefresher extends EditorUpdateListener {

        @Override
        public void onUpdate() {
            fieldTree.setCatalog( DesignerFrame.getCurrentDocument().getCatalog() );
        }
    }

    public String getDescription() {
        return Messages.getMsg( "SortRecordsDialog.description" );
    }

    public Icon getIcon() {
        return DesignerIcons.getIcon( "large/Sort_32.png" );
    }

    public static final void noOp() {
    }

    /**
     * Clearing the list model only empties the rows and does not touch the engine's sort fields;
     * updating suppresses the selection events this causes.
     */
    @Override
    public void cleanUp() {
        updating = true;
        sortDirectionFormulaField.cleanUp();
        fieldTree.setCatalog( null );
        sortListModel.clear();
        refreshListener = null;
        updating = false;
    }
}
