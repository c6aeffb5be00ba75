package com.inet.designer.swing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;

import com.inet.lib.swing.widgets.TristateComboBox;

/**
 * Combo box listing the available line widths.
 *
 */
public class LineWidthBox extends TristateComboBox {

    /**
     * Represents a line width entry.
     */
    class LineWidthItem {
        private String name;

        /**
         * Despite the name, values are in twentieths of a point: 10 is 0.5 pt.
         */
        private int widthTenths;

        /**
         * Create a new item.
         */
        LineWidthItem(String name, int width) {
            this.name = name;
            this.widthTenths = width;
        }

        /**
         * 
         * @return width in twentieths of a pt
         */
        public int getWidthTenths() {
            return widthTenths;
        }

        /**
         * {@inheritDoc}
         */
        public String toString() {
            return name;
        }
    }

    private ArrayList<LineWidthItem> items = new ArrayList<>();

    private int selectedWidth;

    /**
     * Creates a new instance.
     */
    public LineWidthBox() {
        initItems(false);
    }

    /**
     * Creates a new instance.
     */
    public LineWidthBox(boolean addHairline) {
        initItems(addHairline);
    }

    /**
     * Initialize the item list.
     */
    private void initItems(boolean addHairline) {
        if (addHairline) {
            // Hairline is width 0 and always first when present.
            items.add(new LineWidthItem(com.inet.designer.i18n.Messages.getString("Hairline"), 0));
        }
        // The list must stay sorted by ascending width, since selectWidth picks the nearest entry
        // using neighbor midpoints.
        items.add(new LineWidthItem("0.5 pt", 10)); //$NON-NLS-1$
        items.add(new LineWidthItem("1.0 pt", 20)); //$NON-NLS-1$
        items.add(new LineWidthItem("1.5 pt", 30)); //$NON-NLS-1$
        items.add(new LineWidthItem("2.0 pt", 40)); //$NON-NLS-1$
        items.add(new LineWidthItem("2.5 pt", 50)); //$NON-NLS-1$
        items.add(new LineWidthItem("3.0 pt", 60)); //$NON-NLS-1$
        items.add(new LineWidthItem("3.5 pt", 70)); //$NON-NLS-1$
        items.add(new LineWidthItem("4.0 pt", 80)); //$NON-NLS-1$
        items.add(new LineWidthItem("4.5 pt", 90)); //$NON-NLS-1$
        // Indexes in this model match the items list, which selectWidth relies on.
        setModel(new DefaultComboBoxModel(items.toArray()));

        addItemListener(new ItemListener() {

            /**
             * {@inheritDoc}
             */
            public void itemStateChanged(ItemEvent e) {
                LineWidthItem item = (LineWidthItem)e.getItem();
                if (e.getStateChange() == ItemEvent.DESELECTED || item == null) {
                    // The deselect event from a change to another item sets -1, and the select
                    // event that follows overwrites it.
                    selectedWidth = -1;
                } else {
                    selectedWidth = item.getWidthTenths();
                }
            }

        });
    }

    /**
     * Selects the combobox entry nearest to the given line width.
     * 
     * @param width Line width in twentieths of a pt
     */
    public void selectWidth(int width) {
        if (width < 0) {
            setSelectedIndex(-1);
        } else {
            for (int i = 0; i < items.size() - 1; i++) {
                // Compares against the midpoint of neighboring entries, doubled to stay in
                // integers: 25 lies between 20 and 30, and 50 is not less than 50, so it goes to
                // 30, rounding ties up.
                if (width * 2 < (items.get(i).getWidthTenths() + items.get(i + 1).getWidthTenths())) {
                    setSelectedIndex(i);
                    return;
                }
            }
            // Anything at or above the last midpoint selects the widest entry.
            setSelectedIndex(items.size() - 1);
        }
    }

    /**
     * @return width in twentieths of a pt
     */
    public int getSelectedWidth() {
        return selectedWidth;
    }

}
