/*
 * Shows one selectable icon per chart category (bar, line, area, pie) and keeps a catalogue of
 * every variant with its chart type, category id and horizontal flag. Hovering over or pressing a
 * panel icon opens a popup listing that category's variants. Pressing a variant copies its icon,
 * type and orientation into the panel icon and selects it. Each selection marks exactly one panel
 * icon and fires "PROPERTY_CHART_TYPE" with that icon as the new value. The panel's children must
 * all be ChartTypeIcon, because several methods cast every component to that class.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.model.ChartModel.ChartType;
import com.inet.adhoc.client.ClientIcons;
import com.inet.guilib.GUIUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import static com.inet.adhoc.base.model.ChartModel.ChartType.*;

/**
 * JPanel with icons to use for chart-types
 */
public class ChartTypePanel extends JPanel {

    /**
     * Each of these four icons serves both as the first catalogue entry of its category and as the
     * face of that category's initial panel icon.
     */
    private Icon bar2DIcon = ClientIcons.loadIcon("chBar2D.png");
    private Icon lineIcon = ClientIcons.loadIcon("chLine.png");
    private Icon areaIcon = ClientIcons.loadIcon("chArea2DStacked.png");
    private Icon pieIcon = ClientIcons.loadIcon("chPie2D.png");


    private Color darkColor = new Color(92, 92, 92);
    private Color accentColor = new Color(222, 125, 51);



    /**
     * The selected ring and the hover ring share one painter; the flag chooses between a solid
     * accent band and a single dark inner frame.
     */
    private Border selectedBorder = new RingBorder(false);

    private Border hoverBorder = new RingBorder(true);

    /**
     * Six pixels of empty space plus a one-pixel line give insets of 7, equal to RingBorder's
     * padding, so swapping between the three borders never changes an icon's size or shifts the
     * layout.
     */
    private Border normalBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6),
            BorderFactory.createLineBorder(darkColor));


    /**
     * One popup is shared by all categories; showVariants empties and refills it each time it
     * opens.
     */
    private JPopupMenu popupMenu = GUIUtilities.createPopupMenu();

    /**
     * Attached by the ChartTypeIcon constructor to every label, including the temporary labels
     * inside the popup, and detached again in removeNotify.
     */
    private MouseListener hoverListener;

    /**
     * Added only to the four panel icons through addChartIcon, so popup labels never open a nested
     * popup.
     */
    private MouseListener clickListener;

    /**
     * Catalogue of all 36 variants, grouped by category id 0 to 3. Within each group the vertical
     * entries come before the horizontal ones, and that order fixes the rows of the popup.
     */
    private ArrayList<ChartTypeIcon> chartTypes;

    /**
     * Creates a new ChartTypePanel
     */
    public ChartTypePanel() {
        // Left-aligned row with 2 px between icons and 5 px above and below them.
        super(new FlowLayout(FlowLayout.LEFT, 2, 5));


        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent popupMenuEvent) {

            }

            // When the popup closes while the pointer is over this panel, the panel icon under the
            // pointer becomes selected. Bounds and pointer position are both in this panel's
            // coordinates. If the pointer is outside the panel, getMousePosition gives null and
            // nothing changes.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {
                Point mousePosition = getMousePosition();
                if (mousePosition != null) {//if mouse is within panel, select item
                    Component[] components = getComponents();
                    for (Component component : components) {
                        // The cast relies on the panel holding only ChartTypeIcon children.
                        ChartTypeIcon item = (ChartTypeIcon)component;
                        if (item.getBounds().contains(mousePosition)) {
                            selectChartType(item, false);
                            return;
                        }
                    }
                }

            }

            public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {

            }
        });
        // The hover border is shown only on unselected labels, so a selected label always keeps
        // its selected ring.
        hoverListener = new MouseAdapter() {
            public void mouseEntered(MouseEvent mouseEvent) {
                ChartTypeIcon item = (ChartTypeIcon)mouseEvent.getSource();
                if (!item.isSelected()) {
                    item.setBorder(hoverBorder);
                }
            }

            public void mouseExited(MouseEvent mouseEvent) {
                ChartTypeIcon item = (ChartTypeIcon)mouseEvent.getSource();
                if (!item.isSelected()) {
                    item.setBorder(normalBorder);
                }
            }
        };
        clickListener = new MouseAdapter() {
            // Entering a panel icon rebuilds and shows the popup for that icon's category.
            public void mouseEntered(MouseEvent e) {
                ChartTypeIcon chartTypeIcon = (ChartTypeIcon)e.getSource();
                //the variants are shown on hover as well, not only on click
                showVariants(chartTypeIcon);
            }
            // The press selects the icon first, so when the popup opens, the variant matching the
            // icon is already marked. The popup is reopened only if it is hidden, which avoids
            // rebuilding the one opened by mouseEntered.
            public void mousePressed(MouseEvent e) {
                ChartTypeIcon chartTypeIcon = (ChartTypeIcon)e.getSource();
                if (!chartTypeIcon.isSelected()) {
                    selectChartType(chartTypeIcon, false);
                }
                if (!popupMenu.isVisible()) {
                    showVariants(chartTypeIcon);
                }
            }
        };
        // Category ids must match those given to the panel icons below, because both showVariants
        // and selectChartType(ChartType, boolean) look up variants by category.
        chartTypes = new ArrayList<ChartTypeIcon>();
        //first category - bar-charts
        chartTypes.add(new ChartTypeIcon(bar2DIcon, Bar_2D, 0));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chBar2DStacked.png"), Bar_2D_Stacked, 0));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chBar2DPercent.png"), Bar_2D_Percent, 0));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chBar3D.png"), Bar_3D, 0));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chBar3DStacked.png"), Bar_3D_Stacked, 0));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chBar3DPercent.png"), Bar_3D_Percent, 0));

        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chBar2D_H.png"), Bar_2D, 0, true));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chBar2DStacked_H.png"), Bar_2D_Stacked, 0, true));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chBar2DPercent_H.png"), Bar_2D_Percent, 0, true));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chBar3D_H.png"), Bar_3D, 0, true));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chBar3DStacked_H.png"), Bar_3D_Stacked, 0, true));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chBar3DPercent_H.png"), Bar_3D_Percent, 0, true));
        //second category - line-charts
        chartTypes.add(new ChartTypeIcon(lineIcon, Line, 1));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chLineStacked.png"), Line_Stacked, 1));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chLinePercent.png"), Line_Percent, 1));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chLine_M.png"), Line_Marker, 1));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chLineStacked_M.png"), Line_Marker_Stacked, 1));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chLinePercent_M.png"), Line_Marker_Percent, 1));

        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chLine_H.png"), Line, 1, true));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chLineStacked_H.png"), Line_Stacked, 1, true));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chLinePercent_H.png"), Line_Percent, 1, true));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chLine_M_H.png"), Line_Marker, 1, true));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chLineStacked_M_H.png"), Line_Marker_Stacked, 1, true));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chLinePercent_M_H.png"), Line_Marker_Percent, 1, true));
        //third category - area-charts
        chartTypes.add(new ChartTypeIcon(areaIcon, Area_2D_Stacked, 2));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chArea2DPercent.png"), Area_2D_Percent, 2));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chArea3DStacked.png"), Area_3D_Stacked, 2));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chArea3DPercent.png"), Area_3D_Percent, 2));

        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chArea2DStacked_H.png"), Area_2D_Stacked, 2, true));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chArea2DPercent_H.png"), Area_2D_Percent, 2, true));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chArea3DStacked_H.png"), Area_3D_Stacked, 2, true));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chArea3DPercent_H.png"), Area_3D_Percent, 2, true));
        //fourth category - pie-charts
        chartTypes.add(new ChartTypeIcon(pieIcon, Pie_2D, 3));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chPie3D.png"), Pie_3D, 3));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chRing2D.png"), Ring_2D, 3));
        chartTypes.add(new ChartTypeIcon(ClientIcons.loadIcon("chRing3D.png"), Ring_3D, 3));

        //initially we add one icon per category
        addChartIcon(new ChartTypeIcon(bar2DIcon, Bar_2D, 0));
        addChartIcon(new ChartTypeIcon(lineIcon, Line, 1));
        addChartIcon(new ChartTypeIcon(areaIcon, Area_2D_Stacked, 2));
        addChartIcon(new ChartTypeIcon(pieIcon, Pie_2D, 3));

        //initially select the first
        selectChartType((ChartTypeIcon)getComponent(0), true);
    }

    /**
     * Adds the label to the panel and gives it the popup behaviour that variant labels do not
     * have.
     */
    private void addChartIcon(ChartTypeIcon icon) {
        add(icon);
        icon.addMouseListener(clickListener);
    }

    /**
     * Selects the given ChartTypeIcon, deselects all others and fires a property change
     *
     * @param item the item to select
     */
    private void selectChartType(ChartTypeIcon item, boolean fire) {
        Component[] components = getComponents();
        for (Component component : components) {
            ChartTypeIcon otherItem = (ChartTypeIcon)component;
            // Matching uses ChartTypeIcon.equals, which compares chart type and orientation.
            // setSelected changes the border only when the state flips, so an unselected label
            // under the pointer keeps its hover border through this pass.
            otherItem.setSelected(otherItem.equals(item));
        }
        repaint();
        // The old value is null, so the event goes out even when the same icon is chosen again.
        firePropertyChange("PROPERTY_CHART_TYPE", null, item);
    }

    /**
     * Selects the ChartTypeIcon that corresponds to the given ChartType.
     *
     * @param chartType the chartType to select
     */
    public void selectChartType(ChartType chartType, boolean horizontal) {
        // Finds the catalogue entry for the type and orientation, loads it into the panel icon of
        // the same category, and selects it. For example, (Line_Marker, true) matches the
        // chLine_M_H entry in category 1 and is copied into the second panel icon. A pair with no
        // entry, such as (Pie_2D, true), leaves the panel unchanged.
        for (ChartTypeIcon item : chartTypes) {
            if (item.chartType == chartType && item.horizontal == horizontal) {
                Component[] components = getComponents();
                for (Component component : components) {
                    ChartTypeIcon otherItem = (ChartTypeIcon)component;
                    if (otherItem.category == item.category) {
                        // Catalogue entries are never selected, so this copy first clears the
                        // target's selection; the call on the next line sets it again.
                        item.copyTo(otherItem);
                        selectChartType(otherItem, false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shows the variations of the panel item
     *
     * @param owner the item to show the variations for
     */
    protected void showVariants(final ChartTypeIcon owner) {
        // Pressing a variant loads it into the owning panel icon, closes the popup, and selects
        // the owner, which fires the property change.
        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                ChartTypeIcon icon = (ChartTypeIcon)e.getSource();
                icon.copyTo(owner);

                popupMenu.setVisible(false);
                selectChartType(owner, true);
            }
        };
        // The popup is refilled from scratch for the owner's category, so entries from a
        // previously shown category never remain.
        popupMenu.removeAll();
        JPanel popupPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        popupPanel.setBackground(getBackground());
        for (ChartTypeIcon item : chartTypes) {
            if (owner.category == item.category) {
                // The popup shows new labels instead of catalogue entries, because a Swing
                // component can have only one parent. The constructor also gives each new label
                // the hover behaviour.
                ChartTypeIcon imageLabel = new ChartTypeIcon(item.getIcon(), item.getChartType(),
                        item.getCategory(), item.isHorizontal());
                // A variant is marked only if the owner is the selected panel icon and has the
                // same type and orientation.
                imageLabel.setSelected(owner.isSelected() && imageLabel.equals(owner));

                popupPanel.add(imageLabel);
                imageLabel.addMouseListener(mouseAdapter);
                // A row is closed once it holds more than maxElements labels. That gives rows of 4
                // for area (8 variants, 2 rows) and rows of 6 otherwise. Bar and line therefore
                // get one vertical and one horizontal row of 6, while pie's 4 labels never fill a
                // row.
                int maxElements = owner.category == 2?3:5;
                if (popupPanel.getComponentCount() > maxElements) {
                    popupMenu.add(popupPanel);
                    popupPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                    popupPanel.setBackground(getBackground());
                }
            }
        }
        // Adds the last, partial row, as for pie. It is skipped when the final label just
        // completed a row, as for bar, which leaves an empty panel behind.
        if (popupPanel.getComponentCount() > 0) {
            popupMenu.add(popupPanel);

        }
        popupMenu.revalidate();

        // Opens the popup left-aligned with the owner, 2 px below its bottom edge.
        popupMenu.show(this, owner.getX(), owner.getY() + owner.getHeight() + 2);
    }

    /**
     * Returns the first selected panel icon. Selection is exclusive, so this is the only selected
     * one, or null if none is selected.
     */
    ChartTypeIcon getSelectedIcon() {
        Component[] components = getComponents();
        for (Component component : components) {
            ChartTypeIcon chartTypePanelItem = (ChartTypeIcon)component;
            if (chartTypePanelItem.isSelected()) {
                return chartTypePanelItem;
            }
        }
        return null;
    }

    /**
     * Returns the popupmenu of the panel
     *
     * @return the popupmenu
     */
    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * Label carrying a chart type, a category id, an orientation and a selected flag. The flag
     * decides whether the label shows the selected or the normal border.
     */
    class ChartTypeIcon extends JLabel {
        private ChartType chartType;

        private int category;

        private boolean horizontal;

        private boolean selected;

        /**
         * Creates a new ChartTypeIcon with a given icon, corresponding chartType and a category-id
         *
         * @param icon      the icon to show
         * @param chartType the corresponding ChartType
         * @param category  category-id
         */
        public ChartTypeIcon(Icon icon, ChartType chartType, int category) {
            this(icon, chartType, category, false);
        }

        /**
         * Creates a new ChartTypeIcon with a given icon, corresponding chartType, a category-id and a flag that
         * determines if this chart is displayed horizontally or not.
         *
         * @param icon       the icon to show
         * @param chartType  the ChartType
         * @param category   category-id
         * @param horizontal determines if this chart is horizontal
         */
        public ChartTypeIcon(Icon icon, ChartType chartType, int category, boolean horizontal) {
            super(icon);
            this.chartType = chartType;
            this.category = category;
            this.horizontal = horizontal;
            // Every label starts unselected with the normal border; selected is false, so the
            // first setSelected(true) switches to the ring.
            setBorder(normalBorder);
            addMouseListener(hoverListener);

        }

        /**
         * When the label leaves the display hierarchy, for example when the popup is emptied, the
         * hover listener is detached so the discarded label no longer reacts to the pointer.
         */
        @Override
        public void removeNotify() {
            super.removeNotify();
            removeMouseListener(hoverListener);
        }

        /**
         * Determine the selected state for this ChartTypeIcon
         *
         * @param b true if selected
         */
        public void setSelected(boolean b) {
            // Does nothing when the state is unchanged, so repeated calls do not overwrite a hover
            // border.
            if (selected != b) {
                selected = b;
                setBorder(selected?selectedBorder:normalBorder);
            }

        }

        /**
         * Returns the category-id
         *
         * @return the category id
         */
        public int getCategory() {
            return category;
        }

        /**
         * Returns true if this item is selected.
         *
         * @return true if selected
         */
        public boolean isSelected() {
            return selected;
        }

        /**
         * Returns true if this item uses horizontal orientation.
         *
         * @return true if this item uses horizontal orientation
         */
        public boolean isHorizontal() {
            return horizontal;
        }

        /**
         * Returns the ChartType
         *
         * @return the ChartType
         */
        public ChartType getChartType() {
            return chartType;
        }

        /**
         * Copies all properties of this item to a target
         *
         * @param copyItem the target to copy to
         */
        public void copyTo(ChartTypeIcon copyItem) {
            // Transfers the visible icon, selection state and identifying fields. The target's
            // border follows through setSelected; text and other label properties are left alone.
            copyItem.setIcon(getIcon());
            copyItem.setSelected(isSelected());
            copyItem.chartType = getChartType();
            copyItem.category = getCategory();
            copyItem.horizontal = isHorizontal();
        }

        /**
         * Two labels are equal when type and orientation match, whatever their category or icon.
         * This lets a new popup label be recognised as the panel icon it mirrors.
         */
        @Override
        public boolean equals(Object other) {
            return other instanceof ChartTypeIcon && chartType == ((ChartTypeIcon)other).chartType
                    && horizontal == ((ChartTypeIcon)other).horizontal;
        }

    }

    /**
     * Border for the selected and hover states. It keeps the same 7 px insets as the normal
     * border.
     */
    private class RingBorder extends AbstractBorder {

        private int padding = 7;

        private boolean hover;

        public RingBorder(boolean hover) {
            this.hover = hover;
        }

        /**
         * Always draws the accent frame at the outer edge. Hover adds only a dark frame inset by
         * 6. Selected adds a white frame at inset 1, accent frames at insets 2 to 5, and a dark
         * frame at inset 6. For a width of 40, the outer frame spans x 0 to 39 and the dark frame
         * spans 6 to 33, the same position as the normal border's line.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            g.setColor(accentColor);
            g.drawRect(x, y, width - 1, height - 1);

            if (hover) {
                g.setColor(darkColor);
                int dec = 5;
                g.drawRect(x + 1 + dec, y + 1 + dec, width - 3 - dec - dec, height - 3 - dec - dec);
            } else {
                g.setColor(Color.WHITE);
                g.drawRect(x + 1, y + 1, width - 3, height - 3);
                g.setColor(accentColor);
                for (int i = 1; i <= 5; i++) {
                    if (i == 5) {
                        g.setColor(darkColor);
                    }
                    g.drawRect(x + 1 + i, y + 1 + i, width - 3 - i - i, height - 3 - i - i);
                }
            }
        }

        /**
         * Fixed insets of 7 on every side, equal to the compound normal border (6 empty plus a 1
         * px line).
         */
        public Insets getBorderInsets(Component c) {
            return new Insets(padding, padding, padding, padding);
        }

        public Insets getBorderInsets(Component c, Insets insets) {
            insets.top = padding;
            insets.left = padding;
            insets.bottom = padding;
            insets.right = padding;
            return insets;
        }

    }

}
