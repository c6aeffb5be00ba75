/*
 * A Swing panel for picking a chart style from a grid of icon labels grouped by category. A
 * category list on the left jumps to each group, and a header at the bottom shows the chosen
 * style's name and description. A static table of style options, indexed by category, drives both
 * the panels built in the constructor and the search for the current choice; each label carries
 * its option and category as client properties. Label clicks go through selectLabel, which stores
 * the new ChartStyleChoice, swaps borders, syncs the list and fires CHART_PROPERTY. When the
 * properties dialog has more than one tab, it also rewrites the reverse flag, style and category
 * axis of every series in the combined model. loadFromItem and updateEnabledState let the owning
 * dialog push a model's style in and limit the choices when charts are combined.
 */
package com.inet.designer.chart.style.gui;

import com.inet.designer.chart.ChartPanelBase;
import com.inet.designer.chart.ChartModel;
import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.ChartUtils;
import com.inet.designer.chart.axis.model.AxisModel;
import com.inet.designer.chart.axis.model.ChartAxisElement;
import com.inet.designer.chart.combined.model.CombinedChartModel;
import com.inet.designer.chart.style.model.ChartStyleChoice;
import com.inet.designer.chart.style.model.ChartStyleOption;
import com.inet.designer.dialog.DialogIcons;
import com.inet.designer.i18n.Messages;
import com.inet.report.chart.plot.AreaStyle;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.Chart3DStyle;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.ContinuousAreaStyle;
import com.inet.report.chart.plot.ContinuousBarStyle;
import com.inet.report.chart.plot.ContinuousLineStyle;
import com.inet.report.chart.plot.GanttStyle;
import com.inet.report.chart.plot.LineStyle;
import com.inet.report.chart.plot.MultiplePieStyle;
import com.inet.report.chart.plot.PieStyle;
import com.inet.report.chart.plot.PolarStyle;
import com.inet.report.chart.plot.StockStyle;
import com.inet.report.chart.plot.XYStyle;
import com.inet.swing.InetTitleLine;
import com.inet.swing.LaF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Chart style selector
 */
public class ChartStyleChooser extends ChartPanelBase {

    /**
     * One row per selectable category, addressed by ChartCategory.getIndex, so row order must
     * match the indexes given in createListItems (0 = bars … 12 = Gantt). It is built once at
     * class load, so the Messages texts it holds are fixed from then on.
     */
    private static final ChartStyleOption[/*Category index*/][] styleTable = createStyleTable();

    /**
     * Border of the current label. It and hoverBorder both report 7-pixel insets, the same total
     * as normalBorder (6 empty plus a 1-pixel line), so switching borders never changes a label's
     * size or shifts the grid.
     */
    private final Border selectedBorder = new SelectionBorder( false );
    private final Border hoverBorder = new SelectionBorder( true );
    /**
     * Border of idle labels: a grey 1-pixel frame 6 pixels inside the edge, at the same place
     * SelectionBorder draws its inner grey frame, so the frame stays put across all three states.
     */
    private final Border normalBorder = BorderFactory.createCompoundBorder( //
                                                                           BorderFactory.createEmptyBorder( 6, 6, 6, 6 ), //
                                                                           BorderFactory.createLineBorder( LaF.iconGreyBorder ) );
    /**
     * One shared handler on every style label; it finds the label through the event source.
     */
    private MouseAdapter mouseHandler = createMouseHandler();

    /**
     * Shows the title and description of the style last passed to selectLabel.
     */
    private HeaderPanel headerPanel = new HeaderPanel();

    /**
     * Left-hand list of ChartCategory items, including the two bold, non-selectable group
     * headings.
     */
    private JList categoryList;

    /**
     * Scrolls the vertical box of CategoryPanels; the list listener sets its scroll bar to jump to
     * a category.
     */
    private JScrollPane scrollPane;

    /**
     * Label currently painted with selectedBorder, or null before the first match.
     */
    private JLabel selectedLabel;

    /**
     * Current style choice. It is read to find the initial label while panels are built and is
     * replaced by every selectLabel that changes the label.
     */
    private ChartStyleChoice styleModel;

    /**
     * Category of the current style or the last list click; reselectItem restores it in the list.
     */
    private ChartCategory selectedItem;

    /**
     * Every style label in table order, for loadFromItem and updateEnabledState to scan.
     */
    private List<JLabel> styleLabels = new ArrayList<JLabel>();

    /**
     * Creates a new instance.
     */
    public ChartStyleChooser() {
        // With no model the chooser starts on BarStyle.BAR2D.
        this( null );
    }

    /**
     * Builds the chooser for the given choice, or for 2D bars when it is null. styleModel must be
     * set before createStylePanels runs, because buildButtons compares each option against it to
     * pick and select the initial label. initList must also come first, since createStylePanels
     * reads the list model.
     */
    public ChartStyleChooser( ChartStyleChoice model ) {
        super( new BorderLayout( 10, 10 ) );

        // A null model falls back to plain 2D bars.
        styleModel = model == null ? new ChartStyleChoice( BarStyle.BAR2D ) : model;

        initList();

        // createStylePanels may already call selectLabel, which uses headerPanel and the borders;
        // field initializers have created those before this constructor body runs.
        scrollPane = new JScrollPane( createStylePanels() );
        scrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
        scrollPane.getVerticalScrollBar().setUnitIncrement( 10 );
        scrollPane.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) );

        // The list's scroll pane asks for the list's own preferred height and 10 pixels more than
        // its width, so the west column is sized by the category names.
        add( new JScrollPane( categoryList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER ) {

            public Dimension getPreferredSize() {
                Dimension ret = categoryList.getPreferredSize();
                return new Dimension( ret.width + 10, ret.height );
            };
        }, BorderLayout.WEST );
        // Header sits below both the list and the style grid.
        add( headerPanel, BorderLayout.SOUTH );
        add( scrollPane, BorderLayout.CENTER );
    }

    /**
     * Creates the category list and wires list selection to scrolling the style grid.
     */
    private void initList() {
        categoryList = new JList( createListItems() );
        categoryList.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        categoryList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        categoryList.setFixedCellHeight( 22 );
        categoryList.setCellRenderer( new StyleListRenderer() );

        // Selecting a category scrolls the grid so its panel is at the top, unless
        // KEY_NO_SCROLL_LIST is set. selectLabel sets that flag while it syncs the list, so a
        // label click does not yank the view.
        ListSelectionListener selectionListener = new ListSelectionListener() {

            public void valueChanged( ListSelectionEvent e ) {
                // The event itself is never read, which lets the mouse listener below call this
                // with null.
                ChartCategory cat = (ChartCategory)categoryList.getSelectedValue();
                if (cat != null) {
                    selectedItem = cat;
                    if (categoryList.getClientProperty( "KEY_NO_SCROLL_LIST" ) == null) {
                        // The box holds one CategoryPanel per selectable category in list order,
                        // and those indexes run 0 to 12 in the same order, so a category's index
                        // is also its panel's position in the box. Headings reuse an index:
                        // "Discrete Charts" (0) scrolls to the bar panel and "Continuous Charts"
                        // (8) to the continuous bars panel.
                        int y = ((JComponent)scrollPane.getViewport().getView()).getComponent( selectedItem.getIndex() ).getLocation().y;
                        scrollPane.getVerticalScrollBar().setValue( y );
                    }
                }
            }
        };

        categoryList.addListSelectionListener( selectionListener );
        // Clicking an already selected entry fires no selection event, so a press re-runs the
        // listener by hand to scroll back to that category.
        categoryList.addMouseListener( new MouseAdapter() {

            public void mousePressed( MouseEvent e ) {
                selectionListener.valueChanged( null );
            }
        } );
    }

    /**
     * Order here is both the list order and the order of the style panels. Entries built with
     * false are the two bold group headings; their index points at the first category of their
     * group and gets no panel of its own.
     */
    private Object[] createListItems() {
        return new Object[] {
                             new ChartCategory( Messages.getMsg( "ChartDialog.DiscreteCharts" ), null, 0, false ),
                             new ChartCategory( Messages.getMsg( "ChartDialog.Bars" ), //
                                                DialogIcons.smallBar2D, 0 ),
                             new ChartCategory( Messages.getMsg( "ChartDialog.Lines" ), DialogIcons.smallLine, 1 ),
                             new ChartCategory( Messages.getMsg( "ChartDialog.Areas" ), DialogIcons.smallArea2DStacked, 2 ),
                             new ChartCategory( Messages.getMsg( "ChartDialog.Circles" ), //
                                                DialogIcons.smallPie2D, 3 ),
                             new ChartCategory( Messages.getMsg( "ChartDialog.3DObjects" ), //
                                                DialogIcons.small3DQuader, 4 ),
                             new ChartCategory( Messages.getMsg( "ChartDialog.3DSurfaces" ), //
                                                DialogIcons.small3DSurface, 5 ),
                             new ChartCategory( Messages.getMsg( "ChartDialog.Radars" ), //
                                                DialogIcons.smallPolarStacked, 6 ),
                             new ChartCategory( Messages.getMsg( "ChartDialog.Stocks" ), //
                                                DialogIcons.smallStock, 7 ),
                             new ChartCategory( Messages.getMsg( "ChartDialog.ContinuousCharts" ), null, //
                                                8, false ),
                             new ChartCategory( Messages.getMsg( "ChartDialog.ContinuousBars" ), //
                                                DialogIcons.smallBar2DCont, 8 ),
                             new ChartCategory( Messages.getMsg( "ChartDialog.ContinuousLines" ), //
                                                DialogIcons.smallLineContM, 9 ),
                             new ChartCategory( Messages.getMsg( "ChartDialog.ContinuousAreas" ), //
                                                DialogIcons.smallArea2DCont, 10 ),
                             new ChartCategory( Messages.getMsg( "ChartDialog.XYCharts" ), DialogIcons.smallScatter, 11 ),
                             new ChartCategory( Messages.getMsg( "ChartDialog.GanttChart" ), //
                                                DialogIcons.smallGantt, 12 ) };
    }

    /**
     * Draws the seleted state
     */
    private class SelectionBorder extends AbstractBorder {

        /**
         * Inset on every side; matches the 6 + 1 of normalBorder.
         */
        private int padding = 7;

        /**
         * True for the hover border, false for the selection border.
         */
        private boolean highlighted;

        public SelectionBorder( boolean highlighted ) {
            this.highlighted = highlighted;
        }

        @Override
        public void paintBorder( Component c, Graphics g, int x, int y, int width, int height ) {
            // Both variants start with an orange frame on the outermost pixel.
            g.setColor( LaF.iconOrange );
            g.drawRect( x, y, width - 1, height - 1 );
            if( highlighted ) {
                g.setColor( LaF.iconGreyBorder );
                // Hover adds only the grey frame 6 pixels in: at width 50 it spans x+6 to x+43,
                // i.e. 6 pixels from each edge, like the frame of normalBorder.
                int sp = 5;
                g.drawRect( x + 1 + sp, y + 1 + sp, width - 2 - 1 - 2 * sp, height - 2 - 1 - 2 * sp );
            } else {
                // Selection fills the ring: white at 1 pixel in, orange at 2 through 5, then grey
                // at 6 on the final pass of the loop.
                g.setColor( Color.WHITE );
                g.drawRect( x + 1, y + 1, width - 2 - 1, height - 2 - 1 );
                g.setColor( LaF.iconOrange );
                for( int i = 1; i <= 5; i++ ) {
                    if( i == 5 ) {
                        g.setColor( LaF.iconGreyBorder );
                    }
                    // Each pass shrinks width and height by 2, keeping the rectangle centred; with
                    // i = 5 this is the same rectangle the hover branch draws.
                    g.drawRect( x + 1 + i, y + 1 + i, width - 2 - 1 - 2 * i, height - 2 - 1 - 2 * i );
                }
            }
        }

        @Override
        public Insets getBorderInsets( Component c ) {
            // Same inset all round so a label keeps its layout size whichever border it has.
            return new Insets( padding, padding, padding, padding );
        }

        @Override
        public Insets getBorderInsets( Component c, Insets insets ) {
            // Variant that fills the caller's Insets instead of allocating one.
            insets.bottom = insets.right = insets.top = insets.left = padding;
            return insets;
        }
    }

    /**
     * Entry of the category list: display name, list icon, row index into styleTable and whether
     * it is a real category or a heading.
     */
    private class ChartCategory {

        /**
         * The displayed category name
         */
        private String name;

        private Icon icon;

        /**
         * The index into the style table
         */
        private int index = -1;

        /**
         * False only for the group headings; they get no panel, a bold font and grey when
         * selected.
         */
        private boolean selectable = true;

        /**
         * Shorthand for a normal, selectable category.
         */
        ChartCategory( String name, Icon icon, int tableIndex ) {
            this( name, icon, tableIndex, true );
        }

        /**
         * tableIndex must be a valid styleTable row for selectable entries, since
         * createStylePanels uses it without checks.
         */
        ChartCategory( String name, Icon icon, int tableIndex, boolean selectable ) {
            this.name = name;
            this.icon = icon;
            this.index = tableIndex;
            this.selectable = selectable;

        }

        public Icon getIcon() {
            return icon;
        }

        public int getIndex() {
            return index;
        }

        public String toString() {
            return name;
        }

        public boolean isSelectable() {
            return selectable;
        }
    }

    /**
     * Renderer for the left style list
     */
    private class StyleListRenderer extends DefaultListCellRenderer {

        /**
         * Left indent that sets real categories off from the unindented headings.
         */
        private final Border emptyBorder = BorderFactory.createEmptyBorder( 0, 10, 0, 0 );
        /**
         * Read once per renderer from the look-and-feel label font.
         */
        private final Font boldFont = UIManager.getFont( "Label.font" ).deriveFont( Font.BOLD );

        /**
         * {@inheritDoc}
         */
        public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {

            // The superclass call resets font, border and colours for each cell, so the bold font
            // and indent set below apply only to the cell being painted.
            DefaultListCellRenderer comp = (DefaultListCellRenderer)super.getListCellRendererComponent( ChartStyleChooser.this.categoryList,
                                                                                                        value, index, isSelected, cellHasFocus );

            ChartCategory cat = (ChartCategory)value;
            comp.setIcon( cat.getIcon() );
            // Headings keep the default border and become bold; categories keep the list font and
            // get the 10-pixel indent.
            if (cat.isSelectable()) {
                setBorder( emptyBorder );
            } else {
                setFont( boldFont );
            }
            // Selected categories use the orange accent, selected headings grey; unselected cells
            // take the list's own colours.
            if (isSelected) {
                if (cat.isSelectable()) { // active
                    setBackground( LaF.iconOrange );
                    setForeground( Color.WHITE );
                } else { // not selectable -> "The Header / Seperator"
                    setBackground( Color.GRAY );
                    setForeground( Color.WHITE );
                }
            } else {
                setBackground( list.getBackground() );
                setForeground( list.getForeground() );
            }

            return comp;
        }
    }

    /**
     * Shows one group of chart styles, for example all bar-Chart styles. Limited to 3 rows
     */
    private class CategoryPanel extends JPanel {

        /**
         * Options of this category in table order, which is also their grid order.
         */
        private ChartStyleOption[] styles;

        /**
         * Title line with the category name above the grid of style labels.
         */
        CategoryPanel( ChartCategory category, ChartStyleOption[] styles ) {
            super( new BorderLayout() );
            this.styles = styles;
            add( new InetTitleLine( category.toString(), 2 ), BorderLayout.NORTH );
            add( buildButtons( category ), BorderLayout.CENTER );
        }

        /**
         * Builds one label per option and lays them out in rows, closing a row after the 6th and
         * after the 12th label. The 14 bar styles, for example, end up in rows of 6, 6 and 2; from
         * the 13th label on, everything goes into the last row. It also selects the label that
         * matches styleModel.
         */
        private JComponent buildButtons( ChartCategory category ) {
            Box box = Box.createVerticalBox();

            JPanel panel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
            panel.setBackground( Color.WHITE );

            for( int i = 0; i < styles.length; i++ ) {
                ChartStyleOption style = styles[i];

                // Icon-only label; the option's text only appears as the tooltip and, once
                // selected, in the header.
                JLabel label = new JLabel( style.getIcon(), SwingConstants.CENTER );
                label.setToolTipText( style.getText() );
                label.setBorder( normalBorder );

                // These two client properties link the label back to its option and category;
                // selectLabel, loadFromItem and updateEnabledState all depend on them.
                label.putClientProperty( "KEY_STYLE_OBJECT", style );
                label.putClientProperty( "KEY_LIST_ITEM", category );

                label.addMouseListener( mouseHandler );
                styleLabels.add( label );

                // Initial selection during construction: the matching label gets the selected
                // border and its category is remembered, without touching the list selection.
                if( style.getVariant().equals( styleModel ) ) {
                    selectLabel( label, false );
                    selectedItem = category;
                }

                panel.add( label );
                // i == 5 and i == 11 are the 6th and 12th label; the current row goes into the box
                // and a fresh white row starts.
                if( i == 5 && styles.length > 5 ) {
                    box.add( panel );
                    panel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
                    panel.setBackground( Color.WHITE );
                } else if( i == 11 && styles.length > 11 ) {
                    box.add( panel );
                    panel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
                    panel.setBackground( Color.WHITE );
                }
            }

            // Adds the last, possibly partly filled row.
            box.add( panel );
            return box;
        }
    }

    /**
     * Builds one CategoryPanel per selectable list entry, in list order, using the entry's index
     * to pick its styleTable row; headings are skipped. Must run after initList, because it reads
     * categoryList's model.
     */
    public JComponent createStylePanels() {
        Box box = Box.createVerticalBox();
        ListModel model = categoryList.getModel();
        for( int i = 0; i < model.getSize(); i++ ) {
            ChartCategory category = (ChartCategory)model.getElementAt( i );
            // Skipping headings keeps each panel's position in the box equal to its category
            // index, which the list listener relies on.
            if( category.isSelectable() ) {
                int styleCat = category.getIndex();
                box.add( new CategoryPanel( category, styleTable[styleCat] ) );
            }
        }
        return box;
    }

    /**
     * Selects a item in style list
     * 
     * @param l
     *            the label to select
     * @param updateList
     */
    private void selectLabel( JLabel l, boolean updateList ) {
        // Selecting the label that is already current does nothing at all, not even an event;
        // loadFromItem fires the event itself for that case.
        if (selectedLabel != l) {

            ChartStyleOption style = (ChartStyleOption)l.getClientProperty( "KEY_STYLE_OBJECT" );

            // Only user clicks (updateList true) in a dialog with more than one tab reach here.
            // The series of the combined model are brought in line when the new style flips the
            // reverse flag or switches between category and non-category styles.
            if (updateList && ChartPropertiesDialog.getInstance().getTabCount() > 1) { // grouped chart -> set style for all charts

                // Compares the old and new choice on two traits: the reverse flag and whether
                // ChartUtils counts the style as a category style.
                boolean oldReverse = styleModel.isReversed();
                boolean oldCatStyle = ChartUtils.isCategoryStyle( styleModel.getStyle() );

                boolean newReverse = style.getVariant().isReversed();
                boolean newCatStyle = ChartUtils.isCategoryStyle( style.getVariant().getStyle() );

                // Series come from a fresh collectConfig of the properties dialog, not from this
                // chooser's own state.
                CombinedChartModel combinedModel = ChartPropertiesDialog.getInstance().collectConfig().getCombinedModel();

                boolean reverseChanged = oldReverse != newReverse;
                boolean catStyleChanged = oldCatStyle != newCatStyle;

                // If neither trait changes, the other series are left as they are.
                if (reverseChanged || catStyleChanged) {
                    Iterator<ChartModel> iter = combinedModel.getSeries().iterator();
                    while( iter.hasNext() ) {
                        ChartModel cm = iter.next();
                        ChartStyleChoice sm = cm.getStyleModel();

                        // Each series keeps its own style and flag unless that trait changed. If
                        // only the reverse flag differs, every series keeps its style and takes
                        // the new flag.
                        boolean targetReverse = sm.isReversed();
                        ChartStyle targetStyle = sm.getStyle();
                        if (reverseChanged) {
                            targetReverse = newReverse;
                        }
                        if (catStyleChanged) {
                            // The series' style is mapped by ChartUtils.convertStyle towards the
                            // chosen one, and its category axis is rebuilt for the axis type that
                            // fits the converted style.
                            targetStyle = ChartUtils.convertStyle( sm.getStyle(), style.getVariant().getStyle() );

                            AxisModel oldCatCfg = cm.getCategoryAxisModel();
                            AxisModel newAxModel = new AxisModel( AxisModel.getStyleElementType( 0, targetStyle ) );

                            // Elements of the old category axis carry over only if AxisModel
                            // accepts their type on the new axis; others are dropped. A series
                            // without a category axis model gets no new one.
                            if (oldCatCfg != null) {
                                // transfer the existing elements
                                ChartAxisElement[] oldEl = oldCatCfg.getElements();

                                for( ChartAxisElement cae : oldEl ) {
                                    if( AxisModel.isValidElementType( cae.getElemType(), newAxModel.getAxisType() ) ) {
                                        newAxModel.addElement( cae );
                                    }
                                }

                                cm.setCategoryAxisModel( newAxModel );
                            }
                        }
                        // A new ChartStyleChoice replaces the series' model even if only one of
                        // the two traits changed.
                        sm = new ChartStyleChoice( targetStyle, targetReverse );
                        cm.setStyleModel( sm );
                    }
                }
            }

            // State is switched before borders and header are updated, so listeners of the event
            // below already see the new styleModel through getStyleModel.
            JLabel old = selectedLabel;
            selectedLabel = l;
            styleModel = style.getVariant();

            // Null on the first selection, when no label had the selected border yet.
            if (old != null) {
                old.setBorder( normalBorder );
            }
            selectedLabel.setBorder( selectedBorder );

            // Header text comes from the option; a null description is shown as empty text.
            headerPanel.setTitle( style.getText() );
            headerPanel.setDescription( style.getDescription() );

            // Only user clicks sync the list; selections from loadFromItem or construction leave
            // the list as it is.
            if (updateList) {
                // The flag stops the list listener from scrolling the grid while the list is moved
                // to the clicked label's category; the finally clears it even if selection throws,
                // so later list clicks scroll again.
                categoryList.putClientProperty( "KEY_NO_SCROLL_LIST", Boolean.TRUE );
                try {
                    ChartCategory category = (ChartCategory)selectedLabel.getClientProperty( "KEY_LIST_ITEM" );
                    categoryList.setSelectedValue( category, true );
                } finally {
                    categoryList.putClientProperty( "KEY_NO_SCROLL_LIST", null );
                }
            }
            // The old value is this chooser and the new one null; the two differ, so
            // PropertyChangeSupport always delivers the event.
            firePropertyChange( "CHART_PROPERTY", ChartStyleChooser.this, null );
        }
    }

    /**
     * Puts the remembered category back into the list and scrolls it into view. The list listener
     * then scrolls the grid too, but only if the selection actually changes, since an unchanged
     * selection fires no event.
     */
    public void reselectItem() {
        if (selectedItem != null) {
            categoryList.setSelectedValue( selectedItem, true );
        }
    }

    /**
     * Shows the style of the given chart model: the first label whose option equals it becomes
     * current and its category is selected in the list. If no label matches, the chooser keeps its
     * state and fires nothing.
     */
    @Override
    public void loadFromItem( ChartModel chartModel, int tabIndex ) {
        // This local shadows the field; the field is only changed by selectLabel.
        ChartStyleChoice styleModel = chartModel.getStyleModel();

        for( JLabel l : styleLabels ) {
            ChartStyleOption styleOption = (ChartStyleOption)l.getClientProperty( "KEY_STYLE_OBJECT" );
            ChartCategory category = (ChartCategory)l.getClientProperty( "KEY_LIST_ITEM" );

            if (styleOption.getVariant().equals( styleModel )) {
                // selectLabel would ignore the current label, so the event is fired here, which
                // lets listeners react to the new chart model even when the style did not change.
                if (selectedLabel == l) {
                    firePropertyChange( "CHART_PROPERTY", ChartStyleChooser.this, null );
                } else {
                    selectLabel( l, false );
                }
                // Unlike a label click, this path syncs the list without the no-scroll flag, so
                // the grid scrolls to the category.
                selectedItem = category;
                reselectItem();
                break;
            }
        }
    }

    /**
     * Enables labels for the dialog's current state: all of them with a single tab, otherwise only
     * the styles ChartUtils reports as supporting grouping. Disabled labels ignore press, hover
     * and double-click.
     */
    public void updateEnabledState( ChartStyleChoice chartModel ) {
        // in a combined chart only styles that support grouping are enabled
        ChartPropertiesDialog propertiesDialog = ChartPropertiesDialog.getInstance();
        // More than one tab in the properties dialog is the test for a combined chart here and in
        // selectLabel.
        boolean isCombined = propertiesDialog.getTabCount() > 1;
        for( JLabel l : styleLabels ) {
            if (!isCombined) {
                l.setEnabled( true );
                continue;
            }
            ChartStyleOption styleOption = (ChartStyleOption)l.getClientProperty( "KEY_STYLE_OBJECT" );
            // The option's full variant, style and reverse flag, is what ChartUtils checks.
            boolean enabled = ChartUtils.supportsGrouping( styleOption.getVariant() );
            l.setEnabled( enabled );
        }
    }

    /**
     * Current choice; it becomes the option's variant object on each label change.
     */
    public ChartStyleChoice getStyleModel() {
        return styleModel;
    }

    /**
     * Fixed preferred size for the whole chooser, independent of how many styles the table holds.
     */
    public Dimension getPreferredSize() {
        return new Dimension( 600, 420 );
    }

    /**
     * Handler shared by all style labels.
     */
    private MouseAdapter createMouseHandler() {
        return new MouseAdapter() {

            // Selection happens on press, with list sync and series update; disabled labels are
            // ignored.
            public void mousePressed( MouseEvent e ) {
                if (((JLabel)e.getSource()).isEnabled()) {
                    selectLabel( ((JLabel)e.getSource()), true );
                }
            }

            // Hover border only for enabled labels other than the current one, so the selected
            // border is never overwritten.
            public void mouseEntered( MouseEvent e ) {
                JLabel te = ((JLabel)e.getSource());
                if (te.isEnabled() && te != selectedLabel) {
                    te.setBorder( hoverBorder );
                }
            }

            // Restores the idle border on exit, also for disabled labels, but never for the
            // current one.
            public void mouseExited( MouseEvent e ) {
                JLabel te = ((JLabel)e.getSource());
                if (te != selectedLabel) {
                    te.setBorder( normalBorder );
                }
            }

            // A double-click commits the dialog. The press of that click has already made the
            // label current, so the committed style is the double-clicked one.
            public void mouseClicked( MouseEvent e ) {
                if (((JLabel)e.getSource()).isEnabled() && e.getClickCount() > 1) {
                    PropertyChangeEvent event = new PropertyChangeEvent( this, "COMMIT", null, "FIRE" );
                    ChartPropertiesDialog.getInstance().propertyChange( event );
                }
            }
        };
    }

    /**
     * Builds the option table once. Rows must stay in the order of the category indexes in
     * createListItems, and within a row the order is the grid order.
     */
    private static final ChartStyleOption[][] createStyleTable() {

        ChartStyleOption[][] styleOptions = new ChartStyleOption[][] {
                                                                      // discrete charts
                                                                      new ChartStyleOption[] {ChartStyleOption.create( BarStyle.BAR2D, DialogIcons.bar2DIcon, Messages.getMsg( "ChartDescription.bar2d.name" ), Messages.getMsg( "ChartDescription.bar2d.desc" ) ),
                                                                                              ChartStyleOption.create( BarStyle.BAR2D_STACKED, DialogIcons.bar2DStackedIcon, Messages.getMsg( "ChartDescription.bar2d_stack.name" ), Messages.getMsg( "ChartDescription.bar2d_stack.desc" ) ),
                                                                                              ChartStyleOption.create( BarStyle.BAR2D_PERCENT, DialogIcons.bar2DPercentIcon, Messages.getMsg( "ChartDescription.bar2d_percent.name" ), Messages.getMsg( "ChartDescription.bar2d_percent.desc" ) ),
                                                                                              ChartStyleOption.create( BarStyle.BAR3D, DialogIcons.bar3DIcon, Messages.getMsg( "ChartDescription.bar3d.name" ), Messages.getMsg( "ChartDescription.bar3d.desc" ) ),
                                                                                              ChartStyleOption.create( BarStyle.BAR3D_STACKED, DialogIcons.bar3DStackedIcon, Messages.getMsg( "ChartDescription.bar3d_stack.name" ), Messages.getMsg( "ChartDescription.bar3d_stack.desc" ) ),
                                                                                              ChartStyleOption.create( BarStyle.BAR3D_PERCENT, DialogIcons.bar3DPercentIcon, Messages.getMsg( "ChartDescription.bar3d_percent.name" ), Messages.getMsg( "ChartDescription.bar3d_percent.desc" ) ),

                                                                                              ChartStyleOption.create( BarStyle.BAR2D, true, DialogIcons.bar2DHIcon, Messages.getMsg( "ChartDescription.bar2d.name" ), Messages.getMsg( "ChartDescription.bar2d.desc" ) ),
                                                                                              ChartStyleOption.create( BarStyle.BAR2D_STACKED, true, DialogIcons.bar2DStackedHIcon, Messages.getMsg( "ChartDescription.bar2d_stack.name" ), Messages.getMsg( "ChartDescription.bar2d_stack.desc" ) ),
                                                                                              ChartStyleOption.create( BarStyle.BAR2D_PERCENT, true, DialogIcons.bar2DPercentHIcon, Messages.getMsg( "ChartDescription.bar2d_percent.name" ), Messages.getMsg( "ChartDescription.bar2d_percent.desc" ) ),
                                                                                              ChartStyleOption.create( BarStyle.BAR3D, true, DialogIcons.bar3DHIcon, Messages.getMsg( "ChartDescription.bar3d.name" ), Messages.getMsg( "ChartDescription.bar3d.desc" ) ),
                                                                                              ChartStyleOption.create( BarStyle.BAR3D_STACKED, true, DialogIcons.bar3DStackedHIcon, Messages.getMsg( "ChartDescription.bar3d_stack.name" ), Messages.getMsg( "ChartDescription.bar3d_stack.desc" ) ),
                                                                                              ChartStyleOption.create( BarStyle.BAR3D_PERCENT, true, DialogIcons.bar3DPercentHIcon, Messages.getMsg( "ChartDescription.bar3d_percent.name" ), Messages.getMsg( "ChartDescription.bar3d_percent.desc" ) ),

                                                                                              ChartStyleOption.create( BarStyle.BAR2D_BOXED, DialogIcons.bar2DBoxedIcon, Messages.getMsg( "ChartDescription.bar2d_boxed.name" ), Messages.getMsg( "ChartDescription.bar2d_boxed.desc" ) ),
                                                                                              ChartStyleOption.create( BarStyle.BAR2D_BOXED, true, DialogIcons.bar2DBoxedHIcon, Messages.getMsg( "ChartDescription.bar2d_boxed.name" ), Messages.getMsg( "ChartDescription.bar2d_boxed.desc" ) ), },

                                                                      new ChartStyleOption[] {ChartStyleOption.create( LineStyle.LINE, DialogIcons.lineIcon, Messages.getMsg( "ChartDescription.line2d.name" ), Messages.getMsg( "ChartDescription.line2d.desc" ) ),
                                                                                              ChartStyleOption.create( LineStyle.LINE_STACKED, DialogIcons.lineStackedIcon, Messages.getMsg( "ChartDescription.line2d_stack.name" ), Messages.getMsg( "ChartDescription.line2d_stack.desc" ) ),
                                                                                              ChartStyleOption.create( LineStyle.LINE_PERCENT, DialogIcons.linePercentIcon, Messages.getMsg( "ChartDescription.line2d_percent.name" ), Messages.getMsg( "ChartDescription.line2d_percent.desc" ) ),
                                                                                              ChartStyleOption.create( LineStyle.LINE_MARKER, DialogIcons.lineMIcon, Messages.getMsg( "ChartDescription.line3d.name" ), Messages.getMsg( "ChartDescription.line3d.desc" ) ),
                                                                                              ChartStyleOption.create( LineStyle.LINE_MARKER_STACKED, DialogIcons.lineStackedMIcon, Messages.getMsg( "ChartDescription.line3d_stack.name" ), Messages.getMsg( "ChartDescription.line3d_stack.desc" ) ),
                                                                                              ChartStyleOption.create( LineStyle.LINE_MARKER_PERCENT, DialogIcons.linePercentMIcon, Messages.getMsg( "ChartDescription.line3d_percent.name" ), Messages.getMsg( "ChartDescription.line3d_percent.desc" ) ),

                                                                                              ChartStyleOption.create( LineStyle.LINE, true, DialogIcons.lineHIcon, Messages.getMsg( "ChartDescription.line2d.name" ), Messages.getMsg( "ChartDescription.line2d.desc" ) ),
                                                                                              ChartStyleOption.create( LineStyle.LINE_STACKED, true, DialogIcons.lineStackedHIcon, Messages.getMsg( "ChartDescription.line2d_stack.name" ), Messages.getMsg( "ChartDescription.line2d_stack.desc" ) ),
                                                                                              ChartStyleOption.create( LineStyle.LINE_PERCENT, true, DialogIcons.linePercentHIcon, Messages.getMsg( "ChartDescription.line2d_percent.name" ), Messages.getMsg( "ChartDescription.line2d_percent.desc" ) ),
                                                                                              ChartStyleOption.create( LineStyle.LINE_MARKER, true, DialogIcons.lineMHIcon, Messages.getMsg( "ChartDescription.line3d.name" ), Messages.getMsg( "ChartDescription.line3d.desc" ) ),
                                                                                              ChartStyleOption.create( LineStyle.LINE_MARKER_STACKED, true, DialogIcons.lineStackedMHIcon, Messages.getMsg( "ChartDescription.line3d_stack.name" ), Messages.getMsg( "ChartDescription.line3d_stack.desc" ) ),
                                                                                              ChartStyleOption.create( LineStyle.LINE_MARKER_PERCENT, true, DialogIcons.linePercentMHIcon, Messages.getMsg( "ChartDescription.line3d_percent.name" ), Messages.getMsg( "ChartDescription.line3d_percent.desc" ) ), },

                                                                      new ChartStyleOption[] {ChartStyleOption.create( AreaStyle.AREA2D_STACKED, DialogIcons.area2DStackedIcon, Messages.getMsg( "ChartDescription.area2d_stack.name" ), Messages.getMsg( "ChartDescription.area2d_stack.desc" ) ),
                                                                                              ChartStyleOption.create( AreaStyle.AREA2D_PERCENT, DialogIcons.area2DPercentIcon, Messages.getMsg( "ChartDescription.area2d_percent.name" ), Messages.getMsg( "ChartDescription.area2d_percent.desc" ) ),
                                                                                              ChartStyleOption.create( AreaStyle.AREA3D_STACKED, DialogIcons.area3DStackedIcon, Messages.getMsg( "ChartDescription.area3d_stack.name" ), Messages.getMsg( "ChartDescription.area3d_stack.desc" ) ),
                                                                                              ChartStyleOption.create( AreaStyle.AREA3D_PERCENT, DialogIcons.area3DPercentIcon, Messages.getMsg( "ChartDescription.area3d_percent.name" ), Messages.getMsg( "ChartDescription.area3d_percent.desc" ) ),

                                                                                              ChartStyleOption.create( AreaStyle.AREA2D_STACKED, true, DialogIcons.area2DStackedHIcon, Messages.getMsg( "ChartDescription.area2d_stack.name" ), Messages.getMsg( "ChartDescription.area2d_stack.desc" ) ),
                                                                                              ChartStyleOption.create( AreaStyle.AREA2D_PERCENT, true, DialogIcons.area2DPercentHIcon, Messages.getMsg( "ChartDescription.area2d_percent.name" ), Messages.getMsg( "ChartDescription.area2d_percent.desc" ) ),
                                                                                              ChartStyleOption.create( AreaStyle.AREA3D_STACKED, true, DialogIcons.area3DStackedHIcon, Messages.getMsg( "ChartDescription.area3d_stack.name" ), Messages.getMsg( "ChartDescription.area3d_stack.desc" ) ),
                                                                                              ChartStyleOption.create( AreaStyle.AREA3D_PERCENT, true, DialogIcons.area3DPercentHIcon, Messages.getMsg( "ChartDescription.area3d_percent.name" ), Messages.getMsg( "ChartDescription.area3d_percent.desc" ) ), },

                                                                      new ChartStyleOption[] {ChartStyleOption.create( PieStyle.PIE2D, DialogIcons.pie2DIcon, Messages.getMsg( "ChartDescription.pie2d.name" ), Messages.getMsg( "ChartDescription.pie2d.desc" ) ),
                                                                                              ChartStyleOption.create( PieStyle.PIE3D, DialogIcons.pie3DIcon, Messages.getMsg( "ChartDescription.pie3d.name" ), Messages.getMsg( "ChartDescription.pie3d.desc" ) ),
                                                                                              ChartStyleOption.create( MultiplePieStyle.PIE3D_MULTIPLE, DialogIcons.pie3DMultiIcon, Messages.getMsg( "ChartDescription.pie3d_multi.name" ), Messages.getMsg( "ChartDescription.pie3d_multi.desc" ) ),
                                                                                              ChartStyleOption.create( PieStyle.RING2D, DialogIcons.ring2DIcon, Messages.getMsg( "ChartDescription.doughnut2d.name" ), Messages.getMsg( "ChartDescription.doughnut2d.desc" ) ),
                                                                                              ChartStyleOption.create( PieStyle.RING3D, DialogIcons.ring3DIcon, Messages.getMsg( "ChartDescription.doughnut3d.name" ), Messages.getMsg( "ChartDescription.doughnut3d.desc" ) ), },

                                                                      new ChartStyleOption[] {ChartStyleOption.create( Chart3DStyle.BAR, DialogIcons.quader3DIcon, Messages.getMsg( "ChartDescription.block3d.name" ), Messages.getMsg( "ChartDescription.block3d.desc" ) ),
                                                                                              ChartStyleOption.create( Chart3DStyle.PYRAMID, DialogIcons.pyramid3DIcon, Messages.getMsg( "ChartDescription.pyramid3d.name" ), Messages.getMsg( "ChartDescription.pyramid3d.desc" ) ),
                                                                                              ChartStyleOption.create( Chart3DStyle.CONE, DialogIcons.cone3DIcon, Messages.getMsg( "ChartDescription.cone3d.name" ), Messages.getMsg( "ChartDescription.cone3d.desc" ) ),
                                                                                              ChartStyleOption.create( Chart3DStyle.CYLINDER, DialogIcons.cylinder3DIcon, Messages.getMsg( "ChartDescription.cylinder3d.name" ), Messages.getMsg( "ChartDescription.cylinder3d.desc" ) ),
                                                                                              ChartStyleOption.create( Chart3DStyle.OCTAGON, DialogIcons.octagon3DIcon, Messages.getMsg( "ChartDescription.octagon3d.name" ), Messages.getMsg( "ChartDescription.octagon3d.desc" ) ),
                                                                                              ChartStyleOption.create( Chart3DStyle.CUTCORNER, DialogIcons.corncut3DIcon, Messages.getMsg( "ChartDescription.cutcorn3d.name" ), Messages.getMsg( "ChartDescription.cutcorn3d.desc" ) ),
                                                                                              ChartStyleOption.create( Chart3DStyle.FLOATING_CUBES, DialogIcons.floatingCubes3DIcon, Messages.getMsg( "ChartDescription.flycube3d.name" ), Messages.getMsg( "ChartDescription.flycube3d.desc" ) ), },

                                                                      new ChartStyleOption[] {ChartStyleOption.create( Chart3DStyle.SURFACE, DialogIcons.surface3DIcon, Messages.getMsg( "ChartDescription.roof3d.name" ), Messages.getMsg( "ChartDescription.roof3d.desc" ) ),
                                                                                              ChartStyleOption.create( Chart3DStyle.SURFACE_SOLID, DialogIcons.surfaceSolid3DIcon, Messages.getMsg( "ChartDescription.roof3d_solid.name" ), Messages.getMsg( "ChartDescription.roof3d_solid.desc" ) ),
                                                                                              ChartStyleOption.create( Chart3DStyle.SURFACE_HONEYCOMB, DialogIcons.surfaceHoneycomb3DIcon, Messages.getMsg( "ChartDescription.roof3d_honeycomb.name" ), Messages.getMsg( "ChartDescription.roof3d_honeycomb.desc" ) ),
                                                                                              ChartStyleOption.create( Chart3DStyle.AREA_CONNECTED_SERIES, DialogIcons.connectedSeries3DIcon, Messages.getMsg( "ChartDescription.groups3d.name" ), Messages.getMsg( "ChartDescription.groups3d.desc" ) ),
                                                                                              ChartStyleOption.create( Chart3DStyle.AREA_CONNECTED_GROUPS, DialogIcons.connectedGroups3DIcon, Messages.getMsg( "ChartDescription.series3d.name" ), Messages.getMsg( "ChartDescription.series3d.desc" ) ), },

                                                                      new ChartStyleOption[] {ChartStyleOption.create( PolarStyle.POLAR, DialogIcons.polarIcon, Messages.getMsg( "ChartDescription.radar2d.name" ), Messages.getMsg( "ChartDescription.radar2d.desc" ) ),
                                                                                              ChartStyleOption.create( PolarStyle.POLAR_STACKED, DialogIcons.polarStackedIcon, Messages.getMsg( "ChartDescription.radar2d_stack.name" ), Messages.getMsg( "ChartDescription.radar2d_stack.desc" ) ), },

                                                                      new ChartStyleOption[] {ChartStyleOption.create( StockStyle.STOCK_HIGH_LOW, DialogIcons.stockIcon, Messages.getMsg( "ChartDescription.stock2d.name" ), Messages.getMsg( "ChartDescription.stock2d.desc" ) ),
                                                                                              ChartStyleOption.create( StockStyle.STOCK_HIGH_LOW_OPEN_CLOSE, DialogIcons.stockOCIcon, Messages.getMsg( "ChartDescription.stock2d_oc.name" ), Messages.getMsg( "ChartDescription.stock2d_oc.desc" ) ), },

                                                                      // continuous charts
                                                                      new ChartStyleOption[] {ChartStyleOption.create( ContinuousBarStyle.BAR_NUMBER, DialogIcons.barContNumberIcon, Messages.getMsg( "ChartDescription.bar2d_number.name" ), Messages.getMsg( "ChartDescription.bar2d_number.desc" ) ),
                                                                                              ChartStyleOption.create( ContinuousBarStyle.BAR_DATE, DialogIcons.barContDateIcon, Messages.getMsg( "ChartDescription.bar2d_date.name" ), Messages.getMsg( "ChartDescription.bar2d_date.desc" ) ),
                                                                                              ChartStyleOption.create( ContinuousBarStyle.BAR_NUMBER, true, DialogIcons.barContNumberHIcon, Messages.getMsg( "ChartDescription.bar2d_number.name" ), Messages.getMsg( "ChartDescription.bar2d_number.desc" ) ),
                                                                                              ChartStyleOption.create( ContinuousBarStyle.BAR_DATE, true, DialogIcons.barContDateHIcon, Messages.getMsg( "ChartDescription.bar2d_date.name" ), Messages.getMsg( "ChartDescription.bar2d_date.desc" ) ),

                                                                                              ChartStyleOption.create( ContinuousBarStyle.BAR_STACKED_NUMBER, DialogIcons.barContStackedNumberIcon, Messages.getMsg( "ChartDescription.bar2d_stack_number.name" ), Messages.getMsg( "ChartDescription.bar2d_stack_number.desc" ) ),
                                                                                              ChartStyleOption.create( ContinuousBarStyle.BAR_STACKED_DATE, DialogIcons.barContStackedDateIcon, Messages.getMsg( "ChartDescription.bar2d_stack_date.name" ), Messages.getMsg( "ChartDescription.bar2d_stack_date.desc" ) ),
                                                                                              ChartStyleOption.create( ContinuousBarStyle.BAR_STACKED_NUMBER, true, DialogIcons.barContStackedNumberHIcon, Messages.getMsg( "ChartDescription.bar2d_stack_number.name" ), Messages.getMsg( "ChartDescription.bar2d_stack_number.desc" ) ),
                                                                                              ChartStyleOption.create( ContinuousBarStyle.BAR_STACKED_DATE, true, DialogIcons.barContStackedDateHIcon, Messages.getMsg( "ChartDescription.bar2d_stack_date.name" ), Messages.getMsg( "ChartDescription.bar2d_stack_date.desc" ) ), },

                                                                      new ChartStyleOption[] {ChartStyleOption.create( ContinuousLineStyle.LINE_NUMBER, DialogIcons.lineContNumberIcon, Messages.getMsg( "ChartDescription.line2d_number.name" ), Messages.getMsg( "ChartDescription.line2d_number.desc" ) ),
                                                                                              ChartStyleOption.create( ContinuousLineStyle.LINE_DATE, DialogIcons.lineContDateIcon, Messages.getMsg( "ChartDescription.line2d_date.name" ), Messages.getMsg( "ChartDescription.line2d_date.desc" ) ),
                                                                                              ChartStyleOption.create( ContinuousLineStyle.LINE_NUMBER, true, DialogIcons.lineContNumberHIcon, Messages.getMsg( "ChartDescription.line2d_number.name" ), Messages.getMsg( "ChartDescription.line2d_number.desc" ) ),
                                                                                              ChartStyleOption.create( ContinuousLineStyle.LINE_DATE, true, DialogIcons.lineContDateHIcon, Messages.getMsg( "ChartDescription.line2d_date.name" ), Messages.getMsg( "ChartDescription.line2d_date.desc" ) ), },

                                                                      new ChartStyleOption[] {ChartStyleOption.create( ContinuousAreaStyle.AREA_NUMBER, DialogIcons.areaContNumberIcon, Messages.getMsg( "ChartDescription.area2d_number.name" ), Messages.getMsg( "ChartDescription.area2d_number.desc" ) ),
                                                                                              ChartStyleOption.create( ContinuousAreaStyle.AREA_DATE, DialogIcons.areaContDateIcon, Messages.getMsg( "ChartDescription.area2d_date.name" ), Messages.getMsg( "ChartDescription.area2d_date.desc" ) ),
                                                                                              ChartStyleOption.create( ContinuousAreaStyle.AREA_NUMBER, true, DialogIcons.areaContNumberHIcon, Messages.getMsg( "ChartDescription.area2d_number.name" ), Messages.getMsg( "ChartDescription.area2d_number.desc" ) ),
                                                                                              ChartStyleOption.create( ContinuousAreaStyle.AREA_DATE, true, DialogIcons.areaContDateHIcon, Messages.getMsg( "ChartDescription.area2d_date.name" ), Messages.getMsg( "ChartDescription.area2d_date.desc" ) ), },

                                                                      // XY-Series
                                                                      new ChartStyleOption[] {ChartStyleOption.create( XYStyle.BUBBLE, DialogIcons.bubbleIcon, Messages.getMsg( "ChartDescription.bubble2d.name" ), Messages.getMsg( "ChartDescription.bubble2d.desc" ) ),
                                                                                              ChartStyleOption.create( XYStyle.SCATTER, DialogIcons.scatterIcon, Messages.getMsg( "ChartDescription.scatter2d.name" ), Messages.getMsg( "ChartDescription.scatter2d.desc" ) ), },

                                                                      // Gantt
                                                                      new ChartStyleOption[] {ChartStyleOption.create( GanttStyle.GANTT, true, DialogIcons.ganttIcon, Messages.getMsg( "ChartDescription.gantt2d.name" ), Messages.getMsg( "ChartDescription.gantt2d.desc" ) ), },

        };

        // The rows are 13 separate arrays; createStylePanels hands each to a CategoryPanel without
        // copying.
        return styleOptions;
    }

    /**
     * Bottom area: a title line with the style name and a read-only text pane with its
     * description.
     */
    private class HeaderPanel extends JPanel {

        /**
         * Starts without a title; the first selectLabel fills it.
         */
        private InetTitleLine titleLine = new InetTitleLine( null );
        private JTextPane descriptionPane = new JTextPane();

        HeaderPanel() {
            super( new BorderLayout() );
            add( titleLine, BorderLayout.NORTH );
            add( descriptionPane, BorderLayout.CENTER );

            // Transparent and read-only so the description reads as a label on the dialog
            // background.
            descriptionPane.setOpaque( false );
            descriptionPane.setBackground( new Color( 0, 0, 0, 0 ) );
            descriptionPane.setEditable( false );
        }

        /**
         * Goes through the outer headerPanel field, which is this same instance.
         */
        void setTitle( String title ) {
            ChartStyleChooser.this.headerPanel.titleLine.setText( title );
        }

        /**
         * Null is replaced by an empty string, so the previous description is cleared rather than
         * kept.
         */
        void setDescription( String description ) {
            if (description == null) {
                description = "";
            }
            ChartStyleChooser.this.headerPanel.descriptionPane.setText( description );
        }

        /**
         * Fixed size of the header; longer descriptions must fit in 60 pixels of height.
         */
        public Dimension getPreferredSize() {
            return new Dimension( 400, 60 );
        }
    }
}
