/*
 * Shows table panes as children of a panel with no layout manager and draws the join links between
 * their fields behind them, each as a line with end arrows and a two-circle join symbol at its
 * midpoint. Moving the mouse sets selectedLink to the link whose symbol is under the pointer, and
 * that one field drives the blue highlight, the tooltip, left-click cycling of the join type, the
 * context menu and the Delete key. Link geometry is computed on every paint and hit test from the
 * panes' current bounds, list cell bounds and scroll offsets, so any scroll adjustment triggers a
 * repaint. Edits to the joins list fire PROPERTY_USER_INPUT and, when the join itself changes,
 * PROPERTY_JOIN_CHANGED.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.JoinLink;
import com.inet.adhoc.base.model.JoinList;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.TableJoin;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.client.ClientIcons;
import com.inet.guilib.GUIUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Implements AdjustmentListener so that any scroll bar it is registered on, the enclosing scroll
 * pane's or a table pane's vertical bar, repaints the links, whose end points depend on the scroll
 * positions.
 */
public class VisualLinkPanel extends JPanel implements AdjustmentListener
{

    /**
     * Drawn with messageLine2 as a centered hint while the panel has no child components.
     */
    private String messageLine1 = Messages.getMessage( "VisualLink.MessageLine1" );

    private String messageLine2 = Messages.getMessage( "VisualLink.MessageLine2" );

    /**
     * The join type icons are matched to type ids 0 to 3 by the order of the createMenuItem calls
     * in the constructor.
     */
    private static final Icon iconJoinTypeInner = ClientIcons.loadIcon( "JoinType_I.png" );

    private static final Icon iconJoinTypeLeftOuter = ClientIcons.loadIcon( "JoinType_LO.png" );

    private static final Icon iconJoinTypeRightOuter = ClientIcons.loadIcon( "JoinType_RO.png" );

    private static final Icon iconJoinTypeFullOuter = ClientIcons.loadIcon( "JoinType_FO.png" );

    /**
     * Comparison icons are bound to ids in the constructor, not by declaration order: 0 equal, 1
     * greater, 2 greater-or-equal, 3 less, 4 less-or-equal, 5 not equal.
     */
    private static final Icon iconJoinOpEqual = ClientIcons.loadIcon( "JoinOp_EQ.png" );

    private static final Icon iconJoinOpGreaterEqual = ClientIcons.loadIcon( "JoinOp_GET.png" );

    private static final Icon iconJoinOpGreater = ClientIcons.loadIcon( "JoinOp_GT.png" );

    private static final Icon iconJoinOpLessEqual = ClientIcons.loadIcon( "JoinOp_LET.png" );

    private static final Icon iconJoinOpLess = ClientIcons.loadIcon( "JoinOp_LT.png" );

    private static final Icon iconJoinOpNotEqual = ClientIcons.loadIcon( "JoinOp_NE.png" );

    /**
     * The model of the links shown. setJoins keeps the caller's list by reference, so removals
     * made here by the delete action appear in that list too.
     */
    private List<TableJoin> joins = new ArrayList<TableJoin>();

    /**
     * The link whose hit rectangle is under the mouse, not a lasting selection; null when the
     * pointer is over no link symbol. It is frozen while the popup is visible so the menu items
     * act on the same link.
     */
    private JoinLink selectedLink = null;

    /**
     * Component 0 is the join type submenu and component 1 the link type submenu; showPopup reads
     * them by these indexes. The client property KEY_LINK holds the link the menu items act on.
     */
    private JPopupMenu popupMenu = GUIUtilities.createPopupMenu();

    /**
     * Returned as is by getColors, so callers read and edit this same map.
     */
    private Map<String, Color> colors = new HashMap<String, Color>();

    /**
     * Shared by the popup's last item and the Delete key binding; it acts only on the hovered
     * link.
     */
    @SuppressWarnings("serial")
    private AbstractAction deleteAction = new AbstractAction( Messages.getMessage( "VisualLink.delete" ) )
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            if( selectedLink != null )
            {
                TableJoin join = selectedLink.getOwner();
                join.removeLink( selectedLink );
                // A join whose last link was removed is dropped from the list, so no join without
                // links remains; e.g. a join with one link loses that link and is then removed.
                if( join.getLinkCount() == 0 )
                {
                    joins.remove( join );
                }
                // The removed link must not stay hovered, or painting and the tooltip would still
                // refer to it.
                selectedLink = null;
                refresh();
                VisualLinkPanel.this.firePropertyChange( "PROPERTY_USER_INPUT", false, true );
                VisualLinkPanel.this.firePropertyChange( "PROPERTY_JOIN_CHANGED", false, true );
            }
        }
    };

    /**
     * Creates a new instance.
     */
    public VisualLinkPanel()
    {
        super();
        // Table panes are placed with setBounds in addTable; link positions are computed from
        // those bounds.
        setLayout( null );
        setBackground( Color.WHITE );
        setName( "designer.visualdb.linkingdesktop" );

        // Sets the comparison of the link in KEY_LINK. Deselect events are ignored, and so are the
        // select events caused while showPopup syncs the check marks, because KEY_LINK is null
        // during that sync.
        ItemListener linkTypeListener = new ItemListener()
        {
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                JoinLink link = (JoinLink)popupMenu.getClientProperty( "KEY_LINK" );
                if( link != null && e.getStateChange() == ItemEvent.SELECTED )
                {
                    // The item's KEY_ITEM_ID is the comparison code that createMenuItem labelled
                    // it with.
                    link.setOperation( (Integer)((JCheckBoxMenuItem)e.getItem()).getClientProperty( "KEY_ITEM_ID" ) );
                    refresh();
                    firePropertyChange( "PROPERTY_USER_INPUT", false, true );
                }
            }
        };

        // Sets the type on the owning TableJoin, so every link of that join shows the new type.
        // Unlike a comparison change this also fires PROPERTY_JOIN_CHANGED.
        ItemListener joinTypeListener = new ItemListener()
        {
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                JoinLink link = (JoinLink)popupMenu.getClientProperty( "KEY_LINK" );
                if( link != null && e.getStateChange() == ItemEvent.SELECTED )
                {
                    Integer typeId = (Integer)((JCheckBoxMenuItem)e.getItem()).getClientProperty( "KEY_ITEM_ID" );
                    link.getOwner().setType( typeId.intValue() );
                    refresh();
                    firePropertyChange( "PROPERTY_USER_INPUT", false, true );
                    firePropertyChange( "PROPERTY_JOIN_CHANGED", false, true );
                }
            }
        };

        // Menu order fixes the component indexes showPopup relies on: join types first, then
        // comparisons, then separator and delete.
        JMenu menu = new JMenu( Messages.getMessage( "VisualLink.joinType" ) );
        menu.add( createMenuItem( 0, true, iconJoinTypeInner, joinTypeListener ) );
        menu.add( createMenuItem( 1, true, iconJoinTypeLeftOuter, joinTypeListener ) );
        menu.add( createMenuItem( 2, true, iconJoinTypeRightOuter, joinTypeListener ) );
        menu.add( createMenuItem( 3, true, iconJoinTypeFullOuter, joinTypeListener ) );
        popupMenu.add( menu );
        menu = new JMenu( Messages.getMessage( "VisualLink.linkType" ) );
        menu.add( createMenuItem( 0, false, iconJoinOpEqual, linkTypeListener ) );
        menu.add( createMenuItem( 1, false, iconJoinOpGreater, linkTypeListener ) );
        menu.add( createMenuItem( 2, false, iconJoinOpGreaterEqual, linkTypeListener ) );
        menu.add( createMenuItem( 3, false, iconJoinOpLess, linkTypeListener ) );
        menu.add( createMenuItem( 4, false, iconJoinOpLessEqual, linkTypeListener ) );
        menu.add( createMenuItem( 5, false, iconJoinOpNotEqual, linkTypeListener ) );
        popupMenu.add( menu );
        popupMenu.addSeparator();
        popupMenu.add( deleteAction );
        popupMenu.addPopupMenuListener( new PopupMenuListener()
        {
            @Override
            public void popupMenuWillBecomeVisible( PopupMenuEvent e )
            {
            }

            // Both menu and link listeners depend on selectedLink surviving until the chosen item
            // has run.
            @Override
            public void popupMenuWillBecomeInvisible( PopupMenuEvent e )
            {
                // While the popup was open, hover tracking was frozen, so the link under the mouse
                // is recomputed once it closes. If the pointer is outside the panel, the previous
                // selection is kept for the chosen menu item, whose action runs after this; a
                // cancelled popup has cleared it already.
                Point mousePosition = getMousePosition();
                if( mousePosition != null )
                {
                    selectedLink = findLinkAt( mousePosition );
                }
            }

            @Override
            public void popupMenuCanceled( PopupMenuEvent e )
            {
                // Closing the menu without a choice ends the hover and removes the blue highlight.
                selectedLink = null;
                repaint();
            }
        } );
        addMouseMotionListener( new MouseMotionAdapter()
        {
            @Override
            public void mouseMoved( MouseEvent e )
            {
                // Hover is not tracked while the popup is visible, so the menu keeps acting on the
                // link it was opened for.
                if( !popupMenu.isVisible() )
                {
                    JoinLink previous = selectedLink;
                    selectedLink = findLinkAt( e.getPoint() );
                    // Repaints only when the hovered link changed, not on every mouse move.
                    if( previous != selectedLink )
                    {
                        repaint();
                    }
                }
            }
        } );
        addMouseListener( new MouseAdapter()
        {

            @Override
            public void mousePressed( MouseEvent e )
            {
                // Presses away from any link symbol do nothing.
                if( selectedLink == null )
                {
                    return;
                }
                // The popup trigger arrives on press on some platforms and on release on others,
                // so both handlers call showPopup, which checks isPopupTrigger itself.
                if( e.isPopupTrigger() )
                {
                    showPopup( e );
                }
                else if( SwingUtilities.isLeftMouseButton( e ) )
                {
                    // Cycles the owner's type through 0, 1, 2, 3 and back: type 3 gives (3 + 1) %
                    // 4 = 0.
                    selectedLink.getOwner().setType( (selectedLink.getOwner().getType() + 1) % 4 );
                    firePropertyChange( "PROPERTY_USER_INPUT", false, true );
                    firePropertyChange( "PROPERTY_JOIN_CHANGED", false, true );
                    repaint();
                }
            }

            @Override
            public void mouseExited( MouseEvent e )
            {
                // Leaving the panel, also onto a table, ends the hover, so that Delete no longer
                // acts on the link. While the popup is open its items act on the link.
                if( !popupMenu.isVisible() )
                {
                    selectedLink = null;
                    repaint();
                }
            }

            @Override
            public void mouseReleased( MouseEvent e )
            {
                if( selectedLink == null )
                {
                    return;
                }
                // Left releases reach showPopup too but do nothing there because they are not
                // popup triggers.
                showPopup( e );
            }

            // Syncs the check marks to the hovered link, then shows the menu at the corner of the
            // link's symbol rather than at the click point.
            private void showPopup( MouseEvent event )
            {
                if( event.isPopupTrigger() )
                {
                    // Cleared first so the setSelected calls below, which fire item events, are
                    // ignored by both listeners.
                    popupMenu.putClientProperty( "KEY_LINK", null );
                    int operation = selectedLink.getOperation();
                    int linkType = selectedLink.getOwner().getType();
                    Component[] selectItems = ((JMenu)popupMenu.getComponent( 0 )).getMenuComponents();
                    int size = selectItems.length;
                    for( int i = 0; i < size; i++ )
                    {
                        JCheckBoxMenuItem item = (JCheckBoxMenuItem)selectItems[i];
                        // Exactly the item whose id equals the current join type gets checked; the
                        // others are unchecked.
                        item.setSelected( ((Integer)item.getClientProperty( "KEY_ITEM_ID" )).intValue() == linkType );
                    }
                    selectItems = ((JMenu)popupMenu.getComponent( 1 )).getMenuComponents();
                    size = selectItems.length;
                    for( int i = 0; i < size; i++ )
                    {
                        JCheckBoxMenuItem item = (JCheckBoxMenuItem)selectItems[i];
                        item.setSelected( ((Integer)item.getClientProperty( "KEY_ITEM_ID" )).intValue() == operation );
                    }
                    // Places the popup at the bottom-right of the hit rectangle; for a rectangle
                    // at (89, 42) of size 21 x 14 it opens at (109, 55). If no line can be
                    // computed, the click point is used.
                    Rectangle rectangle = getLinkHitBounds( selectedLink, getTablePanels() );
                    Point show = event.getPoint();
                    if( rectangle != null )
                    {
                        show.x = rectangle.x + rectangle.width - 1;
                        show.y = rectangle.y + rectangle.height - 1;
                    }
                    // Set only after syncing, so from now on item selections edit this link.
                    popupMenu.putClientProperty( "KEY_LINK", selectedLink );
                    popupMenu.show( VisualLinkPanel.this, show.x, show.y );
                }
            }
        } );
        String actionKey = "VisualLink.delete";
        KeyStroke keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 );
        // WHEN_IN_FOCUSED_WINDOW lets Delete act while any component of the window has focus, as
        // long as a link is hovered.
        getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( keyStroke, actionKey );
        getActionMap().put( actionKey, deleteAction );
        // A non-null tooltip text registers the panel with the tooltip manager, so
        // getToolTipText(MouseEvent) is asked for the hovered link's text.
        setToolTipText( "" );
    }
    
    /**
     * When the panel is the view of a scroll pane, scrolling either direction repaints it, and the
     * vertical bar moves 10 pixels per unit.
     */
    @Override
    public void addNotify()
    {
        super.addNotify();
        Container parent = getParent();
        if( (parent instanceof JViewport) && (parent.getParent() instanceof JScrollPane) )
        {
            JScrollPane scrollPane = (JScrollPane)parent.getParent();
            scrollPane.getVerticalScrollBar().addAdjustmentListener( this);
            scrollPane.getVerticalScrollBar().setUnitIncrement( 10 );
            scrollPane.getHorizontalScrollBar().addAdjustmentListener( this );
        }
    }

    @Override
    public String getToolTipText( MouseEvent event )
    {
        // Returning null shows no tooltip while no link is hovered.
        if( selectedLink == null )
        {
            return null;
        }
        StringBuilder buffer = new StringBuilder();
        // The html prefix makes Swing render the tooltip as a two-row table of join type and
        // comparison.
        buffer.append( "<html><table>" );
        buffer.append( "<table>" );
        buffer.append( "<tr><td><b>" + Messages.getMessage( "VisualLink.joinType" ) + ": </b></td>" );
        buffer.append( "<td>" + TableJoin.getJoinTypeName( selectedLink.getOwner().getType() ) + "</td></tr>" );
        buffer.append( "<tr><td><b>" + Messages.getMessage( "VisualLink.linkType" ) + ": </b></td>" );
        buffer.append( "<td>" + TableJoin.getComparisonName( selectedLink.getOperation() ) + "</td></tr>" );
        buffer.append( "</table></html>" );
        return buffer.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paintComponent( Graphics g )
    {
        super.paintComponent( g );

        // The hint is drawn only while the panel has no children; any value in the client property
        // IGNORE_MESSAGE_PAINT suppresses it.
        if( getComponentCount() == 0 )
        {
            if( getClientProperty( "IGNORE_MESSAGE_PAINT" ) == null )
            {
                int w = getWidth();
                int h = getHeight();

                g.setColor( Color.GRAY.brighter() );
                Font f = g.getFont();
                g.setFont( f.deriveFont( Font.BOLD, 20 ) );
                FontMetrics fmInfo = g.getFontMetrics();
                // Both lines are centered horizontally, with baselines 12 pixels above and below
                // the vertical center.
                g.drawString( messageLine1, (w - fmInfo.stringWidth( messageLine1 )) / 2, h / 2 - 12 );
                g.drawString( messageLine2, (w - fmInfo.stringWidth( messageLine2 )) / 2, h / 2 + 12 );
                // Restores the font so later painting is not affected by the bold 20 point font.
                g.setFont( f );
            }
        }
    }

    /**
     * Labels the item through TableJoin by the id as join type or comparison, and stores the id as
     * KEY_ITEM_ID for the listener and for showPopup's check mark sync.
     */
    private JCheckBoxMenuItem createMenuItem( int itemID, boolean isJoinType, Icon icon, ItemListener listener )
    {
        String label = "";

        if( isJoinType )
            label = TableJoin.getJoinTypeName( itemID );
        else
            label = TableJoin.getComparisonName( itemID );

        JCheckBoxMenuItem mitmJoinType = new JCheckBoxMenuItem( label, icon );
        mitmJoinType.putClientProperty( "KEY_ITEM_ID", Integer.valueOf( itemID ) );
        mitmJoinType.addItemListener( listener );
        return mitmJoinType;
    }

    /**
     * Returns the link whose hit area contains the given point.
     * 
     * @param point the point to check
     * @return the link found at the point, or null if there is none
     */
    private JoinLink findLinkAt( Point point )
    {
        // Searches joins and links backwards, the reverse of paint order, so where hit rectangles
        // overlap the link drawn last, on top, wins.
        Component[] components = getComponents();
        for( int i = joins.size() - 1; i >= 0; i-- )
        {
            JoinLink[] links = joins.get( i ).getLinks();
            for( int j = links.length - 1; j >= 0; j-- )
            {
                Rectangle rectangle = getLinkHitBounds( links[j], components );
                if( rectangle != null && rectangle.contains( point ) )
                {
                    return links[j];
                }
            }
        }
        return null;
    }

    /**
     * Returns a 21 x 14 rectangle around the midpoint of the link line, covering the join symbol;
     * a midpoint of (100, 50) gives (89, 42, 21, 14). Null when the line cannot be computed.
     */
    private Rectangle getLinkHitBounds( JoinLink link, Component[] components )
    {
        Rectangle rectangle = null;
        Line2D line = getLinkLine( link, components );
        if( line != null )
        {
            /* Find the center of the link */
            int x = (int)(line.getP1().getX() + line.getP2().getX()) / 2;
            int y = (int)(line.getP1().getY() + line.getP2().getY()) / 2;

            rectangle = new Rectangle( x - 10 - 1, y - 7 - 1, 21, 14 );
        }
        return rectangle;
    }

    @Override
    protected void paintChildren( Graphics g )
    {
        // Links are painted before the children, so table panes cover any part of a link that runs
        // beneath them.
        Component[] components = getComponents();
        for( TableJoin join : joins )
        {
            JoinLink[] links = join.getLinks();
            for( JoinLink link : links )
            {
                paintLink( link, components, (Graphics2D)g );
            }
        }

        super.paintChildren( g );
    }

    /**
     * Paint particular link between two tables.
     */
    protected void paintLink( JoinLink link, Component[] components, Graphics2D g2d )
    {
        // No link is drawn when either table pane is missing or a field has no cell in its list.
        Line2D line = getLinkLine( link, components );
        if( line == null )
        {
            return;
        }
        TableSourcePane linkTable1 = findTablePanel( link.getFirstField(), components );
        TableSourcePane linkTable2 = findTablePanel( link.getSecondField(), components );

        if( linkTable1 == null || linkTable2 == null )
        {
            return;
        }

        boolean isSelected = link.equals( selectedLink );
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        g2d.setColor( isSelected ? Color.BLUE : Color.BLACK );

        // The direction is decided by comparing the horizontal centers of both panes, the same
        // test getLinkLine uses to choose the pane edges.
        boolean linkLeftToRight = linkTable1.getX() + linkTable1.getWidth() / 2 < linkTable2.getX() + linkTable2.getWidth() / 2;

        Point startingPoint = new Point( (int)line.getX1(), (int)line.getY1() );
        Point endingPoint = new Point( (int)line.getX2(), (int)line.getY2() );

        // The main line is shortened by 17 pixels at each end, where drawLinkArrow draws
        // horizontal stubs; from (200, 60) to (300, 90) left to right gives a line from (217, 60)
        // to (283, 90).
        int plus = linkLeftToRight ? 17 : -17;
        g2d.drawLine( startingPoint.x + plus, startingPoint.y, endingPoint.x - plus, endingPoint.y );
        drawLinkArrow( g2d, link, startingPoint, true, linkLeftToRight );
        drawLinkArrow( g2d, link, endingPoint, false, !linkLeftToRight );
        // The symbol sits at the midpoint of the integer end points, the same point
        // getLinkHitBounds tests against.
        Point center = new Point( (startingPoint.x + endingPoint.x) / 2, (startingPoint.y + endingPoint.y) / 2 );
        drawJoinSymbol( g2d, link, center, isSelected );
    }

    /**
     * Compute the line for a link which connects the two given fields.
     */
    private Line2D getLinkLine( JoinLink link, Component[] components )
    {
        // Panes are matched to fields by table source alias, so a field whose table has no pane
        // yields no line.
        TableSourcePane linkTable1 = findTablePanel( link.getFirstField(), components );
        TableSourcePane linkTable2 = findTablePanel( link.getSecondField(), components );

        if( linkTable1 == null || linkTable2 == null )
        {
            return null;
        }

        JList list1 = linkTable1.getList();
        JList list2 = linkTable2.getList();

        // A field index of -1 or beyond the list makes getCellBounds return null, and then no line
        // is built.
        int field1Index = linkTable1.getTableSource().getFields().indexOf( link.getFirstField() );
        int field2Index = linkTable2.getTableSource().getFields().indexOf( link.getSecondField() );

        Rectangle rect1 = list1.getCellBounds( field1Index, field1Index );
        Rectangle rect2 = list2.getCellBounds( field2Index, field2Index );
        if( rect1 == null || rect2 == null )
        {
            return null;
        }

        Point p1 = linkTable1.getLocation();
        Point p2 = linkTable2.getLocation();
        Insets i1 = linkTable1.getInsets();
        Insets i2 = linkTable2.getInsets();

        int x1 = p1.x + linkTable1.getWidth() / 2;
        // Row center in panel coordinates: cell top plus pane top, minus the list's own scroll
        // offset, plus the pane's top inset and half the row height.
        int y1 = rect1.y + p1.y - list1.getVisibleRect().y + i1.top + rect1.height / 2;
        int x2 = p2.x + linkTable2.getWidth() / 2;
        int y2 = rect2.y + p2.y - list2.getVisibleRect().y + i2.top + rect2.height / 2;
        // Adds how far the pane's visible area starts below its top inset, zero when the pane is
        // not clipped from above.
        int scroll1 = Math.max( 0, linkTable1.getVisibleRect().y - i1.top );
        int scroll2 = Math.max( 0, linkTable2.getVisibleRect().y - i2.top );

        y1 += scroll1;
        y2 += scroll2;
        // Keeps end points inside the pane with a 2 pixel margin, so a link to a scrolled-out
        // field attaches at the pane's top or bottom; a pane at y 100 of height 150 clamps to 102
        // through 248.
        y1 = Math.min( Math.max( y1, p1.y + 2 ), p1.y + linkTable1.getHeight() - 2 );
        y2 = Math.min( Math.max( y2, p2.y + 2 ), p2.y + linkTable2.getHeight() - 2 );

        Point pt1 = new Point();
        Point pt2 = new Point();
        // The link leaves the right edge of the left pane and enters the left edge of the right
        // pane; one pixel outside or on the border.
        if( x1 < x2 )
        {
            pt1.x = p1.x + linkTable1.getWidth() - 1;
            pt1.y = y1;
            pt2.x = p2.x - 1;
            pt2.y = y2;
        }
        else
        {
            pt2.x = p2.x + linkTable2.getWidth() - 1;
            pt2.y = y2;
            pt1.x = p1.x - 1;
            pt1.y = y1;
        }
        return new Line2D.Double( pt1, pt2 );
    }

    /**
     * Draws the join direction arrow at one end of a link.
     */
    private void drawLinkArrow( Graphics2D g2d, JoinLink link, Point point, boolean isStart, boolean linkLeftToRight )
    {
        final int linkLength = 17;
        final int arrowLength = 10;
        final int arrowHalfWidth = 3;
        final int arrowPadding = 1;
        int joinType = link.getOwner().getType();

        Line2D.Double linkLineRight = new Line2D.Double( point.x + arrowPadding, point.y, point.x + linkLength, point.y );
        Line2D.Double linkLineLeft = new Line2D.Double( point.x - linkLength, point.y, point.x - arrowPadding, point.y );
        Polygon joinRightDirection =
            new Polygon( new int[] {point.x, point.x + arrowLength, point.x + arrowLength, point.x},
                new int[] {point.y, point.y - arrowHalfWidth, point.y + arrowHalfWidth, point.y}, 4 );
        Polygon joinLeftDirection =
            new Polygon( new int[] {point.x - arrowLength, point.x, point.x - arrowLength, point.x - arrowLength},
                new int[] {point.y - arrowHalfWidth, point.y, point.y + arrowHalfWidth, point.y - arrowHalfWidth}, 4 );

        // The right-pointing-base shape has its tip at the point and opens to the right; the other
        // opens to the left, so each arrow points into its pane.
        Polygon joinDirection = linkLeftToRight ? joinRightDirection : joinLeftDirection;
        Line2D.Double linkLine = linkLeftToRight ? linkLineRight : linkLineLeft;

        if( isStart )
        {
            // At the first table the arrow is filled for type 2 or 3, at the second for type 1 or
            // 3; type 0 draws only stubs.
            if( joinType == 3 || joinType == 2 )
                g2d.fill( joinDirection );
            g2d.draw( linkLine );
        }
        else
        {
            if( joinType == 3 || joinType == 1 )
                g2d.fill( joinDirection );
            g2d.draw( linkLine );
        }
    }

    /**
     * Draws join symbol in the middle of the specified point.
     */
    private void drawJoinSymbol( Graphics2D g2d, JoinLink link, Point point, boolean linkSelected )
    {
        Ellipse2D leftCirc = new Ellipse2D.Double();
        Ellipse2D rigthCirc = new Ellipse2D.Double();
        // Two 14 pixel circles overlap by half: the right one starts at the left one's center, so
        // the symbol spans x - 10 to x + 11.
        leftCirc.setFrame( point.x - 10, point.y - 7, 14, 14 );
        rigthCirc.setFrame( leftCirc.getCenterX(), point.y - 7, 14, 14 );

        /* Clear substance of circles */
        Area clearArea = new Area( leftCirc );
        Area rightArea = new Area( rigthCirc );
        clearArea.add( rightArea );
        // Filling the union white hides the link line beneath the symbol.
        g2d.setColor( Color.WHITE );
        g2d.fill( clearArea );

        /* Fill circles according to selected join type */
        g2d.setColor( new Color( 222, 125, 51 ) );
        // Type 0 fills only the overlap, 1 the left circle, 2 the right circle; any other type,
        // such as 3, keeps the union and fills both.
        switch( link.getOwner().getType() )
        {
            case 0:
                clearArea = new Area( leftCirc );
                rightArea = new Area( rigthCirc );
                clearArea.intersect( rightArea );
                break;
            case 1:
                clearArea = new Area( leftCirc );
                break;
            case 2:
                clearArea = new Area( rigthCirc );
                break;
        }
        g2d.fill( clearArea );

        /* Draw circle borders */
        g2d.setColor( linkSelected ? Color.BLUE : Color.BLACK );
        g2d.draw( leftCirc );
        g2d.draw( rigthCirc );
    }

    /**
     * Returns array of all tables included in this desktop pane.
     * 
     * @return Returns array of all tables this desktop pane contains.
     */
    public List<TableSource2> getJoinedTables()
    {
        List<TableSource2> result = new ArrayList<TableSource2>();
        Component[] components = getComponents();
        for( Component component : components )
        {
            if( component instanceof TableSourcePane )
            {
                result.add( ((TableSourcePane)component).getTableSource() );
            }
        }
        return result;
    }

    /**
     * Used for popup placement; holds the same panes as getJoinedTables, in the same order.
     */
    public TableSourcePane[] getTablePanels()
    {
        List<TableSourcePane> result = new ArrayList<TableSourcePane>();
        Component[] components = getComponents();
        for( Component component : components )
        {
            if( component instanceof TableSourcePane )
            {
                result.add( (TableSourcePane)component );
            }
        }
        return result.toArray( new TableSourcePane[result.size()] );
    }

    /**
     * Sets joins.
     * 
     * @param joins a joins
     */
    public void setJoins( List<TableJoin> joins )
    {
        // A null argument clears the held list in place instead of replacing it; a non-null list
        // is kept by reference.
        if( joins == null )
            this.joins.clear();
        else
        {
            this.joins = joins;
        }
        // Fires without repainting; callers call refresh when the view must update.
        firePropertyChange( "PROPERTY_JOIN_CHANGED", false, true );
    }

    /**
     * @return Returns the joins.
     */
    public List<TableJoin> getJoins()
    {
        return joins;
    }

    /**
     * Builds JoinList model structure from information collected in this panel.
     * 
     * @return Builded JoinList model structure from GUI.
     */
    public JoinList buildJoinModel()
    {
        // Returns null only when there are neither tables nor joins; otherwise joins are added
        // first, then every table, each in list order.
        List<TableSource2> joinedTables = getJoinedTables();
        if( !joinedTables.isEmpty() || !joins.isEmpty() )
        {
            JoinList joinList = new JoinList();
            for( TableJoin tableJoin : joins )
            {
                joinList.addJoin( tableJoin );
            }
            for( TableSource2 ts : joinedTables )
            {
                joinList.addTableSource( ts );
            }
            return joinList;
        }
        return null;
    }

    /**
     * Returns the first pane in component order whose effective alias equals the field's table
     * source name, or null.
     */
    private TableSourcePane findTablePanel( ReportField field, Component[] components )
    {
        for( Component component : components )
        {
            if( component instanceof TableSourcePane )
            {
                TableSourcePane pane = (TableSourcePane)component;
                if( pane.getTableSource().getEffectiveAlias().equals( field.getTableSourceName() ) )
                {
                    return pane;
                }
            }
        }
        return null;
    }

    /**
     * Called by addTable for each new table, so a subclass can supply its own pane.
     */
    protected TableSourcePane createTablePanel( TableSource2 tableSource )
    {
        return new TableSourcePane( this, tableSource );
    }

    /**
     * Adds table to this linking desktop.
     */
    public TableSourcePane addTable( TableSource2 tableSource, Point pos )
    {
        TableSourcePane panel = createTablePanel( tableSource );

        // Height gets 10 extra pixels; width is 120 for empty tables, else the preferred width
        // held to 120 through 220, e.g. 300 becomes 220 and 80 becomes 120.
        Dimension dimension = panel.getPreferredSize();
        dimension.height = dimension.height + 10;

        dimension.width = tableSource.isEmpty2() ? 120 : Math.max( 120, Math.min( 220, dimension.width ) );

        int x = 0;
        int y = 0;
        if( pos == null )
        {
            int offsetX = 20;
            int offsetY = 20;
            // Default cascade position from the child count: with 3 children it is (65, 50). It
            // stays when no free grid slot is found.
            x = offsetX + 15 * getComponentCount();
            y = offsetY + 10 * getComponentCount();

            Rectangle desktopBounds = new Rectangle( 0, 0, getWidth(), getHeight() );
            // now try to find free space
            List<Rectangle> bounds = new ArrayList<Rectangle>();
            TableSourcePane[] components = getTablePanels();
            for( TableSourcePane component : components )
            {
                bounds.add( component.getBounds() );
            }

            // cut the desktop into tile where we could check the intersection

            int freeRowCount = desktopBounds.height / (offsetY + dimension.height);
            int freeColCount = desktopBounds.width / (offsetX + dimension.width);

            // With no existing panes, or a panel too small for one slot, the cascade position is
            // used.
            if( !bounds.isEmpty() && freeRowCount > 0 && freeColCount > 0 )
            {
                boolean[][] freeField = new boolean[freeRowCount][freeColCount];

                for( Rectangle r : bounds )
                {
                    for( int row = 0; row < freeRowCount; row++ )
                    {
                        for( int col = 0; col < freeColCount; col++ )
                        {
                            if( !freeField[row][col] )
                            {
                                Rectangle intersection =
                                    SwingUtilities.computeIntersection( r.x, r.y, r.width, r.height,
                                        getSlotBounds( dimension, offsetX, offsetY, row, col ) );
                                // A true entry marks a slot overlapped by some existing pane; once
                                // set, the slot is not tested against further panes.
                                freeField[row][col] |= !intersection.isEmpty();
                            }
                        }
                    }
                }
                // leave both loops at the first unoccupied slot
                outer: for( int row = 0; row < freeRowCount; row++ )
                {
                    for( int col = 0; col < freeColCount; col++ )
                    {
                        if( !freeField[row][col] )
                        {
                            Rectangle slot = getSlotBounds( dimension, offsetX, offsetY, row, col );
                            x = slot.x;
                            y = slot.y;
                            break outer;
                        }
                    }
                }
            }
        }
        else
        {
            x = pos.x;
            y = pos.y;
        }

        add( panel );
        // The pane's own vertical scrolling moves its field rows, so it must repaint the links
        // here.
        panel.getVerticalScrollBar().addAdjustmentListener( this );
        panel.setBounds( new Rectangle( x, y, dimension.width, dimension.height ) );

        // Index 0 makes the new pane the topmost child and the first in getComponents.
        setComponentZOrder( panel, 0 );
        return panel;
    }

    /**
     * Returns the rectangle of the slot with the given row and column offsets.
     *
     * @param tableSize the size of a single table
     * @param x the horizontal offset
     * @param y the vertical offset
     * @param row the row to get the slot for
     * @param col the column to get the slot for
     * @return a rectangle describing the bounds of the desired slot
     */
    private Rectangle getSlotBounds( Dimension tableSize, int x, int y, int row, int col )
    {
        // Slot (row 1, col 2) with gaps of 20 and a 160 x 130 table lies at (20 + 180 * 2, 20 +
        // 150 * 1) = (380, 170).
        return new Rectangle( x + (x + tableSize.width) * col, y + (y + tableSize.height) * row, tableSize.width, tableSize.height );
    }

    @Override
    public void adjustmentValueChanged( AdjustmentEvent e )
    {
        // Links are recomputed on paint, so a repaint is enough to follow any scroll change.
        repaint();
    }

    /**
     * Removes the table source of the given table panel from the data behind this panel, before the panel itself is
     * removed. This implementation removes nothing and returns null.
     *
     * @param panel the table panel that is to be removed
     * @return null if the table was removed, else the message that tells why it cannot be removed
     */
    public String removeTableSource( TableSourcePane panel )
    {
        return null;
    }

    public void refresh()
    {
        // revalidate covers added or removed panes; repaint covers model changes that only alter
        // link drawing.
        revalidate();
        repaint();
    }

    /**
     * @return the color map
     */
    public Map<String, Color> getColors()
    {
        // The live map, not a copy.
        return colors;
    }
}
