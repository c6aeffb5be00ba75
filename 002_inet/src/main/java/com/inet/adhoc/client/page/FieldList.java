/*
 * Lists report fields for selection, optionally grouped under header strings that hold each
 * field's table source name. A field can be dragged with ACTION_LINK, carrying a reference to the
 * list itself, or double-clicked to be handed to every registered FieldDropTarget. The selection
 * is cleared when a drag ends and on every mouse release. An inner renderer shows fields with an
 * icon, and frames a selected field with a rounded border. Header strings are rendered bold and
 * centred.
 */
package com.inet.adhoc.client.page;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.Border;

import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.client.ClientIcons;

/**
 * Stellt eine Liste der Columns aus dem Model zur Auswahl.
 */
public class FieldList extends JList
{

    /**
     * Targets registered through addTarget, in registration order; each one receives every
     * double-clicked field.
     */
    private List<FieldDropTarget> list = new ArrayList<FieldDropTarget>();

    /**
     * Read by the renderer; changing it does not trigger a repaint.
     */
    private boolean showAlias;

    /**
     * Konstruktor.
     */
    public FieldList()
    {
        super();
        this.showAlias = false;
        init();
    }

    private void init()
    {
        setBackground( Color.WHITE );
        setCellRenderer( new FieldCellRenderer() );
        setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        setDragEnabled( true );
        setTransferHandler( new TransferHandler()
        {
            @Override
            protected Transferable createTransferable( JComponent c )
            {
                // The transferable wraps the list component, not the selected value; the drop side
                // reads the value from the list.
                return new DragUtil.TransferableRef( c );
            }
        } );

        final DragSource dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer( this, DnDConstants.ACTION_LINK, new DragGestureListener()
        {
            @Override
            public void dragGestureRecognized( DragGestureEvent event )
            {
                // A drag starts only over a ReportField row, so header strings and the empty area
                // below the last row cannot be dragged.
                int listIndex = locationToIndex( event.getDragOrigin() );
                if( listIndex != -1
                    && getModel().getElementAt( listIndex ) instanceof ReportField )
                {
                    dragSource.startDrag( event, null, new DragUtil.TransferableRef( FieldList.this ), null );
                }
            }
        } );
        dragSource.addDragSourceListener( new DragSourceAdapter()
        {
            @Override
            public void dragDropEnd( DragSourceDropEvent dsde )
            {
                // Runs after every drop attempt, accepted or not.
                clearSelection();
            }
        } );

        addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseReleased( MouseEvent e )
            {
                // The selection therefore shows only while the button is held, for example during
                // a drag; the double-click handler uses the pointer position, not the selection.
                clearSelection();
            }

            @Override
            public void mouseClicked( MouseEvent e )
            {
                if( e.getClickCount() > 1 && SwingUtilities.isLeftMouseButton( e ) )
                {
                    Object object = null;
                    int listIndex = locationToIndex( e.getPoint() );
                    if( listIndex != -1 )
                    {
                        object = getModel().getElementAt( listIndex );
                    }

                    if( object instanceof ReportField )
                    {
                        for( FieldDropTarget target : list )
                        {
                            target.addField( (ReportField)object );
                        }
                    }
                }
            }
        } );
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JList#locationToIndex(java.awt.Point)
     */
    @Override
    public int locationToIndex( Point point )
    {
        // JList maps points below the last cell to the last index; here such a point returns -1.
        // With three rows of 20 pixels, y 90 first gives index 2, but that cell spans y 40 to 60,
        // so the result is -1.
        final int index = super.locationToIndex( point );
        if( index >= 0 && index == getModel().getSize() - 1 )
        {
            final Rectangle bounds = getCellBounds( index, index );
            if( bounds != null && !bounds.contains( point ) )
            {
                return -1;
            }
        }
        return index;
    }

    /**
     * 
     * @param target drop list
     */
    public void addTarget( FieldDropTarget target )
    {
        if( target != null )
        {
            list.add( target );
        }
    }

    private class FieldCellRenderer extends DefaultListCellRenderer
    {

        /**
         * Uses the same insets as selectedBorder, so the text does not shift when a row's
         * selection changes.
         */
        private Border plainBorder = BorderFactory.createEmptyBorder( 0, 2, 0, 2 );

        private Border selectedBorder = new Border()
        {
            @Override
            public boolean isBorderOpaque()
            {
                return true;
            }

            @Override
            public Insets getBorderInsets( Component c )
            {
                return new Insets( 0, 2, 0, 2 );
            }

            @Override
            public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
            {
                g.setColor( c.getForeground() );
                int r = 4;
                // The frame leaves the first 22 pixels of the cell outside it; two offset rounded
                // rectangles form a line two pixels thick.
                g.drawRoundRect( x + 22 + 1, y, width - 22 - 4, height - 1, r, r );
                g.drawRoundRect( x + 22 + 2, y + 1, width - 22 - 6, height - 3, r, r );
            }
        };

        private FieldCellRenderer()
        {
            setIconTextGap( 10 );
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object,
         * int, boolean, boolean)
         */
        @Override
        public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,
                                                       boolean cellHasFocus )
        {
            // Passing false for the selection and focus flags suppresses the default highlight, so
            // a selected row shows only through selectedBorder.
            DefaultListCellRenderer comp = (DefaultListCellRenderer)super.getListCellRendererComponent( list, value,
                                                                                                        index, false,
                                                                                                        false );
            if( value instanceof ReportField )
            {
                comp.setHorizontalAlignment( SwingConstants.LEFT );
                comp.setHorizontalTextPosition( SwingConstants.RIGHT );
                comp.setFont( getFont().deriveFont( Font.PLAIN ) );

                ReportField item = (ReportField)value;

                comp.setBorder( isSelected ? selectedBorder : plainBorder );
                // The field name is shown when the alias is null, or when showAlias is off and the
                // alias equals this renderer's getName(); otherwise the alias is shown.
                comp.setText( item.getAlias() == null //
                                || !showAlias && item.getAlias().equals( getName() ) ? item.getName()
                                                                                    : item.getAlias() );
                comp.setIcon( ClientIcons.getNodeIcon( item ) );
            }
            else
            {
                // Entries that are not fields are the group header strings inserted by setItems.
                comp.setHorizontalAlignment( SwingConstants.CENTER );
                comp.setFont( getFont().deriveFont( Font.BOLD ) );
                comp.setBorder( plainBorder );
            }
            return comp;
        }
    }

    /**
     * Setze die Felder und sortiere nach Tabellen Gruppen.
     * 
     * @param fields alle Felder
     * @param sort wenn true, werden die Felder unverändert und ohne Gruppen gesetzt
     */
    public void setItems( ReportField[] fields, boolean sort )
    {
        // Sorts the caller's array in place and inserts a header whenever the table source name
        // changes. Fields A(t1), B(no name), C(t1) become "t1", A, C, "", B. When no field has a
        // name, no header is added, because the starting group is already "".
        if( fields.length > 0 && !sort )
        {
            sortItems( fields );
            Vector<Object> newModel = new Vector<Object>();
            String groupName = "";
            for( ReportField column : fields )
            {
                String group = column.getTableSourceName() == null ? "" : column.getTableSourceName();
                if( !group.equals( groupName ) )
                {
                    groupName = group;
                    newModel.add( groupName );
                }
                newModel.add( column );
            }
            setListData( newModel );
        }
        else
        {
            // With sort true, or an empty array, the fields are set unchanged and without headers.
            setListData( fields );
        }
    }

    private void sortItems( ReportField[] fields )
    {
        // Arrays.sort on objects is stable, so fields keep their original order within a group.
        Arrays.sort( fields, new Comparator()
        {
            public int compareByGroup( ReportField o1, ReportField o2 )
            {
                String str1 = o1.getTableSourceName();
                String str2 = o2.getTableSourceName();

                // die ohne Tabellen setzen wir nach hinten
                if( str1 == null )
                    return str2 == null ? 0 : 1;
                // Fields without a table source name sort after all named ones; names are compared
                // with the case-sensitive String.compareTo.
                return str2 == null ? -1 : str1.compareTo( str2 );
            }

            @Override
            public int compare( Object o1, Object o2 )
            {
                return compareByGroup( (ReportField)o1, (ReportField)o2 );
            }
        } );
    }

    /*
     * (non-Javadoc)
     * @see java.awt.Component#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();
        // The width is fixed at 200 whatever the entries are; only the height comes from the
        // list's own preferred size.
        d.width = 200;
        return d;
    }

    /**
     * @param b if true, then the alias is showen if the field has an alias
     */
    public void setShowAlias( boolean b )
    {
        this.showAlias = b;
    }
}
