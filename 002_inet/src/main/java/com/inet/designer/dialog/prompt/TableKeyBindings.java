/*
 * Adds copy, cut and paste of default-value rows to a ValuesTable, through menu-shortcut keys that
 * bindKeys registers and a popup menu that the constructor installs. Copy turns the selected rows,
 * except the table's last row, into DefaultValue objects. It puts them on the system clipboard in
 * a DefaultValueTransferable with one custom flavor, and cut then removes the selected rows. Paste
 * reads that flavor back and inserts one row per value at the selection. A formula-based value is
 * recreated as a new formula field in the engine.
 */
package com.inet.designer.dialog.prompt;

import com.inet.designer.DesignerIcons;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.i18n.Messages;
import com.inet.report.DefaultValue;
import com.inet.report.Engine;
import com.inet.report.FormulaDefaultValue;
import com.inet.report.FormulaField;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

public class TableKeyBindings {

    /**
     * The localized action names serve both as ActionMap and InputMap keys and as the text shown
     * for the actions.
     */
    public static final String copyName = Messages.getMessage( "EditActions.Copy" );

    public static final String cutName = Messages.getMessage( "EditActions.Cut" );

    public static final String pasteName = Messages.getMessage( "EditActions.Paste" );

    /**
     * The only flavor DefaultValueTransferable offers; readClipboardValues checks that it is
     * available before reading.
     */
    private static final DataFlavor defaultValueFlavor = new DataFlavor( DefaultValue.class, "DefaultValue" );

    private final ValuesTable table;

    private final Engine engine;

    /**
     * Decides which table column holds the value when copying, and whether paste is offered for
     * the clipboard contents.
     */
    private final int valueType;

    /**
     * Creates the copy, cut and paste handling for the given table.
     */
    protected TableKeyBindings( final ValuesTable table, final Engine engine, final int valueType ) {
        this.table = table;
        this.engine = engine;
        this.valueType = valueType;
        // Installs only the popup; the keyboard shortcuts work only after the owner calls
        // bindKeys.
        table.addMouseListener( new PopupMouseListener() );
    }

    /**
     * The caller supplies the maps. Each shortcut combines DesignerAction's menu shortcut mask
     * with C, V or X and resolves to the action stored under the same localized name.
     */
    protected void bindKeys( InputMap inputMap, ActionMap actionMap ) {
        actionMap.put( copyName, copyAction );
        actionMap.put( pasteName, pasteAction );
        actionMap.put( cutName, cutAction );
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_C, DesignerAction.getMenuShortcutMask() ), copyName );
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_V, DesignerAction.getMenuShortcutMask() ), pasteName );
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_X, DesignerAction.getMenuShortcutMask() ), cutName );
    }

    /**
     * The same action instance backs both the shortcut and the popup item, so enabling it in
     * showPopupMenu affects both.
     */
    private DesignerAction.NamedAction copyAction = new DesignerAction.NamedAction( copyName,
                                                                                    DesignerIcons.getIcon( "duplicate_16.gif" ),
                                                                                    copyName,
                                                                                    KeyStroke.getKeyStroke( KeyEvent.VK_C,
                                                                                                            DesignerAction.getMenuShortcutMask() ) ) {
        @Override
        public void actionPerformed( final ActionEvent e ) {
            copySelectedRows();
        }
    };

    private DesignerAction.NamedAction cutAction = new DesignerAction.NamedAction( cutName,
                                                                                   DesignerIcons.getIcon( "cut.gif" ),
                                                                                   cutName,
                                                                                   KeyStroke.getKeyStroke( KeyEvent.VK_X,
                                                                                                           DesignerAction.getMenuShortcutMask() ) ) {
        @Override
        public void actionPerformed( final ActionEvent e ) {
            cutSelectedRows();
        }
    };

    private DesignerAction.NamedAction pasteAction = new DesignerAction.NamedAction( pasteName,
                                                                                     DesignerIcons.getIcon( "paste.gif" ),
                                                                                     pasteName,
                                                                                     KeyStroke.getKeyStroke( KeyEvent.VK_V,
                                                                                                             DesignerAction.getMenuShortcutMask() ) ) {
        @Override
        public void actionPerformed( final ActionEvent e ) {
            pasteRows();
        }
    };

    /**
     * Adds the currently selected rows to the clipboard.
     */
    private void writeSelectedToClipboard() {
        // Does nothing and leaves the clipboard unchanged when no row is selected.
        int[] selIndices = table.getSelectedRows();
        if( selIndices.length == 0 ) {
            return;
        }
        final List<DefaultValue> values = new ArrayList<DefaultValue>();
        // For value type 9 or 15 the value is in column 1 and the description in column 2; for
        // every other type they are in columns 0 and 1.
        int column = ( valueType == 9 || valueType == 15 )
                ? 1
                : 0;
        for( int i = 0; i < selIndices.length; i++ ) {
            // The last row is never copied. Example: with 4 rows and rows {1, 3} selected, only
            // row 1 is copied, because 3 equals getRowCount() - 1.
            if( selIndices[i] < table.getRowCount() - 1 ) {
                Object value = table.getValueAt( selIndices[i], column );
                String desc = (String)table.getValueAt( selIndices[i], column + 1 );
                // A formula value is copied as the same object, with its description replaced by
                // the cell text. Any other value is wrapped in a new DefaultValue of this table's
                // type.
                if( value instanceof FormulaDefaultValue ) {
                    ( (FormulaDefaultValue)value ).setDescription( desc );
                    values.add( (FormulaDefaultValue)value );
                } else {
                    values.add( new DefaultValue( value, desc, valueType ) );
                }

            }
        }
        // If the only selected row is the last one, an empty array is still put on the clipboard.
        DefaultValueTransferable tr = new DefaultValueTransferable(
                                                                    values.toArray( new DefaultValue[values.size()] ) );

        Toolkit toolkit = table.getToolkit();
        Clipboard clipBoard = toolkit.getSystemClipboard();
        clipBoard.setContents( tr, null );
    }

    /**
     * Cuts the selected rows to the clip board
     */
    private void cutSelectedRows() {
        // The rows are copied before they are removed, so the clipboard is filled from rows that
        // still exist.
        writeSelectedToClipboard();
        table.removeSelectedRows();
    }

    /**
     * Copies the selected rows to the clip board
     */
    private void copySelectedRows() {
        writeSelectedToClipboard();
    }

    /**
     * Inserts the rows form the clipboard with new values.
     */
    private void pasteRows() {
        // Gets null when the clipboard lacks the flavor, so the instanceof test fails and nothing
        // is pasted.
        Object clipBoardobject = readClipboardValues();
        if( clipBoardobject instanceof DefaultValue[] ) {
            int row = table.getSelectedRow();
            DefaultValue[] values = (DefaultValue[])clipBoardobject;
            DefaultTableModel model = (DefaultTableModel)table.getModel();
            // With no selection, rows go in just above the last row. Example: with 5 rows,
            // insertion starts at index 4, and at index 0 for an empty table.
            if( row < 0 ) {
                row = Math.max( 0, model.getRowCount() - 1 );
            }
            for( int i = 0; i < values.length; i++ ) {
                Object[] newRowValues = createRowValues( values[i] );
                if( newRowValues != null ) {
                    // Values go into consecutive rows from the start index. A skipped value lowers
                    // the start so the next row stays adjacent. Example: with start 2 and three
                    // values where the second fails, rows are inserted at 2 and then at 1 + 2 = 3.
                    model.insertRow( row + i, newRowValues );
                } else {
                    row--; // if we skip a line
                }
            }
        }
    }

    /**
     * Builds a three-cell row with the value in column 1, the description in column 2 and column 0
     * left null. Any failure returns null, and pasteRows skips that value.
     */
    private Object[] createRowValues( final DefaultValue defalutValue ) {
        try {
            Object[] newRowValues = new Object[3];

            if( defalutValue instanceof FormulaDefaultValue ) {
                final FormulaField originalFormulaField = ( (FormulaDefaultValue)defalutValue ).getUnderlyingFormulaField();
                // Adds a new formula field with the original's name and formula so the pasted
                // value refers to a field in this engine. References are set before the default
                // value is built from it.
                FormulaField formulaField = engine.getFields().addFormulaField( originalFormulaField.getName(),
                                                                                originalFormulaField.getFormula(),
                                                                                3 );
                formulaField.setReferences();

                Object value = DefaultValue.createFormulaFieldDefaultValueFromFormula( formulaField,
                                                                                       defalutValue.getDescription(),
                                                                                       valueType,
                                                                                       engine );
                newRowValues[1] = value;
            } else {
                newRowValues[1] = defalutValue.getValue();
            }
            newRowValues[2] = defalutValue.getDescription();
            return newRowValues;
        } catch( Exception ex ) {
            return null;
        }
    }

    /**
     * Reads the clip board to get the deafult values.
     * 
     * @return an array with default values or null when the clip board don't include a correct value.
     */
    private DefaultValue[] readClipboardValues() {
        // Returns null when the flavor is missing, the data is not a DefaultValue array, or
        // reading throws UnsupportedFlavorException or IOException.
        try {
            Toolkit toolkit = table.getToolkit();
            Clipboard clipBoard = toolkit.getSystemClipboard();
            if( !clipBoard.isDataFlavorAvailable( defaultValueFlavor ) ) {
                return null;
            }
            Object clipBoardobject = clipBoard.getData( defaultValueFlavor );
            if( !( clipBoardobject instanceof DefaultValue[] ) ) {
                return null;
            }
            return (DefaultValue[])clipBoardobject;
        } catch( UnsupportedFlavorException ex ) {
        } catch( IOException ex ) {
        }
        return null;
    }

    /**
     * Popup triggers can arrive on press or on release depending on the platform, so both events
     * are checked.
     */
    private class PopupMouseListener extends MouseAdapter {

        @Override
        public void mousePressed( final MouseEvent me ) {
            if( me.isPopupTrigger() ) {
                showPopupMenu( me );
            }
        }

        @Override
        public void mouseReleased( final MouseEvent me ) {
            if( me.isPopupTrigger() ) {
                showPopupMenu( me );
            }
        }
    }

    /**
     * Enables cut and copy only when at least one selected row is not the last row.
     */
    private void showPopupMenu( MouseEvent me ) {
        final int[] selIndices = table.getSelectedRows();
        final int checkIndex = table.getRowCount() - 1;
        int selectedCount = 0;
        for( int i = 0; i < selIndices.length; i++ ) {
            if( selIndices[i] < checkIndex ) {
                selectedCount++;
            }
        }
        cutAction.setEnabled( selectedCount > 0 );
        copyAction.setEnabled( selectedCount > 0 );
        Object clipBoardobject = readClipboardValues();
        // Paste is enabled only for a non-empty DefaultValue array whose first element has this
        // table's value type. The length check short-circuits before index 0 is read.
        pasteAction.setEnabled( clipBoardobject != null
                                && !( clipBoardobject instanceof DefaultValue[] && ( (DefaultValue[])clipBoardobject ) == null
                                 || ( (Object[])clipBoardobject ).length == 0 )
                                 && valueType == ( (DefaultValue[])clipBoardobject )[0].getType() );

        // A new menu is built for each popup, holding the three shared actions.
        JPopupMenu pop = new JPopupMenu();

        pop.add( cutAction );
        pop.add( copyAction );
        pop.add( pasteAction );

        pop.show( table, me.getX(), me.getY() );
    }

    /**
     * Holds the copied values for the clipboard under the single custom flavor. getTransferData
     * returns the same array for any flavor requested, so readers check the flavor first.
     */
    private class DefaultValueTransferable implements Transferable {

        private final transient DefaultValue[] values;

        private DataFlavor[] flavors = new DataFlavor[]{ defaultValueFlavor };

        private DefaultValueTransferable( DefaultValue[] defaultValues ) {
            this.values = defaultValues;
        }

        /** 
         * {@inheritDoc}
         */
        public DataFlavor[] getTransferDataFlavors() {
            return flavors;
        }

        /** 
         * {@inheritDoc}
         */
        public boolean isDataFlavorSupported( DataFlavor flavor ) {
            return defaultValueFlavor.equals( flavor );
        }

        /** 
         * {@inheritDoc}
         */
        public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException, IOException {
            return values;
        }
    }

}
