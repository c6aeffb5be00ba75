package com.inet.designer.dialog.translation;

import com.inet.designer.DesignerIcons;
import com.inet.designer.actions.DesignerAction.NamedAction;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.swing.TableSorter;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.TableColumn;

/**
 * PropertiesEditor is a table for editing translation properties.
 * It is connected to the table model, displays the data and offers
 * a context menu for copy and paste.
 */
public class PropertiesEditor extends TranslationTable
{

    private TranslationColors model = null;

    private PopupMouseListener mouseHandler = new PopupMouseListener();

    private JPopupMenu popupMenu = new JPopupMenu();

    /**
     * Resolved once, when the class loads.
     */
    private static final String copyLabel = Messages.getMessage( "EditActions.Copy" );

    private static final String pasteLabel = Messages.getMessage( "EditActions.Paste" );

    private StringSelection clipboardSelection;

    private Point clickPoint;

    private NamedAction copyAction;

    private NamedAction pasteAction;

    /**
     * Creates a new PropertiesEditor, binds an empty tableModel to this table
     * and sets up the context menu
     */
    PropertiesEditor()
    {
        super( new TranslationColors() );
        // The table itself shows a TableSorter. model is the unsorted model underneath, which
        // holds the data.
        model = (TranslationColors)getOriginalModel();
        getSorter().fireTableDataChanged();

        // Copies what the last right click captured. The StringSelection is also its own clipboard
        // owner.
        copyAction = new NamedAction( copyLabel, DesignerIcons.getIcon( "duplicate_16.gif" ), copyLabel, null )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                if( clipboardSelection != null )
                {
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents( clipboardSelection,
                                                                                  clipboardSelection );
                }
            }
        };

        pasteAction = new NamedAction( pasteLabel, DesignerIcons.getIcon( "paste.gif" ), pasteLabel, null )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Clipboard content that is not text, or cannot be read, is logged and nothing is
                // pasted.
                String pasteString = null;
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                try
                {
                    pasteString = (String)clipboard.getData( DataFlavor.stringFlavor );
                }
                catch( UnsupportedFlavorException e1 )
                {
                    DesignerLog.logDebug( e1 );
                }
                catch( IOException e2 )
                {
                    DesignerLog.logDebug( e2 );
                }
                catch( ClassCastException e3 )
                {
                    DesignerLog.logDebug( e3 );
                }
                if( pasteString != null )
                {
                    // Pastes into the cell under the last right click, not into the current
                    // selection.
                    int row = rowAtPoint( clickPoint );
                    int column = columnAtPoint( clickPoint );
                    setValueAt( pasteString, row, column );
                }
            }
        };

        popupMenu.add( new JMenuItem( copyAction ) );
        popupMenu.add( new JMenuItem( pasteAction ) );

        // Code here addresses columns by index: 1 is the translation and 2 the reference.
        // Reordering would break that mapping.
        getTableHeader().setReorderingAllowed( false );
        ( (TranslationColors)getOriginalModel() ).useShortColumns();
        addMouseListener( mouseHandler );
        setRowSelectionAllowed( false );
    }

    /**
     * Gets a collection of property keys and a hashtable with the current
     * language and creates a row in the table for every key and value.
     * 
     * @param keys the transltaion keys to display
     * @param props the transation values for each key
     */
    public void setTranslation( Set<String> keys, Properties props )
    {
        // Sorts by the key column with status 1 after loading.
        model.loadRows( keys, props );
        ( (TableSorter)getModel() ).setSortingStatus( 0, 1 );
    }

    /**
     * Gets the properties object with the current translations.
     * 
     * @return Properties object
     */
    public Properties getTranslation()
    {
        return model.getTranslations();
    }

    /**
     * Adds or removes the third column showing the values of the reference key.
     * 
     * @param props Properties to add, or null for removal
     */
    public void setReference( Properties props )
    {
        TranslationColors origModel = (TranslationColors)getOriginalModel();
        // Changes the columns only when the count must change: a reference column is removed when
        // props is null and added when props is given.
        if( props == null && model.hasTwoColumns() == false )
        {
            model.useShortColumns();
            origModel.useShortColumns();
        }
        else if( props != null && model.hasTwoColumns() )
        {
            model.useFullColumns();
            origModel.useFullColumns();
            // The new reference column gets a usable width and can be resized.
            TableColumn col2 = getColumnModel().getColumn( 2 );
            col2.setPreferredWidth( 100 );
            col2.setMinWidth( 15 );
            col2.setMaxWidth( Integer.MAX_VALUE );
            col2.setResizable( true );
        }
        // Keeps the sort across the column change. The last column with a nonzero status wins. If
        // none has one, column 0 with status 1 is used.
        int colCount = ( (TableSorter)getModel() ).getColumnCount();
        int sortCol = 0;
        int sortState = 1;
        for( int i = 0; i < colCount; i++ )
        {
            int tmp = ( (TableSorter)getModel() ).getSortingStatus( i );
            if( tmp != 0 )
            {
                sortCol = i;
                sortState = tmp;
            }
        }
        ( (TableSorter)getModel() ).setSortingStatus( sortCol, sortState );
        // Reference values are filled in after the columns are set. A null props leaves the column
        // untouched.
        model.applyReferenceValues( props );
    }

    /**
     * Class PopupMouseListener responds to mouse events over the table whereby
     * it is tested if a context menu was called ( right mouse click ).
     */
    class PopupMouseListener extends MouseAdapter
    {
        /**
         * This method checks mouse activitiy upon the window for showing the cell context menue.
         */
        @Override
        public void mousePressed( MouseEvent event )
        {
            // A disabled table shows no menu and keeps the previous click point.
            if( !isEnabled() )
            {
                return;
            }
            clickPoint = event.getPoint();
            int row = rowAtPoint( clickPoint );
            int column = columnAtPoint( clickPoint );
            Component comp = getComponentAt( clickPoint );
            // The exact comparison means only a plain right click opens the menu. Holding a
            // modifier key suppresses it.
            if( event.getModifiers() == MouseEvent.BUTTON3_MASK )
            {
                // copyAction
                Object o = getValueAt( row, column );
                if( o != null )
                {
                    copyAction.setEnabled( true );
                    clipboardSelection = new StringSelection( o.toString() );
                }
                else
                {
                    // A cell without a value disables Copy. The earlier selection is kept but
                    // cannot be copied.
                    copyAction.setEnabled( false );
                }
                // pasteAction
                if( column == 1 )
                {
                    pasteAction.setEnabled( true );
                }
                else
                {
                    pasteAction.setEnabled( false );
                }
                popupMenu.show( comp, clickPoint.x, clickPoint.y );
            }
        }
    }
}
