/*
 * Shows a two-column table in which the user picks, for each field in a given list, a replacement
 * from a list of candidate fields, and returns those picks. chooseFields builds the panel, wraps
 * it in a ControlDialog, shows it and then reads getResult. The table model reads column 0 from
 * fields and reads and writes column 1 through selections, a list kept parallel to fields. A
 * combo-box editor offers the candidates and grays out those of another value type, and setValueAt
 * refuses them. commit marks the panel with an OK client property, without which getResult yields
 * null.
 */
package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.client.ClientIcons;
import com.inet.adhoc.client.page.TableSourcePane;
import com.inet.designer.i18n.Messages;
import com.inet.lib.swing.control.ControlGroup;
import com.inet.swing.control.Control;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Panel to select replacement fields for a set of fields used in the current tree.
 */
public class ReplaceFieldsPanel extends ControlPanel {

    /**
     * Table panels of the wizard canvas; formatLabel searches them to turn a field's table source
     * alias into the table's name.
     */
    private TableSourcePane[] pages;

    private List<ReportField> fields;

    /**
     * Parallel to fields: entry i is the replacement chosen for fields.get(i), or null while none
     * is chosen. It is fixed in size, so only set may change it.
     */
    private List<ReportField> selections;

    /**
     * Candidate list shared by the renderer and editor combos; after construction, index 0 holds
     * null.
     */
    private List<ReportField> choices;

    private JTable table;

    /**
     * Creates a new panel.
     *
     * @param fields the fields of which replacements are needed
     * @param choices any of these fields can be selected as replacement. For a field, only
     *            fields of the same type can be selected.
     */
    private ReplaceFieldsPanel( VisualLinkingPanel wizard, List<ReportField> fields, List<ReportField> choices )
    {
        super( Messages.getMessage( "ReplaceFieldsDialog.Description.Title" ) );
        this.pages = wizard.getCanvas().getTablePanels();
        this.fields = fields;
        // Fixed-size list of fields.size() nulls, so every row starts with no replacement.
        this.selections = Arrays.asList( new ReportField[fields.size()] );
        this.choices = choices;
        // Puts null first so the combos offer an empty "no replacement" entry. This changes the
        // caller's list, which must therefore support add.
        this.choices.add( 0, null );
        buildLayout();
    }

    public static List<ReportField> chooseFields( VisualLinkingPanel wizard, List<ReportField> fields,
                                                  List<ReportField> choices )
    {
        // Returns the replacements in the order of fields, or null if the panel was not committed
        // before getResult is read.
        ReplaceFieldsPanel panel = new ReplaceFieldsPanel( wizard, fields, choices );
        ControlDialog dialog = ControlDialog.create( new ControlGroup( new Control[]{ panel } ),
                                                            wizard,
                                                            Messages.getMessage( "ReplaceFieldsDialog.Title" ) );
        dialog.pack();
        dialog.setVisible( true );

        return panel.getResult();
    }

    /**
     * Creates the layout of this panel.
     */
    private void buildLayout()
    {
        setPreferredSize( new Dimension( 500, 250 ) );
        setLayout( new BorderLayout() );
        buildTable();
        // 20 and 30 are the Swing constants for vertical and horizontal scroll bars shown only as
        // needed.
        add( new JScrollPane( table, 20, 30 ), BorderLayout.CENTER );
    }

    /**
     * Build the table
     */
    private void buildTable()
    {
        table = new JTable( createTableModel() );
        // Column 0 shows the field being replaced as its table name, a dot and its label.
        table.getColumnModel().getColumn( 0 ).setCellRenderer( new DefaultTableCellRenderer()
        {

            @Override
            public Component getTableCellRendererComponent( JTable t, Object value, boolean isSelected,
                                                            boolean hasFocus, int row, int column )
            {
                JLabel result = (JLabel) super.getTableCellRendererComponent( table, value, isSelected, hasFocus,
                                                                              row, column );
                formatLabel( result, (ReportField) value, true, false );
                return result;
            }
        } );

        // One combo box serves as a stamp for every cell of column 1: each paint selects the
        // cell's value and returns the same component.
        final class ChoiceRenderer extends JComboBox implements TableCellRenderer
        {
            public ChoiceRenderer()
            {
                super( choices.toArray() );
                setRenderer( new DefaultListCellRenderer()
                {

                    @Override
                    public Component getListCellRendererComponent( JList list, Object value, int index,
                                                                   boolean isSelected, boolean cellHasFocus )
                    {
                        JLabel result = (JLabel) super.getListCellRendererComponent( list, value, index, isSelected,
                                                                                     cellHasFocus );
                        formatLabel( result, (ReportField) value, true, true );
                        return result;
                    }
                } );
            }

            @Override
            public Component getTableCellRendererComponent( JTable t, Object value, boolean isSelected,
                                                            boolean hasFocus, int row, int column )
            {
                setSelectedItem( value );
                return this;
            }
        }

        table.getColumnModel().getColumn( 1 ).setCellRenderer( new ChoiceRenderer() );

        // A separate combo is used for editing. Its list renderer needs the edited row, which the
        // editor stores as a client property.
        final JComboBox choiceBox = new JComboBox( choices.toArray() );
        choiceBox.setMaximumRowCount( 10 );
        choiceBox.setRenderer( new DefaultListCellRenderer()
        {
            @Override
            public Dimension getPreferredSize()
            {
                // Forces each popup entry to the table's row height.
                return new Dimension( super.getPreferredSize().width, table.getRowHeight() );
            }

            @Override
            public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,
                                                           boolean cellHasFocus )
            {
                JLabel result = (JLabel) super.getListCellRendererComponent( list, value, index, isSelected,
                                                                             cellHasFocus );
                // The editor sets this before the popup shows, so the renderer knows which row's
                // field to match against.
                Integer i = (Integer) choiceBox.getClientProperty( "rowIndex" );
                ReportField rf = (ReportField) value;
                ReportField rowBaseField = (ReportField) table.getValueAt( i, 0 );
                // The null entry is always enabled. Any other entry is enabled only if its value
                // type equals the row field's and it is not itself one of the fields being
                // replaced. Example: for a row whose field is numeric, a text field renders grayed
                // out and in plain text.
                boolean enabled = true & ( rf == null || rowBaseField.getValueType() == rf.getValueType() )
                                  & ( rf == null || !fields.contains( rf ) );
                formatLabel( result, (ReportField) value, enabled, true );
                setEnabled( enabled );
                return result;
            }
        } );
        table.getColumnModel().getColumn( 1 ).setCellEditor( new DefaultCellEditor( choiceBox )
        {
            @Override
            public Component getTableCellEditorComponent( JTable t, Object value, boolean isSelected, int row, int column )
            {
                JComboBox result = (JComboBox) super.getTableCellEditorComponent( t, value, isSelected, row, column );
                // Records the edited row for the list renderer above; without it the renderer has
                // no row to look up.
                result.putClientProperty( "rowIndex", row );
                return result;
            }
        } );
        table.setRowSelectionAllowed( false );
        table.setFocusable( false );
        // Row height is at least 20 pixels so the combo boxes in column 1 fit.
        table.setRowHeight( Math.max( 20, table.getRowHeight() ) );
    }

    /**
     * Writes a field as table name, a dot and the field label, with its node icon; a null field
     * gives empty text and no icon. With localized set, the table name is found by matching the
     * field's table source name against each page's effective alias, and it stays empty if no page
     * matches. Otherwise the raw table source name is used. Enabled labels bold the table name
     * through HTML.
     */
    private void formatLabel( JLabel label, ReportField rf, boolean enabled, boolean localized )
    {
        String tableName = "";
        if( rf != null )
        {
            if( localized )
            {
                for( int i = 0; i < pages.length; i++ )
                {
                    TableSource2 tableSource = pages[i].getTableSource();
                    // The first matching page wins.
                    if( rf.getTableSourceName().equals( tableSource.getEffectiveAlias() ) )
                    {
                        tableName = tableSource.getName();
                        break;
                    }
                }
            }
            else
            {
                tableName = rf.getTableSourceName();
            }
        }
        if( enabled )
        {
            label.setText( rf == null ? "" : "<html><b>" + tableName + "</b>." + rf.getLabel( true ) + "</b></html>" );
        }
        else
        {
            label.setText( rf == null ? "" : tableName + "." + rf.getLabel( true ) );
        }
        label.setIcon( rf == null ? null : ClientIcons.getNodeIcon( rf ) );
    }

    private TableModel createTableModel()
    {
        return new DefaultTableModel()
        {
            @Override
            public int getRowCount()
            {
                // There is one row per field to replace. Rows are backed by the panel's lists, not
                // by DefaultTableModel's own data.
                return fields.size();
            }

            @Override
            public int getColumnCount()
            {
                return 2;
            }

            @Override
            public String getColumnName( int column )
            {
                switch( column )
                {
                    case 0:
                        return Messages.getMessage( "ReplaceFieldsDialog.Col1" );
                    case 1:
                        return Messages.getMessage( "ReplaceFieldsDialog.Col2" );
                    default:
                        return null;
                }
            }

            @Override
            @SuppressWarnings( "fallthrough" )
            public Object getValueAt( int row, int column )
            {
                // Negative indices are handed to DefaultTableModel.
                if( row == -1 || column == -1 )
                {
                    return super.getValueAt( row, column );
                }
                switch( column )
                {
                    case 0:
                        return fields.get( row );
                    case 1:
                        return selections.get( row );
                    default:
                        return super.getValueAt( row, column );
                }
            }

            @Override
            @SuppressWarnings( "fallthrough" )
            public void setValueAt( Object value, int row, int column )
            {
                if( row == -1 || column == -1 )
                {
                    return; // shouldn't happen, but at least we don't know what to do.
                }
                switch( column )
                {
                    case 1:
                        ReportField newField = (ReportField) value;
                        ReportField rowBaseField = (ReportField) getValueAt( row, 0 );
                        // This repeats the editor's graying. A choice of another value type leaves
                        // the row's selection unchanged, while null always clears it.
                        if( newField == null || rowBaseField.getValueType() == newField.getValueType() )
                        { // only fields of the same type may be chosen instead of one another
                            selections.set( row, newField );
                        }
                    // Column 0 is read-only, as isCellEditable allows edits only in column 1.
                    default /* nothing to change when setting column 0 */:
                }
            }

            @Override
            public boolean isCellEditable( int row, int column )
            {
                return column == 1;
            }
        };
    }

    @Override
    public void commit()
    {
        // Marks the panel as confirmed; getResult returns selections only after this.
        putClientProperty( "OK", Boolean.TRUE );
    }

    /**
     * @return the description of this panel
     */
    public String getDescription()
    {
        return Messages.getMessage( "ReplaceFieldsDialog.Description" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getButtons()
    {
        return 3;
    }

    /**
     * @return the result of the dialog - which field to replace what
     */
    public List<ReportField> getResult()
    {
        // Null means the panel was not confirmed. Otherwise this is the live selections list,
        // whose entries stay null for rows without a replacement.
        return getClientProperty( "OK" ) == null ? null : selections;
    }
}
