/*
 * Swing editor page that shows a report engine's data fields in a table, alongside a title field,
 * a description area and a checkbox for saving the datasource with the report. The static create
 * method builds the editor, marks it changed and registers it with ActiveEditorManager. The
 * constructor builds the controls, and loadEngine then fills them from the engine. Title and
 * description edits stay local until their control loses focus, then they are written to the
 * engine; while a control is focused, its own undo handler is the editor's undo target. Fields
 * arrive through the inner drop target or through insertField, and the selected row index is
 * serialized after the superclass's state.
 */
package com.inet.designer.editor.dataview;

import com.inet.designer.ActiveEditorManager;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.actions.common.DesignerAction;
import com.inet.designer.actions.menu.MenuActions;
import com.inet.designer.editor.AbstractEditor;
import com.inet.designer.editor.DataSourceManager;
import com.inet.designer.editor.SelectionModel;
import com.inet.designer.editor.ToolbarHandler;
import com.inet.designer.editor.UndoHandler;
import com.inet.designer.editor.UndoTarget;
import com.inet.designer.editor.datatransfer.TransferFlavors;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.fieldbrowser.event.BrowserEvent;
import com.inet.designer.fieldbrowser.event.BrowserListener;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.report.DatabaseField;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.ReportException;
import com.inet.swing.LaF;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.URL;

import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

/**
 * The main editor for the dataview. Shows the fields in a table and gives the user access to the datasource.
 */
public class DataViewEditor extends AbstractEditor {

    private DataViewTable fieldTable;

    private DataFieldList fieldModel;

    private JLabel titleLabel;

    private JTextField titleField;

    private JLabel descriptionLabel;

    private JTextArea descriptionArea;

    private JCheckBox copyDatasourceBox;

    private DataViewDropTarget dropTarget;

    private JScrollPane scrollPane;

    private UndoHandler titleUndoHandler;

    private UndoHandler descriptionUndoHandler;

    /**
     * Empty selection listener that the constructor assigns to selection; getSelectionModel hands
     * out whatever selection holds.
     */
    private final EmptyDataViewListener defaultSelection;

    private SelectionModel selection;

    private ToolbarHandler contextMenuHandler;

    /**
     * Created lazily by getDataSource, so it stays null until loadEngine or another caller first
     * asks for the data source.
     */
    private DataSourceManager dataSourceHandler;

    /**
     * Registered on the data source manager in loadEngine, so the table repaints whenever the
     * field browser reports a changed field.
     */
    private BrowserListener fieldListener = new BrowserListener() {
        @Override
        public void fieldChanged( BrowserEvent event ) {
            fieldTable.repaint();
        }
    };

    /**
     * Set by DataViewFrame through setFrame; until then getInternalFrame returns null.
     */
    private DataViewFrame frame;

    /**
     * creates a new editor
     * 
     * @param engine {@link Engine}
     * @param lastBrowser {@link FieldBrowser}
     */
    private DataViewEditor( Engine engine, FieldBrowser lastBrowser ) {
        // The undo handlers and text controls must exist before initComponents runs, because it
        // wires listeners onto them and calls loadEngine, which sets their text.
        super( engine, lastBrowser );
        titleUndoHandler = new UndoHandler();
        descriptionUndoHandler = new UndoHandler();

        titleLabel = new JLabel( LanguageMessages.getMessage( "Dataview.DataViewTitle" ) + ":" );
        titleField = new JTextField();
        descriptionLabel = new JLabel( LanguageMessages.getMessage( "Dataview.Description" ) + ":" );
        descriptionArea = new JTextArea();
        copyDatasourceBox = new JCheckBox( LanguageMessages.getMessage( "DocumentProperties.CopyDatasource" ) );
        defaultSelection = new EmptyDataViewListener();
        selection = defaultSelection;
        contextMenuHandler = new ToolbarHandler( this );
        initComponents();
    }

    /**
     * Initialization method.
     */
    private void initComponents() {
        setLayout( new javax.swing.BoxLayout( this, BoxLayout.Y_AXIS ) );

        // WHEN_IN_FOCUSED_WINDOW makes Alt+Up and Alt+Down fire wherever focus sits in the window,
        // not only in this panel.
        InputMap inputMap = getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
        ActionMap actionMap = getActionMap();

        JPanel contentPane = new JPanel();
        contentPane.setLayout( new GridBagLayout() );

        // The vertical BoxLayout honours maximum sizes, so the bordered content pane grows to at
        // most 650 pixels wide; its height bound comes from the title field's maximum height.
        contentPane.setMaximumSize( new Dimension( 650, titleField.getMaximumSize().height ) );

        // set up the DataFieldList

        fieldModel = new DataFieldList( getEngine() );

        // set up the DataViewTable

        fieldTable = new DataViewTable( this, fieldModel );

        // set up the actions

        DataViewActions actions = new DataViewActions( this, fieldTable );
        // Button row under the table: delete, move up, move down and edit field, with 5-pixel gaps
        // between them.
        JPanel moveButtons = new JPanel();
        DesignerAction moveUpAction = actions.getMoveUpAction();
        DesignerAction moveDownAction = actions.getMoveDownAction();
        moveButtons.setLayout( new BoxLayout( moveButtons, BoxLayout.X_AXIS ) );
        moveButtons.setOpaque( false );
        moveButtons.add( LaF.BUTTONFACTORY.createPlainButton( MenuActions.deleteAction ) );
        moveButtons.add( Box.createRigidArea( new Dimension( 5, 0 ) ) );
        moveButtons.add( LaF.BUTTONFACTORY.createPlainButton( moveUpAction ) );
        moveButtons.add( Box.createRigidArea( new Dimension( 5, 0 ) ) );
        moveButtons.add( LaF.BUTTONFACTORY.createPlainButton( moveDownAction ) );
        moveButtons.add( Box.createRigidArea( new Dimension( 5, 0 ) ) );
        JButton editButton = LaF.BUTTONFACTORY.createPlainButton( MenuActions.editFieldAction );
        editButton.setIcon( DesignerIcons.loadIcon( "edit_field_16.png" ) );
        moveButtons.add( editButton );
        // The context menu offers the move, edit, rename and delete actions, then the shared
        // edit-field action after a separator.
        JPopupMenu popupMenu = new JPopupMenu();
        // set up the key bindings

        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_UP, KeyEvent.ALT_DOWN_MASK ), "moveup" );
        // The key bindings reuse the same action objects as the buttons.
        actionMap.put( "moveup", moveUpAction );
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, KeyEvent.ALT_DOWN_MASK ), "movedown" );
        actionMap.put( "movedown", moveDownAction );
        popupMenu.add( actions.getMoveUpAction() );
        popupMenu.add( actions.getMoveDownAction() );
        popupMenu.add( actions.getEditAction() );
        popupMenu.add( actions.getRenameAction() );
        popupMenu.add( MenuActions.deleteAction );
        popupMenu.addSeparator();
        popupMenu.add( MenuActions.editFieldAction );
        fieldTable.setPopupMenu( popupMenu );

        // create scroll pane

        scrollPane = new JScrollPane( fieldTable );

        // Fixes the title field at 150 pixels for both minimum and preferred width; its grid cell
        // uses fill NONE, so it keeps that width.
        titleField.setMinimumSize( new Dimension( 150, titleField.getMinimumSize().height ) );
        titleField.setPreferredSize( new Dimension( 150, titleField.getPreferredSize().height ) );

        scrollPane.getViewport().setBackground( Color.WHITE );

        MenuActions.updateActions();

        setBackground( LaF.getEditorPageBGColor() );

        contentPane.setBorder( new LineBorder( Color.black, 1 ) );
        // The drop target sits on the scroll pane rather than the table, so drops on the empty
        // viewport below the rows are also handled; DataViewFrame switches it on and off through
        // setDropTargetActive.
        dropTarget = new DataViewDropTarget();
        scrollPane.setDropTarget( dropTarget );

        descriptionArea.setWrapStyleWord( true );
        descriptionArea.setLineWrap( true );
        JScrollPane descriptionAreaPane = new JScrollPane( descriptionArea );
        // Pins the description area to a 50-pixel minimum and preferred height, so a long text
        // scrolls instead of pushing the table down.
        descriptionAreaPane.setMinimumSize( new Dimension( descriptionAreaPane.getMinimumSize().width, 50 ) );
        descriptionAreaPane.setPreferredSize( new Dimension( descriptionAreaPane.getPreferredSize().width, 50 ) );
        // Grid rows: 0 title, 1 description, 2 checkbox, 3 table and 4 buttons; only the table row
        // has weighty 1, so it takes all extra vertical space.
        contentPane.add( titleLabel, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets( 30, 20, 15, 5 ), 0, 0 ) );
        contentPane.add( titleField, new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets( 30, 0, 15, 20 ), 0, 0 ) );
        contentPane.add( descriptionLabel,
                new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
                        0, 20, 15, 5 ), 0, 0 ) );
        contentPane.add( descriptionAreaPane,
                new GridBagConstraints( 1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 15, 20 ), 0, 0 ) );
        // The checkbox starts in column 1, so it lines up under the input column rather than under
        // the labels.
        contentPane.add( copyDatasourceBox, new GridBagConstraints( 1, 2, 2, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets( 0, 0, 15, 20 ), 0, 0 ) );
        contentPane.add( scrollPane,
                new GridBagConstraints( 0, 3, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                        new Insets( 0, 20, 5, 20 ), 0, 0 ) );
        contentPane.add( moveButtons, new GridBagConstraints( 0, 4, 2, 1, 1, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets( 0, 20, 30, 20 ), 0, 0 ) );
        // 15-pixel rigid areas keep a margin above and below the content pane.
        add( Box.createRigidArea( new Dimension( 5, 15 ) ) );
        add( contentPane );
        add( Box.createRigidArea( new Dimension( 5, 15 ) ) );

        // Must run after fieldTable exists, because loadEngine registers the field model on the
        // table.
        loadEngine( getEngine() );

        // add undoable edit listeners

        titleField.getDocument().addUndoableEditListener( titleUndoHandler.getUndoManager() );
        // On focus loss, the title is written to the engine and marked changed only if the text
        // differs from the engine's title. A failing ReportException is ignored. If the engine is
        // null, the early return also skips discarding the undo edits.
        titleField.addFocusListener( new FocusListener() {
            @Override
            public void focusLost( FocusEvent e ) {
                try {
                    setUndoTarget( (UndoTarget)null );
                    Engine engine = getEngine();
                    if( engine == null ) {
                        return;
                    }
                    String title = engine.getReportTitle();
                    // Treating a null title as empty means an untouched empty field is not counted
                    // as a change.
                    if( title == null ) {
                        title = "";
                    }
                    if( !titleField.getText().equals( title ) ) {
                        getEngine().setReportTitle( titleField.getText() );
                        markChanged( LanguageMessages.getMessage( "Dataview.DataViewTitle" ), true );
                    }
                } catch( ReportException ex ) {
                }
                // The field's undo history is discarded once the value is committed, so undo
                // inside the field cannot reach back past the committed title.
                titleUndoHandler.getUndoManager().discardAllEdits();
            }

            @Override
            public void focusGained( FocusEvent e ) {
                // Each focus gain starts a fresh undo history and makes the title's handler the
                // editor's undo target until focusLost clears it.
                titleUndoHandler.reset();
                setUndoTarget( titleUndoHandler );
            }
        } );

        // Unlike the text controls, the checkbox writes to the engine on every click and marks the
        // change at once. It clears the title's undo history but not the description's.
        copyDatasourceBox.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                try {
                    // No null check on the engine here, unlike the focus handlers.
                    getEngine().getReportProperties().setSaveDatasource( copyDatasourceBox.isSelected() );
                    markChanged( LanguageMessages.getMessage( "DocumentProperties.CopyDatasource" ), true );
                    titleUndoHandler.getUndoManager().discardAllEdits();
                } catch( ReportException ex ) {
                }
            }

        } );

        // Same commit-on-focus-loss scheme as the title, applied to the summary info comments.
        descriptionArea.getDocument().addUndoableEditListener( descriptionUndoHandler.getUndoManager() );
        descriptionArea.addFocusListener( new FocusListener() {
            @Override
            public void focusLost( FocusEvent e ) {
                try {
                    setUndoTarget( (UndoTarget)null );
                    Engine engine = getEngine();
                    if( engine == null ) {
                        return;
                    }
                    String comments = engine.getSummaryInfo().getComments();
                    if( comments == null ) {
                        comments = "";
                    }
                    // A null comment counts as empty, so clearing an already empty description
                    // does not mark a change.
                    if( !descriptionArea.getText().equals( comments ) ) {
                        getEngine().getSummaryInfo().setComments( descriptionArea.getText() );
                        markChanged( LanguageMessages.getMessage( "Dataview.Description" ), true );
                    }
                } catch( ReportException ex ) {
                }
                descriptionUndoHandler.getUndoManager().discardAllEdits();
            }

            @Override
            public void focusGained( FocusEvent e ) {
                descriptionUndoHandler.reset();
                setUndoTarget( descriptionUndoHandler );
            }
        } );
    }

    /**
     * Inserts a new field into the dataview.
     * 
     * @param field - the field to be dropped
     * @return true if field is inserted
     */
    public boolean insertField( Field field ) {
        // A false from confirmRename aborts with nothing added. Otherwise the table selects the
        // field whenever indexOfField finds it, whatever addField returned, and addField's result
        // is passed back.
        if( confirmRename( field ) ) {
            boolean inserted = fieldModel.addField( field );
            int pos = fieldModel.indexOfField( field );
            if( pos >= 0 ) {
                fieldTable.getCount();
                fieldTable.setSelectedIndex( pos );
            }
            return inserted;
        }
        return false;
    }

    @Override
    public DataSourceManager getDataSource() {
        // Lazy creation; once created, the same manager is reused, and readExternal later updates
        // its engine.
        if( dataSourceHandler == null ) {
            dataSourceHandler = new DataSourceManager( getEngine() );
        }
        return dataSourceHandler;
    }

    /*
     * checks whether the given field is already present in the datamodel
     * @return true if the field can be inserted
     */
    private boolean confirmRename( Field field ) {
        // Type 14 is checked by its column label, since such a field is cast to DatabaseField;
        // every other field is checked by its name.
        boolean ok = true;
        String name = null;
        if( field.getType() == 14 ) {
            name = ((DatabaseField)field).getColumnLabel();
        } else {
            name = field.getName();
        }
        // On a name clash the user can open the field editor through the field browser. A null
        // result from editField, or answering no, rejects the insert; the name is not checked
        // again after editing.
        if( !fieldModel.isNameAvailable( name ) ) {
            // Question dialog
            int rename = JOptionPane.showConfirmDialog( this, LanguageMessages.format( "DataView.renameField", name ),
                    UIManager.getString( "OptionPane.titleText" ), JOptionPane.YES_NO_OPTION );
            if( rename == JOptionPane.YES_OPTION ) {
                if( getFieldBrowser().getFieldEditor().editField() == null ) {
                    ok = false;
                }
            } else {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Returns the data model for the dataview table.
     * 
     * @return the DataModel instance
     */
    public DataFieldList getDataModel() {
        return fieldModel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SelectionModel getSelectionModel() {
        return selection;
    }

    /**
     * @param active boolean
     */
    void setDropTargetActive( boolean active ) {
        // Reaches the drop target that initComponents installed on the scroll pane.
        scrollPane.getDropTarget().setActive( active );
    }

    /**
     * @param fieldBrowser {@link FieldBrowser}
     * @param engine {@link Engine}
     * @param isNewEngine boolean
     * @return {@link DataViewEditor}
     */
    public static DataViewEditor create( Engine engine, FieldBrowser fieldBrowser, boolean isNewEngine ) {
        // The engine's report file is read before either branch, so a ReportException skips both
        // change marks and the editor is still named and registered. For a loaded report, the undo
        // handler is reset after the load is marked.
        DataViewEditor view = new DataViewEditor( engine, fieldBrowser );
        try {
            URL reportFile = engine.getReportFile();
            if( isNewEngine ) {
                view.markChanged( LanguageMessages.getMessage( "ReportEditor.created_new_report" ), true );
            } else {
                view.markChanged( LanguageMessages.format( "ReportEditor.loaded_report_from_", reportFile ), true );
                view.getUndoHandler().reset();
            }
        } catch( ReportException e ) {
        }

        // Registration makes the new editor known to ActiveEditorManager before it is returned.
        view.setName( LanguageMessages.getMessage( "ReportEditor.Designer_Report" ) );
        ActiveEditorManager.addEditor( view );
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadEngine( Engine engine ) {
        // Replaces fieldModel with a fresh DataFieldList for the given engine and hooks it to the
        // table. The getDataSource call here creates the manager if it does not exist yet. The
        // controls are filled in order title, description, checkbox; a ReportException leaves the
        // later ones unchanged.
        super.loadEngine( engine );
        fieldModel = new DataFieldList( engine );
        getDataSource().addBrowserListener( fieldListener );
        fieldTable.addFieldsRefreshListener( fieldModel );
        try {
            titleField.setText( engine.getReportTitle() );
            descriptionArea.setText( engine.getSummaryInfo().getComments() );
            copyDatasourceBox.setSelected( engine.getReportProperties().isSaveDatasource() );
        } catch( ReportException e ) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readExternal( ObjectInput input ) throws IOException, ClassNotFoundException {
        // The read order must mirror writeExternal: superclass state first, then the selected
        // index. loadEngine runs again so the controls reflect the engine restored by the
        // superclass. It also guarantees the data source manager exists before it is re-pointed
        // and handed to the field browser.
        super.readExternal( input );
        loadEngine( getEngine() );
        int selectedIndex = input.readInt();
        fieldTable.setSelectedIndex( selectedIndex );
        if( dataSourceHandler != null ) {
            dataSourceHandler.setEngine( getSelectedEngine() );
        }
        getFieldBrowser().setDataSource( dataSourceHandler );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeExternal( ObjectOutput output ) throws IOException {
        super.writeExternal( output );
        // Written after the superclass state, matching the read order in readExternal.
        output.writeInt( fieldTable.getSelectedIndex() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JInternalFrame getInternalFrame() {
        return frame;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshSelection() {
        int index = fieldTable.getSelectedIndex();
        fieldTable.getItem( index );
        // Shows the properties of the selected row.
        fieldTable.showFieldProperties( index );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasSelection() {
        int selectedRow = fieldTable.getSelectedIndex();
        // A selection needs at least one row and an index other than -1.
        return (fieldTable.getCount() > 0) && (selectedRow != -1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removeSelectedRow() {
        // Does nothing and returns false while the field browser owns focus. Otherwise the row at
        // the selected index is deleted and the selection stays at that index if it is still
        // valid, else moves back one. Example: deleting index 2 of 3 rows leaves 2 rows, so index
        // 1 is selected; deleting the only row selects -1.
        if( !getFieldBrowser().isFocusOwner() ) {
            int selectedIndex = fieldTable.getSelectedIndex();
            fieldTable.deleteRow( selectedIndex );
            if( selectedIndex < fieldTable.getCount() ) {
                fieldTable.setSelectedIndex( selectedIndex );
            } else {
                fieldTable.setSelectedIndex( selectedIndex - 1 );
            }
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Element[] getSelectedElements() {
        int index = fieldTable.getSelectedIndex();
        // An out-of-range or -1 index yields an empty array instead of an exception.
        if( index >= 0 && fieldModel.getItemCount() > index ) {
            Element element = fieldModel.getItem( index ).getElement();
            return new Element[]{element};
        }
        return new Element[0];
    }

    /**
     * @param dataViewFrame {@link DataViewFrame}
     */
    public void setFrame( DataViewFrame dataViewFrame ) {
        frame = dataViewFrame;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getEditorType() {
        return 15;
    }

    @Override
    public void selectElement( Element newElement ) {
        // newElement must not be null. An element whose field is not in the model leaves the
        // selection unchanged.
        int index = fieldModel.indexOfField( newElement.getField() );
        if( index != -1 ) {
            fieldTable.setSelectedIndex( index );
        }
    }

    /**
     * Drop target for the DataViewEditor.
     */
    class DataViewDropTarget extends DropTarget {
        /*
         * (non-Javadoc)
         * @see
         * java.awt.dnd.DropTarget#dragOver(java.awt.dnd.DropTargetDragEvent)
         */
        @Override
        public void dragOver( DropTargetDragEvent dtde ) {
            Transferable transferable = dtde.getTransferable();
            // Only rejects the drag when TransferFlavors cannot import the data; otherwise the
            // drag is left as is.
            if( !TransferFlavors.canImport( DataViewEditor.this, transferable ) ) {
                dtde.rejectDrag();
            }
        }

        /*
         * (non-Javadoc)
         * @see java.awt.dnd.DropTarget#drop(java.awt.dnd.DropTargetDropEvent)
         */
        @Override
        public void drop( DropTargetDropEvent dtde ) {
            DropTargetContext context = dtde.getDropTargetContext();

            int action = dtde.getDropAction();

            // The drop is accepted with the user's action before the import is tried, so a failed
            // import is reported through dropComplete(false) rather than a rejection.
            dtde.acceptDrop( action );
            Transferable transferable = dtde.getTransferable();
            TransferFlavors.TransferResult transferInformator = new TransferFlavors.TransferResult();
            if( TransferFlavors.importData( DataViewEditor.this, transferable, transferInformator ) ) {
                context.dropComplete( true );
                // After a successful import, the change is recorded and the table rereads its
                // fields.
                markChanged( LanguageMessages.getMessage( "DataView.insert_" ), true );
                fieldTable.refreshFields();
            } else {
                // The incompatibility is logged only when TransferFlavors recorded an error; a
                // plain refusal fails silently.
                if( transferInformator.getError() != null ) {
                    DesignerMessages.logException( LanguageMessages.getMessage( "copypaste.incompatible" ), transferInformator.getError() );
                }
                context.dropComplete( false );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ToolbarHandler getToolbarHandler() {
        return contextMenuHandler;
    }
}
