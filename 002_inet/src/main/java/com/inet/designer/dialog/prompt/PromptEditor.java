/*
 * Edits one prompt field model through a Swing panel: its name, prompt text, value type, and where
 * its default values come from. Default values can come from a static values table, from a
 * database field (optionally cascading from another prompt), or from an SQL query against a
 * datasource. loadPrompt copies a model into the controls, and savePrompt writes the controls back
 * into a model. The inner PromptListener handles button actions, combo changes and table
 * selection: it sets valueMode and calls updateValueSourceUI, which rebuilds valueArea for that
 * mode. Changing the value type runs applyValueTypeChange, which adjusts range settings, may
 * rebuild the values table, saves and refreshes.
 */
package com.inet.designer.dialog.prompt;

import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.editor.EditorUpdateListener;
import com.inet.designer.editor.EngineChangeListener;
import com.inet.designer.editor.EngineSource;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.FieldComboBox;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.report.CascadingSource;
import com.inet.report.CascadingValueProvider;
import com.inet.report.Database;
import com.inet.report.DatabaseField;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.DynamicValueProvider;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldValueProvider;
import com.inet.report.HasCascadingParent;
import com.inet.report.PromptField;
import com.inet.report.QueryValueProvider;
import com.inet.report.ReportException;
import com.inet.report.TableSource;
import com.inet.swing.ButtonFactory;
import com.inet.swing.InetTitleLine;
import com.inet.swing.SwingFunctions;
import com.inet.swing.control.Message;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Panel for editing the general options and the default values of a prompt field.
 */
public class PromptEditor extends JPanel
{
    /**
     * Preferred scrollable viewport size applied to every values table created in
     * rebuildValueTable.
     */
    private static final Dimension viewportSize;

    static
    {
        viewportSize = new Dimension( 200, 100 );
    }

    /**
     * Preferred size given to valueArea once in buildGeneralPanel; the mode-specific panels are
     * swapped inside that area.
     */
    private static final Dimension valueAreaSize;

    static
    {
        valueAreaSize = new Dimension( 400, 200 );
    }

    // value types that can be switched between without rebuilding the value table
    private static final int[][] compatibleTypePairs;

    /**
     * Pairs of type codes checked in either order by isCompatibleType. With {6, 7}, switching
     * between combo index 3 ("Number", code 6) and index 6 ("Currency", code 7) keeps the existing
     * values table; updateValueSourceUI also treats 7 as 6.
     */
    static
    {
        compatibleTypePairs = new int[][]{{6, 7}};
    }

    /**
     * Holds the three radio buttons that choose static, field-based or SQL-based default values.
     */
    private JPanel valueModePanel = new JPanel();

    /**
     * Hidden together with the mode buttons by updateValueSourceUI for type 14 and for password
     * prompts.
     */
    private InetTitleLine defaultValuesTitle = new InetTitleLine( Messages.getMsg( "prompt.defaultValues" ) );

    /**
     * Its contents are removed and re-added by updateValueSourceUI on every mode or type change.
     */
    private JPanel valueArea = new JPanel();

    private JRadioButton staticButton = new JRadioButton( Messages.getMsg( "prompt.static" ) );

    private JRadioButton dynamicFieldButton = new JRadioButton( Messages.getMsg( "prompt.dynamicField" ) );

    private JRadioButton dynamicSqlButton = new JRadioButton( Messages.getMsg( "prompt.dynamicSql" ) );

    /**
     * Mode read by the switch in updateValueSourceUI: 0 places the values table, 1 the field
     * panel, 2 the SQL panel. It is set by PromptListener from the action command of the clicked
     * button.
     */
    private int valueMode = 0;

    /**
     * The remove, move and add-range buttons are enabled by updateButtonStates from the table
     * selection and the model's discrete/range type.
     */
    private JButton removeButton;

    private JButton moveUpButton;

    private JButton moveDownButton;

    private JButton addRangeButton;

    private JButton addFormulaButton;

    private JTextField nameField = new JTextField();

    private JTextField promptTextField = new JTextField();

    /**
     * Item index maps to a type code through selectValueType and getValueTypeCode; indices 1 and 2
     * both mean code 11, and index 2 marks a password field.
     */
    private JComboBox valueTypeCombo = new JComboBox();

    /**
     * Model currently being edited; loadPrompt replaces it and may set it to null, which disables
     * the panel.
     */
    private PromptFieldModel promptField;

    /**
     * One listener instance is shared by the buttons, the type combo, the field boxes and the
     * table selection model, so it can be detached and re-attached by identity.
     */
    private PromptListener eventListener;

    private JScrollPane staticScroll = new JScrollPane();

    /**
     * Replaced by rebuildValueTable; the selection listener, the stored model listener and the key
     * bindings are attached again to each new instance.
     */
    private ValuesTable valuesTable;

    private JToolBar valuesToolBar = ButtonFactory.createFixedToolBar( SwingConstants.HORIZONTAL );

    /**
     * Built once and reused; holds the value field, description field and sort rows, and gets the
     * cascading row added when mode 1 is shown.
     */
    private JPanel cascadingPanel;

    private JLabel descriptionLabel;

    /**
     * The same box is added either to cascadingPanel (mode 1) or to sqlPanel (mode 2). A Swing
     * component has one parent, so adding it to one panel takes it out of the other.
     */
    private FieldComboBox cascadingFieldBox;

    private FieldComboBox valueFieldBox;

    private FieldComboBox descriptionFieldBox;

    private EngineSource<Engine> engineSource;

    private JLabel valueFieldLabel;

    private JLabel cascadingLabel;

    /**
     * Items in order: 0 Original, 1 Ascending, 2 Descending. The model stores this index via
     * setSortIndex, while the field providers use their own sort type numbers (0 ascending, 1
     * descending, 2 original).
     */
    private JComboBox sortCombo;

    /**
     * Created once, while sqlScroll and sqlPanel are recreated on every call of
     * buildValueSourcePanels, so entered SQL text survives panel rebuilds.
     */
    private SqlEditor sqlEditor;

    private JScrollPane sqlScroll;

    /**
     * Created once with the datasources known at that time; engineListener later replaces its
     * model when the engine changes.
     */
    private JComboBox datasourceCombo;

    private JPanel sqlPanel;

    /**
     * Remembered so that tables created later by rebuildValueTable get the same listener.
     */
    private TableModelListener tableModelListener;

    /**
     * External listener set through setActionListener; loadPrompt detaches it while it clicks a
     * mode button, so loading a prompt does not report a user action to it.
     */
    private ActionListener actionListener;

    private JLabel sortLabel;

    /**
     * Discrete/range type of the model, passed to each new ValuesTable; loadPrompt sets it before
     * selectValueType rebuilds the table.
     */
    private int tableType;

    /**
     * Runs when the current document's engine changes: points the three field boxes to the new
     * engine and rebuilds the datasource list in index order. A ReportException is only logged,
     * and the old datasource model then stays in place.
     */
    private EngineChangeListener engineListener = new EditorUpdateListener()
    {
        @Override
        public void engineChanged()
        {
            Engine engine = engineSource.getEngine();
            cascadingFieldBox.setEngine( engine );
            valueFieldBox.setEngine( engine );
            descriptionFieldBox.setEngine( engine );

            try
            {
                DatabaseTables databaseTables = engine.getDatabaseTables();
                ArrayList<Object> list = new ArrayList<Object>();
                for( int i = 0; i < databaseTables.getDatasourceCount(); i++ )
                {
                    list.add( databaseTables.getDatasource( i ) );
                }

                // A DefaultComboBoxModel built from an array starts with its first element
                // selected, so a previously chosen datasource is not kept.
                datasourceCombo.setModel( new DefaultComboBoxModel( list.toArray() ) );
            }
            catch( ReportException e )
            {
                DesignerLog.logDebug( e );
            }
        }
    };

    /**
     * Registers the engine listener with the current designer document before building the
     * controls. Any failure while building is shown as an error dialog instead of being thrown, so
     * the panel can end up partly built.
     */
    PromptEditor( EngineSource<Engine> engineSource, PromptFieldModel promptField )
    {
        this.engineSource = engineSource;
        DesignerFrame.getCurrentDocument().addEngineChangeListener( engineListener );

        this.promptField = promptField;
        try
        {
            buildGeneralPanel();
        }
        catch( Exception ex )
        {
            DesignerMessages.showError( ex );
        }
    }

    /**
     * Selects the combo entry for a type code and always rebuilds the values table, because the
     * table's type comes from getValueTypeCode. Codes without a case leave the selection unchanged
     * but still rebuild. Selecting fires the type combo's item listener if it is attached, which
     * is why loadPrompt detaches it around this call.
     */
    void selectValueType( int code, boolean password )
    {
        // Only the remainder modulo 128 is compared; for example 134 % 128 = 6 selects index 3
        // just like 6.
        switch( code % 128 )
        {
            case 6 :
                valueTypeCombo.setSelectedIndex( 3 );
                break;
            case 7 :
                valueTypeCombo.setSelectedIndex( 6 );
                break;
            case 8 :
                valueTypeCombo.setSelectedIndex( 5 );
                break;
            case 9 :
                valueTypeCombo.setSelectedIndex( 0 );
                break;
            case 10 :
                valueTypeCombo.setSelectedIndex( 4 );
                break;
            case 11 :
                // Code 11 is shared by two entries; the password flag decides between index 2 and
                // index 1.
                if( password )
                {
                    valueTypeCombo.setSelectedIndex( 2 );
                }
                else
                {
                    valueTypeCombo.setSelectedIndex( 1 );
                }
                break;
            case 14 :
                valueTypeCombo.setSelectedIndex( 8 );
                break;
            case 15 :
                valueTypeCombo.setSelectedIndex( 7 );
                break;
        }

        rebuildValueTable();
    }

    /**
     * Inverse of selectValueType. Indices 1 and 2 both give 11, so callers read the password flag
     * separately from index 2; with no selection (index -1) the result stays -1.
     */
    int getValueTypeCode()
    {
        int code = -1;
        switch( valueTypeCombo.getSelectedIndex() )
        {
            case 0 :
                code = 9;
                break;
            case 1 :
                code = 11;
                break;
            case 2 :
                code = 11;
                break;
            case 3 :
                code = 6;
                break;
            case 4 :
                code = 10;
                break;
            case 5 :
                code = 8;
                break;
            case 6 :
                code = 7;
                break;
            case 7 :
                code = 15;
                break;
            case 8 :
                code = 14;
                break;
        }

        return code;
    }

    String getPromptName()
    {
        return nameField.getText();
    }

    /**
     * Lays out a two-column grid: general title, name, prompt text, type, default-values title,
     * mode buttons and the value area, then builds the toolbar and the source panels. The values
     * table is placed into valueArea only by updateValueSourceUI, which first runs when loadPrompt
     * clicks a mode button.
     */
    private void buildGeneralPanel()
    {
        setLayout( new GridBagLayout() );
        eventListener = new PromptListener();

        valueTypeCombo.setName( "Dcobo_PromptValueType" );
        valueTypeCombo.addItem( Messages.getMsg( "Date" ) );
        valueTypeCombo.addItem( Messages.getMsg( "String" ) );
        valueTypeCombo.addItem( Messages.getMsg( "prompt.is_password" ) );
        valueTypeCombo.addItem( Messages.getMsg( "Number" ) );
        valueTypeCombo.addItem( Messages.getMsg( "Time" ) );
        valueTypeCombo.addItem( Messages.getMsg( "Boolean" ) );
        valueTypeCombo.addItem( Messages.getMsg( "Currency" ) );
        valueTypeCombo.addItem( Messages.getMsg( "DateTime" ) );
        valueTypeCombo.addItem( Messages.getMsg( "Binary" ) );
        // Lets the drop-down list show all nine types without scrolling.
        valueTypeCombo.setMaximumRowCount( valueTypeCombo.getItemCount() );

        nameField.setName( "Dtf_PromptName" );
        nameField.setColumns( 14 );

        promptTextField.setName( "Dtf_txtPrompting" );
        promptTextField.setColumns( 14 );

        int col = 0;
        int row = 0;

        add( new InetTitleLine( Messages.getMsg( "prompt.general_options" ) ), new GridBagConstraints( col, row++, 2, 1,
                                                                                                  0, 0,
                                                                                                  GridBagConstraints.NORTHWEST,
                                                                                                  GridBagConstraints.HORIZONTAL,
                                                                                                  new Insets( 10, 10,
                                                                                                              10, 10 ),
                                                                                                  0, 0 ) );

        // col++ puts the label in column 0 and moves to column 1; the field then uses col-- to
        // return to column 0 and row++ to move to the next row. The label/field pairs below repeat
        // this pattern.
        add( new JLabel( Messages.getMsg( "Name_" ) ), new GridBagConstraints( col++, row, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST,
                                                                          GridBagConstraints.NONE,
                                                                          new Insets( 10, 10, 10, 10 ), 0, 0 ) );
        add( nameField, new GridBagConstraints( col--, row++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 10, 10 ), 0, 0 ) );

        add( new JLabel( Messages.getMsg( "prompt.text" ) ), new GridBagConstraints( col++, row, 1, 1, 0, 0,
                                                                                GridBagConstraints.NORTHWEST,
                                                                                GridBagConstraints.NONE,
                                                                                new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        add( promptTextField, new GridBagConstraints( col--, row++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0,
                                                      0 ) );

        add( new JLabel( Messages.getMsg( "prompt.type" ) ), new GridBagConstraints( col++, row, 1, 1, 0, 0,
                                                                                GridBagConstraints.NORTHWEST,
                                                                                GridBagConstraints.NONE,
                                                                                new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        add( valueTypeCombo, new GridBagConstraints( col--, row++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0,
                                                     0 ) );

        add( defaultValuesTitle, new GridBagConstraints( col, row++, 2, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                         GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 10, 10 ),
                                                         0, 0 ) );

        // These command strings are matched literally in PromptListener.actionPerformed.
        staticButton.setActionCommand( "Static" );
        dynamicFieldButton.setActionCommand( "DynamicField" );
        dynamicSqlButton.setActionCommand( "DynamicSql" );

        staticButton.setName( "btnStaticValues" );
        dynamicFieldButton.setName( "btnDynamicField" );
        dynamicSqlButton.setName( "btnDynamicSql" );

        staticButton.addActionListener( eventListener );
        dynamicFieldButton.addActionListener( eventListener );
        dynamicSqlButton.addActionListener( eventListener );
        // A type change from the user reaches applyValueTypeChange through itemStateChanged.
        valueTypeCombo.addItemListener( eventListener );

        valueModePanel.add( staticButton );
        valueModePanel.add( dynamicFieldButton );
        valueModePanel.add( dynamicSqlButton );

        SwingFunctions.mutex( staticButton, dynamicFieldButton, dynamicSqlButton );
        // Matches the initial valueMode 0. setSelected does not fire an ActionEvent, so no layout
        // happens here.
        staticButton.setSelected( true );
        add( valueModePanel, new GridBagConstraints( col, row++, 2, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0,
                                                     0 ) );

        // The only row with weights 1.0, so it takes all extra space when the dialog grows.
        add( valueArea, new GridBagConstraints( col, row++, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                GridBagConstraints.BOTH, new Insets( 10, 10, 10, 10 ), 0, 0 ) );

        valueArea.setLayout( new GridBagLayout() );

        valueArea.setPreferredSize( valueAreaSize );

        // The remove, move and range buttons start disabled until a selection is made; the formula
        // button is never changed by updateButtonStates and stays enabled.
        removeButton = ButtonFactory.createToolBarButton( DesignerIcons.getIcon( "delete_16.png" ),
                                                          Messages.getMsg( "prompt.remove_defaultvalue" ) );
        removeButton.setActionCommand( "Remove" );
        removeButton.setName( "Remove" );
        removeButton.addActionListener( eventListener );
        removeButton.setEnabled( false );

        moveUpButton = ButtonFactory.createToolBarButton( DesignerIcons.getIcon( "arrow_up_16.png" ),
                                                          Messages.getMsg( "prompt.move_up" ) );
        moveUpButton.setActionCommand( "MoveUp" );
        moveUpButton.setName( "MoveUp" );
        moveUpButton.addActionListener( eventListener );
        moveUpButton.setEnabled( false );

        moveDownButton = ButtonFactory.createToolBarButton( DesignerIcons.getIcon( "arrow_down_16.png" ),
                                                            Messages.getMsg( "prompt.move_down" ) );
        moveDownButton.setActionCommand( "MoveDown" );
        moveDownButton.setName( "MoveDown" );
        moveDownButton.addActionListener( eventListener );
        moveDownButton.setEnabled( false );

        addRangeButton = ButtonFactory.createToolBarButton( DesignerIcons.getIcon( "range.gif" ),
                                                            Messages.getMsg( "prompt.addRange" ) );
        addRangeButton.setActionCommand( "AddRange" );
        addRangeButton.setName( "AddRange" );
        addRangeButton.addActionListener( eventListener );
        addRangeButton.setEnabled( false );

        addFormulaButton = ButtonFactory.createToolBarButton( DesignerIcons.getIcon( "formula_add.gif" ),
                                                              Messages.getMsg( "prompt.addFormula" ) );
        addFormulaButton.setActionCommand( "AddFormula" );
        addFormulaButton.setName( "AddFormula" );
        addFormulaButton.addActionListener( eventListener );
        addFormulaButton.setEnabled( true );

        valuesToolBar.add( removeButton );
        valuesToolBar.add( moveUpButton );
        valuesToolBar.add( moveDownButton );
        valuesToolBar.add( addRangeButton );
        valuesToolBar.add( addFormulaButton );

        // The source panels must exist before later code touches the field boxes; the table is
        // built for the type selected at this point.
        buildValueSourcePanels();
        rebuildValueTable();
    }

    /**
     * On the first call, creates the field-based panel with its combos and item listeners. On
     * every call, reads the engine's datasources and builds a fresh SQL panel around the single
     * sqlEditor; the datasource combo is created only once. When getDatabaseTables throws,
     * sqlPanel keeps its previous value, which on the first call is null.
     */
    private void buildValueSourcePanels()
    {
        if( cascadingPanel == null )
        {
            cascadingPanel = new JPanel();
            cascadingPanel.setLayout( new GridBagLayout() );

            cascadingLabel = new JLabel( Messages.getMsg( "prompt.cascadingParent" ) );
            // Built with a "none" entry selected, so no cascading parent is the default.
            cascadingFieldBox = new FieldComboBox( 8, engineSource.getEngine(), true,
                                                   FieldComboBox.noneLabel );
            cascadingFieldBox.setName( "cascading" );
            cascadingFieldBox.selectNoneItem();

            valueFieldLabel = new JLabel( Messages.getMsg( "prompt.valueField" ) );
            cascadingPanel.add( valueFieldLabel, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                                         GridBagConstraints.NONE,
                                                                         new Insets( 10, 10, 10, 10 ), 0, 0 ) );
            // Unlike the cascading and description boxes, this one gets no "none" entry.
            valueFieldBox = new FieldComboBox( 1, engineSource.getEngine(), true );
            valueFieldBox.setName( "valueFieldBox" );
            cascadingPanel.add( valueFieldBox, new GridBagConstraints( 1, 1, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
                                                                       GridBagConstraints.BOTH,
                                                                       new Insets( 10, 10, 10, 10 ), 0, 0 ) );

            // Fields whose table source is defined by SQL are dropped right after the box is
            // filled.
            removeSqlFields();

            descriptionLabel = new JLabel( Messages.getMsg( "prompt.descriptionField" ) );
            cascadingPanel.add( descriptionLabel, new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                                          GridBagConstraints.NONE,
                                                                          new Insets( 10, 10, 10, 10 ), 0, 0 ) );
            descriptionFieldBox = new FieldComboBox( 1, engineSource.getEngine(), true,
                                                     FieldComboBox.noneLabel );
            descriptionFieldBox.setName( "descriptionFieldBox" );
            descriptionFieldBox.selectNoneItem();
            cascadingPanel.add( descriptionFieldBox, new GridBagConstraints( 1, 2, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
                                                                             GridBagConstraints.BOTH,
                                                                             new Insets( 10, 10, 10, 10 ), 0, 0 ) );
            sortLabel = new JLabel( Messages.getMsg( "prompt.sort_type" ) );
            cascadingPanel.add( sortLabel, new GridBagConstraints( 0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                                   GridBagConstraints.NONE,
                                                                   new Insets( 10, 10, 10, 10 ), 0, 0 ) );
            sortCombo = new JComboBox();
            sortCombo.addItem( Messages.getMsg( "SortRecordsDialog.Original" ) );
            sortCombo.addItem( Messages.getMsg( "SortRecordsDialog.Ascending" ) );
            sortCombo.addItem( Messages.getMsg( "SortRecordsDialog.Descending" ) );
            cascadingPanel.add( sortCombo, new GridBagConstraints( 1, 3, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
                                                                   GridBagConstraints.BOTH,
                                                                   new Insets( 10, 10, 10, 10 ), 0, 0 ) );

            // Attached once here; updateValueSourceUI later detaches and re-attaches them around
            // its rebuilds.
            valueFieldBox.addItemListener( eventListener );
            cascadingFieldBox.addItemListener( eventListener );
        }

        ArrayList<Datasource> list = null;
        try
        {
            DatabaseTables databaseTables = engineSource.getEngine().getDatabaseTables();

            if( sqlEditor == null )
            {
                sqlEditor = new SqlEditor();
                sqlEditor.setName( "sqleditor" );
            }
            // A new scroll pane wraps the same editor; Swing moves the editor out of any previous
            // scroll pane.
            sqlScroll = new JScrollPane( sqlEditor );

            list = new ArrayList<Datasource>();
            for( int i = 0; i < databaseTables.getDatasourceCount(); i++ )
            {
                list.add( databaseTables.getDatasource( i ) );
            }

            if( datasourceCombo == null )
            {
                datasourceCombo = new JComboBox( list.toArray() );
                datasourceCombo.setName( "datasourceComboBox" );
            }
            sqlPanel = new JPanel( new GridBagLayout() );
            // The datasource selector is shown only when more than one datasource exists. With a
            // single datasource the combo still holds it, and savePrompt reads its selection.
            if( list.size() > 1 )
            {
                JLabel dsLabel = new JLabel( Messages.getMsg( "prompt.datasource" ) );
                sqlPanel.add( dsLabel, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                               GridBagConstraints.NONE,
                                                               new Insets( 10, 10, 10, 10 ), 0, 0 ) );
                sqlPanel.add( datasourceCombo, new GridBagConstraints( 1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                                       GridBagConstraints.NONE,
                                                                       new Insets( 10, 10, 10, 10 ), 0, 0 ) );
            }
            // Row 0 is left free for the cascading label and box, which updateValueSourceUI adds
            // in mode 2.
            sqlPanel.add( sqlScroll, new GridBagConstraints( 0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                             GridBagConstraints.BOTH,
                                                             new Insets( 10, 10, 10, 10 ), 0, 0 ) );
        }
        catch( ReportException e )
        {
            DesignerLog.logDebug( e );
        }
    }

    /**
     * Walks backwards so that removing an item does not shift the indices still to be visited.
     * Null entries (such as a "none" item) are skipped, and a field is removed when its table
     * source has non-null SQL.
     */
    private void removeSqlFields()
    {
        for( int i = valueFieldBox.getItemCount() - 1; i >= 0; i-- )
        {
            DatabaseField item = (DatabaseField)valueFieldBox.getFieldAt( i );
            if( item != null && item.getTableSource().getSql() != null )
            {
                valueFieldBox.removeItemAt( i );
            }
        }
    }

    /**
     * Prunes parent candidates: a prompt whose provider chain leads back to the edited prompt, a
     * prompt without any default value provider, and the edited prompt itself. The continue stops
     * a second removal at the same index after the first one.
     */
    private void removeInvalidCascadingItems()
    {
        for( int i = cascadingFieldBox.getItemCount() - 1; i >= 0; i-- )
        {
            PromptField item = (PromptField)cascadingFieldBox.getFieldAt( i );
            if( item != null )
            {
                DynamicValueProvider defaultValueProvider = item.getDefaultValueProvider();
                if( (defaultValueProvider instanceof HasCascadingParent && promptField != null
                    && createsCycle( promptField.getPromptField(), (HasCascadingParent)defaultValueProvider ) ) )
                {
                    cascadingFieldBox.removeItemAt( i );
                    continue;
                }
                if( defaultValueProvider == null || (promptField != null && item == promptField.getPromptField() ) )
                {
                    cascadingFieldBox.removeItemAt( i );
                }
            }
        }
    }

    /**
     * Follows the chain of cascading parents starting at parent.getParent(). Returns true when the
     * chain reaches selectedField or visits a field twice, and false when it ends in null or at a
     * field whose provider has no parent. Example: editing A, candidate C has parent B and B has
     * parent A; the walk visits B, then A == A, so the result is true.
     */
    private static boolean createsCycle( PromptField selectedField, HasCascadingParent parent )
    {
        PromptField dependecyField = parent.getParent();
        ArrayList<PromptField> cycleCheck = new ArrayList<>();
        while( dependecyField != null )
        {
            // Stops an existing loop among other prompts from making the walk run forever.
            if( cycleCheck.contains( dependecyField ) )
            {
                return true;
            }
            cycleCheck.add( dependecyField );

            if( dependecyField == selectedField )
            {
                return true;
            }

            DynamicValueProvider defaultValueProvider = dependecyField.getDefaultValueProvider();
            if( defaultValueProvider instanceof HasCascadingParent )
            {
                dependecyField = ((HasCascadingParent)defaultValueProvider).getParent();
            }
            else
            {
                return false;
            }
        }
        return false;
    }

    /**
     * Result handed from the background check to done(): whether a named datasource exists and
     * whether the last such datasource is database-backed.
     */
    private class SourceStatus
    {
        private boolean datasourcePresent = false;

        private boolean databaseSource = false;

        public SourceStatus( boolean datasourcePresent, boolean databaseSource )
        {
            this.datasourcePresent = datasourcePresent;
            this.databaseSource = databaseSource;
        }

        public boolean hasDatasource()
        {
            return datasourcePresent;
        }

        public boolean isDatabaseSource()
        {
            return databaseSource;
        }
    }

    /**
     * Detaches the field box listeners, clears valueArea and rebuilds the source panels. For type
     * 14 or password prompts it hides the default-value controls. Otherwise it filters the value
     * box by type, starts the background datasource check, fills valueArea for valueMode, fires
     * "PromptVerify" and re-attaches the listeners last, so the rebuilding itself does not trigger
     * item events.
     */
    private void updateValueSourceUI()
    {
        valueFieldBox.removeItemListener( eventListener );
        cascadingFieldBox.removeItemListener( eventListener );
        valueArea.removeAll();
        buildValueSourcePanels();

        int valueType = promptField.getPromptType();

        // Type 7 uses the same field filter as 6, matching compatibleTypePairs.
        if( valueType == 7 )
        {
            valueType = 6;
        }
        // Type 14 is combo index 8 ("Binary"); these types and password prompts get no default
        // values at all.
        if( valueType == 14 || promptField.isPasswordField() )
        {
            defaultValuesTitle.setVisible( false );
            dynamicFieldButton.setVisible( false );
            staticButton.setVisible( false );
            dynamicSqlButton.setVisible( false );
            valueArea.setEnabled( false );
        }
        else
        {
            defaultValuesTitle.setVisible( true );
            dynamicFieldButton.setVisible( true );
            staticButton.setVisible( true );
            dynamicSqlButton.setVisible( true );
            valueArea.setEnabled( true );
            valueFieldBox.setTypeFilterMask( FieldComboBox.fieldTypeToMask( valueType ) );
            removeSqlFields();

            // Checks the datasources on a worker thread; done() then runs on the event thread and
            // enables the dynamic mode buttons.
            new SwingWorker<SourceStatus, Object>()
            {
                protected SourceStatus loadSourceStatus() throws Exception
                {
                    boolean datasourcePresent = false;
                    boolean databaseSource = false;

                    try
                    {
                        Engine engine = engineSource.getEngine();
                        int datasourceCount = engine.getDatabaseTables().getDatasourceCount();
                        for( int i = 0; i < datasourceCount; i++ )
                        {
                            Datasource ds = engine.getDatabaseTables().getDatasource( i );

                            if( ds.getDataSourceConfigurationName() != null )
                            {
                                if( ds.getDataSourceConfigurationName().length() > 0 )
                                {
                                    // Any datasource with a non-empty configuration name sets the
                                    // presence flag.
                                    datasourcePresent = true;

                                    // Overwritten on each named datasource, so the last one
                                    // decides. Example: two named datasources, the first a
                                    // Database and the second not, gives databaseSource false.
                                    databaseSource = ds.getDataFactory() instanceof Database;
                                }
                            }
                        }
                    }
                    catch( ReportException e )
                    {
                        DesignerLog.logDebug( e );
                        // On failure both flags are false, so both dynamic buttons stay disabled.
                        return new SourceStatus( false, false );
                    }

                    return new SourceStatus( datasourcePresent, databaseSource );
                }

                @Override
                protected void done()
                {
                    try
                    {
                        SourceStatus status = get();
                        if( status != null )
                        {
                            // SQL mode needs a named datasource that is a database; field mode
                            // needs candidates in valueFieldBox (counted when done() runs) and a
                            // database source. An exception from get() is ignored and both buttons
                            // stay disabled.
                            dynamicSqlButton.setEnabled( status.hasDatasource() && status.isDatabaseSource() );

                            dynamicFieldButton.setEnabled( valueFieldBox.getItemCount() > 0
                                && status.isDatabaseSource() );
                        }
                    }
                    catch( Exception ex )
                    {
                    }
                }

                @Override
                protected SourceStatus doInBackground() throws Exception
                {
                    return loadSourceStatus();
                }
            }.execute();

            // These run before done(). This method runs on the event thread, and done() is queued
            // there, so done() can only run after this method returns and its result is not
            // overwritten here.
            dynamicSqlButton.setEnabled( false );
            dynamicFieldButton.setEnabled( false );
            datasourceCombo.setEnabled( true );
            sqlEditor.setEnabled( true );
            sqlEditor.setEditable( true );
            switch( valueMode )
            {
                case 0 :
                    // A new scroll pane wraps the current table, so a table replaced by
                    // rebuildValueTable is the one shown.
                    staticScroll = new JScrollPane( valuesTable );
                    staticScroll.setViewportView( valuesTable );

                    valueArea.add( valuesToolBar, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                                          GridBagConstraints.HORIZONTAL,
                                                                          new Insets( 0, 0, 0, 0 ), 0, 0 ) );
                    valueArea.add( staticScroll, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                                         GridBagConstraints.BOTH,
                                                                         new Insets( 0, 0, 0, 0 ), 0, 0 ) );
                    break;
                case 1 :
                    // With no value fields, every field-mode control is disabled and the
                    // description box is emptied.
                    if( valueFieldBox.getItemCount() == 0 )
                    {
                        valueFieldLabel.setEnabled( false );
                        valueFieldBox.setEnabled( false );
                        cascadingLabel.setEnabled( false );
                        cascadingFieldBox.setEnabled( false );
                        descriptionLabel.setEnabled( false );
                        descriptionFieldBox.removeAllItems();
                        descriptionFieldBox.setEnabled( false );
                        sortCombo.setEnabled( false );
                        sortLabel.setEnabled( false );
                    }
                    else
                    {
                        valueFieldLabel.setEnabled( true );
                        valueFieldBox.setEnabled( true );
                        cascadingLabel.setEnabled( true );
                        cascadingFieldBox.setEnabled( true );
                        // The box is set to null and then back to the current engine, and
                        // removeInvalidCascadingItems then prunes the candidate list.
                        cascadingFieldBox.setEngine( null );
                        cascadingFieldBox.setEngine( engineSource.getEngine() );
                        if( cascadingFieldBox.getSelectedField() == null )
                        {
                            cascadingFieldBox.selectNoneItem();
                        }
                        descriptionLabel.setEnabled( true );
                        descriptionFieldBox.setEnabled( true );

                        if( descriptionFieldBox.getSelectedField() == null )
                        {
                            descriptionFieldBox.selectNoneItem();
                        }
                        // Restricts description choices to the table of the selected value field.
                        filterDescriptionItems();
                        sortCombo.setEnabled( true );
                        sortLabel.setEnabled( true );
                    }

                    removeInvalidCascadingItems();

                    // Adding the cascading label and box here takes them out of sqlPanel if mode 2
                    // was shown before.
                    cascadingPanel.add( cascadingLabel, new GridBagConstraints( 0, 0, 1, 1, 0, 0,
                                                                                GridBagConstraints.NORTHWEST,
                                                                                GridBagConstraints.NONE,
                                                                                new Insets( 10, 10, 10, 10 ), 0, 0 ) );
                    cascadingPanel.add( cascadingFieldBox, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0,
                                                                                   GridBagConstraints.NORTHWEST,
                                                                                   GridBagConstraints.BOTH,
                                                                                   new Insets( 10, 10, 10, 10 ), 0,
                                                                                   0 ) );

                    valueArea.add( cascadingPanel, new GridBagConstraints( 0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                                           GridBagConstraints.BOTH,
                                                                           new Insets( 0, 0, 0, 0 ), 0, 0 ) );
                    break;
                case 2 :
                    // In SQL mode the cascading box is enabled only when the value field box has
                    // candidates.
                    if( valueFieldBox.getItemCount() > 0 )
                    {
                        cascadingFieldBox.setEnabled( true );
                        cascadingFieldBox.setEngine( null );
                        cascadingFieldBox.setEngine( engineSource.getEngine() );
                    }
                    else
                    {
                        cascadingFieldBox.setEnabled( false );
                    }

                    removeInvalidCascadingItems();
                    // Same cascading row, now placed at row 0 of sqlPanel, which
                    // buildValueSourcePanels left free.
                    sqlPanel.add( cascadingLabel, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                                          GridBagConstraints.NONE,
                                                                          new Insets( 10, 10, 10, 10 ), 0, 0 ) );
                    sqlPanel.add( cascadingFieldBox, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
                                                                             GridBagConstraints.BOTH,
                                                                             new Insets( 10, 10, 10, 10 ), 0, 0 ) );

                    valueArea.add( sqlPanel, new GridBagConstraints( 0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                                     GridBagConstraints.BOTH,
                                                                     new Insets( 0, 0, 0, 0 ), 0, 0 ) );
                    break;
            }
            validate();
            repaint();

            // The old and new values differ (0 and 1), so the property change is always delivered;
            // equal values would be skipped.
            firePropertyChange( "PromptVerify", 0, 1 );

            cascadingFieldBox.addItemListener( eventListener );
            valueFieldBox.addItemListener( eventListener );
        }
    }

    /**
     * Detaches the item listeners when the panel leaves the component hierarchy.
     */
    @Override
    public void removeNotify()
    {
        super.removeNotify();
        valueFieldBox.removeItemListener( eventListener );
        cascadingFieldBox.removeItemListener( eventListener );
    }

    /**
     * The last table row is never moved or removed. Example with 4 rows (last = 3): selecting row
     * 0 enables down and remove; row 2 enables up and remove but not down, because 2 < 2 fails;
     * row 3 enables none of the three.
     */
    private void updateButtonStates()
    {
        addRangeButton.setEnabled( hasDefaultValues() );

        int current = valuesTable.getSelectedRow();
        int last = valuesTable.getRowCount() - 1;

        moveDownButton.setEnabled( current != -1 && current < last - 1 );
        moveUpButton.setEnabled( current > 0 && current != last );
        removeButton.setEnabled( current != -1 && current != last );
    }

    /**
     * True when the model's discrete/range type is non-zero; this decides whether ranges can be
     * added.
     */
    private boolean hasDefaultValues()
    {
        return promptField.getDiscreteOrRangeType() != 0;
    }

    /**
     * Re-reads the current model into the controls.
     */
    void reload()
    {
        loadPrompt( promptField );
    }

    /**
     * applies the value type chosen in the dialog to the {@link PromptFieldModel} managed by this dialog.
     */
    void applyValueTypeChange()
    {
        int valueTypeCode = getValueTypeCode();
        boolean password = valueTypeCombo.getSelectedIndex() == 2;

        // Code 11 (string or password) turns on a range with minimum 0 and no maximum; any other
        // type clears a range that was in use.
        if( valueTypeCode == 11 )
        {
            promptField.setMinRangeValue( 0 );
            promptField.setMaxRangeValue( null );
            promptField.setUseRange( true );
        }
        else if( promptField.isUseRange() )
        {
            promptField.setMinRangeValue( null );
            promptField.setMaxRangeValue( null );
            promptField.setUseRange( false );
        }

        // Compares the model's old type with the new code, so it must run before setPromptType.
        // Example: 6 to 7 keeps the table, and 6 to 9 rebuilds it. Switching between string and
        // password compares 11 with 11, which is not a listed pair, so the table is rebuilt.
        if( !isCompatibleType( promptField.getPromptType(), valueTypeCode ) )
        {
            rebuildValueTable();
        }

        promptField.setPromptType( valueTypeCode );
        promptField.setPasswordField( password );
        updateButtonStates();
        try
        {
            // Writes the controls into the model before the UI is rebuilt for the new type; a
            // failure is logged and the refresh still happens.
            savePrompt( promptField );
        }
        catch( Exception ex )
        {
            DesignerMessages.logException( ex.getMessage(), ex );
        }
        updateValueSourceUI();
        getRootPane().repaint();
    }

    /**
     * Symmetric lookup in compatibleTypePairs; identical codes match only if listed as a pair.
     */
    private boolean isCompatibleType( int typeA, int typeB )
    {
        for( int pairIndex = 0; pairIndex < compatibleTypePairs.length; pairIndex++ )
        {
            int[] pair = compatibleTypePairs[pairIndex];
            if( (pair[0] == typeA && pair[1] == typeB) || (pair[0] == typeB && pair[1] == typeA) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a new table for the current type and tableType, and re-attaches the selection
     * listener, the stored model listener and the key bindings. The new table is shown only when
     * updateValueSourceUI next wraps it in mode 0.
     */
    private void rebuildValueTable()
    {
        valuesTable = new ValuesTable( getValueTypeCode(), tableType );
        valuesTable.getSelectionModel().addListSelectionListener( eventListener );

        if( tableModelListener != null )
        {
            valuesTable.getModel().addTableModelListener( tableModelListener );
        }

        valuesTable.setPreferredScrollableViewportSize( viewportSize );

        new TableKeyBindings( valuesTable, engineSource.getEngine(), getValueTypeCode() ).bindKeys( valuesTable.getInputMap(),
                                                                                     valuesTable.getActionMap() );
    }

    /**
     * Returns an error message with level 1 when the name is empty, otherwise null.
     */
    public Message validateName( boolean force )
    {
        if( nameField.getText().length() == 0 )
        {
            return new Message( 1, Messages.getMsg( "name_not_defined" ) );
        }

        return null;
    }

    /**
     * A null model disables the panel, empties valueArea and hides the default-value controls.
     * Otherwise it sets tableType first, because selectValueType rebuilds the table with it. It
     * then fills the fields from the model and clicks the mode button that matches the model's
     * provider, which makes PromptListener lay out the value area.
     */
    void loadPrompt( PromptFieldModel promptField )
    {
        this.promptField = promptField;
        setEnabled( promptField != null );
        if( promptField == null )
        {
            valueArea.removeAll();
            defaultValuesTitle.setVisible( false );
            dynamicFieldButton.setVisible( false );
            staticButton.setVisible( false );
            valueArea.setEnabled( false );

            return;
        }

        setTableType( this.promptField.getDiscreteOrRangeType() );

        DynamicValueProvider dynamicValueProvider = null;

        // The model's stored value, description and sort settings are applied first; a field
        // provider below overrides them.
        valueFieldBox.selectField( this.promptField.getValueField() );

        descriptionFieldBox.selectField( this.promptField.getDescriptionField() );

        int sortIndex = this.promptField.getSortIndex();
        sortCombo.setSelectedIndex( sortIndex );

        sqlEditor.setText( this.promptField.getSql() );
        // Parameters of a stored procedure keep their name and type, so both controls are made
        // read-only.
        boolean isOverLoad = this.promptField.getPromptField().isParameterOfStoredProcedure();

        nameField.setText( this.promptField.getName() );
        nameField.setEditable( !isOverLoad );

        promptTextField.setText( this.promptField.getPromptText() );

        // Detached so that selecting the loaded type does not run applyValueTypeChange and save
        // into the model.
        valueTypeCombo.removeItemListener( eventListener );
        selectValueType( this.promptField.getPromptType(), this.promptField.isPasswordField() );
        valueTypeCombo.setEnabled( !isOverLoad );
        valueTypeCombo.addItemListener( eventListener );

        dynamicValueProvider = this.promptField.getDefaultValueProvider();
        if( dynamicValueProvider == null )
        {
            // doClick goes through eventListener, which sets valueMode 0 and rebuilds the area;
            // the external listener is detached so it sees no click.
            staticButton.removeActionListener( actionListener );
            staticButton.doClick();
            staticButton.addActionListener( actionListener );

            // Runs after doClick has placed the table, and fills it from the model.
            valuesTable.readValues( this.promptField );
        }
        else if( dynamicValueProvider instanceof FieldValueProvider )
        {
            dynamicFieldButton.removeActionListener( actionListener );
            dynamicFieldButton.doClick();
            dynamicFieldButton.addActionListener( actionListener );

            FieldValueProvider fieldValueProvider = (FieldValueProvider)dynamicValueProvider;

            valueFieldBox.selectField( fieldValueProvider.getValues() );

            DatabaseField descriptionField = fieldValueProvider.getDescriptions();
            if( descriptionField == null )
            {
                descriptionFieldBox.selectNoneItem();
            }
            else
            {
                descriptionFieldBox.selectField( descriptionField );
            }
            int sortType = fieldValueProvider.getSortType();
            // Maps the provider's sort numbers to combo entries by their text: 0 Ascending, 1
            // Descending, 2 Original.
            switch( sortType )
            {
                case 0 :
                    sortCombo.setSelectedItem( Messages.getMsg( "SortRecordsDialog.Ascending" ) );
                    break;
                case 1 :
                    sortCombo.setSelectedItem( Messages.getMsg( "SortRecordsDialog.Descending" ) );
                    break;
                case 2 :
                    sortCombo.setSelectedItem( Messages.getMsg( "SortRecordsDialog.Original" ) );
                    break;
            }
        }
        else if( dynamicValueProvider instanceof QueryValueProvider )
        {
            dynamicSqlButton.removeActionListener( actionListener );
            dynamicSqlButton.doClick();
            dynamicSqlButton.addActionListener( actionListener );

            QueryValueProvider valueProvider = (QueryValueProvider)dynamicValueProvider;
            sqlEditor.setText( valueProvider.getQuery() );
            Datasource ds = valueProvider.getDatasource();
            datasourceCombo.setSelectedItem( ds );
        }
        else
        {
            // Unknown provider types fall back to static mode without reading values into the
            // table.
            DesignerLog.logDebug( "Could not parse DynamicValueProvider for editing" );
            staticButton.removeActionListener( actionListener );
            staticButton.doClick();
            staticButton.addActionListener( actionListener );
        }

        // Selects the provider's parent when it has one, otherwise the "none" entry.
        if( dynamicValueProvider instanceof HasCascadingParent )
        {
            cascadingFieldBox.selectField( ((HasCascadingParent)dynamicValueProvider).getParent() );
        }
        else
        {
            cascadingFieldBox.selectNoneItem();
        }
        updateButtonStates();
    }

    PromptFieldModel getPromptField()
    {
        return promptField;
    }

    /**
     * Returns the localized general-options title instead of a stored component name.
     */
    @Override
    public String getName()
    {
        return Messages.getMsg( "prompt.general_options" );
    }

    /**
     * Enables or disables the whole container through DesignerUtils rather than only this panel.
     */
    @Override
    public void setEnabled( boolean enabled )
    {
        DesignerUtils.setContainerEnabled( this, enabled );
    }

    /**
     * Saves the entered values into the given prompt field model.
     */
    public void savePrompt( PromptFieldModel promptField )
    {
        // Commits an open cell edit first so a value still being typed reaches the table before
        // writeValues.
        stopTableEditing();
        promptField.setName( nameField.getText() );
        promptField.setPromptText( promptTextField.getText() );

        // Static mode clears the provider and stores the table rows. Field mode builds a provider
        // only when a value field is chosen. SQL mode always builds a query provider, and its
        // parent may be null.
        if( staticButton.isSelected() )
        {
            promptField.setDefaultValueProvider( null );
            valuesTable.writeValues( promptField );
        }
        else if( dynamicFieldButton.isSelected() )
        {
            if( valueFieldBox.getSelectedField() != null )
            {
                int sortType = 0;
                // The sort items are the strings added in buildValueSourcePanels; they are matched
                // by text and mapped to provider codes, so "Ascending" (combo index 1) becomes
                // sort type 0. No match keeps 0.
                String selectedItem = (String)sortCombo.getSelectedItem();
                if( selectedItem.equals( Messages.getMsg( "SortRecordsDialog.Ascending" ) ) )
                {
                    sortType = 0;
                }
                else if( selectedItem.equals( Messages.getMsg( "SortRecordsDialog.Descending" ) ) )
                {
                    sortType = 1;
                }
                else if( selectedItem.equals( Messages.getMsg( "SortRecordsDialog.Original" ) ) )
                {
                    sortType = 2;
                }
                Field field = cascadingFieldBox.getSelectedField();
                if( field != null )
                {
                    // A chosen parent yields a CascadingValueProvider that uses the parent's own
                    // provider as its source; without a parent a plain FieldValueProvider is used.
                    PromptField cascadingField = (PromptField)field;
                    promptField.setDefaultValueProvider(
                                   new CascadingValueProvider(
                                                               cascadingField,
                                                               (CascadingSource)cascadingField.getDefaultValueProvider(),
                                                               (DatabaseField)valueFieldBox.getSelectedField(),
                                                               (DatabaseField)descriptionFieldBox.getSelectedField(),
                                                               sortType ) );
                }
                else
                {
                    promptField.setDefaultValueProvider( new FieldValueProvider( (DatabaseField)valueFieldBox.getSelectedField(),
                                                           (DatabaseField)descriptionFieldBox.getSelectedField(), sortType ) );
                }
            }
        }
        else if( dynamicSqlButton.isSelected() )
        {
            QueryValueProvider provider = new QueryValueProvider( sqlEditor.getText(),
                                                                  (Datasource)datasourceCombo.getSelectedItem() );
            provider.setParent( (PromptField)cascadingFieldBox.getSelectedField() );
            promptField.setDefaultValueProvider( provider );
        }

        // SQL, cascading parent, description, value field and sort index are stored whatever the
        // mode, so they are still in the model after switching modes.
        if( sqlEditor != null )
        {
            promptField.setSql( sqlEditor.getText() );
        }
        else
        {
            promptField.setSql( null );
        }

        promptField.setCascadingParent( (PromptField)cascadingFieldBox.getSelectedField() );
        promptField.setDescriptionField( (DatabaseField)descriptionFieldBox.getSelectedField() );
        promptField.setValueField( (DatabaseField)valueFieldBox.getSelectedField() );

        // Stores the combo index (0 Original, 1 Ascending, 2 Descending), not the provider sort
        // code.
        promptField.setSortIndex( sortCombo.getSelectedIndex() );
    }

    void addNameKeyListener( KeyListener l )
    {
        nameField.addKeyListener( l );
    }

    /**
     * Inserts before the last row, which updateButtonStates also keeps fixed, and places the popup
     * just below the toolbar in screen coordinates.
     */
    private void showAddRangeDialog()
    {
        int last = valuesTable.getRowCount() - 1;
        Point toolbarPos = valuesToolBar.getLocationOnScreen();
        toolbarPos.y += valuesToolBar.getHeight();
        valuesTable.insertRangeAt( last, toolbarPos );
    }

    /**
     * Like showAddRangeDialog, inserts before the last row, using the current engine for the
     * formula.
     */
    private void showAddFormulaDialog()
    {
        int last = valuesTable.getRowCount() - 1;
        valuesTable.insertFormulaDefaultAt( last, engineSource.getEngine() );
    }

    /**
     * Ends an active cell edit so its value is in the model before rows move, are removed or are
     * saved.
     */
    private void stopTableEditing()
    {
        TableCellEditor cellEditor = valuesTable.getCellEditor();
        if( cellEditor != null && valuesTable.isEditing() )
        {
            cellEditor.stopCellEditing();
        }
    }

    /**
     * Dispatches actions by command string, reacts only to SELECTED item events, and updates the
     * toolbar when the table selection changes.
     */
    private class PromptListener implements ActionListener, ItemListener, ListSelectionListener
    {

        @Override
        public void actionPerformed( ActionEvent e )
        {
            if( e.getActionCommand().equals( "DynamicField" ) )
            {
                valueMode = 1;
                updateValueSourceUI();
            }
            else if( e.getActionCommand().equals( "Static" ) )
            {
                valueMode = 0;
                updateValueSourceUI();
            }
            else if( e.getActionCommand().equals( "DynamicSql" ) )
            {
                valueMode = 2;
                updateValueSourceUI();
            }
            else if( e.getActionCommand().equals( "Cascading" ) )
            {
                valueMode = 3;
                updateValueSourceUI();
            }
            else if( e.getActionCommand().equals( "MoveDown" ) )
            {
                // Editing is stopped before moving so the edited value moves with its row.
                // Example: row 1 moves to 2 and the selection follows to 2.
                int current = valuesTable.getSelectedRow();
                stopTableEditing();
                ((DefaultTableModel)valuesTable.getModel()).moveRow( current, current, current + 1 );
                valuesTable.getSelectionModel().setSelectionInterval( current + 1, current + 1 );
            }
            else if( e.getActionCommand().equals( "MoveUp" ) )
            {
                int current = valuesTable.getSelectedRow();
                stopTableEditing();
                ((DefaultTableModel)valuesTable.getModel()).moveRow( current, current, current - 1 );
                valuesTable.getSelectionModel().setSelectionInterval( current - 1, current - 1 );
            }
            else if( e.getActionCommand().equals( "Remove" ) )
            {
                stopTableEditing();
                valuesTable.removeSelectedRows();
            }
            else if( e.getActionCommand().equals( "AddRange" ) )
            {
                stopTableEditing();
                showAddRangeDialog();
            }
            else if( e.getActionCommand().equals( "AddFormula" ) )
            {
                stopTableEditing();
                showAddFormulaDialog();
            }
            else if( e.getActionCommand().equals( "DiscreteValue" ) )
            {
                // Applies the type change, which already saves, then saves once more; failures are
                // only logged.
                applyValueTypeChange();
                try
                {
                    savePrompt( promptField );
                }
                catch( Exception ex )
                {
                    DesignerMessages.logInfo( ex.getMessage() );
                }
            }
            else if( e.getActionCommand().equals( "RangeValue" ) || e.getActionCommand().equals( "RangeValue" ) )
            {
                try
                {
                    savePrompt( promptField );
                }
                catch( Exception ex )
                {
                    DesignerMessages.logInfo( ex.getMessage() );
                }
            }
            // Checked after the command dispatch and copies the name into the model when the event
            // came from the name field.
            if( e.getSource() == nameField )
            {
                promptField.setName( nameField.getText() );
            }
        }

        @Override
        public void itemStateChanged( ItemEvent e )
        {
            // Combos also send DESELECTED for the old item; only the new selection is handled.
            if( e.getStateChange() == ItemEvent.SELECTED )
            {
                if( e.getSource() == valueTypeCombo )
                {
                    applyValueTypeChange();
                }
                else if( e.getSource() == valueFieldBox || e.getSource() == cascadingFieldBox )
                {
                    // Listeners are detached while the description box is refiltered, so changes
                    // to the boxes do not re-enter this method.
                    valueFieldBox.removeItemListener( this );
                    cascadingFieldBox.removeItemListener( this );

                    firePropertyChange( "PromptVerify", 0, 1 );
                    if( e.getSource() == valueFieldBox )
                    {
                        filterDescriptionItems();
                    }

                    cascadingFieldBox.addItemListener( this );
                    valueFieldBox.addItemListener( this );
                }
            }

        }

        @Override
        public void valueChanged( ListSelectionEvent e )
        {
            updateButtonStates();
        }

    }

    /**
     * Sets type mask 32 on the description box, then keeps only fields from the same table source
     * as the selected value field (compared by identity). Without a value field the box is
     * emptied; the loop walks backwards so removals do not shift the indices still to be visited.
     */
    private void filterDescriptionItems()
    {
        descriptionFieldBox.setTypeFilterMask( 32 );
        DatabaseField selected = (DatabaseField)valueFieldBox.getSelectedField();
        if( selected == null )
        {
            descriptionFieldBox.removeAllItems();
        }
        else
        {
            TableSource tableSource = selected.getTableSource();

            for( int i = descriptionFieldBox.getItemCount() - 1; i >= 0; i-- )
            {
                DatabaseField desc = (DatabaseField)descriptionFieldBox.getFieldAt( i );
                if( desc != null && desc.getTableSource() != tableSource )
                {
                    descriptionFieldBox.removeItemAt( i );
                }
            }
        }
    }

    /**
     * @param listener the tableModelListener to set
     */
    public void setTableModelListener( TableModelListener listener )
    {
        // Stored for tables created later, and added to the current table at once.
        tableModelListener = listener;
        if( valuesTable != null )
        {
            valuesTable.getModel().addTableModelListener( listener );
        }
    }

    /**
     * @param listener the actionListener to set
     */
    public void setActionListener( ActionListener listener )
    {
        // Added to the static and field buttons; loadPrompt detaches it while clicking them.
        actionListener = listener;
        dynamicFieldButton.addActionListener( listener );
        staticButton.addActionListener( listener );
    }

    /**
     * Focuses the name field and selects all its text, so typing replaces the whole name.
     */
    void focusNameField()
    {
        nameField.requestFocusInWindow();
        nameField.setSelectionStart( 0 );
        nameField.setSelectionEnd( nameField.getText().length() );
    }

    public void setTableType( int tableType )
    {
        // Only stored; it takes effect at the next rebuildValueTable.
        this.tableType = tableType;
    }
}
