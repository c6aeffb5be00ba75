/*
 * Shows the reports of the current repository as a grid of clickable tiles next to a folder list,
 * and passes the chosen report's id to the wizard. refreshView builds one ReportTile per
 * ReportEntry, plus two blank templates when enabled, stores them per folder key in groupsMap and
 * fills the folder list. Picking a folder fills contentPanel, which TileLayout wraps into rows.
 * The shared state is selectedId: selectId updates tile borders, can switch to the tile's folder
 * and fires PROP_USER_DATA_CHANGE, while getModel2 and setModel convert it to and from a
 * NumberValue. Mouse handlers and arrow-key bindings move the selection by tile position, and a
 * PageSwitcher tab per repository restarts the wizard when another repository is chosen.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.NumberValue;
import com.inet.adhoc.base.model.ReportEntry;
import com.inet.adhoc.base.model.ReportTypeMap;
import com.inet.adhoc.base.page.PageEnums;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.client.ClientIcons;
import com.inet.adhoc.client.RepositoryManager;
import com.inet.adhoc.client.WizardPanel;
import com.inet.adhoc.client.gui.SplitPaneController;
import com.inet.adhoc.io.RequestProcessor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Wizard page for choosing the report to start from. The reports are shown as tiles, grouped by folder.
 */
public class ReportPage extends BasePage {

    /** The blank report label */
    private String blankReportLabel = Messages.getMessage( "blankReport" );

    /** The blank landscape report label */
    private String blankLandscapeLabel = Messages.getMessage( "blankLandscape" );

    /** The label of the group holding the blank reports */
    private String blankDirectoryLabel = Messages.getMessage( "blankDirectory" );

    /**
     * Gray color used.
     */
    private Color grayColor = new Color( 92, 92, 92 );

    /**
     * This is the accent color used in the UI.  It is orange.
     */
    private Color accentColor = new Color( 222, 125, 51 );

    /**
     * Border for the selected tile. It is built with the flag false, which in SelectionBorder
     * draws the multi-ring frame.
     */
    private Border selectedBorder = new SelectionBorder( false );

    /**
     * Border shown while the mouse is over an unselected tile; the true flag gives the lighter
     * two-rectangle frame. Its 7-pixel insets match the 6 + 1 of normalBorder, so swapping borders
     * does not change a tile's insets.
     */
    private Border hoverBorder = new SelectionBorder( true );

    /**
     * This is the default border used when a tile is not selected.
     */
    private Border normalBorder = BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 6, 6, 6, 6 ),
                                                                      BorderFactory.createLineBorder( grayColor ) );

    /**
     * One listener is shared by every tile; each handler reads the tile from the event source.
     */
    private MouseAdapter mouseHandler = createTileListener();

    /**
     * Id of the selected tile, or null when none is selected. isSelectedTile compares tile ids
     * against it.
     */
    private Integer selectedId = null;

    /**
     * Folder list shown inside the repository tabs. A preferred width of 100 or less gets 20 extra
     * pixels.
     */
    private JList pageList = new JList() {

        @Override
        public Dimension getPreferredSize() {
            Dimension ps = super.getPreferredSize();
            if( ps.width <= 100 ) {
                ps.width += 20;
            }
            return ps;
        }
    };

    /**
     * Scroll pane around the folder list. Every ReportSourceTab returns this same instance as its
     * content.
     */
    private JScrollPane listScroll = new JScrollPane( pageList );

    /**
     * Folder currently shown in contentPanel. Because it is compared with ReportGroup.equals,
     * picking the same folder again does not rebuild the tiles.
     */
    private ReportGroup selectedGroup;

    /**
     * Tile area whose preferred size comes from the height TileLayout stored at its last layout.
     * It must therefore be laid out before its preferred size reflects the current tiles.
     */
    private JPanel contentPanel = new JPanel( new TileLayout( 10, 5 ) ) {
        {
            setName( "ReportPage.content" );
        }

        @Override
        public Dimension getPreferredSize() {
            return ((TileLayout)getLayout()).preferredSizeFor( this );
        }
    };

    /**
     * Horizontal scrolling is off, so TileLayout wraps tiles into rows at the panel width and only
     * vertical scrolling is needed.
     */
    private JScrollPane contentScroll = new JScrollPane( contentPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                         JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );

    /**
     * Tiles per folder key from the ReportTypeMap, plus the blank-report folder; cleared and
     * refilled by refreshView.
     */
    private HashMap<String, List<ReportTile>> groupsMap = new HashMap<String, List<ReportTile>>();

    /**
     * Lazily built, sorted union of all groupsMap lists. It stays null until getAllItems runs and
     * is reset to null by refreshView.
     */
    private List<ReportTile> allItems;

    /**
     * Puts negative ids (the blank templates) first, then orders the rest by case-insensitive
     * name.
     */
    private Comparator<ReportTile> storedComparator = new Comparator() {

        public int compareTiles( ReportTile d1, ReportTile d2 ) {
            // For ids -1 and -2, d2.id - d1.id is -2 - (-1) = -1, so the blank report (-1) sorts
            // before the landscape one (-2).
            if( d1.id < 0 && d2.id < 0 ) {
                // blank report before blank landscape report
                return d2.id - d1.id;
            }
            if( d1.id < 0 ) {
                return -1;
            }
            if( d2.id < 0 ) {
                return 1;
            }
            return d1.name.toLowerCase().compareTo( d2.name.toLowerCase() );
        }

        @Override
        public int compare( Object o, Object o1 ) {
            return compareTiles( (ReportTile)o, (ReportTile)o1 );
        }
    };

    /**
     * Orders tiles by descending id. The folder listener uses it for folders whose first tile maps
     * to history storage.
     */
    private Comparator<ReportTile> historyComparator = new Comparator() {

        public int compareTiles( ReportTile d1, ReportTile d2 ) {
            // Example: ids 5 and 9 give 9 - 5 = 4, a positive result, so 9 comes first.
            return d2.id - d1.id;
        }

        @Override
        public int compare( Object o, Object o1 ) {
            return compareTiles( (ReportTile)o, (ReportTile)o1 );
        }
    };

    /**
     * Supplies the list of repositories and the current one; it is taken from the wizard's client
     * context.
     */
    private final RepositoryManager repositoryManager;

    public ReportPage( WizardPanel wizardPanel ) {
        super( PageType.Report, wizardPanel );
        setName( "ReportPage.main" );
        repositoryManager = wizardPanel.getClientContext();
        setLayout( new BorderLayout() );
        contentScroll.getVerticalScrollBar().setUnitIncrement( 10 );

        // One tab per repository, each showing the shared folder list; the tab of the current
        // request processor is preselected.
        PageSwitcher repositorySelection = new PageSwitcher();
        repositorySelection.setMinimumSize( new Dimension( 0, 0 ) );
        for( RequestProcessor rp : repositoryManager.getRepositories() ) {
            repositorySelection.addPage( new ReportSourceTab( rp ) );
        }
        repositorySelection.selectIndex( repositoryManager.getRepositories().indexOf( repositoryManager.getRequestProcessor() ), false );

        // Folder tabs on the left and tiles on the right, with the divider at 130 pixels.
        JSplitPane split = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, repositorySelection, contentScroll );
        SplitPaneController.applySplitPaneStyle( split );
        split.setDividerLocation( 130 );
        add( split, BorderLayout.CENTER );

        // Tiles are not opaque and paint white text over black gradients, so the panel behind them
        // is black.
        contentPanel.setBackground( Color.BLACK );

        // With a fixed cell height the list does not have to measure each cell through the
        // renderer.
        pageList.setFixedCellHeight( 18 );
        pageList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        installHandlers();
    }

    /**
     * Selects the first tile, scrolls to it and reports the change. The arrow keys use it as their
     * fallback; an empty panel is left unchanged.
     */
    private void selectFirst( Component[] components ) {
        if( components != null && components.length > 0 ) {
            ReportTile item = (ReportTile)components[0];
            selectId( item.id, false, true );
            scrollToTile( item );
            notifyPageChanged();
        }
    }

    /**
     * Installs the mouse, list selection and key handlers.
     */
    private void installHandlers() {
        // Clicking the background takes the focus, so the arrow-key bindings, which sit in the
        // panel's focused input map, become active.
        contentPanel.addMouseListener( new MouseAdapter() {

            @Override
            public void mousePressed( MouseEvent e ) {
                contentPanel.requestFocusInWindow();
            }
        } );

        // Fills contentPanel whenever a folder is selected, by the user or by code. Folder lists
        // are sorted in place according to the storage location of their first tile: history
        // folders by descending id, stored ones by name.
        pageList.addListSelectionListener( new ListSelectionListener() {

            @Override
            public void valueChanged( ListSelectionEvent e ) {
                ReportPage.ReportGroup item = (ReportPage.ReportGroup)((JList)e.getSource()).getSelectedValue();
                // A selection equal to selectedGroup is ignored. This also stops a second rebuild
                // when selectId calls showGroup and then setSelectedIndex.
                if( item != null && !item.equals( selectedGroup ) ) {
                    selectedGroup = item;

                    List<ReportTile> list = null;
                    if( item.isAll ) {
                        // Create sorted list of all items
                        list = getAllItems();
                    } else {
                        list = groupsMap.get( item.path );
                        if( list != null && list.size() > 0 ) {
                            if( PageEnums.StorageLocation.fromOffset( list.get( 0 ).id ) == PageEnums.StorageLocation.HISTORY ) {
                                Collections.sort( list, historyComparator );
                            } else if( PageEnums.StorageLocation.fromOffset( list.get( 0 ).id ) == PageEnums.StorageLocation.STORED ) {
                                Collections.sort( list, storedComparator );
                            }
                        }
                    }

                    // clear and show items
                    contentPanel.removeAll();
                    for( ReportTile tile : list ) {
                        contentPanel.add( tile );
                    }
                    // doLayout runs TileLayout first so that totalHeight is updated before
                    // revalidate asks the panel for its preferred size. Without it the scroll
                    // range would still reflect the previous tile set.
                    contentPanel.doLayout();
                    contentPanel.revalidate();
                    contentPanel.repaint();
                }
            }
        } );

        pageList.setCellRenderer( new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,
                                                           boolean cellHasFocus ) {
                JLabel label =
                        (JLabel)super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );

                // ReportGroup names are indented three spaces per level, so only top-level
                // folders, whose names have no leading space, are drawn bold.
                if( !value.toString().startsWith( " " ) ) {
                    label.setFont( label.getFont().deriveFont( Font.BOLD ) );
                }
                return label;
            }
        } );

        // right key
        contentPanel.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, 0 ), "right" );
        // Moves to the next tile in component order; on the last tile nothing changes. The view
        // scrolls only when the next tile starts a new row.
        contentPanel.getActionMap().put( "right", new AbstractAction() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                Component[] components = contentPanel.getComponents();
                for( int i = 0; i < components.length; i++ ) {
                    ReportTile item = (ReportTile)components[i];
                    if( isSelectedTile( item ) ) {
                        if( i < components.length - 1 ) {
                            ReportTile next = (ReportTile)components[i + 1];
                            selectId( next.id, false, true );
                            if( item.getY() != next.getY() ) {
                                scrollToTile( next );
                            }
                            notifyPageChanged();
                        }
                        // Returns once the selected tile is found, even when no move was possible.
                        return;
                    }
                }
                // No tile is selected, so the first one is taken.
                selectFirst( components );
            }
        } );

        // left key
        contentPanel.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, 0 ), "left" );
        // Mirror of the right key: moves to the previous tile, does nothing on the first one and
        // scrolls only on a row change.
        contentPanel.getActionMap().put( "left", new AbstractAction() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                Component[] components = contentPanel.getComponents();
                for( int i = 0; i < components.length; i++ ) {
                    ReportTile item = (ReportTile)components[i];
                    if( isSelectedTile( item ) ) {
                        if( i > 0 ) {
                            ReportTile next = (ReportTile)components[i - 1];
                            selectId( next.id, false, true );
                            if( item.getY() != next.getY() ) {
                                scrollToTile( next );
                            }
                            notifyPageChanged();
                        }
                        return;
                    }
                }
                selectFirst( components );
            }
        } );

        // down key
        contentPanel.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 ), "down" );
        // Works out each tile's row and column from changes in its y position, remembers the cell
        // directly below the selected tile and selects the tile later found there.
        contentPanel.getActionMap().put( "down", new AbstractAction() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                Component[] components = contentPanel.getComponents();
                int row = -1;
                int column = -1;
                // MIN_VALUE makes the first tile always start row 0.
                int y = Integer.MIN_VALUE;
                int lookRow = -1;
                int lookColumn = -1;
                int i = 0;
                for( ; i < components.length; i++ ) {
                    ReportTile item = (ReportTile)components[i];
                    Point loc = item.getLocation();
                    if( loc.y != y ) {
                        y = loc.y;
                        row++;
                        column = 0;
                    } else {
                        column++;
                    }

                    if( lookRow != -1 ) {
                        if( lookRow == row && lookColumn == column ) {
                            selectId( ((ReportTile)components[i]).id, false, true );
                            scrollToTile( item );
                            notifyPageChanged();
                            return;
                        }
                    } else if( isSelectedTile( item ) ) {
                        // Example: with 4 tiles per row, a selection at row 0, column 2 looks for
                        // row 1, column 2, which is component 6.
                        lookRow = row + 1;
                        lookColumn = column;
                    }
                }

                // Reached when no tile matched. If there are at least two rows and lookRow is not
                // past the last row, the last tile is selected without firing a change. That holds
                // when the row below is shorter than the selected column, and also when nothing is
                // selected (lookRow stays -1). A selection in the last row gives lookRow = row + 1
                // and falls through to the first tile.
                if( row > 0 && lookRow <= row ) { // verify that this is not a one-row report view
                    // move to last
                    ReportTile last = (ReportTile)components[components.length - 1];
                    selectId( last.id, false, false );
                    scrollToTile( last );
                    notifyPageChanged();
                } else {
                    selectFirst( components );
                }
            }
        } );

        // up key
        contentPanel.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0 ), "up" );
        // Uses the length of the first row as the column count, so the tile above sits at index
        // (row - 1) * columns + column. Example: with 4 columns, a selection at row 2, column 1
        // gives index 5.
        contentPanel.getActionMap().put( "up", new AbstractAction() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                Component[] components = contentPanel.getComponents();
                int row = -1;
                int column = -1;
                int y = Integer.MIN_VALUE;
                int columns = -1;
                for( int i = 0; i < components.length; i++ ) {
                    ReportTile item = (ReportTile)components[i];
                    Point loc = item.getLocation();
                    if( loc.y != y ) {
                        y = loc.y;
                        // The first change of y after index 0 ends row 0, and its last column + 1
                        // is the number of tiles per row.
                        if( columns == -1 && i != 0 ) {
                            columns = column + 1;
                        }
                        row++;
                        column = 0;
                    } else {
                        column++;
                    }

                    if( isSelectedTile( item ) ) {
                        // A selection in row 0 has nothing above it, so only the return below
                        // runs.
                        if( row > 0 && columns > 0 ) {
                            ReportTile next = (ReportTile)components[((row - 1) * columns) + column];
                            selectId( next.id, false, true );
                            scrollToTile( next );
                            notifyPageChanged();
                        }
                        return;
                    }
                }
                selectFirst( components );
            }
        } );
    }

    /**
     * Scroll the specified tile to ensure that it is visible.
     */
    private void scrollToTile( ReportTile tile ) {
        Point loc = tile.getLocation();
        int beginY = contentScroll.getVerticalScrollBar().getValue();
        int endY = beginY + contentScroll.getViewport().getBounds().height;
        // Scrolls only if the tile's top is above the visible range or its icon top is below it.
        // Scrolling then aligns the tile's top with the top of the viewport.
        if( loc.y < beginY || loc.y + tile.iconTop() > endY ) {
            contentScroll.getVerticalScrollBar().setValue( loc.y );
        }
    }

    /**
     * Entry in the folder list: path is the groupsMap key, and isAll marks the extra entry that
     * shows the tiles of all folders.
     */
    private class ReportGroup {

        private String path;

        private String name;

        private boolean isAll;

        private int depth;

        ReportGroup( String path ) {
            this( path, false );
        }

        ReportGroup( String path, boolean isAll ) {
            super();
            // A null path is rejected up front, since the split below needs a string.
            if( path == null ) {
                throw new IllegalArgumentException( "path is null" );
            }
            this.path = path;
            this.isAll = isAll;
            String[] paths = path.split( "/" );
            // Depth and display name come from the slash-separated path. "A/B/C" gives depth 2 and
            // the name "C" preceded by six spaces.
            this.depth = paths.length - 1;
            this.name = indent( paths.length - 1 ) + paths[paths.length - 1];
        }

        private String indent( int length ) {
            StringBuilder sb = new StringBuilder();
            for( int i = 0; i < length; i++ ) {
                sb.append( "   " );
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public boolean equals( Object o ) {
            // Two entries are equal when both path and the isAll flag match; name and depth follow
            // from path.
            if( o instanceof ReportGroup ) {
                ReportGroup item = (ReportGroup)o;
                return item.path.equals( path ) && item.isAll == isAll;
            }
            return false;
        }

        public int getDepth() {
            return depth;
        }
    }

    @Override
    public void refreshView( ModelElement data ) {
        ReportTypeMap items = (ReportTypeMap)data;
        // Without data the current view is kept as it is.
        if( items == null ) {
            return;
        }
        // Drops the cached union, the selection and the shown folder so that everything below is
        // rebuilt from the new data.
        allItems = null;
        selectedId = null;
        selectedGroup = null;
        groupsMap.clear();
        DefaultListModel listModel = new DefaultListModel();
        // The All entry always sits at index 0 of the new list model.
        listModel.addElement( new ReportGroup( Messages.getMessage( "all" ), true ) );

        Map<String, ArrayList<ReportEntry>> subGroups = items.getReportsByKey();

        if( getClient().getClientContext().isBlankReportsEnabled() ) {
            List<ReportTile> templates = new ArrayList<ReportTile>();
            templates.add( createItem( ReportTile.ID_BLANK_REPORT, null, blankReportLabel, blankReportLabel ) );
            templates.add( createItem( ReportTile.ID_BLANK_LANDSCAPE, null, blankLandscapeLabel, blankLandscapeLabel ) );
            // The key repeats the label around a slash, which makes it a depth-1 folder that
            // selectDefaultGroup can pick.
            groupsMap.put( blankDirectoryLabel + "/" + blankDirectoryLabel, templates );
            listModel.addElement( new ReportGroup( blankDirectoryLabel + "/" + blankDirectoryLabel ) );
        }

        if( subGroups != null ) {
            for( Map.Entry<String, ArrayList<ReportEntry>> entry : subGroups.entrySet() ) {
                String key = entry.getKey();
                ArrayList<ReportEntry> list = entry.getValue();
                List<ReportTile> items2 = new ArrayList<ReportTile>();
                for( ReportEntry info : list ) {
                    // Each entry supplies its id, optional image bytes from getData2, its name,
                    // and its display name for the default locale as the tile label.
                    items2.add( createItem( info.getId(), info.getData2(), info.getName(),
                                            info.getDisplayName( Locale.getDefault() ) ) );
                }
                groupsMap.put( key, items2 );
                listModel.addElement( new ReportGroup( key ) );
            }
        }
        // The previous list index is applied to the new model, with index 1 (the first entry after
        // All) when nothing was selected. Because selectedGroup was reset, the list listener then
        // shows that folder's tiles.
        int selectedIndex = pageList.getSelectedIndex();
        pageList.setModel( listModel );
        pageList.setSelectedIndex( selectedIndex == -1 ? 1 : selectedIndex );
        // The folder list is shown only when blank reports are enabled or the map holds at least
        // one folder.
        listScroll.setVisible( getClient().getClientContext().isBlankReportsEnabled()
                               || (subGroups != null && subGroups.size() > 0) );
    }

    /**
     * Create report tile
     */
    private ReportTile createItem( int id, byte[] imageData, String name, String label ) {
        // Image bytes, when present, become the tile icon; otherwise the id picks one of the
        // bundled default icons.
        Icon icon = (imageData != null) ? new ImageIcon( imageData ) : defaultIcon( id );
        return new ReportTile( id, name, label, icon );
    }

    /**
     * @param id the report id
     * @return icon for report type
     */
    private Icon defaultIcon( int id ) {
        switch( id ) {
            case ReportTile.ID_BLANK_LANDSCAPE:
                return ClientIcons.loadIcon( "empty_l_th.png" );
            case ReportTile.ID_BLANK_REPORT:
                return ClientIcons.loadIcon( "empty_th.png" );
            default:
                return ClientIcons.loadIcon( "no_th.png" );
        }
    }

    /**
     * Each report item is represented by an item tile. Tiles track changes
     * to themselves, and change color when selected.
     */
    private class ReportTile extends JPanel {

        /**
         * Negative ids mark the blank templates; storedComparator puts them before all other
         * tiles.
         */
        static final int ID_BLANK_REPORT = -1;

        static final int ID_BLANK_LANDSCAPE = -2;

        private int tileWidth = 96;

        private int tileHeight = 96;

        /**
         * The border frame is drawn this many pixels outside the icon on each side, so its 7-pixel
         * rings end at the icon edge.
         */
        private int padding = 7;

        /**
         * Height reserved below the icon for up to two lines of label text.
         */
        private int labelHeight = 30;

        private int id;

        private String name;

        private String title;

        private Icon icon;

        /**
         * Mirrored strip of the icon, created on the first paint and reused afterwards.
         */
        private BufferedImage reflectionImage;

        /**
         * Label lines cached on the first paint; later paints do not recompute them.
         */
        private String line1, line2;

        ReportTile( int itemId, String itemName, String itemTitle, Icon itemIcon ) {
            this.id = itemId;
            this.name = itemName;
            // The drawn title is trimmed, while the tooltip keeps the untrimmed text.
            this.title = itemTitle.trim();
            this.icon = itemIcon;

            setName( itemName );

            setOpaque( false );
            setToolTipText( itemTitle );
            setBorder( normalBorder );
            addMouseListener( mouseHandler );
        }

        /**
         * Fits the title into at most two lines of width w. If truncateText keeps the whole title,
         * the title becomes line1. Otherwise the title is split at the last whitespace inside the
         * fitting part, and the trimmed rest is truncated into line2. Without such whitespace only
         * line1 is set, as the truncated title.
         */
        private void splitLabel( int w, FontMetrics fm ) {
            String ss = ClientIcons.truncateText( title, w, fm, false );
            if( ss.length() == title.length() ) {
                line1 = title;
            } else {
                for( int i = ss.length() - 1; i >= 0; i-- ) {
                    if( Character.isWhitespace( title.charAt( i ) ) ) {
                        // ok, at least this can be split into two lines:
                        line1 = title.substring( 0, i );
                        line2 = ClientIcons.truncateText( title.substring( i + 1 ).trim(), w, fm, true );
                        return;
                    }
                }
                line1 = ClientIcons.truncateText( title, w, fm, true );
            }
        }

        @Override
        protected void paintComponent( Graphics g ) {
            super.paintComponent( g );

            int w = getWidth();
            int h = getHeight();
            int iw = icon.getIconWidth();
            int ih = icon.getIconHeight();
            int x = (w - iw) / 2;
            // iconTop puts the icon's bottom labelHeight + padding (37) pixels above the tile
            // bottom. For a 96-pixel icon in a 140-pixel tile that is 140 - 37 - 96 = 7.
            int y = iconTop();
            icon.paintIcon( this, g, x, y );
            if( reflectionImage == null ) {
                // The reflection strip is exactly as tall as the label area below the icon.
                reflectionImage = createReflection( icon, labelHeight + padding );
            }
            g.drawImage( reflectionImage, x, y + ih, this );

            ((Graphics2D)g).setPaint( new GradientPaint( x, y + ih, new Color( 0.0f, 0.0f, 0.0f, .7f ), x, y + ih
                                                                                                           + labelHeight
                                                                                                           + padding,
                                                         new Color( 0.0f, 0.0f, 0.0f, 1.0f ) ) );
            g.fillRect( x, y + ih, iw, labelHeight + padding );
            // The border is drawn around the icon, padding pixels out, rather than around the
            // whole tile.
            getBorder().paintBorder( this, g, x - padding, y - padding, iw + padding * 2, ih + padding * 2 );

            g.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
            FontMetrics fm = getFontMetrics( g.getFont() );
            g.setColor( Color.WHITE );

            // Lines are split once, using the tile width at the first paint.
            if( line1 == null ) {
                splitLabel( w, fm );
            }
            if( line1 != null ) {
                // Both lines are centered horizontally, with baselines 20 and 6 pixels above the
                // tile bottom.
                g.drawString( line1, ((w - fm.stringWidth( line1 )) / 2), h - 20 );
            }
            if( line2 != null ) {
                g.drawString( line2, ((w - fm.stringWidth( line2 )) / 2), h - 6 );
            }
        }

        private int iconTop() {
            int h = getHeight();
            int ih = icon.getIconHeight();
            return h - labelHeight - padding - ih;
        }

        /**
         * With the defaults this is (96 + 14) by (96 + 14 + 30), that is 110 by 140 pixels.
         */
        @Override
        public Dimension getPreferredSize() {
            return new Dimension( tileWidth + padding * 2, tileHeight + padding * 2 + labelHeight );
        }

        /**
         * Left empty so Swing does not paint the border around the whole tile; paintComponent
         * draws it around the icon instead.
         */
        @Override
        protected void paintBorder( Graphics g ) {
        }

        /**
         * Paints the icon flipped vertically and keeps its top height rows, which show the icon's
         * lower part mirrored. height must not exceed the icon height, because getSubimage accepts
         * only regions inside the image.
         */
        private BufferedImage createReflection( Icon icon, int height ) {
            int width = icon.getIconWidth();
            int h = icon.getIconHeight();
            BufferedImage image = new BufferedImage( width, h, BufferedImage.TYPE_INT_ARGB );
            Graphics2D g = image.createGraphics();
            // Translating and then scaling maps y to h - y, which flips the icon inside the image.
            g.translate( 0, h );
            g.scale( 1.0, -1.0 );
            this.icon.paintIcon( this, g, 0, 0 );
            g.dispose();
            return image.getSubimage( 0, 0, width, height );
        }
    }

    private void selectId( Integer id, boolean changeGroup, boolean fireChange ) {
        contentPanel.requestFocusInWindow();
        // Nothing happens when the id is already selected, so repeated calls neither update
        // borders nor fire events.
        if( this.selectedId == null || !this.selectedId.equals( id ) ) {
            this.selectedId = id;
            // apply change to each tile
            ReportTile item = null;
            // Borders are set on the tiles of every folder, not only the shown ones, so a folder
            // shown later already has the right state.
            Iterator<ReportTile> iter = getAllItems().iterator();
            while( iter.hasNext() ) {
                ReportTile tile = iter.next();
                boolean isSelected = isSelectedTile( tile );
                tile.setBorder( isSelected ? selectedBorder : normalBorder );
                if( isSelected ) {
                    item = tile;
                }
            }
            // update selected group!
            if( changeGroup && item != null ) {
                // With changeGroup set, the folder that holds the tile is looked up and shown.
                // showGroup runs before setSelectedIndex, so the list listener finds that folder
                // already current and skips its own rebuild.
                Iterator<Map.Entry<String, List<ReportTile>>> iter2 = groupsMap.entrySet().iterator();
                while( iter2.hasNext() ) {
                    Map.Entry<String, List<ReportTile>> entry = iter2.next();
                    if( entry.getValue().contains( item ) ) {
                        ListModel model = pageList.getModel();
                        for( int i = 0; i < model.getSize(); i++ ) {
                            ReportGroup entry2 = (ReportGroup)model.getElementAt( i );
                            if( entry2.path.equals( entry.getKey() ) ) {
                                if( i != pageList.getSelectedIndex() ) {
                                    showGroup( i );
                                    pageList.setSelectedIndex( i );
                                }
                                break;
                            }
                        }
                    }
                }
            }
            if( fireChange ) {
                // The old value is the page type and the new value the current selection model,
                // for listeners of PROP_USER_DATA_CHANGE.
                firePropertyChange( "PROP_USER_DATA_CHANGE", getPageType(), getModel2() );
            }
        }
    }

    private void showGroup( int index ) {
        // Negative indices, as getSelectedIndex returns when no folder is selected, are ignored.
        if( index < 0 ) {
            return;
        }
        ReportGroup item = (ReportGroup)pageList.getModel().getElementAt( index );
        if( item != null && !item.equals( selectedGroup ) ) {
            selectedGroup = item;

            List<ReportTile> list = null;
            if( item.isAll ) {
                // Create sorted list of all items
                list = getAllItems();
            } else {
                // Unlike the list listener, this path does not sort the folder's tiles.
                list = groupsMap.get( item.path );
            }
            contentPanel.removeAll();
            for( ReportTile tile : list ) {
                // omit history items in "all" group
                if( !item.isAll
                    || (PageEnums.StorageLocation.fromOffset( tile.id ) != PageEnums.StorageLocation.HISTORY) ) {
                    contentPanel.add( tile );
                }
            }
        }
    }

    private List<ReportTile> getAllItems() {
        if( allItems == null ) {
            allItems = new ArrayList<ReportTile>();
            Iterator<List<ReportTile>> iter = groupsMap.values().iterator();
            while( iter.hasNext() ) {
                Iterator<ReportTile> iter2 = iter.next().iterator();
                while( iter2.hasNext() ) {
                    allItems.add( iter2.next() );
                }
            }
            // Example: names "beta" and "Alpha" plus the blank report sort as blank report, Alpha,
            // beta.
            Collections.sort( allItems, storedComparator );
        }
        return allItems;
    }

    private boolean isSelectedTile( ReportTile tile ) {
        // Boxing the id lets a null selectedId compare as unequal instead of failing.
        return Integer.valueOf( tile.id ).equals( selectedId );
    }

    private MouseAdapter createTileListener() {
        return new MouseAdapter() {

            @Override
            public void mousePressed( MouseEvent e ) {
                // A single press selects without firing; the matching release then fires
                // PROP_USER_DATA_CHANGE, so listeners receive the new selection once per click.
                if( e.getClickCount() < 2 ) {
                    ReportTile item = (ReportTile)e.getSource();
                    ReportPage.this.selectId( item.id, false, false );
                    notifyPageChanged();
                }
            }

            @Override
            public void mouseReleased( MouseEvent e ) {
                if( e.getClickCount() < 2 ) {
                    firePropertyChange( "PROP_USER_DATA_CHANGE", getPageType(), getModel2() );
                }
            }

            @Override
            public void mouseEntered( MouseEvent e ) {
                ReportTile item = (ReportTile)e.getSource();
                // The hover border is applied only to unselected tiles, so the selected border is
                // never replaced by it.
                if( !isSelectedTile( item ) ) {
                    item.setBorder( hoverBorder );
                }
            }

            @Override
            public void mouseExited( MouseEvent e ) {
                ReportTile item = (ReportTile)e.getSource();
                if( !isSelectedTile( item ) ) {
                    item.setBorder( normalBorder );
                }
            }

            @Override
            // On double click immediately go to next page
            public void mouseClicked( MouseEvent e ) {
                // On a double click the finish button is enabled and ACTION_NEXT is sent to the
                // wizard, so the page is left with the tile chosen by the first press.
                if( e.getClickCount() > 1 ) {
                    // enable the finish button
                    getClient().getActionBar().getButton( "ACTION_FINISH" ).setEnabled( true );
                    getClient().actionPerformed( new ActionEvent( e.getSource(), e.getID(), "ACTION_NEXT" ) );
                }
            }
        };
    }

    /**
     * @return the title of the selected tile or null
     */
    public String getSelectedLabel() {
        // Searches only the cached allItems list; while that list is null the method returns null.
        if( selectedId != null && allItems != null ) {
            for( ReportTile tile : allItems ) {
                if( tile.id == selectedId ) {
                    return tile.title;
                }
            }
        }
        return null;
    }

    @Override
    public void setModel( ModelElement data ) {
        if( data != null ) {
            // The NumberValue is narrowed to int to match tile ids; the selection switches to the
            // tile's folder and fires a change.
            Integer id = ((NumberValue)data).getValue().intValue();
            if( !id.equals( selectedId ) ) {
                selectId( id, true, true );
            }
        } else {
            // With no data the id is cleared, and the default folder is selected and shown.
            selectedId = null;
            selectDefaultGroup();
            showGroup( pageList.getSelectedIndex() );
        }
    }

    /**
     * Selects the first nested folder (depth above zero), such as the blank-report folder, or else
     * the first entry. Going through the selection model also fires the list listener.
     */
    private void selectDefaultGroup() {
        ListModel model = pageList.getModel();
        for( int i = 0; i < model.getSize(); i++ ) {
            ReportGroup group = (ReportGroup)model.getElementAt( i );
            if( group.getDepth() > 0 ) {
                pageList.getSelectionModel().clearSelection();
                pageList.getSelectionModel().addSelectionInterval( i, i );
                return;
            }
        }
        if( model.getSize() > 0 ) {
            pageList.getSelectionModel().clearSelection();
            pageList.getSelectionModel().addSelectionInterval( 0, 0 );
        }
    }

    @Override
    public ModelElement getModel2() {
        // The selection is passed back as a NumberValue wrapping the tile id, or null when nothing
        // is selected.
        return (selectedId == null) ? null : new NumberValue( selectedId );
    }

    // ---------------------------------------------------------------
    // Helper classes
    // ---------------------------------------------------------------

    /**
     * This class displays a frame around a report item tile that indicates when it is
     * selected.
     */
    private class SelectionBorder extends AbstractBorder {

        /**
         * Width of the frame in pixels; getBorderInsets reports it on all four sides.
         */
        private int inset = 7;

        private boolean selected;

        /**
         * Constructor
         */
        public SelectionBorder( boolean selected ) {
            this.selected = selected;
        }

        @Override
        public void paintBorder( Component c, Graphics g, int x, int y, int width, int height ) {
            g.setColor( accentColor );
            g.drawRect( x, y, width - 1, height - 1 );
            if( selected ) {
                g.setColor( grayColor );
                int i = inset - 2;
                g.drawRect( x + 1 + i, y + 1 + i, width - 3 - (i * 2), height - 3 - (i * 2) );
            } else {
                g.setColor( Color.WHITE );
                g.drawRect( x + 1, y + 1, width - 3, height - 3 );
                g.setColor( accentColor );
                for( int i = 1; i <= inset - 2; i++ ) {
                    if( i == inset - 2 ) {
                        g.setColor( grayColor );
                    }
                    g.drawRect( x + 1 + i, y + 1 + i, width - 3 - (i * 2), height - 3 - (i * 2) );
                }
            }
        }

        @Override
        public Insets getBorderInsets( Component c ) {
            return new Insets( inset, inset, inset, inset );
        }

        @Override
        public Insets getBorderInsets( Component c, Insets insets ) {
            insets.bottom = inset;
            insets.right = inset;
            insets.top = inset;
            insets.left = inset;
            return insets;
        }
    }

    /**
     * This class manages a left-aligned multiple row layout of tiles.  The height of text is
     * constant for all items.
     */
    private static class TileLayout implements LayoutManager {

        private int hGap;

        private int vGap;

        /**
         * Height reached by the last layoutContainer pass; preferredSizeFor reports it.
         */
        private int totalHeight;

        /**
         * When true, the leftover width of the first row is spread over the gaps of every row.
         * When false, each full row spreads its own leftover width.
         */
        private boolean fixedSpacing = true;

        /**
         * Constructor
         */
        public TileLayout( int hgap, int vgap, boolean fixedSpacing ) {
            this.hGap = hgap;
            this.vGap = vgap;
            this.fixedSpacing = fixedSpacing;
        }

        public TileLayout( int hgap, int vgap ) {
            this( hgap, vgap, true );
        }

        @Override
        public void addLayoutComponent( String name, Component comp ) {
        }

        @Override
        public void removeLayoutComponent( Component comp ) {
        }

        @Override
        public Dimension minimumLayoutSize( Container parent ) {
            return preferredLayoutSize( parent );
        }

        /**
         * Treats all visible components as one row: the sum of their widths and gaps, the tallest
         * height, plus the insets and one gap on each side.
         */
        @Override
        public Dimension preferredLayoutSize( Container parent ) {
            Dimension dim = null;
            synchronized( parent.getTreeLock() ) {
                dim = new Dimension( 0, 0 );
                int nmembers = parent.getComponentCount();
                boolean firstVisibleComponent = true;
                for( int i = 0; i < nmembers; i++ ) {
                    Component m = parent.getComponent( i );
                    if( m.isVisible() ) {
                        Dimension d = m.getPreferredSize();
                        dim.height = Math.max( dim.height, d.height );
                        if( firstVisibleComponent ) {
                            firstVisibleComponent = false;
                        } else {
                            dim.width += hGap;
                        }
                        dim.width += d.width;
                    }
                }
                Insets insets = parent.getInsets();
                dim.width += insets.left + insets.right + hGap * 2;
                dim.height += insets.top + insets.bottom + vGap * 2;
            }
            return dim;
        }

        @Override
        public void layoutContainer( Container parent ) {
            synchronized( parent.getTreeLock() ) {
                Insets insets = parent.getInsets();
                // Width available for tiles after the insets and a gap on each side.
                int maxwidth = parent.getWidth() - (insets.left + insets.right + hGap * 2);
                int nmembers = parent.getComponentCount();
                int x = 0, y = insets.top + vGap;
                int rowh = 0, start = 0;
                int dw = 0;

                for( int i = 0; i < nmembers; i++ ) {
                    Component m = parent.getComponent( i );
                    if( m.isVisible() ) {
                        Dimension d = m.getPreferredSize();
                        m.setSize( d.width, d.height );

                        // Example: with maxwidth 500, 110-pixel tiles and a gap of 10, x grows
                        // 110, 230, 350, 470. The fifth tile would need 470 + 110 + 10 = 590, so
                        // it wraps.
                        if( (x == 0) || ((x + d.width) + hGap <= maxwidth) ) {
                            if( x > 0 ) {
                                x += hGap;
                            }
                            x += d.width;
                            rowh = Math.max( rowh, d.height );
                        } else {
                            // Only the first wrap sets dw, as the first row's leftover width
                            // divided by its gaps: (500 - 470) / 3 = 10 in the example. That value
                            // is reused for every later row.
                            if( start == 0 && i > 1 ) {
                                dw = (maxwidth - x) / (i - 1);
                            }

                            // The finished row is placed, and the tile that did not fit opens the
                            // next row.
                            layoutRow( parent, insets.left + hGap, y, maxwidth - x, rowh, start, i, dw );
                            x = d.width;
                            y += vGap + rowh;
                            rowh = d.height;
                            start = i;
                        }
                    }
                }
                // Places the last row. If nothing ever wrapped, dw is still 0 and the tiles stay
                // packed.
                layoutRow( parent, insets.left + hGap, y, maxwidth - x, rowh, start, nmembers, dw );
                // Stored so that preferredSizeFor can report the height these rows need.
                totalHeight = y + rowh + vGap;
            }
        }

        private void layoutRow( Container parent, int x, int y, int space, int rowh, int start, int end, int dw ) {
            synchronized( parent.getTreeLock() ) {
                if( fixedSpacing ) {
                    for( int i = start; i < end; i++ ) {
                        Component m = parent.getComponent( i );
                        if( m.isVisible() ) {
                            int dx = i == start ? 0 : dw;
                            // Tiles are aligned to the bottom of the row, offset by the row's
                            // tallest height.
                            m.setLocation( x + dx, y + (rowh - m.getHeight()) );
                            x += m.getWidth() + hGap + dx;
                        }
                    }
                } else {
                    // calculate horizontal spacing
                    int dx = 0;
                    // The final row (end equals the component count) keeps dx at 0 and stays
                    // packed to the left.
                    if( parent.getComponentCount() != end ) {
                        if( end - start == 1 ) {
                            dx = 0;
                        } else {
                            // Example: 30 pixels left over across 4 tiles give dx = 10.
                            dx = space / (end - start - 1);
                            if( space > 0 && dx == 0 ) {
                                dx = 1; // at least one pixel!
                            }
                        }
                    }
                    // layout row
                    for( int i = start; i < end; i++ ) {
                        Component m = parent.getComponent( i );
                        if( m.isVisible() ) {
                            int dw2 = i == start ? 0 : dx;
                            // The row's last tile is moved right by all the remaining space, so it
                            // meets the right edge.
                            if( dx != 0 && i == end - 1 ) {
                                // right align as rest
                                m.setLocation( x + space, y + (rowh - m.getHeight()) );
                            } else {
                                m.setLocation( x + dw2, y + (rowh - m.getHeight()) );
                                space -= dw2;
                                if( space <= 0 ) {
                                    dx = 0;
                                }
                            }
                            x += m.getWidth() + hGap + dw2;
                        }
                    }
                }
            }
        }

        /**
         * @return the preferred size of the panel from the height of the last layout
         */
        public Dimension preferredSizeFor( Container panel ) {
            // Only the height matters for vertical scrolling; it is totalHeight from the last
            // layout, and 0 before the first one.
            return new Dimension( 100, totalHeight );
        }
    }

    /**
     * Tab for one repository in the PageSwitcher; all tabs show the same folder list.
     */
    private class ReportSourceTab implements PageSwitcher.Page {

        private final RequestProcessor repository;

        public ReportSourceTab( RequestProcessor repository ) {
            this.repository = repository;
        }

        @Override
        public JComponent getContent() {
            return listScroll;
        }

        @Override
        public String getText() {
            String displayName = repository.getName();
            if( displayName != null ) {
                int index = displayName.indexOf( "://" );
                if( index >= 0 ) {
                    displayName = displayName.substring( index + 3 );
                }
            }
            return displayName;
        }

        @Override
        public void activate() {
            // Choosing another repository empties the folder list and the tiles, makes that
            // repository current and restarts the wizard. Choosing the current one does nothing.
            if( repositoryManager.getRequestProcessor() != repository ) {
                if( pageList.getModel() instanceof DefaultListModel ) {
                    ((DefaultListModel)pageList.getModel()).clear();
                }
                contentPanel.removeAll();
                contentPanel.repaint();
                repositoryManager.setCurrentRepository( repository );
                if( getClient() != null ) {
                    getClient().startWizard();
                }
            }
        }

        @Override
        public String getGroup() {
            // Tabs are grouped under Repositories when the repository reports a server connection,
            // and under the local group otherwise.
            return repository.isServerConnected() ? Messages.getMessage( "Repositories" )
                            : Messages.getMessage( "LocalGroup" );
        }

    }
}
