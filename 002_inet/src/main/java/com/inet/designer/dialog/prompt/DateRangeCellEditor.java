/*
 * Supplies the button shown in the first column of a ValuesTable in description mode, acting as
 * both renderer and editor for that column. The constructor registers the instance on the given
 * column. Each cell then draws a date or range icon that depends on the value in model column 1,
 * while the placeholder last row and rows holding a FormulaDefaultValue get an empty label. A
 * click on the edit button ends editing, then either opens a DateWindow below the edited row and
 * writes a chosen date into model column 1, or passes a FormulaRange to ValuesTable.editRangeAt.
 */
package com.inet.designer.dialog.prompt;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.RolloverToggleButtonUI;
import com.inet.designer.i18n.Messages;
import com.inet.report.FormulaDefaultValue;
import com.inet.report.FormulaRange;
import com.inet.swing.LaF;
import com.inet.viewer.DateWindow;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

class DateRangeCellEditor extends AbstractCellEditor implements ActionListener, TableCellEditor, TableCellRenderer
{

    private ValuesTable table;

    private DefaultTableModel tableModel;

    /**
     * One button serves every rendered cell, so colours, icon and tooltip are reset on each render
     * call rather than kept per row.
     */
    private JButton renderButton;

    /**
     * This editor is the button's action listener, so a click runs actionPerformed for the row
     * stored in editingRow.
     */
    private JButton editButton;

    /**
     * Captured when editing starts and returned unchanged by getCellEditorValue, so ending an edit
     * writes back the same column-0 text.
     */
    private String editorText;

    /**
     * Set by getTableCellEditorComponent; actionPerformed reads it, so the editor component must
     * be requested before the button can be clicked.
     */
    private int editingRow;

    /**
     * Passed to DateWindow as its last flag; ValuesTable sets it to true only for prompt type 15.
     */
    private boolean showTime;

    public DateRangeCellEditor( ValuesTable tab, int column, boolean dateTime )
    {

        this.showTime = dateTime;
        table = tab;
        // The cast requires a DefaultTableModel; ValuesTable installs one in its constructor
        // before it creates this editor.
        tableModel = (DefaultTableModel)table.getModel();

        renderButton = LaF.BUTTONFACTORY.createPlainButton( DesignerIcons.getIcon( "date.gif" ) );
        renderButton.setUI( new RolloverToggleButtonUI() );

        editButton = LaF.BUTTONFACTORY.createPlainButton( DesignerIcons.getIcon( "date.gif" ) );
        editButton.setFocusPainted( false );
        editButton.addActionListener( this );
        editButton.setUI( new RolloverToggleButtonUI() );

        TableColumnModel colModel = table.getColumnModel();
        colModel.getColumn( column ).setCellRenderer( this );
        colModel.getColumn( column ).setCellEditor( this );
    }

    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
        // The last row is the placeholder row, and formula default rows have no date to pick, so
        // both get a blank label instead of a button.
        if( ( column == 0 && row == table.getRowCount() - 1 )
            || table.getModel().getValueAt( row, 1 ) instanceof FormulaDefaultValue )
        {
            return new JLabel();
        }

        if( hasFocus )
        {
            renderButton.setForeground( table.getForeground() );
            renderButton.setBackground( UIManager.getColor( "Button.background" ) );
        }
        else if( isSelected )
        {
            renderButton.setForeground( table.getSelectionForeground() );
            renderButton.setBackground( table.getSelectionBackground() );
        }
        else
        {
            renderButton.setForeground( table.getForeground() );
            renderButton.setBackground( UIManager.getColor( "Button.background" ) );
        }
        renderButton.setUI( new RolloverToggleButtonUI() );
        // Column 1 is the value column here, because in description mode no view column has been
        // removed and view indexes equal model indexes.
        if( table.getValueAt( row, 1 ) instanceof FormulaRange )
        {
            renderButton.setIcon( DesignerIcons.getIcon( "rangeEdit.gif" ) );
            renderButton.setToolTipText( Messages.getMessage( "prompt.edit_range" ) );
        }
        else
        {
            renderButton.setIcon( DesignerIcons.getIcon( "date.gif" ) );
            renderButton.setToolTipText( Messages.getMessage( "prompt.edit_date" ) );
        }
        return renderButton;
    }

    @Override
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
    {
        // A null cell becomes an empty string, so the button text and the committed value are
        // never null.
        editorText = value == null ? "" : value.toString();
        editButton.setText( editorText );
        if( table.getValueAt( row, 1 ) instanceof FormulaRange )
        {
            editButton.setIcon( DesignerIcons.getIcon( "rangeEdit.gif" ) );
            editButton.setToolTipText( Messages.getMessage( "prompt.edit_range" ) );
        }
        else if( !( table.getModel().getValueAt( row, 1 ) instanceof FormulaDefaultValue ) )
        {
            editButton.setIcon( DesignerIcons.getIcon( "date.gif" ) );
            editButton.setToolTipText( Messages.getMessage( "prompt.edit_date" ) );
        }
        editingRow = row;
        return editButton;
    }

    @Override
    public Object getCellEditorValue()
    {
        return editorText;
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        // Editing is stopped first, so the table commits the unchanged editorText and drops the
        // editor before the dialog opens and the model changes.
        fireEditingStopped();
        // Places the dialog at the bottom edge of the edited row, e.g. table top 200, row height
        // 16, editingRow 2 gives 200 + 3 * 16 = 248.
        int y = table.getLocationOnScreen().y + ( editingRow + 1 ) * table.getRowHeight();
        Object zwZelle = table.getModel().getValueAt( editingRow, 1 );
        if( zwZelle instanceof Date || zwZelle == null )
        {
            // Casting null yields null, so an empty cell opens the DateWindow without a preset
            // date.
            Date old = (Date)zwZelle;
            DateWindow dlg;
            // DateWindow takes either a JDialog owner or a frame, so the owner type decides which
            // constructor is used.
            Window dialog = SwingUtilities.getWindowAncestor( table );
            if( dialog instanceof JDialog )
            {
                dlg = new DateWindow( (JDialog)dialog, table.getLocationOnScreen().x, y, old, true, showTime );
            }
            else
            {
                dlg = new DateWindow( JOptionPane.getFrameForComponent( table ), table.getLocationOnScreen().x, y, old, true,
                                      showTime );
            }
            // A null selection leaves the cell unchanged; only a picked date is written to model
            // column 1.
            Date erg = dlg.getSelected();
            if( erg != null )
            {
                tableModel.setValueAt( erg, editingRow, 1 );
            }
        }
        else if( zwZelle instanceof FormulaRange )
        {
            // The range is edited by the table's own range dialog, which writes any result back to
            // the cell.
            table.editRangeAt( editingRow, 1, zwZelle );
        }
    }
}
