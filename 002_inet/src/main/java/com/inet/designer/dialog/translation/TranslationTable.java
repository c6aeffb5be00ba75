/*
 * Extends a sortable table so cells show and edit wrapped multiline text and rows grow to fit
 * their tallest cell. One TextAreaCellRenderer goes on every column; each time it paints a cell it
 * measures the wrapped height, caches it per table, row and column, and sets the row height to the
 * largest cached value. Editing uses an undoable text area that may be larger than its cell, which
 * paintComponent and removeEditor allow for. A focus-owner listener lives from editCellAt until
 * removeEditor or removeNotify and can end the edit when focus leaves the table.
 */
package com.inet.designer.dialog.translation;

import com.inet.swing.JSortedTable;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.undo.UndoManager;

/**
 * A JTable that can handle multiline text.
 */
public class TranslationTable extends JSortedTable {

    /**
     * A single renderer instance is shared by all columns, so its height cache covers the whole
     * table.
     */
    private TextAreaCellRenderer cellRenderer;
    /**
     * Non-null only while registered with the keyboard focus manager; editCellAt creates it, and
     * removeEditor and removeNotify unregister it and reset it to null so the next edit registers
     * a new one.
     */
    private PropertyChangeListener focusListener = null;

    /**
     * Constructs a default <code>TranslationTable</code> that is initialized with a
     * default data model, a default column model, and a default selection model.
     * 
     * @see #createDefaultDataModel
     * @see #createDefaultColumnModel
     * @see #createDefaultSelectionModel
     */
    public TranslationTable() {
        this( new DefaultTableModel() );
    }

    /**
     * Initializes the default renderers and editors and calls {@link JSortedTable#JSortedTable(TableModel)}.
     * 
     * @param dm the data model for the table
     */
    public TranslationTable( TableModel dm ) {
        super( dm );

        TableColumnModel columnModel = getColumnModel();
        cellRenderer = new TextAreaCellRenderer();

        // Covers the columns that already exist; columns added later get the renderer in
        // addColumn.
        for( int i = 0, len = getColumnCount(); i < len; i++ ) {
            columnModel.getColumn( i ).setCellRenderer( cellRenderer );
        }
        // Registered for Object.class, so any column without a more specific editor uses the
        // multiline editor.
        setDefaultEditor( Object.class, new TextAreaCellEditor() );
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JTable#addColumn(javax.swing.table.TableColumn)
     */
    @Override
    public void addColumn( TableColumn aColumn ) {
        // The renderer is set before the superclass adds the column, so columns created later
        // render like the first ones.
        aColumn.setCellRenderer( cellRenderer );
        super.addColumn( aColumn );
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JTable#paintComponent(java.awt.Graphics)
     */
    @Override
    protected void paintComponent( Graphics g ) {
        super.paintComponent( g );
        // The editor may be larger than its cell; repainting it after the cells keeps it drawn
        // over the rows it overlaps.
        if( isEditing() ) {
            getEditorComponent().repaint();
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#removeNotify()
     */
    @Override
    public void removeNotify() {
        // Unregistered here as well, so the global focus manager stops calling into a table that
        // has left the hierarchy.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener( "permanentFocusOwner", focusListener );
        focusListener = null;
        super.removeNotify();
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JTable#removeEditor()
     */
    @Override
    public void removeEditor() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener( "permanentFocusOwner", focusListener );
        focusListener = null;
        TableCellEditor editor = getCellEditor();
        if( editor != null ) {
            editor.removeCellEditorListener( this );

            // The union takes in the editor's full bounds, which can exceed the cell; for a 200x16
            // cell under a 200x48 editor at the same spot, the whole 200x48 area is repainted, so
            // no overhang is left on screen.
            Rectangle cellRect = getCellRect( editingRow, editingColumn, false );

            if( editorComp != null ) {
                cellRect = cellRect.union( editorComp.getBounds() );
                remove( editorComp );
            }

            setCellEditor( null );
            setEditingColumn( -1 );
            setEditingRow( -1 );
            editorComp = null;

            repaint( cellRect );
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JTable#getScrollableTracksViewportHeight()
     */
    @Override
    public boolean getScrollableTracksViewportHeight() {
        // True only while the enclosing viewport is taller than the table needs, so a short table
        // is stretched to fill it: a viewport of 400 and a preferred height of 250 give true,
        // while 600 gives false and the table scrolls.
        if( getParent() instanceof JViewport ) {
            return ((getParent()).getHeight() > getPreferredSize().height);
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JTable#editCellAt(int, int, java.util.EventObject)
     */
    @Override
    public boolean editCellAt( int row, int column, EventObject e ) {
        // An edit already in progress is committed first; if its editor refuses to stop, the new
        // edit does not start.
        if( cellEditor != null && !cellEditor.stopCellEditing() ) {
            return false;
        }

        // Out-of-range indexes, such as -1 for a point outside all rows, just return false.
        if( row < 0 || row >= getRowCount() || column < 0 || column >= getColumnCount() ) {
            return false;
        }

        if( !isCellEditable( row, column ) ) {
            return false;
        }

        // Registered once; later edits reuse the listener until removeEditor clears it.
        if( focusListener == null ) {
            KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            focusListener = new FocusOwnerListener( focusManager );
            focusManager.addPropertyChangeListener( "permanentFocusOwner", focusListener );
        }

        TableCellEditor editor = getCellEditor( row, column );

        if( editor != null && editor.isCellEditable( e ) ) {

            editorComp = prepareEditor( editor, row, column );

            // When prepareEditor yields no component, removeEditor cleans up, which also
            // unregisters the focus listener just added.
            if( editorComp == null ) {
                removeEditor();
                return false;
            }

            editorComp.requestFocus();
            Rectangle cellRect = getCellRect( row, column, false );

            // Only the multiline editor may grow beyond its cell: width and height each take the
            // larger of cell and preferred size, so a 200x16 cell with a preferred size of 180x48
            // gives 200x48. UpdateBounds is TRUE only around this setBounds call.
            if( editor instanceof TextAreaCellEditor ) {
                Dimension prefSize = editorComp.getPreferredSize();
                ((JComponent)editorComp).putClientProperty( "UpdateBounds", Boolean.TRUE );
                editorComp.setBounds( cellRect.x, cellRect.y, Math.max( cellRect.width, prefSize.width ), Math.max( cellRect.height, prefSize.height ) );
                ((JComponent)editorComp).putClientProperty( "UpdateBounds", Boolean.FALSE );
            } else {
                editorComp.setBounds( cellRect );
            }

            // Added as a child of the table so it is painted over the cells; the editing state and
            // editor listener are set only on this success path.
            add( editorComp );
            editorComp.validate();

            setCellEditor( editor );
            setEditingRow( row );
            setEditingColumn( column );
            // The table receives editingStopped and editingCanceled from the editor; removeEditor
            // detaches it again.
            editor.addCellEditorListener( this );

            return true;
        }

        return false;
    }

    /**
     * DefaultCellEditor offers constructors only for a text field, check box or combo box, so it
     * is built around a throwaway text field and then gets the text area as its component and a
     * new delegate. The text field constructor sets the click count to start to two, and the new
     * delegate still uses that for mouse events.
     */
    private class TextAreaCellEditor extends DefaultCellEditor {

        private UndoTextArea editor;

        /**
         * Constructs a cell editor that uses a multiline text area.
         */
        public TextAreaCellEditor() {
            super( new JTextField() );
            editor = new UndoTextArea();
            editor.setWrapStyleWord( true );
            editor.setLineWrap( true );
            editorComponent = editor;
            // Borrows a text field's border so the editing area looks like a normal text input.
            editorComponent.setBorder( new JTextField().getBorder() );
            delegate = new EditorDelegate() {
                @Override
                public void setValue( Object value ) {
                    editor.setText( (value != null) ? value.toString() : "" ); //$NON-NLS-1$
                    // The undo history is cleared on each new value, so Ctrl-Z cannot bring back
                    // text from a cell edited before.
                    editor.undoManager.discardAllEdits();
                }

                @Override
                public Object getCellEditorValue() {
                    return editor.getText();
                }
            };
        }

        @Override
        public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int rowIndex, int vColIndex ) {
            // The superclass call loads the value through the delegate; the table's font is
            // applied afterwards so the edited text uses the same font as the table.
            super.getTableCellEditorComponent( table, value, isSelected, rowIndex, vColIndex );
            editor.setFont( table.getFont() );
            return editor;
        }
    }

    /**
     * A text area with its own undo history that grows to at least the edited cell; it serves both
     * as the editor and as the base class of the renderer.
     */
    private class UndoTextArea extends JTextArea {

        /**
         * Receives every undoable edit of the document and keeps at most 1000 of them.
         */
        private UndoManager undoManager;

        /**
         * Every change to the text resizes the area, so the editor gets taller as new lines
         * appear.
         */
        private DocumentListener documentListener = new DocumentListener() {

            @Override
            public void insertUpdate( DocumentEvent e ) {
                resizeToCell();
            }

            @Override
            public void removeUpdate( DocumentEvent e ) {
                resizeToCell();
            }

            @Override
            public void changedUpdate( DocumentEvent e ) {
                resizeToCell();
            }
        };

        /**
         * Typed keys also trigger a resize, alongside the document events.
         */
        private KeyListener keyListener = new KeyListener() {

            @Override
            public void keyTyped( KeyEvent e ) {
                resizeToCell();
            }

            @Override
            public void keyReleased( KeyEvent e ) {

            }

            @Override
            public void keyPressed( KeyEvent e ) {

            }
        };

        /**
         * Constructs the text area.
         */
        public UndoTextArea() {
            undoManager = new UndoManager();
            undoManager.setLimit( 1000 );
            addFocusListener( new FocusListener() {

                @Override
                public void focusLost( FocusEvent e ) {
                }

                @Override
                public void focusGained( FocusEvent e ) {
                    resizeToCell();
                }
            } );

            getDocument().addUndoableEditListener( undoManager );

            // create keystroke
            KeyStroke ctrlZKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK );
            // WHEN_IN_FOCUSED_WINDOW lets Ctrl-Z act whenever this area is in the focused window,
            // not only when it owns the focus; nothing happens when there is nothing to undo.
            getInputMap( WHEN_IN_FOCUSED_WINDOW ).put( ctrlZKeyStroke, "undo" );
            getActionMap().put( "undo", new AbstractAction() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    if( undoManager.canUndo() ) {
                        undoManager.undo();
                    }
                }
            } );

            // create keystroke
            KeyStroke ctrlYKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK );
            // Ctrl-Y redoes in the same way and does nothing when there is nothing to redo.
            getInputMap( WHEN_IN_FOCUSED_WINDOW ).put( ctrlYKeyStroke, "redo" );
            getActionMap().put( "redo", new AbstractAction() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    if( undoManager.canRedo() ) {
                        undoManager.redo();
                    }
                }
            } );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addNotify() {
            super.addNotify();
            // The document and key listeners are attached only while the area is displayed and are
            // removed again in removeNotify, so resizing runs only on a shown component.
            getDocument().addDocumentListener( documentListener );
            addKeyListener( keyListener );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void removeNotify() {
            getDocument().removeDocumentListener( documentListener );
            removeKeyListener( keyListener );
            super.removeNotify();
        }

        /**
         * Enlarges the text area to at least the size of the edited cell
         */
        private void resizeToCell() {
            // Acts only while the area sits in a table that is editing; it keeps its position and
            // takes the larger of cell size and preferred size in each dimension, so it never
            // becomes smaller than the cell.
            if( getParent() instanceof JTable ) {
                JTable table = (JTable)getParent();
                if( table.isEditing() ) {
                    Rectangle cellRect = table.getCellRect( table.getEditingRow(), table.getEditingColumn(), false );
                    Dimension prefSize = getPreferredSize();
                    setBounds( getX(), getY(), Math.max( cellRect.width, prefSize.width ), Math.max( cellRect.height, prefSize.height ) );
                    revalidate();
                    repaint();
                }
            }
        }

    }

    /**
     * Renders every cell as a wrapped text area and drives the row heights; its background marks
     * missing translations and keys that the model does not report as reference keys.
     */
    class TextAreaCellRenderer extends UndoTextArea implements TableCellRenderer {

        /**
         * Works out the standard colours, border, font and text for a cell, which are then copied
         * onto this area.
         */
        private final DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();

        /**
         * Maps each table to its rows, each row to its columns, and each column to a measured
         * height; a row's height is the largest value across its columns.
         */
        private final Map /* <JTable, Map<Integer, Map<Integer, Integer>>> */heightCache = new HashMap();

        /**
         * Creates a Renderer
         */
        public TextAreaCellRenderer() {
            super();
            setLineWrap( true );
            setWrapStyleWord( true );
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
         */
        @Override
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
        {
            defaultRenderer.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
            setForeground( defaultRenderer.getForeground() );
            setBackground( defaultRenderer.getBackground() );
            setBorder( defaultRenderer.getBorder() );
            setFont( defaultRenderer.getFont() );
            setText( defaultRenderer.getText() );
            // The background is forced to white, replacing any selection colour; the checks below
            // may change it again, and the last one that matches wins.
            setBackground( Color.WHITE );

            // Model columns 0 and 1 are taken as key and translation and mapped to view indexes,
            // so reordering the columns does not change which values are checked.
            Object translation = table.getValueAt( row, table.convertColumnIndexToView( 1 ) );
            Object key = table.getValueAt( row, table.convertColumnIndexToView( 0 ) );
            // A null or empty translation gets the missing colour.
            if( translation != null ) {
                if( translation.toString().isEmpty() ) {
                    setBackground( TranslationColors.MISSING_COLOR );
                }
            } else {
                setBackground( TranslationColors.MISSING_COLOR );
            }
            if( table instanceof TranslationTable ) {
                TranslationTable translationTable = (TranslationTable)table;
                if( translationTable.getOriginalModel() instanceof TranslationColors ) {
                    TranslationColors colors = (TranslationColors)translationTable.getOriginalModel();
                    // Applies only when the unsorted model implements TranslationColors; a key it
                    // does not report as a reference key gets REFERENCE_COLOR, which overrides the
                    // missing colour.
                    if( !colors.isReferenceKey( key.toString() ) ) {
                        setBackground( TranslationColors.REFERENCE_COLOR );
                    }
                }
            }

            // The width is fixed to the column width and the height set very large, so the
            // preferred height that follows is that of the text wrapped at this width.
            setSize( table.getColumnModel().getColumn( column ).getWidth(), 100000 );
            int hCell = (int)getPreferredSize().getHeight();

            // Each column's height is stored so the row can take the tallest: a key cell of 16 and
            // a translation cell of 48 give a row height of 48.
            rememberRowHeight( table, row, column, hCell );

            int hRow = computeRowHeight( table, row );
            // The row height is set only when it differs and is positive, because setRowHeight
            // triggers a new layout and repaint that renders the row again.
            if( hRow != table.getRowHeight( row ) && hRow > 0 ) {
                table.setRowHeight( row, hRow );
            }

            return this;
        }

        /**
         * Creates the nested maps as needed and overwrites the earlier height of the same cell.
         */
        public void rememberRowHeight( JTable table, int row, int column, int height ) {
            Map /* <Integer, Map<Integer, Integer>> */tableRowHeight = (Map)heightCache.get( table );
            if( tableRowHeight == null ) {
                heightCache.put( table, tableRowHeight = new HashMap() );
            }
            Map rowColumnHeight = (Map)tableRowHeight.get( new Integer( row ) );
            if( rowColumnHeight == null ) {
                tableRowHeight.put( new Integer( row ), rowColumnHeight = new HashMap() );
            }
            rowColumnHeight.put( new Integer( column ), new Integer( height ) );
        }

        /**
         * Asks the TextAreaCellRenderer of each column, not only this one, for its cached maximum;
         * columns with other renderers add nothing.
         */
        private int computeRowHeight( JTable table, int row ) {
            int max = 0;
            for( Enumeration cols = table.getColumnModel().getColumns(); cols.hasMoreElements(); ) {
                TableColumn col = (TableColumn)cols.nextElement();
                if( col.getCellRenderer() instanceof TextAreaCellRenderer ) {
                    TextAreaCellRenderer renderer = (TextAreaCellRenderer)col.getCellRenderer();
                    max = Math.max( max, renderer.cachedRowHeight( table, row ) );
                }
            }

            return max;
        }

        /**
         * Returns 0 when the table or the row has no cached entry, which leaves the maximum in
         * computeRowHeight unchanged.
         */
        private int cachedRowHeight( JTable table, int row ) {
            Map tableRowHeight = (Map)heightCache.get( table );
            if( tableRowHeight == null ) {
                return 0;
            }
            Map rowColumnHeight = (Map)tableRowHeight.get( new Integer( row ) );
            if( rowColumnHeight == null ) {
                return 0;
            }

            int max = 0;
            for( Iterator columnHeight = rowColumnHeight.entrySet().iterator(); columnHeight.hasNext(); ) {
                Map.Entry entry = (Map.Entry)columnHeight.next();
                max = Math.max( max, ((Integer)entry.getValue()).intValue() );
            }
            return max;
        }
    }

    /**
     * Ends the edit when the permanent focus owner changes, but only while the table's
     * terminateEditOnFocusLost client property is TRUE.
     */
    private class FocusOwnerListener implements PropertyChangeListener {

        private KeyboardFocusManager focusManager;

        /**
         * Constructs the listener.
         * @param focusManager the current focus manager
         */
        public FocusOwnerListener( KeyboardFocusManager focusManager ) {
            this.focusManager = focusManager;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void propertyChange( PropertyChangeEvent ev ) {
            if( isEditing() && getClientProperty( "terminateEditOnFocusLost" ) == Boolean.TRUE ) {
                Component c = focusManager.getPermanentFocusOwner();
                // Walks up from the new focus owner. Reaching the table means focus stayed inside
                // it or its editor, so the edit goes on. Reaching a window or a top-level applet
                // ends the walk, and only if that is the table's own root is the edit stopped,
                // with a cancel when stopping fails. A null focus owner does nothing.
                while( c != null ) {
                    if( c == TranslationTable.this ) {
                        return;

                    } else if( (c instanceof Window) || (c instanceof Applet && c.getParent() == null) ) {
                        if( c == SwingUtilities.getRoot( TranslationTable.this ) ) {
                            if( !getCellEditor().stopCellEditing() ) {
                                getCellEditor().cancelCellEditing();
                            }
                        }
                        break;
                    }

                    c = c.getParent();
                }
            }
        }
    }
}
